/*
 * Stand-in for the Alien handheld SDK's Target (vendor SDK, not on any registry): the Gen2 inventoried flag an inventory looks for.
 */
package com.pribezo.rfid;

public enum Target {
    A, B
}
