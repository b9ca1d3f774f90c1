package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): which tags an inventory
 * addresses by their SL flag.
 */
public enum SL_FLAG {
    SL_ALL
}
