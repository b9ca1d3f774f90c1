/*
 * Stand-in for Zebra EMDK's BarcodeManager (vendor SDK, not on any registry): offers the one
 * built-in stand-in scanner, which stays connected, so connection listeners are only kept.
 */
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class BarcodeManager {

    public enum DeviceIdentifier { DEFAULT }

    public enum ConnectionState { CONNECTED, DISCONNECTED }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    static final ScannerInfo BUILT_IN = new ScannerInfo("2D Barcode Imager", true);
    private final List<ScannerConnectionListener> m_aListeners = new ArrayList<ScannerConnectionListener>();

    public Scanner getDevice(DeviceIdentifier deviceIdentifier) {
        return new Scanner();
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        List<ScannerInfo> list = new ArrayList<ScannerInfo>();
        list.add(BUILT_IN);
        return list;
    }

    public synchronized void addConnectionListener(ScannerConnectionListener listener) {
        if (!m_aListeners.contains(listener))
            m_aListeners.add(listener);
    }

    public synchronized void removeConnectionListener(ScannerConnectionListener listener) {
        m_aListeners.remove(listener);
    }
}
