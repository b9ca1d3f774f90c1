/*
 * Runs as a bound Android service that keeps one RfidReader for a handheld reader reached either
 * over BLE (through mComm_Bluetooth) or over USB (through usbCommunication), choosing the
 * transport on each call via Common.isUsbDevice(). Connection progress arrives as broadcasts to
 * mBroadcastReceiver, which updates the connection flags and forwards events to every registered
 * EventListener. Clients then call createReader, whose worker thread builds a raw reader, plugs it
 * into mReader by reflection, reads the region and frequency bitmask from the device flash and
 * applies it. An optional ConnectionDaemon reconnects a lost BLE link on a 3 s timer and rebuilds
 * the reader when the connected broadcast comes back. Tag-read beeps are requested through a
 * volatile flag polled by a dedicated thread, which drives the beeper through a HandlerThread and
 * a latch.
 */
package com.honeywell.rfidservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.miderix.api.cls.BlueTooth4_C;
import com.miderix.api.cls.Comm_Bluetooth;
import com.honeywell.rfidservice.rfid.FreqHopTable;
import com.honeywell.rfidservice.rfid.ReadTagListener;
import com.honeywell.rfidservice.rfid.Region;
import com.honeywell.rfidservice.rfid.RfidReader;
import com.honeywell.rfidservice.rfid.RfidReaderException;
import com.honeywell.rfidservice.rfid.SilionBleReader;
import com.honeywell.rfidservice.rfid.TagBeeperListener;
import com.honeywell.rfidservice.rfid.TagLocateBeeper;
import com.honeywell.rfidservice.utils.FotaUtil;
import com.honeywell.rfidservice.utils.Log;
import com.honeywell.rfidservice.utils.SharedPreferencesManager;
import com.norrilin.ParamNames;
import com.norrilin.Reader;
import com.norrilin.ReaderException;
import com.norrilin.ReaderType;
import com.peltanex.UnsupportedFirmwareException;
import com.peltanex.UsbCommunication;
import com.peltanex.UsbFirmwareException;
import com.peltanex.UsbFirmwareUpdateListener;
import com.peltanex.UsbPort;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Most private methods pick the transport by isUsbDevice() at call time, so changing Common's
 * device type on USB attach or detach redirects later calls without recreating any object.
 */
public class RfidService extends Service {
    private static final String TAG = "RfidService";
    /**
     * Service, read-characteristic and write-characteristic UUID strings, always passed together
     * to SetServiceUUIDs after service discovery, both by the post-connect thread and by
     * createBTReader.
     */
    public static final String SERVICE_STR = "e093f3b5-00a3-a9e5-9eca-40016e0edc24";
    public static final String READ_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40026e0edc24";
    public static final String WRITE_CHAR_STR = "e093f3b5-00a3-a9e5-9eca-40036e0edc24";

    /**
     * One binder is returned from onBind to every client, so all clients share this service's
     * reader, flags and listener set.
     */
    private MyBinder mBinder = new MyBinder();
    private ConnectionDaemon mConnDaemon;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the service; it carries the success notice of onReaderCreated, the delayed flash
     * read and the daemon's reconnect timer.
     */
    private Handler mHandler = new Handler();
    /**
     * Every add, remove and iteration synchronizes on the set itself; listeners are called while
     * that lock is held, so a listener that blocks also delays other notifiers.
     */
    private final Set<EventListener> mEventListenerSet = new HashSet<>();
    /**
     * The object handed to clients; only createReader(true) replaces it, while reconnects swap
     * only its raw reader through setRawReader.
     */
    private RfidReader mReader = new RfidReader();
    /**
     * Written by setState on the connect and disconnect broadcasts and in disconnect();
     * getConnectionState derives its answer from the transports instead of reading this field.
     */
    private ConnectionState mState;
    /**
     * Read under the service lock in onReaderCreated to decide whether a ConnectionDaemon starts
     * after a successful BLE reader creation.
     */
    private boolean mAutoReconnect = false;
    /**
     * MAC of the last BLE Connect call that returned 0; the daemon reconnects to it, and it stays
     * null until such a call succeeds.
     */
    private String mPrevConnectedMac;
    /**
     * True only between the BLE connected broadcast and a disconnect broadcast or disconnect(); it
     * separates a linked BLE device from one ready for use in isConnected and getConnectionState.
     */
    private boolean mDeviceVerified;
    /**
     * Guarded by synchronized(RfidService.this); tells the broadcast handlers whether mConnDaemon
     * exists and may be notified.
     */
    private boolean mConnDaemonRunning = false;
    /**
     * Copy of the raw reader last set into mReader, kept so setFreqHopTable can reach its
     * undeclared methods; null after a disconnect.
     */
    private Object mRawReader;
    private LocalBroadcastManager mLocalBroadcastMgr;
    public Comm_Bluetooth mComm_Bluetooth;
    /**
     * One-shot latch for a single beep: counted down by the beeper handler's off message and
     * replaced by the inventory loop after each wait.
     */
    private CountDownLatch beepLatch = new CountDownLatch(1);
    /**
     * Beep parameters written before isNeedPlayBeeper is set and read by the inventory loop when
     * it builds the on message.
     */
    private int beeperVolume = 0, beeperFreq = 0;
    /**
     * Serialises FindServices and SetServiceUUIDs between the post-connect thread and
     * createBTReader, so two discovery runs never interleave on the same link.
     */
    private final Object mFindServicesLock = new Object();
    /**
     * Set only after a valid flash frame has been decoded; resetRegionFreq does nothing while it
     * is false.
     */
    private boolean mHasReadFlash;
    /**
     * One flag per index of FreqHopTable.ALL_AVAILABLE, in order, padded up to a multiple of 8
     * entries.
     */
    private List<Boolean> mPropRegionFrequencies;
    public UsbCommunication usbCommunication;
    /**
     * USB connection flag driven by the connected and disconnected broadcasts; read by
     * getConnectionState and firmwareUpdateForUsb.
     */
    private boolean mSerialPortConnected;
    /**
     * Set by tag-read and playReaderBeeper requests and cleared by the inventory loop once its
     * beep has ended.
     */
    private volatile boolean isNeedPlayBeeper;
    private Handler beeperHandler;
    private HandlerThread mBeeperThread;
    private Thread mInventoryThread;
    /**
     * Cleared in onDestroy so the polling loop stops.
     */
    private volatile boolean mInventoryLoopRunning = true;
    /**
     * Firmware versions captured at reader creation, null after a failed creation; used only as
     * text in UnsupportedFirmwareException messages.
     */
    private String btAppVersion;
    private String rfidAppVersion;

