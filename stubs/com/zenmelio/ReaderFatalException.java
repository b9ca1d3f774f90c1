package com.zenmelio;

/** Stand-in (reader library): a ReaderException of its own kind. */
public class ReaderFatalException extends ReaderException {
    public ReaderFatalException(String message) {
        super(message);
    }
}
