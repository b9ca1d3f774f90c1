package com.pribezo.rfid;

/**
 * Tags search mode.
 */
public enum SearchMode {
    /**
     * These numeric values are the ones getValue returns and fromValue accepts.
     */
    DUAL(0x00),
    SINGLE(0x01);

    private int value;

    SearchMode(int value) {
        this.value = value;
    }

    /**
     * Gets search mode value.
     *
     * @return Search mode value.
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets search mode from value.
     *
     * @param value Search mode value.
     *
     * @return Corresponding search mode.
     */
    public static SearchMode fromValue(int value) throws InvalidParamException {
        // This is the inverse of getValue. For example, 0x01 gives SINGLE.
        switch (value) {
            case 0x00: return DUAL;
            case 0x01: return SINGLE;
            // Any value other than 0x00 or 0x01 throws here instead of returning null.
            default: throw new InvalidParamException("Invalid SearchMode value");
        }
    }
}
