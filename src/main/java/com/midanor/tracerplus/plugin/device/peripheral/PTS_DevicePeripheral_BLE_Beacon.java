/*
 * Raw BLE advertisements from the platform LE scanner go to handleAdvertisement. There parseBeacon
 * walks each record and reads manufacturer data as iBeacon and 16-bit service data as Eddystone,
 * keeping the first structure that parses. The MAC and RSSI from the scan result are added, then
 * the beacon is checked against the filter list built by addFilter. A beacon that passes becomes
 * one JSON event for JS. initialize must run first because it looks up the adapter that scan()
 * needs. Starting and stopping the scan each post a state event of their own.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PTS_DevicePeripheral_BLE_Beacon.java - PTS BLE beacon scanner. Listens to BLE advertisements,
 * parses iBeacon and Eddystone (UID, URL, TLM) frames, applies the filters set from JS and sends
 * each beacon heard to JS.
 */
public class PTS_DevicePeripheral_BLE_Beacon extends PTS_DevicePeripheral {
    private static final String TAG = "PTS_DevicePeripheral_BLE_Beacon";

    // Beacon types (the "beacontype" filter value; 0 matches any)
    public static final int BEACONTYPE_ANY = 0;
    /**
     * The type codes are also stored in PTS_Beacon.m_nBeaconType, so a filter's type compares
     * directly with a parsed beacon.
     */
    public static final int BEACONTYPE_IBEACON = 1;
    public static final int BEACONTYPE_EDDYSTONE = 2;

    // Eddystone frame types
    public static final int ES_FRAMETYPE_UID = 0x00;
    public static final int ES_FRAMETYPE_URL = 0x10;
    public static final int ES_FRAMETYPE_TLM = 0x20;

    /**
     * AD structure type bytes; each sits right after that structure's length byte in the raw
     * record.
     */
    private static final int AD_TYPE_SERVICEDATA_16BIT = 0x16;
    private static final int AD_TYPE_MANUFACTURER = 0xFF;
    /**
     * Indexed by the URL frame's scheme byte; an index of 4 or more makes the frame rejected.
     */
    private static final String[] ES_URL_SCHEMES = { "http://www.", "https://www.", "http://", "https://" };
    private static final String[] ES_URL_EXPANSIONS = { ".com/", ".org/", ".edu/", ".net/", ".info/", ".biz/", ".gov/",
            ".com", ".org", ".edu", ".net", ".info", ".biz", ".gov" };

    protected BluetoothAdapter m_pBluetoothAdapter = null;
    protected BluetoothLeScanner m_pLeScanner = null;
    /**
     * Guards scan() and stopScan(), so repeated calls neither restart the scanner nor resend state
     * events.
     */
    protected boolean m_bIsScanning = false;
    /**
     * Filters are ORed: a beacon passes if any one matches, and an empty list passes every beacon.
     */
    protected ArrayList<PTS_BeaconFilter> m_aFilters = new ArrayList<PTS_BeaconFilter>();

    /**
     * One beacon filter; empty strings and -1 numbers are unset and match anything.
     */
    static class PTS_BeaconFilter {
        String m_sMac;
        int m_nBeaconType;
        String m_sIBeaconUUID;
        int m_nIBeaconMajor;
        int m_nIBeaconMinor;
        int m_nESFrameType;
        String m_sESNamespace;
        String m_sESInstance;

