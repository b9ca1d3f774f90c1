/*
 * Drives an external Zebra barcode scanner through the Zebra scanner SDK and passes its scans and
 * connection changes to the parent device as JSON events. findAvailableAddons must run first: it
 * takes the SDK handler from the parent device, sets the operating modes, installs this object as
 * the delegate, subscribes to events and fills the shared scanner list. connect then uses that
 * list and the chosen scanner ID to open a session, trying candidates in a fixed order of
 * preference. The SDK calls the delegate methods back for barcodes, session start and end, and
 * scanners appearing. shutdown undoes this in reverse: events, then session, then the SDK.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.util.Log;

import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.zebra.scannercontrol.BarCodeView;
import com.zebra.scannercontrol.DCSSDKDefs;
import com.zebra.scannercontrol.DCSScannerInfo;
import com.zebra.scannercontrol.FirmwareUpdateEvent;
import com.zebra.scannercontrol.IDcsSdkApiDelegate;
import com.zebra.scannercontrol.SDKHandler;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both the barcode peripheral base and the SDK delegate: the handler calls back into this object
 * once dcssdkSetDelegate(this) has run in findAvailableAddons.
 */
public class PTS_DevicePeripheral_ZebraBarcode extends PTS_DevicePeripheral_Barcode implements IDcsSdkApiDelegate
{
    /**
     * Used as the log tag in every exception handler of this class; the session callbacks log
     * under a separate "SCANNER" tag.
     */
    public static String STR_LOG_TAG = "PTS_DevicePeripheral_ZebraBarcode";

    /**
     * Static, so all instances share one list. findAvailableAddons clears and refills it, and
     * connect and the session code search it by name or ID.
     */
    public static ArrayList<DCSScannerInfo> m_aScannerList = new ArrayList<DCSScannerInfo>();

    /**
     * Stays null until findAvailableAddons takes it from the parent device, so connect,
     * getPairingBarcode and the event registration need that call first.
     */
    private SDKHandler m_pSdkHandler = null;

    /**
     * A negative value means no scanner has been chosen yet; connect skips the direct attempt on a
     * known scanner while it is below zero.
     */
    private int     m_nScannerId = -1;
    /**
     * Makes _registerForEvents idempotent; _unregisterForEvents clears it so the next enable
     * subscribes again.
     */
    private boolean m_bRegisteredForEvents = false;

    //#########################################################################
    public PTS_DevicePeripheral_ZebraBarcode()
    {
        // Fixes the type this instance reports; the same type is the key used to look up its JSON
        // properties on the parent device.
        m_ePeripheralType = ePTS_PeripheralType.ZebraBTScanner;
    }

