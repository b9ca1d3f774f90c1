/*
 * Chooses a peripheral class from the target service UUID and initializes one new instance against
 * the parent device, returning whether that initialization succeeded.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.ArrayList;
import java.util.UUID;

/**
 * PTS_DevicePeripheral_BLE_Factory.java - PTS BLE Factory class for discovering, and setting up common BLE devices
 */
public class PTS_DevicePeripheral_BLE_Factory {
    private static final String TAG = "PTS_DevicePeripheral_BLE_Factory";

    // Custom UUIDs
    public static final UUID UUID_SERVICE_CUSTOM_ETAPE16_LINEARMEASURE = UUID.fromString("23455100-8322-1805-A3DA-78E4000C659C");

    /**
     * Scan length in milliseconds.
     */
    protected static final long SCAN_PERIOD = 30000;// 30 seconds scan

    protected Handler m_hHandler;

    protected PTS_Device m_pParentDevice = null;

    protected boolean m_bScanning;
    protected BluetoothAdapter m_pBluetoothAdapter;

    /*
     *   Constructor.
     */
    public PTS_DevicePeripheral_BLE_Factory()
    {
    }

    /**
     *  Simple helper method for discovering available ETAPE devices.
     *
     */
    public static boolean findAvailableBleDevices(PTS_Device pParentDevice,
                                                  ArrayList<PTS_DevicePeripheral_BLE> pDeviceList,
                                                  UUID targetUUID) {
        boolean bInitialized = false;// set from devices

        // A null list returns false before any peripheral is created.
        if(pDeviceList == null)
            return false;

        // UUID.equals compares the 128-bit value, so only the ETape16 linear-measurement service
        // selects the ETape16 class and every other UUID gets the generic BLE peripheral; a null
        // targetUUID throws here.
        if (targetUUID.equals(UUID_SERVICE_CUSTOM_ETAPE16_LINEARMEASURE)) {
            // Etape Peripheral
            PTS_DevicePeripheral_BLE_ETape16 etapeDevice = new PTS_DevicePeripheral_BLE_ETape16();
            if(etapeDevice.initialize(pParentDevice))
                bInitialized = true;
        }
        else
        {
            // 'default' peripheral
            PTS_DevicePeripheral_BLE blueToothDevice = new PTS_DevicePeripheral_BLE();
            if(blueToothDevice.initialize(pParentDevice))
                bInitialized = true;
        }

        // The result reflects only the initialize call on the one instance created.
        return bInitialized;
    }

}
