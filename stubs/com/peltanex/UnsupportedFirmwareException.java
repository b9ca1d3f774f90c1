/*
 * Stand-in (USB port library): the handle's firmware lacks a requested function.
 */
package com.peltanex;

public class UnsupportedFirmwareException extends Exception {
    public UnsupportedFirmwareException(String message) {
        super(message);
    }
}
