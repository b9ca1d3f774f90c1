/*
 * Drives a Bluetooth RFID reader through the RFIDFunctions library as an RFID peripheral of a
 * PTS_Device, and reports tags and trigger state to the JavaScript side as JSON.
 * findAvailableAddons must run first. It loads the peripheral's JSON settings, looks through the
 * bonded Bluetooth devices for a matching name, builds m_pReader for the configured HF or UHF band
 * and starts the polling thread. initialize, enable, readTag and writeToTag all need that reader
 * and return false without it. toggleRfidScan flips the scanning flag and sends trigger press or
 * release events, and the polling thread reads tags only while that flag is set. shutdown sets the
 * volatile shutdown flag that ends the thread, then terminates the reader and drops it.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReadException;
import de.renrator.exceptions.WriteException;
import de.renrator.functions.RFIDFunctions;
import de.renrator.interfaces.CommunicationInterface;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DevicePeripheral_RenraTorRfid extends PTS_DevicePeripheral_Rfid {

    public static String STR_LOG_TAG = "PTS_DevicePeripheral_RenraTorRfid";
    // Renrator Bluetooth search
    private static String BLUETOOTH_PAIRNAME_SEARCH			    = "iid";
    private static int	COMMTYPE_SERIAL						= 0;
    /**
     * Communication type handed to the RFIDFunctions constructor once a paired reader is found.
     */
    private static int	COMMTYPE_BLUETOOTH					= 2;
    private static int	POTOCOLTYPE_LEGIC					= 4098;     // LEGIC
    private static int	POTOCOLTYPE_IID_HF					= 3;        // IID HF
    private static int	POTOCOLTYPE_IID_UHF					= 4;        // IID UHF
    private static int	FREQ_HF								= 1356;     // HF
    private static int	FREQ_UHF							= 868;      // UHF

    /**
     * Sensor type passed to getSensorData when all membanks are scanned.
     */
    private static int	TELID_SENSORTYPE_HF				    = 0xFC;     // IID HF
    private static int	TELID_SENSORTYPE_UHF				= 0x00;     // IID UHF

    /**
     * Key of an optional boolean in the peripheral's JSON settings; when it is present it
     * overrides the band chosen in the constructor.
     */
    public static String JSON_PROP_RENRATOR_ISUHF 	    = "isuhf";

    private boolean m_bRegisteredForEvents              = false;
    /**
     * Volatile because shutdown writes it on the caller's thread while the polling thread reads it
     * on every pass.
     */
    private volatile boolean m_bDeviceShutDown          = false;
    private boolean m_bDeviceSupportsBeep               = false;
    /**
     * enable calls reconnectToReader while this is set; connecting, reconnecting and disconnecting
     * all clear it.
     */
    private boolean m_bReaderDisconnectedEventSet       = false;
    /**
     * Created only by findAvailableAddons and set back to null by _disconnectFromReader; the
     * public tag and scan methods check it for null before use.
     */
    private RFIDFunctions m_pReader                     = null;

    /**
     * Protocol, frequency and sensor type move together: either the HF trio (3, 1356, 0xFC) or the
     * UHF trio (4, 868, 0x00).
     */
    private int		m_nProtocol							= POTOCOLTYPE_IID_HF;
    private int		m_nFrequency						= FREQ_HF;
    private int	    m_nSensorType					    = TELID_SENSORTYPE_HF;

    /**
     * Starts from the HF trio and switches all three values to UHF when bIsUhf is true; the isuhf
     * setting can still replace them later in findAvailableAddons.
     */
    public PTS_DevicePeripheral_RenraTorRfid(boolean bIsUhf) {
        m_ePeripheralType = ePTS_PeripheralType.RenraTor;
        if (bIsUhf) {
            m_nProtocol = POTOCOLTYPE_IID_UHF;
            m_nFrequency = FREQ_UHF;
            m_nSensorType = TELID_SENSORTYPE_UHF;
        }
    }

    /**
     * Returns false only when _connectToReader reports failure, which includes the case where
     * findAvailableAddons has not built m_pReader yet; any exception thrown here is swallowed and
     * reported as success.
     */
    @Override
    public boolean initialize(PTS_Device parent) {
        try {
            m_pParentDevice = parent;
            boolean bConnectedToReader = _connectToReader();
            if (!bConnectedToReader) return false;
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean shutdown() {
        // Set first so that the polling thread leaves its loop and findAvailableAddons refuses to
        // run again.
        m_bDeviceShutDown = true;
        boolean bSuccess = _unregisterForEvents();
        if (!bSuccess) return false;

        // Only the unregister and disconnect results decide the return value; the result of
        // disable is replaced before it is read.
        bSuccess = disable();

        _deinitializeReader();
        // Terminates the reader, sets m_pReader to null and clears m_sName.
        bSuccess = _disconnectFromReader();
        if (!bSuccess) return false;
        return true;
    }

    @Override
    public boolean findAvailableAddons(PTS_Device parent) {
        System.out.println("TRACERPLUS findAvailableAddons - RenraTor RFID");

        // Find Renrator Bluetooth Reader
        if (m_bDeviceShutDown) { return false; }
        // Settings are loaded before the enabled check and before the reader is built, so an isuhf
        // value decides the protocol and frequency handed to the reader below.
        _initPeripheralParameters(parent);
        if (!getIsEnabled()) return false;

        boolean bConnectedToReader = false;
        try {
            // getDefaultAdapter returns null on hardware without Bluetooth; the resulting
            // NullPointerException lands in the catch and the method returns false.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> btPairedDevices = mBluetoothAdapter.getBondedDevices();

            // Find Renrator Bluetooth Reader among list of Paired Devices
            for (BluetoothDevice btPairedDevice : btPairedDevices) {
                // Only the device name is lowercased, so the match ignores case; a name such as
                // XIIDX becomes xiidx and matches. The first match ends the search.
                if (btPairedDevice.getName().toLowerCase().contains(BLUETOOTH_PAIRNAME_SEARCH)) {
                    bConnectedToReader = true;
                    break;
                }
            }
            if (!bConnectedToReader) return false;

            // Connect to reader
            m_pReader = new RFIDFunctions(parent.getContext().getContext(), COMMTYPE_BLUETOOTH);
            m_pReader.setProtocolType(m_nProtocol);
            m_pReader.setInterfaceType(m_nFrequency);

            if (m_pReader != null) {
                // Thread.start may be called only once per Thread object, so a second pass through
                // here throws IllegalThreadStateException, which the catch turns into false.
                m_tScanThread.start();
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Fails only when no reader exists, because _registerForEvents returns true whenever m_pReader
     * is set; m_bIsEnabled is raised only after that check.
     */
    @Override
    public boolean enable() {
        super.enable();
        if (m_bReaderDisconnectedEventSet) {
            reconnectToReader();
        }
        // Enable Reader before Scanning
        boolean bSuccess = _registerForEvents();
        if (!bSuccess) return false;
        m_bIsEnabled = true;
        return true;
    }

    /**
     * Same sequence as the plain enable, after the scan tuning values are passed to the base
     * class.
     */
    @Override
    public boolean enable(int intCcSys1BitRate, int intCcSys1MaxRssi, int intCcSys1MinRssi, ePTS_RfidScanStop eScanStop, ePTS_TagSession eSession, boolean bInventoryFlagA) {
        super.enable(intCcSys1BitRate, intCcSys1MaxRssi, intCcSys1MinRssi, eScanStop, eSession, bInventoryFlagA);
        if (m_bReaderDisconnectedEventSet) {
            reconnectToReader();
        }
        // Enable Reader before Scanning
        boolean bSuccess = _registerForEvents();
        if (!bSuccess) return false;
        m_bIsEnabled = true;
        return true;
    }

    /**
     * Succeeds even without a reader, because _unregisterForEvents returns true when m_pReader is
     * null.
     */
    @Override
    public boolean disable() {
        super.disable();

        // Disable Reader after Scanning
        boolean bSuccess = _unregisterForEvents();
        if (!bSuccess) return false;
        m_bIsEnabled = false;
        return true;
    }

    @Override
    public boolean writeToTag(String strBarcode, String strDataToWrite, PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemBank, StringBuilder sbResult, int nOffsetInBytes, int nLengthInBytes, String strPassword) {
        if (m_pReader == null) return false;
        // Write to tag
        boolean success = false;
        // The tag ID comes from the barcode string with all whitespace removed, e.g. "30 08 33"
        // becomes the bytes 0x30, 0x08, 0x33.
        byte[] bMessageID = hexStringToByteArray(strBarcode.replaceAll("\\s",""));
        // The hex data is padded to the full user membank size. The offset, length, membank and
        // password arguments are not used; the write always starts at byte 0.
        String strDataHex = String.format("%1$-" + (getUserMemoryBankByteCount() * 2) + "s", strDataToWrite).replace(' ', '0');
        // strDataHex is the input padded on the right to two hex digits per membank byte, with
        // spaces turned into '0'. For example, 4 membank bytes and "AB12" give "AB120000", which
        // is four bytes. Longer input is not cut, and any space inside the input also becomes '0'.
        byte[] bData = hexStringToByteArray(strDataHex);
        try {
            // An MssException puts its message into sbResult and leaves success false.
            success = m_pReader.writeBytes(bMessageID, 0, bData, false);
            if (success) {
                sbResult.append("Tag write successful");
            } else {
                sbResult.append("Tag write unsuccessful");
            }
        } catch (MssException e) {
            sbResult.append(e.getMessage());
            e.printStackTrace();
        }
        return success;
    }

    @Override
    public boolean readTag(String strBarcode, PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemBank, StringBuilder sbUserData, StringBuilder sbResult, int nOffsetInBytes, int nLengthInBytes, String strPassword) {
        if (m_pReader == null) return false;
        // Read from tag
        boolean success = false;
        byte[] bMessageID = hexStringToByteArray(strBarcode.replaceAll("\\s",""));
        byte bData[];
        try {
            // Reads the whole user membank from byte 0 and appends it as uppercase hex, two digits
            // per byte, so a byte of -1 appends "FF"; a null result counts as failure.
            bData = m_pReader.readBytes(bMessageID, 0, getUserMemoryBankByteCount());
            if (bData != null) {
                for (byte b : bData) {
                    sbUserData.append(String.format("%02X", b));
                }
                sbResult.append("Tag read successful");
                success = true;
            } else {
                sbResult.append("Tag read unsuccessful");
            }
        } catch (MssException e) {
            sbResult.append(e.getMessage());
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Packs each pair of hex digits into one byte, high digit first, e.g. "0A1F" gives 10 and 31.
     * Expects an even number of digits: with an odd count the last pass reads past the end and
     * charAt throws StringIndexOutOfBoundsException. A non-hex character gives -1 from
     * Character.digit, and that -1 is folded into the byte.
     */
    public static byte[] hexStringToByteArray(String str) {
        int len = str.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4)
                    + Character.digit(str.charAt(i+1), 16));
        }
        return data;
    }

    @Override
    public void toggleRfidScan() {
        // Without a reader the call changes nothing, so the scanning flag stays as it was.
        if (m_pReader == null) return;
        boolean bIsScanning = getIsScanning();
        if (bIsScanning) {
            _stopScanning(true);
        } else {
            _startScanning(true);
        }
    }

    /**
     * Sets the scanning flag before sending the trigger-press event so the polling thread can
     * begin reading; if building or sending the event throws, the flag is set back to false.
     */
    private void _startScanning(boolean bEnableEvents) {
        try {
            setIsScanning(true);
            try {
                JSONObject jsonScanTrigger = new JSONObject();
                jsonScanTrigger.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERPRESS);
                jsonScanTrigger.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_RENRATOR);
                jsonScanTrigger.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());
                PTS_Device.sendJavascript(jsonScanTrigger);
            } catch (JSONException e) {
                setIsScanning(false);
                e.printStackTrace();
            } catch (Exception e) {
                setIsScanning(false);
                e.printStackTrace();
            }
        } catch (Exception e) {
            setIsScanning(false);
            e.printStackTrace();
        }
    }

    /**
     * Clears the scanning flag first, then sends a trigger-release event; a failed send still
     * leaves scanning off.
     */
    private void _stopScanning(boolean bDisableEvents) {
        try {
            setIsScanning(false);
            try {
                JSONObject jsonScanTrigger = new JSONObject();
                jsonScanTrigger.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERRELEASE);
                jsonScanTrigger.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_RENRATOR);
                jsonScanTrigger.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, ePTS_DeviceMode.Rfid.ordinal());
                PTS_Device.sendJavascript(jsonScanTrigger);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every method does nothing or returns a fixed default of 0, false or null.
     */
    CommunicationInterface commInterface = new CommunicationInterface() {
        @Override
        public void clearDTR() {

        }

        @Override
        public void clearInBuffer() {

        }

        @Override
        public void clearRTS() {

        }

        @Override
        public void connect(String s) {

        }

        @Override
        public void disconnect() {

        }

        @Override
        public int getTimeout() {
            return 0;
        }

        @Override
        public boolean isConnected() {
            return false;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public boolean isDTR() {
            return false;
        }

        @Override
        public boolean isRTS() {
            return false;
        }

        @Override
        public byte[] read(byte b) throws ReadException {
            return null;
        }

        @Override
        public void setDTR() {

        }

        @Override
        public void setRTS() {

        }

        @Override
        public void setTimeout(int i) {

        }

        @Override
        public byte write(byte[] bytes, int i) throws WriteException {
            return 0;
        }
    };

    /**
     * Calls initialize only when the reader is not already connected, then records its port name
     * as this peripheral's name; returns false when there is no reader or when initialize throws.
     */
    private boolean _connectToReader() {
        if (m_pReader == null) { return false; }
        try {
            if (!m_pReader.isConnected()) {
                m_pReader.initialize();
            }

            m_bReaderDisconnectedEventSet = false;
            m_sName = m_pReader.getPortName();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Connection & Disconnection
    @Override
    public boolean reconnectToReader() {
        // Clears the disconnected flag and returns false in every case, and enable goes on to
        // register events regardless of that result.
        if (m_pReader == null) { return false; }
        try {
            m_bReaderDisconnectedEventSet = false;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Acts only while scanning: it sends a release event followed by a press event and leaves the
     * scanning flag on, so the client sees the scan restart after a tag mask change.
     */
    @Override
    public void handleTagMaskSet() {
        if (!getIsScanning()) { return; }
        _stopScanning(true);
        _startScanning(false);
    }

    // Parameters
    private void _initPeripheralParameters(PTS_Device parent) {
        // A null parent leaves the current band and settings unchanged; exceptions raised while
        // reading the JSON are swallowed.
        if (parent == null) { return; }
        try {
            JSONObject jsonPeripheralParams = parent.getJsonPropertiesForDeviceType(ePTS_PeripheralType.RenraTor);
            if (jsonPeripheralParams != null) {
                _initPeripheralParametersFromJson(jsonPeripheralParams);

                // Without the isuhf key the band from the constructor stays in place.
                if (jsonPeripheralParams.has(JSON_PROP_RENRATOR_ISUHF)) {
                    if (jsonPeripheralParams.getBoolean(JSON_PROP_RENRATOR_ISUHF)) {
                        m_nProtocol = POTOCOLTYPE_IID_UHF;
                        m_nFrequency = FREQ_UHF;
                        m_nSensorType = TELID_SENSORTYPE_UHF;
                    } else {
                        m_nProtocol = POTOCOLTYPE_IID_HF;
                        m_nFrequency = FREQ_HF;
                        m_nSensorType = TELID_SENSORTYPE_HF;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    // Reader Events
    private boolean _registerForEvents() {
        // Reports success whenever a reader exists; m_bRegisteredForEvents is not changed here.
        if (m_pReader == null) { return false; }
        if (m_bRegisteredForEvents) {
        }
        return true;
    }

    private boolean _unregisterForEvents() {
        // A missing reader counts as already unregistered, which lets shutdown and disable succeed
        // before findAvailableAddons has run.
        if (m_pReader == null) { return true; }
        try {
            m_bRegisteredForEvents = false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // Initialization of Reader/Antenna
    private boolean _deinitializeReader() {
        if (m_pReader == null) { }

        // Returns true in every case, with or without a reader.
        return true;
    }

    private boolean _disconnectFromReader() {
        // Returns false only if terminate throws, and in that case m_pReader and m_sName keep
        // their values.
        if (m_pReader == null) { return true; }
        try {
            m_bReaderDisconnectedEventSet = false;
            m_pReader.terminate();
            m_pReader = null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        m_sName = "";
        return true;
    }

    private void _initializeAntenna() {
        if (m_pReader == null) { }
    }


    private int _getTPRssiValueForDevice(short rawRssi) {
        int rssiValue = 0;
        // Shifting by 100 maps a negative raw value into a positive range before it is scaled
        // against the largest value seen so far.
        rawRssi = (short)(rawRssi + 100); // eg -70 + 100 = 30    or -30 + 100 = 70
        setMaxRssiValueIfGreater(rawRssi);
        // The division is done in double and the cast truncates, e.g. 30 against a maximum of 80
        // gives 37.5, which becomes 37.
        rssiValue = (int) ((double)rawRssi / getMaxRssiValue() * 100); // eg 70 / 80 = 87.5%
        return rssiValue;
    }

    // Polls the reader for tags while scanning is active
    Thread m_tScanThread = new Thread() {
        @Override
        public void run() {
            while (!m_bDeviceShutDown) {
                // The loop runs until the peripheral is shut down, and while scanning is off it
                // spins without sleeping. It polls the reader only while scanning is on and the
                // reader is connected and not in the middle of connecting.
                if (getIsScanning() && m_pReader.isConnected() && !m_pReader.isConnecting()) {

                    byte data[] = null;
                    TELIDSensorInfo sensorInfo = null;
                    try {
                        // Plain mode reads only the tag ID through identify. All-membank mode asks
                        // for the sensor data of the configured sensor type, takes the ID from it
                        // and keeps sensorInfo for the user-membank field below.
                        if (!getScanAllMemBanks()) {
                            data = m_pReader.identify();
                        } else {
                            sensorInfo = m_pReader.getSensorData(m_nSensorType);
                            if (sensorInfo != null) {
                                data = sensorInfo.getID_Bytes();
                            }
                        }
                    } catch (MssException e) {
                        // A read error is logged and the loop polls again at once.
                        Log.d("RenraTor", ": " + e.getMessage());
                        continue;
                    }

                    // A poll that finds no tag leaves data null, and nothing is sent.
                    if (data != null) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : data) {
                            sb.append(String.format("%02X", b));
                        }

                        // Send EventData as an array of JSONObjects (even if only one tag)
                        // - for backward compatibility and consistency with the client-side
                        JSONArray jsonArrayEvents = new JSONArray();
                        JSONObject jsonScanEvent = new JSONObject();
                        try {
                            jsonScanEvent.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                            jsonScanEvent.put(PTS_Device.JSON_PROP_EVENTDATA, sb.toString());
                            jsonScanEvent.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_RENRATOR);
                            // RSSI is always sent as -1, since no signal value is read on this
                            // path.
                            jsonScanEvent.put(PTS_Device.JSON_PROP_RFID_RSSI, -1);
                        } catch (JSONException e) {
                            // A JSONException here breaks out of the while loop, so the thread
                            // ends; because start cannot run twice, this thread reports no more
                            // tags.
                            break;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (getScanAllMemBanks()) {
                            try {
                                StringBuilder userMembank = new StringBuilder();
                                if (sensorInfo != null) {
                                    // Sensor values are joined with ';', e.g. the values 21.5 and
                                    // 80 give "21.5;80".
                                    for(String sensorValue:sensorInfo.getSensorValueStrings()) {
                                        if (userMembank.length() > 0) {
                                            userMembank.append(";");
                                        }
                                        userMembank.append(sensorValue);
                                    }
                                    jsonScanEvent.put(PTS_Device.JSON_PROP_RFID_USERMEMBANK, userMembank.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        jsonArrayEvents.put(jsonScanEvent);

                        // Each tag is sent at once as its own one-element array.
                        PTS_Device.sendJavascript(jsonArrayEvents);

                        // Automatically stop the scanner after one tag is read
                        if (getScanStop() == ePTS_RfidScanStop.eTagRead) {
                            // Stopping also sends the trigger-release event, and the loop then
                            // idles until scanning is turned on again.
                            _stopScanning(true);
                        }
                    }
                }
            }
        }
    };
}
