package com.honeywell.rfidservice;

/** Stand-in (Honeywell RFID SDK): progress of an RFID module firmware update. */
public interface RfidFirmwareUpdateListener {
    void onProgressChanged(int progress);
    void onUpdateFailed();
    void onUpdateFinished();
}
