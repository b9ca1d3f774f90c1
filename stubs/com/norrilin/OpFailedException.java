/*
 * Stand-in (reader library): a ReaderException of its own kind.
 */
package com.norrilin;

public class OpFailedException extends ReaderException {
    public OpFailedException(ERROR error, String info) {
        super(error, info);
    }

    public OpFailedException(ERROR error, int code, String info) {
        super(error, code, info);
    }

    public OpFailedException(ERROR error, int code) {
        super(error, code, String.format("0x%04X", code));
    }
}
