/*
 * Connects the Cordova barcode plugin to a hardware scanner through the EMDK library, or to an
 * intent-based listener when the reader settings turn EMDK off. initialize requests the EMDK
 * manager, which arrives later through onOpened; each activity resume then gets the barcode
 * manager, lists the supported devices, and opens and configures the default scanner, while each
 * pause records whether a read was pending and tears the scanner down. setReaderConfig builds one
 * ScannerConfig from the reader parameters and the per-symbology settings, and applies it with any
 * pending read cancelled and then resubmitted. Once a read is started, onStatus submits the next
 * read after a delay whenever the scanner goes idle, and onData forwards each decoded barcode to
 * JavaScript as a JSON event. m_lock guards lifecycle changes to the manager and scanner fields,
 * and m_SetConfiglock keeps configuration changes and the read loop from interleaving.
 */
package com.midanor.tracerplus.plugin.device;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import com.midanor.tracerplus.barcode.PTS_Symbology;
import com.midanor.tracerplus.barcode.PTS_Symbology_AustralianPostal;
import com.midanor.tracerplus.barcode.PTS_Symbology_Aztec;
import com.midanor.tracerplus.barcode.PTS_Symbology_CanadianPostal;
import com.midanor.tracerplus.barcode.PTS_Symbology_Chinese2of5;
import com.midanor.tracerplus.barcode.PTS_Symbology_Codabar;
import com.midanor.tracerplus.barcode.PTS_Symbology_Code11;
import com.midanor.tracerplus.barcode.PTS_Symbology_Code128;
import com.midanor.tracerplus.barcode.PTS_Symbology_Code39;
import com.midanor.tracerplus.barcode.PTS_Symbology_Code93;
import com.midanor.tracerplus.barcode.PTS_Symbology_CompositeAB;
import com.midanor.tracerplus.barcode.PTS_Symbology_CompositeC;
import com.midanor.tracerplus.barcode.PTS_Symbology_D2of5;
import com.midanor.tracerplus.barcode.PTS_Symbology_DataMatrix;
import com.midanor.tracerplus.barcode.PTS_Symbology_DutchPostal;
import com.midanor.tracerplus.barcode.PTS_Symbology_Ean13;
import com.midanor.tracerplus.barcode.PTS_Symbology_Ean8;
import com.midanor.tracerplus.barcode.PTS_Symbology_GS1;
import com.midanor.tracerplus.barcode.PTS_Symbology_GS1Exp;
import com.midanor.tracerplus.barcode.PTS_Symbology_GS1Lim;
import com.midanor.tracerplus.barcode.PTS_Symbology_HanXin;
import com.midanor.tracerplus.barcode.PTS_Symbology_I2of5;
import com.midanor.tracerplus.barcode.PTS_Symbology_JapanesePostal;
import com.midanor.tracerplus.barcode.PTS_Symbology_Korean3of5;
import com.midanor.tracerplus.barcode.PTS_Symbology_MSI;
import com.midanor.tracerplus.barcode.PTS_Symbology_MailMark;
import com.midanor.tracerplus.barcode.PTS_Symbology_Matrix2of5;
import com.midanor.tracerplus.barcode.PTS_Symbology_MicroPdf;
import com.midanor.tracerplus.barcode.PTS_Symbology_MicroQr;
import com.midanor.tracerplus.barcode.PTS_Symbology_PDF417;
import com.midanor.tracerplus.barcode.PTS_Symbology_QrCode;
import com.midanor.tracerplus.barcode.PTS_Symbology_Signature;
import com.midanor.tracerplus.barcode.PTS_Symbology_Tlc39;
import com.midanor.tracerplus.barcode.PTS_Symbology_TriOptic39;
import com.midanor.tracerplus.barcode.PTS_Symbology_UKPostal;
import com.midanor.tracerplus.barcode.PTS_Symbology_US4State;
import com.midanor.tracerplus.barcode.PTS_Symbology_US4StateFics;
import com.midanor.tracerplus.barcode.PTS_Symbology_USPlanet;
import com.midanor.tracerplus.barcode.PTS_Symbology_USPostNet;
import com.midanor.tracerplus.barcode.PTS_Symbology_UpcA;
import com.midanor.tracerplus.barcode.PTS_Symbology_UpcE0;
import com.midanor.tracerplus.barcode.PTS_Symbology_UpcE1;
import com.midanor.tracerplus.barcode.PTS_Symbology_WebCode;
import com.midanor.tracerplus.barcode.readerparams.PTS_ReaderParams;
import com.midanor.tracerplus.barcode.readerparams.PTS_ReaderParams_Zebra;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the EMDK callbacks itself: it is passed as the manager listener, as the data and
 * status listener of the scanner it opens, and as the connection listener of the barcode manager,
 * so every scanner event arrives on this one object.
 */
public class PTS_Device_Symbol_EMDK extends PTS_Device_Symbol implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener, BarcodeManager.ScannerConnectionListener {

