/*
 * Bridges JavaScript calls from a Cordova web view to a device object that is chosen once, when
 * the plugin starts, from the build's manufacturer and device name. Cordova calls initialize to
 * create the PTS_Device subclass. Each later execute call matches an action string, parses the
 * JSON arguments and calls that device, then replies through a CallbackContext. The most recent
 * callback context is kept in a static field, so tag results, permission outcomes and exception
 * reports go to whichever call arrived last. Actions that need Bluetooth, location or camera
 * permissions save their arguments and request the permissions first; onRequestPermissionResult
 * then resumes the saved step, chosen by request code.
 */
package com.midanor.tracerplus.plugin.device;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.midanor.lib.general.PTS_GenLib;
import com.midanor.tracerplus.barcode.PTS_Factory_Symbology;
import com.midanor.tracerplus.barcode.PTS_Symbology;
import com.midanor.tracerplus.barcode.PTS_Symbology.ePTS_Symbology;
import com.midanor.tracerplus.barcode.readerparams.PTS_Factory_BcReaderParams;
import com.midanor.tracerplus.barcode.readerparams.PTS_ReaderParams;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral.ePTS_PeripheralType;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_LockBank;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_LockType;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_MemBank;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_MemBankFormat;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_RfidScanStop;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_Rfid.ePTS_TagSession;

import java.util.UUID;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one PTS_Device per plugin instance. The Cordova lifecycle hooks below forward activity
 * results and destruction to it, and every action handler reaches the hardware only through it.
 */
public class TPDevice_Plugin extends CordovaPlugin {

    /**
     * Tag used by every Log.d call in this class, including the exception logs written by the
     * thread-pool handlers.
     */
    public static String     STR_LOG_TAG = "TPDevice_Plugin";

    /**
     * Request codes passed to PermissionHelper. onRequestPermissionResult switches on them to
     * decide which step to resume once the user answers. This one belongs to the location
     * permissions that beacon scanning checks before it calls toggleBleScanner.
     */
    public static final int ACCESS_BLE_PERMISSION     = 1;
    /**
     * Code for the camera request made in _initDevice. When it is granted, the result handler
     * calls m_pDevice.initialize with the static callback context.
     */
    public static final int USECAMERFORSCAN_PERMISSION= 2;
    /**
     * Shared by the Bluetooth permission requests of both bt_connect and initialize. The result
     * handler tells them apart by whether m_aTmpBtPropsForPermissionRequest is non-null.
     */
    public static final int BLUETOOTH_ADMIN_PERMISSION= 3;
    /**
     * In onRequestPermissionResult this code leads to m_pDevice.scanForBarcode(false).
     */
    public static final int BLUETOOTH_CONNECT_PERMISSION = 4;
    /**
     * In onRequestPermissionResult this code leads to m_pDevice.handleBtPermissionsSet().
     */
    public static final int BLUETOOTH_PERMISSION_HONEYWELL = 5;
    /**
     * Sent as the ERROR payload when any requested permission is denied. Other error replies carry
     * an exception message string, so the script can tell a denial apart by this integer.
     */
    public static final int PERMISSION_DENIED_ERROR = 20;

    /**
     * Substrings tested with a case-sensitive contains against Build.DEVICE, but only inside the
     * second manufacturer branch of initialize. A match selects one device class, and any other
     * device name selects the _EMDK class.
     */
    private static final String SYMBOL_DEVICETYPE_PREFIX_MC32 = "MC32";
    private static final String SYMBOL_DEVICETYPE_PREFIX_MC67 = "MC67";
    private static final String SYMBOL_DEVICETYPE_PREFIX_CONCIERGE = "CC";
    private static final String SYMBOL_DEVICETYPE_PREFIX_MC92 = "MC92";

    /**
     * Keys read from the props object of the initialize action. A peripherals entry is read by its
     * type key and its enabled flag.
     */
    public static final String JSON_PROP_PERIPHERALS = "peripherals";
    public static String JSON_PROP_PERIPHERAL_ENABLED = "enabled";
    public static String JSON_PROP_BARCODE = "barcode";
    public static String JSON_PROP_ZEBRA_BTDISBALED = "disabled";
    public static String JSON_PROP_PERIPHERALTYPE_ZEBRABT_BARCODE = "zebra_bt_barcode";
    public static String JSON_PROP_PERIPHERALTYPE_RENRATOR = "renrator";

    /**
     * When a ble_scan call's uuid equals this exact string, beacon scanning with filters runs. Any
     * other uuid value is parsed as a GATT service UUID by UUID.fromString.
     */
    public static String JSON_UUID_FOR_BEACON_SCANNING = "BLE Beacons";
    public static String JSON_ATTRIB_BLE_SERVICE_UUID = "uuid";
    public static String JSON_ATTRIB_BLE_CHARS = "characteristics";
    public static String JSON_ATTRIB_BLE_DATAFORMAT = "dataformat";

    /**
     * Keys of each object in the beacon filters array. Missing keys default in the ble_scan
     * handler to an empty string or -1, except beacontype, which defaults to 0.
     */
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS                     = "filters";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_TYPE                = "type";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_VAL                 = "value";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_MAC                 = "macaddress";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_BEACONTYPE          = "beacontype";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_UUID        = "ibeacon_uuid";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MAJOR       = "ibeacon_major";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MINOR       = "ibeacon_minor";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_ES_FRAMETYPE        = "es_frametype";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_ES_NAMESPACE        = "es_namespace";
    public static String JSON_ATTRIB_BLE_BEACON_FILTERS_ES_INSTANCE         = "es_instance";

    /**
     * The readerparams key holds an array under the barcode object. The type key of each entry is
     * an int that ePTS_BarcodeScannerType.fromInt maps to the scanner type the factory builds.
     */
    public static String JSON_PROP_READERPARAMS = "readerparams";
    public static String JSON_PROP_BC_TYPE = "type";

    /**
     * Boolean flags in the initialize props. Each stays false when its key is absent.
     */
    public static String JSON_PROP_DISABLEZEBRABTSCANNER = "disablezebrabtscanner";
    public static String JSON_PROP_MSRFID_ISUHF = "microsensysrfid_isuhf";

    /**
     * Key of the symbologies array. It is read under the barcode object during initialize and from
     * the top-level props of barcode_enable; in both places it replaces the device's current
     * symbology list.
     */
    public static String JSON_PROP_SYMBOLOGIES = "symbologies";
    public static String JSON_PROP_SYM_TYPE = "type";

    /**
     * Keys of the rfidenable object. _enableDevice reads all six of the following with getInt or
     * getBoolean, so a missing key throws JSONException, and the call replies ERROR without
     * enabling anything.
     */
    public static String JSON_ATTRIB_RFID_ENABLE = "rfidenable";
    public static String JSON_ATTRIB_RFID_RESULTCONTROLID = "resultcontrolid";
    public static String JSON_ATTRIB_RFID_RESULTMSG = "message";
    public static String JSON_ATTRIB_RFID_VALUE = "value";
    public static String JSON_ATTRIB_RFID_VALUETOWRITE = "valuetowrite";

    public static String JSON_ATTRIB_RFID_RADIOPOWER = "radiopower";
    public static String JSON_ATTRIB_RFID_EPCLENGTH = "epcmembanklength";
    public static String JSON_ATTRIB_RFID_USERLENGTH = "usermembanklength";
    public static String JSON_ATTRIB_RFID_SCANSTOP = "scanstop";
    public static String JSON_ATTRIB_RFID_TAGSESSION = "tagsession";
    public static String JSON_ATTRIB_RFID_SCANALLBANKS = "scanallmembanks";

    /**
     * Keys of the read, write, lock, mask and rfidpower objects used by the RFID tag actions. epc
     * and membank are required; format, offset, count and password are optional with defaults.
     */
    public static String JSON_ATTRIB_RFID_READ = "read";
    public static String JSON_ATTRIB_RFID_EPC = "epc";
    public static String JSON_ATTRIB_RFID_EPCFORMAT = "epcformat";
    public static String JSON_ATTRIB_RFID_USERBANKFORMAT = "userbankformat";
    public static String JSON_ATTRIB_RFID_PASSWORD = "password";
    public static String JSON_ATTRIB_RFID_MEMBANK = "membank";
    public static String JSON_ATTRIB_RFID_WORDOFFSET = "wordoffset";
    public static String JSON_ATTRIB_RFID_WORDCOUNT = "wordcount";
    public static String JSON_ATTRIB_RFID_POWER = "power";

