/*
 * Stand-in for the Alien handheld SDK's Session (vendor SDK, not on any registry): the Gen2 inventory sessions.
 */
package com.pribezo.rfid;

public enum Session {
    S0, S1, S2, S3
}
