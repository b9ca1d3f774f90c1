/*
 * Stand-in (Honeywell AIDC SDK): the claimed USB handle. Menu commands carry hex bytes to the
 * handle stand-in and its answers come back as menu-command events.
 */
package com.honeywell.aidc;

import com.drarilor.inf.RfidModuleStandIn;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes menu commands to the attached handle only while claimed and drops them silently
 * otherwise. Each answer from the handle becomes uppercase hex sent to every menu listener.
 * Barcode and trigger listeners are ignored.
 */
public class BarcodeReader {
    public interface MenuCommandListener {
        void onMenuCommandResponseEvent(MenuCommandEvent event);
    }

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);
        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    private final RfidModuleStandIn mHandle;
    private final List<MenuCommandListener> mMenuListeners = new ArrayList<>();
    private boolean mClaimed;

    BarcodeReader(RfidModuleStandIn handle) {
        mHandle = handle;
        handle.setUsbOutput(this::deliver);
    }

    public void claim() throws ScannerUnavailableException {
        mClaimed = true;
    }

    public void release() {
        mClaimed = false;
    }

    public void close() {
        mHandle.setUsbOutput(null);
    }

    public void addMenuCommandListener(MenuCommandListener l) {
        mMenuListeners.add(l);
    }

    public void addBarcodeListener(BarcodeListener l) {
    }

    public void addTriggerListener(TriggerListener l) {
    }

    public void sendMenuCommand(String property, String hex) throws UnsupportedPropertyException {
        if (!"PROPERTY_SENDMENU".equals(property)) {
            throw new UnsupportedPropertyException(property);
        }
        if (!mClaimed) {
            return;
        }
        mHandle.usbReceive(RfidModuleStandIn.hex(hex));
    }

    private void deliver(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        for (MenuCommandListener l : new ArrayList<>(mMenuListeners)) {
            l.onMenuCommandResponseEvent(new MenuCommandEvent(sb.toString()));
        }
    }
}
