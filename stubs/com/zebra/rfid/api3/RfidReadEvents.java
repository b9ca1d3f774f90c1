package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): tells a listener that read
 * tags are waiting in the reader (fetch them with Actions.getReadTags); it carries the first.
 */
public class RfidReadEvents {

    private final TagData m_readEventData;

    RfidReadEvents(TagData first) {
        m_readEventData = first;
    }

    public TagData getReadEventData() {
        return m_readEventData;
    }
}