    public static String JSON_ATTRIB_RFID_WRITE = "write";
    public static String JSON_ATTRIB_RFID_LOCK = "lock";
    public static String JSON_ATTRIB_RFID_LOCKBANK = "lockbank";
    public static String JSON_ATTRIB_RFID_LOCKACTION = "lockaction";

    public static String JSON_ATTRIB_RFID_MASK = "mask";
    public static String JSON_ATTRIB_RFID_RFIDPOWER = "rfidpower";

    /**
     * Keys of the connectbt object read by _pairBtDevice. connonly is inverted into the
     * connect-and-pair flag, and paironly is passed as is.
     */
    public static String JSON_ATTRIB_BT_PAIRNAME = "pairname";
    public static String JSON_ATTRIB_BT_PAIRONOLY = "paironly";
    public static String JSON_ATTRIB_BT_CONNONLY = "connonly";
    public static String JSON_ATTRIB_BT_MACADDRESS = "macaddress";
    public static String JSON_ATTRIB_CONNECTBT = "connectbt";

    /**
     * Keys of the keydown and keyup argument object. A missing key reads as -1.
     */
    public static String JSON_ATTRIB_KEYCODE = "code";
    public static String JSON_ATTRIB_KEYRPTCNT = "repeatcount";


    /**
     * Action names that execute compares with equals. A name that matches none of them still makes
     * execute return true, and no reply is sent.
     */
    public static String ACTION_INITIALIZE = "initialize";
    public static String ACTION_REGISTERMSGCALLBACK = "registermsgcallback";
    public static String ACTION_SHUTDOWN = "shutdown";

    public static String ACTION_SCAN = "scan";
    public static String ACTION_BARCODE_ENABLE = "barcode_enable";
    public static String ACTION_BARCODE_DISABLE = "barcode_disable";
    public static String ACTION_BARCODE_ISENABLED = "barcode_isenabled";

    /**
     * BLE actions. ble_scan configures and toggles either beacon scanning or a GATT service scan,
     * and ble_stopscan stops only the beacon scanner.
     */
    public static String ACTION_BLE_SCAN      = "ble_scan";
    public static String ACTION_BLE_STOPSCAN  = "ble_stopscan";

    /**
     * RFID actions. Enable and the trigger query run on the Cordova thread pool; read, write and
     * lock run on the calling thread and reply through the static callback context.
     */
    public static String ACTION_RFID_ISTRIGGERDEPRESSED = "rfid_istriggerdepressed";
    public static String ACTION_RFID_ENABLE = "rfid_enable";
    public static String ACTION_RFID_DISABLE = "rfid_disable";
    public static String ACTION_RFID_ISENABLED = "rfid_isenabled";
    public static String ACTION_RFID_SETTAGMASK = "rfid_settagmask";
    public static String ACTION_RFID_READTAG = "rfid_readtag";
    public static String ACTION_RFID_WRITETAG = "rfid_writetag";
    public static String ACTION_RFID_LOCKTAG = "rfid_locktag";
    public static String ACTION_RFID_SETPOWER = "rfid_setpower";
    public static String ACTION_RFID_TOGGLESCAN = "rfid_togglescan";

    /**
     * Bluetooth serial actions. Each handler reads the target address from the mac key, except
     * connect, which reads it from connectbt.macaddress.
     */
    public static String ACTION_CONNECT_BLUETOOTH = "bt_connect";
    public static final String ACTION_BLUETOOTH_DISCONNECT = "bt_disconnect";
    public static String ACTION_BT_DEVICE_SELECTED = "bt_device_selected";
    public static String ACTION_CANCEL_SELECT_BT_DEVICE = "cancel_select_bt_device";
    public static final String ACTION_BLUETOOTH_WRITE = "bt_write";
    public static final String ACTION_BLUETOOTH_READ = "bt_read";
    public static final String JSON_ATTRIB_BT_MAC = "mac";
    public static final String JSON_ATTRIB_BT_READ_INITIALCMD = "command";
    public static final String JSON_ATTRIB_BT_READ_MSGTERM = "msgterm";
    public static final String JSON_ATTRIB_BT_READ_MSGLEN = "msglen";
    public static final String JSON_ATTRIB_BT_READ_TIMEOUT = "timeout";
    public static final String JSON_ATTRIB_BT_READ_RETRIES = "retries";
    public static final String JSON_ATTRIB_BT_WRITE_VALUE = "value";
    public static final String ACTION_KEYDOWN = "keydown";
    public static final String ACTION_KEYUP = "keyup";


    /**
     * Peripheral management actions. Each forwards straight to the device; reconnect and the name
     * and pairing-barcode queries pass the callback context so that the device replies itself.
     */
    public static final String ACTION_RECONNECT_PERIPHERALS = "reconnect_peripherals";
    public static final String ACTION_DISCONNECT_PERIPHERALS = "disconnect_all_peripherals";
    public static final String ACTION_DISCONNECT_MANUAL_PERIPHERALS = "disconnect_manualconnect_peripherals";
    public static final String ACTION_DISCONNECT_BC_PERIPHERALS = "disconnect_barcode_peripherals";

    public static final String ACTION_GETPAIRBARCODE_ZEBRA = "get_pairingbarcode_zebra";

    public static String ACTION_GET_PERIPHERAL_NAMES = "get_peripheral_names";

    /**
     * Substrings matched against the upper-cased Build.MANUFACTURER in initialize. The order of
     * the if-else chain decides which group wins when a manufacturer string contains more than one
     * of them.
     */
    public static String MANUFACTURER_COSHIP = "COSHIP";
    public static String MANUFACTURER_MOBIWIRE = "MOBIWIRE";
    public static String MANUFACTURER_CIPHER = "CIPHER";
    public static String MANUFACTURER_SYMBOL = "SYMBOL";
    public static String MANUFACTURER_ZEBRA = "ZEBRA";
    public static String MANUFACTURER_TRIMBLE = "TRIMBLE";
    public static String MANUFACTURER_MOTO = "MOTO";
    public static String MANUFACTURER_ALIEN = "ALIEN";

    /**
     * Static, so it is shared by every instance of this class. execute overwrites it on each call,
     * and the tag helpers, the permission result handler and the exception path of execute reply
     * through it rather than through the context of their own call.
     */
    private static CallbackContext gcmCallbackContext;

    /**
     * Set once in initialize and never cleared here. execute returns false while it is null.
     */
    private PTS_Device m_pDevice = null;

    /**
     * Arguments of a bt_connect call that is waiting for permissions. When non-null, a
     * BLUETOOTH_ADMIN_PERMISSION result resumes pairing instead of replaying initialize. It is
     * cleared after use and on denial.
     */
    private JSONArray m_aTmpBtPropsForPermissionRequest = null;
    /**
     * Arguments of the latest initialize action. It is replayed by the BLUETOOTH_ADMIN_PERMISSION
     * result when no Bluetooth connect is pending, and it is never cleared.
     */
    private JSONArray m_aTmpInitPropsForPermissionRequest = null;

    /**
     * Returns the device chosen in initialize, or null before that.
     */
    public PTS_Device getDevice() {

        return this.m_pDevice;
    }


