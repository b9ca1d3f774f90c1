package com.midanor.tracerplus.licensing;

import android.util.Log;

public class Crc32 {
    private static String STR_LOG_TAG = "Crc32";

    private long[] crcTable;

    public Crc32() {
        _initCRCTable();
    }   // end of crc

    /**
     * Starts from 0 with no final inversion, so results differ from the usual CRC-32 value. Empty
     * input returns 0; null input is caught below and also returns 0.
     */
    public long ComputeChecksum (byte[] p_btData) {
        long lnChecksum = 0;
        int intTableIndex;
        byte btTemp1;
        byte btTemp2;
        byte btTemp3;

        try {
            for (int i=0; i<p_btData.length; i++) {
                btTemp1 = p_btData[i];
                btTemp2 = (byte) (lnChecksum & 0xff);
                btTemp3 = (byte) (btTemp1 ^ btTemp2);
                btTemp3 = (byte) (btTemp3 & 0xff);

                // Masking turns the signed byte into an index in 0..255.
                intTableIndex = (int) (0xff & (int) btTemp3);
                // Table entries and the checksum stay within 32 bits and are never negative, so
                // the shift brings in zeros.
                lnChecksum = crcTable[intTableIndex] ^ (lnChecksum >> 8);
            }   // end of for loop
        }   catch (Exception ex) {
            Log.d(STR_LOG_TAG, "Compute checksum: " + "Exception: " + ex.getMessage());
        }   // end of try/catch

        return lnChecksum;
    }   // end of ComputeChecksum

    // Builds the lookup table for the reflected CRC-32 polynomial 0xEDB88320
    private void _initCRCTable() {
        crcTable = new long[256];

        for (int n=0; n<crcTable.length; n++) {
            long c = n;
            for (int k=0; k<8; k++) {
                c = ((c&1)==1) ? 0xEDB88320L ^ (c >> 1) : (c >> 1);
            }   // end of for loop
            c = c & 0xffffffffl;
            crcTable[n] = c;
        }   // end of for loop
    }   // end of _initCRCTable()

}   // end of class