        /**
         * Every set field must agree, so within one filter the conditions are ANDed. Major, minor
         * and frame type also require the matching beacon type, so a major filter of 5 rejects
         * every Eddystone beacon. The UUID, namespace and instance filters are normalised by _hex
         * and compared as text with the bytesToHex output stored on the beacon.
         */
        boolean matches(PTS_Beacon pBeacon) {
            if (!m_sMac.isEmpty() && !m_sMac.equalsIgnoreCase(pBeacon.m_sMac))
                return false;
            if (m_nBeaconType != BEACONTYPE_ANY && m_nBeaconType != pBeacon.m_nBeaconType)
                return false;
            if (!m_sIBeaconUUID.isEmpty() && !_hex(m_sIBeaconUUID).equals(pBeacon.m_sIBeaconUUID))
                return false;
            if (m_nIBeaconMajor >= 0 && (pBeacon.m_nBeaconType != BEACONTYPE_IBEACON || m_nIBeaconMajor != pBeacon.m_nMajor))
                return false;
            if (m_nIBeaconMinor >= 0 && (pBeacon.m_nBeaconType != BEACONTYPE_IBEACON || m_nIBeaconMinor != pBeacon.m_nMinor))
                return false;
            if (m_nESFrameType >= 0 && (pBeacon.m_nBeaconType != BEACONTYPE_EDDYSTONE || m_nESFrameType != pBeacon.m_nFrameType))
                return false;
            if (!m_sESNamespace.isEmpty() && !_hex(m_sESNamespace).equals(pBeacon.m_sNamespace))
                return false;
            if (!m_sESInstance.isEmpty() && !_hex(m_sESInstance).equals(pBeacon.m_sInstance))
                return false;
            return true;
        }

        /**
         * Strips every "-" and lowercase "0x", then uppercases, so "0xab-cd" becomes "ABCD".
         */
        private static String _hex(String s) {
            return s.replace("-", "").replace("0x", "").toUpperCase();
        }
    }

    /**
     * One parsed advertisement.
     */
    static class PTS_Beacon {
        String m_sMac = "";
        int m_nRssi = 0;
        int m_nBeaconType = BEACONTYPE_ANY;
        /**
         * A value of -1 for frame type, major or minor marks a field that the parsed frame did not
         * carry.
         */
        int m_nFrameType = -1;
        int m_nTxPower1m = 0;
        /**
         * Stays false for TLM and unknown Eddystone frames, so no distance is sent for them.
         */
        boolean m_bHasTxPower = false;
        String m_sIBeaconUUID = "";
        int m_nMajor = -1;
        int m_nMinor = -1;
        String m_sNamespace = "";
        String m_sInstance = "";
        String m_sUrl = "";
        double m_dTemp = 0;
        int m_nVolts = 0;
        String m_sData = "";
    }

    @Override
    public boolean initialize(PTS_Device pParent) {
        // Returns false when the parent is null, when the lookup throws, or when no adapter
        // exists.
        if (pParent == null)
            return false;
        m_pParentDevice = pParent;
        m_sName = "BLE Beacon Scanner";
        try {
            BluetoothManager bluetoothManager = (BluetoothManager) m_pParentDevice.getContext().getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            m_pBluetoothAdapter = (bluetoothManager != null) ? bluetoothManager.getAdapter() : null;
        } catch (Exception ex) {
            Log.d(TAG, "initialize: " + ex.getMessage());
            return false;
        }
        return (m_pBluetoothAdapter != null);
    }

    @Override
    public boolean shutdown() {
        stopScan();
        return true;
    }

    public boolean getIsScanning() {
        return m_bIsScanning;
    }

    public void clearFilters() {
        m_aFilters.clear();
    }

    /**
     * Null strings become "" (unset), while numbers are stored as given, so callers pass -1 to
     * leave major, minor or frame type unset and 0 to allow any beacon type.
     */
    public void addFilter(String sMac, int nBeaconType, String sIBeaconUUID, int nIBeaconMajor, int nIBeaconMinor, int nESFrameType, String sESNamespace, String sESInstance) {
        PTS_BeaconFilter pFilter = new PTS_BeaconFilter();
        pFilter.m_sMac = (sMac == null) ? "" : sMac;
        pFilter.m_nBeaconType = nBeaconType;
        pFilter.m_sIBeaconUUID = (sIBeaconUUID == null) ? "" : sIBeaconUUID;
        pFilter.m_nIBeaconMajor = nIBeaconMajor;
        pFilter.m_nIBeaconMinor = nIBeaconMinor;
        pFilter.m_nESFrameType = nESFrameType;
        pFilter.m_sESNamespace = (sESNamespace == null) ? "" : sESNamespace;
        pFilter.m_sESInstance = (sESInstance == null) ? "" : sESInstance;
        m_aFilters.add(pFilter);
    }

