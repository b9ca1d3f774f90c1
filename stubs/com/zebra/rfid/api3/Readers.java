package com.zebra.rfid.api3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Zebra RFID API3 SDK's reader finder (not served by any registry); no
 * hardware. The readers in reach are a list kept for the process: a test or a launcher makes a
 * reader appear or disappear, and the attached handlers are told (a reader that disappears
 * while connected also raises its disconnection event).
 */
public class Readers {

    public interface RFIDReaderEventHandler {
        void RFIDReaderAppeared(ReaderDevice device);

        void RFIDReaderDisappeared(ReaderDevice device);
    }

    private static final List<ReaderDevice> s_devices = new CopyOnWriteArrayList<ReaderDevice>();
    private static final List<RFIDReaderEventHandler> s_handlers = new CopyOnWriteArrayList<RFIDReaderEventHandler>();

    private final ENUM_TRANSPORT m_eTransport;
    private boolean m_bDisposed;

    public Readers(Context context, ENUM_TRANSPORT transport) {
        m_eTransport = transport;
    }

    public ArrayList<ReaderDevice> GetAvailableRFIDReaderList() throws InvalidUsageException {
        if (m_bDisposed)
            throw new InvalidUsageException("Readers disposed");
        return new ArrayList<ReaderDevice>(s_devices);
    }

    public void Dispose() {
        m_bDisposed = true;
    }

    public static void attach(RFIDReaderEventHandler handler) {
        if (!s_handlers.contains(handler))
            s_handlers.add(handler);
    }

    public static void deattach(RFIDReaderEventHandler handler) {
        s_handlers.remove(handler);
    }

    //// stand-in device state ////

    public static void deviceAppeared(ReaderDevice device) {
        device.getRFIDReader().setAvailable(true);
        s_devices.add(device);
        for (RFIDReaderEventHandler handler : s_handlers)
            handler.RFIDReaderAppeared(device);
    }

    public static void deviceDisappeared(ReaderDevice device) {
        s_devices.remove(device);
        device.getRFIDReader().setAvailable(false);
        for (RFIDReaderEventHandler handler : s_handlers)
            handler.RFIDReaderDisappeared(device);
    }
}
