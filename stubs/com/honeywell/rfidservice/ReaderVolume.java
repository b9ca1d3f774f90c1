package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): tag beeper volume; ordinal 0 is off. */
public enum ReaderVolume { MUTE, LOW, MEDIUM, HIGH }