    /**
     * Starts listening to advertisements; false when Bluetooth is missing or off.
     */
    public boolean scan() {
        // Already scanning counts as success without restarting.
        if (m_bIsScanning)
            return true;
        if (m_pBluetoothAdapter == null || !m_pBluetoothAdapter.isEnabled())
            return false;
        try {
            // The scanner can be null while Bluetooth is off, even after the isEnabled check.
            m_pLeScanner = m_pBluetoothAdapter.getBluetoothLeScanner();
            if (m_pLeScanner == null)
                return false;
            // The same callback object must be handed to stopScan() for the platform to stop this
            // scan.
            m_pLeScanner.startScan(m_pScanCallback);
            m_bIsScanning = true;
            _sendScanStateToJS(PTS_Device.JSON_PROP_EVENTTYPE_BLE_SCANNING);
        } catch (Exception ex) {
            Log.d(TAG, "scan: " + ex.getMessage());
        }
        // False if startScan threw, because the flag is set only after the call succeeds.
        return m_bIsScanning;
    }

    public boolean stopScan() {
        if (!m_bIsScanning)
            return true;
        try {
            if (m_pLeScanner != null)
                m_pLeScanner.stopScan(m_pScanCallback);
        } catch (Exception ex) {
            Log.d(TAG, "stopScan: " + ex.getMessage());
        }
        // The flag is cleared and the stopped event sent even if the platform call threw.
        m_bIsScanning = false;
        _sendScanStateToJS(PTS_Device.JSON_PROP_EVENTTYPE_BLE_SCANNINGSTOPPED);
        return true;
    }

