package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): how a pre-filter acts on the
 * tags.
 */
public enum FILTER_ACTION {
    /**
     * The SDK also has state-unaware actions.
     */
    FILTER_ACTION_STATE_AWARE
}
