/*
 * Connects a CipherLab scanner through the vendor ReaderManager and a broadcast receiver
 * registered on the activity. initialize gets the reader instance and registers for three actions.
 * When the scanner service reports that it is connected, the receiver rewrites the reader output
 * so each read arrives as an intent with type, data and length joined by colons, then activates
 * the reader. Each data intent is split into type and data and sent to JavaScript as a barcode
 * event, flagged as a soft scan when it came from the software trigger. scan() fires that software
 * trigger, and shutdown unregisters the receiver and releases the reader.
 */
package com.midanor.tracerplus.plugin.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Device_CipherLab extends PTS_Device
{

    public static String JSON_PROP_DEVICETYPE_CIPHERLAB = "CIPHERLAB";
    ReaderManager m_pCipherLabsReader = null;
    private IntentFilter filter = null;
    private boolean m_bReaderInitialized = false;

    private KeyboardEmulationType m_tKeyoardEmulationType = KeyboardEmulationType.KeyEvent;
    private OutputEnterWay m_OutputEnterWay = OutputEnterWay.SuffixData;
    private OutputEnterChar m_OuputEnterChar = OutputEnterChar.Return;
    private Enable_State m_ShowCodeLength = Enable_State.FALSE;
    private Enable_State m_ShowCodeType = Enable_State.FALSE;
    private String m_sPrefixCode = "";
    private String m_sSuffixCode = "";
    private String m_sDelimiter = "";

    /**
     * Handles both decoded data and the service-connected notice. The data path depends on the
     * output format that the connected branch sets up.
     */
    private final BroadcastReceiver m_pDataReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP") || intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA"))
            {
                String data = intent.getStringExtra("Decoder_Data");
                if(data == null)
                    return;
                // Splits on the first and last colon, so colons inside the data survive. For
                // example, "Code128:AB:C:4" gives type "Code128" and data "AB:C", and the trailing
                // length is discarded. Strings with fewer than two colons are dropped.
                int firstIdx = data.indexOf(":");
                int lastIdx = data.lastIndexOf(":");
                if(firstIdx < 0 || lastIdx <= firstIdx)
                    return;
                String sCodeType = data.substring(0, firstIdx);
                String sCodeData = data.substring(firstIdx+1, lastIdx);

                JSONObject json3 = new JSONObject();

                try
                {
                    json3.put(JSON_PROP_EVENT, JSON_PROP_EVENTTYPE_BARCODE);
                    json3.put(JSON_PROP_BARCODETYPE, sCodeType);
                    json3.put(JSON_PROP_EVENTDATA, sCodeData);
                    json3.put(JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_CIPHERLAB);

                    // Only software-trigger reads carry the soft-scan flag; hardware-trigger reads
                    // leave it out.
                    if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA"))
                        json3.put(JSON_PROP_SOFTSCAN, true);
                }
                catch (JSONException e){
                    return;
                }

                sendJavascript(json3);
            }
            else if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"))
            {
                // Starts from the reader's current output settings and overrides only the fields
                // below. Keyboard emulation and auto-enter are turned off, so data comes only by
                // intent.
                ReaderOutputConfiguration opConfig = new ReaderOutputConfiguration();
                m_pCipherLabsReader.Get_ReaderOutputConfiguration(opConfig);
                opConfig.enableKeyboardEmulation = KeyboardEmulationType.None;
                opConfig.autoEnterWay = OutputEnterWay.Disable;
                opConfig.autoEnterChar = OutputEnterChar.None;
                opConfig.showCodeLen = Enable_State.TRUE;
                opConfig.showCodeType = Enable_State.TRUE;
                opConfig.szPrefixCode = "";
                opConfig.szSuffixCode = "";
                // Must match the colon parsing above. Changing the delimiter, or turning off code
                // type or length, would break the split.
                opConfig.useDelim = ':';

                m_pCipherLabsReader.Set_ReaderOutputConfiguration(opConfig);
                // Activates the reader only after the output format is in place.
                m_pCipherLabsReader.SetActive(true);
            }
        }
    };

    public PTS_Device_CipherLab(CordovaInterface cordova){
        super(cordova);
    }

    @Override
    public boolean initialize(CallbackContext callbackContext)
    {
        super.initialize(callbackContext);
        boolean retval = false;

        try
        {
            m_pCipherLabsReader = ReaderManager.InitInstance(this.getContext().getActivity());

            // All three actions share one receiver, which tells them apart by action name.
            filter = new IntentFilter();
            //back data with intent action
            filter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            filter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            filter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            this.getContext().getActivity().registerReceiver(m_pDataReceiver, filter);
            retval = true;
            m_bSoftBarcodeScanAvailable = true;
        }
        catch (Exception ex)
        {
            // Clearing the reader after a failed setup makes scan() return early and lets shutdown
            // skip Release.
            m_pCipherLabsReader = null;
        }

        return retval;
    }

    @Override
    public void shutdown()
    {
        // Unregistering throws if registration never happened. That is only logged, so Release
        // still runs.
        super.shutdown();
        if(m_pDataReceiver != null)
        {
            try
            {
                this.getContext().getActivity().unregisterReceiver(m_pDataReceiver);
                Log.d("Cipher", "shutdown: success");
            }
            catch(Exception ex)
            {
                Log.d("Cipher", "shutdown: " + ex.getMessage());
            }
        }

        if(m_pCipherLabsReader != null)
        {
            m_pCipherLabsReader.Release();
        }
    }

    @Override
    public void scan()
    {
        super.scan();

        // Returns early when initialize failed to obtain the reader.
        if(m_pCipherLabsReader == null)
            return;

        m_pCipherLabsReader.SoftScanTrigger();
    }
}
