/*
 * Stand-in (reader library): a ReaderException of its own kind.
 */
package com.zenmelio;

public class ReaderParseException extends ReaderException {
    public ReaderParseException(String message) {
        super(message);
    }
}
