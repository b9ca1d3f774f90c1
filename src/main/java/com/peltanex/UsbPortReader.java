/*
 * Wraps a claimed BarcodeReader and sorts its menu-command responses. The constructor registers
 * three listeners, but only the menu-command listener acts. Each response is upper-cased and
 * checked for fixed hex markers. Trigger press and release markers become inventory or scan
 * callbacks depending on the current mode, mode markers update the mode and report it, and any
 * other response is decoded from hex and passed to every data listener. The listener set is locked
 * on itself because callers change it and the dispatch reads it.
 */
package com.peltanex;

import com.honeywell.HoneyCallback;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.MenuCommandEvent;
import com.honeywell.aidc.TriggerStateChangeEvent;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.honeywell.rfidservice.TriggerMode;
import com.peltanex.util.ByteUtil;

import java.util.HashSet;
import java.util.Set;

public class UsbPortReader {
    private BarcodeReader mBarcodeReader = null;
    private final Set<UsbDataListener> mDataListenerSet = new HashSet<>();

    /**
     * Starts as RFID, so trigger markers produce inventory events until a mode marker or a setter
     * changes it.
     */
    private TriggerMode mCurrentMode = TriggerMode.RFID;
    private HoneyCallback mHoneyCallback;

    public UsbPortReader(BarcodeReader barcodeReader) {
        mBarcodeReader = barcodeReader;
        mBarcodeReader.addMenuCommandListener(menuCommandListener);
        mBarcodeReader.addBarcodeListener(barcodeListener);
        mBarcodeReader.addTriggerListener(triggerListener);
    }

    /**
     * Reports 1 for RFID and 0 otherwise, the same codes the mode markers send.
     */
    public void setTriggerMode(TriggerMode mode) {
        mCurrentMode = mode;

        if (mHoneyCallback != null) {
            mHoneyCallback.onModeSwitch(mode == TriggerMode.RFID ? 1 : 0);
        }
    }

    public void setCurrentTriggerMode(TriggerMode mCurrentMode) {
        this.mCurrentMode = mCurrentMode;
    }

    /**
     * After this, sendMenuCommand does nothing. Because the listener set is cleared, listeners
     * must be added again to any new reader.
     */
    public void release() {
        if (mBarcodeReader != null) {
            mBarcodeReader.release();
            mBarcodeReader.close();
            mBarcodeReader = null;
        }
        synchronized (mDataListenerSet) {
            mDataListenerSet.clear();
        }
    }

    public void sendMenuCommand(String command) throws UnsupportedPropertyException {
        if (null == mBarcodeReader) {
            return;
        }
        try {
            mBarcodeReader.sendMenuCommand("PROPERTY_SENDMENU", command);
        } catch (UnsupportedPropertyException e) {
            throw e;
        }
    }

    /**
     * Null is ignored, and since a set is used, adding the same listener twice keeps one entry.
     */
    public void addSerialDataListener(UsbDataListener listener) {
        synchronized (mDataListenerSet) {
            if (listener != null) {
                mDataListenerSet.add(listener);
            }
        }
    }

    public void removeSerialDataListener(UsbDataListener listener) {
        synchronized (mDataListenerSet) {
            mDataListenerSet.remove(listener);
        }
    }

    private BarcodeReader.MenuCommandListener menuCommandListener = new BarcodeReader.MenuCommandListener() {
        @Override
        public void onMenuCommandResponseEvent(MenuCommandEvent menuCommandEvent) {
            // Upper-casing lets the upper-case markers match a response in either case.
            String resultData = menuCommandEvent.getMenuCommandRes().toUpperCase();

            if (resultData.isEmpty()) {
                return;
            }

            // The markers are checked in order with contains, so the first one found anywhere in
            // the response wins. A response holding a marker never reaches the data listeners.
            if (resultData.contains("4100FF")) {
                if (mCurrentMode == TriggerMode.RFID) {
                    mHoneyCallback.onInventoryBegin();
                } else {
                    mHoneyCallback.onScanBegin();
                }
            } else if (resultData.contains("4101FF")) {
                if (mCurrentMode == TriggerMode.RFID) {
                    mHoneyCallback.onInventoryStop();
                } else {
                    mHoneyCallback.onScanStop();
                }
            } else if (resultData.contains("40000B00")) {
                mCurrentMode = TriggerMode.BARCODE;
                mHoneyCallback.onModeSwitch(0);
            } else if (resultData.contains("40000B01")) {
                mCurrentMode = TriggerMode.RFID;
                mHoneyCallback.onModeSwitch(1);
            } else {
                // Decoding is skipped when there are no listeners. Each listener gets the same
                // array and its length.
                synchronized (mDataListenerSet) {
                    if (mDataListenerSet.size() > 0) {
                        byte[] data = ByteUtil.hexStr2bytes(resultData);
                        for (UsbDataListener listener : mDataListenerSet) {
                            listener.onDataReceive(data, data.length);
                        }
                    }
                }
            }
        }
    };

    /**
     * Barcode reads, failures and trigger events are received and ignored.
     */
    private BarcodeReader.BarcodeListener barcodeListener = new BarcodeReader.BarcodeListener() {
        @Override
        public void onBarcodeEvent(BarcodeReadEvent barcodeReadEvent) {

        }

        @Override
        public void onFailureEvent(BarcodeFailureEvent barcodeFailureEvent) {
        }
    };

    private BarcodeReader.TriggerListener triggerListener = new BarcodeReader.TriggerListener() {
        @Override
        public void onTriggerEvent(TriggerStateChangeEvent triggerStateChangeEvent) {
        }
    };

    /**
     * The menu-command listener calls this callback for every marker response, so it has to be set
     * before such responses arrive.
     */
    public void setHoneyCallback(HoneyCallback honeyCallback) {
        mHoneyCallback = honeyCallback;
    }

}
