/*
 * Base class for external barcode or RFID peripherals attached to a parent device. It reads the
 * enabled, autoconnect and keepawake flags from a JSON object. On each connection change it asks
 * the parent to keep the screen on or release it, then sends a JSON event to the JavaScript side.
 * Its lifecycle, connection and collector hooks are stubs for subclasses to override. The screen
 * can only be toggled after setParentDevice is called, and no event is sent until the first
 * reported connection.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DevicePeripheral {
    public static String STR_LOG_TAG = "PTS_DevicePeripheral";

    // Peripheral type
    public enum ePTS_PeripheralType {
        Unknown,
        ZebraBTScanner,
        ZebraRFIDScanner,
        RenraTor,
        Alien,
        TSL,
        Honeywell;

        /**
         * Maps a stored integer to a peripheral type by its position, 0 to 6. Any other value,
         * such as 9 or -1, returns Unknown instead of throwing as values()[i] would.
         */
        public static ePTS_PeripheralType fromInt(int i)
        {
            switch(i) {
                case 0:
                    return Unknown;
                case 1:
                    return ZebraBTScanner;
                case 2:
                    return ZebraRFIDScanner;
                case 3:
                    return RenraTor;
                case 4:
                    return Alien;
                case 5:
                    return TSL;
                case 6:
                    return Honeywell;
            }

            return ePTS_PeripheralType.Unknown;
        }
    }

    // Used to describe which data collector should be-setup/connected
    public enum ePTS_DataCollectorType {
        Barcode,
        RFID;

        /**
         * Maps 0 to Barcode and 1 to RFID. Every other integer also returns Barcode, so an
         * out-of-range value selects barcode collection.
         */
        public static ePTS_DataCollectorType fromInt(int i)
        {
            switch(i) {
                case 0:
                    return Barcode;
                case 1:
                    return RFID;
            }

            return ePTS_DataCollectorType.Barcode;
        }
    }

    // This is designed to convey the functional "mode" the device is setup to run as.
    public enum ePTS_DeviceMode {
        None,
        Rfid_And_Barcode,
        Barcode,
        Rfid,
        RfidGeiger;
    }

    /**
     * Null until setParentDevice is called; the connection handler checks for null before asking
     * it to keep the screen on.
     */
    protected PTS_Device m_pParentDevice = null;
    protected String m_sName = "";
    protected boolean m_bIsEnabled = false;          // True if this peripheral device has been enabled in the config settings
    /**
     * Defaults to true, so a peripheral auto-connects unless the JSON sets autoconnect to false.
     */
    protected boolean m_bAutoConnect = true;
    protected boolean m_bDoesHaveRfidReader = false;
    protected boolean m_bIsEnabled_Rfid = false;
    protected boolean m_bIsEnabled_Barcode = false;
    protected boolean m_bIsSelectingDevice = false;     // True when choosing which of the available devices to connect to
    protected ePTS_PeripheralType m_ePeripheralType = ePTS_PeripheralType.Unknown;
    /**
     * Private and only ever set to true, by a connected notification; it gates every JavaScript
     * connection event.
     */
    private boolean m_bWasEverConnected = false;         // True once this device has been connected at some point.

    protected boolean m_bKeepScreenOnDuringConnection = false;  // If true, when connected to 'this' device, the screen will remain on as long as the connection remains.

    public void setParentDevice(PTS_Device val) {
        m_pParentDevice = val;
    }

    public String getName()
    {
        return m_sName;
    }

    public boolean getIsEnabled() {
        return m_bIsEnabled;
    }
    public void setIsEnabled(boolean val) {
        m_bIsEnabled = val;
    }

    public boolean getIsAutoConnect() {
        return m_bAutoConnect;
    }

    public boolean getDoesHaveRfidReader() {
        return m_bDoesHaveRfidReader;
    }

    public boolean getIsSelectingDevice() {
        return m_bIsSelectingDevice;
    }

    public ePTS_PeripheralType getPeripheralType() {
        return m_ePeripheralType;
    }

    public void handleAppOnPause(Context appContext) { return; }
    public void handleAppOnResume(Context appContext) { return; }
    public void handleActivityResult(int reqCode, int resultCode, Intent data) { return; }
    public void handleDeviceSelected(final String devName) { return; }
    public void handleCancelBtDeviceSelection() { return; }
    public void handleHardwareKeyDown(int keyCode) { return; }
    public void handleHardwareKeyUp(int keyCode) { return; }
    public void handleReconnectPeripherals(Boolean tries) { return; }

    public String getPairingBarcode() {
        return "";  // Return nothing by default
    }

    /**
     * Applies only the keys present, so missing keys keep their current values. A null object
     * returns with no change. Keys are read in order (enabled, autoconnect, keepawake); if one
     * holds a non-boolean, getBoolean throws, the later keys are skipped, and the earlier ones
     * stay applied.
     */
    protected void _initPeripheralParametersFromJson(JSONObject jsonParams) {
        try {
            if (jsonParams == null)
                return;

            if (jsonParams.has(JSON_PROP_PERIPHERAL_ENABLED)) {
                m_bIsEnabled = jsonParams.getBoolean(JSON_PROP_PERIPHERAL_ENABLED);
            }

            if (jsonParams.has(JSON_PROP_PERIPHERAL_AUTOCONNECT)) {
                m_bAutoConnect = jsonParams.getBoolean(JSON_PROP_PERIPHERAL_AUTOCONNECT);
            }

            if (jsonParams.has(JSON_PROP_PERIPHERAL_KEEPAWAKE)) {
                m_bKeepScreenOnDuringConnection = jsonParams.getBoolean(JSON_PROP_PERIPHERAL_KEEPAWAKE);
            }
        } catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initPeripheralParameters: Exception: " + ex.getMessage());
        }
    }

    /**
     * Subclasses call this on each connect or disconnect. With keepawake on and a parent set, the
     * screen is held on while connected and released on disconnect; the event is then forwarded to
     * JavaScript. A null isConnected throws on unboxing, the catch absorbs it, and no event is
     * sent.
     */
    protected void _handleDeviceConnectionChange(Boolean isConnected, String sysMsg) {
        try {
            // Handle the device state for "keepScreenOn"
            if (isConnected) {
                if (m_bKeepScreenOnDuringConnection && m_pParentDevice != null) {
                    m_pParentDevice.keepScreenOn(true);
                }
            } else {
                if (m_bKeepScreenOnDuringConnection && m_pParentDevice != null) {
                    m_pParentDevice.keepScreenOn(false);
                }
            }

            // Send a message to the JS to notify of the change
            _sendPeripheralConnectionChangeToJS(isConnected, sysMsg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return;
    }

    /**
     * The first connection is recorded before the check below, so the connected event that sets
     * the flag is itself sent.
     */
    private void _sendPeripheralConnectionChangeToJS(Boolean deviceConnected, String sysMsg)
    {
        try {
            if (deviceConnected == true)
                m_bWasEverConnected = true;

            // Disconnect reports that arrive before any connection, such as a failed first
            // auto-connect, are dropped.
            if (m_bWasEverConnected == false)
                return;     // Don't send event changes until this device has been connected to at some point in the past (like having been paired).

            // The payload carries the caller's event message, this peripheral's name and the
            // connection state, under key names defined by PTS_Device.
            JSONObject json = new JSONObject();
            json.put(PTS_Device.JSON_PROP_EVENT, sysMsg);
            json.put(PTS_Device.JSON_PROP_NAME, m_sName);
            json.put(PTS_Device.JSON_PROP_CONNECTED, deviceConnected);

            PTS_Device.sendJavascript(json);
        }
        catch (JSONException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    // VIRTUAL FUNCTIONS THAT NEED TO BE IMPLEMENTED BY INHERITED CLASSES
    public boolean initialize(PTS_Device parentDevice) { return false; }
    /**
     * These stubs return false for shutdown, discovery and the collector calls, but true for
     * connect and disconnect. On a peripheral that doesn't override them, connecting and
     * disconnecting report success.
     */
    public boolean shutdown() { return false; }
    public boolean findAvailableAddons(PTS_Device parentDevice) { return false; }
    public boolean connect() { return true; }
    public boolean disconnect() { return true; }
    /**
     * This overload takes a collector type. The base class reports every collector as disabled,
     * whatever m_bIsEnabled holds.
     */
    public boolean getIsEnabled(ePTS_DataCollectorType dcType) {
        return false;
    }

    public boolean enable(ePTS_DataCollectorType dcType) {
        return false;
    }

    public boolean disable(ePTS_DataCollectorType dcType) {
        return false;
    }


    /**
     * JSON Property Constants for passed params.
     */
    public static String JSON_PROP_PERIPHERAL_ENABLED                = "enabled";
    /**
     * Together with the enabled key above, these are the keys _initPeripheralParametersFromJson
     * reads, and each must hold a boolean.
     */
    public static String JSON_PROP_PERIPHERAL_AUTOCONNECT            = "autoconnect";
    public static String JSON_PROP_PERIPHERAL_KEEPAWAKE              = "keepawake";

    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_RENRATOR = "RENRATOR";
    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_ALIEN       = "ALIEN";
    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_TSL         = "TSL";
    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_HONEYWELL   = "HONEYWELL";
    public static String JSON_PROP_DEVICETYPE_PERIPHERAL_SYMBOL      = "SYMBOL";

}//end - PTS_DevicePeripheral.
