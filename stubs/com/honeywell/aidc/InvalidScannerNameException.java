/*
 * Stand-in (Honeywell AIDC SDK): an error of the scanner service.
 */
package com.honeywell.aidc;

public class InvalidScannerNameException extends Exception {
    public InvalidScannerNameException(String message) {
        super(message);
    }
}
