/*
 * Finds a matching USB device and connects to an RFID reader through the AIDC library, then turns
 * the reader's trigger and mode events into broadcasts. connectUsbPort starts creating an
 * AidcManager in the background, and its creation callback looks for a connected reader with the
 * fixed RFID scanner name. It then creates and claims a BarcodeReader and wraps it in a
 * UsbPortReader, which passes raw responses to the data listener and trigger events to the inner
 * callback. Outgoing bytes are sent as hex menu commands, and a firmware transfer hooks an Xmodem
 * object onto the same reader as one more data listener. closeUsbPort undoes these steps and
 * broadcasts a disconnect.
 */
package com.peltanex;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.honeywell.HoneyCallback;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeDeviceConnectionEvent;
import com.honeywell.aidc.BarcodeReader;
import com.honeywell.aidc.BarcodeReaderInfo;
import com.honeywell.aidc.InvalidScannerNameException;
import com.honeywell.aidc.ScannerUnavailableException;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.honeywell.rfidservice.TriggerMode;
import com.peltanex.util.ByteUtil;
import com.peltanex.xmodem.Xmodem;

import java.util.List;

public class UsbPortManager {
    /**
     * Compared against each connected reader in the creation callback; only a reader with exactly
     * this name is connected.
     */
    private static final String RFID_SCAN_NAME = "dcs.scanner.rfid";
    private Context appContext;
    private LocalBroadcastManager mLocalBroadcastManager;

    private UsbManager usbManager;
    private UsbPortReader usbPortReader;
    private UsbDataListener usbDataListener;
    private AidcManager mAidcManager;
    /**
     * Runs once AidcManager.create finishes and stores the manager, so later connectUsbPort calls
     * skip creation and closeUsbPort can close it. If several listed readers share the name, each
     * match rebuilds the connection and the last one ends up in the fields.
     */
    private AidcManager.CreatedCallback callback = new AidcManager.CreatedCallback() {
        @Override
        public void onCreated(AidcManager aidcManager) {
            mAidcManager = aidcManager;
            List<BarcodeReaderInfo> readers = mAidcManager.listConnectedBarcodeDevices();
            for (BarcodeReaderInfo barcodeReaderInfo : readers) {
                if (RFID_SCAN_NAME.equals(barcodeReaderInfo.getName())) {
                    createBarcodeReaderConnection(barcodeReaderInfo.getName());
                }
            }
        }
    };
    private BarcodeReader barcodeReader;
    private AidcManager.BarcodeDeviceListener deviceListener = new AidcManager.BarcodeDeviceListener() {
        @Override
        public void onBarcodeDeviceConnectionEvent(BarcodeDeviceConnectionEvent event) {
            if (event.getConnectionStatus() == 1) {
                try {
                    barcodeReader.claim();
                } catch (ScannerUnavailableException e) {
                    e.printStackTrace();
                }
                usbPortReader = new UsbPortReader(barcodeReader);
                usbPortReader.setHoneyCallback(mHoneywellCallback);
            }
        }
    };

    private Xmodem xmodem;

