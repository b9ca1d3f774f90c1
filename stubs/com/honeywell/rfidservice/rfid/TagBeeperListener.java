/*
 * Stand-in (Honeywell RFID SDK): asked to switch the reader beeper while locating a tag.
 */
package com.honeywell.rfidservice.rfid;

public interface TagBeeperListener {
    void onLocateTagBeeper(boolean beep, int volume, int frequency);
}
