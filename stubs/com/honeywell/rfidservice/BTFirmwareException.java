package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): the Bluetooth firmware lacks a requested function. */
public class BTFirmwareException extends Exception {
    public BTFirmwareException() {
        super("Unsupported Bluetooth firmware");
    }

    public BTFirmwareException(String message) {
        super(message);
    }
}
