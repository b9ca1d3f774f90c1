/*
 * Stand-in (Honeywell AIDC SDK): the scanner service. The USB RFID handle shows up as the device
 * "dcs.scanner.rfid" while a module stand-in is attached with attach().
 */
package com.honeywell.aidc;

import android.content.Context;

import com.drarilor.inf.RfidModuleStandIn;

import java.util.ArrayList;
import java.util.List;

public class AidcManager {
    public static final String RFID_HANDLE = "dcs.scanner.rfid";
    private static volatile RfidModuleStandIn sAttached;

    public interface CreatedCallback {
        void onCreated(AidcManager manager);
    }

    public interface BarcodeDeviceListener {
        void onBarcodeDeviceConnectionEvent(BarcodeDeviceConnectionEvent event);
    }

    /** Plugs a handle (or null to unplug); tests and the launcher call this. */
    public static void attach(RfidModuleStandIn module) {
        sAttached = module;
    }

    public static RfidModuleStandIn attached() {
        return sAttached;
    }

    public static void create(Context context, CreatedCallback callback) {
        // Calls back at once here. The real AidcManager calls back later, once its service binds.
        callback.onCreated(new AidcManager());
    }

    public List<BarcodeReaderInfo> listConnectedBarcodeDevices() {
        List<BarcodeReaderInfo> list = new ArrayList<>();
        if (sAttached != null) {
            list.add(new BarcodeReaderInfo(RFID_HANDLE));
        }
        return list;
    }

    public BarcodeReader createBarcodeReader(String name) throws InvalidScannerNameException {
        if (!RFID_HANDLE.equals(name) || sAttached == null) {
            throw new InvalidScannerNameException(name);
        }
        return new BarcodeReader(sAttached);
    }

    public void close() {
    }
}
