package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): how many read tags a
 * stand-in reader keeps until they are fetched; reads beyond that are dropped.
 */
public class TagStorageSettings {

    final int m_nMaxTagCount;
    final int m_nMaxMemoryBankBytes;
    final int m_nMaxTagIDBytes;

    public TagStorageSettings(int maxTagCount, int maxMemoryBankBytes, int maxTagIDBytes) {
        m_nMaxTagCount = maxTagCount;
        m_nMaxMemoryBankBytes = maxMemoryBankBytes;
        m_nMaxTagIDBytes = maxTagIDBytes;
    }
}