    /**
     * Registered twice, with LocalBroadcastManager for the reader's own actions and with the
     * system for USB attach and detach, so one instance handles both sources.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action is compared with equals against a fixed string; any other action falls
            // through with no effect.
            String action = intent.getAction();
            // Handle device connected
            if ("HON_RFID_DEV_CONNECTED".equals(action)) {
                // The device type set at this moment, not the intent, decides whether the USB or
                // the BLE branch runs.
                setState(ConnectionState.STATE_CONNECTED);
                if (isUsbDevice()) {
                    mSerialPortConnected = true;
                    String usbDeviceName = intent.getStringExtra("device");
                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                listener.onDeviceConnected(usbDeviceName);
                            }
                        }
                    }
                } else {
                    // Forces the type back to BLE so that later calls route to mComm_Bluetooth.
                    Common.setDeviceType(DeviceType.DEVICE_TYPE_BLE);
                    // Marked usable before listeners run, so a listener that calls createReader
                    // passes the isConnected check.
                    mDeviceVerified = true;
                    String mac = intent.getStringExtra("mac");
                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                listener.onDeviceConnected(mac);
                            }
                        }
                    }

                    // The daemon only exists when auto-reconnect is on; its onConnected rebuilds
                    // the raw reader inside the existing RfidReader.
                    synchronized (RfidService.this) {
                        if (mConnDaemonRunning) {
                            mConnDaemon.onConnected();
                        }
                    }
                    // 这里UUID的配置需和蓝牙模块一致
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            int trial = 0;
                            // trial++ < 8 gives eight attempts (trial 0 through 7); the loop stops
                            // early once services are found and all three UUIDs are accepted, and
                            // an exception only counts as a failed attempt.
                            while (trial++ < 8) {
                                try {
                                    synchronized (mFindServicesLock) {
                                        List<BlueTooth4_C.BLEServices> list = mComm_Bluetooth.FindServices(200);
                                        if (list != null && list.size() > 0 &&
                                                mComm_Bluetooth.SetServiceUUIDs(RfidService.SERVICE_STR, RfidService.READ_CHAR_STR, RfidService.WRITE_CHAR_STR)) {
                                            break;
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // The extra may be absent; a null device is then rejected by the vendor and
                // product check.
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isHoneywellDevice(usbDevice)) {
                    // 如果已经连接BT设备，先断开
                    if (mDeviceVerified) {
                        // Clearing mAutoReconnect before disconnect keeps a later successful
                        // reader creation from starting a new BLE daemon.
                        mAutoReconnect = false;
                        disconnect();
                    }

                    // Switching the type before notifying means calls made by listeners already
                    // route to USB.
                    Common.setDeviceType(DeviceType.DEVICE_TYPE_USB);

                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                // Listeners receive the port found by usbCommunication, not the
                                // UsbDevice from the intent.
                                listener.onUsbDeviceAttached(findUsbDevice());
                            }
                        }
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isHoneywellDevice(usbDevice)) {
                    // The port is closed while the type is still USB; the type returns to BLE
                    // before listeners run.
                    usbCommunication.closeUsbPort();
                    Common.setDeviceType(DeviceType.DEVICE_TYPE_BLE);

                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                listener.onUsbDeviceDetached(findUsbDevice());
                            }
                        }
                    }
                }
            } else if ("HON_RFID_DEV_DISCONNECTED".equals(action)) {
                // State and raw reader are cleared for both transports before branching, so
                // mReader loses its raw reader and readTagListener from here on.
                setState(ConnectionState.STATE_DISCONNECTED);
                setRawReader(null);
                if (isUsbDevice()) {
                    mSerialPortConnected = false;
                    String usbDeviceName = intent.getStringExtra("device");
                    Log.i(TAG, "Device disconnected: " + usbDeviceName + " listener.size=" + mEventListenerSet.size());
                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                listener.onDeviceDisconnected(usbDeviceName);
                            }
                        }
                    }
                } else {
                    // Cleared before listeners are told, so isConnected already reports false
                    // inside their callbacks.
                    mDeviceVerified = false;
                    String mac = intent.getStringExtra("mac");
                    Log.i(TAG, "Device disconnected: " + mac + "    listener.size=" + mEventListenerSet.size());
                    synchronized (mEventListenerSet) {
                        if (mEventListenerSet.size() > 0) {
                            for (EventListener listener: mEventListenerSet) {
                                listener.onDeviceDisconnected(mac);
                            }
                        }
                    }

                    synchronized (RfidService.this) {
                        if (mConnDaemonRunning) {
                            // On a BLE drop with the daemon running, this schedules its reconnect
                            // timer.
                            mConnDaemon.onDisconnected();
                        }
                    }
                }
            } else if ("com.honeywell.bccrfid.BEGIN_INVENTORY".equals(action)) {
                // The broadcast trigger actions and the scan-button key all end in onTrigger, so
                // listeners see one kind of trigger event.
                onTrigger(true);
            } else if ("com.honeywell.bccrfid.STOP_INVENTORY".equals(action)) {
                onTrigger(false);
            } else if ("com.honeywell.bccrfid.MODE_SWITCH".equals(action)) {
                // A missing extra defaults to 0; 0 maps to BARCODE and any other value to RFID.
                int mode = intent.getIntExtra("mode", 0);
                synchronized (mEventListenerSet) {
                    if (mEventListenerSet.size() > 0) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onTriggerModeSwitched(mode == 0 ? TriggerMode.BARCODE : TriggerMode.RFID);
                        }
                    }
                }
            } else if ("com.honeywell.intent.action.RFID_SCAN_BUTTON".equals(action)) {
                KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null) {
                    if (event.getRepeatCount() != 0) {
                        // 忽略按键重复, 只触发和释放
                        return;
                    }
                    // ACTION_DOWN reports a press; any other action, such as ACTION_UP, reports a
                    // release.
                    onTrigger(event.getAction() == KeyEvent.ACTION_DOWN);
                }
            }
        }
    };

    /**
     * Attached to mReader by setRawReader whenever a raw reader is set and removed when it is
     * cleared, so these callbacks only flow while a reader exists.
     */
    private ReadTagListener readTagListener = new ReadTagListener() {
        @Override
        public void onStopLocateTag() {
            // The beeper is switched off with volume 1 and frequency 1 before the locator stops,
            // so a beep in progress does not stay on.
            setBeeper(false, 1, 1);
            TagLocateBeeper.stopTagLocator();
            TagLocateBeeper.removeTagLocateBeeperListener();
        }

        @Override
        public void onStartLocateTag() {
            TagLocateBeeper.startTagLocator();
            // Registering after the start routes the locator's beep decisions to setBeeper through
            // beeperListener.
            TagLocateBeeper.addTagLocateBeeperListener(beeperListener);
        }

        @Override
        public void onLocateTagRead(int rssi) {
            synchronized (mEventListenerSet) {
                if (mEventListenerSet.size() > 0) {
                    for (EventListener listener: mEventListenerSet) {
                        listener.onReceivedFindingTag(rssi);
                    }
                }
            }
            // Listeners get the RSSI first, then the locator uses it to pace its beeps.
            TagLocateBeeper.updateTagRssi(rssi);
        }

        @Override
        public void onInventoryTag() {
            // The stored volume's ordinal picks the beep and 0 means silent. Over USB volume is
            // fixed at 5 and frequency is 2n-1 (ordinal 2 gives 3); over BLE both are 2^n-1
            // (ordinal 2 gives 3, ordinal 3 gives 7).
            int tagBeeperVolume = SharedPreferencesManager.getInstance(RfidService.this).getTagBeeperVolume().ordinal();
            if(tagBeeperVolume > 0){
                if (RfidService.this.isUsbDevice()){
                    beeperVolume = 5;
                    beeperFreq = tagBeeperVolume * 2 - 1;
                }else {
                    beeperVolume = (int) Math.pow(2, tagBeeperVolume) - 1;
                    beeperFreq = beeperVolume;
                }
                // The volatile flag is written after the parameters, so the loop that reads it
                // first also sees the new volume and frequency.
                isNeedPlayBeeper = true;
            }
        }
    };

