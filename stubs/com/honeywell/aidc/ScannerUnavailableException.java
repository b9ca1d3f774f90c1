package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): an error of the scanner service. */
public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException(String message) {
        super(message);
    }
}
