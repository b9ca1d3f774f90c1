package com.zenmelio;

/** Stand-in (reader library): a ReaderException of its own kind. */
public class ReaderCommException extends ReaderException {
    public ReaderCommException(String message) {
        super(message);
    }
}
