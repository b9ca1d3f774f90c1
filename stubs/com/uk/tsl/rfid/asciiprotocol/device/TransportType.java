package com.uk.tsl.rfid.asciiprotocol.device;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the kind of link a transport
 * uses.
 */
public enum TransportType
{
    NOT_SPECIFIED,
    USB,
    BLUETOOTH,
    BLE
}
