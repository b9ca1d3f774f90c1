package com.uk.tsl.rfid.asciiprotocol.responders;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): receives each barcode the reader scanned.
 */
public interface IBarcodeReceivedDelegate
{
    void barcodeReceived(String barcode);
}
