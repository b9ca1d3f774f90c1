/*
 * Stand-in for the Alien handheld SDK's LockType (vendor SDK, not on any registry): the Gen2 lock actions.
 */
package com.pribezo.rfid;

public enum LockType {
    UNLOCK, LOCK, PERMA_UNLOCK, PERMA_LOCK
}
