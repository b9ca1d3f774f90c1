/*
 * Stand-in for Zebra EMDK's ScannerInfo (vendor SDK, not on any registry): the name of a scanner
 * the device offers and whether it is the default one.
 */
package com.symbol.emdk.barcode;

public class ScannerInfo {

    /**
     * EMDK's ScannerInfo also reports the connection, device type and model.
     */
    private final String m_sFriendlyName;
    private final boolean m_bDefault;

    ScannerInfo(String friendlyName, boolean isDefault) {
        m_sFriendlyName = friendlyName;
        m_bDefault = isDefault;
    }

    public String getFriendlyName() {
        return m_sFriendlyName;
    }

    public boolean isDefaultScanner() {
        return m_bDefault;
    }
}
