/*
 * Stand-in for Zebra EMDK's StatusData (vendor SDK, not on any registry): a scanner state change.
 * IDLE: enabled with no read pending; WAITING: a read is pending; DISABLED.
 */
package com.symbol.emdk.barcode;

public class StatusData {

    /**
     * EMDK also reports SCANNING and ERROR; this stub never does.
     */
    public enum ScannerStates { IDLE, WAITING, DISABLED }

    private final ScannerStates m_eState;

    StatusData(ScannerStates state) {
        m_eState = state;
    }

    public ScannerStates getState() {
        return m_eState;
    }
}
