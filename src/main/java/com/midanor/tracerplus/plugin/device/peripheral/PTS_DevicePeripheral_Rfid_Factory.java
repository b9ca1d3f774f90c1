package com.midanor.tracerplus.plugin.device.peripheral;

import android.os.Build;

import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.zebra.rfid.api3.ReaderDevice;

public class PTS_DevicePeripheral_Rfid_Factory {

    /**
     * Use this Method to find the available RFID Addon.
     *
     * @param pDeviceCallback The pDeviceCallback used to initialize.
     * @return The Peripheral.
     *
     * Will return null if call not successful.
     */
    public static PTS_DevicePeripheral_Rfid findAvailableRfidAddon(PTS_Device pDeviceCallback) {
        PTS_DevicePeripheral_Rfid myRfid = null;

        // Try to initialize the Zebra Rfid
        myRfid = createPeripheralZebraRfid3();

        // The Zebra peripheral is always tried first. Each candidate must both find its addon and
        // initialize before it is returned.
        if (myRfid.findAvailableAddons(pDeviceCallback)) {
            if (myRfid.initialize(pDeviceCallback)) {
                return (myRfid);
            }
        }

        // Try to initialize the Alien Rfid.
        if (Build.VERSION.SDK_INT >= 21) {
            myRfid = new PTS_DevicePeripheral_AlienRFID();

            if (myRfid.findAvailableAddons(pDeviceCallback)) {
                if (myRfid.initialize(pDeviceCallback)) {
                    return (myRfid);
                }
            }
        }

        // Try to initialize (non-UHF) RenraTor Rfid, only if not specified as UHF.
        if (pDeviceCallback.getRenraTorRfid_IsUhf() == false) {
            myRfid = new PTS_DevicePeripheral_RenraTorRfid(false);

            if (myRfid.findAvailableAddons(pDeviceCallback)) {

                if (myRfid.initialize(pDeviceCallback)) {
                    return (myRfid);
                }
            }
        }
        // Try to initialize (UHF) RenraTor Rfid, only if specified as UHF.
        if (pDeviceCallback.getRenraTorRfid_IsUhf()) {
            myRfid = new PTS_DevicePeripheral_RenraTorRfid(true);

            if (myRfid.findAvailableAddons(pDeviceCallback)) {

                if (myRfid.initialize(pDeviceCallback)) {
                    return (myRfid);
                }
            }
        }


        // No Addon found or unable to initialize, return WITHOUT Peripheral.
        System.out.println("TRACERPLUS No addon RFID Peripherals found.");
        // The caller must handle null, which means no candidate found or initialized hardware.
        return (null);
    }

    public static PTS_DevicePeripheral_ZebraRFID3 createPeripheralZebraRfid3() {
        PTS_DevicePeripheral_ZebraRFID3 pPeripheralZebra = new PTS_DevicePeripheral_ZebraRFID3();

        return (pPeripheralZebra);
    }

    // Sets the reader device and its reader on the peripheral when it is the Zebra addon.
    public static void setZebraParents(PTS_DevicePeripheral_Rfid pPeripheral, ReaderDevice pReaderDevice){
        // If the Peripheral is the Zebra Addon, then do it.
        try {
            // A non-Zebra peripheral makes this cast throw. The exception is swallowed, so the
            // call does nothing for other readers.
            PTS_DevicePeripheral_ZebraRFID3 pPeripheralZebra = (PTS_DevicePeripheral_ZebraRFID3)pPeripheral;

            // The reader is only set when the device was accepted.
            if(pPeripheralZebra.setReaderDevice(pReaderDevice)) {

                // We were able to set the parent, now set the specific reader
                pPeripheralZebra.setReader(pReaderDevice.getRFIDReader());
            }
        } catch(Exception e){

        }

    }
}
