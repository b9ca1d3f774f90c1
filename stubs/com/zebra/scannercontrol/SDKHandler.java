package com.zebra.scannercontrol;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Zebra scanner control SDK's handler (not served by any registry); no
 * hardware. The scanners in reach are a list kept for the process: a test or a launcher makes a
 * scanner appear or disappear and pulls its trigger. A handler sees the scanners whose
 * connection type matches one of its operational modes, opens and closes sessions with them,
 * and tells its delegate of the events it subscribed to: appearance (with detection on),
 * disappearance, session start and end, and each barcode a scanner in session with it decodes.
 */
public class SDKHandler {

    private static final List<DCSScannerInfo> s_scanners = new CopyOnWriteArrayList<DCSScannerInfo>();
    private static final List<SDKHandler> s_handlers = new CopyOnWriteArrayList<SDKHandler>();

    private final Context m_context;
    private final Set<DCSSDKDefs.DCSSDK_MODE> m_modes = EnumSet.noneOf(DCSSDKDefs.DCSSDK_MODE.class);
    private final Set<Integer> m_reestablish = new HashSet<Integer>();
    private IDcsSdkApiDelegate m_delegate;
    private int m_nEventMask;
    private boolean m_bDetection;

    public SDKHandler(Context context) {
        m_context = context;
        s_handlers.add(this);
    }

    /**
     * Returns a fixed text here, while the SDK returns its own version string.
     */
    public String dcssdkGetVersion() {
        return "stand-in";
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSetOperationalMode(DCSSDKDefs.DCSSDK_MODE mode) {
        m_modes.add(mode);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public void dcssdkSetDelegate(IDcsSdkApiDelegate delegate) {
        m_delegate = delegate;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkSubsribeForEvents(int eventMask) {
        m_nEventMask |= eventMask;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkUnsubsribeForEvents(int eventMask) {
        m_nEventMask &= ~eventMask;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEnableAvailableScannersDetection(boolean bEnable) {
        m_bDetection = bEnable;
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /** Adds the scanners in reach that no session holds. */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkGetAvailableScannersList(ArrayList<DCSScannerInfo> list) {
        for (DCSScannerInfo scanner : s_scanners) {
            if (sees(scanner) && !scanner.isActive())
                list.add(scanner);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /** Adds the scanners in session with this handler. */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkGetActiveScannersList(ArrayList<DCSScannerInfo> list) {
        for (DCSScannerInfo scanner : s_scanners) {
            if (scanner.m_pSession == this)
                list.add(scanner);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkEstablishCommunicationSession(int scannerID) {
        DCSScannerInfo scanner = find(scannerID);
        if (scanner == null || !sees(scanner) || (scanner.m_pSession != null && scanner.m_pSession != this))
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        if (scanner.m_pSession == null) {
            scanner.m_pSession = this;
            if (wants(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_ESTABLISHMENT))
                m_delegate.dcssdkEventCommunicationSessionEstablished(scanner);
        }
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public DCSSDKDefs.DCSSDK_RESULT dcssdkTerminateCommunicationSession(int scannerID) {
        DCSScannerInfo scanner = find(scannerID);
        if (scanner == null || scanner.m_pSession != this)
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        endSession(scanner);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    /** With it on, a session with the scanner opens again by itself when it reappears. */
    public DCSSDKDefs.DCSSDK_RESULT dcssdkEnableAutomaticSessionReestablishment(boolean bEnable, int scannerID) {
        if (find(scannerID) == null)
            return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_FAILURE;
        if (bEnable)
            m_reestablish.add(scannerID);
        else
            m_reestablish.remove(scannerID);
        return DCSSDKDefs.DCSSDK_RESULT.DCSSDK_RESULT_SUCCESS;
    }

    public void dcssdkClose() {
        for (DCSScannerInfo scanner : s_scanners) {
            if (scanner.m_pSession == this)
                endSession(scanner);
        }
        s_handlers.remove(this);
    }

    /** A view that draws the pairing barcode (Code 128) for the host's Bluetooth address. */
    public BarCodeView dcssdkGetPairingBarcode(DCSSDKDefs.DCSSDK_BT_PROTOCOL protocol, DCSSDKDefs.DCSSDK_BT_SCANNER_CONFIG config, String btAddress) {
        // The protocol and config arguments are ignored here, and the barcode holds only the
        // address without colons. The SDK uses both arguments to choose what the pairing barcode
        // sets up on the scanner.
        return new BarCodeView(m_context, btAddress.replace(":", ""));
    }

    private boolean sees(DCSScannerInfo scanner) {
        return m_modes.contains(scanner.getConnectionType().mode);
    }

    private boolean wants(DCSSDKDefs.DCSSDK_EVENT event) {
        return m_delegate != null && (m_nEventMask & event.value) != 0;
    }

    private void endSession(DCSScannerInfo scanner) {
        scanner.m_pSession = null;
        if (wants(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SESSION_TERMINATION))
            m_delegate.dcssdkEventCommunicationSessionTerminated(scanner.getScannerID());
    }

    private static DCSScannerInfo find(int scannerID) {
        for (DCSScannerInfo scanner : s_scanners) {
            if (scanner.getScannerID() == scannerID)
                return scanner;
        }
        return null;
    }

    //// stand-in device state ////

    public static void scannerAppeared(DCSScannerInfo scanner) {
        s_scanners.add(scanner);
        for (SDKHandler handler : s_handlers) {
            if (!handler.sees(scanner))
                continue;
            if (handler.m_bDetection && handler.wants(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_APPEARANCE))
                handler.m_delegate.dcssdkEventScannerAppeared(scanner);
            if (handler.m_reestablish.contains(scanner.getScannerID()))
                handler.dcssdkEstablishCommunicationSession(scanner.getScannerID());
        }
    }

    public static void scannerDisappeared(DCSScannerInfo scanner) {
        s_scanners.remove(scanner);
        SDKHandler session = scanner.m_pSession;
        if (session != null)
            session.endSession(scanner);
        for (SDKHandler handler : s_handlers) {
            if (handler.sees(scanner) && handler.m_bDetection && handler.wants(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_SCANNER_DISAPPEARANCE))
                handler.m_delegate.dcssdkEventScannerDisappeared(scanner.getScannerID());
        }
    }

    /**
     * The user pulls the scanner's trigger: it decodes the next queued barcode and sends it to
     * the handler in session with it. Without a session or a barcode nothing is decoded.
     */
    public static void pullTrigger(DCSScannerInfo scanner) {
        SDKHandler session = scanner.m_pSession;
        if (session == null)
            return;
        Object[] barcode = scanner.nextBarcode();
        if (barcode != null && session.wants(DCSSDKDefs.DCSSDK_EVENT.DCSSDK_EVENT_BARCODE))
            session.m_delegate.dcssdkEventBarcode((byte[]) barcode[0], (Integer) barcode[1], scanner.getScannerID());
    }
}
