package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): the transport of the reader. */
public enum DeviceType { DEVICE_TYPE_BLE, DEVICE_TYPE_USB }
