package com.zenmelio;

/** Stand-in (reader library): a ReaderException of its own kind. */
public class ReaderParseException extends ReaderException {
    public ReaderParseException(String message) {
        super(message);
    }
}
