/*
 * Manages the data-collection hardware behind a Cordova app: the built-in or add-on barcode and
 * RFID readers, peripheral readers built from JSON parameters, serial Bluetooth devices, and
 * Bluetooth LE devices and beacons. Requests from the plugin go first to the single barcode or
 * RFID reader field and then to each entry of m_aDevicePeripheral. Events return to JavaScript
 * through the static callback set by registerMsgCallback. Pausing MainActivity saves the RFID
 * enable settings and disconnects; resuming it reattaches to Zebra reader events and rebuilds the
 * readers on a pool thread, re-applying those settings. Two locks keep RFID rebuilds and Bluetooth
 * pairing from overlapping.
 */
package com.midanor.tracerplus.plugin.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.midanor.tracerplus.barcode.PTS_Symbology;
import com.midanor.tracerplus.barcode.readerparams.PTS_ReaderParams;
import com.midanor.tracerplus.licensing.TPDeviceMgr;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_BLE_Characteristic;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BLE;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BLE_Beacon;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BLE_Factory;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BTPrinter;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Barcode;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Barcode_Factory;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_HoneywellRfid;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid_Factory;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_TSL;
import com.zebra.rfid.api3.ReaderDevice;
import com.zebra.rfid.api3.Readers;
import com.zebra.scannercontrol.SDKHandler;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the Android activity lifecycle callbacks, so the instance registered in the
 * constructor sees pause, resume and destroy of every activity in the application. It also
 * implements the Zebra RFID reader event handler, which delivers RFIDReaderAppeared and
 * RFIDReaderDisappeared while Readers.attach(this) is in effect, that is, between a resume and the
 * next pause.
 */
public class PTS_Device implements Application.ActivityLifecycleCallbacks, Readers.RFIDReaderEventHandler {

    /**** START JSON PROPERTIES TO PASS TO JS ****/
    public static String JSON_PROP_EVENT = "event";
    /**
     * These keys are public static, so any class can build payloads for sendJavascript with the
     * same property names as PTS_Device.JSON_PROP_* without holding an instance.
     */
    public static String JSON_PROP_EVENTDATA = "data";
    public static String JSON_PROP_CONTROLID = "controlid";
    public static String JSON_PROP_CONNECTED = "connected";
    public static String JSON_PROP_DEVICETYPE = "devicetype";
    public static String JSON_PROP_DATACOLLECTORMODE = "datacollectormode";
    public static String JSON_PROP_SOFTSCAN = "softtrigger";
    public static String JSON_PROP_BARCODETYPE = "type";
    // Event Types
    public static String JSON_PROP_EVENTTYPE_BARCODE = "barcode";
    public static String JSON_PROP_EVENTTYPE_RFID = "rfid";
    public static String JSON_PROP_EVENTTYPE_TRIGGERPRESS = "triggerpress";
    public static String JSON_PROP_EVENTTYPE_TRIGGERRELEASE = "triggerrelease";
    public static String JSON_PROP_EVENTTYPE_BTDEVFOUND = "bt_device_found";
    public static String JSON_PROP_EVENTTYPE_SELBTDEVICE = "select_bt_device";
    public static String JSON_PROP_EVENTTYPE_BLE_CONNECTED = "ble_connected";
    public static String JSON_PROP_EVENTTYPE_BLE_ADDRESS = "ble_address";
    public static String JSON_PROP_EVENTTYPE_BLE_UUID = "ble_uuid";
    public static String JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED = "barcode_peripheral";
    public static String JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED = "rfid_peripheral";
    public static String JSON_PROP_EVENTTYPE_BLE_BEACONED = "ble_beaconed";
    /**
     * Holds the same text as JSON_PROP_DEVICETYPE_BLE_BEACONSCANNER further down, so a payload
     * reader cannot tell the two apart by value alone, only by the property they are stored under.
     */
    public static String JSON_PROP_EVENTTYPE_BLE_SCANNING = "ble_scanning";
    public static String JSON_PROP_EVENTTYPE_BLE_SCANNINGSTOPPED = "ble_scanningstopped";
    // Bluetooth/BLE Details
    public static String JSON_PROP_BT_CONNECTED = "bt_connected";
    public static String JSON_PROP_BT_CONNECTING = "bt_connecting";
    public static String JSON_PROP_BT_MACADDRESS = "bt_macaddress";
    /**
     * Has the same text as JSON_PROP_CONNECTED, so a JSONObject that is given both keys ends up
     * with one property, and the later put replaces the earlier value.
     */
    public static String JSON_PROP_BLE_CONNECTED = "connected";
    public static String JSON_PROP_BLE_DATA = "ble_beacon_data";
    public static String JSON_PROP_BLESERVICE = "ble_service";
    public static String JSON_PROP_BLECHARACTERISTIC = "ble_characteristic";
    public static String JSON_PROP_BLE_IBEACON_MAJOR = "ble_ibeacon_major";
    public static String JSON_PROP_BLE_IBEACON_MINOR = "ble_ibeacon_minor";
    public static String JSON_PROP_BLE_NAMESPACE = "ble_beacon_namespace";
    public static String JSON_PROP_BLE_INSTANCE = "ble_beacon_instance";
    public static String JSON_PROP_BLE_RSSI = "ble_beacon_rssi";
    public static String JSON_PROP_BLE_MAC = "ble_beacon_mac";
    public static String JSON_PROP_BLE_TEMP = "ble_beacon_temp";
    public static String JSON_PROP_BLE_VOLTS = "ble_beacon_volts";
    public static String JSON_PROP_BLE_URL = "ble_beacon_url";
    public static String JSON_PROP_BLE_DISTANCE = "ble_beacon_distance";
    // Beacon Scanning Params
    public static String JSON_PROP_DEVICETYPE_BLE_BEACONSCANNER = "ble_scanning";
    // RFID Details
    public static String JSON_PROP_RFID_RSSI = "rssi";
    public static String JSON_PROP_RFID_USERMEMBANK = "usermembank";
    // Barcode Details
    public static String JSON_PROP_NAME = "name";
    public static String JSON_PROP_MAC = "mac";
    public static String JSON_SCAN_RESULT = "";
    // Last Connected Stuff
    public static String DB_APPSTATE_LASTCONNECTED_HONEYWELL = "peripheral_honeywell";
    /**
     * Used as a lookup key for TPDeviceMgr: _initTslPeripheral reads the last connected TSL serial
     * number stored under it and hands that number to the TSL peripheral before initialising it.
     */
    public static String DB_APPSTATE_LASTCONNECTED_TSL = "peripheral_tsl";
    /**** END JSON PROPERTIES TO PASS TO JS ****/

    /**** START CLASS MEMBER VARIABLES ****/
    public static String STR_LOG_TAG = "PTS_Device";
    // CONTEXT
    private CordovaInterface m_pContext = null;
    /**
     * Set through setCordovaPlugin; scanForBarcode passes it to PermissionHelper for the Bluetooth
     * permission check and request, so it has to be set before the first barcode search runs.
     */
    private CordovaPlugin m_pPlugin = null;
    // PERIPHERAL INIT PARAMS (JSON)
    protected JSONArray m_aPeripheralParams = null;
    // DEVICE CONFIG FOR CORDOVA
    private static CallbackContext m_cmCallbackContext;
    // DEVICE PERIPHERAL
    protected boolean m_bSoftBarcodeScanAvailable = false;
    /**
     * Guard read by ble_scanForService: while it is true, a new service search returns false at
     * once. Within this class only setIsScanningForBleDevice changes it.
     */
    protected boolean m_bIsScanningForBleDevice = false;
    /**
     * When true, scanForBarcode returns before looking for any barcode add-on; it is set through
     * setDisableBTPeripheralBarcode and does not shut down a reader that already exists.
     */
    protected boolean m_bDisableDevicePeripheralBarcode = false;
    protected boolean m_bRenraTorRfid_IsUhf = false;  // Assume low frequency
    /**
     * Reset to false each time MainActivity resumes.
     */
    protected boolean m_bIsSelectingTslDevice = false;
    // DEVICE COLLECTOR PERIPHERALS
    protected PTS_DevicePeripheral_Barcode m_pDevicePeripheralBarcode = null;
    /**
     * The single built-in or add-on RFID reader. It stays null until scanForRfid or
     * RFIDReaderAppeared creates one, and the disconnect and shutdown paths set it back to null so
     * the next search builds a new reader.
     */
    protected PTS_DevicePeripheral_Rfid m_pDevicePeripheralRfid = null;
    /**
     * Created lazily by getBeaconScanner and released and nulled by shutdown.
     */
    protected PTS_DevicePeripheral_BLE_Beacon m_pDevicePeripheralBeaconScanner = null;
    // BLUTOOTH PRINTER
    protected PTS_DevicePeripheral_BTPrinter m_pDevicePeripheralBTPRinter = null;
    /**
     * Serial Bluetooth devices keyed by MAC address through getBluetoothDeviceByMac, which appends
     * one entry per new address; m_pDevicePeripheralBTPRinter above is a separate single object
     * used only by connectToBluetooth and disconnectFromBluetooth().
     */
    protected ArrayList<PTS_DevicePeripheral_BTPrinter> m_aDevicePeripheralBTSerial = null;
    // BLUETOOTH LE DEVICES
    protected PTS_DevicePeripheral_BLE m_pBleDevice = null;
    /**
     * Known BLE devices, appended by handleBleConnectionSuccess and handed to the BLE factory
     * search, and searched by service UUID in toggleBle and ble_scanForService.
     */
    protected ArrayList<PTS_DevicePeripheral_BLE> m_aBleDevices = null;
    /**
     * UUID and data-format pairs registered by addCharacteristic and searched in insertion order
     * by getDataFormatForCharacteristic.
     */
    protected ArrayList<PTS_BLE_Characteristic> m_aCharacteristicList = null;
    // TSL
    protected PTS_DevicePeripheral_TSL m_pDevicePeripheralTsl = null;
    // PERIPHERAL LIST
    protected ArrayList<PTS_DevicePeripheral> m_aDevicePeripheral = new ArrayList<>();
    // PERIPHERAL BEING SELECTED
    protected PTS_DevicePeripheral m_pPeripheralBeingSelected = null;
    // LIST OF DEVICE PERIPHERALS THAT ARE CONNECTABLE FROM THIS DEVICE (SET IN APP BY CALLING 'addPeripheralToLookFor()')
    protected ArrayList<String> m_aDevicePeripherals = null;
    /**
    * BARCODE READER SETTINGS
    * These can get changed by calling 'addBcReaderParams()' and 'clearBcReaderParams()'
    */
    protected ArrayList<PTS_ReaderParams> m_aBcReaderParams = new ArrayList<>();
    /**
    * BARCODE READER SYMBOLOGIES
    * These can get changed by calling 'addSymbology()' and 'clearSymbologies()'
    */
    protected ArrayList<PTS_Symbology> m_aSymbologies = new ArrayList<>();


