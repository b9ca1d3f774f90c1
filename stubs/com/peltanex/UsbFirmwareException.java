package com.peltanex;

/** Stand-in (USB port library): the handle's firmware lacks a requested function. */
public class UsbFirmwareException extends Exception {
    public UsbFirmwareException(String message) {
        super(message);
    }
}
