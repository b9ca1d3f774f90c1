/*
 * Stand-in for Zebra EMDK's ScannerResults (vendor SDK, not on any registry): the outcome of a read.
 */
package com.symbol.emdk.barcode;

public enum ScannerResults {
    /**
     * EMDK also has failure results.
     */
    SUCCESS
}
