package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the kind of access that
 * produced a TagData.
 */
public enum ACCESS_OPERATION_CODE {
    /**
     * The SDK also has write, lock and kill codes.
     */
    ACCESS_OPERATION_READ
}