    // ZEBRA SCANNER SDK HANDLER
    private SDKHandler m_pSdkHandler = null;
    // BLUETOOTH PAIRING
    ReentrantLock m_lockBTPair = new ReentrantLock();
    // CRITICAL SECTION FOR ZEBRA RFID RECONNECT 
    private Lock m_lockZebraRfidReconnect = new ReentrantLock();
    /**** END CLASS MEMBER VARIABLES ****/

    private String m_sLastConnectedBcScannerName = "";

    // PENDING VARIABLES
    private boolean m_bPending_RfidEnable = false;  // Don't auto enable
    /**
     * The pending group holds the last settings given to rfid_enable, or captured from an enabled
     * reader just before disconnect. While m_bPending_RfidEnable is true, scanForRfid re-applies
     * them to the newly found reader, so an RFID reader that was on before a pause comes back with
     * the same power, bank sizes, stop mode, session and all-banks flag.
     */
    private int m_nPending_RadioPower;
    private int m_nPending_EPCMembankLength;
    private int m_nPending_UserMemBankLength;
    private PTS_DevicePeripheral_Rfid.ePTS_RfidScanStop m_ePending_ScanStop;
    private PTS_DevicePeripheral_Rfid.ePTS_TagSession m_ePending_TagSession;
    private boolean m_bPending_ScanAllMemBanks;
    private TPDeviceMgr m_pDeviceMgr;

    /***** METHODS *****/
    public PTS_Device(CordovaInterface pContext) {
        // The lifecycle registration is what lets onActivityResumed, onActivityPaused and
        // onActivityDestroyed drive reconnects and shutdown. The context is stored before the
        // registration, so if the registration throws, for example because there is no activity
        // yet, getContext() still returns what was passed in and the error is swallowed.
        try {
            m_pContext = pContext; 
            getContext().getActivity().getApplication().registerActivityLifecycleCallbacks(this);
        } catch(Exception ex) {
            // silent error
        }
    }

    public CordovaInterface getContext() {
        return m_pContext;
    }

    public void setCordovaPlugin(CordovaPlugin plugin) {
        m_pPlugin = plugin;
    }

    public CordovaPlugin getPlugin() {
        return m_pPlugin;
    }

    /**
     * Must be set before initialize or scanForPeripherals for any TSL or Honeywell peripheral to
     * be built; while it is null, _initPeripheralList does nothing and
     * getJsonPropertiesForDeviceType returns null.
     */
    public void setPeripheralParams(JSONArray aParams) {
        m_aPeripheralParams = aParams;
    }

    public void setPeripheral_Rfid(PTS_DevicePeripheral_Rfid pDevicePeripheral) {
        m_pDevicePeripheralRfid = pDevicePeripheral;
    }

    public void setPeripheral_Barcode(PTS_DevicePeripheral_Barcode pDevicePeripheral) {
        m_pDevicePeripheralBarcode = pDevicePeripheral;
    }

    /**
     * The handle* Bluetooth selection and permission methods further down route their
     * notifications to this peripheral until another one is set.
     */
    public void setPeripheralBeingSelected(PTS_DevicePeripheral pPeripheral) {
        m_pPeripheralBeingSelected = pPeripheral;
    }

    public SDKHandler getBarcodeSdkHandler() {
        // Created on the first call from the Cordova activity and reused afterwards; with no
        // context it stays null and null is returned.
        if(getContext() != null) {
            if (m_pSdkHandler == null) {
                m_pSdkHandler = new SDKHandler(getContext().getActivity());
            }
        }
        return m_pSdkHandler;
    }

    public String getLastConnectedBcScannerName() {
        return m_sLastConnectedBcScannerName;
    }

    public void setLastConnectedBcScannerName(String sLastConnected) {
        m_sLastConnectedBcScannerName = sLastConnected;
    }

