package com.honeywell.rfidservice.rfid;

/** Stand-in (Honeywell RFID SDK): inventory and tag-locate events for the beepers. */
public interface ReadTagListener {
    void onInventoryTag();
    void onStartLocateTag();
    void onStopLocateTag();
    void onLocateTagRead(int rssi);
}
