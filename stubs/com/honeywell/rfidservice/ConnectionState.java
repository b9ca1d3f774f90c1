/*
 * Stand-in (Honeywell RFID SDK): link state of the reader.
 */
package com.honeywell.rfidservice;

public enum ConnectionState { STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED }
