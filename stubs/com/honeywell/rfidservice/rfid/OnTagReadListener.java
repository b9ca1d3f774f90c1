package com.honeywell.rfidservice.rfid;

/** Stand-in (Honeywell RFID SDK): receives the tags of an asynchronous read. */
public interface OnTagReadListener {
    void onTagRead(TagReadData[] tags);
}