    // The manager objects
    private EMDKManager m_pEmdkManager = null;
    /**
     * Taken from the EMDK manager on resume and in _initializeScanner, and set to null on pause
     * and shutdown after this object is removed as its connection listener.
     */
    private BarcodeManager m_pBarcodeManager = null;
    /**
     * The open scanner, or null when none is open; deInitScanner is the only place that sets it
     * back to null, and every method that uses it checks for null first.
     */
    private Scanner m_pScanner = null;
    /**
     * Supported devices as last listed by enumerateScannerDevices; onConnectionChange reacts only
     * to the device whose friendly name matches the first entry.
     */
    private List<ScannerInfo> m_aDeviceList = null;
    private IntentFilter filter = null;
    /**
     * Held around lifecycle changes (resume, pause, enable) so that opening and closing the
     * scanner do not overlap.
     */
    private Lock m_lock;
    /**
     * Held while a configuration is applied and while onStatus submits its next read, so a read
     * can't be started between a cancel and a setConfig.
     */
    private Lock m_SetConfiglock;
    /**
     * Starts as true so the first resume opens and configures the scanner; after that,
     * onActivityPaused sets it to whether a read was pending at pause time.
     */
    private boolean m_bScannerOnWhenSleep = true;

    // Constants
    private static final String INTENT_SOURCE_BARCODE = "scanner";
    private static final String DWAPI_START_SCANNING = "START_SCANNING";
    private static final String DWAPI_STOP_SCANNING = "STOP_SCANNING";
    private static final String DWAPI_TOGGLE_SCANNING = "TOGGLE_SCANNING";

    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";

