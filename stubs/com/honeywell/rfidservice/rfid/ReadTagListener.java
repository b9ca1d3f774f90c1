/*
 * Stand-in (Honeywell RFID SDK): inventory and tag-locate events for the beepers.
 */
package com.honeywell.rfidservice.rfid;

public interface ReadTagListener {
    void onInventoryTag();
    void onStartLocateTag();
    void onStopLocateTag();
    void onLocateTagRead(int rssi);
}
