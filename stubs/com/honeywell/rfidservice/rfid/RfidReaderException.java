/*
 * Stand-in (Honeywell RFID SDK): a reader operation failed.
 */
package com.honeywell.rfidservice.rfid;

public class RfidReaderException extends Exception {
    public RfidReaderException(String message) {
        super(message);
    }
}
