package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): raised by the stand-in
 * reader when a call is not valid in the reader's state (e.g. not connected).
 */
public class InvalidUsageException extends Exception {

    private final String vendorMessage;

    public InvalidUsageException(String vendorMessage) {
        super(vendorMessage);
        this.vendorMessage = vendorMessage;
    }

    public String getVendorMessage() {
        return vendorMessage;
    }
}
