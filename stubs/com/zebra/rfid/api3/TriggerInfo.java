package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): what starts and stops an
 * inventory. A stand-in reader stops a round after N tags when the stop trigger is a tag
 * observation, and otherwise reads every tag in the field.
 */
public class TriggerInfo {

    public final StartTriggerSettings StartTrigger = new StartTriggerSettings();
    public final StopTriggerSettings StopTrigger = new StopTriggerSettings();

    public static class StartTriggerSettings {
        START_TRIGGER_TYPE m_eType = START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE;

        public void setTriggerType(START_TRIGGER_TYPE type) {
            m_eType = type;
        }
    }

    public static class StopTriggerSettings {
        STOP_TRIGGER_TYPE m_eType = STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT;
        public final HandheldSettings Handheld = new HandheldSettings();
        public final TagObservationSettings TagObservation = new TagObservationSettings();

        public void setTriggerType(STOP_TRIGGER_TYPE type) {
            m_eType = type;
        }
    }

    public static class HandheldSettings {
        HANDHELD_TRIGGER_EVENT_TYPE m_eEvent = HANDHELD_TRIGGER_EVENT_TYPE.HANDHELD_TRIGGER_RELEASED;
        int m_nTimeout;

        public void setHandheldTriggerEvent(HANDHELD_TRIGGER_EVENT_TYPE event) {
            m_eEvent = event;
        }

        public void setHandheldTriggerTimeout(int timeout) {
            m_nTimeout = timeout;
        }
    }

    public static class TagObservationSettings {
        short m_nN;

        public void setN(short n) {
            m_nN = n;
        }
    }
}
