package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): what stops an inventory: the
 * handheld trigger, or a number of tags seen.
 */
public enum STOP_TRIGGER_TYPE {
    STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT,
    STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT
}