    /**
     * Picks the device class once. A second call keeps the existing device, because of the early
     * return below. The checks go in order: first manufacturer group, then second group refined by
     * device name, then the third single name, and otherwise the base PTS_Device. For example, a
     * manufacturer string that, once upper-cased, contains none of the constants gets the base
     * PTS_Device.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {

        // The base class must run first so that the cordova field, which _getIsTriggerDepressed
        // and the other thread-pool handlers use, is set.
        super.initialize(cordova, webView);

        if (this.m_pDevice != null) {

            return;
        }

        String strManufacturer = Build.MANUFACTURER;

        // Upper-casing makes the manufacturer match case-insensitive, while the device-name
        // prefixes below are matched exactly as written.
        if (strManufacturer.toUpperCase().contains(MANUFACTURER_CIPHER) || strManufacturer.toUpperCase().contains(MANUFACTURER_COSHIP) || strManufacturer.toUpperCase().contains(MANUFACTURER_MOBIWIRE)) {
            this.m_pDevice = new PTS_Device_CipherLab(cordova);
        }
        else if (strManufacturer.toUpperCase().contains(MANUFACTURER_SYMBOL) || strManufacturer.toUpperCase().contains(MANUFACTURER_MOTO) || strManufacturer.toUpperCase().contains(MANUFACTURER_ZEBRA)) {

            String strDevice = Build.DEVICE;

            if (strDevice.contains(SYMBOL_DEVICETYPE_PREFIX_MC32) || strDevice.contains(SYMBOL_DEVICETYPE_PREFIX_MC67) || strDevice.contains(SYMBOL_DEVICETYPE_PREFIX_CONCIERGE) || strDevice.contains(SYMBOL_DEVICETYPE_PREFIX_MC92)) {
                this.m_pDevice = new PTS_Device_Symbol(cordova);
            }
            else {
                this.m_pDevice = new PTS_Device_Symbol_EMDK(cordova);
            }
        }
        else if (strManufacturer.toUpperCase().contains(MANUFACTURER_ALIEN)) {
            this.m_pDevice = new PTS_Device_Alien(cordova);
        }
        else {
            this.m_pDevice = new PTS_Device(cordova);
        }

        // Gives the chosen device a reference to this plugin. Every branch above assigns
        // m_pDevice, so this call cannot see null.
        this.m_pDevice.setCordovaPlugin(this);
    }

    /**
     * Forwards activity results to the device after the base class handles them. Results that
     * arrive before initialize has created a device are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (this.m_pDevice != null) {

            this.m_pDevice.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only defers to the base class; the device is not paused here.
     */
    @Override
    public void onPause(boolean multitasking) {

        super.onPause(multitasking);

    }

