/*
 * Stand-in (reader library): a ReaderException of its own kind.
 */
package com.norrilin;

public class HardwareAlertException extends ReaderException {
    public HardwareAlertException(ERROR error, String info) {
        super(error, info);
    }

    public HardwareAlertException(ERROR error, int code, String info) {
        super(error, code, info);
    }

    public HardwareAlertException(ERROR error, int code) {
        super(error, code, String.format("0x%04X", code));
    }
}
