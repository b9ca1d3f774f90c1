package com.zebra.adc.decoder;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Stand-in for the built-in 2D soft decoder (not served by any registry); no hardware. One
 * decoder for the process: it keeps its numeric parameters, whether code types are enabled, and
 * the queue of barcodes in front of the imager. A scan decodes the next queued barcode and hands
 * it to the scan callback; with none queued (or all code types disabled) the scan stays on until
 * a barcode is queued or the scan is stopped.
 */
public class Barcode2DWithSoft {

    public interface ScanCallback {
        void onScanComplete(int symbology, int length, byte[] data);
    }

    private static Barcode2DWithSoft s_instance;

    private final Map<Integer, Integer> m_params = new HashMap<Integer, Integer>();
    private final LinkedList<Object[]> m_barcodes = new LinkedList<Object[]>();
    private ScanCallback m_callback;
    private boolean m_bOpen;
    private boolean m_bCodeTypesEnabled = true;
    private boolean m_bScanning;

    public static synchronized Barcode2DWithSoft getInstance() {
        if (s_instance == null)
            s_instance = new Barcode2DWithSoft();
        return s_instance;
    }

    /**
     * Ignores the context and always succeeds here; the real decoder opens the imager and can
     * fail.
     */
    public synchronized boolean open(Context context) {
        m_bOpen = true;
        return true;
    }

    public synchronized boolean setParameter(int param, int value) {
        if (!m_bOpen)
            return false;
        m_params.put(param, value);
        return true;
    }

    /** The value set for the parameter, or -1 when none is set. */
    public synchronized int getNumParameter(int param) {
        Integer value = m_params.get(param);
        return (value == null) ? -1 : value;
    }

    public synchronized void setDefaultParameters() {
        m_params.clear();
    }

    public synchronized void enableAllCodeTypes() {
        m_bCodeTypesEnabled = true;
    }

    public synchronized void disableAllCodeTypes() {
        m_bCodeTypesEnabled = false;
    }

    public synchronized void setScanCallback(ScanCallback callback) {
        m_callback = callback;
    }

    public synchronized void scan() {
        if (!m_bOpen)
            return;
        m_bScanning = true;
        decode();
    }

    public synchronized void stopScan() {
        m_bScanning = false;
    }

    //// stand-in device state ////

    /** Puts a barcode of the given symbology code in front of the imager. */
    public synchronized void queueBarcode(int symbology, String data) {
        m_barcodes.add(new Object[] { symbology, data.getBytes(StandardCharsets.UTF_8) });
        decode();
    }

    private void decode() {
        if (!m_bScanning || !m_bCodeTypesEnabled || m_barcodes.isEmpty())
            return;
        Object[] barcode = m_barcodes.poll();
        byte[] data = (byte[]) barcode[1];
        m_bScanning = false;
        if (m_callback != null)
            m_callback.onScanComplete((Integer) barcode[0], data.length, data);
    }
}
