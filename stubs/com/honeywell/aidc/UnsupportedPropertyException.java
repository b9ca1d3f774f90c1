package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): an error of the scanner service. */
public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
