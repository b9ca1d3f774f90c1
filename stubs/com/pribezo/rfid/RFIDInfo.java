/*
 * Stand-in for the Alien handheld SDK's RFIDInfo (vendor SDK, not on any registry): the reader information fields.
 */
package com.pribezo.rfid;

public enum RFIDInfo {
    MODULE_ID, HARDWARE_VER, FIRMWARE_VER
}
