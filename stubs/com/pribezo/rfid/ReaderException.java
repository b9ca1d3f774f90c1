/*
 * Stand-in for the Alien handheld SDK's ReaderException (vendor SDK, not on any registry): a failed reader operation.
 */
package com.pribezo.rfid;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
