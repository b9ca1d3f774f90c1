/*
 * Builds a Zebra barcode peripheral and returns it only when findAvailableAddons and then
 * initialize both return true; otherwise returns null.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import com.midanor.tracerplus.plugin.device.PTS_Device;

/**
 * PTS_DevicePeripheral_Barcode_Factory.java - PTS "general" Barcode Factory class for
 * discovering ZebraBarcode addons.
 */
public class PTS_DevicePeripheral_Barcode_Factory {

    public static PTS_DevicePeripheral_Barcode findAvailableBarcodeAddon(PTS_Device parentDevice) {
        boolean bRet = false;

        PTS_DevicePeripheral_Barcode newAddon = new PTS_DevicePeripheral_ZebraBarcode();
        // initialize runs only after findAvailableAddons succeeds.
        if (newAddon.findAvailableAddons(parentDevice))
            if (newAddon.initialize(parentDevice))
                bRet = true;

        if(bRet == false)
            newAddon = null;

        return newAddon;
    }
}
