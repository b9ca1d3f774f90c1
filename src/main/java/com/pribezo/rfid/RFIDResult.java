/*
 * Holds an operation's success flag and an optional untyped payload; getError maps success to 0
 * and failure to 1, giving no finer error detail.
 */
package com.pribezo.rfid;

public class RFIDResult {
    private boolean success;
    private Object data;

    public RFIDResult(boolean success) {
        this(success, null);
    }

    public RFIDResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public int getError() {
        return success ? 0 : 1;
    }

    public boolean isSuccess() {
        return success;
    }
}
