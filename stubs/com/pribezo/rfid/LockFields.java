/*
 * Stand-in for the Alien handheld SDK's LockFields (vendor SDK, not on any registry): the Gen2 lockable memory areas.
 */
package com.pribezo.rfid;

public enum LockFields {
    KILL_PWD, ACCESS_PWD, EPC, TID, USER
}
