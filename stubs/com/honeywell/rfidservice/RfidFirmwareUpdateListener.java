/*
 * Stand-in (Honeywell RFID SDK): progress of an RFID module firmware update.
 */
package com.honeywell.rfidservice;

public interface RfidFirmwareUpdateListener {
    void onProgressChanged(int progress);
    void onUpdateFailed();
    void onUpdateFinished();
}
