/*
 * Stand-in (Honeywell RFID SDK): result of checking a Bluetooth firmware file.
 */
package com.honeywell.rfidservice;

public enum BTFirmwareErrorCode { VALID_FILE, INVALID_FILE, UNSIGNED_FILE }
