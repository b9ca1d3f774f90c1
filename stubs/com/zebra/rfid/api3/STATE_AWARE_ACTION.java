package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): what a state-aware pre-filter
 * does to matching and non-matching tags; INV_A_NOT_INV_B sets matching tags to state A and the
 * others to state B.
 */
public enum STATE_AWARE_ACTION {
    STATE_AWARE_ACTION_INV_A_NOT_INV_B
}
