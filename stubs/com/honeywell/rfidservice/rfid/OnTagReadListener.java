/*
 * Stand-in (Honeywell RFID SDK): receives the tags of an asynchronous read.
 */
package com.honeywell.rfidservice.rfid;

public interface OnTagReadListener {
    void onTagRead(TagReadData[] tags);
}
