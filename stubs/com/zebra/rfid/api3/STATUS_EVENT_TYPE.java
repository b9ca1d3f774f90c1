package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the kinds of status event
 * that reach an RfidEventsListener.
 */
public enum STATUS_EVENT_TYPE {
    HANDHELD_TRIGGER_EVENT,
    DISCONNECTION_EVENT
}
