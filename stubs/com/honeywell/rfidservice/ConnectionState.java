package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): link state of the reader. */
public enum ConnectionState { STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED }
