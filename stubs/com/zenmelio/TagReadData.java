/*
 * Stand-in (reader library): one read of a tag with its metadata and embedded data.
 */
package com.zenmelio;

public class TagReadData {
    private final TagData tag;
    private final int antenna, readCount, rssi, frequency;
    private final long time;
    private final byte[] data;

    public TagReadData(TagData tag, int antenna, int readCount, int rssi, int frequency, long time, byte[] data) {
        this.tag = tag;
        this.antenna = antenna;
        this.readCount = readCount;
        this.rssi = rssi;
        this.frequency = frequency;
        this.time = time;
        this.data = data;
    }

    public TagData getTag() { return tag; }
    public int getAntenna() { return antenna; }
    public int getReadCount() { return readCount; }
    public int getRssi() { return rssi; }
    public int getFrequency() { return frequency; }
    public long getTime() { return time; }
    public byte[] getData() { return data; }
}
