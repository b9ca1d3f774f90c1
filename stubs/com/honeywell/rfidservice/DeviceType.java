/*
 * Stand-in (Honeywell RFID SDK): the transport of the reader.
 */
package com.honeywell.rfidservice;

public enum DeviceType { DEVICE_TYPE_BLE, DEVICE_TYPE_USB }
