/*
 * Stand-in (Honeywell RFID SDK): what a reader implementation offers RfidReader.
 */
package com.honeywell.rfidservice.rfid;

import java.util.List;

public interface RawReader {
    default void release() {
    }

    default boolean available() {
        return true;
    }

    void setLocateEPC(String epc);
    String getLocateEPC();
    TagReadData[] syncRead(int timeout);
    TagReadData[] syncRead(TagAdditionData additionData, int timeout);
    boolean read();
    boolean read(TagReadOption option);
    boolean read(TagAdditionData additionData, TagReadOption option);
    boolean stopRead();
    void setOnTagReadListener(OnTagReadListener listener);
    void removeOnTagReadListener(OnTagReadListener listener);
    void setTagReadListener(ReadTagListener listener);
    void removeTagReadListener(ReadTagListener listener);
    int[] getFreqHopTable() throws RfidReaderException;
    int[] getEntireFreqHopTable(Region region);
    void setFreqHopTable(List<Integer> freqs) throws RfidReaderException;
    AntennaPower[] getAntennaPower() throws RfidReaderException;
    void setAntennaPower(AntennaPower[] powers) throws RfidReaderException;
    Region getRegion() throws RfidReaderException;
    void setRegion(Region region) throws RfidReaderException;
    void setRegion(String region) throws RfidReaderException;
    String getHardwareVersion() throws RfidReaderException;
    String getSoftwareVersion() throws RfidReaderException;
    float getTemperature() throws RfidReaderException;
    String readTagData(String epc, int memBank, int address, int length, String password) throws RfidReaderException;
    void writeTagData(String epc, boolean asPC, Gen2.LockBank lockBank, Gen2.LockType lockType, int memBank, int address, String accessPwd, String data) throws RfidReaderException;
    void writeTagData(String epc, int memBank, int address, String accessPwd, String data) throws RfidReaderException;
    Gen2.Session getSession() throws RfidReaderException;
    void setSession(Gen2.Session session) throws RfidReaderException;
    void lockTag(String epc, Gen2.LockBank lockBank, Gen2.LockType lockType, String accessPwd) throws RfidReaderException;
    void killTag(String epc, String accessPwd) throws RfidReaderException;
    int getProfile() throws RfidReaderException;
    void setProfile(int profile) throws RfidReaderException;
    boolean setTarget(int target);
    boolean setQ(int q);
}
