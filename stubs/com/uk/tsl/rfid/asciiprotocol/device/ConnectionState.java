package com.uk.tsl.rfid.asciiprotocol.device;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): the state of a transport's
 * connection.
 */
public enum ConnectionState
{
    DISCONNECTED,
    CONNECTING,
    CONNECTED
}
