package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): raised by the stand-in
 * reader when the reader or the tag could not carry an operation out.
 */
public class OperationFailureException extends Exception {

    private final String vendorMessage;

    public OperationFailureException(String vendorMessage) {
        super(vendorMessage);
        this.vendorMessage = vendorMessage;
    }

    public String getVendorMessage() {
        return vendorMessage;
    }
}
