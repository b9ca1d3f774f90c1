/*
 * Stand-in (Honeywell RFID SDK): what RfidService reports to its listeners.
 */
package com.honeywell.rfidservice;

import com.honeywell.rfidservice.rfid.RfidReader;

public interface EventListener {
    void onDeviceConnected(Object address);
    void onDeviceDisconnected(Object address);
    void onUsbDeviceAttached(Object port);
    void onUsbDeviceDetached(Object port);
    void onReaderCreated(boolean success, RfidReader reader);
    void onRfidTriggered(boolean down);
    void onTriggerModeSwitched(TriggerMode mode);
    void onReceivedFindingTag(int rssi);
}
