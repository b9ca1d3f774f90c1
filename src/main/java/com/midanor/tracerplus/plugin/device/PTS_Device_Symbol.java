/*
 * Receives barcode scans on Symbol devices from the DataWedge service, which broadcasts each read
 * with a custom action. initialize registers a receiver for that action and category on the
 * Cordova activity. The receiver keeps only intents whose source is the scanner, reads the decoded
 * string and label type, and sends them to JavaScript as a barcode event. Enable, disable and scan
 * defer to the base class, and shutdown unregisters the receiver after the base class tears down.
 */
package com.midanor.tracerplus.plugin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Device_Symbol extends PTS_Device
{
    public static String JSON_PROP_DEVICETYPE_SYMBOL = "SYMBOL";

    private IntentFilter filter = null;

    // Data Wedge Setting
    private static final String EXTRA_PARAM = "com.motorolasolutions.emdk.datawedge.api.EXTRA_PARAMETER";
    private static final String ACTION_SOFTSCANTRIGGER = "com.motorolasolutions.emdk.datawedge.api.ACTION_SOFTSCANTRIGGER";
    /**
     * The DataWedge profile must broadcast with this action; the receiver ignores any other
     * action.
     */
    private static final String ANDROID_INTENT_ACTION_BARCODE = "com.midanor.tracerplus.symbol.BARCODE";
    private static final String ANDROID_INTENT_CATEGORY_DEFAULT = "android.intent.category.DEFAULT";
    /**
     * Source value that marks a scanner read; intents from any other source are ignored.
     */
    private static final String INTENT_SOURCE_BARCODE = "scanner";
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    private static final String SOURCE_TAG = "com.motorolasolutions.emdk.datawedge.source";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String DECODE_DATA_TAG = "com.motorolasolutions.emdk.datawedge.decode_data";
    private static final String MSR_DATA_TAG = "com.motorolasolutions.emdk.datawedge.msr_data";
    private static final String MSR_TRACK1_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1";
    private static final String MSR_TRACK1_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track1_status";
    private static final String MSR_TRACK2_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2";
    private static final String MSR_TRACK2_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track2_status";
    private static final String MSR_TRACK3_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3";
    private static final String MSR_TRACK3_STATUS_TAG = "com.motorolasolutions.emdk.datawedge.msr_track3_status";

    /**
     * Runs on the main thread for each matching broadcast. Every exception is caught and printed,
     * so a malformed intent is dropped rather than thrown to the activity.
     */
    private final BroadcastReceiver m_pDataReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive( final Context context, final Intent intent )
        {
            try
            {
                // Case-insensitive match against the custom action.
                if( intent.getAction().equalsIgnoreCase( PTS_Device_Symbol.ANDROID_INTENT_ACTION_BARCODE ) )
                {
                    // If the source extra is missing, this is null and the comparison below
                    // throws. The outer catch then logs it and the intent is dropped.
                    final String sourceType = intent.getStringExtra( PTS_Device_Symbol.SOURCE_TAG );
                    // only interested in barcode data
                    if(sourceType.equalsIgnoreCase(PTS_Device_Symbol.INTENT_SOURCE_BARCODE))
                    {
                        String barcodeData = intent.getStringExtra(PTS_Device_Symbol.DATA_STRING_TAG);
                        String labelType = intent.getStringExtra(PTS_Device_Symbol.LABEL_TYPE_TAG);

                        // Missing data or label type become empty strings, so the event always
                        // carries both fields.
                        if( barcodeData == null )
                            barcodeData = "";
                        if( labelType == null )
                            labelType = "";

                        JSONObject json3 = new JSONObject();

                        try{
                            json3.put(JSON_PROP_EVENT, JSON_PROP_EVENTTYPE_BARCODE);
                            json3.put(JSON_PROP_BARCODETYPE, labelType);
                            json3.put(JSON_PROP_EVENTDATA, barcodeData);
                            json3.put(JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_SYMBOL);
                        }
                        catch (JSONException e){
                            // A JSON failure drops this scan without notifying JavaScript.
                            return;
                        }

                        // send barcode to Javascript
                        sendJavascript(json3);
                    }
                }
            }
            catch( final Exception e )
            {
                e.printStackTrace();
            }
        }
    };


    public PTS_Device_Symbol(CordovaInterface cordova){
        super(cordova);
    }


    @Override
    public boolean initialize(CallbackContext callbackContext)
    {
        super.initialize(callbackContext);
        boolean retval = false;

        try
        {
            // A registration failure arrives here as a RuntimeException. Its message goes to the
            // callback as an OK result and false is returned, which leaves soft scanning
            // unavailable.
            _initDataWedgeIntentListener();
            retval = true;
            m_bSoftBarcodeScanAvailable = true;
        }
        catch(Exception ex)
        {
            String sMsg = ex.getMessage();
            PluginResult pr = new PluginResult(PluginResult.Status.OK, sMsg);
            callbackContext.sendPluginResult(pr);
        }

        return retval;
    }


    /*
     * Initialize the Intent Filter to receive scanned barcode data
     */
    protected void _initDataWedgeIntentListener() {

        try
        {
            filter = new IntentFilter();
            // register to receive scans from DataWedge
            filter.addAction(ANDROID_INTENT_ACTION_BARCODE);
            filter.addCategory(ANDROID_INTENT_CATEGORY_DEFAULT);
            // The registration lasts until shutdown unregisters the receiver from the same
            // activity.
            this.getContext().getActivity().registerReceiver(m_pDataReceiver, filter);
        }
        catch( final Exception e )
        {
            e.printStackTrace();
            // Rethrown so that initialize can report the failure instead of returning success.
            throw new RuntimeException( e );
        }
    }

    @Override
    public boolean enableBarcodeScanner()
    {
        boolean retval = false;

        try
        {
            // Returns true unless the base implementation throws, in which case the trace is
            // printed and false is returned.
            super.enableBarcodeScanner();
            retval = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return retval;
    }

    @Override
    public boolean disableBarcodeScanner()
    {
        boolean retval = false;
        try
        {
            // Same pattern as enable: true unless the base call throws.
            super.disableBarcodeScanner();
            retval = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return retval;
    }

    @Override
    public void shutdown()
    {
        super.shutdown();
        // Logs rather than throws when unregistering fails, for example when initialize never
        // registered the receiver.
        if(m_pDataReceiver != null)
        {
            try
            {
                this.getContext().getActivity().unregisterReceiver(m_pDataReceiver);
                Log.d("Symbol", "shutdown: success");
            }
            catch(Exception ex)
            {
                Log.d("Symbol", "shutdown: " + ex.getMessage());
            }
        }
    }

    @Override
    public void scan()
    {
        // Only the base behaviour runs here; scan results still arrive through the DataWedge
        // receiver.
        super.scan();
    }
}
