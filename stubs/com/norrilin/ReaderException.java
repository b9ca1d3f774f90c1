/*
 * Stand-in (reader library): the reader error with its category, internal code and message.
 */
package com.norrilin;

public class ReaderException extends Exception {
    public enum ERROR {
        UNDEFINE_EORROR, PARAMS_EORROR, OPFAILED_EORROR, COMMUNICATION_DATA_EORROR, PORT_OP_EORROR,
        HARDWAREALERT_EORROR, SERIOUS_EORROR, TAG_EORROR
    }

    private final ERROR mError;
    private final int mCode;
    private final String mInfo;

    public ReaderException(String info) {
        this(ERROR.UNDEFINE_EORROR, -1, info);
    }

    public ReaderException(ERROR error, String info) {
        this(error, -1, info);
    }

    public ReaderException(ERROR error, int code, String info) {
        super(info);
        mError = error;
        mCode = code;
        mInfo = info;
    }

    public String GetMessage() {
        return mInfo;
    }

    public String GetInfo() {
        return mInfo;
    }

    public ERROR GetERROR() {
        return mError;
    }

    public int GetInternalErrorCode() {
        return mCode;
    }
}
