package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): a scanner was connected (1) or disconnected (0). */
public class BarcodeDeviceConnectionEvent {
    private final int status;

    public BarcodeDeviceConnectionEvent(int status) {
        this.status = status;
    }

    public int getConnectionStatus() {
        return status;
    }
}
