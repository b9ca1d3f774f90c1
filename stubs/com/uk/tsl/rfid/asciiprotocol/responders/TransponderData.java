package com.uk.tsl.rfid.asciiprotocol.responders;

import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderAccessErrorCode;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TransponderBackscatterErrorCode;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): what a response reported about
 * one transponder; a value the reader did not send is null.
 */
public class TransponderData
{
    String epc;
    Integer crc;
    Integer pc;
    Integer rssi;
    byte[] readData;
    byte[] tidData;
    TransponderAccessErrorCode accessErrorCode;
    TransponderBackscatterErrorCode backscatterErrorCode;

    public String getEpc()
    {
        return epc;
    }

    public Integer getCrc()
    {
        return crc;
    }

    public Integer getPc()
    {
        return pc;
    }

    public Integer getRssi()
    {
        return rssi;
    }

    public byte[] getReadData()
    {
        return readData;
    }

    public byte[] getTidData()
    {
        return tidData;
    }

    public TransponderAccessErrorCode getAccessErrorCode()
    {
        return accessErrorCode;
    }

    public TransponderBackscatterErrorCode getBackscatterErrorCode()
    {
        return backscatterErrorCode;
    }
}
