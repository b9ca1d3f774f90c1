/*
 * Stand-in (reader library): which metadata a quick read reports; bit 0 count .. bit 7 data.
 */
package com.norrilin;

public class TagMetaFlags {
    public boolean IsReadCnt, IsRSSI, IsAntennaID, IsFrequency, IsTimestamp, IsRFU, IsPro, IsEmdData;

    public int getMetaflagval() {
        boolean[] f = {IsReadCnt, IsRSSI, IsAntennaID, IsFrequency, IsTimestamp, IsRFU, IsPro, IsEmdData};
        int v = 0;
        for (int i = 0; i < f.length; i++) {
            v |= f[i] ? 1 << i : 0;
        }
        return v;
    }
}
