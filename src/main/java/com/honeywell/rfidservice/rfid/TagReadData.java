package com.honeywell.rfidservice.rfid;

import com.norrilin.ReaderException;
import com.norrilin.TagData;
import com.uhf.api.cls.Reader;

import java.util.Date;

/** This class is a tag read data of subclass */
public class TagReadData {

    private TagData  ptdata;
    private int      pantenna;
    private int      preadcount;
    private int      prssi;
    private int      pfrequency;
    private Date     ptime;
    private int      pstartreadoffset;
    private byte[]   addata = null;
    private String   epcHexStr;

    /**
     * Only the tag data is set; every other field keeps its default of 0 or null, including
     * epcHexStr.
     */
    TagReadData(TagData tdata) {
        ptdata = tdata;
    }

    /**
     * The only constructor besides the TAGINFO one that fills epcHexStr; the byte-array
     * constructors leave it null.
     */
    TagReadData(com.norrilin.TagReadData tagReadData) {
        epcHexStr = tagReadData.TData().HexStr();
        ptdata = tagReadData.TData();
        pantenna = tagReadData.Antenna();
        preadcount = tagReadData.ReadCount();
        prssi = tagReadData.RSSI();
        pfrequency = tagReadData.Frequency();
        ptime = tagReadData.Time();
        pstartreadoffset = tagReadData.ReadOffTime();
        addata = tagReadData.AData();
    }

    TagReadData(Reader.TAGINFO ti) {
        // A null info leaves every field at its default rather than throwing.
        if (ti == null) {
            return;
        }
        epcHexStr = Reader.bytes_Hexstr(ti.EpcId);
        pantenna = ti.AntennaID;
        preadcount = ti.ReadCnt;
        prssi = ti.RSSI;
        pfrequency = ti.Frequency;
        ptime = new Date(ti.TimeStamp);
        // Copies only the declared length of the embedded data; with no embedded data, addata
        // stays null.
        if (ti.EmbededDatalen > 0) {
            addata = new byte[ti.EmbededDatalen];
            System.arraycopy(ti.EmbededData, 0, addata, 0, ti.EmbededDatalen);

        }
    }


    TagReadData(byte[] ep, int ant, int count, int rssi, int freq, long time) throws ReaderException{
        // Input arrays are cloned, so later changes by the caller do not reach this object. A null
        // ep throws NullPointerException.
        ptdata = new TagData(ep.clone());
        pantenna = ant;
        preadcount = count;
        prssi = rssi;
        ptime = new Date(time);
        pfrequency = freq;
        pstartreadoffset = 0;
    }

    TagReadData(byte[] ep, int ant, int count, int rssi, int freq, long time, byte[] add) throws ReaderException{
        ptdata = new TagData(ep.clone());
        pantenna = ant;
        preadcount = count;
        prssi = rssi;
        ptime = new Date(time);
        pfrequency = freq;
        pstartreadoffset = 0;
        if(add != null) {
            addata = add.clone();
        }
    }

    TagReadData(byte[] ep, int ant, int count, int rssi, int freq, long time, byte[] add, byte[] PC, byte[] userm)throws ReaderException{
        // All three arrays are cloned without a null check, so a null PC or userm throws
        // NullPointerException, unlike add.
        ptdata = new TagData(PC.clone(),ep.clone(),userm.clone());
        pantenna = ant;
        preadcount = count;
        prssi = rssi;
        ptime = new Date(time);
        pfrequency = freq;
        pstartreadoffset = 0;
        if(add != null) {
            addata = add.clone();
        }
    }

    /**
     * Only the tag data is set here, with antenna, count, RSSI and time left at their defaults.
     */
    TagReadData(byte[] ep, byte[] addata, byte[] pc) {
        ptdata = new TagData(pc.clone(), ep.clone(), addata.clone());
    }

    TagReadData(byte[] ep, byte[] addata, byte[] pc, int ant, int count,int rssi,  int freq, Date time, int startreadoffset) {
        ptdata = new TagData(pc.clone(), ep.clone(), addata.clone());
        pantenna = ant;
        preadcount = count;
        prssi = rssi;
        ptime = time;
        pfrequency = freq;
        pstartreadoffset = startreadoffset;
    }


    /**
     * Returns the internal array itself, so a caller that changes it changes this object.
     */
    public byte[] getAdditionData() {
        return addata;
    }

    public String getEpcHexStr() {
        return epcHexStr;
    }

    /**
     * Gets the antenna on which the tag was read
     * @return return antenna
     */
    public int getAntenna() {
        return pantenna;
    }

    /**
     * Gets the number of times the tag was read
     * @return return number of times tag was read
     */
    public int getReadCount() {
        return preadcount;
    }

    /**
     * Gets the rssi of the tag
     * @return return rssi
     */
    public int getRssi() {
        return prssi;
    }

    /**
     * Gets the frequency at which the tag was read
     * @return return frequency at which tag was read
     */
    public int getFrequency() {
        return pfrequency;
    }

    /**
     * Gets the time when the tag has been read
     * @return return time when the tag has been read
     */
    public Date getTime() {
        return ptime;
    }
}
