package com.zebra.scannercontrol;

/**
 * Stand-in for the Zebra scanner control SDK (not served by any registry): its constants. A
 * connection type is seen only while the SDK runs in the matching operational mode; event
 * values are bits of a subscription mask.
 */
public class DCSSDKDefs {

    public enum DCSSDK_MODE {
        DCSSDK_OPMODE_BT_NORMAL,
        DCSSDK_OPMODE_SNAPI,
        DCSSDK_OPMODE_USB_CDC
    }

    public enum DCSSDK_RESULT {
        DCSSDK_RESULT_SUCCESS,
        DCSSDK_RESULT_FAILURE
    }

    public enum DCSSDK_CONN_TYPES {
        DCSSDK_CONNTYPE_BT_NORMAL(DCSSDK_MODE.DCSSDK_OPMODE_BT_NORMAL),
        DCSSDK_CONNTYPE_USB_SNAPI(DCSSDK_MODE.DCSSDK_OPMODE_SNAPI),
        DCSSDK_CONNTYPE_USB_CDC(DCSSDK_MODE.DCSSDK_OPMODE_USB_CDC);

        final DCSSDK_MODE mode;

        DCSSDK_CONN_TYPES(DCSSDK_MODE mode) {
            this.mode = mode;
        }
    }

    public enum DCSSDK_EVENT {
        DCSSDK_EVENT_BARCODE(1),
        DCSSDK_EVENT_SCANNER_APPEARANCE(2),
        DCSSDK_EVENT_SCANNER_DISAPPEARANCE(4),
        DCSSDK_EVENT_SESSION_ESTABLISHMENT(8),
        DCSSDK_EVENT_SESSION_TERMINATION(16);

        public final int value;

        DCSSDK_EVENT(int value) {
            this.value = value;
        }
    }

    public enum DCSSDK_BT_PROTOCOL {
        SPP_BT_SLAVE
    }

    public enum DCSSDK_BT_SCANNER_CONFIG {
        KEEP_CURRENT
    }
}