    //#########################################################################
    @Override
    public boolean initialize(PTS_Device pParentDevice)
    {
        // The result is false only when autoconnect is on and connect fails; an exception while
        // reading properties is logged and the method still returns true.
        try
        {
            m_pParentDevice = pParentDevice;

            //--------------------------------------------------------------------------
            // Read properties from the device json
            //--------------------------------------------------------------------------
            JSONObject jProperties = pParentDevice.getJsonPropertiesForDeviceType(ePTS_PeripheralType.ZebraBTScanner);
            // Autoconnect keeps its inherited value unless the property is present, so a missing
            // key does not turn it off.
            if(jProperties != null && jProperties.has(JSON_PROP_PERIPHERAL_AUTOCONNECT))
            {
                m_bAutoConnect = jProperties.getBoolean(JSON_PROP_PERIPHERAL_AUTOCONNECT);
            }

            if(m_bAutoConnect)
            {
                // The SDK handler must already exist here. If findAvailableAddons has not run,
                // connect leaves the result at FAILURE, raises a disconnected event and returns
                // false.
                boolean bConnectResult = connect();
                if(bConnectResult == false)
                    return false;
            }
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "initialize: Exception: " + ex.getMessage());
        }
        return true;
    }

    //#########################################################################
    @Override
    public boolean shutdown()
    {
        try
        {
            // Disabling first unsubscribes from events, so the session ending below does not come
            // back in as a termination event.
            disable();

            _deinitializeReader();

            // If the disconnect throws, the method returns before dcssdkClose, so the SDK stays
            // open.
            boolean bDisconnectResult = _disconnectFromReader();
            if(bDisconnectResult == false)
                return false;

            // Only closed if a handler was ever obtained; the field itself is not cleared
            // afterwards.
            if(m_pSdkHandler != null)
            {
                m_pSdkHandler.dcssdkClose();
            }
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "shutdown: Exception: " + ex.getMessage());
        }
        return true;
    }

    //#########################################################################

    /**
     * Find the Barcode reader (Zebra) Peripheral and register for its events.
     *
     * @param pParentDevice
     */
    @Override
    public boolean findAvailableAddons(PTS_Device pParentDevice)
    {
        // Returns true only when the SDK reports at least one scanner and both list queries
        // succeed. As a side effect it picks m_nScannerId, with a USB scanner first, then the
        // scanner last connected by name.
        System.out.println("TRACERPLUS findAvailableAddons - Zebra Barcode");
        boolean bFound = false;
        try
        {
            //--------------------------------------------------------------------------
            // Read properties from the device json
            //--------------------------------------------------------------------------
            _initPeripheralParameters(pParentDevice);

            //--------------------------------------------------------------------------
            // If the Zebra peripheral is disabled, then don't do anything
            //--------------------------------------------------------------------------
            if(!getIsEnabled())
                return false;

            //--------------------------------------------------------------------------
            // Set Zebra configuration
            //--------------------------------------------------------------------------
            if(m_pSdkHandler == null)
            {
                // The handler comes from the parent device, and the setup below runs only on the
                // first successful call. Later calls reuse the same handler and delegate.
                m_pSdkHandler = pParentDevice.getBarcodeSdkHandler();
                Log.d("PTS_Peri_ZebraBarcode", "Barcode SDK version: " + m_pSdkHandler.dcssdkGetVersion());

                //--------------------------------------------------------------------------
                // Only enable the Bluetooth mode if the adapter is present and on
                //--------------------------------------------------------------------------
                try
                {
                    // Bluetooth mode is added only when an adapter exists and is switched on; any
                    // error here is logged so that SNAPI and USB modes are still set below.
                    BluetoothAdapter mBTAdapter = BluetoothAdapter.getDefaultAdapter();
                    if ((mBTAdapter != null) && (mBTAdapter.isEnabled()))
                    {
                        m_pSdkHandler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL);
                    }
                }
                catch(Exception ex)
                {
                    Log.d(STR_LOG_TAG, "findAvailableAddons: BT Exception: " + ex.getMessage());
                }
                m_pSdkHandler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_SNAPI);
                m_pSdkHandler.dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE.DCSSDK_OPMODE_USB_CDC);
                // The delegate is set after the modes, so this object receives the callbacks once
                // events are subscribed.
                m_pSdkHandler.dcssdkSetDelegate(this);
            }

            // Returns at once if already subscribed. It also turns on scanner detection, which is
            // what produces the appeared callbacks that drive autoconnect.
            _registerForEvents();

            //--------------------------------------------------------------------------
            // If there is a scanner available, then configure it
            //--------------------------------------------------------------------------
            if (m_aScannerList != null)
            {
                // Emptied before refilling so that scanners from an earlier search do not stay in
                // the shared list.
                m_aScannerList.clear();
            }

            // The same list goes to both queries, so after success it holds whatever both calls
            // added. The && means the active query is skipped if the available query fails, and
            // bFound then stays false.
            if( (m_pSdkHandler.dcssdkGetAvailableScannersList(m_aScannerList) == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                &&
                (m_pSdkHandler.dcssdkGetActiveScannersList(m_aScannerList) == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
              )
            {
                if(m_aScannerList.size() > 0)
                    bFound = true;

                //--------------------------------------------------------------------------
                // The Zebra peripheral is external on the USB device, so if it is there
                // we will always favor it over any wireless version.
                //--------------------------------------------------------------------------
                if(bFound)
                {
                    boolean bFoundUsb = false;
                    // The loop does not break, so with two USB scanners the later one in the list
                    // wins.
                    for(DCSScannerInfo pScanner : m_aScannerList)
                    {
                        if(pScanner.getConnectionType() == DCSSDKDefs.DCSSDK_CONN_TYPES.DCSSDK_CONNTYPE_USB_CDC)
                        {
                            m_nScannerId = pScanner.getScannerID();
                            bFoundUsb = true;
                        }
                    }

                    //--------------------------------------------------------------------------
                    // Determine what the last connected scanner name was. If it matches what
                    // we just found, then use it as it is more efficient.
                    //--------------------------------------------------------------------------
                    if(bFoundUsb == false)
                    {
                        // Example: if the name last stored by connect matches a listed scanner,
                        // that scanner's ID is chosen. With no match, m_nScannerId keeps its
                        // earlier value, which may be -1.
                        String strLastScannerName = pParentDevice.getLastConnectedBcScannerName();
                        // An empty stored name means nothing was connected before, so the name
                        // search is skipped.
                        if(strLastScannerName.length() > 0)
                        {
                            // As with USB, the last matching entry wins when several scanners
                            // share the name.
                            for(DCSScannerInfo pScanner : m_aScannerList)
                            {
                                if(strLastScannerName.equals(pScanner.getScannerName()))
                                {
                                    m_nScannerId = pScanner.getScannerID();
                                }
                            }
                        }
                    }
                }
            }

            //-------------------------------------------------------------------------
            // Make sure to clean up otherwise the sdk connection can be lost
            //-------------------------------------------------------------------------
            if(!bFound)
                _unregisterForEvents();
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "findAvailableAddons: Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return bFound;
    }

    //#########################################################################
    //--------------------------------------------------------------------------
    //Method to enable barcode scanner
    //--------------------------------------------------------------------------
    @Override
    public boolean enable()
    {
        // Returns false when the subscription fails, for example while the SDK handler is still
        // null, even though the base class has already marked the peripheral enabled.
        super.enable();

        boolean bRC = _registerForEvents();
        if(!bRC)
            return false;

        return true;
    }

    //-------------------------------------------------------------------------
    //Method to disable barcode scanner
    //-------------------------------------------------------------------------
    @Override
    public boolean disable()
    {
        // The base state changes first, so a failed unsubscribe still leaves the peripheral marked
        // disabled while reporting false.
        super.disable();

        if(!_unregisterForEvents())
            return false;

        return true;
    }

    //#########################################################################

    /**
     * connect
     *
     * Basic connect function. This first tries the known scanner, then any
     * scanner whose name starts with "RFD", and finally any listed scanner.
     */
    @Override
    public boolean connect()
    {
        // Starts as FAILURE, so with no SDK handler none of the attempts run and the failure
        // branch below raises a disconnected event.
        DCSSDKDefs.DCSSDK_RESULT result = DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        try
        {
            if(m_pSdkHandler != null)
            {
                //-------------------------------------------------------------------------
                // First check the known connected scanner
                //-------------------------------------------------------------------------
                if(m_nScannerId >= 0)
                    result = m_pSdkHandler.dcssdkEstablishCommunicationSession(m_nScannerId);

                //-------------------------------------------------------------------------
                // If we can't reconnect to the known scanner, try some logic to figure
                // out if there is a scanner that we got knocked off of.
                //-------------------------------------------------------------------------
                if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                {
                    //-------------------------------------------------------------------------
                    // Next try any scanner whose name starts with "RFD"
                    //-------------------------------------------------------------------------
                    for(DCSScannerInfo pScanner : m_aScannerList)
                    {
                        // A null name is skipped. Each attempt overwrites m_nScannerId, so after a
                        // full failure it holds the last ID tried.
                        if((pScanner.getScannerName() != null) && (pScanner.getScannerName().startsWith("RFD")))
                        {
                            m_nScannerId = pScanner.getScannerID();
                            result = m_pSdkHandler.dcssdkEstablishCommunicationSession(m_nScannerId);
                            if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                                break;
                        }
                    }
                }

                //-------------------------------------------------------------------------
                // Last attempt - just connect to first available scanner in the list
                //-------------------------------------------------------------------------
                if(result != DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                {
                    // This pass tries every listed scanner in order, including the RFD ones
                    // already tried above; an empty list leaves the result unchanged.
                    for(DCSScannerInfo pScanner : m_aScannerList)
                    {
                        m_nScannerId = pScanner.getScannerID();
                        result = m_pSdkHandler.dcssdkEstablishCommunicationSession(m_nScannerId);
                        if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                            break;
                    }
                }

                //-------------------------------------------------------------------------
                // If we connected, then we will want to set the reconnect attribute so
                //  the driver handles it for us.
                //-------------------------------------------------------------------------
                if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
                    m_pSdkHandler.dcssdkEnableAutomaticSessionReestablishment(true, m_nScannerId);
            }

            if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS)
            {
                // Finds the list entry for the connected ID so its name can be stored. If the ID
                // is not in the shared list, m_sName is left as it was and the method still
                // returns true.
                for(DCSScannerInfo pScanner : m_aScannerList)
                {
                    if(pScanner.getScannerID() == m_nScannerId)
                    {
                        //-------------------------------------------------------------------------
                        // Keep track of which scanner we last connected to
                        //-------------------------------------------------------------------------
                        if(m_pParentDevice != null)
                        {
                            // The name is saved only when a parent device exists.
                            // findAvailableAddons reads it back to prefer this scanner next time.
                            m_sName = pScanner.getScannerName();
                            m_pParentDevice.setLastConnectedBcScannerName(m_sName);
                        }
                    }
                }
                return true;
            }
            else if(result == DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE)
            {
                // Only an explicit FAILURE clears the name and reports a disconnect; any other
                // non-success result just returns false with no event.
                m_sName = "";
                _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);
            }
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "_connect: Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
        return false;
    }

    //#########################################################################

    private void _initPeripheralParameters(PTS_Device pParentDevice)
    {
        // Without a parent device the inherited parameters stay as they are, and
        // findAvailableAddons then goes on to its enabled check.
        if(pParentDevice == null)
            return;

        try
        {
            JSONObject jProperties = pParentDevice.getJsonPropertiesForDeviceType(ePTS_PeripheralType.ZebraBTScanner);
            if(jProperties != null)
            {
                _initPeripheralParametersFromJson(jProperties);
            }
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "_initPeripheralParameters: Exception: " + ex.getMessage());
        }
    }

    //#########################################################################
    /**
     * _registerForEvents
     *
     * Register for Zebra reader events
     *
     * @return boolean - success/no success
     */
    private boolean _registerForEvents()
    {
        // Repeated enable calls do not subscribe twice.
        if(m_bRegisteredForEvents)
            return true;

        boolean bRC = true;
        try
        {
            // Five event bits are ORed into one mask: appearance, disappearance, session start,
            // session end and barcode. The same mask is used to unsubscribe, so the two must stay
            // in step.
            int sdkMask = 0;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;
            // A null handler throws here; the exception is caught, the flag stays false and the
            // method returns false.
            m_pSdkHandler.dcssdkSubsribeForEvents(sdkMask);
            // Turning on detection is what makes the SDK report scanners appearing, and that
            // report is what triggers autoconnect.
            m_pSdkHandler.dcssdkEnableAvailableScannersDetection(true);
            m_bRegisteredForEvents = true;
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "_registerForEvents: Exception: " + ex.getMessage());
            bRC = false;
        }
        return bRC;
    }

    /**
     * Unlike registration there is no flag check, so the unsubscribe call is always made; only the
     * mask is unsubscribed, and scanner detection is left on.
     */
    private boolean _unregisterForEvents()
    {
        boolean bRC = true;
        try
        {
            int sdkMask = 0;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION.value;
            sdkMask |= DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE.value;
            m_pSdkHandler.dcssdkUnsubsribeForEvents(sdkMask);
            m_bRegisteredForEvents = false;
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "_unregisterForEvents: Exception: " + ex.getMessage());
            bRC = false;
        }
        return bRC;
    }

    //#########################################################################
    private boolean _disconnectFromReader()
    {
        boolean bRC = true;
        try
        {
            if(m_pSdkHandler != null)
            {
                // Reconnection is turned off before the session ends; otherwise the SDK could
                // rebuild the session it is being asked to end.
                m_pSdkHandler.dcssdkEnableAutomaticSessionReestablishment(false, m_nScannerId);
                m_pSdkHandler.dcssdkTerminateCommunicationSession(m_nScannerId);
            }
            // The disconnected event is sent even without a handler, so listeners always learn of
            // the shutdown.
            _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "_disconnectFromReader: Exception: " + ex.getMessage());
            bRC = false;
        }
        return bRC;
    }

    //#########################################################################
    /**
     * Renders the pairing barcode and returns it as a Base64 encoded PNG,
     * or an empty string on failure.
     */
    @Override
    public String getPairingBarcode()
    {
        try
        {
            // The Bluetooth address passed here is read from the default adapter, so the pairing
            // barcode is generated for the device running this code.
            BarCodeView barcodeView = m_pSdkHandler.dcssdkGetPairingBarcode(DCSSDKDefs.DCSSDK_BT_PROTOCOL.SPP_BT_SLAVE, DCSSDKDefs.DCSSDK_BT_SCANNER_CONFIG.KEEP_CURRENT, BluetoothAdapter.getDefaultAdapter().getAddress());
            // The view is sized to 250 by 50 before the bitmap is created, so the bitmap takes
            // those dimensions from getWidth and getHeight.
            barcodeView.setSize(250, 50);
            Bitmap pBitmap = Bitmap.createBitmap(barcodeView.getWidth(), barcodeView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(pBitmap);
            // The view is laid out at its current bounds so it will draw onto the off-screen
            // canvas without being attached to a window.
            barcodeView.layout(barcodeView.getLeft(), barcodeView.getTop(), barcodeView.getRight(), barcodeView.getBottom());
            barcodeView.draw(c);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            // Base64.DEFAULT wraps its output with line breaks, so callers receive a multi-line
            // string.
            String strImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

            return strImage;
        }
        catch(Exception ex)
        {
            // A null handler or no Bluetooth adapter ends up here, and the caller gets the empty
            // string.
            Log.d(STR_LOG_TAG, "getPairingBarcode: Exception: " + ex.getMessage());
        }
        return "";
    }

    //#########################################################################
    private boolean _deinitializeReader()
    {
        // Does no work and always reports success; shutdown calls it between disabling and
        // disconnecting.
        return true;
    }

    //#########################################################################
    @Override
    public boolean reconnect()
    {
        // Always reports success without contacting the scanner; reconnection after a drop is left
        // to the SDK's automatic re-establishment enabled in connect.
        return true;
    }

    //#########################################################################
    //#########################################################################
    //#########################################################################
    //===========================================================================
    // DCSSDK Interface implamentation
    //===========================================================================
    /**
     * dcssdkEventBarcode
     *
     * DCSSDK interface routine - handles barcode events
     *
     * @param barcodeData
     * @param barcodeType
     * @param fromScannerID
     */
    @Override
    public void dcssdkEventBarcode(byte[] barcodeData, int barcodeType, int fromScannerID)
    {
        try
        {
            // The bytes are decoded as UTF-8 whatever the symbology, and the scanner ID is not
            // included in the event.
            String strBarcodeData = new String(barcodeData, "UTF-8");
            // The numeric symbology code is sent as its decimal text, for example 3 becomes "3".
            String strBarcodeType = String.valueOf(barcodeType);

            JSONObject jEventJsonObject = new JSONObject();
            jEventJsonObject.put(PTS_Device.JSON_PROP_EVENT, PTS_Device.JSON_PROP_EVENTTYPE_BARCODE);
            jEventJsonObject.put(PTS_Device.JSON_PROP_BARCODETYPE, strBarcodeType);
            jEventJsonObject.put(PTS_Device.JSON_PROP_EVENTDATA, strBarcodeData);
            // The device type sent is the Symbol constant, not a Zebra-specific one.
            jEventJsonObject.put(PTS_Device.JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_PERIPHERAL_SYMBOL);

            // Runs on whatever thread the SDK delivers the callback on.
            PTS_Device.sendJavascript(jEventJsonObject);
        }
        catch(JSONException ex)
        {
            Log.d(STR_LOG_TAG, "dcssdkEventBarcode: JSONException: " + ex.getMessage());
        }
        catch(UnsupportedEncodingException ex)
        {
            Log.d(STR_LOG_TAG, "dcssdkEventBarcode: Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * dcssdkEventCommunicationSessionEstablished
     *
     * DCSSDK interface routine - handles connections to a scanner
     *
     * @param activeScanner
     */
    @Override
    public void dcssdkEventCommunicationSessionEstablished(DCSScannerInfo activeScanner)
    {
        try
        {
            // The name comes from the scanner the SDK reports, which may differ from the one
            // connect stored if the session was re-established automatically.
            m_sName = activeScanner.getScannerName();

            // Every session start, including automatic re-establishment, raises a connected event.
            _handleDeviceConnectionChange(true, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);
            Log.d("SCANNER", "success");
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "dcssdkEventCommunicationSessionEstablished: JSONException: " + ex.getMessage());
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * dcssdkEventCommunicationSessionTerminated
     *
     * DCSSDK interface routine - handles disconnects from a scanner
     *
     * @param nScannerId
     */
    @Override
    public void dcssdkEventCommunicationSessionTerminated(int nScannerId)
    {
        try
        {
            // The terminated ID is ignored; any session end clears the name and reports a
            // disconnect.
            m_sName = "";

            _handleDeviceConnectionChange(false, PTS_Device.JSON_PROP_EVENTTYPE_BC_PERIPHERAL_CONNECTED);
            Log.d("SCANNER", "disconnect");
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "dcssdkEventCommunicationSessionTerminated: JSONException: " + ex.getMessage());
        }
    }

    //-----------------------------------------------------------------------------
    /**
     * dcssdkEventScannerAppeared
     * DCSSDK interface routine - handles scanner detection - this is monitoring for
     * a scanner to appear - so that we can connect to it.
     */
    @Override
    public void dcssdkEventScannerAppeared(DCSScannerInfo availableScanner)
    {
        try
        {
            Log.d("SCANNER", "appeared");

            //----------------------------------------------------------------------
            // If the scanner just appeared, then we want to try a connect
            //----------------------------------------------------------------------
            if(m_bAutoConnect == true)
            {
                // Only scanners the SDK marks active are connected to here.
                if(availableScanner.isActive())
                {
                    // Setting the ID first makes connect try this scanner before the RFD-name and
                    // first-in-list fallbacks.
                    m_nScannerId = availableScanner.getScannerID();
                    connect();
                }
            }
        }
        catch(Exception ex)
        {
            Log.d(STR_LOG_TAG, "dcssdkEventScannerAppeared: JSONException: " + ex.getMessage());
        }
    }

    //-----------------------------------------------------------------------------
    @Override
    public void dcssdkEventScannerDisappeared(int dissapearedScannerID)
    {
        // Disappearance is only logged; the name and connection state change only when the
        // session-terminated callback arrives.
        Log.d("SCANNER", "disappeared.");
    }

    //-----------------------------------------------------------------------------
    @Override
    public void dcssdkEventImage(byte[] imageData, int fromScannerID)
    {
    }

    //-----------------------------------------------------------------------------
    @Override
    public void dcssdkEventVideo(byte[] videoFrame, int fromScannerID)
    {
    }

    //-----------------------------------------------------------------------------
    @Override
    public void dcssdkEventBinaryData(byte[] barcodeData, int fromScannerID)
    {
    }

    //-----------------------------------------------------------------------------
    @Override
    public void dcssdkEventFirmwareUpdate(FirmwareUpdateEvent firmwareUpdateEvent)
    {
    }

    /**
     * Like the image, video, binary-data and firmware callbacks above, this handler does nothing.
     * They are here to complete IDcsSdkApiDelegate so this object can be the SDK's delegate.
     */
    @Override
    public void dcssdkEventAuxScannerAppeared(DCSScannerInfo oldmScanner, DCSScannerInfo mScanner)
    {

    }
}
