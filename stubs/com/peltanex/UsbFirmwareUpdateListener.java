/*
 * Stand-in (USB port library): progress and result of a firmware update over USB.
 */
package com.peltanex;

public interface UsbFirmwareUpdateListener {
    enum FailedReason { NOT_USB_DEVICE, INVALID_FILE, UNSIGNED_FILE, DISCONNECTED, IO_ERR }

    void onProgressChanged(int percent);
    void onUpdateSucceed();
    void onUpdateFailed(FailedReason reason);
}
