package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the reader's beeper volume.
 */
public enum BEEPER_VOLUME {
    /**
     * The SDK also has low and high volumes.
     */
    QUIET_BEEP,
    MEDIUM_BEEP
}
