/*
 * Stand-in (reader library): an error of the library reader.
 */
package com.zenmelio;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
