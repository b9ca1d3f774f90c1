/*
 * Stand-in (Honeywell AIDC SDK): a scanner was connected (1) or disconnected (0).
 */
package com.honeywell.aidc;

public class BarcodeDeviceConnectionEvent {
    private final int status;

    public BarcodeDeviceConnectionEvent(int status) {
        this.status = status;
    }

    public int getConnectionStatus() {
        return status;
    }
}
