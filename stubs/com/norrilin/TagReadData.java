/*
 * Stand-in (reader library): one read of a tag with its metadata.
 */
package com.norrilin;

import java.util.Date;

public class TagReadData {
    private final TagData tag;
    private final int antenna;
    private final int readCount;
    private final int rssi;
    private final int frequency;
    private final Date time;
    private final int readOffTime;
    private final byte[] data;

    public TagReadData(byte[] epc, int ant, int count, int rssi, int freq, long time, byte[] data) throws ReaderException {
        this(new TagData(epc), ant, count, rssi, freq, new Date(time), 0, data);
    }

    public TagReadData(byte[] epc, int ant, int count, int rssi, int freq, long time, byte[] data, byte[] pc, byte[] crc) throws ReaderException {
        this(new TagData(pc, epc, crc), ant, count, rssi, freq, new Date(time), 0, data);
    }

    public TagReadData(byte[] epc, byte[] crc, byte[] pc, int ant, int count, int rssi, int freq, Date time, int readOffTime) {
        this(new TagData(pc, epc, crc), ant, count, rssi, freq, time, readOffTime, null);
    }

    private TagReadData(TagData tag, int ant, int count, int rssi, int freq, Date time, int readOffTime, byte[] data) {
        this.tag = tag;
        this.antenna = ant;
        this.readCount = count;
        this.rssi = rssi;
        this.frequency = freq;
        this.time = time;
        this.readOffTime = readOffTime;
        this.data = data;
    }

    public TagData TData() {
        return tag;
    }

    public String EPCHexstr() {
        return tag.HexStr();
    }

    public int Antenna() {
        return antenna;
    }

    public int ReadCount() {
        return readCount;
    }

    public int RSSI() {
        return rssi;
    }

    public int Frequency() {
        return frequency;
    }

    public Date Time() {
        return time;
    }

    public int ReadOffTime() {
        return readOffTime;
    }

    public byte[] AData() {
        return data;
    }
}
