package com.peltanex;

/** Stand-in (USB port library): receives the bytes the USB handle sends. */
public interface UsbDataListener {
    void onDataReceive(byte[] data, int length);
}
