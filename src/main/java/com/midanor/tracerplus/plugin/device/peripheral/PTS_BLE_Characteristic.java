/*
 * Holds the UUID of a Bluetooth LE GATT characteristic and the value format used to read it. The
 * format is an unsigned 16-bit integer unless setDataFormat changes it.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class PTS_BLE_Characteristic {
    private UUID m_sUUID;                           // UUID of the characteristic to listen to
    private int m_nCharacteristicFormat = BluetoothGattCharacteristic.FORMAT_UINT16;

    public UUID getUUID() { return m_sUUID; }
    public int getDataFormat() { return m_nCharacteristicFormat; }

    public void setUUID(UUID val) { m_sUUID = val; }
    public void setDataFormat(int val) { m_nCharacteristicFormat = val; }

}
