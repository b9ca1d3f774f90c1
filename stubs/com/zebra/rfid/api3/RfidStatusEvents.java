package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): a status event of a
 * stand-in reader: the handheld trigger was pressed or released, or the reader went away.
 */
public class RfidStatusEvents {

    public final StatusData StatusEventData;

    public static class StatusData {
        private final STATUS_EVENT_TYPE m_eType;
        public final HandheldTriggerData HandheldTriggerEventData;

        StatusData(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
            m_eType = type;
            HandheldTriggerEventData = new HandheldTriggerData(handheldEvent);
        }

        public STATUS_EVENT_TYPE getStatusEventType() {
            return m_eType;
        }
    }

    public static class HandheldTriggerData {
        private final HANDHELD_TRIGGER_EVENT_TYPE m_eEvent;

        HandheldTriggerData(HANDHELD_TRIGGER_EVENT_TYPE event) {
            m_eEvent = event;
        }

        public HANDHELD_TRIGGER_EVENT_TYPE getHandheldEvent() {
            return m_eEvent;
        }
    }

    RfidStatusEvents(STATUS_EVENT_TYPE type, HANDHELD_TRIGGER_EVENT_TYPE handheldEvent) {
        StatusEventData = new StatusData(type, handheldEvent);
    }
}
