/*
 * Pairs a Bluetooth LE characteristic UUID with a control ID string. The control ID starts as an
 * empty string, and the UUID is null until set.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import java.util.UUID;

public class PTS_BLE_TPMessage {

    private UUID m_sUUID;                           // UUID of the characteristic to listen to
    private String m_sControlID = "";

    public UUID getUUID() { return m_sUUID; }
    public String getControlID() { return m_sControlID; }

    public void setUUID(UUID val) { m_sUUID = val; }
    public void setControlID(String val) { m_sControlID = val; }

}
