/*
 * Stand-in (Honeywell AIDC SDK): an error of the scanner service.
 */
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {
    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
