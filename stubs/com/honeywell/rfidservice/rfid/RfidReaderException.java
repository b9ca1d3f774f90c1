package com.honeywell.rfidservice.rfid;

/** Stand-in (Honeywell RFID SDK): a reader operation failed. */
public class RfidReaderException extends Exception {
    public RfidReaderException(String message) {
        super(message);
    }
}
