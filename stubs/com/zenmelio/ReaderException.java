package com.zenmelio;

/** Stand-in (reader library): an error of the library reader. */
public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
