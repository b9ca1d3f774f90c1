package com.peltanex;

/** Stand-in (USB port library): the handle's firmware lacks a requested function. */
public class UnsupportedFirmwareException extends Exception {
    public UnsupportedFirmwareException(String message) {
        super(message);
    }
}
