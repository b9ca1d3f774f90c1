/*
 * Stand-in (reader library): the module answered with a nonzero status code.
 */
package com.zenmelio;

public class ReaderCodeException extends ReaderException {
    private final int code;

    public ReaderCodeException(int code) {
        super(String.format("Reader status 0x%04X", code));
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
