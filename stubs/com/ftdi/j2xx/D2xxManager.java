/*
 * Stand-in for FTDI's D2XX D2xxManager (vendor SDK, not on any registry): only the exception type
 * that the EEPROM code declares.
 */
package com.ftdi.j2xx;

import java.io.IOException;

public class D2xxManager {

    public static class D2xxException extends IOException {
        public D2xxException(String message) {
            super(message);
        }
    }
}
