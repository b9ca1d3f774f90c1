/*
 * Stand-in (Honeywell RFID SDK): which bank an inventory also reads from each tag.
 */
package com.honeywell.rfidservice.rfid;

public enum TagAdditionData {
    NONE("None"), TID_BANK("TID"), USER_BANK("User"), EPC_BANK("EPC"), RESERVED_BANK("Reserved");

    private final String mName;

    TagAdditionData(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Unknown names give NONE. */
    public static TagAdditionData get(String name) {
        for (TagAdditionData d : values()) {
            if (d.mName.equalsIgnoreCase(name)) {
                return d;
            }
        }
        return NONE;
    }
}
