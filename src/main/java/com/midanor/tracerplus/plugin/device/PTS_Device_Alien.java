/*
 * Drives an Alien handheld through a vendor BarcodeReader. initialize builds the reader and a tone
 * generator, and the enable and disable calls only toggle a flag. While that flag is set, the
 * trigger keys start a read on key down and stop it on key up. Each decoded barcode sounds a tone
 * and is wrapped in a JSON barcode event sent to JavaScript through the base class. Trigger
 * presses are also handed to an enabled RFID peripheral before the barcode read starts.
 */
package com.midanor.tracerplus.plugin.device;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.pribezo.barcode.BarcodeCallback;
import com.pribezo.barcode.BarcodeReader;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_Device_Alien extends PTS_Device
{
    public static String JSON_PROP_DEVICETYPE_ALIEN = "ALIEN";
    BarcodeReader m_pBarcodeReader = null;
    ToneGenerator m_pToneGenerator = null;
    boolean m_bBarcodeScannerEnabled = false;

    /**
     * Not assigned in this class, so it keeps Java's default of 0, and the key checks below match
     * key code 0 for it.
     */
    private static int KEYCODE_ALIEN_TRIGGER;
    private static int KEYCODE_ALIEN_SIDESCAN = 120;

    public PTS_Device_Alien(CordovaInterface cordova)
    {
        super(cordova);
    }

    @Override
    public boolean isBarcodeScannerEnabled()
    {
        return m_bBarcodeScannerEnabled;
    }

    @Override
    public boolean initialize(CallbackContext callbackContext)
    {
        super.initialize(callbackContext);
        boolean retval = false;

        try
        {
            // Needs the Cordova activity. If either constructor throws, the failure message goes
            // to the callback as an OK result, retval stays false and soft scanning is not marked
            // available.
            m_pBarcodeReader = new BarcodeReader(this.getContext().getActivity());
            m_pToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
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

    @Override
    public void handleHardwareKeyDown(int keyCode)
    {
        // RFID is handed the key before the barcode read starts, so a device with both enabled
        // drives both from one press.
        if((keyCode == KEYCODE_ALIEN_TRIGGER) || (keyCode == KEYCODE_ALIEN_SIDESCAN))
        {
            // RFID?
            if((this.getDevicePeripheralRfid()) != null)
            {
                if(this.getDevicePeripheralRfid().getIsEnabled())
                    this.getDevicePeripheralRfid().handleHardwareKeyDown(keyCode);
            }

            // start Barcode Scanner
            if(m_bBarcodeScannerEnabled)
                scan();
        }
    }

    @Override
    public void handleHardwareKeyUp(int keyCode)
    {
        if((keyCode == KEYCODE_ALIEN_TRIGGER) || (keyCode == KEYCODE_ALIEN_SIDESCAN))
        {
            // RFID?
            if((this.getDevicePeripheralRfid()) != null)
            {
                if(this.getDevicePeripheralRfid().getIsEnabled())
                    this.getDevicePeripheralRfid().handleHardwareKeyUp(keyCode);
            }

            // Pairs with scan() on key down, so the read runs only while the trigger is held.
            if(m_bBarcodeScannerEnabled)
                m_pBarcodeReader.stop();
        }
    }

    @Override
    public boolean enableBarcodeScanner()
    {
        boolean retval = false;

        try
        {
            m_bBarcodeScannerEnabled = true;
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
            m_bBarcodeScannerEnabled = false;

            // If initialize failed, the reader is null and this call throws. The catch below then
            // makes the method return false, although the flag is already cleared.
            if(m_pBarcodeReader.isRunning())
                m_pBarcodeReader.stop();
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
        // Stops any running read before the base class tears down.
        m_pBarcodeReader.stop();
        super.shutdown();
    }

    @Override
    public void scan()
    {
        try
        {
            // The callback fires once per decoded barcode. A failure to start is only printed, and
            // super.scan() still runs afterwards.
            m_pBarcodeReader.start(new BarcodeCallback()
            {
                @Override
                public void onBarcodeRead(String barcode)
                {
                    m_pToneGenerator.startTone(97);

                    JSONObject json3 = new JSONObject();
                    try
                    {
                        json3.put(JSON_PROP_EVENT, JSON_PROP_EVENTTYPE_BARCODE);
                        // The reader callback supplies no symbology, so a fixed placeholder is
                        // sent instead.
                        json3.put(JSON_PROP_BARCODETYPE, "n/a");
                        json3.put(JSON_PROP_EVENTDATA, barcode);
                        json3.put(JSON_PROP_DEVICETYPE, JSON_PROP_DEVICETYPE_ALIEN);
                    }
                    catch (JSONException e){
                        // A JSON failure drops this barcode without notifying JavaScript, after
                        // the tone has already played.
                        return;
                    }

                    sendJavascript(json3);
                }
            });
        }
        catch (Exception ex)
        {
            String errorMsg = ex.getMessage();
            System.out.println("TRACERPLUS Alien Failed to start the barcode scanner: " + errorMsg);
        }

        super.scan();
    }


}
