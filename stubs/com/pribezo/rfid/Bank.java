/*
 * Stand-in for the Alien handheld SDK's Bank (vendor SDK, not on any registry): the four Gen2 memory banks.
 */
package com.pribezo.rfid;

public enum Bank {
    RESERVED, EPC, TID, USER
}