    protected ScanCallback m_pScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord pRecord = result.getScanRecord();
            // Results without a record or device are dropped, since the parser needs the raw bytes
            // and the MAC.
            if (pRecord == null || result.getDevice() == null)
                return;
            handleAdvertisement(result.getDevice().getAddress(), result.getRssi(), pRecord.getBytes());
        }
    };

    /**
     * Parses one advertisement and, if it is a beacon that passes the filters, sends it to JS.
     */
    protected void handleAdvertisement(String sMac, int nRssi, byte[] aScanRecord) {
        PTS_Beacon pBeacon = parseBeacon(aScanRecord);
        if (pBeacon == null)
            return;
        // MAC and RSSI come from the scan result, not from the payload, so parseBeacon leaves them
        // empty.
        pBeacon.m_sMac = sMac;
        pBeacon.m_nRssi = nRssi;

        if (!m_aFilters.isEmpty()) {
            boolean bMatched = false;
            for (PTS_BeaconFilter pFilter : m_aFilters) {
                if (pFilter.matches(pBeacon)) {
                    bMatched = true;
                    break;
                }
            }
            if (!bMatched)
                return;
        }
        _sendBeaconToJS(pBeacon);
    }

    /**
     * Walks the advertisement's length/type/data structures; null when no beacon frame is found.
     */
    static PTS_Beacon parseBeacon(byte[] aScanRecord) {
        // Each AD structure is a length byte, then a type byte, then length-1 data bytes. For
        // example, 0x1A 0xFF followed by 25 bytes is manufacturer data of 25 bytes. The first
        // structure that parses as a beacon is returned, and its data (without length and type) is
        // kept as hex in m_sData.
        if (aScanRecord == null)
            return null;
        int index = 0;
        while (index < aScanRecord.length) {
            int length = aScanRecord[index++] & 0xFF;
            // A zero length (trailing padding) or a structure running past the array ends the
            // walk.
            if (length == 0 || index + length > aScanRecord.length)
                break;
            int type = aScanRecord[index] & 0xFF;
            byte[] data = Arrays.copyOfRange(aScanRecord, index + 1, index + length);
            index += length;

            PTS_Beacon pBeacon = null;
            if (type == AD_TYPE_MANUFACTURER)
                pBeacon = _parseIBeacon(data);
            else if (type == AD_TYPE_SERVICEDATA_16BIT)
                pBeacon = _parseEddystone(data);
            if (pBeacon != null) {
                pBeacon.m_sData = PTS_DevicePeripheral_BLE.bytesToHex(data);
                return pBeacon;
            }
        }
        return null;
    }

    // Apple company id 0x004C, type 0x02, length 0x15: uuid(16) major(2) minor(2) tx power(1)
    private static PTS_Beacon _parseIBeacon(byte[] data) {
        // Needs 25 bytes: 2 company-id bytes, a type byte and a length byte, then 21 payload bytes
        // (16 UUID, 2 major, 2 minor, 1 power).
        if (data.length < 25 || (data[0] & 0xFF) != 0x4C || data[1] != 0x00 || data[2] != 0x02 || data[3] != 0x15)
            return null;
        PTS_Beacon pBeacon = new PTS_Beacon();
        pBeacon.m_nBeaconType = BEACONTYPE_IBEACON;
        pBeacon.m_sIBeaconUUID = PTS_DevicePeripheral_BLE.bytesToHex(Arrays.copyOfRange(data, 4, 20));
        // Major and minor are big-endian: bytes 0x01 0x02 give 258.
        pBeacon.m_nMajor = ((data[20] & 0xFF) << 8) | (data[21] & 0xFF);
        pBeacon.m_nMinor = ((data[22] & 0xFF) << 8) | (data[23] & 0xFF);
        // The power byte is signed, so 0xC5 gives -59 dBm.
        pBeacon.m_nTxPower1m = data[24];
        pBeacon.m_bHasTxPower = true;
        return pBeacon;
    }

    // Eddystone service data, 16 bit uuid 0xFEAA (little endian), then the frame
    private static PTS_Beacon _parseEddystone(byte[] data) {
        // Unknown frame types still yield a beacon carrying only the frame type, which needs at
        // least 4 bytes.
        if (data.length < 4 || (data[0] & 0xFF) != 0xAA || (data[1] & 0xFF) != 0xFE)
            return null;
        PTS_Beacon pBeacon = new PTS_Beacon();
        pBeacon.m_nBeaconType = BEACONTYPE_EDDYSTONE;
        pBeacon.m_nFrameType = data[2] & 0xFF;
        switch (pBeacon.m_nFrameType) {
            case ES_FRAMETYPE_UID:
                // UID needs 20 bytes: 2 UUID, 1 frame type, 1 power, 10 namespace and 6 instance.
                if (data.length < 20)
                    return null;
                // A raw power of -18 gives -59 at 1 m.
                pBeacon.m_nTxPower1m = data[3] - 41;    // calibrated at 0 m, 41 dBm more than at 1 m
                pBeacon.m_bHasTxPower = true;
                pBeacon.m_sNamespace = PTS_DevicePeripheral_BLE.bytesToHex(Arrays.copyOfRange(data, 4, 14));
                pBeacon.m_sInstance = PTS_DevicePeripheral_BLE.bytesToHex(Arrays.copyOfRange(data, 14, 20));
                break;
            case ES_FRAMETYPE_URL:
                // The URL frame needs at least its scheme byte at index 4, and that index must
                // point into ES_URL_SCHEMES.
                if (data.length < 5 || (data[4] & 0xFF) >= ES_URL_SCHEMES.length)
                    return null;
                pBeacon.m_nTxPower1m = data[3] - 41;
                pBeacon.m_bHasTxPower = true;
                StringBuilder sUrl = new StringBuilder(ES_URL_SCHEMES[data[4] & 0xFF]);
                for (int i = 5; i < data.length; i++) {
                    int c = data[i] & 0xFF;
                    if (c < ES_URL_EXPANSIONS.length)
                        sUrl.append(ES_URL_EXPANSIONS[c]);
                    else
                        sUrl.append((char) c);
                }
                pBeacon.m_sUrl = sUrl.toString();
                break;
            case ES_FRAMETYPE_TLM:
                // data[3] is not read for TLM; voltage and temperature follow it.
                if (data.length < 8)
                    return null;
                pBeacon.m_nVolts = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);      // millivolts
                // The short cast keeps the sign: 0x19 0x80 gives 25.5, and 0xFF 0x80 gives -0.5.
                pBeacon.m_dTemp = (short) (((data[6] & 0xFF) << 8) | (data[7] & 0xFF)) / 256.0;  // 8.8 fixed point
                break;
        }
        return pBeacon;
    }

    /**
     * Distance in metres from the calibrated 1 m power and the received strength (free space).
     */
    static double getDistance(int nTxPower1m, int nRssi) {
        // Uses a divisor of 20, so RSSI equal to the 1 m power gives 1 m. A power of -59 with an
        // RSSI of -79 gives 10^(20/20) = 10 m.
        return Math.pow(10.0, (nTxPower1m - nRssi) / 20.0);
    }

    protected void _sendBeaconToJS(PTS_Beacon pBeacon) {
        try {
            JSONObject event = new JSONObject();
            event.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_BLE_BEACONED);
            event.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_Device.JSON_PROP_DEVICETYPE_BLE_BEACONSCANNER);
            event.put(PTS_Device.JSON_PROP_BLE_MAC, pBeacon.m_sMac);
            event.put(PTS_Device.JSON_PROP_BLE_RSSI, pBeacon.m_nRssi);
            event.put(PTS_Device.JSON_PROP_BLE_DATA, pBeacon.m_sData);
            // Sent only when the frame carried a power byte: iBeacon, Eddystone UID and URL.
            if (pBeacon.m_bHasTxPower)
                event.put(PTS_Device.JSON_PROP_BLE_DISTANCE, getDistance(pBeacon.m_nTxPower1m, pBeacon.m_nRssi));
            // iBeacon is checked first; its frame type stays -1, so it can never reach the
            // Eddystone branches.
            if (pBeacon.m_nBeaconType == BEACONTYPE_IBEACON) {
                event.put(PTS_Device.JSON_PROP_EVENTTYPE_BLE_UUID, pBeacon.m_sIBeaconUUID);
                event.put(PTS_Device.JSON_PROP_BLE_IBEACON_MAJOR, pBeacon.m_nMajor);
                event.put(PTS_Device.JSON_PROP_BLE_IBEACON_MINOR, pBeacon.m_nMinor);
            } else if (pBeacon.m_nFrameType == ES_FRAMETYPE_UID) {
                event.put(PTS_Device.JSON_PROP_BLE_NAMESPACE, pBeacon.m_sNamespace);
                event.put(PTS_Device.JSON_PROP_BLE_INSTANCE, pBeacon.m_sInstance);
            } else if (pBeacon.m_nFrameType == ES_FRAMETYPE_URL) {
                event.put(PTS_Device.JSON_PROP_BLE_URL, pBeacon.m_sUrl);
            } else if (pBeacon.m_nFrameType == ES_FRAMETYPE_TLM) {
                event.put(PTS_Device.JSON_PROP_BLE_TEMP, pBeacon.m_dTemp);
                event.put(PTS_Device.JSON_PROP_BLE_VOLTS, pBeacon.m_nVolts);
            }
            PTS_Device.sendJavascript(event);
        } catch (JSONException e) {
            // A JSON error drops this beacon's event; scanning goes on.
            e.printStackTrace();
        }
    }

    /**
     * The event carries only its name and the device type, used for the scanning and stopped
     * notices.
     */
    protected void _sendScanStateToJS(String sEvent) {
        try {
            JSONObject event = new JSONObject();
            event.put(PTS_Device.JSON_PROP_EVENT, sEvent);
            event.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_Device.JSON_PROP_DEVICETYPE_BLE_BEACONSCANNER);
            PTS_Device.sendJavascript(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