    /**
     * Shuts the device down when Cordova destroys the plugin. The shutdown action calls the same
     * method earlier on request.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (this.m_pDevice != null) {
            this.m_pDevice.shutdown();
        }
    }


    /**
     * Dispatches one JavaScript action. It returns false only while no device exists, which
     * Cordova reports as an invalid action; otherwise it always returns true. Any exception thrown
     * while parsing or calling the device is caught below and sent as an ERROR result carrying the
     * exception message. Handlers that move to the thread pool reply later, so returning true here
     * does not mean the work has finished.
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {

        if (this.m_pDevice == null) {

            return false;
        }

        // Stored before dispatching, so that helpers replying through the static field answer this
        // call, unless another execute replaces it first.
        TPDevice_Plugin.gcmCallbackContext = callbackContext;

        try {
            if (action.equals(TPDevice_Plugin.ACTION_INITIALIZE)) {

                this._initDevice(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_REGISTERMSGCALLBACK)) {

                this.m_pDevice.registerMsgCallback(callbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_SHUTDOWN)) {

                this.m_pDevice.shutdown();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_SCAN)) {

                this.m_pDevice.scan();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BLE_SCAN)) {

                // Arguments are nested: args[0] is an array whose first element is the props
                // object, for example [[{"uuid":"..."}]].
                JSONArray jsonArray = args.getJSONArray(0);
                JSONObject propsJson = jsonArray.getJSONObject(0);

                // Make sure we start with our list of characteristics empty.
                this.m_pDevice.clearCharacteristics();

                // Without a uuid key nothing more happens: the characteristic list stays cleared
                // and no scan is toggled.
                if (propsJson.has(JSON_ATTRIB_BLE_SERVICE_UUID)) {

                    String strUUID = propsJson.getString(JSON_ATTRIB_BLE_SERVICE_UUID);

                    // The comparison is exact and case-sensitive, so only the precise beacon
                    // string selects this branch.
                    if (strUUID.equals(JSON_UUID_FOR_BEACON_SCANNING)) {

                        if (propsJson.has(JSON_ATTRIB_BLE_BEACON_FILTERS)) {

                            // Filters are reset only when a new filters array is supplied. A
                            // beacon scan call without filters keeps the filters from the previous
                            // call.
                            this.m_pDevice.getBeaconScanner().clearFilters();

                            JSONArray filtersJSONArray = propsJson.getJSONArray(JSON_ATTRIB_BLE_BEACON_FILTERS);

                            int i;
                            int count = filtersJSONArray.length();
                            // Each filter object becomes one addFilter call. The optional fields
                            // fall back to "not given" markers: -1 for the numeric fields, 0 for
                            // the beacon type, and empty strings for text.
                            for (i = 0; i < count; i++) {

                                JSONObject filterJSON = filtersJSONArray.getJSONObject(i);

                                String strMAC = "";
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_MAC)) {

                                    strMAC = filterJSON.getString(JSON_ATTRIB_BLE_BEACON_FILTERS_MAC);
                                }

                                int nBeaconParseType = 0;
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_BEACONTYPE)) {

                                    nBeaconParseType = filterJSON.getInt(JSON_ATTRIB_BLE_BEACON_FILTERS_BEACONTYPE);
                                }

                                String strIBeaconUUID = "";
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_UUID)) {

                                    strIBeaconUUID = filterJSON.getString(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_UUID);
                                }

                                int nIBeaconMajor = -1;
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MAJOR)) {

                                    nIBeaconMajor = filterJSON.getInt(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MAJOR);
                                }

                                int nIBeaconMinor = -1;
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MINOR)) {

                                    nIBeaconMinor = filterJSON.getInt(JSON_ATTRIB_BLE_BEACON_FILTERS_IBEACON_MINOR);
                                }

                                int nESFrameType = -1;
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_FRAMETYPE)) {

                                    nESFrameType = filterJSON.getInt(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_FRAMETYPE);
                                }

                                String strESNamespace = "";
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_NAMESPACE)) {

                                    strESNamespace = filterJSON.getString(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_NAMESPACE);
                                }

                                String strESInstance = "";
                                if (filterJSON.has(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_INSTANCE)) {

                                    strESInstance = filterJSON.getString(JSON_ATTRIB_BLE_BEACON_FILTERS_ES_INSTANCE);
                                }

                                // Every field is passed positionally, so the argument order must
                                // match the beacon scanner's addFilter signature.
                                this.m_pDevice.getBeaconScanner().addFilter(strMAC, nBeaconParseType, strIBeaconUUID, nIBeaconMajor, nIBeaconMinor, nESFrameType, strESNamespace, strESInstance);
                            }
                        }

                        // Toggle the enabling of the beacon scan.
                        boolean permissionsAvailable = true;

                        // Coarse location is checked first. If it is missing, only coarse is
                        // requested now, and the ACCESS_BLE_PERMISSION result then requests fine
                        // location if that is still missing. The scan therefore starts only after
                        // both are granted, either here or in that handler.
                        if (!PermissionHelper.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")) {

                            PermissionHelper.requestPermission(this, TPDevice_Plugin.ACCESS_BLE_PERMISSION, "android.permission.ACCESS_COARSE_LOCATION");
                            permissionsAvailable = false;
                        }
                        else if (!PermissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {

                            PermissionHelper.requestPermission(this, TPDevice_Plugin.ACCESS_BLE_PERMISSION, "android.permission.ACCESS_FINE_LOCATION");
                            permissionsAvailable = false;
                        }

                        // Reached only when both location permissions were already held. Otherwise
                        // the permission result handler makes this same call later.
                        if (permissionsAvailable == true) {

                            this.m_pDevice.toggleBleScanner();
                        }
                    }
                    else
                    {
                        // UUID.fromString throws IllegalArgumentException for a malformed string.
                        // The outer catch turns that into an ERROR reply before any characteristic
                        // is added.
                        UUID bleServiceUUID = UUID.fromString(strUUID);

                        if (propsJson.has(JSON_ATTRIB_BLE_CHARS)) {

                            JSONArray charJSONArray = propsJson.getJSONArray(JSON_ATTRIB_BLE_CHARS);

                            int i;
                            int count = charJSONArray.length();
                            for (i = 0; i < count; i++) {

                                JSONObject charJSON = charJSONArray.getJSONObject(i);

                                // A characteristic without a uuid key keeps the empty string,
                                // which UUID.fromString rejects. The whole call then errors, and
                                // the characteristics added in earlier iterations remain in the
                                // list.
                                String strCharUUID = "";
                                if (charJSON.has(JSON_ATTRIB_BLE_SERVICE_UUID)) {

                                    strCharUUID = charJSON.getString(JSON_ATTRIB_BLE_SERVICE_UUID);
                                }

                                // A missing dataformat is passed on as -1.
                                int nBleDataType = -1;
                                if (charJSON.has(JSON_ATTRIB_BLE_DATAFORMAT)) {

                                    nBleDataType = charJSON.getInt(JSON_ATTRIB_BLE_DATAFORMAT);
                                }

                                this.m_pDevice.addCharacteristic(UUID.fromString(strCharUUID), nBleDataType);
                            }
                        }

                        // Called only after every characteristic has been added, so the device
                        // sees the complete list when it toggles the service scan.
                        this.m_pDevice.toggleBle(bleServiceUUID);
                    }
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BLE_STOPSCAN)) {

                // Stops the beacon scanner regardless of whether a GATT service scan was toggled.
                this.m_pDevice.getBeaconScanner().stopScan();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BARCODE_ENABLE)) {

                // Runs on the thread pool and replies itself, OK or ERROR.
                this._enableBarcode(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BARCODE_DISABLE)) {

                this.m_pDevice.disableBarcodeScanner();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BARCODE_ISENABLED)) {

                // Answers synchronously with the device's current barcode-enabled state as a
                // boolean.
                PluginResult pluginResult;

                boolean bIsEnabled = this.m_pDevice.isBarcodeScannerEnabled();
                pluginResult = new PluginResult(PluginResult.Status.OK, bIsEnabled);

                callbackContext.sendPluginResult(pluginResult);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_ISENABLED)) {

                PluginResult pluginResult;

                // Answers synchronously with the device's current RFID-enabled state.
                boolean bIsEnabled = this.m_pDevice.isRfidScannerEnabled();
                pluginResult = new PluginResult(PluginResult.Status.OK, bIsEnabled);

                callbackContext.sendPluginResult(pluginResult);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_ENABLE)) {

                // Parses the rfidenable settings and enables RFID on the thread pool.
                this._enableDevice(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_DISABLE)) {

                // Sends no reply on success; an exception is reported by the catch below.
                this.m_pDevice.rfid_disable();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_READTAG)) {

                // Reads args[0][0].read. epc, resultcontrolid and membank are required, so
                // getString or getInt throws when they are missing. The EPC format defaults to
                // Hexadecimal, offset and count to -1, and the password to an empty string.
                JSONArray paramArray = (JSONArray) args.get(0);
                JSONObject propsJson = paramArray.getJSONObject(0);
                JSONObject readJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_READ);
                String epc = readJSON.getString(JSON_ATTRIB_RFID_EPC);
                String strResultControlId = readJSON.getString(JSON_ATTRIB_RFID_RESULTCONTROLID);
                ePTS_MemBank memBank = ePTS_MemBank.fromInt(readJSON.getInt(JSON_ATTRIB_RFID_MEMBANK));
                ePTS_MemBankFormat epcFormat = ePTS_MemBankFormat.Hexadecimal;
                if (readJSON.has(JSON_ATTRIB_RFID_EPCFORMAT)) {

                    epcFormat = ePTS_MemBankFormat.fromInt(readJSON.getInt(JSON_ATTRIB_RFID_EPCFORMAT));
                }

                int wordOffset = -1;
                if (readJSON.has(JSON_ATTRIB_RFID_WORDOFFSET)) {

                    wordOffset = readJSON.getInt(JSON_ATTRIB_RFID_WORDOFFSET);
                }

                int wordCount = -1;
                if (readJSON.has(JSON_ATTRIB_RFID_WORDCOUNT)) {

                    wordCount = readJSON.getInt(JSON_ATTRIB_RFID_WORDCOUNT);
                }

                String password = "";
                if (readJSON.has(JSON_ATTRIB_RFID_PASSWORD)) {

                    password = readJSON.getString(JSON_ATTRIB_RFID_PASSWORD);
                }

                // Runs on the calling thread and replies through the static context, so the result
                // reaches the JavaScript caller only after the device read returns.
                this._readTag(epc, memBank, strResultControlId, epcFormat, wordOffset, wordCount, password);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_WRITETAG)) {

                JSONArray paramArray = (JSONArray) args.get(0);
                JSONObject propsJson = paramArray.getJSONObject(0);
                // Same nesting as the read action, under the write key. Both epc and valuetowrite
                // are required.
                JSONObject writeJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_WRITE);
                String epc = writeJSON.getString(JSON_ATTRIB_RFID_EPC);
                String valueToWrite = writeJSON.getString(JSON_ATTRIB_RFID_VALUETOWRITE);
                ePTS_MemBank memBank = ePTS_MemBank.fromInt(writeJSON.getInt(JSON_ATTRIB_RFID_MEMBANK));
                ePTS_MemBankFormat epcFormat = ePTS_MemBankFormat.Hexadecimal;
                if (writeJSON.has(JSON_ATTRIB_RFID_EPCFORMAT)) {

                    epcFormat = ePTS_MemBankFormat.fromInt(writeJSON.getInt(JSON_ATTRIB_RFID_EPCFORMAT));
                }

                // The user bank format defaults to ASCII, while the EPC format defaults to
                // Hexadecimal.
                ePTS_MemBankFormat userBankFormat = ePTS_MemBankFormat.ASCII;
                if (writeJSON.has(JSON_ATTRIB_RFID_USERBANKFORMAT)) {

                    userBankFormat = ePTS_MemBankFormat.fromInt(writeJSON.getInt(JSON_ATTRIB_RFID_USERBANKFORMAT));
                }

                int wordOffset = -1;
                if (writeJSON.has(JSON_ATTRIB_RFID_WORDOFFSET)) {

                    wordOffset = writeJSON.getInt(JSON_ATTRIB_RFID_WORDOFFSET);
                }

                int wordCount = -1;
                if (writeJSON.has(JSON_ATTRIB_RFID_WORDCOUNT)) {

                    wordCount = writeJSON.getInt(JSON_ATTRIB_RFID_WORDCOUNT);
                }

                String password = "";
                if (writeJSON.has(JSON_ATTRIB_RFID_PASSWORD)) {

                    password = writeJSON.getString(JSON_ATTRIB_RFID_PASSWORD);
                }

                // Like the read action, this runs synchronously and replies through the static
                // context.
                this._writeTag(epc, valueToWrite, memBank, epcFormat, userBankFormat, wordOffset, wordCount, password);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_LOCKTAG)) {

                JSONArray paramArray = (JSONArray) args.get(0);
                JSONObject propsJson = paramArray.getJSONObject(0);
                // The lock object needs epc, lockbank and lockaction; each of the two ints goes
                // through its enum's fromInt.
                JSONObject lockJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_LOCK);
                String epc = lockJSON.getString(JSON_ATTRIB_RFID_EPC);
                ePTS_MemBankFormat epcFormat = ePTS_MemBankFormat.Hexadecimal;

                if (lockJSON.has(JSON_ATTRIB_RFID_EPCFORMAT)) {

                    epcFormat = ePTS_MemBankFormat.fromInt(lockJSON.getInt(JSON_ATTRIB_RFID_EPCFORMAT));
                }

                ePTS_LockBank lockBank = ePTS_LockBank.fromInt(lockJSON.getInt(JSON_ATTRIB_RFID_LOCKBANK));
                ePTS_LockType lockType = ePTS_LockType.fromInt(lockJSON.getInt(JSON_ATTRIB_RFID_LOCKACTION));

                String password = "";
                if (lockJSON.has(JSON_ATTRIB_RFID_PASSWORD)) {

                    password = lockJSON.getString(JSON_ATTRIB_RFID_PASSWORD);
                }

                // Runs synchronously; the reply holds only the device's result message.
                this._lockTag(epc, epcFormat, lockBank, lockType, password);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_SETTAGMASK)) {

                JSONArray paramArray = (JSONArray) args.get(0);
                JSONObject propsJson = paramArray.getJSONObject(0);
                // Sets the tag mask from epc and an optional format. No reply is sent on success.
                JSONObject maskJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_MASK);
                String epc = maskJSON.getString(JSON_ATTRIB_RFID_EPC);
                ePTS_MemBankFormat epcFormat = ePTS_MemBankFormat.Hexadecimal;

                if (maskJSON.has(JSON_ATTRIB_RFID_EPCFORMAT)) {

                    epcFormat = ePTS_MemBankFormat.fromInt(maskJSON.getInt(JSON_ATTRIB_RFID_EPCFORMAT));
                }

                this.m_pDevice.rfid_setTagMask(epc, epcFormat);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_SETPOWER)) {

                JSONArray paramArray = (JSONArray) args.get(0);
                JSONObject propsJson = paramArray.getJSONObject(0);
                // The power value sits at args[0][0].rfidpower.power and is passed to the device
                // unchanged, with no range check here.
                JSONObject maskJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_RFIDPOWER);
                int power = maskJSON.getInt(JSON_ATTRIB_RFID_POWER);
                this.m_pDevice.rfid_setPower(power);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_TOGGLESCAN)) {

                // No argument and no reply on success.
                this.m_pDevice.rfid_toggleScan();
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RFID_ISTRIGGERDEPRESSED)) {

                // The query runs on the thread pool and replies to this call's context, not the
                // static one.
                this._getIsTriggerDepressed(callbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_CONNECT_BLUETOOTH)) {

                // Saved before the permission check so that the BLUETOOTH_ADMIN_PERMISSION result
                // can resume pairing with these arguments if a request is needed.
                this.m_aTmpBtPropsForPermissionRequest = args;

                // Check for permissions
                boolean bHavePermissions = true;

                // API 31 and later need the runtime BLUETOOTH_CONNECT and BLUETOOTH_SCAN
                // permissions. Older releases only check BLUETOOTH_ADMIN. Both paths use request
                // code BLUETOOTH_ADMIN_PERMISSION, whose handler resumes the pending connect.
                if (Build.VERSION.SDK_INT >= 31) {

                    //let cordova check for permission
                    if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_CONNECT") || !PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_SCAN")) {

                        PermissionHelper.requestPermissions(this, TPDevice_Plugin.BLUETOOTH_ADMIN_PERMISSION, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"});
                        bHavePermissions = false;
                    }
                }
                else {

                    if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_ADMIN")) {

                        //request for permission
                        PermissionHelper.requestPermission(this, TPDevice_Plugin.BLUETOOTH_ADMIN_PERMISSION, "android.permission.BLUETOOTH_ADMIN");
                        bHavePermissions = false;
                    }
                }

                // With the permissions already held, pairing starts immediately, and the stash is
                // cleared so that a later BLUETOOTH_ADMIN_PERMISSION result falls through to the
                // initialize replay. No reply is sent on this path, and pairing errors are only
                // logged.
                if (bHavePermissions == true) {

                    this._pairBtDevice(this.m_aTmpBtPropsForPermissionRequest);
                    this.m_aTmpBtPropsForPermissionRequest = null;
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BLUETOOTH_DISCONNECT)) {

                // Each of the following Bluetooth helpers runs on the thread pool and replies OK
                // or ERROR itself.
                this._disconnectSerialBluetooth(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BT_DEVICE_SELECTED)) {

                this._handleBtDeviceSelected(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_CANCEL_SELECT_BT_DEVICE)) {

                this._handleCancelBtSelectDevice(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BLUETOOTH_WRITE)) {

                this._writeSerialBluetooth(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_BLUETOOTH_READ)) {

                this._readSerialBluetooth(args, TPDevice_Plugin.gcmCallbackContext);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_KEYDOWN)) {

                // Unlike the RFID actions, args[0] here is the key object itself, for example
                // [{"code":24,"repeatcount":0}].
                JSONObject jsonObj = args.getJSONObject(0);
                int nKeyCode = -1;
                if (jsonObj.has(JSON_ATTRIB_KEYCODE)) {

                    nKeyCode = jsonObj.getInt(JSON_ATTRIB_KEYCODE);
                }

                int nRptCnt = -1;
                if (jsonObj.has(JSON_ATTRIB_KEYRPTCNT)) {

                    nRptCnt = jsonObj.getInt(JSON_ATTRIB_KEYRPTCNT);
                }

                // Only the first press, with repeat count 0, reaches the device. Auto-repeat
                // events (count 1, 2, and so on) and calls without a count (-1) are ignored, so
                // holding a key triggers a single key-down.
                if (nRptCnt == 0) {

                    this.m_pDevice.handleHardwareKeyDown(nKeyCode);
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_KEYUP)) {

                JSONObject jsonObj = args.getJSONObject(0);
                int nKeyCode = -1;
                if (jsonObj.has(JSON_ATTRIB_KEYCODE)) {

                    nKeyCode = jsonObj.getInt(JSON_ATTRIB_KEYCODE);
                }

                // Key-up is always forwarded, even without a code key, in which case -1 is passed.
                this.m_pDevice.handleHardwareKeyUp(nKeyCode);
            }
            else if (action.equals(TPDevice_Plugin.ACTION_RECONNECT_PERIPHERALS)) {

                // The device receives this call's context and replies itself.
                if (this.m_pDevice != null) {

                    this.m_pDevice.reconnectPeripherals(callbackContext, false, true);
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_DISCONNECT_PERIPHERALS)) {

                if (this.m_pDevice != null) {

                    // The disconnect actions pass no context, so nothing is sent back from here on
                    // success.
                    this.m_pDevice.disconnectPeripherals();
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_DISCONNECT_MANUAL_PERIPHERALS)) {

                if (this.m_pDevice != null) {

                    this.m_pDevice.disconnectManuallyConnectingPeripherals();
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_DISCONNECT_BC_PERIPHERALS)) {

                if (this.m_pDevice != null) {

                    this.m_pDevice.disconnectPeripherals_Barcode();
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_GETPAIRBARCODE_ZEBRA)) {

                if (this.m_pDevice != null) {

                    // The device receives the context and sends the pairing barcode reply itself.
                    this.m_pDevice.getPairingBarcodeZebra(callbackContext);
                }
            }
            else if (action.equals(TPDevice_Plugin.ACTION_GET_PERIPHERAL_NAMES)) {

                if (this.m_pDevice != null) {
                    this.m_pDevice.getPeripheralNames(callbackContext);
                }
            }
        }
        catch (Exception e) {

            // The static field was set at the top of this call, so the error normally reaches the
            // same caller, unless a nested execute replaced it in between.
            TPDevice_Plugin.gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }

        // True even for an unrecognised action, so the caller's callbacks are never invoked for
        // it.
        return true;
    }


    /*
    * FUNCTION: _initDevice
    *
    * PURPOSE: Initialize the device.
    *
    */
    private void _initDevice(JSONArray jsonData, CallbackContext pContext) {

        // Reported to the caller at the end. It stays false unless the device initializes and
        // reports soft barcode scanning, or the camera request branch sets it.
        boolean bResult = false;


        try {

            // Stored on every call so that the BLUETOOTH_ADMIN_PERMISSION result can replay
            // initialize with the latest arguments.
            this.m_aTmpInitPropsForPermissionRequest = jsonData;

            // Check for permissions
            boolean bHavePermissions = true;

            // Uses the same permission split as bt_connect: API 31 and later need
            // BLUETOOTH_CONNECT and BLUETOOTH_SCAN, and older releases need BLUETOOTH_ADMIN. Both
            // use one request code.
            if (Build.VERSION.SDK_INT >= 31) {

                if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_CONNECT") || !PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_SCAN")) {

                    //let cordova check for permission
                    PermissionHelper.requestPermissions(this, TPDevice_Plugin.BLUETOOTH_ADMIN_PERMISSION, new String[]{"android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN"});
                    bHavePermissions = false;
                }
            }
            else {

                if (!PermissionHelper.hasPermission(this, "android.permission.BLUETOOTH_ADMIN")) {

                    //request for permission
                    PermissionHelper.requestPermission(this, TPDevice_Plugin.BLUETOOTH_ADMIN_PERMISSION, "android.permission.BLUETOOTH_ADMIN");
                    bHavePermissions = false;
                }
            }

