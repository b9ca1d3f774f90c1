/*
 * Stand-in (Honeywell RFID SDK): process-wide transport type and the region read from flash.
 */
package com.honeywell.rfidservice;

public class Common {
    public static int regionId = -1;
    private static volatile DeviceType sDeviceType = DeviceType.DEVICE_TYPE_BLE;

    public static void setDeviceType(DeviceType type) {
        sDeviceType = type;
    }

    public static boolean isUsbDevice() {
        return sDeviceType == DeviceType.DEVICE_TYPE_USB;
    }
}
