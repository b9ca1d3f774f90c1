/*
 * Stand-in for Zebra EMDK's Scanner (vendor SDK, not on any registry): the built-in imager. LABELS
 * holds the labels put in front of its window (a test fills it); pullTrigger() decodes the next one
 * for each enabled scanner with a read pending, if its symbology is enabled in the applied
 * ScannerConfig. As with EMDK, data and status (IDLE, WAITING, DISABLED) reach the listeners on a
 * callback thread of their own. read() needs an enabled scanner and no pending read; getConfig and
 * setConfig need an enabled scanner, and setConfig refuses while a read is pending.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike EMDK, where the imager decodes a label when its trigger is pressed, a read here only
 * completes through the static pullTrigger hook. That hook hands one label from LABELS to every
 * enabled scanner with a read pending, so two such scanners both receive the same label.
 */
public class Scanner {

    /**
     * EMDK also offers soft trigger types; with only HARD here, a pending read waits for
     * pullTrigger.
     */
    public enum TriggerType { HARD }

    public interface DataListener {
        void onData(ScanDataCollection scanDataCollection);
    }

    public interface StatusListener {
        void onStatus(StatusData statusData);
    }

    public static final ArrayDeque<ScanDataCollection.ScanData> LABELS = new ArrayDeque<ScanDataCollection.ScanData>();
    private static final List<Scanner> s_aEnabled = new ArrayList<Scanner>();
    private static final ExecutorService s_pCallbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EMDK callbacks");
        t.setDaemon(true);
        return t;
    });

    public TriggerType triggerType = TriggerType.HARD;

    private final List<DataListener> m_aDataListeners = new ArrayList<DataListener>();
    private final List<StatusListener> m_aStatusListeners = new ArrayList<StatusListener>();
    private ScannerConfig m_pConfig = new ScannerConfig();
    private boolean m_bEnabled = false;
    private boolean m_bReadPending = false;
    private boolean m_bReleased = false;

    Scanner() {
    }

    /** Pulls the hardware trigger: returns whether a scanner decoded the next label. */
    public static boolean pullTrigger() {
        ScanDataCollection.ScanData label;
        List<Scanner> reading = new ArrayList<Scanner>();
        synchronized (Scanner.class) {
            label = LABELS.poll();
            for (Scanner s : s_aEnabled)
                if (s.m_bReadPending && s.triggerType == TriggerType.HARD && label != null && s.m_pConfig.isEnabled(label.getLabelType()))
                    reading.add(s);
        }
        for (Scanner s : reading)
            s.deliver(label);
        return !reading.isEmpty();
    }

    private void deliver(final ScanDataCollection.ScanData label) {
        final List<DataListener> listeners;
        synchronized (Scanner.class) {
            m_bReadPending = false;
            listeners = new ArrayList<DataListener>(m_aDataListeners);
        }
        s_pCallbackThread.execute(() -> {
            for (DataListener l : listeners)
                l.onData(new ScanDataCollection(ScannerResults.SUCCESS, label));
        });
        // IDLE follows the data directly, and the SCANNING state of EMDK's StatusData is never
        // reported.
        status(StatusData.ScannerStates.IDLE);
    }

    private void status(final StatusData.ScannerStates state) {
        final List<StatusListener> listeners;
        synchronized (Scanner.class) {
            listeners = new ArrayList<StatusListener>(m_aStatusListeners);
        }
        s_pCallbackThread.execute(() -> {
            for (StatusListener l : listeners)
                l.onStatus(new StatusData(state));
        });
    }

    private void checkEnabled() throws ScannerException {
        if (!m_bEnabled)
            throw new ScannerException("Scanner is not enabled");
    }

    public void addDataListener(DataListener listener) {
        synchronized (Scanner.class) { m_aDataListeners.add(listener); }
    }

    public void removeDataListener(DataListener listener) {
        synchronized (Scanner.class) { m_aDataListeners.remove(listener); }
    }

    public void addStatusListener(StatusListener listener) {
        synchronized (Scanner.class) { m_aStatusListeners.add(listener); }
    }

    public void removeStatusListener(StatusListener listener) {
        synchronized (Scanner.class) { m_aStatusListeners.remove(listener); }
    }

    public void enable() throws ScannerException {
        synchronized (Scanner.class) {
            if (m_bReleased)
                throw new ScannerException("Scanner is released");
            if (m_bEnabled)
                return;
            m_bEnabled = true;
            s_aEnabled.add(this);
        }
        status(StatusData.ScannerStates.IDLE);
    }

    public void disable() throws ScannerException {
        synchronized (Scanner.class) {
            if (!m_bEnabled)
                return;
            m_bEnabled = false;
            m_bReadPending = false;
            s_aEnabled.remove(this);
        }
        status(StatusData.ScannerStates.DISABLED);
    }

    public void release() throws ScannerException {
        disable();
        synchronized (Scanner.class) { m_bReleased = true; }
    }

    public boolean isEnabled() {
        synchronized (Scanner.class) { return m_bEnabled; }
    }

    public boolean isReadPending() {
        synchronized (Scanner.class) { return m_bReadPending; }
    }

    public void read() throws ScannerException {
        synchronized (Scanner.class) {
            checkEnabled();
            if (m_bReadPending)
                throw new ScannerException("A read is already pending");
            m_bReadPending = true;
        }
        status(StatusData.ScannerStates.WAITING);
    }

    public void cancelRead() throws ScannerException {
        synchronized (Scanner.class) {
            checkEnabled();
            if (!m_bReadPending)
                return;
            m_bReadPending = false;
        }
        status(StatusData.ScannerStates.IDLE);
    }

    public ScannerConfig getConfig() throws ScannerException {
        synchronized (Scanner.class) {
            checkEnabled();
            return m_pConfig;
        }
    }

    public void setConfig(ScannerConfig config) throws ScannerException {
        synchronized (Scanner.class) {
            checkEnabled();
            if (m_bReadPending)
                throw new ScannerException("A read is pending");
            m_pConfig = config;
        }
    }
}