            // Returns without replying. The permission result either replays this method, which
            // then sends the reply, or sends PERMISSION_DENIED_ERROR.
            if (bHavePermissions == false) {

                //no need to go back to UI, as this is handled in permission request result handling
                return;
            }

            // Get the JSON properties
            JSONObject propsJson = jsonData.getJSONObject(0);
            // Both flags default to false and are pushed to the device before the peripherals are
            // applied.
            boolean bDisableZebraBTScanner = false;
            boolean bMsRfidUhf = false;

            if (propsJson.has(JSON_PROP_DISABLEZEBRABTSCANNER)) {

                bDisableZebraBTScanner = propsJson.getBoolean(JSON_PROP_DISABLEZEBRABTSCANNER);
            }

            if (propsJson.has(JSON_PROP_MSRFID_ISUHF)) {

                bMsRfidUhf = propsJson.getBoolean(JSON_PROP_MSRFID_ISUHF);
            }

            // Set before _initPeripherals runs, so a peripherals entry of the checked type
            // overrides this flag. For example, disablezebrabtscanner false together with that
            // entry's enabled false leaves the flag at true.
            this.m_pDevice.setDisableBTPeripheralBarcode(bDisableZebraBTScanner);
            this.m_pDevice.setRenraTorRfid_IsUhf(bMsRfidUhf);


