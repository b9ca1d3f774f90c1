/*
 * Stand-in for the Alien handheld SDK's InvalidParamException (vendor SDK, not on any registry): a parameter out of range or malformed.
 */
package com.pribezo.rfid;

public class InvalidParamException extends ReaderException {
    public InvalidParamException(String message) {
        super(message);
    }
}
