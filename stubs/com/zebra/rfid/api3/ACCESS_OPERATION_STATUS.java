package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): how a tag access ended.
 */
public enum ACCESS_OPERATION_STATUS {
    ACCESS_SUCCESS,
    ACCESS_FAILED_MEMORY_OVERRUN,
    ACCESS_FAILED_MEMORY_LOCKED,
    ACCESS_FAILED_INCORRECT_PASSWORD
}
