/*
 * Stand-in (Honeywell RFID SDK): tag beeper volume; ordinal 0 is off.
 */
package com.honeywell.rfidservice;

public enum ReaderVolume { MUTE, LOW, MEDIUM, HIGH }
