/*
 * Stand-in (Honeywell AIDC SDK): an error of the scanner service.
 */
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {
    public ScannerUnavailableException(String message) {
        super(message);
    }
}
