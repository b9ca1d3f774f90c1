package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): what a stand-in reader
 * reports about one tag: its ID and, for an access read, the bank read, its data and the status;
 * for a locate, the tag's relative distance.
 */
public class TagData {

    private String m_sTagID;
    private ACCESS_OPERATION_CODE m_eOpCode;
    private ACCESS_OPERATION_STATUS m_eOpStatus;
    private MEMORY_BANK m_eMemoryBank;
    private String m_sMemoryBankData = "";
    private boolean m_bContainsLocationInfo;
    public final Location LocationInfo = new Location();

    public class Location {
        private short m_nRelativeDistance;

        public short getRelativeDistance() {
            return m_nRelativeDistance;
        }
    }

    public TagData() {
    }

    TagData(String tagID) {
        m_sTagID = tagID;
    }

    TagData(String tagID, MEMORY_BANK bank, ACCESS_OPERATION_STATUS status, String data) {
        m_sTagID = tagID;
        m_eOpCode = ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ;
        m_eMemoryBank = bank;
        m_eOpStatus = status;
        m_sMemoryBankData = data;
    }

    void setRelativeDistance(short distance) {
        m_bContainsLocationInfo = true;
        LocationInfo.m_nRelativeDistance = distance;
    }

    public String getTagID() {
        return m_sTagID;
    }

    public boolean isContainsLocationInfo() {
        return m_bContainsLocationInfo;
    }

    public ACCESS_OPERATION_CODE getOpCode() {
        return m_eOpCode;
    }

    public ACCESS_OPERATION_STATUS getOpStatus() {
        return m_eOpStatus;
    }

    public MEMORY_BANK getMemoryBank() {
        return m_eMemoryBank;
    }

    public String getMemoryBankData() {
        return m_sMemoryBankData;
    }

    @Override
    public String toString() {
        return "TagData " + m_sTagID;
    }
}
