package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): what the handle's trigger starts. */
public enum TriggerMode { BARCODE, RFID }
