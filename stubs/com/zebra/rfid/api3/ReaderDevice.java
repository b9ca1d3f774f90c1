package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): a reader that Readers has
 * found, holding its stand-in RFIDReader.
 */
public class ReaderDevice {

    private final RFIDReader m_pReader;

    public ReaderDevice(RFIDReader reader) {
        m_pReader = reader;
    }

    public RFIDReader getRFIDReader() {
        return m_pReader;
    }
}
