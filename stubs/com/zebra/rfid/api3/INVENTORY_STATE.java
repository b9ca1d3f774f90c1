package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): which inventoried state (A,
 * B, or either) an inventory reads.
 */
public enum INVENTORY_STATE {
    INVENTORY_STATE_A,
    INVENTORY_STATE_B,
    INVENTORY_STATE_AB_FLIP
}
