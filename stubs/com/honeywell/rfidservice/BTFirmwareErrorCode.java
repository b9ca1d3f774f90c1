package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): result of checking a Bluetooth firmware file. */
public enum BTFirmwareErrorCode { VALID_FILE, INVALID_FILE, UNSIGNED_FILE }
