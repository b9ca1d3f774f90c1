/*
 * Connects a TSL RFID and barcode reader through the shared AsciiCommander and turns tag reads,
 * barcodes, trigger presses and connection changes into JSON events for PTS_Device.sendJavascript.
 * ReaderManager observers, the device-list activity and the stored serial number decide which
 * Reader becomes m_pReader, with USB readers preferred. The commander's state-change broadcast
 * then resets the reader, registers responders and pushes the trigger setup.
 * _enableTriggersForModes folds the RFID and barcode flags, the tag mask and the inherited scan
 * settings into a mode and switch actions, and a non-empty mask turns RFID reads into locating one
 * tag by signal strength. initialize must run first.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.midanor.tracerplus.licensing.TPDeviceMgr;
import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.uk.tsl.rfid.DeviceListActivity;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.commands.AlertCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.BarcodeCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.FindTagCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.InventoryCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.LockCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.ReadTransponderCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.SwitchActionCommand;
import com.uk.tsl.rfid.asciiprotocol.commands.WriteTransponderCommand;
import com.uk.tsl.rfid.asciiprotocol.device.ConnectionState;
import com.uk.tsl.rfid.asciiprotocol.device.IAsciiTransport;
import com.uk.tsl.rfid.asciiprotocol.device.Reader;
import com.uk.tsl.rfid.asciiprotocol.device.ReaderManager;
import com.uk.tsl.rfid.asciiprotocol.device.TransportType;
import com.uk.tsl.rfid.asciiprotocol.enumerations.AlertDuration;
import com.uk.tsl.rfid.asciiprotocol.enumerations.Databank;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession;
import com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchAction;
import com.uk.tsl.rfid.asciiprotocol.enumerations.SwitchState;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.IBarcodeReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ICommandResponseLifecycleDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ISignalStrengthCountDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ISignalStrengthReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ISwitchStateReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.ITransponderReceivedDelegate;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.SignalStrengthResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.SwitchResponder;
import com.uk.tsl.rfid.asciiprotocol.responders.TransponderData;
import com.uk.tsl.utils.HexEncoding;
import com.uk.tsl.utils.Observable;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_DevicePeripheral_TSL extends PTS_DevicePeripheral_Rfid {

    /**
     * Fallback clamp range for setRadioPower, used only when there is no reader or the reader
     * reports no device properties; the fields are public and not final, so other code can change
     * them.
     */
    public static int MAX_ANTENNA_XMIT_POWER = 30;
    public static int MIN_ANTENNA_XMIT_POWER = 5;

    /**
     * Tag for most Log.d calls in this class; a few debug lines log under the delegate's class
     * name or under "Read" and "TagCount".
     */
    public static String STR_LOG_TAG = "PTS_DevicePeripheral_TSL";
    /**
     * Compared against differences of System.nanoTime in the inventory responder's responseEnded,
     * so 400000000 means the short alert sounds at most once every 0.4 seconds while tags keep
     * arriving.
     */
    private static final long m_lAlertRepeatDelayMs = 400000000;
    /**
     * Set by the inventory responder when a tag passes its filters and cleared in responseBegan,
     * so responseEnded knows whether the last response held any tag.
     */
    private boolean mAnyTagSeen;

    /**
     * Short alert executed from responseEnded; created once in _registerForEvents.
     */
    private AlertCommand m_pAlertCommand;
    /**
     * Never executed here; it only listens, capturing barcode output (including scans started by
     * the trigger) and forwarding each barcode to JavaScript.
     */
    private BarcodeCommand m_pBarcodeResponder;
    /**
     * Created in _registerForEvents and reused for every mask change; sent with take-no-action set
     * so the reader stores the locate settings for the trigger's FIND_TAG action.
     */
    private FindTagCommand m_pFindTagCommand;
    /**
     * Holds the inventory settings pushed to the reader; _initInventoryCommand rewrites and
     * re-sends it whenever power, session or scan settings change.
     */
    private InventoryCommand m_pInventoryCommand;
    /**
     * Separate inventory command used to locate the masked tag once the reader has rejected
     * FindTagCommand.
     */
    private InventoryCommand m_pInventoryCommandForGeiger;
    /**
     * Never executed; it only listens for inventory output, including trigger-started scans, and
     * forwards each accepted tag to JavaScript.
     */
    private InventoryCommand m_pInventoryResponder;
    /**
     * Attached to the commander only while FindTagCommand locating is active; _registerForEvents,
     * setTagMask and _setFindTagCommandProps remove it otherwise.
     */
    private SignalStrengthResponder m_pSignalStrengthResponder;

    // Reader
    private Reader m_pReader = null;
    private Reader m_pLastUserDisconnectedReader = null;
    /**
     * Holds the settings for the trigger's READ action when all memory banks are scanned without a
     * mask.
     */
    private ReadTransponderCommand m_pReadCommand = null;
    /**
     * Listener counterpart of m_pReadCommand, reporting each trigger-driven read with its
     * user-bank data.
     */
    private ReadTransponderCommand m_pReadResponder = null;
    /**
     * Created once and reused; it feeds trigger states to mSwitchDelegate.
     */
    private SwitchResponder m_pSwitchResponder = null;
    /**
     * Mode last pushed to the reader's switch; switch actions are resent only when the newly
     * derived mode differs or an update is forced. Its ordinal goes out with every trigger event,
     * so reordering the enum changes what JavaScript receives.
     */
    private PTS_DevicePeripheral.ePTS_DeviceMode m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.None;

    /**
     * When true, the inventory responder skips EPCs already in m_aUniqueTransponders.
     */
    private boolean mUniquesOnly = false;
    /**
     * Counts tags reported since the last single trigger press; with the eTagRead scan stop, only
     * the first tag per press is reported.
     */
    private int m_nTagsSeen = 0;
    /**
     * Bounds of the raw signal values seen so far, starting at -35 and -70; they only ever widen,
     * and locate mode maps each reading to 0-100 between them.
     */
    private int m_nRangeMaximum = -35;
    private int m_nRangeMinimum = -70;
    /**
     * Stamped at construction and after each alert, so the first alert can sound as soon as 0.4
     * seconds have passed since the object was built.
     */
    private long m_lAlertLastIssueTime = System.nanoTime();
    /**
     * Keyed by EPC; replaced with an empty map on every single trigger press, so uniqueness only
     * holds within one press.
     */
    private HashMap<String, TransponderData> m_aUniqueTransponders = new HashMap<>();
    /**
     * Makes the settings overload of enable open the device chooser at most once per instance when
     * auto-connect is on and no serial number is stored.
     */
    private boolean m_bAutoConnectFirstTime = false;
    /**
     * Keeps _registerForEvents idempotent; cleared only by _unregisterForEvents.
     */
    private boolean m_bRegisteredForEvents = false;
    private boolean m_bDeviceShutDown = false;
    private boolean m_bDeviceSupportsBeep = false;
    /**
     * When set, enable reconnects even if the commander reports a connection; connect, reconnect
     * and disconnect all clear it.
     */
    private boolean m_bReaderDisconnectedEventSet = false;
    /**
     * True while the device-list activity is open; it stops onPause from disconnecting the reader
     * and stops handleReconnectPeripherals from opening a second chooser.
     */
    private boolean m_bIsSelectingReader = false;
    /**
     * Starts true and is cleared for good when the reader rejects FindTagCommand; after that,
     * locating uses m_pInventoryCommandForGeiger and the trigger's INVENTORY action.
     */
    private boolean m_bUseFindTagCommand = true;
    /**
     * An empty value means no reader is known, which makes initialize open the chooser instead of
     * waiting for a reader to appear.
     */
    private String m_sLastConnectedSerialNumber = "";
    /**
     * Serializes connect, reconnect, registration and teardown; initialize holds it across chooser
     * launch and reader-list refresh.
     */
    private Lock m_lock = new ReentrantLock();

    /**
     * Turns trigger states from the switch responder into trigger-press and trigger-release
     * events; any other state is ignored.
     */
    private final ISwitchStateReceivedDelegate mSwitchDelegate = new ISwitchStateReceivedDelegate() {
        @Override
        public void switchStateReceived(SwitchState state) {

            try {
                // A single press starts a new scan session: the tag count and unique-EPC map reset
                // before the press event is sent, so eTagRead and unique filtering restart per
                // press.
                if (state.equals(SwitchState.SINGLE)) {
                    m_nTagsSeen = 0;
                    m_aUniqueTransponders = new HashMap<String, TransponderData>();

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERPRESS);
                        jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                        jsonObject.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, m_eCurrentMode.ordinal());
                        PTS_Device.sendJavascript(jsonObject);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else if (state.equals(SwitchState.OFF)) {

                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_TRIGGERRELEASE);
                        jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                        jsonObject.put(PTS_Device.JSON_PROP_DATACOLLECTORMODE, m_eCurrentMode.ordinal());
                        PTS_Device.sendJavascript(jsonObject);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "switchStateReceived: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Any newly discovered reader triggers an auto-select, which may also connect it.
     */
    Observable.Observer<Reader> m_pAddedObserver = new Observable.Observer<Reader>() {
        @Override
        public void update(Observable<? extends Reader> observable, Reader reader) {
            _autoSelectReader(true);
        }
    };

    /**
     * A reader whose state changed is either dropped, if it is the current one and no longer
     * connected, or used as a cue to re-run auto-selection.
     */
    Observable.Observer<Reader> m_pUpdatedObserver = new Observable.Observer<Reader>() {
        @Override
        public void update(Observable<? extends Reader> observable, final Reader reader) {

            try {
                if (reader == m_pLastUserDisconnectedReader) {
                    m_pLastUserDisconnectedReader = null;
                }

                // Detaching the commander as well keeps it from sending commands to a dead reader;
                // the next auto-select can then pick a reader again.
                if (reader == m_pReader && !reader.isConnected()) {

                    m_pReader = null;
                    getCommander().setReader(m_pReader);
                } else {

                    _autoSelectReader(true);
                }
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "update: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Removal of the current reader clears it from this object and the commander, so the tag
     * methods return false until another reader is chosen.
     */
    Observable.Observer<Reader> m_pRemovedObserver = new Observable.Observer<Reader>() {
        @Override
        public void update(Observable<? extends Reader> observable, Reader reader) {

            try {
                if (reader == m_pLastUserDisconnectedReader) {
                    m_pLastUserDisconnectedReader = null;
                }

                if (reader == m_pReader) {

                    m_pReader = null;
                    getCommander().setReader(m_pReader);
                }
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "m_pRemovedObserver: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Handles the commander's state-change broadcast, which is the point where a reader becomes
     * usable or stops being usable.
     */
    private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getCommander().isConnected()) {

                    try
                    {
                        // Factory defaults reset the reader first, so registration and switch
                        // setup start from a known state; the forced trigger update below re-sends
                        // switch actions even though m_eCurrentMode still matches the last mode.
                        getCommander().executeCommand(new FactoryDefaultsCommand());
                        _registerForEvents();
                        _enableTriggersForModes(true);

                        m_sName = m_pReader.getDisplayName();

                        // Remembering the serial lets _autoSelectReader find this reader again
                        // later and keeps initialize from reopening the chooser.
                        setLastConnectedSerialNumber(m_pReader.getSerialNumber());

                        // Both event types are sent because the one device serves as both the RFID
                        // and the barcode peripheral.
                        _handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);
                        _handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (getCommander().getConnectionState() == ConnectionState.DISCONNECTED) {

                    m_sName = "";

                    _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_RFID_PERIPHERAL_CONNECTED);
                    _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);

                    // A reader whose last connect attempt failed is dropped along with the stored
                    // serial, so the next auto-connect opens the chooser instead of retrying it.
                    if (m_pReader != null && m_pReader.wasLastConnectSuccessful() == false) {
                        m_pReader = null;
                        setLastConnectedSerialNumber("");
                    }
                }
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "mCommanderMessageReceiver: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Locate mode through FindTagCommand: each percentage reading goes out as an RFID event whose
     * data is the tag mask and whose RSSI is the 0-100 value, wrapped in an array like the other
     * RFID events.
     */
    public ISignalStrengthReceivedDelegate m_pGetPercentageSignalDelegate = new ISignalStrengthReceivedDelegate() {
        @Override
        public void signalStrengthReceived(final Integer nValue) {

            try {
                Log.d(getClass().getName(), "PTS Geiger Level: " + String.valueOf(nValue));

                // The responder can report no value; nothing is sent then.
                if (nValue == null) {
                    return;
                }

                JSONArray jsonAry = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                int nRssi = nValue;
                String sMask = getTagMask();

                jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                jsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, sMask);
                jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                jsonObject.put(PTS_Device.JSON_PROP_RFID_RSSI, nRssi);

                jsonAry.put(jsonObject);
                PTS_Device.sendJavascript(jsonAry);
            }
            catch (JSONException ex)
            {
                Log.d(STR_LOG_TAG, "m_pGetPercentageSignalDelegate: Exception: " + ex.getMessage());
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "m_pGetPercentageSignalDelegate: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Maps a raw signal value into 0-100 against the widening observed range; it is not attached
     * to any responder in this class.
     */
    public ISignalStrengthReceivedDelegate m_pGetRawSignalDelegate = new ISignalStrengthReceivedDelegate() {
        @Override
        public void signalStrengthReceived(final Integer nValue) {
            if (nValue == null) {
                return;
            }

            try
            {
                JSONObject jsonObject = new JSONObject();
                int nRssi = 0;

                if (nValue < m_nRangeMinimum) {
                    m_nRangeMinimum = nValue;
                }

                if (nValue > m_nRangeMaximum) {
                    m_nRangeMaximum = nValue;
                }

                // Example with the initial range -70 to -35: a value of -50 gives (20 * 100) / 35
                // = 57 by integer division, and a value of -80 first lowers the minimum to -80 and
                // then gives 0.
                nRssi = (nValue - m_nRangeMinimum) * 100 / (m_nRangeMaximum - m_nRangeMinimum);

                String sMask = getTagMask();

                jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                jsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, sMask);
                jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                jsonObject.put(PTS_Device.JSON_PROP_RFID_RSSI, nRssi);

            }
            catch (JSONException ex)
            {
                Log.d(STR_LOG_TAG, "m_pGetRawSignalDelegate: Exception: " + ex.getMessage());
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "m_pGetRawSignalDelegate: Exception: " + ex.getMessage());
            }
        }
    };

    /**
     * Only logs the count that FindTagCommand reports.
     */
    public ISignalStrengthCountDelegate m_pGetRawSignalCountDelegate = new ISignalStrengthCountDelegate() {
        @Override
        public void signalStrengthCount(final Integer nValue) {
            Log.d(getClass().getName(), "PTS Geiger Count: " + String.valueOf(nValue));
        }
    };

    /**
     * Marks this peripheral as the TSL type that carries an RFID reader; barcode support comes
     * from the same device.
     */
    public PTS_DevicePeripheral_TSL()
    {
        m_ePeripheralType = ePTS_PeripheralType.TSL;
        m_bDoesHaveRfidReader = true;
    }

    /**
     * Loads settings from the parent, creates the commander once, and then chooses how to reach a
     * reader: the chooser when no serial is known, a fresh reader-list scan when no reader is
     * held, or a direct connect. Returns false only when the peripheral is disabled by
     * configuration; exceptions are logged and it still returns true.
     */
    @Override
    public boolean initialize(PTS_Device pParentDevice) {

        m_pParentDevice = pParentDevice;
        _initPeripheralParameters(pParentDevice);

        // Returning before _initTslCommander means a disabled peripheral never creates the
        // commander, and getCommander() returns its shared instance as it stands.
        if (m_bIsEnabled == false) {
            return false;
        }

        _initTslCommander();

        try
        {
            m_lock.lock();

            if (m_bAutoConnect == true) {

                if (m_sLastConnectedSerialNumber == null || m_sLastConnectedSerialNumber.isEmpty()) {
                    chooseTslDevice();
                }
                else {

                    // Clearing and re-initialising the list reports readers again through the
                    // added observer, whose auto-select connects the one matching the stored
                    // serial or a USB reader.
                    if (m_pReader == null) {
                        ReaderManager.sharedInstance().getReaderList().clearList(false);
                        ReaderManager.sharedInstance().initialiseList();
                    }
                    else if (m_pReader.isConnected() == false && m_pReader.isConnecting() == false) {
                        // Connects only when idle, so a connection already in progress is not
                        // restarted.
                        m_pReader.connect();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "findAvailableAddons: Exception: " + ex.getMessage());
        }
        finally {
            m_lock.unlock();
        }

        return true;
    }

    /**
     * Answers per data collector type from the two flags; any other type counts as disabled.
     */
    @Override
    public boolean getIsEnabled(PTS_DevicePeripheral.ePTS_DataCollectorType eType) {
        if (eType.equals(PTS_DevicePeripheral.ePTS_DataCollectorType.Barcode)) {
            return m_bIsEnabled_Barcode;
        }
        else if (eType.equals(PTS_DevicePeripheral.ePTS_DataCollectorType.RFID)) {
            return m_bIsEnabled_Rfid;
        }

        return false;
    }

    /**
     * Sets only this object's reader; callers that need commands to reach it must also call
     * getCommander().setReader, as handleActivityResult does.
     */
    public void setReader(Reader pReader) {
        m_pReader = pReader;
    }

    public Reader getReader() {
        return m_pReader;
    }

    /**
     * An empty serial makes initialize and the settings overload of enable open the chooser rather
     * than wait for a known reader.
     */
    public void setLastConnectedSerialNumber(String sSerialNumber) {
        m_sLastConnectedSerialNumber = sSerialNumber;
    }

    /**
     * A null parent or missing TSL properties leaves the defaults in place; parsing failures are
     * only logged.
     */
    private void _initPeripheralParameters(PTS_Device plugin) {
        if (plugin == null) {
            return;
        }

        try {

            JSONObject jsonParams = plugin.getJsonPropertiesForDeviceType(ePTS_PeripheralType.TSL);
            if (jsonParams != null) {
                _initPeripheralParametersFromJson(jsonParams);
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initPeripheralParameters: Exception: " + ex.getMessage());
        }
    }

    /**
     * Runs its setup only when the shared commander does not exist yet, so responders, reader-list
     * observers and the broadcast receiver are wired once per process, not once per peripheral.
     */
    private void _initTslCommander() {
        try {
            if (getCommander() == null) {
                AsciiCommander.createSharedInstance(m_pParentDevice.getContext().getContext());

                final AsciiCommander commander = getCommander();
                // Clearing first drops responders left from earlier use; the logger and
                // synchronous responder are added back before this class adds its own.
                commander.clearResponders();
                commander.addResponder(new LoggerResponder());
                commander.addSynchronousResponder();

                ReaderManager.create(m_pParentDevice.getContext().getContext());
                // The three observers keep m_pReader in step with readers appearing, changing and
                // disappearing; _deinitializeReader removes them again.
                ReaderManager.sharedInstance().getReaderList().readerAddedEvent().addObserver(m_pAddedObserver);
                ReaderManager.sharedInstance().getReaderList().readerUpdatedEvent().addObserver(m_pUpdatedObserver);
                ReaderManager.sharedInstance().getReaderList().readerRemovedEvent().addObserver(m_pRemovedObserver);

                // The receiver listens for the commander's state-change action, which drives
                // registration and connection events.
                LocalBroadcastManager.getInstance(m_pParentDevice.getContext().getContext()).registerReceiver(mCommanderMessageReceiver,
                        new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initTslCommander: Exception: " + ex.getMessage());
        }
    }

    /**
     * Tears down in a fixed order: stop broadcasts, disconnect, pause ReaderManager, remove
     * responders, disable, drop observers, and finally forget the reader. Always returns true;
     * failures are only logged.
     */
    @Override
    public boolean shutdown() {
        boolean bResult = true;

        try {

            // Set here only and never read in this class.
            m_bDeviceShutDown = true;

            try {
                LocalBroadcastManager.getInstance(m_pParentDevice.getContext().getContext()).unregisterReceiver(mCommanderMessageReceiver);

                // Leaving the reader connected while the chooser is open or when ReaderManager
                // itself caused the pause keeps that flow from losing its connection.
                if (getIsSelectingDevice() == false) {

                    if (ReaderManager.sharedInstance().didCauseOnPause() == false) {
                        if (m_pReader != null) {
                            m_pReader.disconnect();
                        }
                    }
                }

                ReaderManager.sharedInstance().onPause();
            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "shutdown: Exception: " + ex.getMessage());
            }

            // These steps run even if the block above failed, because that block catches its own
            // exceptions.
            _unregisterForEvents();
            disable();
            _deinitializeReader();
            _disconnectFromReader();

            m_pReader = null;

        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "shutdown: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Returns true at once when already fully enabled. Otherwise it reconnects if needed,
     * registers responders and applies switch actions. It returns false only when reconnect or
     * registration fails; exceptions are logged and the flags are then left unchanged.
     */
    @Override
    public boolean enable() {

        if (m_bIsEnabled == true && m_bIsEnabled_Rfid == true) {
            return true;
        }

        super.enable();
        boolean bResult = true;

        try {
            // The disconnect flag forces a reconnect even when the commander still claims a
            // connection.
            if (getCommander().isConnected() == false || m_bReaderDisconnectedEventSet == true) {
                if (reconnectToReader() == false) {
                    return false;
                }
            }

            if (_registerForEvents() == false) {
                return false;
            }

            _enableTriggersForModes(false);

            m_bIsEnabled = true;
            m_bIsEnabled_Rfid = true;
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Sets the flags before anything else, so a second call returns at once even if the first one
     * failed part way. Scan parameters go to the base class before registration so the inventory
     * and read commands pick them up.
     */
    @Override
    public boolean enable(int nPower, int nEpcByteCount, int nUserByteCount, PTS_DevicePeripheral_Rfid.ePTS_RfidScanStop eRfidScanStop, PTS_DevicePeripheral_Rfid.ePTS_TagSession eTagSession, boolean bScanAllMemBanks) {

        if (m_bIsEnabled == true && m_bIsEnabled_Rfid == true) {
            return true;
        }

        m_bIsEnabled = true;
        m_bIsEnabled_Rfid = true;

        super.enable(nPower, nEpcByteCount, nUserByteCount, eRfidScanStop, eTagSession, bScanAllMemBanks);
        boolean bResult = true;

        try {
            // Opens the chooser only on the first call per instance, and only when auto-connect is
            // on and no reader serial is stored.
            if (m_bAutoConnect == true && m_bAutoConnectFirstTime == false) {
                if (m_sLastConnectedSerialNumber == null || m_sLastConnectedSerialNumber.isEmpty()) {
                    m_bAutoConnectFirstTime = true;
                    chooseTslDevice();
                }
            }

            _registerForEvents();
            _enableTriggersForModes(false);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Returns true whether or not the enable inside succeeds; it skips the work when RFID is
     * already enabled.
     */
    public boolean enable_Rfid(int nPower, int nEpcByteCount, int nUserByteCount, PTS_DevicePeripheral_Rfid.ePTS_RfidScanStop eRfidScanStop, PTS_DevicePeripheral_Rfid.ePTS_TagSession eTagSession, boolean bScanAllMemBanks) {
        boolean bResult = true;

        try {
            if (m_bIsEnabled_Rfid == true) {
                return bResult;
            }

            enable(nPower, nEpcByteCount, nUserByteCount, eRfidScanStop, eTagSession, bScanAllMemBanks);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable_Rfid: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Changing the flag and then re-deriving the mode updates the switch's double-press action;
     * the method always returns true.
     */
    public boolean enable_Barcode() {
        boolean bResult = true;

        try {
            if (m_bIsEnabled_Barcode == true) {
                return bResult;
            }

            m_bIsEnabled_Barcode = true;
            _enableTriggersForModes(false);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable_Barcode: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * RFID enabling reuses the settings already held by the base class rather than taking new
     * ones.
     */
    @Override
    public boolean enable(ePTS_DataCollectorType ePeripheralType) {
        boolean bResult = false;
        try {
            if (ePeripheralType.equals(ePTS_DataCollectorType.Barcode)) {
                bResult = enable_Barcode();
            }
            else if (ePeripheralType.equals(ePTS_DataCollectorType.RFID)) {
                bResult = enable_Rfid(getRadioPower(), getEPCMemoryBankByteCount(), getUserMemoryBankByteCount(),
                                        getScanStop(), getTagSession(), getScanAllMemBanks());
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "enable: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Unknown types leave the result false.
     */
    @Override
    public boolean disable(ePTS_DataCollectorType ePeripheralType) {
        boolean bResult = false;
        try {
            if (ePeripheralType.equals(ePTS_DataCollectorType.Barcode)) {
                bResult = disable_Barcode();
            }
            else if (ePeripheralType.equals(ePTS_DataCollectorType.RFID)) {
                bResult = disable_Rfid();
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "disable: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Clears only the overall flag after the responders are removed; the RFID and barcode flags
     * keep their values, so later type-specific calls still see them set.
     */
    @Override
    public boolean disable() {

        super.disable();
        boolean bResult = true;

        try
        {
            if (_unregisterForEvents() == false) {
                return false;
            }

            m_bIsEnabled = false;
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "disable: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * The switch is reconfigured for the remaining mode, e.g. barcode-only sets both presses to
     * BARCODE.
     */
    public boolean disable_Rfid() {
        boolean bResult = true;

        try {
            if (m_bIsEnabled_Rfid == false) {
                return bResult;
            }

            m_bIsEnabled_Rfid = false;
            _enableTriggersForModes(false);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "disable_Rfid: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    /**
     * Dropping barcode leaves an RFID-only mode whose double press is OFF.
     */
    public boolean disable_Barcode() {
        boolean bResult = true;

        try {
            if (m_bIsEnabled_Barcode == false) {
                return bResult;
            }

            m_bIsEnabled_Barcode = false;
            _enableTriggersForModes(false);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "disable_Barcode: Exception: " + ex.getMessage());
        }

        return bResult;
    }


    /**
     * Clamps the requested power, stores it through the base class, then pushes it to the reader
     * through whichever command is active.
     */
    @Override
    public void setRadioPower(int nOutputPower) {

        try {
            // The reader's own carrier power limits win when they are known; otherwise the 5 to 30
            // fallback applies, e.g. 40 with no reader becomes 30.
            if (m_pReader != null && m_pReader.getDeviceProperties() != null) {
                if (nOutputPower < m_pReader.getDeviceProperties().getMinimumCarrierPower()) {
                    nOutputPower = m_pReader.getDeviceProperties().getMinimumCarrierPower();
                } else if (nOutputPower > m_pReader.getDeviceProperties().getMaximumCarrierPower()) {
                    nOutputPower = m_pReader.getDeviceProperties().getMaximumCarrierPower();
                }
            } else {
                if (nOutputPower < MIN_ANTENNA_XMIT_POWER) {
                    nOutputPower = MIN_ANTENNA_XMIT_POWER;
                } else if (nOutputPower > MAX_ANTENNA_XMIT_POWER) {
                    nOutputPower = MAX_ANTENNA_XMIT_POWER;
                }
            }


            super.setRadioPower(nOutputPower);

            // With a mask set, the locate commands carry the power; without one, the stored
            // inventory command is rebuilt with the new power.
            boolean bUseFindTagCommand = (getTagMask() != null && getTagMask().length() > 0);

            if (bUseFindTagCommand) {
                _setFindTagCommandProps();
            }
            else {
                _initInventoryCommand();
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "setRadioPower: Exception: " + ex.getMessage());
        }
    }

    /**
     * Derives the device mode from the two enable flags and the tag mask, then sends switch single
     * and double press actions and sets up the matching read or inventory commands. The mode does
     * not encode getScanAllMemBanks or m_bUseFindTagCommand, so a change to either alone reaches
     * the switch only through a forced call. Does nothing while the commander's reader is
     * disconnected.
     */
    private void _enableTriggersForModes(boolean bForceUpdate) {

        try {

            if (getCommander().getReader().isConnected() == false) {
                return;
            }

            // Any non-empty mask means locate mode, whether or not barcode is also enabled.
            boolean bUseFindTagCommand = (getTagMask() != null && getTagMask().length() > 0);

            PTS_DevicePeripheral.ePTS_DeviceMode eOldMode = m_eCurrentMode;

            if (m_bIsEnabled_Rfid == true && m_bIsEnabled_Barcode == true) {
                if (bUseFindTagCommand) {
                    m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.RfidGeiger;
                }
                else {
                    m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.Rfid_And_Barcode;
                }
            }
            else if (m_bIsEnabled_Rfid == true && m_bIsEnabled_Barcode == false) {
                if (bUseFindTagCommand) {
                    m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.RfidGeiger;
                }
                else {
                    m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.Rfid;
                }
            }
            else if (m_bIsEnabled_Rfid == false && m_bIsEnabled_Barcode == true) {
                m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.Barcode;
            }
            else {
                m_eCurrentMode = PTS_DevicePeripheral.ePTS_DeviceMode.None;
            }

            // Switch actions are sent only on a mode change or when forced, e.g. after the factory
            // reset in the connect handler.
            if (eOldMode.equals(m_eCurrentMode) == false || bForceUpdate == true) {

                SwitchActionCommand switchCmd = SwitchActionCommand.synchronousCommand();
                switchCmd.setAsynchronousReportingEnabled(TriState.YES);

                // Example: RFID and barcode enabled, mask "E200", find-tag supported gives
                // RfidGeiger with single press FIND_TAG and double press BARCODE; with no mask and
                // all banks scanned it gives Rfid_And_Barcode with READ on single press.
                if (m_bIsEnabled_Rfid == true && m_bIsEnabled_Barcode == true) {

                    if (bUseFindTagCommand) {
                        if (m_bUseFindTagCommand) {
                            switchCmd.setSinglePressAction(SwitchAction.FIND_TAG);
                        }
                        else {
                            switchCmd.setSinglePressAction(SwitchAction.INVENTORY);
                        }
                    }
                    else {
                        if (getScanAllMemBanks()) {
                            switchCmd.setSinglePressAction(SwitchAction.READ);
                        }
                        else {
                            switchCmd.setSinglePressAction(SwitchAction.INVENTORY);
                        }
                    }

                    switchCmd.setDoublePressAction(SwitchAction.BARCODE);
                }
                else if (m_bIsEnabled_Rfid == true && m_bIsEnabled_Barcode == false) {

                    if (bUseFindTagCommand) {
                        if (m_bUseFindTagCommand) {
                            switchCmd.setSinglePressAction(SwitchAction.FIND_TAG);
                        }
                        else {
                            switchCmd.setSinglePressAction(SwitchAction.INVENTORY);
                        }
                    }
                    else {
                        if (getScanAllMemBanks()) {
                            switchCmd.setSinglePressAction(SwitchAction.READ);
                        }
                        else {
                            switchCmd.setSinglePressAction(SwitchAction.INVENTORY);
                        }
                    }

                    // In RFID-only mode the double press does nothing, so barcode scans cannot
                    // start from the trigger.
                    switchCmd.setDoublePressAction(SwitchAction.OFF);
                }
                else if (m_bIsEnabled_Rfid == false && m_bIsEnabled_Barcode == true) {
                    switchCmd.setSinglePressAction(SwitchAction.BARCODE);
                    switchCmd.setDoublePressAction(SwitchAction.BARCODE);
                }
                else {
                    switchCmd.setSinglePressAction(SwitchAction.OFF);
                    switchCmd.setDoublePressAction(SwitchAction.OFF);
                }

                getCommander().executeCommand(switchCmd);



                // Locate mode needs no read or inventory setup here because
                // _setFindTagCommandProps configures it.
                if (m_bIsEnabled_Rfid == true) {

                    if (bUseFindTagCommand == false) {
                        if (getScanAllMemBanks()) {
                            _initReadCommand();
                            _initReadResponder();
                        }
                        else {
                            _initInventoryCommand();
                            _initInventoryResponder();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_enableTriggersForModes: Exception: " + ex.getMessage());
        }
    }

    /**
     * Writes hex data to one tag chosen by its EPC, with a synchronous command and a one-off
     * delegate that records per-tag errors. Returns true only when the command succeeds and at
     * least one tag answered without error; the outcome text is appended to sErrorMessage.
     */
    @Override
    public boolean writeToTag(final String sTagId, final String sData, final PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemoryBank, final StringBuilder sErrorMessage, int nMemoryOffset, int nMemoryBytes, String sAccessPassword) {

        if (m_pReader == null) {
            return false;
        }

        boolean success = false;

        try {
            WriteTransponderCommand writeCmd = WriteTransponderCommand.synchronousCommand();
            writeCmd.setResetParameters(TriState.YES);
            // The select matches sTagId starting 32 bits into memory, with 4 bits per hex
            // character, e.g. a 24-character EPC gives a 96-bit select.
            writeCmd.setSelectOffset(32);
            writeCmd.setSelectLength(sTagId.length() * 4);
            writeCmd.setSelectData(sTagId);
            // Select and query use session 2 with target B, the same values as in readTag and
            // lockTag.
            writeCmd.setSelectAction(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
            writeCmd.setSelectTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget.SESSION_2);
            writeCmd.setQuerySelect(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect.ALL);
            writeCmd.setQuerySession(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession.SESSION_2);
            writeCmd.setQueryTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget.TARGET_B);
            // Power is fixed at 30 for this operation, independent of setRadioPower.
            writeCmd.setOutputPower(30);

            // An empty password becomes eight zeros; a null password throws, and the message lands
            // in sErrorMessage.
            if (sAccessPassword.isEmpty() == false) {
                writeCmd.setAccessPassword(sAccessPassword);
            }
            else {
                writeCmd.setAccessPassword("00000000");
            }

            // Length is half the byte count, e.g. 24 hex characters give 12 bytes and a length of
            // 6.
            writeCmd.setData(HexEncoding.stringToBytes(sData));
            writeCmd.setLength(writeCmd.getData().length / 2);

            // A negative offset defaults to 0 for the user and reserved banks and to 2 for the EPC
            // bank, where the EPC follows two leading words.
            if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eUser)) {
                writeCmd.setBank(Databank.USER);
                writeCmd.setOffset(nMemoryOffset < 0 ? 0 : nMemoryOffset);
            }
            else if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eReserved)) {
                writeCmd.setBank(Databank.RESERVED);
                writeCmd.setOffset(nMemoryOffset < 0 ? 0 : nMemoryOffset);
            }
            else if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eEPC)) {
                writeCmd.setBank(Databank.ELECTRONIC_PRODUCT_CODE);
                writeCmd.setOffset(nMemoryOffset < 0 ? 2 : nMemoryOffset);
            }

            // A one-element array lets the anonymous delegate set a flag that this method reads
            // after the command returns.
            final boolean[] bTransponderRead = {false};

            writeCmd.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
                public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                    String sError = "";

                    sError += transponder.getAccessErrorCode() == null ? "" : ("\n" + transponder.getAccessErrorCode().getDescription() + " (EA)");
                    sError += transponder.getBackscatterErrorCode() == null ? "" : ("\n" + transponder.getBackscatterErrorCode().getDescription() + " (EB)");

                    if (sError.length() > 0) {
                        sErrorMessage.append(sError);

                        String sDebug = "Error: " + sError + "\n";
                        Log.d(STR_LOG_TAG, sDebug);
                    }
                    else {
                        bTransponderRead[0] = true;
                    }
                }
            });

            getCommander().executeCommand(writeCmd);
            // Command success alone is not enough; some tag must also have answered without an
            // access or backscatter error.
            success = (writeCmd.isSuccessful() && bTransponderRead[0]);

            if (success) {
                sErrorMessage.append("Tag write successful");
            }
            else {
                if (bTransponderRead[0] == false) {
                    sErrorMessage.append("No tags found to write.");
                }
            }

        }
        catch (Exception ex) {
            success = false;
            sErrorMessage.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "writeToTag: Exception: " + ex.getMessage());
        }

        return success;
    }

    /**
     * Reads one bank of the tag whose EPC is sTagId and appends the hex data to sData and a status
     * to sErrorMessage. Returns true only when the command succeeds and some tag answered without
     * error.
     */
    @Override
    public boolean readTag(final String sTagId, final PTS_DevicePeripheral_Rfid.ePTS_MemBank eMemoryBank, final StringBuilder sData, final StringBuilder sErrorMessage, int nMemoryOffset, int nMemoryBytes, String sAccessPassword) {

        if (m_pReader == null) {
            return false;
        }

        boolean success = false;

        try {

            ReadTransponderCommand readCmd = ReadTransponderCommand.synchronousCommand();
            // Inventory-only is turned off so the command returns bank data, not just EPCs.
            readCmd.setInventoryOnly(TriState.NO);
            readCmd.setOutputPower(30);
            // The select compares sTagId against the EPC bank from bit 32 on, with 4 bits per hex
            // character.
            readCmd.setSelectOffset(32);
            readCmd.setSelectLength(sTagId.length() * 4);
            readCmd.setSelectData(sTagId);
            readCmd.setSelectBank(Databank.ELECTRONIC_PRODUCT_CODE);
            // Set additional command options
            readCmd.setSelectAction(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
            readCmd.setSelectTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget.SESSION_2);
            readCmd.setQuerySelect(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect.ALL);
            readCmd.setQuerySession(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession.SESSION_2);
            readCmd.setQueryTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget.TARGET_B);

            if (sAccessPassword.isEmpty() == false) {
                readCmd.setAccessPassword(sAccessPassword);
            }
            else {
                readCmd.setAccessPassword("00000000");
            }

            // Each bank fills in its own defaults when offset or length are negative, e.g. a
            // 64-byte configured user bank gives offset 0 and length 32, while TID defaults to
            // offset 0 and length 2.
            if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eUser)) {
                readCmd.setBank(Databank.USER);

                if (nMemoryOffset < 0) {
                    nMemoryOffset = 0;
                }

                if (nMemoryBytes < 0) {
                    nMemoryBytes = getUserMemoryBankByteCount() / 2;
                }
            }
            else if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eReserved)) {
                readCmd.setBank(Databank.RESERVED);

                if (nMemoryOffset < 0) {
                    nMemoryOffset = 0;
                }

                if (nMemoryBytes < 0) {
                    nMemoryBytes = 4;
                }
            }
            else if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eEPC)) {
                readCmd.setBank(Databank.ELECTRONIC_PRODUCT_CODE);

                if (nMemoryOffset < 0) {
                    nMemoryOffset = 2;
                }

                if (nMemoryBytes < 0) {
                    nMemoryBytes = getEPCMemoryBankByteCount() / 2;
                }
            }
            else if (eMemoryBank.equals(PTS_DevicePeripheral_Rfid.ePTS_MemBank.eTID)) {
                readCmd.setBank(Databank.TRANSPONDER_IDENTIFIER);

                if (nMemoryOffset < 0) {
                    nMemoryOffset = 0;
                }

                if (nMemoryBytes < 0) {
                    nMemoryBytes = 2;
                }
            }
            else {
                // Any other bank throws; the message is appended to sErrorMessage and the method
                // returns false.
                throw new Exception("Invalid lock bank.");
            }

            readCmd.setOffset(nMemoryOffset);
            readCmd.setLength(nMemoryBytes);

            final boolean[] bTransponderRead = {false};

            readCmd.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
                public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                    // display the data retrieved from the read command (if any)

                    byte[] dataBytes = transponder.getReadData();
                    String sResult = dataBytes == null ? "" : HexEncoding.bytesToString(dataBytes);

                    String sError = "";
                    sError += transponder.getAccessErrorCode() == null ? "" : ("\n" + transponder.getAccessErrorCode().getDescription() + " (EA)");
                    sError += transponder.getBackscatterErrorCode() == null ? "" : ("\n" + transponder.getBackscatterErrorCode().getDescription() + " (EB)");

                    if (sError.length() > 0) {
                        sErrorMessage.append(sError);
                    }
                    else {
                        bTransponderRead[0] = true;
                    }

                    // Data is appended even when the transponder reports an error, and answers
                    // from several tags are concatenated into sData.
                    sData.append(sResult);
                }
            });

            getCommander().executeCommand(readCmd);
            // Both conditions must hold, as in writeToTag.
            success = (readCmd.isSuccessful() && bTransponderRead[0]);

            if (success) {
                sErrorMessage.append("Tag read successful");
            }
            else {
                if (bTransponderRead[0] == false) {
                    sErrorMessage.append("No tags read.");
                }
            }
        }
        catch (Exception ex) {
            success = false;
            sErrorMessage.append(ex.getMessage());
            Log.d(STR_LOG_TAG, "readTag: Exception: " + ex.getMessage());
        }

        return success;
    }

    /**
     * Builds a 20-bit lock payload as a binary string: ten mask bits, then ten action bits, each
     * half split into 2-bit fields for the kill password, access password, EPC, TID and user banks
     * in that order. Example: EPC lock gives 00001000000000100000, which is 32800 or hex 8020. An
     * unknown bank or lock type makes the method return 0.
     */
    public static int _getLockBitsPayload(ePTS_LockBank eLockBank, ePTS_LockType eLockType) {

        int nPayload = 0;

        try
        {
            // Action bits: lock 10, unlock 00, permanent lock 11, permanent unlock 01; any other
            // type leaves the string empty.
            String sCommandType = eLockType.equals(ePTS_LockType.eLock) ? "10" :
                    (eLockType.equals(ePTS_LockType.eUnlock) ? "00" :
                            (eLockType.equals(ePTS_LockType.ePermaLock) ? "11" :
                                    eLockType.equals(ePTS_LockType.ePermaUnLock) ? "01" : ""));

            // Lock and unlock set only the first mask bit of the field, and both permanent types
            // set both bits.
            String sCommandMask = eLockType.equals(ePTS_LockType.eLock) ? "10" :
                    (eLockType.equals(ePTS_LockType.eUnlock) ? "10" : "11");

            // The field's position in each half depends on the bank, e.g. the kill password sits
            // in the two leftmost bits of each half and the user bank in the two rightmost.
            String sTypeAry = eLockBank.equals(ePTS_LockBank.eEPC) ? "0000" + sCommandMask + "0000" + "0000"
                    + sCommandType + "0000" :
                    (eLockBank.equals(ePTS_LockBank.eTID) ? "000000" + sCommandMask + "00" +
                            "000000" + sCommandType + "00" :
                            (eLockBank.equals(ePTS_LockBank.eUser) ? "00000000" + sCommandMask +
                                    "00000000" + sCommandType :
                                    (eLockBank.equals(ePTS_LockBank.eAccessPassword) ? "00" + sCommandMask + "000000"
                                            + "00" + sCommandType + "000000" :
                                            (eLockBank.equals(ePTS_LockBank.eKillPassword) ? sCommandMask + "00000000" +
                                                    sCommandType + "00000000" : ""))));

            // The bank check comes first, so an unknown bank reports a bank error even when the
            // type is also unknown; both exceptions are swallowed and the result stays 0.
            if (sTypeAry == null || sTypeAry.isEmpty()) {
                throw new Exception("No Lock Bank Specified");
            }
            else if (sCommandType == null || sCommandType.isEmpty()) {
                throw new Exception("No Lock Type Specified");
            }

            System.out.println(sTypeAry);

            // Base-2 parsing of at most 20 digits always fits in an int.
            nPayload = Integer.parseInt(sTypeAry, 2);
        }
        catch(Exception ex) {

        }

        return nPayload;
    }

    /**
     * Left-pads with zeros up to length, e.g. "8020" with length 5 gives "08020"; longer inputs
     * come back unchanged.
     */
    public String padLeftZeros(String inputString, int length) {
        if (inputString.length() >= length) {
            return inputString;
        }
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length - inputString.length()) {
            sb.append('0');
        }
        sb.append(inputString);

        return sb.toString();
    }

    /**
     * Applies a lock action to the tag whose EPC is sTagId, using the same select, query, power
     * and password handling as writeToTag. Returns true only when the command succeeds and some
     * tag answered without error.
     */
    @Override
    public boolean lockTag(final String sTagId, final PTS_DevicePeripheral_Rfid.ePTS_LockBank eLockBank, final PTS_DevicePeripheral_Rfid.ePTS_LockType eLockType, String sAccessPassword, final StringBuilder sErrorMessage) {

        if (m_pReader == null) {
            return false;
        }

        boolean success = false;

        try {

            LockCommand lockCmd = LockCommand.synchronousCommand();
            lockCmd.setResetParameters(TriState.YES);
            lockCmd.setSelectOffset(32);
            lockCmd.setSelectLength(sTagId.length() * 4);
            lockCmd.setSelectData(sTagId);
            lockCmd.setSelectAction(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
            lockCmd.setSelectTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget.SESSION_2);
            lockCmd.setQuerySelect(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySelect.ALL);
            lockCmd.setQuerySession(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession.SESSION_2);
            lockCmd.setQueryTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.QueryTarget.TARGET_B);
            lockCmd.setOutputPower(30);

            if (sAccessPassword.isEmpty() == false) {
                lockCmd.setAccessPassword(sAccessPassword);
            }
            else {
                lockCmd.setAccessPassword("00000000");
            }

            // The payload goes out as five hex digits, e.g. EPC lock gives 32800, hex "8020",
            // padded to "08020"; an unknown bank or type gives "00000".
            lockCmd.setLockPayload(padLeftZeros(Integer.toString(_getLockBitsPayload(eLockBank, eLockType), 16), 5));

            final boolean[] bTransponderRead = {false};

            lockCmd.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
                public void transponderReceived(TransponderData transponder, boolean moreAvailable) {
                    String sError = "";

                    sError += transponder.getAccessErrorCode() == null ? "" : ("\n" + transponder.getAccessErrorCode().getDescription() + " (EA)");
                    sError += transponder.getBackscatterErrorCode() == null ? "" : ("\n" + transponder.getBackscatterErrorCode().getDescription() + " (EB)");

                    if (sError.length() > 0) {
                        sErrorMessage.append(sError);

                        String sDebug = "Error: " + sError + "\n";
                        Log.d(STR_LOG_TAG, sDebug);
                    }
                    else {
                        bTransponderRead[0] = true;
                    }
                }
            });

            getCommander().executeCommand(lockCmd);
            success = (lockCmd.isSuccessful() && bTransponderRead[0]);

            if (success) {
                sErrorMessage.append("Tag lock successful");
            }
            else {
                if (bTransponderRead[0] == false) {
                    sErrorMessage.append("No tags found to write.");
                }
            }

        }
        catch (Exception ex) {
            success = false;
            sErrorMessage.append(ex.getMessage());
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * Stores the mask and switches into or out of locate mode.
     */
    @Override
    public void setTagMask(String sTagMask) {

        try {
            super.setTagMask(sTagMask);
            boolean bUseFindTagCommand = (getTagMask() != null && getTagMask().length() > 0);

            if (bUseFindTagCommand) {
                _setFindTagCommandProps();
            }
            else {
                // Clearing the mask sends the find-tag command with reset parameters and
                // take-no-action off, detaches the signal-strength responder and recomputes the
                // mode to leave locate mode. The command is created in _registerForEvents, so
                // clearing earlier throws and is only logged.
                if (getCommander().isConnected()) {
                    m_pFindTagCommand.setResetParameters(TriState.YES);
                    m_pFindTagCommand.setTakeNoAction(TriState.NO);
                    getCommander().executeCommand(m_pFindTagCommand);
                    getCommander().removeResponder(m_pSignalStrengthResponder);

                    _enableTriggersForModes(false);
                }
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "setTagMask: Exception: " + ex.getMessage());
        }
    }

    /**
     * Starts a connection on the current reader under the lock and clears the disconnect flag;
     * true means the call did not throw, not that the reader connected.
     */
    @Override
    public boolean connectToReader() {

        if (m_pReader == null) {
            return false;
        }

        boolean bReturn = true;

        try
        {
            m_lock.lock();

            if (m_pReader != null) {
                m_pReader.connect();
            }

            m_bReaderDisconnectedEventSet = false;
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_connectToReader: Exception: " + ex.getMessage());
            bReturn = false;
        }
        finally {
            m_lock.unlock();
        }

        return bReturn;
    }

    /**
     * Same steps as connectToReader.
     */
    @Override
    public boolean reconnectToReader() {
        if (m_pReader == null) {
            return false;
        }

        try
        {
            m_lock.lock();

            if (m_pReader != null) {
                m_pReader.connect();
            }

            m_bReaderDisconnectedEventSet = false;
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "reconnectToReader: Exception: " + ex.getMessage());

            return false;
        }
        finally {
            m_lock.unlock();
        }

        return false;
    }

    /**
     * Disconnects the current reader without removing responders or observers.
     */
    @Override
    public boolean disconnect() {

        return _disconnectFromReader();
    }

    /**
     * Creates the switch responder, alert, inventory, find-tag and barcode objects once, then
     * attaches the listeners if the commander is connected. Needs a reader, and returns true at
     * once if already registered.
     */
    private boolean _registerForEvents() {

        if (m_pReader == null) {
            return false;
        }

        if (m_bRegisteredForEvents) {
            return true;
        }

        boolean bReturn = true;

        try {
            m_lock.lock();

            try {
                if (m_pSwitchResponder == null) {
                    m_pSwitchResponder = new SwitchResponder();
                    m_pSwitchResponder.setSwitchStateReceivedDelegate(mSwitchDelegate);
                }

                if (m_pAlertCommand == null)
                {
                    m_pAlertCommand = new AlertCommand();
                    m_pAlertCommand.setDuration(AlertDuration.SHORT);
                }

                _initInventoryCommand();
                _initInventoryResponder();
                _initTagFindCommand();
                _initBarcodeCommand();

                // The signal-strength responder is removed here so a fresh registration starts
                // outside locate mode; _setFindTagCommandProps adds it back when a mask is set.
                if (getCommander().isConnected()) {

                    getCommander().addResponder(m_pInventoryResponder);
                    getCommander().addResponder(m_pBarcodeResponder);
                    getCommander().addResponder(m_pSwitchResponder);
                    getCommander().removeResponder(m_pSignalStrengthResponder);
                }

                // The flag is set even when the commander was not connected and no responder was
                // added.
                m_bRegisteredForEvents = true;

            }
            catch (Exception ex) {
                Log.d(STR_LOG_TAG, "_registerForEvents: Exception: " + ex.getMessage());
                bReturn = false;
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_registerForEvents: Exception: " + ex.getMessage());
            bReturn = false;
        }
        finally {
            m_lock.unlock();
        }
        return bReturn;
    }

    /**
     * Pushes the settings for the trigger's READ action: a plain session 0 target A read of the
     * user bank with no select. Returns the command's success, or false when there is no reader or
     * no connection.
     */
    public boolean _initReadCommand() {

        if (m_pReader == null) {
            return false;
        }

        boolean bSuccess = false;

        try {
            if (getCommander().isConnected() == false) {
                return false;
            }

            if (m_pReadCommand == null) {
                m_pReadCommand = new ReadTransponderCommand();
            }

            m_pReadCommand.setOutputPower(getRadioPower());
            m_pReadCommand.setInventoryOnly(TriState.YES);
            m_pReadCommand.setQuerySelect(QuerySelect.ALL);
            m_pReadCommand.setQuerySession(com.uk.tsl.rfid.asciiprotocol.enumerations.QuerySession.SESSION_0);
            m_pReadCommand.setQueryTarget(QueryTarget.TARGET_A);
            // Null data and -1 offset and length clear any select left from earlier mask-based
            // commands.
            m_pReadCommand.setSelectData(null);
            m_pReadCommand.setSelectOffset(-1);
            m_pReadCommand.setSelectLength(-1);
            m_pReadCommand.setSelectAction(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectAction.NOT_SPECIFIED);
            m_pReadCommand.setSelectTarget(com.uk.tsl.rfid.asciiprotocol.enumerations.SelectTarget.NOT_SPECIFIED);
            m_pReadCommand.setBank(Databank.USER);
            m_pReadCommand.setOffset(0);
            // The length is half the configured user-bank byte count, e.g. 32 bytes give 16.
            m_pReadCommand.setLength(getUserMemoryBankByteCount() / 2);
            // Take-no-action is set so the reader keeps these settings for later trigger reads
            // instead of reading now.
            m_pReadCommand.setTakeNoAction(TriState.YES);
            getCommander().executeCommand(m_pReadCommand);
            bSuccess = m_pReadCommand.isSuccessful();
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initReadCommand: Exception: " + ex.getMessage());
        }

        return bSuccess;
    }

    /**
     * Builds the read listener once and attaches it to the commander on every call; it always
     * returns false.
     */
    public boolean _initReadResponder() {
        if (m_pReader == null) {
            return false;
        }

        try {
            if (m_pReadResponder == null) {
                m_pReadResponder = new ReadTransponderCommand();
                // Capturing non-library responses lets this listener see reads started by the
                // trigger rather than by a command sent from this code.
                m_pReadResponder.setCaptureNonLibraryResponses(true);

                m_pReadResponder.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
                    public void transponderReceived(TransponderData p_pTransponder, boolean p_moreAvailable) {

                        // With the eTagRead scan stop, only the first tag after a trigger press is
                        // reported.
                        if (getScanStop().equals(ePTS_RfidScanStop.eTagRead)) {
                            if (m_nTagsSeen > 0) {
                                return;
                            }
                        }

                        // display the data retrieved from the read command (if any)
                        byte[] single_byte = p_pTransponder.getReadData();

                        if (single_byte != null) {
                            String single_String = HexEncoding.bytesToString(single_byte);
                        }

                        byte[] dataBytes = p_pTransponder.getReadData();
                        // A read without bank data still reports the tag, with the text "No data!"
                        // in the user-bank field.
                        String sResult = (dataBytes == null ? "No data!" : HexEncoding.bytesToString(dataBytes));

                        String sError = "";

                        sError += p_pTransponder.getAccessErrorCode() == null ? "" : ("\n" + p_pTransponder.getAccessErrorCode().getDescription() + " (EA)");
                        sError += p_pTransponder.getBackscatterErrorCode() == null ? "" : ("\n" + p_pTransponder.getBackscatterErrorCode().getDescription() + " (EB)");

                        if (sError.length() > 0) {
                        }

                        m_nTagsSeen++;

                        JSONArray jsonAry = new JSONArray();
                        JSONObject jsonObject = new JSONObject();

                        try {
                            jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                            jsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, p_pTransponder.getEpc());
                            jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                            // The user-bank hex sits beside the EPC so JavaScript gets both from
                            // one event.
                            jsonObject.put(PTS_Device.JSON_PROP_RFID_USERMEMBANK, sResult);
                            jsonObject.put(PTS_Device.JSON_PROP_RFID_RSSI, p_pTransponder.getRssi());
                            jsonAry.put(jsonObject);
                        }
                        catch (JSONException ex) {
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (jsonAry.length() > 0) {
                            PTS_Device.sendJavascript(jsonAry);
                        }

                    }
                });
            }

            getCommander().addResponder(m_pReadResponder);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initReadResponder: Exception: " + ex.getMessage());
        }

        return false;
    }

    /**
     * Rewrites the stored inventory command from the current session, power and scan settings and
     * sends it with take-no-action set, so the reader keeps them for trigger scans. Does nothing
     * while disconnected.
     */
    private void _initInventoryCommand() {

        try {

            if (getCommander().isConnected() == false) {
                return;
            }

            if (m_pInventoryCommand == null) {
                m_pInventoryCommand = new InventoryCommand();
            }

            m_pInventoryCommand.setResetParameters(TriState.YES);
            m_pInventoryCommand.setIncludeTransponderRssi(TriState.YES);
            m_pInventoryCommand.setIncludeChecksum(TriState.YES);
            m_pInventoryCommand.setIncludePC(TriState.YES);
            m_pInventoryCommand.setIncludeDateTime(TriState.YES);

            // A session value outside S0 to S3 leaves the session as the parameter reset left it.
            if (getTagSession().equals(ePTS_TagSession.S0)) {
                m_pInventoryCommand.setQuerySession(QuerySession.SESSION_0);
            }
            else if (getTagSession().equals(ePTS_TagSession.S1)) {
                m_pInventoryCommand.setQuerySession(QuerySession.SESSION_1);
            }
            else if (getTagSession().equals(ePTS_TagSession.S2)) {
                m_pInventoryCommand.setQuerySession(QuerySession.SESSION_2);
            }
            else if (getTagSession().equals(ePTS_TagSession.S3)) {
                m_pInventoryCommand.setQuerySession(QuerySession.SESSION_3);
            }

            m_pInventoryCommand.setOutputPower(getRadioPower());

            // Scanning all banks reports only the strongest tag and turns off inventory-only, so
            // bank data can come back.
            if (getScanAllMemBanks()) {
                m_pInventoryCommand.setFilterStrongest(TriState.YES);
                m_pInventoryCommand.setInventoryOnly(TriState.NO);
            }
            else {
                m_pInventoryCommand.setFilterStrongest(TriState.NO);
                m_pInventoryCommand.setInventoryOnly(TriState.YES);
            }

            m_pInventoryCommand.setUseAlert(TriState.NO);
            m_pInventoryCommand.setTakeNoAction(TriState.YES);
            getCommander().executeCommand(m_pInventoryCommand);
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_initInventoryCommand: Exception: " + ex.getMessage());
        }
    }

    /**
     * Creates the inventory listener once and attaches it on every call, while the lifecycle
     * delegate is replaced on every call.
     */
    private void _initInventoryResponder() {

        try {

            if (m_pInventoryResponder == null) {
                m_pInventoryResponder = new InventoryCommand();
                m_pInventoryResponder.setCaptureNonLibraryResponses(true);

                m_pInventoryResponder.setTransponderReceivedDelegate(new ITransponderReceivedDelegate() {
                    public void transponderReceived(TransponderData p_pTransponder, boolean p_moreAvailable) {

                        // Tags without an EPC are skipped, as are repeat EPCs when unique
                        // filtering is on.
                        if (p_pTransponder.getEpc() != null && (mUniquesOnly == false || m_aUniqueTransponders.containsKey(p_pTransponder.getEpc()) == false)) {

                            mAnyTagSeen = true;

                            // True when the reader rejected FindTagCommand and a mask is set,
                            // meaning the inventory output is being used to locate the masked tag.
                            boolean bUseFindTagCommand = (m_bUseFindTagCommand == false && getTagMask().isEmpty() == false);

                            // In that locate path eTagRead does not stop reporting, so repeated
                            // readings can drive the signal display.
                            if (getScanStop().equals(ePTS_RfidScanStop.eTagRead)) {
                                if (m_nTagsSeen > 0 && bUseFindTagCommand == false) {
                                    return;
                                }
                            }

                            JSONArray jsonAry = new JSONArray();

                            // If the RSSI cannot be read, the current range minimum stands in,
                            // which maps to 0 in locate mode.
                            int nRssi = m_nRangeMinimum;

                            try {
                                nRssi = (int)p_pTransponder.getRssi();
                            }
                            catch (Exception ex) {
                                nRssi = m_nRangeMinimum;
                            }

                            if (bUseFindTagCommand) {
                                if (nRssi < m_nRangeMinimum) {
                                    m_nRangeMinimum = nRssi;
                                }

                                if (nRssi > m_nRangeMaximum) {
                                    m_nRangeMaximum = nRssi;
                                }

                                try {
                                    // Same scaling as the raw signal delegate, e.g. -42 within -70
                                    // to -35 gives 28 * 100 / 35 = 80; the catch covers a
                                    // zero-width range.
                                    nRssi = (nRssi - m_nRangeMinimum) * 100 / (m_nRangeMaximum - m_nRangeMinimum);
                                }
                                catch (Exception ex) {
                                    nRssi = m_nRangeMinimum;
                                }
                            }

                            String sTID = (p_pTransponder.getTidData() == null) ? "" : HexEncoding.bytesToString(p_pTransponder.getTidData());
                            String sUserMemory = (p_pTransponder.getReadData() != null ? HexEncoding.bytesToString(p_pTransponder.getReadData()) : "");
                            String sEPC = p_pTransponder.getEpc();
                            String sRSSI = String.format(Locale.US, "\nRSSI: %d  PC: %04X  CRC: %04X", p_pTransponder.getRssi(), p_pTransponder.getPc(), p_pTransponder.getCrc());

                            final String sTidLog = "EPC: " + sEPC + sRSSI + "\nTID: " + sTID + "\n# " + m_nTagsSeen;
                            final String sUserLog = "User: " + sEPC + sRSSI + "\nUser: " + sUserMemory + "\n# " + m_nTagsSeen;

                            Log.d("Read", sTidLog);
                            Log.d("Read", sUserLog);

                            m_nTagsSeen++;

                            // The EPC is recorded only after it passes the filter, so the first
                            // sighting in a press is always reported.
                            if (mUniquesOnly) {
                                m_aUniqueTransponders.put(p_pTransponder.getEpc(), p_pTransponder);
                            }

                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_RFID);
                                jsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, p_pTransponder.getEpc());
                                jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                                jsonObject.put(PTS_Device.JSON_PROP_RFID_RSSI, nRssi);
                                jsonAry.put(jsonObject);
                            }
                            catch (JSONException ex) {
                                return;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // Locate beeping only starts for a strength above 0, so a reading at
                            // the range minimum stays silent.
                            if (bUseFindTagCommand) {
                                if (nRssi > 0) {
                                    startlocatebeepingTimer(nRssi);
                                }
                            }

                            if (jsonAry.length() > 0) {
                                PTS_Device.sendJavascript(jsonAry);
                            }
                        }

                        // A response has ended when no more transponders follow, which is when the
                        // running count is logged.
                        if (!p_moreAvailable) {
                            Log.d("TagCount", String.format("Tags seen: %s", m_nTagsSeen));
                        }
                    }
                });
            }

            // Brackets each inventory response: responseBegan clears mAnyTagSeen and responseEnded
            // decides whether to sound the alert.
            m_pInventoryResponder.setResponseLifecycleDelegate(new ICommandResponseLifecycleDelegate() {

                public void responseEnded() {
                    if (mAnyTagSeen) {
                        long interval = System.nanoTime() - m_lAlertLastIssueTime;
                        // m_lAlertLastIssueTime is only updated when the alert goes out.
                        if (interval > m_lAlertRepeatDelayMs) {
                            getCommander().executeCommand(m_pAlertCommand);

                            m_lAlertLastIssueTime = System.nanoTime();
                        }
                    }

                    // When disabled, only the local object's take-no-action flag is cleared;
                    // nothing is sent until the command is next executed, as in
                    // _unregisterForEvents.
                    if (m_bIsEnabled == false) {
                        if (mAnyTagSeen == false) {
                            TriState value = m_pInventoryCommand.getTakeNoAction();
                        }

                        m_pInventoryCommand.setTakeNoAction(TriState.NO);
                    }
                }

                public void responseBegan() {
                    mAnyTagSeen = false;
                }
            });

            getCommander().addResponder(m_pInventoryResponder);
        }
        catch (Exception ex) {

            Log.d(STR_LOG_TAG, "_initInventoryResponder: Exception: " + ex.getMessage());
        }
    }

    /**
     * Creates the find-tag command and its signal-strength responder together, so both are either
     * null or wired to the percentage and count delegates.
     */
    private void _initTagFindCommand() {

        try {

            if (m_pFindTagCommand == null) {
                m_pFindTagCommand = FindTagCommand.synchronousCommand();
                m_pSignalStrengthResponder = new SignalStrengthResponder();
                m_pSignalStrengthResponder.setPercentageSignalStrengthReceivedDelegate(m_pGetPercentageSignalDelegate);
                m_pSignalStrengthResponder.setSignalStrengthCountDelegate(m_pGetRawSignalCountDelegate);
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initTagFindCommand: Exception: " + ex.getMessage());
        }
    }

    /**
     * Puts the reader into locate mode for the current mask, preferring FindTagCommand and falling
     * back to a masked inventory command when the reader rejects it. Does nothing while
     * disconnected.
     */
    private void _setFindTagCommandProps() {

        try {

            if (getCommander().isConnected() == false) {
                return;
            }

            if (m_bUseFindTagCommand) {

                // The find-tag command is first sent reset, with no select, and the signal
                // listener is removed, so the earlier locate state is cleared before the new mask
                // is applied.
                m_pFindTagCommand.setResetParameters(TriState.YES);
                m_pFindTagCommand.setTakeNoAction(TriState.YES);
                getCommander().executeCommand(m_pFindTagCommand);
                getCommander().removeResponder(m_pSignalStrengthResponder);

                // The switch is updated before this command's outcome is known, so it uses the
                // earlier value of m_bUseFindTagCommand.
                _enableTriggersForModes(false);

                m_pFindTagCommand.setResetParameters(TriState.YES);
                // The select covers the mask from bit 32 on, 4 bits per hex character, e.g.
                // "E2801160" gives 32 bits.
                m_pFindTagCommand.setSelectData(getTagMask());
                m_pFindTagCommand.setSelectLength(getTagMask().length() * 4);
                m_pFindTagCommand.setSelectOffset(32);
                m_pFindTagCommand.setOutputPower(getRadioPower());
                m_pFindTagCommand.setTakeNoAction(TriState.YES);
                getCommander().executeCommand(m_pFindTagCommand);
                getCommander().addResponder(m_pSignalStrengthResponder);

                // A failure clears the flag for the rest of this object's life, so later masks go
                // straight to the inventory fallback below.
                m_bUseFindTagCommand = m_pFindTagCommand.isSuccessful();
            }

            // Also runs straight after a failed find-tag attempt, so the fallback is configured in
            // the same call.
            if (m_bUseFindTagCommand == false) {

                if (m_pInventoryCommandForGeiger == null) {
                    m_pInventoryCommandForGeiger = InventoryCommand.synchronousCommand();
                }

                m_pInventoryCommandForGeiger.setResetParameters(TriState.YES);
                m_pInventoryCommandForGeiger.setTakeNoAction(TriState.YES);
                m_pInventoryCommandForGeiger.setIncludeTransponderRssi(TriState.YES);
                m_pInventoryCommandForGeiger.setQuerySession(QuerySession.SESSION_0);
                m_pInventoryCommandForGeiger.setQueryTarget(QueryTarget.TARGET_B);
                m_pInventoryCommandForGeiger.setInventoryOnly(TriState.NO);
                m_pInventoryCommandForGeiger.setSelectData(getTagMask());
                m_pInventoryCommandForGeiger.setSelectOffset(32);
                m_pInventoryCommandForGeiger.setSelectLength(getTagMask().length() * 4);
                // The select on session 0 puts only the masked tag in the state that the target B
                // query reads.
                m_pInventoryCommandForGeiger.setSelectAction(SelectAction.DEASSERT_SET_B_NOT_ASSERT_SET_A);
                m_pInventoryCommandForGeiger.setSelectTarget(SelectTarget.SESSION_0);
                m_pInventoryCommandForGeiger.setOutputPower(getRadioPower());
                m_pInventoryCommandForGeiger.setUseAlert(TriState.NO);
                getCommander().executeCommand(m_pInventoryCommandForGeiger);
                m_pInventoryCommandForGeiger.isSuccessful();
            }

        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_setFindTagCommandProps: Exception: " + ex.getMessage());
        }

    }

    /**
     * Builds the barcode listener once; unlike RFID events, each barcode goes to JavaScript as a
     * single object, not an array.
     */
    private void _initBarcodeCommand() {

        try {

            if (m_pBarcodeResponder == null) {
                m_pBarcodeResponder = new BarcodeCommand();
                m_pBarcodeResponder.setCaptureNonLibraryResponses(true);

                m_pBarcodeResponder.setUseEscapeCharacter(TriState.YES);

                m_pBarcodeResponder.setBarcodeReceivedDelegate(new IBarcodeReceivedDelegate() {
                    public void barcodeReceived(final String message) {
                        try {

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_BARCODE);
                            jsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, message);
                            jsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, PTS_DevicePeripheral.JSON_PROP_DEVICETYPE_PERIPHERAL_TSL);
                            // Barcode events carry no mode or RSSI, only the decoded text and the
                            // device type.
                            PTS_Device.sendJavascript(jsonObject);
                        }
                        catch (JSONException ex) {
                            return;
                        }
                    }
                });

            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_initBarcodeCommand: Exception: " + ex.getMessage());
        }
    }

    /**
     * Stops trigger-driven output by re-sending the inventory command with take-no-action off and
     * detaching the inventory, barcode and switch listeners. With no reader it does nothing and
     * returns true; the registration flag is cleared even when the commander is not connected.
     */
    private boolean _unregisterForEvents() {

        if (m_pReader == null) {
            return true;
        }

        boolean bReturn = true;

        try {

            m_lock.lock();

            if(getCommander().isConnected())
            {
                m_pInventoryCommand.setTakeNoAction(TriState.NO);
                getCommander().executeCommand(m_pInventoryCommand);
                getCommander().removeResponder(m_pInventoryResponder);
                getCommander().removeResponder(m_pBarcodeResponder);
                getCommander().removeResponder(m_pSwitchResponder);
            }

            m_bRegisteredForEvents = false;
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_unregisterForEvents: Exception: " + ex.getMessage());
            bReturn = false;
        }
        finally {
            m_lock.unlock();
        }

        return bReturn;
    }

    /**
     * Removes the three reader-list observers added in _initTslCommander; with no reader it does
     * nothing and returns true.
     */
    private boolean _deinitializeReader() {

        if (m_pReader == null) {
            return true;
        }

        boolean bReturn = true;

        try
        {
            m_lock.lock();
            ReaderManager.sharedInstance().getReaderList().readerAddedEvent().removeObserver(m_pAddedObserver);
            ReaderManager.sharedInstance().getReaderList().readerUpdatedEvent().removeObserver(m_pUpdatedObserver);
            ReaderManager.sharedInstance().getReaderList().readerRemovedEvent().removeObserver(m_pRemovedObserver);
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_deinitializeReader: Exception: " + ex.getMessage());
            bReturn = false;
        }
        finally {
            m_lock.unlock();
        }

        return bReturn;
    }

    /**
     * Disconnects under the lock and clears the disconnect flag; with no reader it returns true
     * without doing anything.
     */
    private boolean _disconnectFromReader() {

        if (m_pReader == null) {
            return true;
        }

        boolean bReturn = true;

        try {

            m_lock.lock();
            m_bReaderDisconnectedEventSet = false;

            if (m_pReader.isConnected()) {
                m_pReader.disconnect();
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_disconnectFromReader: Exception: " + ex.getMessage());
            bReturn = false;
        }
        finally {
            m_lock.unlock();
        }

        return bReturn;
    }

    /**
     * Shifts a raw value by 100 and gives it as a percentage of the largest shifted value seen,
     * e.g. -60 becomes 40, and with a maximum of 50 the result is 80; any failure gives 0.
     */
    private int _getTPRssiValueForDevice(short value) {
        double returnValue = 0;

        int rssi = (short) (value + 100);

        try {
            setMaxRssiValueIfGreater(rssi);
            returnValue = (double) rssi / getMaxRssiValue() * 100.0;
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_getTPRssiValueForDevice: Exception: " + ex.getMessage());
            returnValue = 0;
        }

        return (int)returnValue;
    }

    /**
     * Every command in this class goes through the commander's shared instance, so all TSL
     * peripherals in the process share one connection and one responder list.
     */
    public AsciiCommander getCommander() {

        return AsciiCommander.sharedInstance();
    }

    /**
     * Chooses m_pReader from the reader list and connects it when asked: a USB reader always wins,
     * otherwise an idle non-USB reader whose serial matches the stored one. A current non-USB
     * reader is swapped out when a USB reader appears. Does nothing while a device is being
     * selected or before initialize sets the parent.
     */
    private void _autoSelectReader(boolean shouldConnect) {

        try {

            if (m_pParentDevice == null) {
                return;
            }

            if (m_bIsSelectingDevice == true) {
                return;
            }

            Reader usbReader = null;
            Reader serialReader = null;
            boolean bFound = false;

            // Only the first USB reader in the list is considered.
            if (ReaderManager.sharedInstance().getReaderList().list().size() >= 1) {
                // Get the first USB reader - or null if none
                for (Reader reader : ReaderManager.sharedInstance().getReaderList().list()) {

                    if (reader.hasTransportOfType(TransportType.USB)) {

                        usbReader = reader;
                        bFound = true;
                        break;
                    }
                }

                // The serial match runs only when no reader is held, so an existing non-USB reader
                // is never swapped for another non-USB reader.
                if (m_pReader == null && bFound == false) {
                    for (Reader reader : ReaderManager.sharedInstance().getReaderList().list()) {

                        if (reader.hasTransportOfType(TransportType.USB) == true) {
                            continue;
                        }

                        if (reader != null && reader.getSerialNumber() != null && m_sLastConnectedSerialNumber != null && reader.getSerialNumber().equals(m_sLastConnectedSerialNumber)) {
                            if (reader.isConnecting() == false && reader.isConnected() == false) {
                                serialReader = reader;
                                break;
                            }
                        }
                    }
                }

            }

            // Whichever reader is chosen is also given to the commander, so commands follow the
            // selection.
            if (m_pReader == null) {
                if (usbReader != null) {
                    m_pReader = usbReader;
                    getCommander().setReader(m_pReader);
                }
                else if (serialReader != null) {
                    m_pReader = serialReader;
                    getCommander().setReader(m_pReader);
                }
            }
            else {

                IAsciiTransport pActiveTransport = m_pReader.getActiveTransport();
                // Switching to USB disconnects the old reader first.
                if (pActiveTransport != null && pActiveTransport.type() != TransportType.USB && usbReader != null && bFound == true) {
                    m_pReader.disconnect();
                    m_pReader = usbReader;
                    getCommander().setReader(m_pReader);
                }
            }

            // A reader already connecting is left alone, and a connect is attempted only when its
            // transport is missing or disconnected.
            if (m_pReader != null && m_pReader.isConnecting() == false) {

                if (m_pReader.getActiveTransport() == null ||
                        m_pReader.getActiveTransport().connectionStatus().value() == ConnectionState.DISCONNECTED)
                {

                    if (shouldConnect == true) {

                        // Readers limited to one transport reconnect over the transport they last
                        // used, when known; otherwise connect() is called without a transport.
                        if (m_pReader.allowMultipleTransports() == false && m_pReader.getLastTransportType() != null) {
                            m_pReader.connect(m_pReader.getLastTransportType());
                        }
                        else {
                            m_pReader.connect();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "_autoSelectReader: Exception: " + ex.getMessage());
        }
    }

    /**
     * Stops state broadcasts and pauses ReaderManager; the reader stays connected while the
     * chooser is open or when ReaderManager caused the pause.
     */
    @Override
    public void handleAppOnPause(Context context) {

        try {

            LocalBroadcastManager.getInstance(context).unregisterReceiver(mCommanderMessageReceiver);

            if (m_bIsSelectingReader == false) {

                if (ReaderManager.sharedInstance().didCauseOnPause() == false) {
                    if (m_pReader != null) {
                        m_pReader.disconnect();
                    }
                }
            }

            ReaderManager.sharedInstance().onPause();
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "handleAppOnPause: Exception: " + ex.getMessage());
        }
    }

    /**
     * Restores broadcasts, resumes and refreshes the reader list, then auto-selects a reader.
     */
    @Override
    public void handleAppOnResume(Context context) {

        try {

            LocalBroadcastManager.getInstance(context).registerReceiver(mCommanderMessageReceiver,
                    new IntentFilter("TSLAsciiCommanderStateChangedNotification"));

            // The flag is read before onResume is called, and when ReaderManager caused the pause,
            // auto-select picks a reader without connecting it.
            boolean bDidCauseOnPause = ReaderManager.sharedInstance().didCauseOnPause();
            ReaderManager.sharedInstance().onResume();
            ReaderManager.sharedInstance().updateList();

            _autoSelectReader(bDidCauseOnPause == true ? false : true);
            // Any chooser that was open is treated as closed once the app resumes.
            m_bIsSelectingReader = false;
        }
        catch (Exception ex) {
            Log.d(STR_LOG_TAG, "handleAppOnResume: Exception: " + ex.getMessage());
        }
    }

    /**
     * A lost connection opens the chooser unless one is already open; failures are ignored.
     */
    @Override
    public void handleReconnectPeripherals(Boolean isConnected) {

        try {
            if (m_bIsSelectingReader == false && isConnected == false) {
                chooseTslDevice();
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Applies the chooser's result: depending on the action, it disconnects the previous reader,
     * clears it, or selects the chosen one and saves its serial through TPDeviceMgr.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Must match the request code passed in chooseTslDevice.
        if (requestCode == 21316) {

            try {

                m_bIsSelectingReader = false;

                if (resultCode == android.app.Activity.RESULT_OK) {

                    Reader pPreviousReader = getReader();

                    // The index refers to ReaderManager's current list, so the list must not
                    // change between opening the chooser and handling its result.
                    final int deviceIndex = data.getExtras().getInt(DeviceListActivity.EXTRA_DEVICE_INDEX);
                    final Reader pSelectedReader = ReaderManager.sharedInstance().getReaderList().list().get(deviceIndex);
                    final int nDeviceAction = data.getExtras().getInt(DeviceListActivity.EXTRA_DEVICE_ACTION);

                    if (pPreviousReader != null) {

                        // Change and disconnect both drop the old connection; only disconnect
                        // leaves no reader selected.
                        if (nDeviceAction == DeviceListActivity.DEVICE_CHANGE || nDeviceAction == DeviceListActivity.DEVICE_DISCONNECT) {

                            pPreviousReader.disconnect();

                            if (nDeviceAction == DeviceListActivity.DEVICE_DISCONNECT) {
                                setReader(null);
                            }
                        }
                    }

                    // Selecting a reader does not connect it here; the stored serial is updated
                    // later by the connect broadcast.
                    if (nDeviceAction == DeviceListActivity.DEVICE_CHANGE || nDeviceAction == DeviceListActivity.DEVICE_CONNECT) {

                        setReader(pSelectedReader);
                        getCommander().setReader(pSelectedReader);

                        TPDeviceMgr deviceMgr = new TPDeviceMgr(m_pParentDevice.getContext());
                        deviceMgr.saveUsedPeripheral("peripheral_tsl", pSelectedReader.getSerialNumber());
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Opens the TSL device list so the user can pick, change or disconnect a reader; the result
     * comes back through handleActivityResult.
     */
    public void chooseTslDevice() {
        try {

            // Set before launching, so auto-select and pause handling leave the reader alone while
            // the list is open.
            m_bIsSelectingReader = true;
            int nIndex = -1;

            if (getReader() != null) {
                nIndex = ReaderManager.sharedInstance().getReaderList().list().indexOf(getReader());
            }

            final Intent devListIntent = new Intent(m_pParentDevice.getContext().getContext(), DeviceListActivity.class);
            // The current reader is passed as a preselection only when it is still in the list.
            if (nIndex >= 0) {
                devListIntent.putExtra(DeviceListActivity.EXTRA_DEVICE_INDEX, nIndex);
            }

            m_pParentDevice.getContext().startActivityForResult(m_pParentDevice.getPlugin(), devListIntent, 21316);

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
