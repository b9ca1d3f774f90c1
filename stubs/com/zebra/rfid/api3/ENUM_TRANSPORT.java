package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the transports that Readers
 * searches for readers.
 */
public enum ENUM_TRANSPORT {
    /**
     * The SDK also lists single transports.
     */
    ALL
}
