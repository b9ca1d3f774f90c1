/*
 * Finds a Bluetooth Low Energy peripheral by repeated timed scans, connects to each newly seen
 * device, and turns GATT events into JSON messages sent to JavaScript through PTS_Device.
 * initialize creates the handlers and starts the first scan. scanLeDevice and handleScanForDevice
 * then alternate 2500 ms scans with 4000 ms pauses until a device is seen or five scans have run.
 * Each detection stops the scan and connects on the UI thread, storing the gatt in
 * m_aBluetoothGatt so later results for that address are ignored. The GATT callback starts
 * discovery, then passes discovered services, reads and value changes to overridable handle
 * methods.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DevicePeripheral_BLE extends PTS_DevicePeripheral
{
    private static final String TAG = "PTS_DevicePeripheral_BLE";

    public final static UUID UUID_NOTIFICATION =  UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final static UUID UUID_SERVICE_CUSTOM_ETAPE16_LINEARMEASURE2 =  UUID.fromString("23455100-8322-1805-A3DA-78E4000C659C");

    // JS Property Constants
    public static String JSON_PROP_DEVICETYPE_BLE = "ble";
    public static String JSON_PROP_BLE_CHARUUID = "uuid";

    // Local Data ...
    protected BluetoothAdapter m_pBluetoothAdapter;
    /**
     * Gatt of the tracked device. When non-null it suppresses rescans, decides which disconnects
     * reach JavaScript, and is the target of reads and reconnects.
     */
    protected BluetoothGatt m_pBluetoothGatt;
    /**
     * Device from the latest successful service discovery; getIsConnected depends on it.
     */
    protected BluetoothDevice m_pBTDevice;
    /**
     * True from startLeScan until a stop; the timed stop runnable checks it before acting.
     */
    protected boolean m_bScanning;
    protected Handler m_hHandler;
    protected Handler m_hHandlerForRescan;
    /**
     * Scan length in milliseconds before the timed stop in scanLeDevice fires.
     */
    protected static final long SCAN_PERIOD = 2500;
    /**
     * Number of scans allowed after a scan started with bFirst true; the next attempt is refused.
     */
    protected static final long MAX_SCAN_RETRIES = 5;
    /**
     * Pause in milliseconds between a scan stopping and the next rescan attempt.
     */
    protected static final long SCAN_WAIT = 4000;

    /**
     * Service UUIDs recorded by addService. It stays null until the first add, which
     * doesDeviceProvideService treats as no services.
     */
    protected ArrayList<UUID> m_aServiceList = null;

    /**
     * Every gatt created by connectGatt in the scan callback; it drives the duplicate-address
     * check and shutdown closes all of them.
     */
    protected Vector<BluetoothGatt> m_aBluetoothGatt = new Vector<BluetoothGatt>();
    /**
     * Index into m_aBluetoothGatt used by close; -1 or any out-of-range value means no entry is
     * disconnected.
     */
    protected int m_nActiveBTGatt = -1;

    /**
     * Called once services are discovered, or on a reconnect of the device already held in
     * m_pBluetoothGatt; it does nothing here.
     */
    public void handleBleGattServicesDiscovered(BluetoothGatt gatt) { }

    protected ArrayList<PTS_BLE_Characteristic> m_aCharacteristicList = null;

    /**
     * Set by the connection event of any device, including ones the callback then closes.
     */
    protected boolean m_bWasConnected = false;

    /**
     * Counts scans since the last scan started with bFirst true; compared with MAX_SCAN_RETRIES.
     */
    protected int m_nScanRetries = 0;



    /**
     * Returns false for a null parent, a missing or disabled adapter, or any exception. The two
     * Handlers bind to the calling thread's Looper, so the delayed stop and rescan runnables run
     * on that thread.
     */
    @Override
    public boolean initialize(PTS_Device pParent)
    {
        if (pParent == null)
            return false;

        try
        {
            m_pParentDevice = pParent;
            final BluetoothManager bluetoothManager =
                    (BluetoothManager) m_pParentDevice.getContext().getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            m_pBluetoothAdapter = bluetoothManager.getAdapter();

            // Bail out if Bluetooth is unavailable on the device or not enabled.
            if ((m_pBluetoothAdapter == null) || !m_pBluetoothAdapter.isEnabled())
            {
                return false;
            }

            m_hHandler = new Handler();
            m_hHandlerForRescan = new Handler();

            // bFirst true resets the retry counter, giving scanning a fresh budget of five scans.
            scanLeDevice(true, true);
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    @Override
    public boolean shutdown() {

        // Pending timed stops and rescans are dropped and any running scan is stopped.
        if (m_hHandler != null)
            m_hHandler.removeCallbacksAndMessages(null);
        if (m_hHandlerForRescan != null)
            m_hHandlerForRescan.removeCallbacksAndMessages(null);
        if (m_bScanning) {
            m_bScanning = false;
            m_pBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

        // Gatt objects are closed on the UI thread, where the scan callback also creates and adds
        // them. m_pBluetoothGatt is disconnected before it is closed and then dropped.
        m_pParentDevice.getContext().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // close all the known gatt servers ...
                int nGattServers = m_aBluetoothGatt.size();
                for (int n = 0; n < nGattServers; n++) {
                    m_aBluetoothGatt.get(n).close();
                }

                if (m_pBluetoothGatt == null)
                    return;

                m_pBluetoothGatt.disconnect();
                m_pBluetoothGatt.close();
                m_pBluetoothGatt = null;

            }
        });

        return true;
    }


    /**
     * Only disconnects and leaves the gatt objects open, so reConnect can reuse m_pBluetoothGatt;
     * returns true in every case.
     */
    public boolean close() {

        int nGattServers = m_aBluetoothGatt.size();
        if ((m_nActiveBTGatt >= 0) && (m_nActiveBTGatt < nGattServers)) {
            m_aBluetoothGatt.get(m_nActiveBTGatt).disconnect();
        }

        if (m_pBluetoothGatt == null)
            return true;

        m_pBluetoothGatt.disconnect();
        return true;
    }

    /**
     * Returns whether connect() on m_pBluetoothGatt started. It is false when none is held or when
     * the call throws; the outcome arrives later through onConnectionStateChange.
     */
    public boolean reConnect()  {

        Log.i("PTS_DevicePeripheral_BLE", "Reconnect called");
        if (m_pBluetoothGatt == null)
            return false;

        boolean bSuccessfullyStarted = false;
        try {

            Log.i("PTS_DevicePeripheral_BLE", "Connecting ..called");
            bSuccessfullyStarted = m_pBluetoothGatt.connect();
            Log.i("PTS_DevicePeripheral_BLE", "Connecting ..started: " + bSuccessfullyStarted);
        } catch (Exception e) {

        }

        return bSuccessfullyStarted;
    }

    /**
     * Linear search of the UUIDs given to addService; false before any were added.
     */
    public boolean doesDeviceProvideService(UUID aService) {

        if (m_aServiceList == null)
            return false;

        int nServices = m_aServiceList.size();
        for (int n = 0; n < nServices; n++) {

            if (m_aServiceList.get(n).equals(aService))
                return true;
        }

        return false;
    }

    public boolean getWasConnected()    {   return m_bWasConnected; }
    /**
     * Asks the system BluetoothManager for the GATT state of m_pBTDevice. That field is only set
     * once services are discovered, so a device that is connected but not yet discovered reports
     * false.
     */
    public boolean getIsConnected() {
        //we have a link for this bluetooth device ..
        final BluetoothManager bluetoothManager = (BluetoothManager) m_pParentDevice.getContext().getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        if ((m_pBTDevice != null) && (bluetoothManager.getConnectionState(m_pBTDevice, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED)) {
            Log.i("PTS_DevicePeripheral_BLE", "DEVICE IS CONNECTED ");
            return true;
        }

        Log.i("PTS_DevicePeripheral_BLE", "DEVICE NOT CONNECTED ");
        return false;
    }

    /**
     * Creates the list on first use; the same UUID can be added twice.
     */
    public void addService(UUID aNewService) {
        if (m_aServiceList == null)
            m_aServiceList = new ArrayList<UUID>();

        m_aServiceList.add(aNewService);
    }

    /**
     * Hook for successful characteristic reads; does nothing here.
     */
    public void handleBleCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) { }


    // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {

                m_bWasConnected = true;

                // With a tracked gatt, a connection from the same address skips discovery and goes
                // straight to the handler, and a connection from any other address is closed at
                // once. Without one, discovery starts and onServicesDiscovered continues.
                if (m_pBluetoothGatt != null) {

                    if (gatt.getDevice().getAddress().equals(m_pBluetoothGatt.getDevice().getAddress()))
                    {
                        handleBleGattServicesDiscovered(m_pBluetoothGatt);
                    }
                    else
                    {
                        gatt.close();
                    }
                }
                else {

                    // Attempts to discover services after successful connection.
                    Log.i("PTS_DevicePeripheral_BLE", "Connected to GATT server.");
                    Log.i("PTS_DevicePeripheral_BLE", "Attempting to start service discovery:" +
                            gatt.discoverServices());
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i("PTS_DevicePeripheral_BLE", "Disconnected from GATT server.");
                // Only a disconnect of the tracked device reaches JavaScript; others are just
                // logged.
                if (m_pBluetoothGatt != null) {

                    if (gatt.getDevice().getAddress().equals(m_pBluetoothGatt.getDevice().getAddress())) {

                        _sendBleConnectionChangeToJS(false, "");
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i("PTS_DevicePeripheral_BLE", "GATT services discovered.");

                // Saving the device here is what lets getIsConnected report a connection.
                m_pBTDevice = gatt.getDevice();

                handleBleGattServicesDiscovered(gatt);
            } else {
                Log.w("PTS_DevicePeripheral_BLE", "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
            // Failed reads are dropped without notice.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                handleBleCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            handleBleCharacteristicChanged(gatt, characteristic);
        }
    };


    /**
     * The parent maps the characteristic UUID to a BluetoothGattCharacteristic format constant,
     * and a negative answer means the value is ignored. With FORMAT_UINT8 and a first byte of
     * 0x48, getIntValue at offset 0 gives 72, and the event data is the string "72".
     */
    public void handleBleCharacteristicChanged(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic) {

        // Check if we have data that we are interested in.
        int format = m_pParentDevice.getDataFormatForCharacteristic(characteristic.getUuid());
        if (format < 0)
            return;

        final int heartRate = characteristic.getIntValue(format, 0);

        JSONObject event = new JSONObject();
        String eventValueString;

        try {
            eventValueString = String.valueOf(heartRate);

            // The event type is the BLE one and the device type is left empty; the service and
            // characteristic UUIDs let JavaScript tell sources apart.
            event.put(PTS_Device.JSON_PROP_EVENT, JSON_PROP_DEVICETYPE_BLE);
            event.put(PTS_Device.JSON_PROP_DEVICETYPE, "");
            event.put(PTS_Device.JSON_PROP_BLESERVICE, characteristic.getService().getUuid().toString());
            event.put(PTS_Device.JSON_PROP_BLECHARACTERISTIC, characteristic.getUuid().toString());
            event.put(PTS_Device.JSON_PROP_EVENTDATA, eventValueString);
            PTS_Device.sendJavascript(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /// BLE scanning for bluetooth 4 devices
    public void handleScanForDevice(boolean bScanning, boolean bFirst)
    {
        // Starting a scan, or any first call, only mirrors the scan state to the parent; a stop
        // schedules a rescan after SCAN_WAIT.
        if (bScanning || bFirst)
            m_pParentDevice.setIsScanningForBleDevice(bScanning);
        else {
            m_pParentDevice.setIsScanningForBleDevice(false);
            // wait briefly and then scan again ..
            m_hHandlerForRescan.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Check if we're connected
                    if (m_pBluetoothGatt != null)
                        return;

                    // The rescan is skipped once m_pBluetoothGatt is set. Otherwise it is a
                    // follow-up scan that spends one retry.
                    scanLeDevice(true, false);
                }
            }, SCAN_WAIT);
        }

    }


    /**
     * Traced from a first call with no device found: scans start at 0, 6500, 13000, 19500 and
     * 26000 ms, and each stops 2500 ms later. The attempt at 32500 ms finds five retries used and
     * stops.
     */
    public void scanLeDevice(final boolean enable, boolean bFirst) {

        // The parent is told first, so for a refused scan the true flag set there is overwritten
        // with false below.
        handleScanForDevice(enable, bFirst);

        if (enable && bFirst) {
            // Reset scan counter
            m_nScanRetries = 0;
        }

        if (enable && (m_nScanRetries >= MAX_SCAN_RETRIES)) {
            // no scan starts, so the parent is told scanning has stopped
            m_pParentDevice.setIsScanningForBleDevice(false);
            return;
        }

        if (enable) {
            m_nScanRetries++;

            // Stops scanning after a pre-defined scan period.
            m_hHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (m_bScanning == false)
                        return;

                    m_bScanning = false;
                    m_pBluetoothAdapter.stopLeScan(mLeScanCallback);

                    handleScanForDevice(false, false);
                }
            }, SCAN_PERIOD);

            m_bScanning = true;
            m_pBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            // When bFirst is false, handleScanForDevice above has already queued a rescan for this
            // stop.
            m_bScanning = false;
            m_pBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // Device scan callback.
    protected BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    // Addresses that already have a gatt in m_aBluetoothGatt are ignored, so each
                    // device is connected once, and the scan keeps running.
                    if (_isGattInList(device))
                        return;

                    // Stop scanning once the device is detected ..
                    scanLeDevice(false, false);

                    Log.i("PTS_DevicePeripheral_BLE", "Found GATT server: " + device.toString());

                    if (device.toString().equalsIgnoreCase("00:00:5E:00:53:01")) {
                        Log.i("PTS_DevicePeripheral_BLE", "Found GATT server Attempting connection:" );
                    }

                    Log.i("PTS_DevicePeripheral_BLE", "Found GATT server: CALLING CONNECT TO GATT");
                    m_pParentDevice.getContext().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With autoConnect true, the stack keeps the connection pending until
                            // the device is reachable; results come back through mGattCallback.
                            BluetoothGatt pGatt = device.connectGatt(m_pParentDevice.getContext().getActivity().getApplicationContext(), true, mGattCallback);

                            m_aBluetoothGatt.add(pGatt);
                        }
                    });

                }
            };

    /**
     * The connected event type is used for both directions, and the flag carries the state. The
     * address comes from m_pBluetoothGatt; any exception, including one from a null gatt, is
     * printed and no event is sent.
     */
    protected void _sendBleConnectionChangeToJS(Boolean bConnected, String strServiceLastConnected) {

        JSONObject event = new JSONObject();
        try {
            event.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_BLE_CONNECTED);
            event.put(PTS_Device.JSON_PROP_EVENTTYPE_BLE_ADDRESS, m_pBluetoothGatt.getDevice().getAddress());
            event.put(PTS_Device.JSON_PROP_BLE_CONNECTED, bConnected);
            event.put(PTS_Device.JSON_PROP_EVENTTYPE_BLE_UUID, strServiceLastConnected);
            PTS_Device.sendJavascript(event);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares address strings against every stored gatt; a gatt still waiting in the UI-thread
     * runnable is not yet in the list.
     */
    protected boolean _isGattInList(final BluetoothDevice device) {

        // Are we already talking to this gatt device..?
        int nConnectedDevices = m_aBluetoothGatt.size();
        int nDevice = 0;

        Log.i("PTS_DevicePeripheral_BLE", "GATT FOUND size: " + nConnectedDevices + " LOOK FOR - " + device.getAddress());

        for (nDevice = 0; nDevice < nConnectedDevices; nDevice++) {

            BluetoothGatt pCheckGatt = m_aBluetoothGatt.get(nDevice);
            Log.i("PTS_DevicePeripheral_BLE", "GATT FOUND compare: " + pCheckGatt.getDevice().getAddress() + " - " + device.getAddress());
            if (pCheckGatt.getDevice().getAddress().equals(device.getAddress())) {
                Log.i("PTS_DevicePeripheral_BLE", "GATT FOUND");
                return true;
            }
        }

        return false;
    }


    /**
     * Queues a read whose result arrives in onCharacteristicRead; nothing is queued without
     * m_pBluetoothGatt.
     */
    public Boolean readCharacteristic(BluetoothGattCharacteristic aCharacteristic) {

        if (m_pBluetoothGatt == null)
            return false;

        m_pBluetoothGatt.readCharacteristic(aCharacteristic);
        return false;
    }

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Masking with 0xFF keeps negative bytes in 0..255 before they are split into high and low
     * nibbles, so {0x0A, (byte)0xFF} becomes "0AFF".
     */
    public static String bytesToHex(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];

        for ( int j = 0; j < bytes.length; j++ ) {

            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Writes each byte as a signed decimal followed by a space, so {10, (byte)0xFF} gives "10 -1
     * ".
     */
    public static String ByteArrayToString(byte[] ba)
    {
        StringBuilder hex = new StringBuilder(ba.length * 2);
        for (byte b : ba)
            hex.append(b + " ");

        return hex.toString();
    }

    /**
     * One advertising record; the constructor only logs its length, its type and its data bytes.
     */
    public static class AdRecord
    {
        public AdRecord(int length, int type, byte[] data)
        {
            String strData = "";

            try {

                strData = new String(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.d("DEBUG", "Length: " + length + " Type : " + type + " Data : " + ByteArrayToString(data));
        }

        // advertised data structure is a sequence of length, type, value.
        public static List<AdRecord> parseScanRecord(byte[] scanRecord)
        {
            List<AdRecord> records = new ArrayList<AdRecord>();

            int index = 0;
            // Each record starts with a length byte that covers the type byte and the data, so the
            // data is length minus one bytes after the type. For {2, 1, 6, 0}, length 2 gives type
            // 1 and data {6}; the index moves to 3, and the zero length there ends the loop.
            while (index < scanRecord.length) {
                int length = scanRecord[index++];
                //Zero value indicates that we are done with the record now
                if (length == 0) break;

                int type = scanRecord[index];
                //if the type is zero, then we are past the significant section of the data,
                // and we are thus done
                if (type == 0) break;

                // A length reaching past the end of the array still copies, because copyOfRange
                // pads the missing bytes with zeros.
                byte[] data = Arrays.copyOfRange(scanRecord, index+1, index+length);

                records.add(new AdRecord(length, type, data));
                //advance
                index += length;
            }

            return records;
        }
    }


}
