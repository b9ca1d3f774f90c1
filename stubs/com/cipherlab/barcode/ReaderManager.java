/*
 * Stand-in for CipherLab's barcode SDK ReaderManager (vendor SDK, not on any registry): the
 * built-in scanner service. InitInstance binds it and, once bound (posted to the main looper),
 * broadcasts SERVICE_CONNECTED to the app; LABELS holds the
 * labels (symbology, data) in front of the scanner, which a test fills. SoftScanTrigger (and the
 * hardware trigger, pressTrigger) decode the next label while the reader is active and broadcast it
 * as Decoder_Data, formatted by the output configuration, unless keyboard emulation is on.
 */
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cipherlab.barcode.decoder.Enable_State;
import com.cipherlab.barcode.decoder.KeyboardEmulationType;
import com.cipherlab.barcode.decoder.OutputEnterChar;
import com.cipherlab.barcode.decoder.OutputEnterWay;
import com.cipherlab.barcode.decoderparams.ReaderOutputConfiguration;

import java.util.ArrayDeque;

public class ReaderManager {

    public static final ArrayDeque<String[]> LABELS = new ArrayDeque<String[]>();
    private static ReaderManager s_pInstance = null;

    private final Context m_pContext;
    private final ReaderOutputConfiguration m_pConfig = new ReaderOutputConfiguration();
    private boolean m_bActive = false;

    private ReaderManager(Context context) {
        m_pContext = context;
    }

    public static synchronized ReaderManager InitInstance(Context context) {
        if (s_pInstance == null) {
            s_pInstance = new ReaderManager(context);
            new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(new Intent("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")));
        }
        return s_pInstance;
    }

    public synchronized void Get_ReaderOutputConfiguration(ReaderOutputConfiguration config) {
        copy(m_pConfig, config);
    }

    public synchronized void Set_ReaderOutputConfiguration(ReaderOutputConfiguration config) {
        copy(config, m_pConfig);
    }

    private static void copy(ReaderOutputConfiguration from, ReaderOutputConfiguration to) {
        to.enableKeyboardEmulation = from.enableKeyboardEmulation;
        to.autoEnterWay = from.autoEnterWay;
        to.autoEnterChar = from.autoEnterChar;
        to.showCodeLen = from.showCodeLen;
        to.showCodeType = from.showCodeType;
        to.szPrefixCode = from.szPrefixCode;
        to.szSuffixCode = from.szSuffixCode;
        to.useDelim = from.useDelim;
    }

    public synchronized void SetActive(boolean active) {
        m_bActive = active;
    }

    public void SoftScanTrigger() {
        decode("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
    }

    /** The hardware trigger of the stand-in scanner. */
    public static void pressTrigger() {
        ReaderManager reader;
        synchronized (ReaderManager.class) { reader = s_pInstance; }
        if (reader != null)
            reader.decode("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
    }

    private synchronized void decode(String action) {
        if (!m_bActive || m_pConfig.enableKeyboardEmulation != KeyboardEmulationType.None)
            return;
        String[] label = LABELS.poll();
        if (label == null)
            return;
        String data = m_pConfig.szPrefixCode + label[1] + m_pConfig.szSuffixCode;
        if (m_pConfig.autoEnterWay == OutputEnterWay.SuffixData && m_pConfig.autoEnterChar == OutputEnterChar.Return)
            data += "\r";
        if (m_pConfig.showCodeType == Enable_State.TRUE)
            data = label[0] + m_pConfig.useDelim + data;
        if (m_pConfig.showCodeLen == Enable_State.TRUE)
            data = data + m_pConfig.useDelim + label[1].length();
        m_pContext.sendBroadcast(new Intent(action).putExtra("Decoder_Data", data));
    }

    public void Release() {
        synchronized (ReaderManager.class) {
            if (s_pInstance == this)
                s_pInstance = null;
        }
        SetActive(false);
    }
}
