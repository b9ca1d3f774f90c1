/*
 * Stand-in (USB port library): receives the bytes the USB handle sends.
 */
package com.peltanex;

public interface UsbDataListener {
    void onDataReceive(byte[] data, int length);
}
