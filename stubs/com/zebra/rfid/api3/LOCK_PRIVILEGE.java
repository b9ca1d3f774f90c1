package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the lock applied to a field:
 * READ_WRITE needs the access password to write it (and, for a password field, to read it),
 * PERMA_LOCK forbids that for good, UNLOCK lifts the lock and PERMA_UNLOCK lifts it for good.
 */
public enum LOCK_PRIVILEGE {
    LOCK_PRIVILEGE_READ_WRITE,
    LOCK_PRIVILEGE_PERMA_LOCK,
    LOCK_PRIVILEGE_PERMA_UNLOCK,
    LOCK_PRIVILEGE_UNLOCK
}
