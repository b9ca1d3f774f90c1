package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the fields of a tag that a
 * lock applies to.
 */
public enum LOCK_DATA_FIELD {
    LOCK_KILL_PASSWORD,
    LOCK_ACCESS_PASSWORD,
    LOCK_EPC_MEMORY,
    LOCK_TID_MEMORY,
    LOCK_USER_MEMORY
}
