package com.honeywell.rfidservice.rfid;

/** Stand-in (Honeywell RFID SDK): asked to switch the reader beeper while locating a tag. */
public interface TagBeeperListener {
    void onLocateTagBeeper(boolean beep, int volume, int frequency);
}