    /**
     * Linear search of m_aSymbologies: the first entry whose Symbology equals the requested type
     * wins, so if addSymbology was called twice for one type, the earlier entry is returned.
     * Returns null when nothing matches or the list is null.
     */
    public PTS_Symbology getSymbologyForType(PTS_Symbology.ePTS_Symbology eSymbologyType) {
        PTS_Symbology pRtnSymbology = null;
        // CHECKS
        if(m_aSymbologies == null)
        {
            return pRtnSymbology;
        }
        // EXTRACT
        try {
            for(int i = 0; i < m_aSymbologies.size(); i++)
            {
                if(m_aSymbologies.get(i).Symbology == eSymbologyType)
                {
                    pRtnSymbology = m_aSymbologies.get(i);
                    break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return pRtnSymbology;
    }

    public void clearSymbologies() {
        if(m_aSymbologies == null)
        {
            return;
        }
        try {
            m_aSymbologies.clear();
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Appends without checking for an entry of the same type, and ignores null. Because
     * getSymbologyForType returns the first match, clearSymbologies has to run before new settings
     * for a type already added can take effect.
     */
    public void addSymbology(PTS_Symbology pSymbology) {
        if(pSymbology == null)
        {
            return;
        }
        if(m_aSymbologies == null)
        {
            m_aSymbologies = new ArrayList<PTS_Symbology>();
        }
        m_aSymbologies.add(pSymbology);
    }

    /**
     * Same first-match rule as getSymbologyForType, keyed on BarcodeReaderType; null when no
     * params were added for that reader type.
     */
    public PTS_ReaderParams getBcParamsForType(PTS_ReaderParams.ePTS_BarcodeScannerType eType) {
        PTS_ReaderParams pRtnParams = null;
        // CHECKS
        if(m_aBcReaderParams == null)
        {
            return pRtnParams;
        }
        // EXTRACT PARAMS
        try {
            for(int i = 0; i < m_aBcReaderParams.size(); i++)
            {
                if(m_aBcReaderParams.get(i).BarcodeReaderType == eType)
                {
                    pRtnParams = m_aBcReaderParams.get(i);
                    break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return pRtnParams;
    }

    public void clearBcReaderParams() {
        if(m_aBcReaderParams == null)
        {
            return;
        }
        try {
            m_aBcReaderParams.clear();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends like addSymbology, so a second params object for a reader type already present is
     * never returned by getBcParamsForType until clearBcReaderParams empties the list.
     */
    public void addBcReaderParams(PTS_ReaderParams pParams) {
        if(pParams == null)
        {
            return;
        }
        try {
            if(m_aBcReaderParams == null)
            {
            	m_aBcReaderParams = new ArrayList<PTS_ReaderParams>();
            }
            m_aBcReaderParams.add(pParams);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setDisableBTPeripheralBarcode(boolean bDisabled) {
        m_bDisableDevicePeripheralBarcode = bDisabled;
    }

    public void setRenraTorRfid_IsUhf(boolean bIsUhf) {
        m_bRenraTorRfid_IsUhf = bIsUhf;
    }

    public boolean getRenraTorRfid_IsUhf() {
        return m_bRenraTorRfid_IsUhf;
    }

    public PTS_DevicePeripheral_BTPrinter getBTPrinterPeripheral() {
        return m_pDevicePeripheralBTPRinter;
    }

    /**
     * Scans the array set by setPeripheralParams for the first object whose numeric type field
     * maps, through ePTS_PeripheralType.fromInt, to eType. The field is read with getLong and
     * narrowed to int, so both 2 and 2.0 select type 2. A missing type field or a non-object
     * element throws a JSONException that ends the search; because a match breaks out first, the
     * result is null in that case.
     */
    public JSONObject getJsonPropertiesForDeviceType(PTS_DevicePeripheral.ePTS_PeripheralType eType) {
        JSONObject pRtnObj = null;
        JSONObject pCurrentObj = null;
        // CHECKS
        if(m_aPeripheralParams == null)
            return pRtnObj;
        try {
            int nArrayLen = m_aPeripheralParams.length();
            for (int i=0; i<nArrayLen; i++){
                pCurrentObj = m_aPeripheralParams.getJSONObject(i);
                if(eType == PTS_DevicePeripheral.ePTS_PeripheralType.fromInt((int)pCurrentObj.getLong("type"))) {
                    pRtnObj = pCurrentObj;
                    break;
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return pRtnObj;
    }

    /**
     * Resets the reader set: whatever is open is disconnected first, which saves an enabled RFID
     * reader's settings, and the searches in scanForPeripherals start again. Returns true once the
     * work is queued, not when readers are found.
     */
    public boolean initialize(CallbackContext callBack) {
        // Disconnect if already connected:
        disconnectPeripherals();
        scanForPeripherals();
        return true;
    }

    public void scanForPeripherals() {
        // The RFID and barcode searches are queued on Cordova's thread pool so the caller is not
        // blocked, and they run independently of each other; the peripheral list from the JSON
        // params is then built on the calling thread.
        try {
            // Rfid:
            getContext().getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        scanForRfid(false, false);
                    } catch(Exception ex) {
                        // silent error
                    }
                }
            });
            // Barcode:
            getContext().getThreadPool().execute(new Runnable() {
                public void run() {
                    try {
                        // A pool thread has no Looper by default, so one is prepared here for the
                        // barcode search; it is only prepared when absent because Looper.prepare
                        // throws if the thread already has one.
                        if(Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        scanForBarcode(false);
                    } catch(Exception ex) {
                        // silent error
                    }
                }
            });
            // Honeywell || TSL:
            _initPeripheralList();
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Calls connect on each list peripheral in order. The try surrounds the whole loop, so an
     * exception from one peripheral is logged and leaves every later peripheral unconnected.
     */
    public void connectPeripherals() {
        // Try auto-connecting to peripheral reader modules (if applicable):
        try {
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral != null) {
                    pPeripheral.connect();
                }
                pPeripheral = null;
            }
        }
        catch(Exception ex) {
            Log.d("PTS_Device", "connectPeripherals: Exception: " + ex.getMessage());
        }
    }

    /**
     * The built-in RFID and barcode readers are shut down and dropped, whereas list peripherals
     * are only disconnected and stay in m_aDevicePeripheral so reconnectPeripherals can reach them
     * again.
     */
    public void disconnectPeripherals() {
        // Try disconnecting from peripheral reader modules (if applicable):
        try {
            // Disconnect RFID:
            if(m_pDevicePeripheralRfid != null) {
                if(m_pDevicePeripheralRfid.getIsEnabled()) {
                    // An enabled reader's settings are copied into the pending fields before
                    // shutdown so scanForRfid can turn the next reader on with them. When the
                    // reader is not enabled, the pending fields keep whatever values they had
                    // before.
                    m_bPending_RfidEnable = true;
                    m_nPending_RadioPower = m_pDevicePeripheralRfid.getRadioPower();
                    m_nPending_EPCMembankLength = m_pDevicePeripheralRfid.getEPCMemoryBankByteCount();
                    m_nPending_UserMemBankLength = m_pDevicePeripheralRfid.getUserMemoryBankByteCount();
                    m_ePending_ScanStop = m_pDevicePeripheralRfid.getScanStop();
                    m_ePending_TagSession = m_pDevicePeripheralRfid.getTagSession();
                    m_bPending_ScanAllMemBanks = m_pDevicePeripheralRfid.getScanAllMemBanks();
                } 
                m_pDevicePeripheralRfid.shutdown();
                m_pDevicePeripheralRfid = null;
            }
            // Disconnect Barcode Scanner:
            if(m_pDevicePeripheralBarcode != null) {
                m_pDevicePeripheralBarcode.shutdown();
                m_pDevicePeripheralBarcode = null;
            }

            // Disconnect peripherals (if applicable):
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral != null) {
                    pPeripheral.disconnect();
                }
                pPeripheral = null;
            }
        } catch(Exception ex) {
            Log.d("PTS_Device", "disconnectPeripherals: Exception: " + ex.getMessage());
        }
    }

    /**
     * Releases only the barcode reader; RFID and list peripherals are untouched, and because the
     * field becomes null, the next scanForBarcode searches for a reader again.
     */
    public void disconnectPeripherals_Barcode() {
        // Try disconnecting from peripheral reader modules (if applicable):
        try {
            // Disconnect Barcode Scanner:
            if(m_pDevicePeripheralBarcode != null) {
                m_pDevicePeripheralBarcode.shutdown();
                m_pDevicePeripheralBarcode = null;
            }
        } catch(Exception ex) {
            Log.d("PTS_Device", "disconnectPeripherals: Exception: " + ex.getMessage());
        }
    }

    /**
     * Same steps as disconnectPeripherals, limited to readers whose getIsAutoConnect is false, so
     * auto-connect readers stay up. An enabled manual RFID reader still has its settings saved to
     * the pending fields first.
     */
    public void disconnectManuallyConnectingPeripherals() {
        try {
            // Disconnect RFID:
            if(m_pDevicePeripheralRfid != null && m_pDevicePeripheralRfid.getIsAutoConnect() == false) {
                if(m_pDevicePeripheralRfid.getIsEnabled()) {
                    m_bPending_RfidEnable = true;
                    m_nPending_RadioPower = m_pDevicePeripheralRfid.getRadioPower();
                    m_nPending_EPCMembankLength = m_pDevicePeripheralRfid.getEPCMemoryBankByteCount();
                    m_nPending_UserMemBankLength = m_pDevicePeripheralRfid.getUserMemoryBankByteCount();
                    m_ePending_ScanStop = m_pDevicePeripheralRfid.getScanStop();
                    m_ePending_TagSession = m_pDevicePeripheralRfid.getTagSession();
                    m_bPending_ScanAllMemBanks = m_pDevicePeripheralRfid.getScanAllMemBanks();
                } 
                m_pDevicePeripheralRfid.shutdown();
                m_pDevicePeripheralRfid = null;
            }
            // Disconnect Barcode Scanner:
            if(m_pDevicePeripheralBarcode != null && m_pDevicePeripheralBarcode.getIsAutoConnect() == false) {
                m_pDevicePeripheralBarcode.shutdown();
                m_pDevicePeripheralBarcode = null;
            }

            // Disconnect peripherals (if applicable):
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral != null && pPeripheral.getIsAutoConnect() == false) {
                    pPeripheral.disconnect();
                }
                pPeripheral = null;
            }
        } catch(Exception ex) {
            Log.d("PTS_Device", "disconnectManuallyConnectingPeripherals: Exception: " + ex.getMessage());
        }
    }

    /**
     * All work runs on a pool thread, so the call returns before anything is disconnected. The
     * sleep puts 500 ms between the shutdown of the old readers and the search for new ones. Each
     * list peripheral then gets handleReconnectPeripherals with bDueToOnResume, and pContext, when
     * given, gets an OK result only after every step has run; onActivityResumed passes null.
     */
    public void reconnectPeripherals(final CallbackContext pContext, final boolean bDueToOnResume, final boolean bUserInitiated) {
        try {
            getContext().getThreadPool().execute(new Runnable() {
                public void run() {
                    // Disconnect, give it a sec, reconnect
                    disconnectPeripherals();

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Rfid:
                    try {
                        // bUserInitiated lets scanForRfid and scanForBarcode connect readers that
                        // are not auto-connect; on resume it is false, so such readers stay
                        // unconnected until the user asks.
                        scanForRfid(bDueToOnResume, bUserInitiated);
                    } catch(Exception ex) {
                        // silent error
                    }
                    // Barcode:
                    try {
                        if(Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        scanForBarcode(bUserInitiated);
                    } catch(Exception ex) {
                        Log.d("PTS_Device", "reconnectPeripherals: Exception: " + ex.getMessage());
                    }

                    PTS_DevicePeripheral pPeripheral = null;
                    int nLen = m_aDevicePeripheral.size();
                    for(int i = 0; i < nLen; i++) {
                    	pPeripheral = m_aDevicePeripheral.get(i);
                        if(pPeripheral != null) {
                        	pPeripheral.handleReconnectPeripherals(bDueToOnResume);
                        }
                        pPeripheral = null;
                    }

                    if(pContext != null) {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                    }
                }
            });
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Replies from a pool thread with the pairing barcode text from the current barcode reader, or
     * with an empty string when there is no reader or the lookup throws.
     */
    public void getPairingBarcodeZebra(final CallbackContext pContext) {
        try {
            getContext().getThreadPool().execute(new Runnable() {
                public void run() {
                    String sPairBC = "";
                    try {
                        if(m_pDevicePeripheralBarcode != null) {
                            sPairBC = m_pDevicePeripheralBarcode.getPairingBarcode();
                        }
                    }
                    catch(Exception ex) {
                        // silent error
                    }
                    if(pContext != null) {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sPairBC));
                    }
                }
            });
        }
        catch(Exception ex) {
            Log.d(STR_LOG_TAG, "getPairingBarcodeZebra exception: " + ex.getMessage());
        }
    }

    /**
     * Builds one comma-separated string: the barcode reader name, then the RFID reader name, then
     * each list peripheral with a non-empty name. A comma is added only when the text so far is
     * non-empty, so there is never a leading comma. For example barcode reader A, no RFID reader,
     * and peripherals named B and an empty name give A,B.
     */
    public void getPeripheralNames(final CallbackContext pContext) {
        try {
            getContext().getThreadPool().execute(new Runnable() {
                public void run() {
                    String sNames = "";
                    try {
                        // Barcode:
                        if (m_pDevicePeripheralBarcode != null) {
                            sNames = m_pDevicePeripheralBarcode.getName();
                        }
                        // RFID:
                        if (m_pDevicePeripheralRfid != null) {
                            if(!sNames.isEmpty()) {
                                sNames += ",";
                            }
                            sNames += m_pDevicePeripheralRfid.getName();
                        }
                        // Peripherals:
                        if (m_aDevicePeripheral != null) {
                            PTS_DevicePeripheral pPeripheral = null;
                            int nLen = m_aDevicePeripheral.size();
                            for(int i = 0; i < nLen; i++) {
                                pPeripheral = m_aDevicePeripheral.get(i);
                                if(pPeripheral != null) {
                                    if(pPeripheral.getName() != null && !pPeripheral.getName().isEmpty()) {
                                        if (!sNames.isEmpty()) {
                                            sNames += ",";
                                        }
                                        sNames += pPeripheral.getName();
                                    }
                                }
                                pPeripheral = null;
                            }
                        }
                    }
                    catch(Exception ex) {
                        Log.d(STR_LOG_TAG, "getPeripheralNames inner exception: " + ex.getMessage());
                    }
                    if(pContext != null) {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sNames));
                    }
                }
            });
        }
        catch(Exception ex) {
            Log.d(STR_LOG_TAG, "getPeripheralNames exception: " + ex.getMessage());
        }
    }

    /**
     * Duplicates are kept; getIsPeripheralConnectable only asks whether the exact, case-sensitive
     * name was ever added.
     */
    public void addPeripheralToLookFor(String sName) {
        if(m_aDevicePeripherals == null) {
            m_aDevicePeripherals = new ArrayList<String>();
        }
        m_aDevicePeripherals.add(sName);
    }

    /**
     * False until at least one name has been added through addPeripheralToLookFor.
     */
    public boolean getIsPeripheralConnectable(String sName) {
        if(m_aDevicePeripherals == null) {
            return false;
        }
        return m_aDevicePeripherals.contains(sName);
    }

    /**
     * Window flags are changed on the UI thread; FLAG_KEEP_SCREEN_ON keeps the display on while
     * this activity's window is visible, and clearing it lets normal screen timeout resume.
     */
    public void keepScreenOn(final boolean bOn) {
        try {
            getContext().getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (bOn) {
                        getContext().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getContext().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
            });
        }
        catch(Exception ex) {
            Log.d(STR_LOG_TAG, "keepScreenOn exception: " + ex.getMessage());
        }
    }

    public boolean getSoftBarcodeScanAvailable() {
        return m_bSoftBarcodeScanAvailable;
    }

    public PTS_DevicePeripheral_Barcode getDevicePeripheralBarcode() {
        return m_pDevicePeripheralBarcode;
    }

    public PTS_DevicePeripheral_Rfid getDevicePeripheralRfid() {
        return m_pDevicePeripheralRfid;
    }

    public PTS_DevicePeripheral_Rfid getDevicePeripheralTslRfid() {
        return m_pDevicePeripheralTsl;
    }

    /**
     * Clears the static JavaScript callback first, so sendJavascript drops any event raised during
     * or after shutdown. It then detaches from Zebra reader events and shuts down the RFID reader,
     * the single Bluetooth printer, each known BLE and serial Bluetooth device, and the beacon
     * scanner. BLE and serial devices stay in their lists after shutdown. An exception from any
     * step ends the sequence and is logged.
     */
    public void shutdown() {
        try {
            _unRegisterScanCallback();
            Readers.deattach(this);
            // RFID:
            if(m_pDevicePeripheralRfid != null) {
                Log.d("PTS_Device", "Begin RFID3 shutdown");
                m_pDevicePeripheralRfid.shutdown();
                m_pDevicePeripheralRfid = null;
            }
            // BT Printer:
            if(m_pDevicePeripheralBTPRinter != null) {
                m_pDevicePeripheralBTPRinter.shutdown();
                m_pDevicePeripheralBTPRinter = null;
            }
            // BLE:
            if(m_aBleDevices != null) {
                int nLen = m_aBleDevices.size();
                PTS_DevicePeripheral_BLE pBleDevice = null;
                for(int i = 0; i < nLen; i++) {
                    pBleDevice = m_aBleDevices.get(i);
                    if(pBleDevice != null) {
                        pBleDevice.shutdown();
                    }
                    pBleDevice = null;
                }
            }
            if(m_aDevicePeripheralBTSerial != null) {
                int nLen = m_aDevicePeripheralBTSerial.size();
                PTS_DevicePeripheral_BTPrinter pBtPrinterDevice = null;
                for(int i = 0; i < nLen; i++) {
                    pBtPrinterDevice = m_aDevicePeripheralBTSerial.get(i);
                    if(pBtPrinterDevice != null) {
                        pBtPrinterDevice.shutdown();
                    }
                    pBtPrinterDevice = null;
                }
            }
            // Beacon Scanner:
            if(m_pDevicePeripheralBeaconScanner != null) {
                m_pDevicePeripheralBeaconScanner.shutdown();
                m_pDevicePeripheralBeaconScanner = null;
            }
        }
        catch(Exception ex) {
            Log.d(STR_LOG_TAG, "shutdown exception: " + ex.getMessage());
        }
    }

    /**
     * The return value reflects only the built-in barcode reader: it is false when there is none,
     * even if list peripherals accept the enable call, whose results are ignored.
     */
    public boolean enableBarcodeScanner() {
        boolean bRet = false;
        if(m_pDevicePeripheralBarcode != null) {
            bRet = m_pDevicePeripheralBarcode.enable();
        }
        // Enable the peripheral barcode scanners:
        PTS_DevicePeripheral pPeripheral = null;
        int nLen = m_aDevicePeripheral.size();
        for(int i = 0; i < nLen; i++) {
            pPeripheral = m_aDevicePeripheral.get(i);
            if(pPeripheral != null) {
                pPeripheral.enable(PTS_DevicePeripheral.ePTS_DataCollectorType.Barcode);
            }
            pPeripheral = null;
        }
        return bRet;
    }

    /**
     * Mirrors enableBarcodeScanner: each list peripheral is told to stop barcode collection and
     * the return value comes from the built-in reader alone.
     */
    public boolean disableBarcodeScanner() {
        boolean bRet = false;
        if(m_pDevicePeripheralBarcode != null) {
            bRet = m_pDevicePeripheralBarcode.disable();
        }

        // Disable peripheral barcode scanners:
        PTS_DevicePeripheral pPeripheral = null;
        int nLen = m_aDevicePeripheral.size();
        for(int i = 0; i < nLen; i++) {
            pPeripheral = m_aDevicePeripheral.get(i);
            if(pPeripheral != null) {
                pPeripheral.disable(PTS_DevicePeripheral.ePTS_DataCollectorType.Barcode);
            }
            pPeripheral = null;
        }

        return bRet;
    }

    /**
     * True when the built-in RFID reader or any RFID-capable list peripheral is enabled for RFID:
     * once bRet is true the loop keeps it true, otherwise it takes the current peripheral's state.
     * Peripherals without an RFID reader do not affect it. An exception, such as one from a null
     * list entry, ends the loop with the value gathered so far.
     */
    public boolean isRfidScannerEnabled() {
        boolean bRet = false;
        try {
            if(m_pDevicePeripheralRfid != null) {
                bRet = m_pDevicePeripheralRfid.getIsEnabled();
            }
            // Peripherals:
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    if(bRet || pPeripheral.getIsEnabled(PTS_DevicePeripheral.ePTS_DataCollectorType.RFID)) {
                        bRet = true;
                    } else {
                        bRet = false;
                    }
                }
            }
        }
        catch(Exception ex) {
            // silent error
        }
        return bRet;
    }

    /**
     * Runs under the same lock as scanForRfid, so the two never build or re-parent the RFID reader
     * at the same time. It reuses the existing RFID peripheral or creates the RFID3 one, attaches
     * the new ReaderDevice to it and reinitialises it. The lock is released in finally even when a
     * step throws.
     */
    @Override
    public void RFIDReaderAppeared(ReaderDevice device) {
        Log.d("Symbol", "PTS_DevicePeripheral_ZebraRFID3::RFIDReaderAppeared - READER APPEARED :)");
        try {
            m_lockZebraRfidReconnect.lock();

            try {
                final Activity pActivity = getContext().getActivity();
                if (pActivity != null) {
                    // The toast is posted to the UI thread so it is shown from the main Looper
                    // whatever thread delivers this event.
                    pActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(pActivity, "RFID reader connected", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception ex) {
                Log.d(STR_LOG_TAG, "RFIDReaderAppeared exception: " + ex.getMessage());
            }

            // Check for existing parent
            if(getDevicePeripheralRfid() == null) {
                m_pDevicePeripheralRfid = PTS_DevicePeripheral_Rfid_Factory.createPeripheralZebraRfid3();
            }

            // Create and set ZebraRFID3 parents
            PTS_DevicePeripheral_Rfid_Factory.setZebraParents(getDevicePeripheralRfid(), device);

            // Initialize (even though it may be refreshing) so modes get the new parent
            getDevicePeripheralRfid().initialize(this);

            // When the peripheral already counts as enabled, enable() is called again after
            // initialize so the newly attached device is switched on as well.
            if(getDevicePeripheralRfid().getIsEnabled()) {
                getDevicePeripheralRfid().enable();
            }
        } catch(Exception ex) {
            // silent error
        } finally {
            m_lockZebraRfidReconnect.unlock();
        }
    }

    /**
     * Only informs the user; the RFID peripheral is kept, so a later RFIDReaderAppeared re-parents
     * it instead of creating a new one.
     */
    @Override
    public void RFIDReaderDisappeared(ReaderDevice device) {
        Log.d("Symbol", "PTS_DevicePeripheral_ZebraRFID3::RFIDReaderAppeared - READER DISAPPEARED :(");

        try {
            final Activity pActivity = getContext().getActivity();
            if (pActivity != null) {
                pActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(pActivity, "RFID Reader connection was lost.", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Does nothing while an RFID reader exists, so disconnectPeripherals has to null it before a
     * fresh search. Under the reconnect lock, the factory result fills the field, a manual-connect
     * reader is connected only for a user request, and pending settings saved by disconnect or
     * rfid_enable are re-applied through rfid_enable. Any failure is swallowed and the lock is
     * released in finally.
     */
    public void scanForRfid(boolean bDueToOnResume, final boolean bUserInitiated) {
        // If it's already initialized, there's nothing to do:
        if(m_pDevicePeripheralRfid != null) {
            return;
        }

        try {
            // Lock this Zebra...
            m_lockZebraRfidReconnect.lock();

            m_pDevicePeripheralRfid = PTS_DevicePeripheral_Rfid_Factory.findAvailableRfidAddon(this);

            // If this scanner is not auto-connect and was triggered by the user, then connect it:
            if (!m_pDevicePeripheralRfid.getIsAutoConnect() && bUserInitiated) {
                m_pDevicePeripheralRfid.connectToReader();
            }

            if (m_pDevicePeripheralRfid != null && m_bPending_RfidEnable) {
                // If the scanner was being used before onPause (and it exists now), enable it:
                rfid_enable(m_nPending_RadioPower, m_nPending_EPCMembankLength,
                        m_nPending_UserMemBankLength, m_ePending_ScanStop,
                        m_ePending_TagSession, m_bPending_ScanAllMemBanks);
            }
        }
        catch(Exception ex) {
            // silent
        }
        finally {
            m_lockZebraRfidReconnect.unlock();
        }
    }

    /**
     * Android API level 18 is the first with Bluetooth LE support, and below it this method does
     * nothing, so no barcode add-on is looked for on older devices.
     */
    public void scanForBarcode(Boolean bUserInitiated) {
        if(Build.VERSION.SDK_INT >= 18) {
            // Skip if peripheral barcode scanners have been disabled:
            if(m_bDisableDevicePeripheralBarcode) {
                return;
            }

            // If its already connected, we're good to go:
            if(m_pDevicePeripheralBarcode != null) {
                return;
            }

            try {
                // From API 31, BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions. If
                // either is missing, both are requested with request code 4 and no reader is
                // looked for in this call; a later call made after they are granted does the
                // search.
                if(Build.VERSION.SDK_INT >= 31 && (
                    !PermissionHelper.hasPermission(m_pPlugin, "android.permission.BLUETOOTH_CONNECT") ||
                    !PermissionHelper.hasPermission(m_pPlugin, "android.permission.BLUETOOTH_SCAN")
                    )) {
                    String bluetoothPermissions[] = new String[]{
                        "android.permission.BLUETOOTH_CONNECT",
                        "android.permission.BLUETOOTH_SCAN"
                    };
                    PermissionHelper.requestPermissions(m_pPlugin, 4, bluetoothPermissions);
                } else {
                    // The result is stored before the connect step, so a later scanForBarcode
                    // returns early even if connecting fails.
                    m_pDevicePeripheralBarcode = PTS_DevicePeripheral_Barcode_Factory.findAvailableBarcodeAddon(this);

                    // If this scanner is not auto-connect and was triggered by the user, then connect it:
                    if (!m_pDevicePeripheralBarcode.getIsAutoConnect() && bUserInitiated) {
                        m_pDevicePeripheralBarcode.connect();
                    }
                }
            }
            catch(Exception ex) {
                // silent error
            }
        }
    }

    /**
     * Returns the first list peripheral whose type equals the requested one, or null;
     * _initPeripheralList uses it to avoid listing a second peripheral of a type that is already
     * present.
     */
    private PTS_DevicePeripheral _getPeripheralByType(PTS_DevicePeripheral.ePTS_PeripheralType ePeripheralType) {
        PTS_DevicePeripheral pPeripheral = null;

        // CHECKS
        if(m_aDevicePeripheral == null) {
            return pPeripheral;
        }

        try {
            PTS_DevicePeripheral pCompPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pCompPeripheral = m_aDevicePeripheral.get(i);
                if(pCompPeripheral.getPeripheralType().equals(ePeripheralType)) {
                    pPeripheral = pCompPeripheral;
                    return pPeripheral;
                }
                pCompPeripheral = null;
            }
        } catch(Exception ex) {
            // silent
        }
        return pPeripheral;
    }

    /**
     * Walks the JSON params in order and brings up one peripheral per supported type. An existing
     * peripheral of that type is reused and re-initialised, and bAdd records whether it was
     * absent, so running this again, as each initialize call does, adds no duplicates. Types other
     * than TSL and Honeywell are skipped; params with a TSL entry and an unknown type add at most
     * one entry.
     */
    private void _initPeripheralList() {
        JSONObject pJsonProps = null;
        PTS_DevicePeripheral pPeripheral = null;
        PTS_DevicePeripheral.ePTS_PeripheralType ePeripheralType;
        boolean bAdd = false;

        // CHECKS
        if(m_aPeripheralParams == null) {
            return;
        }

        try {
            int nArrayLen = m_aPeripheralParams.length();
            for (int i=0; i<nArrayLen; i++){
                pJsonProps = m_aPeripheralParams.getJSONObject(i);
                ePeripheralType =  PTS_DevicePeripheral.ePTS_PeripheralType.fromInt((int)pJsonProps.getLong("type"));
                pPeripheral = _getPeripheralByType(ePeripheralType);
                bAdd = pPeripheral == null;
                switch(ePeripheralType) {
                    case TSL:
                    {
                        // _initTslPeripheral keeps its result in m_pDevicePeripheralTsl, which is
                        // then checked like the Honeywell case; it stays null when the TSL entry
                        // is disabled or absent and no TSL peripheral existed yet.
                        _initTslPeripheral();
                        // Check to see if it was initialized correctly:
                        pPeripheral = m_pDevicePeripheralTsl;
                    }
                     break;
                    case Honeywell:
                        if(pPeripheral == null) {
                            pPeripheral = new PTS_DevicePeripheral_HoneywellRfid(this);
                        }
                        pPeripheral.initialize(this);
                        break;
                    default:
                        pPeripheral = null;
                        //nothing for now...just silently fail
                        break;
                }

                if(pPeripheral != null) {
                    // A peripheral is listed only when it reports itself enabled and was not
                    // listed before; a disabled one is initialised but kept out of the list, so
                    // list-wide calls such as rfid_enable do not reach it.
                    if(pPeripheral.getIsEnabled() && bAdd) {
                        m_aDevicePeripheral.add(pPeripheral);
                    }
                }
                pJsonProps = null;
                pPeripheral = null;
            }
        } catch(Exception ex) {
                // silent error for now...
        }
    }

    /**
     * Reads the TSL entry from the JSON params; when it is not enabled, an existing TSL peripheral
     * is marked disabled and nothing else happens. Otherwise the last connected serial number is
     * fetched from TPDeviceMgr under DB_APPSTATE_LASTCONNECTED_TSL, given to the TSL peripheral,
     * and the peripheral is initialised with this device.
     */
    private void _initTslPeripheral() {
        String sTslSerialNumber = "";
        JSONObject pTslJsonProperties = null;
        boolean bIsEnabled = true;
        boolean bAutoConnect = false;
        TPDeviceMgr pDeviceMgr = null;

        try {
            // Get the TSL Json Properties object:
            pTslJsonProperties = getJsonPropertiesForDeviceType(PTS_DevicePeripheral.ePTS_PeripheralType.TSL);
            if(pTslJsonProperties == null) {
                return;
            }
            // Validate the TSL IsEnabled Flag (treated as disabled when missing)
            bIsEnabled = pTslJsonProperties.has(PTS_DevicePeripheral.JSON_PROP_PERIPHERAL_ENABLED) ? pTslJsonProperties.getBoolean(PTS_DevicePeripheral.JSON_PROP_PERIPHERAL_ENABLED) : false;
            if(!bIsEnabled) {
                // Set the TSL Peripheral enabled flag to false:
                if(m_pDevicePeripheralTsl != null) {
                    m_pDevicePeripheralTsl.setIsEnabled(false);
                }
                return;
            }
            // Get the configuration manager object:
            pDeviceMgr = new TPDeviceMgr(m_pContext);
            // Get the last connected serial number:
            sTslSerialNumber = pDeviceMgr.getPeripheralConnectedId(PTS_Device.DB_APPSTATE_LASTCONNECTED_TSL);
            // Does this TSL peripheral auto-connect?
            bAutoConnect = pTslJsonProperties.has(PTS_DevicePeripheral_TSL.JSON_PROP_PERIPHERAL_AUTOCONNECT) ? pTslJsonProperties.getBoolean(PTS_DevicePeripheral_TSL.JSON_PROP_PERIPHERAL_AUTOCONNECT) : false;
            // Ensure its initialized:
            if(m_pDevicePeripheralTsl == null) {
                // Created once and kept across calls, so a later walk of the params re-initialises
                // the same TSL object with the latest stored serial number.
                m_pDevicePeripheralTsl = new PTS_DevicePeripheral_TSL();
            }
            m_pDevicePeripheralTsl.setLastConnectedSerialNumber(sTslSerialNumber);
            // Initialize it:
            m_pDevicePeripheralTsl.initialize(this);
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Find-or-create: the MAC is compared case-insensitively with each device's formatted address,
     * so a lower-case MAC still finds a device whose formatted address is upper case. An unknown
     * MAC gets a new, unconnected entry appended to m_aDevicePeripheralBTSerial, so any caller can
     * grow the list. Returns null only if something throws before an entry is found or made.
     */
    public PTS_DevicePeripheral_BTPrinter getBluetoothDeviceByMac(String sMac) {
        PTS_DevicePeripheral_BTPrinter pRtnDevice = null;
        try {
            if(m_aDevicePeripheralBTSerial == null) {
                m_aDevicePeripheralBTSerial = new ArrayList<PTS_DevicePeripheral_BTPrinter>();
            }
            PTS_DevicePeripheral_BTPrinter pBTDevice = null;
            int nLen = m_aDevicePeripheralBTSerial.size();
            for(int i = 0; i < nLen; i++) {
                pBTDevice = m_aDevicePeripheralBTSerial.get(i);
                if(pBTDevice != null) {
                    if(pBTDevice.getFormattedMACAddress().equalsIgnoreCase(sMac)) {
                        pRtnDevice = pBTDevice;
                        break;
                    }
                }
                pBTDevice = null;
            }
            if(pRtnDevice == null) {
                pRtnDevice = new PTS_DevicePeripheral_BTPrinter();
                pRtnDevice.setMACAddress(sMac);
                m_aDevicePeripheralBTSerial.add(pRtnDevice);
            }
        } catch(Exception ex) {
            // silent error
        }
        return pRtnDevice;
    }

    /**
     * tryLock makes an overlapping call return at once instead of waiting while another pairing
     * request is being set up. One shared printer object serves every call, and while it reports
     * bonding the new MAC and name are ignored. When bSetName is true, Bluetooth is initialised
     * before the add-on search starts. The finally block releases the lock on every path,
     * including the early returns.
     */
    public void connectToBluetooth(String sMac, String sPairName, boolean bPairOnly, boolean bSetName) {
        // If already bonding or connecting, then do nothing:
        if(!m_lockBTPair.tryLock()) {
            return;
        }
        try {
            // Check for initialization:
            if(m_pDevicePeripheralBTPRinter == null) {
                m_pDevicePeripheralBTPRinter = new PTS_DevicePeripheral_BTPrinter();
            }
            // If it's already bonding, do nothing:
            if(m_pDevicePeripheralBTPRinter.getIsBonding()) {
                return;
            }
            // Set the params:
            m_pDevicePeripheralBTPRinter.setMACAddress(sMac);
            m_pDevicePeripheralBTPRinter.setPairName(sPairName);
            m_pDevicePeripheralBTPRinter.setPairOnly(bPairOnly);
            // Initialize Bluetooth first if requested:
            if(bSetName) {
               m_pDevicePeripheralBTPRinter.initBT();
            }
            m_pDevicePeripheralBTPRinter.findAvailableAddons(this);
        } catch(Exception ex) {
            // silent error
        } finally {
            m_lockBTPair.unlock();
        }
    }

    /**
     * Shuts down the shared printer used by connectToBluetooth but keeps the object, so the next
     * connectToBluetooth reuses it.
     */
    public void disconnectFromBluetooth() {
        try {
            if(m_pDevicePeripheralBTPRinter== null) {
                return;
            }
            m_pDevicePeripheralBTPRinter.shutdown();
        }
        catch(Exception ex) {
            // silent error for now
        }
    }

    /**
     * Opens a connection only when the device is not already connected, then asks it to read; the
     * device's last read result is returned when readData succeeds, otherwise an empty string.
     * Unlike writeToBluetooth, a connection opened here is left open. If anything throws, the
     * exception's message is returned in place of data.
     */
    public String readFromBluetooth(String sMac, String sDataKey, String sVersionTag, int nMinVersion, int nNumberToSend, int nResponseMax) {
        String sRtn = "";
        try {
            PTS_DevicePeripheral_BTPrinter pBTDevice = getBluetoothDeviceByMac(sMac);
            if(pBTDevice == null) {
                return sRtn;
            }
            boolean bIsConnected = pBTDevice.getIsConnected();
            // bWeConnected is true only when this call opened the connection. For example, a
            // device that starts disconnected and whose connect() succeeds gives false then true,
            // so bIsConnected becomes true.
            boolean bWeConnected = bIsConnected ? false : pBTDevice.connect();
            bIsConnected = bWeConnected ? true : bIsConnected;
            if(bIsConnected) {
                if(pBTDevice.readData(sDataKey, sVersionTag, nMinVersion, nNumberToSend, nResponseMax)) {
                    sRtn = pBTDevice.getLastReadResult();
                }
            }
        }
        catch(Exception ex) {
            sRtn = ex.getMessage();
        }
        return sRtn;
    }

    /**
     * Connects if needed, sends, and shuts the device down again only when this call made the
     * connection, so a connection that existed before the call is left as it was.
     */
    public void writeToBluetooth(String sMac, String sData) {
        try {
            PTS_DevicePeripheral_BTPrinter pBTDevice = getBluetoothDeviceByMac(sMac);
            if(pBTDevice == null) {
                return;
            }
            boolean bIsConnected = pBTDevice.getIsConnected();
            boolean bWeConnected = bIsConnected ? false : pBTDevice.connect();
            pBTDevice.sendData(sData);
            if(bWeConnected) {
                pBTDevice.shutdown();
            }
        }
        catch (Exception ex) {
            // silent error
        }
    }

    /**
     * Because the lookup creates an entry for an unknown MAC, calling this with a never-seen
     * address adds a new device record and then shuts it down.
     */
    public void disconnectFromBluetooth(String sMac) {
        try {
            PTS_DevicePeripheral_BTPrinter pBTDevice = getBluetoothDeviceByMac(sMac);
            if(pBTDevice == null) {
                return;
            }
          pBTDevice.shutdown();
        }
        catch(Exception ex) {
            // silent error for now
        }
    }

    /**
     * Forwards the user's Bluetooth device choice to the peripheral registered through
     * setPeripheralBeingSelected; nothing happens when none is registered.
     */
    public void handleBtDeviceSelected(String mac) {
        try {
            if(m_pPeripheralBeingSelected != null) {
                m_pPeripheralBeingSelected.handleDeviceSelected(mac);
            }
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Same routing as handleBtDeviceSelected, for a cancelled selection.
     */
    public void handleCancelBtSelectDevice() {
        try {
            if(m_pPeripheralBeingSelected != null) {
                m_pPeripheralBeingSelected.handleCancelBtDeviceSelection();
            }
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * After Bluetooth permissions are set, a peripheral being selected restarts its device search
     * only when its type is Honeywell; for other types the notification has no effect.
     */
    public void handleBtPermissionsSet() {
        try {
            if(m_pPeripheralBeingSelected != null) {
                if(m_pPeripheralBeingSelected.getPeripheralType().equals(PTS_DevicePeripheral.ePTS_PeripheralType.Honeywell)) {
                    PTS_DevicePeripheral_HoneywellRfid pHoneywell = (PTS_DevicePeripheral_HoneywellRfid) m_pPeripheralBeingSelected;
                    pHoneywell.findBluetoothDevices();
                }
            }
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Works as a switch per service: if a known device that offers serviceUUID is connected, the
     * first such device is closed and true is returned without scanning; otherwise the result of
     * ble_scanForService is returned.
     */
    public boolean toggleBle(UUID serviceUUID) {
        boolean bToggled = false;
        try {
            // Before we try scanning for the service, check to see if this app has already connected to it:
            PTS_DevicePeripheral_BLE pBleDevice = null;
            if (m_aBleDevices != null) {
                int nLen = m_aBleDevices.size();
                for (int i = 0; i < nLen; i++) {
                    pBleDevice = m_aBleDevices.get(i);
                    if (pBleDevice != null) {
                        if (pBleDevice.doesDeviceProvideService(serviceUUID)) {
                            if (pBleDevice.getIsConnected()) {
                                pBleDevice.close();
                                return true;
                            }
                        }
                    }
                    pBleDevice = null;
                }
            }

            bToggled = ble_scanForService(serviceUUID);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return bToggled;
    }

    /**
     * Created and initialised on first use, then reused; shutdown sets it back to null so the next
     * call builds a fresh scanner.
     */
    public PTS_DevicePeripheral_BLE_Beacon getBeaconScanner() {
        if(m_pDevicePeripheralBeaconScanner == null) {
            // Since this is our first call, item needs to get created and initialized:
            m_pDevicePeripheralBeaconScanner = new PTS_DevicePeripheral_BLE_Beacon();
            m_pDevicePeripheralBeaconScanner.initialize(this);
        }
        return m_pDevicePeripheralBeaconScanner;
    }

    /**
     * Flips scanning on the single beacon scanner and returns true whenever a scanner exists,
     * without saying which way it went; getIsScanning gives the new state.
     */
    public boolean toggleBleScanner() {
        boolean bToggled = false;
        PTS_DevicePeripheral_BLE_Beacon pBeaconScanner = getBeaconScanner();
        if(pBeaconScanner != null) {
        	if(pBeaconScanner.getIsScanning()) {
        		pBeaconScanner.stopScan();
        	} else {
        		pBeaconScanner.scan();
        	}
        	bToggled = true;
        }
        return bToggled;
    }

    public void setIsScanningForBleDevice(boolean bIsScanning) {
        m_bIsScanningForBleDevice = bIsScanning;
    }

    /**
     * Returns false at once while a search flagged through setIsScanningForBleDevice is in
     * progress. The first known device that offers the service and was connected before is
     * reconnected instead of searching. With no such device, each known BLE device is shut down
     * and the factory search runs with m_aBleDevices, and its result is returned.
     */
    public boolean ble_scanForService(UUID serviceUuid) {
        boolean bRet = false;
        PTS_DevicePeripheral_BLE pBleDevice = null;
        int nLen = 0;

        // If a scan is already in progress, silently fail:
        if(m_bIsScanningForBleDevice) {
            return bRet;
        }

        if(m_aBleDevices == null) {
            m_aBleDevices = new ArrayList<PTS_DevicePeripheral_BLE>();
        }

        nLen = m_aBleDevices.size();
        for(int i = 0; i < nLen; i++) {
            pBleDevice = m_aBleDevices.get(i);
            if(pBleDevice != null) {
                if(pBleDevice.doesDeviceProvideService(serviceUuid) && pBleDevice.getWasConnected()) {
                    pBleDevice.reConnect();
                    bRet = true;
                    break;
                }
            }
            pBleDevice = null;
        }

        if(!bRet) {
            if(m_aBleDevices != null) {
                nLen = m_aBleDevices.size();
                for (int i = 0; i < nLen; i++) {
                    pBleDevice = m_aBleDevices.get(i);
                    if (pBleDevice != null) {
                        pBleDevice.shutdown();
                    }
                    pBleDevice = null;
                }
            }
            bRet = PTS_DevicePeripheral_BLE_Factory.findAvailableBleDevices(this, m_aBleDevices, serviceUuid);
        }
        return bRet;
    }

    /**
     * Appends the device unless that same object, compared by reference, is already in
     * m_aBleDevices; two distinct objects for one physical device are both kept.
     */
    public void handleBleConnectionSuccess(PTS_DevicePeripheral_BLE pBleDevice) {
        if(m_aBleDevices == null) {
            m_aBleDevices = new ArrayList<PTS_DevicePeripheral_BLE>();
        }
        PTS_DevicePeripheral_BLE pDevice = null;
        Boolean bFoundExisting = false;
        int nLen = m_aBleDevices.size();
        for(int i = 0; i < nLen; i++) {
            pDevice = m_aBleDevices.get(i);
            if(pDevice != null && pDevice == pBleDevice) {
                bFoundExisting = true;
                pDevice = null;
                break;
            }
            pDevice = null;
        }
        if(!bFoundExisting) {
            m_aBleDevices.add(pBleDevice);
        }
    }

    /**
     * Appends a UUID and format pair; adding the same UUID again keeps both, and
     * getDataFormatForCharacteristic returns the earlier one.
     */
    public void addCharacteristic(UUID characteristicUuid, int nDataFormat) {
        if(m_aCharacteristicList == null) {
            m_aCharacteristicList = new ArrayList<PTS_BLE_Characteristic>();
        }
        PTS_BLE_Characteristic pCharacteristic = new PTS_BLE_Characteristic();
        pCharacteristic.setUUID(characteristicUuid);
        pCharacteristic.setDataFormat(nDataFormat);
        m_aCharacteristicList.add(pCharacteristic);
    }

    public void clearCharacteristics() {
        if(m_aCharacteristicList == null) {
            return;
        }
        m_aCharacteristicList.clear();
    }

    /**
     * Returns the data format of the first registered characteristic with this UUID, or -1 when
     * none matches or nothing was registered. For example, after addCharacteristic(u, 17) and
     * addCharacteristic(u, 34), a lookup of u gives 17.
     */
    public int getDataFormatForCharacteristic(UUID characteristicUuid) {
        int nFormat = -1;
        if(m_aCharacteristicList == null) {
            return nFormat;
        }
        PTS_BLE_Characteristic pCharacteristic = null;
        int nLen = m_aCharacteristicList.size();
        for(int i = 0; i < nLen; i++) {
            pCharacteristic = m_aCharacteristicList.get(i);
            if(pCharacteristic.getUUID().equals(characteristicUuid)) {
                nFormat = pCharacteristic.getDataFormat();
                break;
            }
            pCharacteristic = null;
        }
        return nFormat;
    }

    /**
     * The settings are saved as pending before any reader is touched, so if no built-in reader
     * exists yet, scanForRfid applies them once one is found. RFID-capable list peripherals get
     * the same settings, but their results do not change the return value, which is false without
     * a built-in reader.
     */
    public boolean rfid_enable(int nRadioPower, int nEPCMemoryBankByteCount, int nUserMemoryBankByteCount, PTS_DevicePeripheral_Rfid.ePTS_RfidScanStop eScanStop, PTS_DevicePeripheral_Rfid.ePTS_TagSession eTagSession, boolean bScanAllMemBanks) {
        boolean bRet = false;
        try {

            m_bPending_RfidEnable = true;
            m_nPending_RadioPower = nRadioPower;
            m_nPending_EPCMembankLength = nEPCMemoryBankByteCount;
            m_nPending_UserMemBankLength = nUserMemoryBankByteCount;
            m_ePending_ScanStop = eScanStop;
            m_ePending_TagSession = eTagSession;
            m_bPending_ScanAllMemBanks = bScanAllMemBanks;

            // RFID:
            if(m_pDevicePeripheralRfid != null) {
                bRet = m_pDevicePeripheralRfid.enable(nRadioPower, nEPCMemoryBankByteCount, nUserMemoryBankByteCount, eScanStop, eTagSession, bScanAllMemBanks);
            }
            // Peripherals:
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    PTS_DevicePeripheral_Rfid pPeripheralRfid = (PTS_DevicePeripheral_Rfid)pPeripheral;
                    pPeripheralRfid.enable(nRadioPower, nEPCMemoryBankByteCount, nUserMemoryBankByteCount, eScanStop, eTagSession, bScanAllMemBanks);
                    pPeripheralRfid = null;
                }
                pPeripheral = null;
            }

            // Only a successful built-in enable clears the pending flag; after a failure, or with
            // no built-in reader, the next scanForRfid enables the new reader with the saved
            // settings.
            if(bRet) {
                m_bPending_RfidEnable = false;
            }

        }
        catch(Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Clears the pending flag first so a later reconnect does not switch RFID back on, then
     * disables the built-in reader and tells each list peripheral to stop RFID collection. Only
     * the built-in reader's result is returned.
     */
    public boolean rfid_disable() {
        boolean bRet = false;
        m_bPending_RfidEnable = false;
        try {
            if(m_pDevicePeripheralRfid != null) {
                bRet = m_pDevicePeripheralRfid.disable();
            }
            // Peripherals:
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral != null) {
                    pPeripheral.disable(PTS_DevicePeripheral.ePTS_DataCollectorType.RFID);
                }
                pPeripheral = null;
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

    /**
     * Writes through the built-in reader, then each RFID-capable list peripheral. An ASCII tag id,
     * and ASCII data for the EPC or User bank, become hex padded to that reader's own bank byte
     * count. The result starts true and is ANDed with each write; && short-circuits, so after one
     * failure later peripherals are skipped. With no reader at all, true is returned. All readers
     * share sOutput.
     */
    public boolean rfid_writeTag(String sTagId, String sData, PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemoryBank, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat eTagFormat, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat eDataFormat, StringBuilder sOutput, int nVersionMin, int nNumberToSend, String sPassword) {
        boolean bSuccess = false, bKeepSuccess = true;
        PTS_DevicePeripheral pPeripheral = null;
        try {
            String sConvertedId = sTagId;
            String sConvertedData = sData;

            // RFID:
            if(m_pDevicePeripheralRfid != null) {
                // Choosing ASCII also switches the reader's EPC tag format to ASCII, and that
                // setting remains after this call returns.
                if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                    sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, m_pDevicePeripheralRfid.getEPCMemoryBankByteCount());
                    m_pDevicePeripheralRfid.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                }
                // Does the device want ASCII before writing to the EPC?
                if(eMemoryBank == PTS_DevicePeripheral_Rfid.ePTS_MemBank.eEPC) {
                    if (eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedData = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sData, m_pDevicePeripheralRfid.getEPCMemoryBankByteCount());
                    }
                } else if(eMemoryBank == PTS_DevicePeripheral_Rfid.ePTS_MemBank.eUser) {
                    // Or does the device want ASCII before writing to the User Memory bank?
                    if (eDataFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedData = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sData, m_pDevicePeripheralRfid.getUserMemoryBankByteCount());
                    }
                }
                bKeepSuccess = m_pDevicePeripheralRfid.writeToTag(sConvertedId, sConvertedData, eMemoryBank, sOutput, nVersionMin, nNumberToSend, sPassword);
            }

            // Peripherals:
            PTS_DevicePeripheral_Rfid pPeripheral2 = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = null;
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    pPeripheral2 = (PTS_DevicePeripheral_Rfid) pPeripheral;
                    if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, pPeripheral2.getEPCMemoryBankByteCount());
                        pPeripheral2.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                    }
                    // Does the device want ASCII before writing to the EPC?
                    if(eMemoryBank == PTS_DevicePeripheral_Rfid.ePTS_MemBank.eEPC) {
                        if (eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                            sConvertedData = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sData, pPeripheral2.getEPCMemoryBankByteCount());
                        }
                    } else if(eMemoryBank == PTS_DevicePeripheral_Rfid.ePTS_MemBank.eUser) {
                        // Or does the device want ASCII before writing to the User Memory bank?
                        if (eDataFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                            sConvertedData = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sData, pPeripheral2.getUserMemoryBankByteCount());
                        }
                    }
                    // Every reader has to succeed:
                    bKeepSuccess = bKeepSuccess && pPeripheral2.writeToTag(sConvertedId, sConvertedData, eMemoryBank, sOutput, nVersionMin, nNumberToSend, sPassword);
                }
            }
            bSuccess = bKeepSuccess;
        } catch(Exception ex) {
            // silent error
        }
        return bSuccess;
    }

    /**
     * Same pattern as rfid_writeTag without data conversion: only an ASCII tag id is turned into
     * padded hex per reader, and results are ANDed, so a failed read skips the remaining
     * peripherals. All readers are given the same sOutput and sStatus, and with no reader at all
     * true is returned.
     */
    public boolean rfid_readTag(String sTagId, PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemoryBank, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat eTagFormat, StringBuilder sOutput, StringBuilder sStatus, int nVersionMin, int nNumberToSend, String sPassword) {
        boolean bSuccess = false, bKeepSuccess = true;
        PTS_DevicePeripheral pPeripheral = null;
        try {
            String sConvertedId = sTagId;

            // RFID:
            if(m_pDevicePeripheralRfid != null) {
                if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                    sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, m_pDevicePeripheralRfid.getEPCMemoryBankByteCount());
                    m_pDevicePeripheralRfid.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                }
                bKeepSuccess = m_pDevicePeripheralRfid.readTag(sConvertedId, eMemoryBank, sOutput, sStatus, nVersionMin, nNumberToSend, sPassword);
            }

            // Peripherals:
            PTS_DevicePeripheral_Rfid pPeripheral2 = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = null;
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    pPeripheral2 = (PTS_DevicePeripheral_Rfid) pPeripheral;
                    if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, pPeripheral2.getEPCMemoryBankByteCount());
                        pPeripheral2.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                    }
                    // Every reader has to succeed:
                    bKeepSuccess = bKeepSuccess && pPeripheral2.readTag(sConvertedId, eMemoryBank, sOutput, sStatus, nVersionMin, nNumberToSend, sPassword);
                }
            }
            bSuccess = bKeepSuccess;
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return bSuccess;
    }

    /**
     * Locks the given bank with the given lock type on every reader, converting an ASCII id per
     * reader as rfid_readTag does; success needs each lock to succeed, and the first failure skips
     * the remaining peripherals.
     */
    public boolean rfid_lockTag(String sTagId, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat eTagFormat, PTS_DevicePeripheral_Rfid.ePTS_LockBank eLockBank, PTS_DevicePeripheral_Rfid.ePTS_LockType eLockType, String sPassword, StringBuilder sStatus) {
        boolean bSuccess = false, bKeepSuccess = true;
        PTS_DevicePeripheral pPeripheral = null;
        try {
            String sConvertedId = sTagId;

            // RFID:
            if(m_pDevicePeripheralRfid != null) {
                if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                    sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, m_pDevicePeripheralRfid.getEPCMemoryBankByteCount());
                    m_pDevicePeripheralRfid.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                }

                bKeepSuccess = m_pDevicePeripheralRfid.lockTag(sConvertedId, eLockBank, eLockType, sPassword, sStatus);
            }

            // Peripherals:
            PTS_DevicePeripheral_Rfid pPeripheral2 = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = null;
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    pPeripheral2 = (PTS_DevicePeripheral_Rfid) pPeripheral;
                    if(eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagId, pPeripheral2.getEPCMemoryBankByteCount());
                        pPeripheral2.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                    }

                    // Every reader has to succeed:
                    bKeepSuccess = bKeepSuccess && pPeripheral2.lockTag(sConvertedId, eLockBank, eLockType, sPassword, sStatus);
                }
            }
            bSuccess = bKeepSuccess;
        } catch(Exception ex) {
                // silent error
        }
        return bSuccess;
    }

    /**
     * Sets the tag mask on the built-in reader and each RFID-capable list peripheral, converting
     * an ASCII mask to hex padded to each reader's EPC byte count. Nothing is reported back, and
     * an exception midway leaves earlier readers masked and later ones unchanged.
     */
    public void rfid_setTagMask(String sTagMask, PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat eTagFormat) {
        String sConvertedId = sTagMask;
        try {
            if(m_pDevicePeripheralRfid != null) {
                if (eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                    sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagMask, m_pDevicePeripheralRfid.getEPCMemoryBankByteCount());
                    m_pDevicePeripheralRfid.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                }
                m_pDevicePeripheralRfid.setTagMask(sConvertedId);
            }

            // Peripherals:
            PTS_DevicePeripheral pPeripheral = null;
            PTS_DevicePeripheral_Rfid pPeripheralRfid = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = null;
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    pPeripheralRfid = (PTS_DevicePeripheral_Rfid) pPeripheral;
                    if (eTagFormat.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII)) {
                        sConvertedId = PTS_DevicePeripheral_Rfid.asciiToHexPadded(sTagMask, pPeripheralRfid.getEPCMemoryBankByteCount());
                        pPeripheralRfid.setEPCTagFormat(PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat.ASCII);
                    }
                    pPeripheralRfid.setTagMask(sConvertedId);
                    pPeripheralRfid = null;
                }
                pPeripheral = null;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets radio power on the built-in reader and each RFID-capable list peripheral without
     * touching the pending settings, so a reader rebuilt after a pause gets the power captured
     * from the reader at disconnect or last given to rfid_enable.
     */
    public void rfid_setPower(int nPower) {
        try {
            if (m_pDevicePeripheralRfid != null) {
                m_pDevicePeripheralRfid.setRadioPower(nPower);
            }
            // Peripherals:
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral.getDoesHaveRfidReader()) {
                    ((PTS_DevicePeripheral_Rfid) pPeripheral).setRadioPower(nPower);
                }
                pPeripheral = null;
            }
        } catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Toggles scanning on the built-in reader only; list peripherals are not toggled, and an
     * enabled TSL peripheral produces a notice instead.
     */
    public void rfid_toggleScan() {
        try {
            if (m_pDevicePeripheralRfid != null) {
                m_pDevicePeripheralRfid.toggleRfidScan();
            }
            // TSL does not have a soft-trigger yet:
            if(m_pDevicePeripheralTsl != null) {
                if(m_pDevicePeripheralTsl.getIsEnabled()) {
                    try {
                        final Activity pActivity = getContext().getActivity();
                        if (pActivity != null) {
                            pActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(pActivity, "This action is not supported with TSL devices.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    catch(Exception ex) {
                        Log.d(STR_LOG_TAG, "rfid_toggleScan exception: " + ex.getMessage());
                    }
                }
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * False when there is no built-in reader or the query throws; list peripherals are not
     * consulted.
     */
    public boolean rfid_istriggerDepressed() {
        if(m_pDevicePeripheralRfid  == null) {
            return false;
        }
        try {
            return m_pDevicePeripheralRfid.getIsTriggerDepressed();
        }
        catch(Exception ex) {
            return false;
        }
    }

    // Send a callback to Cordova:
    public static void sendJavascript(JSONObject params) {
        // Drops the event when JavaScript has not registered, or was unregistered by shutdown.
        // keepCallback leaves the Cordova callback open so the same JavaScript handler receives
        // every later event.
        if(m_cmCallbackContext == null) {
            return;
        }
        try {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, params);
            pluginResult.setKeepCallback(true);
            m_cmCallbackContext.sendPluginResult(pluginResult);
        } catch(Exception ex) {
            // silent error for now...
        }
    }

    // Send a callback to Cordova (array):
    public static void sendJavascript(JSONArray paramsArray) {
        // Array form of the event sender, with the same drop and keep-open rules as the JSONObject
        // form.
        if(m_cmCallbackContext == null) {
            return;
        }
        try {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, paramsArray);
            pluginResult.setKeepCallback(true);
            m_cmCallbackContext.sendPluginResult(pluginResult);
        } catch(Exception ex) {
            // silent error for now...
        }
    }

    /**
     * Stores the callback in the static field shared by all instances, then answers with NO_RESULT
     * and keepCallback so Cordova keeps it open without calling the JavaScript handler yet.
     * Registering again replaces the earlier callback, and only the latest one receives events.
     */
    public boolean registerMsgCallback(CallbackContext pCallback) {
        boolean bRet = true;
        try {
            m_cmCallbackContext = pCallback;
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            pCallback.sendPluginResult(pluginResult);
        } catch(Exception ex) {
            // failed to register the callback
            m_cmCallbackContext.error(ex.getMessage());
            bRet = false;
        }
        return bRet;
    }

    /**
     * Afterwards sendJavascript drops events until registerMsgCallback is called again.
     */
    protected void _unRegisterScanCallback() {
        m_cmCallbackContext = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    /**
     * Lifecycle callbacks arrive for every activity in the application, so each handler compares
     * the simple class name and acts only for MainActivity.
     */
    @Override
    public void onActivityStarted(Activity activity) {
        try {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                System.out.println("TRACERPLUS STARTED");
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Reattaches to Zebra reader events and starts the background reconnect with bDueToOnResume
     * true and no user request, so manual-connect readers stay disconnected. reconnectPeripherals
     * returns at once, so the per-peripheral resume hooks below may run before the new readers are
     * found.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        try {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                System.out.println("TRACERPLUS RESUMED");
                Readers.attach(this);
                reconnectPeripherals(null, true, false);

                PTS_DevicePeripheral pPeripheral = null;
                int nLen = m_aDevicePeripheral.size();
                for(int i = 0; i < nLen; i++) {
                	pPeripheral = m_aDevicePeripheral.get(i);
                    if(pPeripheral != null) {
                    	pPeripheral.handleAppOnResume(activity.getApplicationContext());
                    }
                    pPeripheral = null;
                }
                
                m_bIsSelectingTslDevice = false;
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    /**
     * Detaches from Zebra reader events before disconnecting; disconnectPeripherals then saves an
     * enabled RFID reader's settings for the next resume, and each list peripheral gets its pause
     * hook after it has been disconnected.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        try {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                System.out.println("TRACERPLUS PAUSED");
                Readers.deattach(this);
                disconnectPeripherals();

                PTS_DevicePeripheral pPeripheral = null;
                int nLen = m_aDevicePeripheral.size();
                for(int i = 0; i < nLen; i++) {
                    pPeripheral = m_aDevicePeripheral.get(i);
                    if(pPeripheral != null) {
                    	pPeripheral.handleAppOnPause(activity.getApplicationContext());
                    }
                    pPeripheral = null;
                }
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        try {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                System.out.println("TRACERPLUS STOPPED");
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Destruction of MainActivity is the final teardown: shutdown releases the readers and the
     * static callback, and the lifecycle registration made in the constructor is removed so this
     * instance receives no further activity events.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            if (activity.getClass().getSimpleName().equals("MainActivity")) {
                shutdown();
                activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }

    public void scan()
    {

    }

    /**
     * Starts from the built-in reader's state and ORs in each list peripheral's barcode state; ||
     * short-circuits, so once the result is true, later peripherals are not queried.
     */
    public boolean isBarcodeScannerEnabled()
    {
        boolean bRtn = false;
        try {
            if(m_pDevicePeripheralBarcode != null) {
                bRtn = m_pDevicePeripheralBarcode.getIsEnabled();
            }
            // Peripherals: true if any barcode-capable peripheral is enabled.
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                bRtn = bRtn || m_aDevicePeripheral.get(i).getIsEnabled(PTS_DevicePeripheral.ePTS_DataCollectorType.Barcode);
            }
        }
        catch(Exception ex) {
            // silent error
        }
        return bRtn;
    }

    public void handleHardwareKeyDown(int keyCode)
    {

    }

    public void handleHardwareKeyUp(int keyCode)
    {

    }

    /**
     * Each list peripheral receives every activity result whatever its requestCode; the built-in
     * barcode and RFID readers are not given it.
     */
    public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            // We're processing ALL activities globally. Knowing which activity this comes from isn't a concern at this point.
            PTS_DevicePeripheral pPeripheral = null;
            int nLen = m_aDevicePeripheral.size();
            for(int i = 0; i < nLen; i++) {
                pPeripheral = m_aDevicePeripheral.get(i);
                if(pPeripheral != null) {
                    pPeripheral.handleActivityResult(requestCode, responseCode, intent);
                }
                pPeripheral = null;
            }
        }
        catch(Exception ex) {
            // silent error
        }
    }
}
