/*
 * Stand-in for Zebra EMDK's ScannerException (vendor SDK, not on any registry): a refused scanner call.
 */
package com.symbol.emdk.barcode;

public class ScannerException extends Exception {
    /**
     * Holds only a message, while EMDK's ScannerException carries a ScannerResults.
     */
    public ScannerException(String message) {
        super(message);
    }
}
