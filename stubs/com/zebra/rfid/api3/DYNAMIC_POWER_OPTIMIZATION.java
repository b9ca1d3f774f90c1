package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the reader's dynamic power
 * optimization switch.
 */
public enum DYNAMIC_POWER_OPTIMIZATION {
    ENABLE,
    DISABLE
}