            // The raw array is handed to the device first, then scanned for the one peripheral
            // type that changes the disable flag.
            if (propsJson.has(JSON_PROP_PERIPHERALS)) {

                JSONArray arPeripherals = propsJson.getJSONArray(TPDevice_Plugin.JSON_PROP_PERIPHERALS);
                this.getDevice().setPeripheralParams(arPeripherals);

                this._initPeripherals(arPeripherals);
            }

            // Reader parameters are loaded before symbologies. Each list is cleared and rebuilt
            // only when its key is present, so an omitted key keeps the device's current list.
            if (propsJson.has(JSON_PROP_BARCODE)) {

                JSONObject bcObj = propsJson.getJSONObject(JSON_PROP_BARCODE);

                if (bcObj.has(JSON_PROP_READERPARAMS)) {

                    this._initReaderParams(bcObj.getJSONArray(JSON_PROP_READERPARAMS));
                }

                if (bcObj.has(JSON_PROP_SYMBOLOGIES)) {

                    this._initSymbologies(bcObj.getJSONArray(JSON_PROP_SYMBOLOGIES));
                }
            }
        }
        catch (JSONException e) {

            // A JSON error is only printed. Execution continues below, so the device is still
            // initialized with whatever settings were applied before the failure.
            e.printStackTrace();
        }

        // For this one manufacturer, camera permission is checked before initializing. If it is
        // missing, the reply is true at once and the USECAMERFORSCAN_PERMISSION result initializes
        // the device later.
        if (Build.MANUFACTURER.toUpperCase().contains(MANUFACTURER_ALIEN)) {
            // In order for the Alien device to support the soft barcode scanning, we have to request the CAMERA permission.
            if (!PermissionHelper.hasPermission(this, "android.permission.CAMERA")) {
                PermissionHelper.requestPermission(this, TPDevice_Plugin.USECAMERFORSCAN_PERMISSION, "android.permission.CAMERA");
                bResult = true;
            }
            else if (this.m_pDevice.initialize(pContext) == true) {

                bResult = this.m_pDevice.getSoftBarcodeScanAvailable();
            }
        }
        else {

            // All other manufacturers initialize directly. A false return from initialize leaves
            // bResult false.
            if (this.m_pDevice.initialize(pContext) == true) {

                bResult = this.m_pDevice.getSoftBarcodeScanAvailable();
            }
        }

        // The status is always OK; failure shows only as a false payload, so the caller must check
        // the boolean value.
        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, bResult));
    }

    /**
     * Walks the peripherals array and acts on a single type. For that type, the enabled flag is
     * inverted into the device's disable flag. Entries that are null or lack a type are skipped.
     * Any exception, such as a missing enabled key, ends the loop silently and keeps the changes
     * already made.
     */
    private void _initPeripherals(JSONArray arPeripherals) {

        if (arPeripherals == null || this.m_pDevice == null) {

            return;
        }

        try {

            int j = 0;
            int nPeripherals = arPeripherals.length();
            for (j = 0; j < nPeripherals; j++) {

                JSONObject joPeripheral = arPeripherals.getJSONObject(j);
                if (joPeripheral == null) {

                    continue;
                }

                if (joPeripheral.has(TPDevice_Plugin.JSON_PROP_BC_TYPE) == false) {

                    continue;
                }

                ePTS_PeripheralType pPeripheralType = ePTS_PeripheralType.fromInt(joPeripheral.getInt(TPDevice_Plugin.JSON_PROP_BC_TYPE));
                if (pPeripheralType.equals(ePTS_PeripheralType.ZebraBTScanner)) {

                    boolean bEnabled = joPeripheral.getBoolean(TPDevice_Plugin.JSON_PROP_PERIPHERAL_ENABLED);

                    this.m_pDevice.setDisableBTPeripheralBarcode(!bEnabled);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Rebuilds the device's barcode reader parameter list: it clears the list, then adds one
     * factory-built object per entry whose type the factory recognises. An entry the factory
     * returns null for is skipped. An exception partway through is swallowed, which leaves the
     * list holding only the entries added before it.
     */
    private void _initReaderParams(JSONArray arReaderParams) {

        if (arReaderParams == null) {

            return;
        }

        if (this.m_pDevice == null) {

            return;
        }

        try {

            // Cleared before the loop, so an empty array removes every reader parameter.
            this.m_pDevice.clearBcReaderParams();

            int j = 0;
            int nReaderParams = arReaderParams.length();
            for (j = 0; j < nReaderParams; j++) {

                JSONObject joReaderParam = arReaderParams.getJSONObject(j);
                if (joReaderParam == null) {

                    continue;
                }

                if (joReaderParam.has(TPDevice_Plugin.JSON_PROP_BC_TYPE) == false) {

                    continue;
                }

                // The int type selects which PTS_ReaderParams subclass the factory creates. That
                // object then reads its own fields from the same JSON entry.
                PTS_ReaderParams.ePTS_BarcodeScannerType pScannerType = PTS_ReaderParams.ePTS_BarcodeScannerType.fromInt(joReaderParam.getInt(TPDevice_Plugin.JSON_PROP_BC_TYPE));

                PTS_ReaderParams pReaderParams = PTS_Factory_BcReaderParams.getBcReaderParams(pScannerType);

                if (pReaderParams != null) {

                    pReaderParams.initFromJson(joReaderParam);

                    this.m_pDevice.addBcReaderParams(pReaderParams);
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Rebuilds the symbology list in the same way as _initReaderParams: clear, then one
     * factory-built symbology per typed entry, each filling itself from its JSON. It is called
     * from initialize on the calling thread and from barcode_enable on a thread-pool thread.
     */
    private void _initSymbologies(JSONArray arSymbologies) {

        if (arSymbologies == null) {

            return;
        }

        if (this.m_pDevice == null) {

            return;
        }

        try {

            // Clearing first means an empty symbologies array leaves the device with no configured
            // symbologies.
            this.m_pDevice.clearSymbologies();

            int j = 0;
            int nReaderSymbologies = arSymbologies.length();
            for (j = 0; j < nReaderSymbologies; j++) {

                JSONObject joSymbology = arSymbologies.getJSONObject(j);
                if (joSymbology == null) {

                    continue;
                }

                if (joSymbology.has(TPDevice_Plugin.JSON_PROP_SYM_TYPE) == false) {

                    continue;
                }

                // An unrecognised type that the factory maps to null is skipped rather than
                // stopping the loop.
                ePTS_Symbology pSymType = ePTS_Symbology.fromInt(joSymbology.getInt(TPDevice_Plugin.JSON_PROP_SYM_TYPE));
                PTS_Symbology pSymbology = PTS_Factory_Symbology.getSymbology(pSymType);

                if (pSymbology != null) {

                    pSymbology.initFromJson(joSymbology);

                    this.m_pDevice.addSymbology(pSymbology);
                }
            }
        }
        catch (Exception e) {
        }
    }


    /**
     * Runs the trigger query off the calling thread and replies to the given context. The reply is
     * false when no device exists, and ERROR with the message if the query throws.
     */
    private void _getIsTriggerDepressed(CallbackContext pContext) {

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    boolean bResult = false;

                    if (m_pDevice != null) {

                        bResult = m_pDevice.rfid_istriggerDepressed();
                    }

                    pluginResult = new PluginResult(PluginResult.Status.OK, bResult);

                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "getIsTriggerDepressed: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Enables barcode scanning on the thread pool. With no usable first argument (null, empty
     * array or null element), it enables with the existing symbologies. Otherwise it replaces the
     * symbologies first when the props include a symbologies key, then enables. It replies OK, or
     * ERROR with the exception message.
     */
    private void _enableBarcode(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    // isNull(0) also covers a JSON null sent from JavaScript, so barcode_enable
                    // called with null enables without touching the symbologies.
                    if (jsonDataArray == null || jsonDataArray.length() <= 0 || jsonDataArray.isNull(0)) {

                        m_pDevice.enableBarcodeScanner();

                        pluginResult = new PluginResult(PluginResult.Status.OK);
                        pContext.sendPluginResult(pluginResult);

                        return;
                    }

                    // Check for any symbologies
                    JSONObject propsJson = jsonDataArray.getJSONObject(0);
                    // Without a symbologies key the device keeps its current list; with one, the
                    // list is cleared and rebuilt before enabling.
                    if (propsJson != null && propsJson.has(JSON_PROP_SYMBOLOGIES)) {

                        JSONArray arSymbologies = propsJson.getJSONArray(TPDevice_Plugin.JSON_PROP_SYMBOLOGIES);
                        _initSymbologies(arSymbologies);
                    }

                    m_pDevice.enableBarcodeScanner();

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_enableBarcode: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Enables RFID on the thread pool from args[0][0].rfidenable. The scan-stop and tag-session
     * ints become enums through fromInt. A missing key or a device exception produces an ERROR
     * reply with the message.
     */
    private void _enableDevice(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    // Get the JSON
                    JSONArray paramArray = (JSONArray) jsonDataArray.get(0);
                    JSONObject propsJson = paramArray.getJSONObject(0);
                    JSONObject enableRfidJSON = propsJson.getJSONObject(JSON_ATTRIB_RFID_ENABLE);

                    int nRadioPower = enableRfidJSON.getInt(JSON_ATTRIB_RFID_RADIOPOWER);
                    int nEpcMemBankLength = enableRfidJSON.getInt(JSON_ATTRIB_RFID_EPCLENGTH);
                    int nUserMemBankLength = enableRfidJSON.getInt(JSON_ATTRIB_RFID_USERLENGTH);
                    int nScanStopConditions = enableRfidJSON.getInt(JSON_ATTRIB_RFID_SCANSTOP);
                    int nTagSession = enableRfidJSON.getInt(JSON_ATTRIB_RFID_TAGSESSION);
                    boolean bScanAllMemBanks = enableRfidJSON.getBoolean(JSON_ATTRIB_RFID_SCANALLBANKS);

                    m_pDevice.rfid_enable(nRadioPower, nEpcMemBankLength, nUserMemBankLength, ePTS_RfidScanStop.fromInt(nScanStopConditions), ePTS_TagSession.fromInt(nTagSession), bScanAllMemBanks);

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_enableDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Reads a tag synchronously. The device fills sbReadValue and sbResultMessage as output
     * buffers and returns success. On success the JSON carries resultcontrolid, value and message;
     * on failure only message. The status, OK or ERROR, follows the device's return value, and the
     * reply goes through the static context.
     */
    private void _readTag(String strEpc, ePTS_MemBank memBank, String strResultControlId, ePTS_MemBankFormat epcMemBankFormat, int nWordOffset, int nWordCount, String strPassword) {

        JSONObject jsonResults = new JSONObject();
        StringBuilder sbReadValue = new StringBuilder();
        StringBuilder sbResultMessage = new StringBuilder();
        boolean bRet = false;

        try {

            bRet = m_pDevice.rfid_readTag(strEpc, memBank, epcMemBankFormat, sbReadValue, sbResultMessage, nWordOffset, nWordCount, strPassword);

            // The control id is echoed only on success, so that the script can route the value to
            // the control that asked for it.
            if (bRet) {
                jsonResults.put(JSON_ATTRIB_RFID_RESULTCONTROLID, strResultControlId);
                jsonResults.put(JSON_ATTRIB_RFID_VALUE, sbReadValue.toString());
            }

            jsonResults.put(JSON_ATTRIB_RFID_RESULTMSG, sbResultMessage.toString());
        }
        catch (Exception e) {

            // An exception leaves bRet false, so the ERROR reply below carries whatever keys were
            // put before the throw, possibly none.
            Log.d(STR_LOG_TAG, "_readTag: Exception: " + e.getMessage());
        }

        if (bRet) {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResults));
        }
        else {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonResults));
        }
    }

    /**
     * Writes a tag synchronously. The device reports its outcome through the returned flag and the
     * message buffer, and the reply JSON holds only the message.
     */
    private void _writeTag(String strEpc, String strValueToWrite, ePTS_MemBank memBank, ePTS_MemBankFormat epcMemBankFormat, ePTS_MemBankFormat userMemBankFormat, int nWordOffset, int nWordCount, String strPassword) {

        StringBuilder sbResultMessage = new StringBuilder();
        JSONObject jsonResults = new JSONObject();
        boolean bRet = false;

        try {

            bRet = m_pDevice.rfid_writeTag(strEpc, strValueToWrite, memBank, epcMemBankFormat, userMemBankFormat, sbResultMessage, nWordOffset, nWordCount, strPassword);

            jsonResults.put(JSON_ATTRIB_RFID_RESULTMSG, sbResultMessage.toString());
        }
        catch (Exception e) {

            Log.d(STR_LOG_TAG, "_readTag: Exception: " + e.getMessage());
        }

        // The status comes from the device's return value, so a device failure and an exception
        // both give ERROR, told apart only by the message.
        if (bRet) {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResults));
        }
        else {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonResults));
        }
    }

    /**
     * Locks a tag synchronously, in the same pattern as _writeTag: a message-only JSON, with OK or
     * ERROR from the device's result.
     */
    private void _lockTag(String strEpc, ePTS_MemBankFormat epcMemBankFormat, ePTS_LockBank lockBank, ePTS_LockType lockType, String strPassword) {

        StringBuilder sbResultMessage = new StringBuilder();
        JSONObject jsonResults = new JSONObject();
        boolean bRet = false;

        try {

            bRet = m_pDevice.rfid_lockTag(strEpc, epcMemBankFormat, lockBank, lockType, strPassword, sbResultMessage);

            jsonResults.put(JSON_ATTRIB_RFID_RESULTMSG, sbResultMessage.toString());
        }
        catch (Exception e) {

            Log.d(STR_LOG_TAG, "_readTag: Exception: " + e.getMessage());
        }

        if (bRet) {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResults));
        }
        else {
            gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, jsonResults));
        }
    }

    /**
     * Reads from a Bluetooth serial device on the thread pool. The command and terminator strings
     * pass through PTS_GenLib.PTS_UnescapeJavaString before use. Length, timeout and retries
     * default to -1 when absent. A non-empty string received gives OK with that text; anything
     * else gives ERROR.
     */
    private void _readSerialBluetooth(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    // Get the JSON
                    JSONObject jsonDataObj = jsonDataArray.getJSONObject(0);

                    String strMACAddr = "";

                    if (jsonDataObj.has(JSON_ATTRIB_BT_MAC)) {

                        strMACAddr = jsonDataObj.getString(JSON_ATTRIB_BT_MAC);
                    }

                    String strInitialMsg = "";

                    if (jsonDataObj.has(JSON_ATTRIB_BT_READ_INITIALCMD)) {

                        strInitialMsg = PTS_GenLib.PTS_UnescapeJavaString(jsonDataObj.getString(JSON_ATTRIB_BT_READ_INITIALCMD));
                    }

                    String strMsgTerminator = "";

                    if (jsonDataObj.has(JSON_ATTRIB_BT_READ_MSGTERM)) {

                        strMsgTerminator = PTS_GenLib.PTS_UnescapeJavaString(jsonDataObj.getString(JSON_ATTRIB_BT_READ_MSGTERM));
                    }

                    int nMessageLength = -1;

                    if (jsonDataObj.has(JSON_ATTRIB_BT_READ_MSGLEN)) {

                        nMessageLength = jsonDataObj.getInt(JSON_ATTRIB_BT_READ_MSGLEN);
                    }

                    int nTimeout = -1;

                    if (jsonDataObj.has(JSON_ATTRIB_BT_READ_TIMEOUT)) {

                        nTimeout = jsonDataObj.getInt(JSON_ATTRIB_BT_READ_TIMEOUT);
                    }

                    int nRetries = -1;

                    if (jsonDataObj.has(JSON_ATTRIB_BT_READ_RETRIES)) {

                        nRetries = jsonDataObj.getInt(JSON_ATTRIB_BT_READ_RETRIES);
                    }

                    String strMsgReceived = "";

                    // With no device, the received string stays empty, so the reply below is
                    // ERROR.
                    if (m_pDevice != null) {

                        strMsgReceived = m_pDevice.readFromBluetooth(strMACAddr, strInitialMsg, strMsgTerminator, nMessageLength, nTimeout, nRetries);
                    }

                    // A null result becomes the text "Failed: null", because string concatenation
                    // renders null that way; an empty result becomes "Failed: ".
                    if (strMsgReceived != null && strMsgReceived.length() > 0) {

                        pluginResult = new PluginResult(PluginResult.Status.OK, strMsgReceived);
                    }
                    else {

                        pluginResult = new PluginResult(PluginResult.Status.ERROR, "Failed: " + strMsgReceived);
                    }

                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_initDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Writes the value to the device at the given address on the thread pool. The reply is OK
     * whenever no exception is thrown, even when no device exists to write through.
     */
    private void _writeSerialBluetooth(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    // Get the JSON
                    JSONObject jsonDataObj = jsonDataArray.getJSONObject(0);

                    String strMACAddr = "";

                    if (jsonDataObj.has(JSON_ATTRIB_BT_MAC)) {

                        strMACAddr = jsonDataObj.getString(JSON_ATTRIB_BT_MAC);
                    }

                    String strValueToWrite = "";

                    if (jsonDataObj.has(JSON_ATTRIB_BT_WRITE_VALUE)) {

                        strValueToWrite = jsonDataObj.getString(JSON_ATTRIB_BT_WRITE_VALUE);
                    }

                    if (m_pDevice != null) {

                        m_pDevice.writeToBluetooth(strMACAddr, strValueToWrite);
                    }

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_initDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Connects or pairs on the thread pool using args[0][0].connectbt. A null argument array does
     * nothing, which is why the permission paths can call it with a stash that may already be
     * cleared. No reply is ever sent, and failures are only logged.
     */
    private void _pairBtDevice(JSONArray jsonData) {

        if (jsonData == null) {

            return;
        }

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                String strMACAddr = "";
                String strPairName = "";
                // Defaults are connect-and-pair true and pair-only false; strPairName is passed to
                // the device as set here, not read from the JSON.
                boolean bConnPair = true;
                boolean bPairOnly = false;

                try {
                    // Get the JSON
                    JSONArray paramArray = (JSONArray) jsonDataArray.get(0);
                    JSONObject propsJson = paramArray.getJSONObject(0);
                    JSONObject connectBtJSON = propsJson.getJSONObject(JSON_ATTRIB_CONNECTBT);

                    if (connectBtJSON.has(JSON_ATTRIB_BT_MACADDRESS)) {

                        strMACAddr = connectBtJSON.getString(JSON_ATTRIB_BT_MACADDRESS);
                    }

                    if (connectBtJSON.has(JSON_ATTRIB_BT_CONNONLY)) {

                        // connonly is inverted: connonly true gives bConnPair false, and an absent
                        // key keeps true.
                        bConnPair = !connectBtJSON.getBoolean(JSON_ATTRIB_BT_CONNONLY);
                    }

                    if (connectBtJSON.has(JSON_ATTRIB_BT_PAIRONOLY)) {

                        bPairOnly = connectBtJSON.getBoolean(JSON_ATTRIB_BT_PAIRONOLY);
                    }

                    if (m_pDevice != null) {

                        m_pDevice.connectToBluetooth(strMACAddr, strPairName, bPairOnly, bConnPair);
                    }
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_pairBtDevice: Exception: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Tells the device which address the user picked, on the thread pool. A missing mac key passes
     * an empty string. The reply is OK unless an exception is thrown.
     */
    private void _handleBtDeviceSelected(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;
                String strMACAddr = "";

                try {
                    // Get the JSON
                    JSONObject jsonDataObj = jsonDataArray.getJSONObject(0);

                    if (jsonDataObj.has(JSON_ATTRIB_BT_MAC)) {

                        strMACAddr = jsonDataObj.getString(JSON_ATTRIB_BT_MAC);
                    }

                    if (m_pDevice != null) {

                        m_pDevice.handleBtDeviceSelected(strMACAddr);
                    }

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_initDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * The argument array is not read; the handler only tells the device that selection was
     * cancelled, then replies OK.
     */
    private void _handleCancelBtSelectDevice(JSONArray jsonData, CallbackContext pContext) {

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;

                try {
                    if (m_pDevice != null) {

                        m_pDevice.handleCancelBtSelectDevice();
                    }

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_initDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }

    /**
     * Disconnects the device at the given address on the thread pool and replies OK unless an
     * exception is thrown.
     */
    private void _disconnectSerialBluetooth(JSONArray jsonData, CallbackContext pContext) {

        final JSONArray jsonDataArray = jsonData;

        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                PluginResult pluginResult;
                String strMACAddr = "";

                try {
                    // Get the JSON
                    JSONObject jsonDataObj = jsonDataArray.getJSONObject(0);

                    if (jsonDataObj.has(JSON_ATTRIB_BT_MAC)) {

                        strMACAddr = jsonDataObj.getString(JSON_ATTRIB_BT_MAC);
                    }

                    if (m_pDevice != null) {

                        m_pDevice.disconnectFromBluetooth(strMACAddr);
                    }

                    pluginResult = new PluginResult(PluginResult.Status.OK);
                    pContext.sendPluginResult(pluginResult);
                }
                catch (Exception e) {

                    Log.d(STR_LOG_TAG, "_initDevice: Exception: " + e.getMessage());
                    pluginResult = new PluginResult(PluginResult.Status.ERROR, e.getMessage());

                    pContext.sendPluginResult(pluginResult);
                }
            }
        });
    }


    /*
     * Continues the action that was waiting for the requested permissions,
     * or reports an error if any of them was denied.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {

        // Any denied entry in grantResults stops processing: a pending bt_connect stash is
        // cleared, and PERMISSION_DENIED_ERROR goes to the static context. For example,
        // grantResults [GRANTED, DENIED] gives the error. An empty array skips the loop and goes
        // straight to the resume step.
        try {

            for (int r : grantResults) {

                if (r == PackageManager.PERMISSION_DENIED) {

                    if (requestCode == BLUETOOTH_ADMIN_PERMISSION) {
                        this.m_aTmpBtPropsForPermissionRequest = null;
                    }
                    gcmCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, TPDevice_Plugin.PERMISSION_DENIED_ERROR));
                    return;
                }
            }

            switch (requestCode) {

                // The second stage of beacon permissions. If fine location is still missing, it is
                // requested under the same code, and the scan toggles on the next grant.
                case ACCESS_BLE_PERMISSION:

                    if (!PermissionHelper.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION")) {

                        PermissionHelper.requestPermission(this, TPDevice_Plugin.ACCESS_BLE_PERMISSION, "android.permission.ACCESS_FINE_LOCATION");
                        break;
                    }
                    this.m_pDevice.toggleBleScanner();
                    break;

                // Initializes the device after camera permission. The boolean it returns is not
                // sent from here; only what initialize itself sends reaches the caller.
                case USECAMERFORSCAN_PERMISSION:

                    this.m_pDevice.initialize(gcmCallbackContext);
                    break;

                case BLUETOOTH_CONNECT_PERMISSION:

                    // Calls scanForBarcode with false once this code's permissions are granted.
                    this.m_pDevice.scanForBarcode(false);
                    break;

                // A pending Bluetooth connect is resumed with its saved arguments. Otherwise this
                // replays _initDevice with the arguments stored in
                // m_aTmpInitPropsForPermissionRequest. Those arguments are set only by
                // _initDevice, so they are whatever the last initialize call passed.
                case BLUETOOTH_ADMIN_PERMISSION: {

                    // The stash is cleared before pairing starts, so a later grant with the same
                    // code replays initialize instead of pairing twice.
                    if (this.m_aTmpBtPropsForPermissionRequest != null) {

                        JSONArray aBtProps = this.m_aTmpBtPropsForPermissionRequest;
                        this.m_aTmpBtPropsForPermissionRequest = null;
                        this._pairBtDevice(aBtProps);
                        break;
                    }

                    // The stored initialize arguments may be null if initialize never ran.
                    // _initDevice then fails to read its props, prints the exception and still
                    // initializes the device.
                    this._initDevice(this.m_aTmpInitPropsForPermissionRequest, gcmCallbackContext);
                    break;
                }

                // As the last case in the switch, it needs no break.
                case BLUETOOTH_PERMISSION_HONEYWELL: {

                    this.m_pDevice.handleBtPermissionsSet();
                }
            }
        }
        catch (Exception ex) {
        }
    }
}