    /**
     * Constructor
     *
     * @param cordova the Cordova interface
     */
    public PTS_Device_Symbol_EMDK(CordovaInterface cordova) {
        // The lists and locks are created here rather than in the fields so they exist before any
        // listener callback can use them.
        super(cordova);
        m_lock = new ReentrantLock();
        m_SetConfiglock = new ReentrantLock();
        // Starts as an empty list so onConnectionChange can call size() even before any device
        // enumeration has run.
        m_aDeviceList = new ArrayList<ScannerInfo>();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        super.onActivityCreated(activity, bundle);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        System.out.println("PTS_Device_Symbol onActivityStarted");
        try {
            // The parent's resume handling runs before the lock is taken, so it is not serialized
            // with this class's scanner setup.
            super.onActivityResumed(activity);
            m_lock.lock();
            // Null until onOpened has delivered the manager; a resume before that does nothing,
            // and the scanner is opened on a later resume or through enableBarcodeScanner.
            if (m_pEmdkManager != null) {
                // Get the barcode manager
                m_pBarcodeManager = (BarcodeManager) m_pEmdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

                // The barcode manager is fetched again on every resume because onActivityPaused
                // releases the barcode feature and clears this field.
                if (m_pBarcodeManager != null) {
                    m_pBarcodeManager.addConnectionListener(this);
                }

                // Refreshes m_aDeviceList before any connection events arrive, since
                // onConnectionChange compares against its first entry.
                enumerateScannerDevices();

                // Opens and configures the scanner only if it was reading when the activity
                // paused, or on the first resume since the flag starts as true.
                if (m_bScannerOnWhenSleep) {
                    enableBarcodeScanner();
                    // enableBarcodeScanner already applies the configuration through
                    // setReaderConfig; this second call applies it again under the same lock,
                    // which is reentrant.
                    setReaderConfig();
                }
            }
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        System.out.println("PTS_Device_Symbol onActivityPaused");
        try {
            super.onActivityPaused(activity);
            m_lock.lock();


            // Determine if scanner was on prior to sleep.       
            m_bScannerOnWhenSleep = (m_pScanner != null && m_pScanner.isReadPending());           

            // The read-pending state must be captured before this call, because deInitScanner
            // cancels the read and sets m_pScanner to null.
            deInitScanner();

            // The listener is removed before the field is cleared so the released manager keeps no
            // reference to this object.
            if (m_pBarcodeManager != null) {
                m_pBarcodeManager.removeConnectionListener(this);
                m_pBarcodeManager = null;
            }


            // Releases only the barcode feature and keeps the EMDK manager, so the next resume can
            // call getInstance again without a new onOpened.
            if (m_pEmdkManager != null) {
                m_pEmdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
            }
        } finally {
            m_lock.unlock();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        System.out.println("PTS_Device_Symbol onActivityStopped");
        super.onActivityStopped(activity);

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        System.out.println("PTS_Device_Symbol onActivitySaveInstanceState");
        super.onActivitySaveInstanceState(activity, bundle);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        System.out.println("PTS_Device_Symbol onActivityDestroyed");
        super.onActivityDestroyed(activity);
    }

    @Override
    public boolean initialize(CallbackContext callbackContext) {
        super.initialize(callbackContext);
        boolean success = true;

        // Register callbacks        
        try {

            // The cast assumes the parameters stored for the Zebra scanner type are a
            // PTS_ReaderParams_Zebra; null means no such parameters exist, which counts as EMDK
            // enabled.
            PTS_ReaderParams_Zebra settings = (PTS_ReaderParams_Zebra) this.getBcParamsForType(PTS_ReaderParams.ePTS_BarcodeScannerType.Zebra);

            // EMDK is used when no settings exist or they enable it; otherwise any open EMDK
            // session is shut down and the intent listener is set up instead.
            if (settings == null || settings.getEmdkEnabled()) {
                if (m_pEmdkManager == null) {
                    // The result is not stored here; the manager reaches this object through the
                    // onOpened callback, so m_pEmdkManager stays null until then.
                    EMDKManager.getEMDKManager(this.getContext().getActivity().getApplicationContext(), this);
                }
                // Set as soon as the manager is requested, before onOpened has delivered it.
                m_bSoftBarcodeScanAvailable = true;
            } else {
                if (m_pEmdkManager != null) {
                    shutdown();
                }
                _initDataWedgeIntentListener();
            }

        } catch (Exception ex) {
            // Any failure is reported through the callback as a message with status OK, and
            // initialize returns false.
            String message = ex.getMessage();
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, message);
            callbackContext.sendPluginResult(pluginResult);
            success = false;
        }
        return success;
    }

    @Override
    public boolean enableBarcodeScanner() {
        boolean result = true;
        try {
            // The parent is called first; if it throws, the lock is not taken and the method
            // returns false.
            super.enableBarcodeScanner();

            m_lock.lock();

            // Opens the scanner if it is not open yet, then applies the full configuration; errors
            // inside setReaderConfig are caught there, so this returns true even when no scanner
            // could be opened.
            setReaderConfig();

        } catch (Exception ex) {
            result = false;
        } finally {
            m_lock.unlock();
        }

        return result;
    }

    @Override
    public boolean disableBarcodeScanner() {
        try {
            // The parent's state changes even when no scanner is open, in which case false is
            // returned.
            super.disableBarcodeScanner();
            if (m_pScanner == null) {
                return false;
            }

            // Closing the scanner fully, not just disabling it, means the next enable reopens it
            // through _initializeScanner.
            deInitScanner();
        } catch (Exception ce) {
            ce.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean isBarcodeScannerEnabled() {
        if (m_pScanner == null) {
            return false;
        }
        // Reports the EMDK enabled state of the open scanner; false whenever no scanner is open.
        return m_pScanner.isEnabled();
    }

    @Override
    public void shutdown() {
        // Order matters: the scanner is released before its barcode manager, and the barcode
        // manager before the EMDK manager that produced it.
        super.shutdown();
        deInitScanner();

        if (m_pBarcodeManager != null) {
            m_pBarcodeManager.removeConnectionListener(this);
            m_pBarcodeManager = null;
        }

        if (m_pEmdkManager != null) {
            // Unlike onActivityPaused, this releases the whole EMDK manager, so a new initialize
            // call and onOpened are needed before scanning again.
            m_pEmdkManager.release();
            m_pEmdkManager = null;
        }
    }

    @Override
    public void scan() {
        super.scan();
    }

    //////////////////////////////////////////////////////////
    // EMDKManager.EMDKListener Methods
    //////////////////////////////////////////////////////////
    @Override
    public void onClosed() {
        //Release all the resources
        shutdown();
    }

    /**
     * Only stores the manager; the scanner is opened later by onActivityResumed or
     * enableBarcodeScanner, which check this field for null.
     */
    @Override
    public void onOpened(EMDKManager emdkManager) {
        this.m_pEmdkManager = emdkManager;
    }

    //////////////////////////////////////////////////////////
    // Scanner.DataListener Methods
    //////////////////////////////////////////////////////////
    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        // A null collection or any result other than SUCCESS is ignored and no event is sent.
        if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            // One trigger can return several decoded labels; each becomes its own JSON event, sent
            // in list order.
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
            for (ScanDataCollection.ScanData d : scanData) {

                // Null data is sent as an empty string so the JSON event always has a data field.
                String data = d.getData();
                if (data == null) {
                    data = "";
                }

                // The label type is the EMDK enum name, passed on as the barcode type.
                String device = d.getLabelType().toString();
                if (device == null) {
                    device = "";
                }

                // Example event: a successful EAN-13 read of "4006381333931" produces event =
                // barcode type constant, barcode type = "EAN13", data = "4006381333931", device
                // type = the Symbol constant.
                JSONObject jsonEvent = new JSONObject();
                try {
                    jsonEvent.put(JSON_PROP_EVENT, JSON_PROP_EVENTTYPE_BARCODE);
                    jsonEvent.put(JSON_PROP_BARCODETYPE, device);
                    jsonEvent.put(JSON_PROP_EVENTDATA, data);
                    jsonEvent.put(JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_SYMBOL);
                } catch (JSONException e) {
                    // A JSON error stops the loop, so later labels in the same collection are not
                    // sent either.
                    return;
                }
                sendJavascript(jsonEvent);
            }
        }
    }

    //////////////////////////////////////////////////////////
    // Scanner.StatusListener Methods
    //////////////////////////////////////////////////////////
    @Override
    public void onStatus(StatusData statusData) {
        // Only the IDLE state is handled; every other state falls to the default case and does
        // nothing.
        StatusData.ScannerStates state = statusData.getState();
        PTS_ReaderParams_Zebra settings = (PTS_ReaderParams_Zebra) this.getBcParamsForType(PTS_ReaderParams.ePTS_BarcodeScannerType.Zebra);
        // Delay in milliseconds before the next read: 100 when no reader settings exist, otherwise
        // the configured read delay.
        int delay = 100;

        if (settings != null) {
            delay = settings.getReadDelay();
        }

        // IDLE follows a finished read, so resubmitting a read here keeps the scanner reading one
        // label after another.
        switch (state) {
            case IDLE:
                try {
                    try {
                        // Sleeps on the callback thread before re-arming; for example a read delay
                        // of 500 gives half a second after each decode before the scanner accepts
                        // the next label.
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Taken after the sleep so a configuration change in setReaderConfig is not
                    // blocked for the whole delay.
                    m_SetConfiglock.lock();
                    // The scanner may have been closed by a pause or disconnect during the delay.
                    if (m_pScanner == null) {
                        // Leaving the switch from inside the try still runs the finally block, so
                        // the lock is released.
                        break;
                    }
                    // Submit the next read after the configured delay
                    m_pScanner.read();                 

                } catch (ScannerException e) {
                } finally {
                    // A ScannerException from read() is swallowed; the loop then stops until
                    // another read is started, for example by setReaderConfig restoring a pending
                    // read.
                    m_SetConfiglock.unlock();
                }
                break;
            default:
                break;
        }
    }

    /**
     * This method is used to enumerate the available scanners on the device
     */
    private void enumerateScannerDevices() {
        // Does nothing without a barcode manager, leaving the previous device list in place.
        if (m_pBarcodeManager != null) {
            List<String> friendlyNameList = new ArrayList<String>();
            // Replaces the whole list with the supported devices reported by the barcode manager.
            m_aDeviceList = m_pBarcodeManager.getSupportedDevicesInfo();
            // The loop collects each friendly name into a local list that is not returned or
            // stored.
            if ((m_aDeviceList != null) && (m_aDeviceList.size() != 0)) {
                Iterator<ScannerInfo> it = m_aDeviceList.iterator();
                while (it.hasNext()) {
                    ScannerInfo scnInfo = it.next();
                    friendlyNameList.add(scnInfo.getFriendlyName());
                    scnInfo.isDefaultScanner();
                }
            }
        }
    }

    /**
     * This method initializes the default scanner and registers the data and status listeners.
     */
    private void _initializeScanner() throws ScannerException {
        // Does nothing if a scanner is already open or the EMDK manager has not been delivered;
        // callers detect failure by m_pScanner still being null.
        if (m_pScanner == null) {
            if ((m_pEmdkManager != null)) {
                // The barcode manager is fetched again here, but no connection listener is added
                // on this path.
                m_pBarcodeManager = (BarcodeManager) m_pEmdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

                if (m_pBarcodeManager != null) {
                    // Always opens the default scanner, not a particular entry from m_aDeviceList.
                    m_pScanner = m_pBarcodeManager.getDevice(BarcodeManager.DeviceIdentifier.DEFAULT);

                    // Listeners are added before enable() so no data or status callbacks are
                    // missed.
                    m_pScanner.addDataListener(this);
                    m_pScanner.addStatusListener(this);

                    // The hard trigger is set before enabling; setTrigger sets it again during
                    // each configuration pass.
                    m_pScanner.triggerType = Scanner.TriggerType.HARD;

                    // May throw ScannerException; m_pScanner is already assigned at that point, so
                    // it stays non-null even when enabling fails.
                    m_pScanner.enable();
                }
            }
        }
    }

    /**
     * Each teardown step has its own try so a failure in one, such as cancelRead with no read
     * pending, does not skip the listener removal or release that follow.
     */
    private void deInitScanner() {
        if (m_pScanner != null) {
            try {
                m_pScanner.cancelRead();
                m_pScanner.disable();
            } catch (Exception ex) {
            }

            try {
                m_pScanner.removeDataListener(this);
                m_pScanner.removeStatusListener(this);
            } catch (Exception ex) {
            }

            try {
                m_pScanner.release();
            } catch (Exception ex) {
            }

            // Cleared whether or not the steps above succeeded, so the next setup always opens a
            // fresh scanner.
            m_pScanner = null;
        }
    }

    // //////////////////////////////////////////////////////////
    // BarcodeManager.ScannerConnectionListener Methods
    // //////////////////////////////////////////////////////////
    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {
        // String for scanner device name
        String scannerName = "";

        // String for scanner state (connected or disconnected)
        String statusExtScanner = connectionState.toString();
        // Only the friendly name identifies the scanner here; for example, a change for any
        // scanner whose name differs from the first listed device, ignoring case, is ignored.
        String scannerNameExtScanner = scannerInfo.getFriendlyName();

        scannerName = scannerNameExtScanner;
        // An empty device list gives an empty ID, which matches only a scanner with an empty
        // friendly name.
        String scID = (m_aDeviceList.size() != 0) ? m_aDeviceList.get(0).getFriendlyName() : "";

        // Only react to changes of the first supported scanner
        if (scID.equalsIgnoreCase(scannerName)) {
            switch (connectionState) {
                case CONNECTED:
                    // The old scanner object is closed before opening again, because
                    // _initializeScanner does nothing while m_pScanner is non-null.
                    deInitScanner();
                    try {
                        // Runs without m_lock, unlike the resume and enable paths; setReaderConfig
                        // below still takes m_SetConfiglock.
                        _initializeScanner();
                    } catch (ScannerException ex) {
                        ex.printStackTrace();
                    }
                    // If opening failed and m_pScanner is still null, setReaderConfig tries to
                    // open the scanner once more.
                    setReaderConfig();
                    break;
                // Other connection states fall through the switch with no action.
                case DISCONNECTED:
                    deInitScanner();
                    break;
            }
        }
    }

    /**
     * Sets the trigger field directly on the scanner object rather than in the ScannerConfig.
     */
    private void setTrigger() {
        if (m_pScanner == null) {
            return;
        }

        // Set Hard Trigger 
        m_pScanner.triggerType = Scanner.TriggerType.HARD;
    }

    /**
     * With a null config it reads, changes and writes the scanner's config itself; with a config
     * passed in, it only changes that object and the caller must call setConfig.
     */
    private void setReaderParams(ScannerConfig config) {
        try {
            PTS_ReaderParams_Zebra settings = (PTS_ReaderParams_Zebra) this.getBcParamsForType(PTS_ReaderParams.ePTS_BarcodeScannerType.Zebra);
            // Without reader settings the scanner keeps its current reader parameters.
            if (settings == null) {
                return;
            }

            boolean bNeedsSet = false;
            if (config == null) {
                // If no scanner is open this throws, which the catch below swallows, so nothing
                // changes.
                config = m_pScanner.getConfig();
                bNeedsSet = true;
            }

            // Each aim type is written to both the imager and the laser sections so the result
            // holds for whichever reader the device has.
            if (settings.getAimType() == PTS_ReaderParams.ePTS_AimType.TimedHold) {
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.TIMED_HOLD;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.TIMED_HOLD;
            } else if (settings.getAimType() == PTS_ReaderParams.ePTS_AimType.TimedRelease) {
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.TIMED_RELEASE;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.TIMED_RELEASE;
            } else if (settings.getAimType() == PTS_ReaderParams.ePTS_AimType.PressAndRelease) {
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.PRESS_AND_RELEASE;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.PRESS_AND_RELEASE;
            } else if (settings.getAimType() == PTS_ReaderParams.ePTS_AimType.ContinuousRead) {
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.CONTINUOUS_READ;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.CONTINUOUS_READ;
            } else if (settings.getAimType() == PTS_ReaderParams.ePTS_AimType.PressAndSustain) {
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.PRESS_AND_SUSTAIN;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.PRESS_AND_SUSTAIN;
            } else {
                // Any aim type not matched above, including a new enum value, falls back to
                // TRIGGER.
                config.readerParams.readerSpecific.imagerSpecific.aimType = ScannerConfig.AimType.TRIGGER;
                config.readerParams.readerSpecific.laserSpecific.aimType = ScannerConfig.AimType.TRIGGER;
            }
            // The same aim timer value goes to both reader sections.
            config.readerParams.readerSpecific.imagerSpecific.aimTimer = settings.getAimTimer();
            config.readerParams.readerSpecific.laserSpecific.aimTimer = settings.getAimTimer();

            // Picklist mode is written to the imager and camera sections; the laser section is
            // left unchanged.
            if (settings.getPicklistType() == PTS_ReaderParams.ePTS_Picklist.Software) {
                config.readerParams.readerSpecific.imagerSpecific.picklistEx = ScannerConfig.PicklistEx.SOFTWARE;
                config.readerParams.readerSpecific.cameraSpecific.picklistEx = ScannerConfig.PicklistEx.SOFTWARE;
            } else if (settings.getPicklistType() == PTS_ReaderParams.ePTS_Picklist.Hardware) {
                config.readerParams.readerSpecific.imagerSpecific.picklistEx = ScannerConfig.PicklistEx.HARDWARE;
                config.readerParams.readerSpecific.cameraSpecific.picklistEx = ScannerConfig.PicklistEx.HARDWARE;
            } else {
                // Any value other than Software or Hardware turns the picklist off.
                config.readerParams.readerSpecific.imagerSpecific.picklistEx = ScannerConfig.PicklistEx.DISABLED;
                config.readerParams.readerSpecific.cameraSpecific.picklistEx = ScannerConfig.PicklistEx.DISABLED;
            }
            // Inverse 1D mode uses the same imager and camera pair; for example Auto writes AUTO
            // to both, and any value other than Enabled or Auto writes DISABLED.
            if (settings.getInverse1DMode() == PTS_ReaderParams.ePTS_Inverse1DMode.Enabled) {
                config.readerParams.readerSpecific.imagerSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.ENABLED;
                config.readerParams.readerSpecific.cameraSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.ENABLED;
            } else if (settings.getInverse1DMode() == PTS_ReaderParams.ePTS_Inverse1DMode.Auto) {
                config.readerParams.readerSpecific.imagerSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.AUTO;
                config.readerParams.readerSpecific.cameraSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.AUTO;
            } else {
                config.readerParams.readerSpecific.imagerSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.DISABLED;
                config.readerParams.readerSpecific.cameraSpecific.inverse1DMode = ScannerConfig.Inverse1DMode.DISABLED;
            }

            // The two symbol timeouts are copied unchanged to all three reader sections; the same
            // timeout values apply to each reader type.
            config.readerParams.readerSpecific.imagerSpecific.differentSymbolTimeout = settings.getDiffSymbolTimeout();
            config.readerParams.readerSpecific.imagerSpecific.sameSymbolTimeout = settings.getSameSymbolTimeout();

            config.readerParams.readerSpecific.laserSpecific.differentSymbolTimeout = settings.getDiffSymbolTimeout();
            config.readerParams.readerSpecific.laserSpecific.sameSymbolTimeout = settings.getSameSymbolTimeout();

            config.readerParams.readerSpecific.cameraSpecific.differentSymbolTimeout = settings.getDiffSymbolTimeout();
            config.readerParams.readerSpecific.cameraSpecific.sameSymbolTimeout = settings.getSameSymbolTimeout();

            // Only set when this method fetched the config itself; setReaderConfig writes the
            // shared config once after all changes.
            if (bNeedsSet) {
                m_pScanner.setConfig(config);
            }
        } catch (Exception ex) {
            // ignore
        }
    }

    /**
     * Opens the scanner if needed, then applies reader and decoder settings in one setConfig call;
     * callers may hold m_lock, and this method adds m_SetConfiglock.
     */
    private void setReaderConfig() {
        if (m_pScanner == null) {
            try {
                // Failure is only printed; the null check below then skips configuration
                // altogether.
                _initializeScanner();
            } catch (ScannerException ex) {
                ex.printStackTrace();
            }
        }
        if (m_pScanner != null) {
            // Taken before checking the read state so onStatus cannot submit a new read between
            // this check and setConfig.
            m_SetConfiglock.lock();

            // The state is saved so that a read in progress can be restored once the new
            // configuration is set.
            boolean pendingRead = m_pScanner.isReadPending();
            if (pendingRead) {
                try {
                    // The configuration is applied with no read pending, so a pending read is
                    // cancelled first.
                    m_pScanner.cancelRead();
                } catch (ScannerException ex) {
                    ex.printStackTrace();
                }
            }

            try {
                // Call EMDK API to get current configuration for the scanner               
                ScannerConfig config = m_pScanner.getConfig();

                setTrigger();

                setReaderParams(config);

                // Runs after setReaderParams on the same config; the two change separate parts, so
                // their order does not change the result.
                setDecoders(config);

                // Set EMDK configuration for the scanner
                m_pScanner.setConfig(config);

            } catch (Exception e) {
                // ignore
            } finally {
                // Runs even if getConfig or setConfig failed, so a scanner that was reading before
                // keeps reading.
                if (pendingRead) {
                    try {
                        m_pScanner.read();
                    } catch (ScannerException ex) {
                        ex.printStackTrace();
                    }
                }

                // Released last, after the read is resubmitted, so onStatus can resume its loop
                // only once the new configuration is in place.
                m_SetConfiglock.unlock();
            }
        }
    }

    /**
     * Same contract as setReaderParams: with a null config it fetches and sets the scanner's
     * config itself, otherwise it only changes the given object.
     */
    private void setDecoders(ScannerConfig config) {
        try {
            boolean bNeedsSet = false;
            if (config == null) {
                config = m_pScanner.getConfig();
                bNeedsSet = true;
            }

            // Baseline for I2of5: enabled with no check digit verification; the I2of5 block below
            // overrides both when I2of5 settings exist.
            config.decoderParams.i2of5.enabled = true;
            config.decoderParams.i2of5.verifyCheckDigit = ScannerConfig.CheckDigitType.NO;

            {
                // Each block below follows one rule: a symbology with no stored settings keeps
                // whatever decoder value the scanner config already had.
                PTS_Symbology_AustralianPostal p = (PTS_Symbology_AustralianPostal) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.AustralianPostal);
                if (p != null) {
                    config.decoderParams.australianPostal.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Aztec p = (PTS_Symbology_Aztec) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Aztec);
                if (p != null) {
                    config.decoderParams.aztec.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_CanadianPostal p = (PTS_Symbology_CanadianPostal) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.CanadianPostal);
                if (p != null) {
                    config.decoderParams.canadianPostal.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Chinese2of5 p = (PTS_Symbology_Chinese2of5) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Chinese2of5);
                if (p != null) {
                    config.decoderParams.chinese2of5.enabled = p.Enabled;
                }
            }
            {
                // Codabar copies all of its stored options, not only the enabled flag.
                PTS_Symbology_Codabar p = (PTS_Symbology_Codabar) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Codabar);
                if (p != null) {
                    config.decoderParams.codaBar.enabled = p.Enabled;
                    config.decoderParams.codaBar.clsiEditing = p.ClsiEditing;
                    config.decoderParams.codaBar.length1 = p.Length1;
                    config.decoderParams.codaBar.length2 = p.Length2;
                    config.decoderParams.codaBar.notisEditing = p.NotisEditing;
                    config.decoderParams.codaBar.redundancy = p.Redundancy;
                }
            }
            {
                // This one takes the base type and casts it per field.
                PTS_Symbology p = this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Code11);
                if (p != null) {
                    config.decoderParams.code11.enabled = ((PTS_Symbology_Code11) p).Enabled;
                    config.decoderParams.code11.reportCheckDigit = ((PTS_Symbology_Code11) p).ReportCheckDigit;
                    config.decoderParams.code11.length1 = ((PTS_Symbology_Code11) p).Length1;
                    config.decoderParams.code11.length2 = ((PTS_Symbology_Code11) p).Length2;                    
                    config.decoderParams.code11.redundancy = ((PTS_Symbology_Code11) p).Redundancy;
                }
            }
            {
                PTS_Symbology_Code128 p = (PTS_Symbology_Code128) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Code128);
                if (p != null) {
                    config.decoderParams.code128.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Code39 p = (PTS_Symbology_Code39) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Code39);
                if (p != null) {
                    config.decoderParams.code39.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Code93 p = (PTS_Symbology_Code93) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Code93);
                if (p != null) {
                    config.decoderParams.code93.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_CompositeAB p = (PTS_Symbology_CompositeAB) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.CompositeAB);
                if (p != null) {
                    config.decoderParams.compositeAB.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_CompositeC p = (PTS_Symbology_CompositeC) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.CompositeC);
                if (p != null) {
                    config.decoderParams.compositeC.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_D2of5 p = (PTS_Symbology_D2of5) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.D2of5);
                if (p != null) {
                    config.decoderParams.d2of5.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_DataMatrix p = (PTS_Symbology_DataMatrix) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.DataMatrix);
                if (p != null) {
                    config.decoderParams.dataMatrix.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_DutchPostal p = (PTS_Symbology_DutchPostal) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.DutchPostal);
                if (p != null) {
                    config.decoderParams.dutchPostal.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Ean13 p = (PTS_Symbology_Ean13) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.EAN13);
                if (p != null) {
                    config.decoderParams.ean13.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Ean8 p = (PTS_Symbology_Ean8) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.EAN8);
                if (p != null) {
                    config.decoderParams.ean8.enabled = p.Enabled;
                }
            }
            {
                // Each GS1 DataBar variant is read from its own symbology key and written to its
                // own decoder section.
                PTS_Symbology_GS1 p = (PTS_Symbology_GS1) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.GS1DataBarLimited);
                if (p != null) {
                    config.decoderParams.gs1Databar.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_GS1Exp p = (PTS_Symbology_GS1Exp) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.GS1DataBarLimitedExp);
                if (p != null) {
                    config.decoderParams.gs1DatabarExp.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_GS1Lim p = (PTS_Symbology_GS1Lim) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.GS1DataBarLimitedLim);
                if (p != null) {
                    config.decoderParams.gs1DatabarLim.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_HanXin p = (PTS_Symbology_HanXin) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.HanXin);
                if (p != null) {
                    config.decoderParams.hanXin.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_I2of5 p = (PTS_Symbology_I2of5) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.I2of5);
                if (p != null) {
                    // Overrides the baseline set at the top of this method.
                    config.decoderParams.i2of5.enabled = p.Enabled;

                    // Mapping: 0 to NO, 1 to USS, 2 to OPCC; any other number keeps the NO set by
                    // the baseline, for example CheckDigit 5 leaves verification off.
                    if (p.CheckDigit == 0) {
                        config.decoderParams.i2of5.verifyCheckDigit = ScannerConfig.CheckDigitType.NO;
                    } else if (p.CheckDigit == 1) {
                        config.decoderParams.i2of5.verifyCheckDigit = ScannerConfig.CheckDigitType.USS;
                    } else if (p.CheckDigit == 2) {
                        config.decoderParams.i2of5.verifyCheckDigit = ScannerConfig.CheckDigitType.OPCC;
                    }

                    config.decoderParams.i2of5.convertToEan13 = p.ConvertToEan13;
                    config.decoderParams.i2of5.length1 = p.Length1;
                    config.decoderParams.i2of5.length2 = p.Length2;
                    config.decoderParams.i2of5.reducedQuietZone = p.ReducedQuietZone;
                    config.decoderParams.i2of5.redundancy = p.Redundancy;
                    config.decoderParams.i2of5.reportCheckDigit = p.ReportCheckDigit;

                    // Levels 0 to 3 map one to one; any other number leaves the security level the
                    // scanner config already had.
                    if (p.SecurityLevel == 0) {
                        config.decoderParams.i2of5.securityLevel = ScannerConfig.SecurityLevel.LEVEL_0;
                    }
                    if (p.SecurityLevel == 1) {
                        config.decoderParams.i2of5.securityLevel = ScannerConfig.SecurityLevel.LEVEL_1;
                    }
                    if (p.SecurityLevel == 2) {
                        config.decoderParams.i2of5.securityLevel = ScannerConfig.SecurityLevel.LEVEL_2;
                    }
                    if (p.SecurityLevel == 3) {
                        config.decoderParams.i2of5.securityLevel = ScannerConfig.SecurityLevel.LEVEL_3;
                    }
                }
            }
            {
                PTS_Symbology_JapanesePostal p = (PTS_Symbology_JapanesePostal) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.JapanesePostal);
                if (p != null) {
                    config.decoderParams.japanesePostal.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Korean3of5 p = (PTS_Symbology_Korean3of5) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Korean3of5);
                if (p != null) {
                    config.decoderParams.korean3of5.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_MailMark p = (PTS_Symbology_MailMark) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.MailMark);
                if (p != null) {
                    config.decoderParams.mailMark.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Matrix2of5 p = (PTS_Symbology_Matrix2of5) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Matrix2of5);
                if (p != null) {
                    config.decoderParams.matrix2of5.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_MicroPdf p = (PTS_Symbology_MicroPdf) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.MicroPDF);
                if (p != null) {
                    config.decoderParams.microPDF.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_MicroQr p = (PTS_Symbology_MicroQr) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.MicroQR);
                if (p != null) {
                    config.decoderParams.microQR.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_MSI p = (PTS_Symbology_MSI) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.MSI);
                if (p != null) {
                    config.decoderParams.msi.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_PDF417 p = (PTS_Symbology_PDF417) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.PDF417);
                if (p != null) {
                    config.decoderParams.pdf417.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_QrCode p = (PTS_Symbology_QrCode) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.QRCode);
                if (p != null) {
                    config.decoderParams.qrCode.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Signature p = (PTS_Symbology_Signature) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.Signature);
                if (p != null) {
                    config.decoderParams.signature.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_Tlc39 p = (PTS_Symbology_Tlc39) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.TLC39);
                if (p != null) {
                    config.decoderParams.tlc39.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_TriOptic39 p = (PTS_Symbology_TriOptic39) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.TriOptic39);
                if (p != null) {
                    config.decoderParams.triOptic39.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_UKPostal p = (PTS_Symbology_UKPostal) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.UKPostal);
                if (p != null) {
                    config.decoderParams.ukPostal.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_UpcA p = (PTS_Symbology_UpcA) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.UPCA);
                if (p != null) {
                    config.decoderParams.upca.enabled = p.Enabled;
                    config.decoderParams.upca.reportCheckDigit = p.ReportCheckDigit;
                    // Mapping: None to NONE, CountryAndSysChar to COUNTRY_AND_SYS_CHAR, and any
                    // other value, including null, to SYS_CHAR.
                    if (p.Preamble == PTS_Symbology_UpcA.ePTS_UpcA_Premable.None) {
                        config.decoderParams.upca.preamble = ScannerConfig.Preamble.NONE;
                    } else if (p.Preamble == PTS_Symbology_UpcA.ePTS_UpcA_Premable.CountryAndSysChar) {
                        config.decoderParams.upca.preamble = ScannerConfig.Preamble.COUNTRY_AND_SYS_CHAR;
                    } else {
                        config.decoderParams.upca.preamble = ScannerConfig.Preamble.SYS_CHAR;
                    }
                }
            }
            {
                PTS_Symbology_UpcE0 p = (PTS_Symbology_UpcE0) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.UPCE0);
                if (p != null) {
                    // UPC-E0 and UPC-E1 copy the same three options, each to its own decoder
                    // section.
                    config.decoderParams.upce0.enabled = p.Enabled;
                    config.decoderParams.upce0.convertToUpca = p.ConvertToUpcA;
                    config.decoderParams.upce0.reportCheckDigit = p.ReportCheckDigit;
                }
            }
            {
                PTS_Symbology_UpcE1 p = (PTS_Symbology_UpcE1) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.UPCE1);
                if (p != null) {
                    config.decoderParams.upce1.enabled = p.Enabled;
                    config.decoderParams.upce1.convertToUpca = p.ConvertToUpcA;
                    config.decoderParams.upce1.reportCheckDigit = p.ReportCheckDigit;
                }
            }
            // The returned settings object is not used, so no decoder field changes on this line.
            this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.UPCEANParams);
            {
                PTS_Symbology_US4State p = (PTS_Symbology_US4State) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.US4State);
                if (p != null) {
                    config.decoderParams.us4State.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_US4StateFics p = (PTS_Symbology_US4StateFics) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.US4StateFics);
                if (p != null) {
                    config.decoderParams.us4StateFics.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_USPlanet p = (PTS_Symbology_USPlanet) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.USPlanet);
                if (p != null) {
                    config.decoderParams.usPlanet.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_USPostNet p = (PTS_Symbology_USPostNet) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.USPostNet);
                if (p != null) {
                    config.decoderParams.usPostNet.enabled = p.Enabled;
                }
            }
            {
                PTS_Symbology_WebCode p = (PTS_Symbology_WebCode) this.getSymbologyForType(PTS_Symbology.ePTS_Symbology.WebCode);
                if (p != null) {
                    config.decoderParams.webCode.enabled = p.Enabled;
                }
            }

            // Written back only when this method fetched the config itself.
            if (bNeedsSet) {
                m_pScanner.setConfig(config);
            }
        } catch (ScannerException ex) {
            // ignore
        }
    }
}
