package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the session flag that a
 * pre-filter changes.
 */
public enum TARGET {
    TARGET_INVENTORIED_STATE_S1(SESSION.SESSION_S1);

    final SESSION session;

    TARGET(SESSION session) {
        this.session = session;
    }
}
