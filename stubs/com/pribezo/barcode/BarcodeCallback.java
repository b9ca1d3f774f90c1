/*
 * Stand-in for the Alien handheld SDK's BarcodeCallback (vendor SDK, not on any registry): receives a scanned barcode's text.
 */
package com.pribezo.barcode;

public interface BarcodeCallback {
    void onBarcodeRead(String barcode);
}
