package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): one reader attribute to set
 * (number, type such as "B" for a byte or "W" for a word, and value as text), as the profiles of
 * MultiLocateParams hold them.
 */
public class SetAttribute {

    private String m_sAtttype;
    private int m_nAttnum;
    private String m_sAttvalue;

    public void setAtttype(String atttype) {
        m_sAtttype = atttype;
    }

    public void setAttnum(int attnum) {
        m_nAttnum = attnum;
    }

    public void setAttvalue(String attvalue) {
        m_sAttvalue = attvalue;
    }

    public String getAtttype() {
        return m_sAtttype;
    }

    public int getAttnum() {
        return m_nAttnum;
    }

    public String getAttvalue() {
        return m_sAttvalue;
    }
}