    /**
     * Polling loop on its own thread, running until the service is destroyed. Each request queues "beeper on" now and "beeper off"
     * after 50 ms, then waits for the off message to count down the latch before clearing the
     * flag. Requests that arrive during a beep are merged into it.
     */
    private final Runnable InventoryTagRunnable = new Runnable() {
        @Override
        public void run() {
            while (mInventoryLoopRunning){
                if(isNeedPlayBeeper){
                    Message msg=Message.obtain();
                    msg.arg1=beeperVolume;
                    msg.arg2=beeperFreq;
                    msg.what = 0;
                    // Message 0 turns the beeper on, on the beeper thread, with arg1 as volume and
                    // arg2 as frequency.
                    beeperHandler.sendMessage(msg);

                    Message msg1 =Message.obtain();
                    msg1.what = 1;
                    // This off message, 50 ms later, is what counts down beepLatch; without it the
                    // await below would block until the thread is interrupted.
                    beeperHandler.sendMessageDelayed(msg1, 50);

                    try {
                        // onDestroy interrupts this thread, which ends the wait when the service
                        // stops.
                        beepLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    isNeedPlayBeeper =false;
                    // A new latch is needed because a counted-down latch would let the next await
                    // return at once.
                    beepLatch = new CountDownLatch(1);
                }
            }
        }
    };

    /**
     * Given to TagLocateBeeper while locating; each request goes straight to setBeeper on the
     * caller's thread.
     */
    private TagBeeperListener beeperListener = new TagBeeperListener() {
        @Override
        public void onLocateTagBeeper(boolean beep, int volume, int frequency) {
            setBeeper(beep, volume, frequency);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the interrupt so the loop exits after the interrupted await
        // instead of polling again.
        mInventoryLoopRunning = false;
        mInventoryThread.interrupt();
        // Quitting the looper drops pending beeper messages, including an off message still
        // queued.
        mBeeperThread.quit();
        try {
            // Each unregister has its own try, so a failure on one registration does not skip the
            // other.
            mLocalBroadcastMgr.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void init() {
        Log.i(TAG, TAG + "    init()    " + Build.DEVICE);

        // The service starts disconnected; nothing links until a client calls connect.
        setState(ConnectionState.STATE_DISCONNECTED);

        mLocalBroadcastMgr = LocalBroadcastManager.getInstance(this);

        IntentFilter bleIntentFilter = new IntentFilter();
        bleIntentFilter.addAction("HON_RFID_DEV_CONNECTED");
        bleIntentFilter.addAction("HON_RFID_DEV_DISCONNECTED");
        bleIntentFilter.addAction("com.honeywell.bccrfid.BEGIN_INVENTORY");
        bleIntentFilter.addAction("com.honeywell.bccrfid.STOP_INVENTORY");
        bleIntentFilter.addAction("com.honeywell.bccrfid.MODE_SWITCH");
        bleIntentFilter.addAction("com.honeywell.intent.action.RFID_SCAN_BUTTON");
        // These actions are heard only on the local manager, so senders must use
        // LocalBroadcastManager within this process.
        mLocalBroadcastMgr.registerReceiver(mBroadcastReceiver, bleIntentFilter);

        IntentFilter usbIntentFilter = new IntentFilter();
        usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // USB attach and detach are system broadcasts and need the context registration.
        registerReceiver(mBroadcastReceiver, usbIntentFilter);

        mComm_Bluetooth = new Comm_Bluetooth(this);

        usbCommunication = new UsbCommunication(this);
        // If a USB reader is present at start-up, later calls route to USB before any attach
        // broadcast arrives.
        if(usbCommunication.isUsbDevice()){
            Common.setDeviceType(DeviceType.DEVICE_TYPE_USB);
        }

        HandlerThread beeperThread = new HandlerThread("BeeperHandlerThread");
        beeperThread.start();
        mBeeperThread = beeperThread;
        // Message 0 turns the beeper on; message 1 turns it off and releases the inventory loop
        // waiting on beepLatch; other what values are ignored.
        beeperHandler = new Handler(beeperThread.getLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        int volume = msg.arg1;
                        int freq = msg.arg2;
                        setBeeper(true, volume, freq);
                        break;
                    case 1:
                        setBeeper(false, 1, 1);
                        beepLatch.countDown();
                        break;
                }
            }
        };

        // The beeper loop starts only after beeperHandler is assigned, so it never sees a null
        // handler.
        mInventoryThread = new Thread(InventoryTagRunnable);
        mInventoryThread.start();
    }

    /**
     * For USB it returns true without opening anything. For BLE the argument must be a non-null
     * String MAC and a non-zero Connect result fails the call; completion is reported later by the
     * connected broadcast. Only on a zero result is the MAC remembered for the daemon.
     */
    private boolean connect(Object arg0) {
        if (!isUsbDevice()) {
            if (arg0 == null) {
                Log.e(TAG, "MAC address can't be null!");
                return false;
            }
            if (!(arg0 instanceof String)) {
                Log.e(TAG, "Parameter should be a String object.");
                return false;
            }

            Log.i(TAG, "connect(" + arg0 + ")");
            String mac = (String)arg0;
            int ret = mComm_Bluetooth.Connect(mac, 4);
            if (ret != 0) {
                Log.e(TAG, "connect()    ret = " + ret);
                return false;
            }
            mPrevConnectedMac = mac;
        }
        return true;
    }

    /**
     * For USB it closes the port and clears state itself, returning true. For BLE the daemon is
     * stopped before the link drops, so the disconnect broadcast that follows does not schedule a
     * reconnect; the result is whether DisConnect returned 0.
     */
    public boolean disconnect() {
        boolean ret;
        if (isUsbDevice()) {
            usbCommunication.closeUsbPort();
            setRawReader(null);
            setState(ConnectionState.STATE_DISCONNECTED);
            ret = true;
        }else {
            mDeviceVerified = false;
            stopConnectionDaemon();
            setRawReader(null);
            ret = mComm_Bluetooth.DisConnect() == 0;
        }
        return ret;
    }


    private RfidReader getReader() {
        return mReader;
    }

    private void setState(ConnectionState state) {
        mState = state;
    }

    private ConnectionState getState() {
        return mState;
    }

    /**
     * Re-applies the transport's current mode by reading it and writing it back.
     */
    private void updateTriggerMode() {
        setTriggerMode(getTriggerMode());
    }

    /**
     * Accepts only vendor ID 3118 together with product ID 4330; a null device returns false.
     */
    private boolean isHoneywellDevice(UsbDevice device) {
        if (device == null) {
            return false;
        }
        return device.getVendorId() == 3118 && device.getProductId() == 4330;
    }

    /**
     * down is true for a press and false for a release; every listener gets the same value.
     */
    private void onTrigger(boolean down) {
        synchronized (mEventListenerSet) {
            if (mEventListenerSet.size() > 0) {
                for (EventListener listener: mEventListenerSet) {
                    listener.onRfidTriggered(down);
                }
            }
        }
    }


    /**
     * For USB the flag set by the broadcasts decides. For BLE, ConnectState 2 counts as connected
     * only once mDeviceVerified is set and as connecting before that; 1 is connecting; 0 and any
     * other value are disconnected.
     */
    private ConnectionState getConnectionState() {
        if (isUsbDevice()){
            return mSerialPortConnected ? ConnectionState.STATE_CONNECTED : ConnectionState.STATE_DISCONNECTED;
        }else {
            int state = mComm_Bluetooth.ConnectState();
            if (state == 2) {
                if (mDeviceVerified) {
                    return ConnectionState.STATE_CONNECTED;
                }
                return ConnectionState.STATE_CONNECTING;

            } else if (state == 1)
            {
                return ConnectionState.STATE_CONNECTING;
            } else if (state == 0)
            {
                return ConnectionState.STATE_DISCONNECTED;
            }
            return ConnectionState.STATE_DISCONNECTED;
        }
    }

    private boolean isUsbDevice() {
        return Common.isUsbDevice();
    }

    /**
     * USB always counts as connected here, whatever mSerialPortConnected says, so createReader
     * goes on to attempt a USB reader.
     */
    private boolean isConnected() {
        if (isUsbDevice()){
            return true;
        }else {
            return mDeviceVerified;
        }
    }

    private UsbPort findUsbDevice() {
        return usbCommunication.findUsbDevice();
    }

    private void setLocateEPC(String epc) {
        if (mReader != null) {
            mReader.setLocateEPC(epc);
        }
    }

    private String getLocateEPC() {
        return mReader.getLocateEPC();
    }

    /**
     * Runs on a new thread and makes up to three attempts (trial 3, 2, 1), retrying only on
     * ReaderException. On success the flash read is scheduled and the firmware version cached
     * before onReaderCreated; on failure listeners are told directly on this worker thread and the
     * port is closed.
     */
    private void createUsbReader(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int trial = 3;
                boolean usbReaderCreated = false;
                while (trial-- > 0){
                    try {
                        // Communication mode 0 is set again before each Reader.Create attempt.
                        usbCommunication.Comm_SetParam(ParamNames.Communication_mode, 0);
                        Reader r = Reader.Create(ReaderType.AntTypeE.valueOf(1), usbCommunication);
                        SilionBleReader rr = new SilionBleReader(r);
                        // setRawReader also attaches readTagListener to mReader.
                        setRawReader(rr);
                        usbReaderCreated = true;
                        break;
                    } catch (ReaderException e) {
                        e.printStackTrace();
                    }
                }

                if (usbReaderCreated){
                    readFrequencyInfoFromFlash();
                    rfidAppVersion = usbCommunication.getRFIDAppVersion();

                    // Listeners receive mReader, not the wrapper, because clients always work
                    // through the RfidReader object.
                    onReaderCreated(true, mReader);
                }else {
                    synchronized (mEventListenerSet) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onReaderCreated(false, null);
                        }
                    }
                    rfidAppVersion = null;
                    usbCommunication.closeUsbPort();
                }
            }
        }).start();
    }

    /**
     * Up to three attempts; each discovers services and sets the UUIDs under mFindServicesLock,
     * and only if SetServiceUUIDs succeeds configures the link and creates the reader. Any
     * exception is logged and counts as a failed attempt. btAppVersion is read after
     * onReaderCreated returns, while failure notifies listeners directly on this thread.
     */
    private void createBTReader(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                int trial = 3;
                boolean r = false;
                boolean btReaderCreated = false;
                while (trial-- > 0) {
                    try {
                        synchronized (mFindServicesLock) {
                            mComm_Bluetooth.FindServices(2000);
                            r = mComm_Bluetooth.SetServiceUUIDs(RfidService.SERVICE_STR, RfidService.READ_CHAR_STR,
                                    RfidService.WRITE_CHAR_STR);
                        }

                        if (r) {
                            mComm_Bluetooth.Comm_SetParam(ParamNames.Communication_mode, 0);
                            mComm_Bluetooth.SetFrameParams(20, 100);
                            Reader reader = Reader.Create(ReaderType.AntTypeE.valueOf(1), mComm_Bluetooth);
                            SilionBleReader silionBleReader = new SilionBleReader(reader);
                            setRawReader(silionBleReader);
                            btReaderCreated = true;
                            break;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception on create ble reader: " + e.toString());
                        e.printStackTrace();
                    }
                }

                if (btReaderCreated){
                    readFrequencyInfoFromFlash();
                    onReaderCreated(true, mReader);

                    btAppVersion = mComm_Bluetooth.getBLEModuleAppVersion();
                }else{
                    btAppVersion = null;
                    synchronized (mEventListenerSet) {
                        for (EventListener listener: mEventListenerSet) {
                            listener.onReaderCreated(false, null);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Releases the current reader without replacing it; only createReader(true) makes a new
     * RfidReader.
     */
    private void releaseReader(){
        if (mReader != null) {
            mReader.release();
        }
    }

    private void setTriggerMode(TriggerMode mode){
        if(isUsbDevice()){
            usbCommunication.setTriggerMode(mode);
        }else {
            mComm_Bluetooth.setTriggerMode(mode);
        }
    }

    private TriggerMode getTriggerMode(){
        return isUsbDevice() ? usbCommunication.getTriggerMode() : mComm_Bluetooth.getTriggerMode();
    }

    /**
     * Both transport firmware exceptions become UnsupportedFirmwareException carrying the version
     * cached at reader creation, which is null if no reader was created.
     */
    private void setTriggerSwitchStatus(boolean disable) throws UnsupportedFirmwareException {
        try {
            if (isUsbDevice()){
                usbCommunication.setTriggerSwitchStatus(disable);
            }else {
                mComm_Bluetooth.setTriggerSwitchStatus(disable);
            }
        }catch (BTFirmwareException e){
            throw new UnsupportedFirmwareException("Unsupported BT Firmware Version: " + btAppVersion);
        }catch (UsbFirmwareException e){
            throw new UnsupportedFirmwareException("Unsupported USB Firmware Version: " + rfidAppVersion);
        }
    }

    /**
     * Same exception mapping as setTriggerSwitchStatus, for reading the status.
     */
    private boolean getTriggerSwitchStatus() throws UnsupportedFirmwareException {
        boolean status;
        try {
            status = isUsbDevice() ?
                    usbCommunication.getTriggerSwitchStatus() :
                    mComm_Bluetooth.getTriggerSwitchStatus();
        }catch (UsbFirmwareException e){
            throw new UnsupportedFirmwareException("Unsupported USB Firmware Version: " + rfidAppVersion);
        }catch (BTFirmwareException e){
            throw new UnsupportedFirmwareException("Unsupported BT Firmware Version: " + btAppVersion);
        }
        return status;
    }

    /**
     * False when there is no reader object or the reader reports itself unavailable.
     */
    private boolean readerAvailable() {
        return mReader != null && mReader.available();
    }

    /**
     * Returns with no callback when isConnected is false. With releaseOld the old RfidReader is
     * released and replaced, so clients must fetch the new one through getReader; the daemon
     * passes false to keep the same object. Creation itself runs on a worker thread and ends in
     * onReaderCreated or a failure callback.
     */
    private void createReader(final boolean releaseOld) {

        if (!isConnected()) {
            return;
        }

        if (releaseOld) {
            if (mReader != null) {
                mReader.release();
            }
            mReader = new RfidReader();
        }

        if (isUsbDevice()){
            createUsbReader();
        }else {
            createBTReader();
        }
    }

    /**
     * On success any old daemon is stopped and, for BLE with auto-reconnect on, a new one starts
     * for mPrevConnectedMac. On failure with a daemon running, the link is dropped, which also
     * stops the daemon. Listeners are notified through mHandler. In both create paths
     * readFrequencyInfoFromFlash has just cleared mHasReadFlash, so the final resetRegionFreq
     * returns early and the flash thread applies the table later.
     */
    private void onReaderCreated(boolean succ, final RfidReader reader) {
        Log.i(TAG, "onReaderCreated()    succ=" + succ + "    reader=" + reader);
        synchronized (RfidService.this) {
            if (succ) {
                stopConnectionDaemon();
                if (mAutoReconnect && !isUsbDevice()) {
                    Log.i(TAG, "Create connection daemon.");
                    mConnDaemonRunning = true;
                    mConnDaemon = new ConnectionDaemon(mPrevConnectedMac, mHandler);
                }
            } else {
                if (mConnDaemonRunning) {
                    // 断开蓝牙连接
                    disconnect();
                }
            }
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mEventListenerSet) {
                    for (EventListener listener: mEventListenerSet) {
                        listener.onReaderCreated(succ, reader);
                    }
                }
            }
        });

        resetRegionFreq();
    }

    /**
     * Only persists the value; the next tag read or playReaderBeeper picks it up.
     */
    private void setReaderVolume(ReaderVolume volume) {
        SharedPreferencesManager.getInstance(this).setTagBeeperVolume(volume);
    }

    /**
     * Same mapping as onInventoryTag: ordinal 1 gives volume 5 and frequency 1 over USB, and
     * volume 1 and frequency 1 over BLE.
     */
    private void playReaderBeeper(){
        int tagBeeperVolume = SharedPreferencesManager.getInstance(RfidService.this).getTagBeeperVolume().ordinal();
        if(tagBeeperVolume > 0){
            if (isUsbDevice()){
                beeperVolume = 5;
                beeperFreq = tagBeeperVolume * 2 - 1;
            }else {
                beeperVolume = (int) Math.pow(2, tagBeeperVolume) - 1;
                beeperFreq = beeperVolume;
            }
            isNeedPlayBeeper = true;
        }
    }

    private ReaderVolume getReaderVolume() {
        return SharedPreferencesManager.getInstance(this).getTagBeeperVolume();
    }

    /**
     * BLE takes on/off, volume and frequency as single bytes, so only the low 8 bits of each int
     * are sent. The result is true whatever the transport does.
     */
    private boolean setBeeper(boolean onOff, int volume, int frequency) {
        if (isUsbDevice()){
            usbCommunication.setBeeper(onOff, volume, frequency);
        }else {
            mComm_Bluetooth.setBeeper(onOff ? (byte)0x01 : (byte)0x00, (byte)volume, (byte)frequency);
        }
        return true;
    }

    /**
     * The serial number is read only over USB; BLE gets the fixed text shown.
     */
    private String getSN() {
        return isUsbDevice() ? usbCommunication.getSN() : "Not Support!";
    }

    /**
     * Returns an empty string when the reader throws.
     */
    private String getRFIDModuleSWVersion() {
        try {
            return mReader.getSoftwareVersion();
        } catch (RfidReaderException e) {
            e.printStackTrace();
        }
        return "";
    }

    private String getRFIDModuleHWVersion() {
        try {
            return mReader.getHardwareVersion();
        } catch (RfidReaderException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * USB reads the version from usbCommunication; BLE asks the reader for its software version
     * and gives an empty string on failure.
     */
    private String getRFIDAppVersion(){
        String version;
        if (isUsbDevice()){
            version = usbCommunication.getRFIDAppVersion();
        }else {
            try {
                version = mReader.getSoftwareVersion();
            } catch (RfidReaderException e) {
                e.printStackTrace();
                version = "";
            }
        }
        return version;
    }

    /**
     * 0 is returned on failure, which cannot be told apart from a real reading of 0.
     */
    private float getRFIDModuleTemperature() {
        try {
            return mReader.getTemperature();
        } catch (RfidReaderException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The transport reports text; it is parsed to a float, and 0.0 is returned when the text is
     * not a number.
     */
    private float getBatteryTemperature() {
        String bat;
        if (!isUsbDevice()){
            bat = mComm_Bluetooth.getBatteryTemperature();
        }else {
            bat = usbCommunication.getBatteryTemperature();
        }

        float a = 0.0f;
        try {
            a = Float.parseFloat(bat);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return a;
    }

    private String getBatteryLevel() {
        return isUsbDevice() ? usbCommunication.getBatteryLevel() : mComm_Bluetooth.getBatteryLevel();
    }

    /**
     * USB returns an int directly; BLE returns text parsed to an int, giving 0 when parsing fails.
     */
    private int getBatteryChargeCycle() {
        if (isUsbDevice()){
            return usbCommunication.getBatteryChargeCycle();
        }else {
            String cycle = mComm_Bluetooth.getBatteryChargeCycle();
            int a = 0;
            try {
                a = Integer.parseInt(cycle);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return a;
        }
    }

    /**
     * These three BLE module queries return an empty string over USB without contacting the
     * device.
     */
    private String getBLEModuleSwVersion() {
        return isUsbDevice() ? "" : mComm_Bluetooth.getBLEModuleSwVersion();
    }

    private String getBLEModuleHwVersion() {
        return isUsbDevice() ? "" : mComm_Bluetooth.getBLEModuleHwVersion();
    }

    private String getBLEModuleAppVersion() {
        return isUsbDevice() ? "" : mComm_Bluetooth.getBLEModuleAppVersion();
    }

    /**
     * False over USB; otherwise the result of the BLE firmware update call.
     */
    private boolean updateBluetoothFirmware() {
        return !isUsbDevice() && mComm_Bluetooth.doBluetoothFotaUpdate();
    }

    /**
     * The signature is checked before file validity, so an unsigned file reports UNSIGNED_FILE
     * even if it is also invalid.
     */
    private BTFirmwareErrorCode checkUpdateBTFirmware(Uri uri) {
        if (!FotaUtil.isHoneywellSignedFirmware(this, uri)) {
            Log.e(TAG, "firmwareUpdateForBT : unsigned file");
            return BTFirmwareErrorCode.UNSIGNED_FILE;
        }
        if(!FotaUtil.isValidFirmwareFileForBT(this, uri)){
            Log.e(TAG, "firmwareUpdateForBT : invalid file");
            return BTFirmwareErrorCode.INVALID_FILE;
        }
        return BTFirmwareErrorCode.VALID_FILE;
    }

    /**
     * Checks run in order: USB device, valid file, signed file, connected port, then enabling
     * FOTA; each failure reports its reason to the optional listener and returns false. The
     * firmware is then copied to temp_ota.moc in the app's external files directory. true only
     * means every step passed and firmwareLoad was called with the listener.
     */
    private boolean firmwareUpdateForUsb(Uri uri, UsbFirmwareUpdateListener updateListener) {
        if (!isUsbDevice()) {
            Log.e(TAG, "firmwareUpdateForUsb : it is not Usb Device");
            if (updateListener != null) {
                updateListener.onUpdateFailed(UsbFirmwareUpdateListener.FailedReason.NOT_USB_DEVICE);
            }
            return false;
        }

        if(!FotaUtil.isValidFirmwareFileForUsb(this, uri)){
            Log.e(TAG, "firmwareUpdateForUsb : invalid file");
            if(updateListener != null){
                updateListener.onUpdateFailed(UsbFirmwareUpdateListener.FailedReason.INVALID_FILE);
            }
            return false;
        }

        if (!FotaUtil.isHoneywellSignedFirmware(this, uri)) {
            Log.e(TAG, "firmwareUpdateForUsb : unsigned file");
            if (updateListener != null) {
                updateListener.onUpdateFailed(UsbFirmwareUpdateListener.FailedReason.UNSIGNED_FILE);
            }
            return false;
        }

        if (!mSerialPortConnected) {
            Log.e(TAG, "firmwareUpdateForUsb : it is not connected");
            if (updateListener != null) {
                updateListener.onUpdateFailed(UsbFirmwareUpdateListener.FailedReason.DISCONNECTED);
            }
            return false;
        }

        boolean enabled = usbCommunication.enableUsbFota();
        if (!enabled) {
            Log.e(TAG, "firmwareUpdateForUsb : enableUsbFota failed");
            if (updateListener != null) {
                updateListener.onUpdateFailed(UsbFirmwareUpdateListener.FailedReason.IO_ERR);
            }
            return false;
        }

        String tempFilePath = getExternalFilesDir("").getPath() + "/temp_ota.moc";
        Log.d(TAG, "USB firmwareUpdate Try to save ota file to: " + tempFilePath);
        boolean succ = FotaUtil.saveFirmwareToNewFile(this, uri, tempFilePath, true);
        if (!succ) {
            Log.e(TAG, "firmwareUpdateForUsb : saveFirmwareToNewFile failed");
            return false;
        }

        usbCommunication.firmwareLoad(tempFilePath, updateListener);
        return true;
    }

    /**
     * False over USB; BLE sends 1 for on and 0 for off.
     */
    private boolean setLEDBlink(boolean on) {
        return !isUsbDevice() && mComm_Bluetooth.setLEDBlink(on ? (byte)0x01 : (byte)0x00);
    }

    /**
     * Clears the running flag and cancels any pending reconnect under the service lock; with no
     * daemon, only the flag changes.
     */
    private void stopConnectionDaemon() {
        Log.i(TAG, "stopConnectionDaemon()");
        synchronized (this) {
            mConnDaemonRunning = false;
            if (mConnDaemon != null) {
                mConnDaemon.stop();
                mConnDaemon = null;
            }
        }
    }

    /**
     * 查看flash中预置的支持的频道信息
     */
    private boolean sendReadFlash() {
        return mComm_Bluetooth.sendReadFlash();
    }

    /**
     * 向flash写入信息
     */
    private boolean writeFlash(byte[] param) {
        return mComm_Bluetooth.wirteFlash(param);
    }

    /**
     * Returns the latest reply to sendReadFlash; readFrequencyInfoFromFlash checks its length and
     * header.
     */
    private byte[] getFlashProcessResult() {
        return mComm_Bluetooth.getFlashProcessResult();
    }

    /**
     * Clears the previous result and region, then after 1 s on mHandler starts a worker making up
     * to five attempts: send, wait 10 ms, read, and 100 ms before the next try. A frame is valid
     * only at 34 bytes starting 0x55 0xAA; byte 2 is the region index and bytes from 3 on hold the
     * frequency bitmask.
     */
    private void readFrequencyInfoFromFlash() {
        mHasReadFlash = false;
        Common.regionId = -1;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int trial = 5;
                        boolean ok = false;
                        byte[] buffer = null;
                        while (trial-- > 0) {
                            sendReadFlash();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            buffer = getFlashProcessResult();
                            Log.hexViewer(TAG, buffer);
                            // Both header bytes are masked with 0xFF so they compare as unsigned
                            // values against 0x55 and 0xAA.
                            if (buffer.length == 34 && (buffer[0] & 0XFF) == 0x55 && (buffer[1] & 0XFF) == 0xaa) {
                                ok = true;
                                break;
                            }
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        if (ok) {
                            // An index outside Region.values() is logged and the method returns
                            // with mHasReadFlash still false, so the hop table is not touched.
                            Common.regionId = buffer[2] & 0XFF;

                            // region id is valid?
                            if (Common.regionId >= Region.values().length) {
                                Log.e(TAG, "Invalid region id: " + Common.regionId);
                                return;
                            }

                            mPropRegionFrequencies = new ArrayList<>();
                            // The bitmask takes ceil(n/8) bytes for n table entries; for 20
                            // entries that is 20/8 = 2 plus 1 for the remainder, so 3 bytes and 24
                            // flags.
                            int len = FreqHopTable.ALL_AVAILABLE.length / 8;
                            if (FreqHopTable.ALL_AVAILABLE.length % 8 != 0) {
                                len++; // 每个字节保存8个频率点
                            }

                            int count = 0;
                            int idx = 0;
                            for (int i = 0; i < len; ++i) {
                                int tmp = buffer[3 + i] & 0XFF;
                                // convert byte to boolean array
                                for (int j = 0; j < 8; ++j) {
                                    // Bit j of byte i, least significant bit first, becomes the
                                    // flag for frequency index i*8+j; byte 0x05 at i = 0 marks
                                    // indices 0 and 2.
                                    boolean flag = ((tmp >> j) & 0x01) == 1;
                                    mPropRegionFrequencies.add(idx++, flag);
                                    count += flag ? 1 : 0;
                                }
                            }
                            Log.i(TAG, "Common.regionId = " + Common.regionId + "    Frequencies count = " + count);
                            mHasReadFlash = true;
                            // Applies the table now that the flags are ready, on this worker
                            // thread.
                            resetRegionFreq();
                        }
                    }
                }).start();
            }
        }, 1000);
    }

    /**
     * Keeps only the ALL_AVAILABLE frequencies whose flag is set, in table order: flags T,F,T keep
     * the first and third entries. Nothing is sent when no flag is set, and any exception is
     * logged rather than thrown.
     */
    private void resetRegionFreq() {
        Log.d(TAG, "resetRegionFreq()    " + "mHasReadFlash=" + mHasReadFlash);
        if (!mHasReadFlash) {
            return;
        }

        try {
            int[] all = FreqHopTable.ALL_AVAILABLE;
            if (all.length < 1 || mPropRegionFrequencies.size() < 1) {
                return;
            }


            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; i < all.length; i++) {
                if (mPropRegionFrequencies.get(i)) {
                    Log.d(TAG, "available freq " + i + " : " + all[i]);
                    list.add(all[i]);
                }
            }

            if (list.size() > 0) {
                Log.d(TAG, "Set freq hop table,    size=" + list.size());
                setFreqHopTable(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "resetRegionFreq() Exception: " + e.getMessage());
        }
    }

    /**
     * Calls the raw reader's declared doSetRegion and then doSetFreqHopTable by reflection, using
     * Common.regionId as an index into Region.values(), so the region is always set before the
     * table. Reflection failures are logged, not thrown.
     */
    private void setFreqHopTable(ArrayList<Integer> lst) {
        if (mRawReader == null) {
            Log.e(TAG, "Raw reader not exist!");
            return;
        }

        try {
            Region region = Region.values()[Common.regionId];
            Method method = mRawReader.getClass().getDeclaredMethod("doSetRegion", new Class[]{Region.class}) ;
            method.setAccessible(true);
            method.invoke(mRawReader, region);

            Method method2 = mRawReader.getClass().getDeclaredMethod("doSetFreqHopTable", new Class[]{List.class}) ;
            method2.setAccessible(true);
            method2.invoke(mRawReader, lst);

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchMethodException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Throwable cause = e.getCause();
            // Only an RfidReaderException cause gets its own log line.
            if (cause instanceof RfidReaderException) {
                Log.e(TAG, "RfidReaderException: " + cause.getMessage());
            }
        }
    }

    /**
     * Calls RfidReader's declared setRawReader(RawReader) by reflection, then records the value
     * and attaches or detaches readTagListener; if the call throws, mRawReader and the listener
     * stay as they were.
     */
    private void setRawReader(Object val) {
        Log.d(TAG, "setRawReader(" + val + ")");
        try {
            Class<?> rawReaderClass = Class.forName("com.honeywell.rfidservice.rfid.RawReader");
            // The parameter type is looked up by name because getDeclaredMethod needs the exact
            // declared parameter type.
            Method method = mReader.getClass().getDeclaredMethod("setRawReader", new Class[]{rawReaderClass}) ;
            method.setAccessible(true);
            method.invoke(mReader, val);
            mRawReader = val;

            if (val != null) {
                mReader.setTagReadListener(readTagListener);
            } else {
                mReader.removeTagReadListener(readTagListener);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "ClassNotFoundException: " + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e(TAG, "NoSuchMethodException: " + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalAccessException: " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.e(TAG, "InvocationTargetException: " + e.getCause().getMessage());
        }
    }

    /**
     * Created for one MAC by onReaderCreated or setAutoReconnect. While run is true, a disconnect
     * starts a 3 s timer whose runnable drops and reconnects the BLE link and reschedules itself
     * after a failed connect; a successful connect leads to the connected broadcast, whose
     * onConnected rebuilds the reader in place.
     */
    private class ConnectionDaemon {
        private static final int RECONNECT_RETRY_INTERVAL = 3000;
        /**
         * volatile because stop() and the timer runnable may run on different threads.
         */
        private volatile boolean run;
        private String mac;
        private Handler handler;

        private ConnectionDaemon(String mac, Handler handler) {
            if (mac == null) {
                throw new IllegalArgumentException("The MAC cannot be null!");
            }
            run = true;
            this.mac = mac;
            this.handler = handler;
       }

        private void stopTimer() {
            // removeCallbacks matches this exact runnable instance, so only the daemon's own
            // attempt is cancelled.
            handler.removeCallbacks(mReconnectRunnable);
        }

        private void startTimer() {
            // Cancelling first leaves at most one pending attempt.
            stopTimer();
            handler.postDelayed(mReconnectRunnable, RECONNECT_RETRY_INTERVAL);
        }

        private void stop() {
            run = false;
            stopTimer();
        }

        private Runnable mReconnectRunnable = new Runnable() {
            @Override
            public void run() {
                if (!run) return;

                Log.i(TAG, "======== Attempt to reconnect ========");
                if (!isUsbDevice()){
                    // The link is dropped before each attempt so Connect starts from a
                    // disconnected link.
                    mComm_Bluetooth.DisConnect();
                    if (!connect(mac)) {
                        startTimer();
                    }
                }
            }
        };

        private void onConnected() {
            if (!run) {
                return;
            }
            Log.i(TAG, "== Attempt to create reader ==");
            // false keeps the RfidReader clients already hold and only gives it a new raw reader.
            createReader(false);
        }

        private void onDisconnected() {
            if (run) {
                startTimer();
            }
        }
    }

    /**
     * Binder class to manage the service
     */
    public class MyBinder extends Binder {

        /**
         * Each binder method forwards to the service method of the same name; connect for BLE only
         * starts the link, and completion arrives as onDeviceConnected.
         */
        public boolean connect(Object arg) {
            return RfidService.this.connect(arg);
        }

        public boolean disconnect() {
            return RfidService.this.disconnect();
        }

        /**
         * Enabling starts a daemon at once only if the reader is available and none is running;
         * otherwise the next successful onReaderCreated starts it. With no earlier successful BLE
         * connect, mPrevConnectedMac is null and the daemon constructor throws
         * IllegalArgumentException. Disabling stops any daemon.
         */
        public void setAutoReconnect(boolean autoReconnect) {
            Log.i(TAG, "setAutoReconnect(" + autoReconnect + ")");
            synchronized (RfidService.this) {
                mAutoReconnect = autoReconnect;
                if (autoReconnect) {
                    if (mReader.available() && !mConnDaemonRunning) {
                        Log.i(TAG, "Create connection daemon.");
                        mConnDaemonRunning = true;
                        mConnDaemon = new ConnectionDaemon(mPrevConnectedMac, mHandler);
                    }
                } else {
                    stopConnectionDaemon();
                }
            }
        }

        /**
         * The set ignores a listener already registered, so each gets one callback per event.
         */
        public void addEventListener(EventListener listener) {
            synchronized (mEventListenerSet) {
                mEventListenerSet.add(listener);
            }
        }

        public void removeEventListener(EventListener listener) {
            synchronized (mEventListenerSet) {
                mEventListenerSet.remove(listener);
            }
        }

        public ConnectionState getConnectionState() {
            return RfidService.this.getConnectionState();
        }

        public boolean isConnected() {
            return RfidService.this.isConnected();
        }

        /**
         * Returns the current object; after createReader it may be a different one.
         */
        public RfidReader getReader() {
            return RfidService.this.getReader();
        }

        /**
         * Always releases and replaces the reader, unlike the daemon's rebuild, which keeps it.
         */
        public void createReader() {
            RfidService.this.createReader(true);
        }

        public void releaseReader() {
            RfidService.this.releaseReader();
        }

        public boolean readerAvailable(){
            return RfidService.this.readerAvailable();
        }

        public void setTriggerMode(TriggerMode mode){
            RfidService.this.setTriggerMode(mode);
        }

        public TriggerMode getTriggerMode(){
            return RfidService.this.getTriggerMode();
        }

        public void setTriggerSwitchStatus(boolean disable) throws UnsupportedFirmwareException {
            RfidService.this.setTriggerSwitchStatus(disable);
        }

        public boolean getTriggerSwitchStatus() throws UnsupportedFirmwareException {
            return RfidService.this.getTriggerSwitchStatus();
        }

        public void playReaderBeeper(){
            RfidService.this.playReaderBeeper();
        }

        public void setReaderVolume(ReaderVolume volume) {
            RfidService.this.setReaderVolume(volume);
        }

        public ReaderVolume getReaderVolume() {
            return RfidService.this.getReaderVolume();
        }

        public String getSN() {
            return RfidService.this.getSN();
        }

        public String getRFIDModuleSWVersion() {
            return RfidService.this.getRFIDModuleSWVersion();
        }

        public String getRFIDModuleHWVersion() {
            return RfidService.this.getRFIDModuleHWVersion();
        }

        public float getRFIDModuleTemperature() {
            return RfidService.this.getRFIDModuleTemperature();
        }

        public String getRFIDAppVersion(){
            return RfidService.this.getRFIDAppVersion();
        }

        public String getBatteryLevel() {
            return RfidService.this.getBatteryLevel();
        }

        public float getBatteryTemperature() {
            return RfidService.this.getBatteryTemperature();
        }

        public int getBatteryChargeCycle() {
            return RfidService.this.getBatteryChargeCycle();
        }

        public String getBLEModuleSwVersion() {
            return RfidService.this.getBLEModuleSwVersion();
        }

        public String getBLEModuleAppVersion() {
            return RfidService.this.getBLEModuleAppVersion();
        }

        public String getBLEModuleHwVersion() {
            return RfidService.this.getBLEModuleHwVersion();
        }

        public boolean setLEDBlink(boolean on) {
            return RfidService.this.setLEDBlink(on);
        }

        public boolean updateBluetoothFirmware() {
            return RfidService.this.updateBluetoothFirmware();
        }

        public BTFirmwareErrorCode checkUpdateBTFirmware(Uri uri) {
            return RfidService.this.checkUpdateBTFirmware(uri);
        }

        public boolean firmwareUpdateForUsb(Uri uri, UsbFirmwareUpdateListener updateListener){
            return RfidService.this.firmwareUpdateForUsb(uri, updateListener);
        }

        public boolean isUsbDevice(){
            return RfidService.this.isUsbDevice();
        }

        public UsbPort findUsbDevice(){
            return RfidService.this.findUsbDevice();
        }

        public void setLocateEPC(String epc) {
            RfidService.this.setLocateEPC(epc);
        }

        public String getLocateEPC() {
            return RfidService.this.getLocateEPC();
        }

    }

}
