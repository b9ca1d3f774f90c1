package com.zebra.scannercontrol;

import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

/**
 * Stand-in for the Zebra scanner control SDK (not served by any registry); no hardware. One
 * scanner: its ID, name and connection type, the SDKHandler holding a session with it (it is
 * active while one does), and the queue of barcodes in front of it that a trigger pull decodes
 * in turn (see SDKHandler.pullTrigger).
 */
public class DCSScannerInfo {

    private final int m_nScannerID;
    private final String m_sScannerName;
    private final DCSSDKDefs.DCSSDK_CONN_TYPES m_eConnectionType;
    private final LinkedList<Object[]> m_barcodes = new LinkedList<Object[]>();
    SDKHandler m_pSession;

    public DCSScannerInfo(int scannerID, String scannerName, DCSSDKDefs.DCSSDK_CONN_TYPES connectionType) {
        m_nScannerID = scannerID;
        m_sScannerName = scannerName;
        m_eConnectionType = connectionType;
    }

    public int getScannerID() {
        return m_nScannerID;
    }

    public String getScannerName() {
        return m_sScannerName;
    }

    public DCSSDKDefs.DCSSDK_CONN_TYPES getConnectionType() {
        return m_eConnectionType;
    }

    public boolean isActive() {
        return m_pSession != null;
    }

    /** Puts a barcode of the given symbology code in front of the scanner. */
    public synchronized void queueBarcode(String data, int barcodeType) {
        m_barcodes.add(new Object[] { data.getBytes(StandardCharsets.UTF_8), barcodeType });
    }

    synchronized Object[] nextBarcode() {
        return m_barcodes.poll();
    }
}
