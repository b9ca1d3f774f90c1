/*
 * Stand-in (Honeywell RFID SDK): what the handle's trigger starts.
 */
package com.honeywell.rfidservice;

public enum TriggerMode { BARCODE, RFID }
