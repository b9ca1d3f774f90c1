package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): an error of the scanner service. */
public class InvalidScannerNameException extends Exception {
    public InvalidScannerNameException(String message) {
        super(message);
    }
}
