/*
 * Stand-in (reader library): a ReaderException of its own kind.
 */
package com.zenmelio;

public class ReaderFatalException extends ReaderException {
    public ReaderFatalException(String message) {
        super(message);
    }
}
