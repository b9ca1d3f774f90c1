package com.midanor.tracerplus.plugin.device.peripheral;

import com.midanor.tracerplus.plugin.device.PTS_Device;

/**
 * PTS_DevicePeripheral_Barcode.java - PTS Device plugin class representing a Barcode scanner.
 */
public class PTS_DevicePeripheral_Barcode extends PTS_DevicePeripheral {

    /**
     * Scanning flag only; setting it has no side effect in this class.
     */
    private boolean m_bIsScanning = false;

    /**
     * Simple setter for signaling scanning is on
     * @param bScanning
     */
    public void setIsScanning(boolean bScanning)
    {
        m_bIsScanning = bScanning;
    }

    /**
     * Simple accessor for determining if scanning is on
     */
    public boolean getIsScanning()
    {
        return m_bIsScanning;
    }

    /**
     * disable - no-op in the base class
     *
     * @return always TRUE
     */
    public boolean disable()
    {
        // no disable
        return true;
    }

    /**
     * enable - no-op in the base class
     *
     * @return always TRUE
     */
    public boolean enable()
    {
        // no enable
        return true;
    }

    /**
     * findAvailableAddons - not implemented
     *
     * @param parentDevice
     * @return always FALSE
     */
    public boolean findAvailableAddons(PTS_Device parentDevice) {
        // This class finds no addons itself, so the factory cannot succeed with it.
        return false;
    }

    public boolean reconnect() {
        return false;
    }

}
