/*
 * Stand-in (reader library): a ReaderException of its own kind.
 */
package com.zenmelio;

public class ReaderCommException extends ReaderException {
    public ReaderCommException(String message) {
        super(message);
    }
}
