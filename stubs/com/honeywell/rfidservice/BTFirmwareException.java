/*
 * Stand-in (Honeywell RFID SDK): the Bluetooth firmware lacks a requested function.
 */
package com.honeywell.rfidservice;

public class BTFirmwareException extends Exception {
    public BTFirmwareException() {
        super("Unsupported Bluetooth firmware");
    }

    public BTFirmwareException(String message) {
        super(message);
    }
}
