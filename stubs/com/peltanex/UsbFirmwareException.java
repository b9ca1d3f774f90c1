/*
 * Stand-in (USB port library): the handle's firmware lacks a requested function.
 */
package com.peltanex;

public class UsbFirmwareException extends Exception {
    public UsbFirmwareException(String message) {
        super(message);
    }
}