    /**
     * Keeps only the application context, from which the local broadcast manager and the USB
     * service are taken.
     */
    public UsbPortManager(Context context) {
        appContext = context.getApplicationContext();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);
        usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
    }

    /*
     * 判断是否有UsbPort设备
     * */
    public boolean isUsbDevice() {
        UsbPort usbPort = findUsbDevice();
        return null != usbPort;
    }

    /*
     * 查找UsbPort设备
     * */
    public UsbPort findUsbDevice() {
        // Returns a descriptor for the first attached device that passes the vendor or product id
        // test. Its path, baud rate and name are fixed values, not read from the device. Returns
        // null when no device matches or none is attached.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == 3118 || device.getProductId() == 4330) {
                UsbPort usbPort = new UsbPort();
                usbPort.setPath("/dev/ttyACM0");
                usbPort.setBaudrate("115200");
                usbPort.setName("Honeywell-IH40");
                return usbPort;
            }
        }
        return null;
    }

    /**
     * The listener is added to the reader only while the connection is being built, so it must be
     * set before the connection finishes. Setting it later does not reach a reader that already
     * exists.
     */
    public void setDataListener(UsbDataListener listener) {
        usbDataListener = listener;
    }

    /*
     * 连接UsbPort设备
     * */
    public boolean connectUsbPort() {
        // Connecting is asynchronous, so this returns true at once whatever the outcome. The real
        // result arrives later as the connected broadcast, or as no broadcast if it fails.
        if (mAidcManager == null && usbPortReader == null) {
            AidcManager.create(appContext, callback);
        }
        return true;
    }

    /*
     * 关闭UsbPort设备
     * */
    public void closeUsbPort() {
        // The firmware transfer is released first because it removes its listener from
        // usbPortReader, which is cleared just below.
        releaseFirmwareLoad();
        if (usbPortReader != null) {
            usbPortReader.release();
            usbPortReader = null;
        }
        if (mAidcManager != null) {
            mAidcManager.close();
            mAidcManager = null;
        }
        // The disconnect broadcast is sent even when nothing was connected.
        Intent intent = new Intent("HON_RFID_DEV_DISCONNECTED");
        intent.putExtra("device", "Honeywell-IH40");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Fixed string that matches the path and baud rate findUsbDevice puts into its descriptor.
     */
    public String getUsbPortAndBaudrate() {
        return "/dev/ttyACM0:115200";
    }

    /**
     * Also reports the mode switch through the callback, while setCurrentTriggerMode only records
     * the mode. Both do nothing when there is no reader.
     */
    public void setTriggerMode(TriggerMode triggerMode) {
        if (usbPortReader != null) {
            usbPortReader.setTriggerMode(triggerMode);
        }
    }

    public void setCurrentTriggerMode(TriggerMode triggerMode) {
        if (usbPortReader != null) {
            usbPortReader.setCurrentTriggerMode(triggerMode);
        }
    }

    /*
     * 发送数据
     * */
    public void sendData(byte[] data) throws UnsupportedPropertyException {
        // Data is dropped without notice when there is no reader. Otherwise the bytes are sent as
        // one hex-string menu command.
        if (usbPortReader != null) {
            try {
                String hexData = ByteUtil.bytes2HexStr(data);
                usbPortReader.sendMenuCommand(hexData);
            } catch (UnsupportedPropertyException e) {
                throw e;
            }
        }
    }

    /**
     * The Xmodem object is made once and reused by later loads. It is added as a data listener, so
     * responses that are not trigger or mode markers reach it. This needs a connection to exist,
     * because it uses barcodeReader and usbPortReader directly.
     */
    public void firmwareLoad(String filePathName, UsbFirmwareUpdateListener listener) {
        if (xmodem == null) {
            xmodem = new Xmodem(barcodeReader);
            usbPortReader.addSerialDataListener(xmodem);
        }
        xmodem.setFirmwareUpdateListener(listener);
        xmodem.firmwareLoad(filePathName);
    }

    public void releaseFirmwareLoad() {
        // After this, the next firmwareLoad builds a new Xmodem and registers it again.
        if (xmodem != null) {
            usbPortReader.removeSerialDataListener(xmodem);
            xmodem.release();
            xmodem = null;
        }
    }

    /*
     * create barcodeReader Connection
     * */
    private void createBarcodeReaderConnection(String barCodeName) {
        // If creating or claiming fails, usbPortReader is not built and the connected broadcast
        // below is not sent.
        try {
            barcodeReader = mAidcManager.createBarcodeReader(barCodeName);
            barcodeReader.claim();
            usbPortReader = new UsbPortReader(barcodeReader);
            // usbDataListener may still be null here, and addSerialDataListener ignores null.
            usbPortReader.addSerialDataListener(usbDataListener);
            usbPortReader.setHoneyCallback(mHoneywellCallback);
        } catch (InvalidScannerNameException | ScannerUnavailableException e) {
            e.printStackTrace();
            return;
        }

        Intent intent = new Intent("HON_RFID_DEV_CONNECTED");
        intent.putExtra("device", "Honeywell-IH40");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns false when the service is missing, which suppresses the scan-button broadcasts.
     */
    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            return false;
        }
        return pm.isInteractive();
    }

    private boolean isScreenUnlocked() {
        KeyguardManager km = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
        if (km == null) {
            return false;
        }
        return !km.isKeyguardLocked();
    }

    /**
     * One intent is shared by the inventory broadcasts and only has its action changed.
     * onScanBegin and onScanStop replace it, so inventory broadcasts after a scan event carry that
     * intent's key-event extra and flag under the new action.
     */
    private HoneyCallback mHoneywellCallback = new HoneyCallback() {
        private Intent broadcastIntent = new Intent();
        private long eventTime = 0;
        private int action = 0;

        @Override
        public void onInventoryBegin() {
            super.onInventoryBegin();
            broadcastIntent.setAction("com.honeywell.bccrfid.BEGIN_INVENTORY");
            mLocalBroadcastManager.sendBroadcast(broadcastIntent);
        }

        @Override
        public void onInventoryStop() {
            super.onInventoryStop();
            broadcastIntent.setAction("com.honeywell.bccrfid.STOP_INVENTORY");
            mLocalBroadcastManager.sendBroadcast(broadcastIntent);
        }

        @Override
        public void onScanBegin() {
            super.onScanBegin();
            eventTime = SystemClock.uptimeMillis();
            action = 0;
            // The key event goes out only while the screen is on and unlocked; otherwise the press
            // is dropped. Action 0 is a key down in KeyEvent, and the broadcast requires the named
            // permission from receivers.
            if (isScreenOn() && isScreenUnlocked()) {
                KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, action, 0, 0, 0, -1,
                        0, 6);
                broadcastIntent = new Intent("com.honeywell.intent.action.SCAN_BUTTON", null);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                broadcastIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                appContext.sendBroadcast(broadcastIntent, "com.honeywell.rfid.SCAN_BUTTON_broadcast_permission");
            }
        }

        @Override
        public void onScanStop() {
            super.onScanStop();
            eventTime = SystemClock.uptimeMillis();
            // Same as onScanBegin but with action 1, a key up, so receivers see a press and
            // release pair.
            action = 1;
            if (isScreenOn() && isScreenUnlocked()) {
                KeyEvent keyEvent = new KeyEvent(eventTime, eventTime, action, 0, 0, 0, -1,
                        0, 6);
                broadcastIntent = new Intent("com.honeywell.intent.action.SCAN_BUTTON", null);
                broadcastIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                broadcastIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                appContext.sendBroadcast(broadcastIntent, "com.honeywell.rfid.SCAN_BUTTON_broadcast_permission");
            }
        }

        // The mode is 1 for RFID and 0 otherwise, as sent by UsbPortReader. A fresh intent is used
        // here, so the shared one is left alone.
        @Override
        public void onModeSwitch(int mode) {
            super.onModeSwitch(mode);
            Intent intent = new Intent();
            intent.setAction("com.honeywell.bccrfid.MODE_SWITCH");
            intent.putExtra("mode", mode);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onModeSwitchEnable(boolean isEnable) {
            super.onModeSwitchEnable(isEnable);
        }
    };
}
