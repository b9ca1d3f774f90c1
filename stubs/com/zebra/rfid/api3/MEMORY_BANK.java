package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the four memory banks of a
 * Gen2 tag.
 */
public enum MEMORY_BANK {
    MEMORY_BANK_RESERVED,
    MEMORY_BANK_EPC,
    MEMORY_BANK_TID,
    MEMORY_BANK_USER
}
