/*
 * Manages one Bluetooth LE GATT connection as an Android Service, turning GATT callbacks into
 * events, local broadcasts and button callbacks. Callers set an adapter (constructor or OpenBth),
 * connect with ConnectBth, block in FindService until services are discovered, then exchange bytes
 * through SendData, writeCharacteristic and readCharacteristic, and finish with DisconnectBth or
 * CloseBth. The callback object writes the shared fields intentAction, havefind and
 * Honey_ReadData, and the blocking methods poll them from the caller's thread. Data notifications
 * go as BLEDataEvent to listeners on eobject, or as system broadcasts in expanded mode. Button
 * notifications become Handler messages that reach the HoneyCallback.
 */
package com.miderix.api.cls;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.honeywell.HoneyCMDHelper;
import com.honeywell.HoneyCallback;
import com.honeywell.rfidservice.utils.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BlueTooth4_C extends Service {
    public static String STATE_CONNECTED = "STATE_CONNECT";
    public static String STATE_WRITESUS = "WRITESUS";
    /**
     * These UUID fields start null and are assigned outside this class. Until they are set, every
     * equals check against them is false and the null-guarded checks skip them, so no data event,
     * write event or expanded-mode broadcast is produced for those characteristics.
     */
    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_PASS;
    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_READ;
    public static UUID UUID_BLH_COMMUNICATIONDATANOTITY_WRITE;
    public static UUID UUID_BLH_COMMUNICATIONDATASEVICE;
    public static String STATE_DISCONNECTED = "STATE_DISCONNECT";
    public static UUID UUID_HEART_RATE_MEASUREMENT = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor.
     * setCharacteristicNotification writes it so the remote device starts sending notifications.
     */
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * This is the longest time, in milliseconds from the command start, that waitForDeviceFree
     * keeps polling the hidden busy flag before it gives up.
     */
    private static long HONEY_CMD_TIMEOUT = 2000;
    /**
     * This is how long, in milliseconds, readCharacteristic(UUID, UUID) polls Honey_ReadData for
     * the read callback's bytes before it returns an empty list.
     */
    private static long HONEY_CMD_RESPONSE_TIMEOUT = 2000;
    private static final String TAG = BlueTooth4_C.class.getSimpleName();
    /**
     * This is set to true by any connection callback with a non-zero status. This class never sets
     * it back to false, so IsReset reports whether such a status has ever been seen.
     */
    boolean isreset;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mNotifyCharacteristic;
    private int readtimeout = 3000;
    int needlength;
    private int writetimeout = 3000;
    /**
     * This holds 1 for inventory mode and 0 for scan mode, and it decides which begin and stop
     * messages a button press sends. Any other value stored through setScanMode makes button
     * values 0 and 1 send nothing.
     */
    private int mCurrentMode = 1;
    private Context mContext;
    private HoneyCallback mHoneyCallback;
    /**
     * The read callback fills this list on a GATT thread, and readCharacteristic(UUID, UUID)
     * drains it on the caller's thread. Both sides synchronize on the list itself.
     */
    List<Byte> Honey_ReadData = Collections.synchronizedList(new ArrayList());
    /**
     * When this is true, notifications from the read characteristic are sent as system broadcasts
     * with byte counters. Read and write completions then produce no events.
     */
    private boolean mExpandCMDState = false;
    private long mTotalBytes = 0;
    private long mCharacterChangedCount = 0;
    private Handler mHandler;
    /**
     * This holds the last button value seen, so a repeated press value of 0 or 1 does not fire
     * begin or stop twice. ConnectBth resets it to -1 so the first press always counts.
     */
    private int mLastHandlerCMD = -1;
    /**
     * onServicesDiscovered sets this to true on success, and FindService polls it. It is cleared
     * on disconnect and at the start of FindService, so an earlier discovery cannot end a new
     * wait.
     */
    boolean havefind;

    /**
     * The connection callback sets this to STATE_CONNECTED or STATE_DISCONNECTED, and FindService,
     * ReConnect and DisconnectBth poll it. Those checks compare by reference, so the field must be
     * assigned the constants themselves.
     */
    String intentAction = "";

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Android delivers this with status 0 for success and newState 2 for connected or 0 for
        // disconnected. Each change is announced both as a local broadcast carrying the device
        // address and as a String event to eobject listeners.
        public void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
            Log.i("honRfid", "onConnectionStateChange()    gatt=" + bluetoothGatt + "    status=" + status + "    newState=" + newState);
            if (status != 0) {
                BlueTooth4_C.this.isreset = true;
            }
            if (newState == 2) {
                String address = bluetoothGatt.getDevice().getAddress();
                Intent intent = new Intent("HON_RFID_DEV_CONNECTED");
                intent.putExtra("mac", address);
                LocalBroadcastManager.getInstance(BlueTooth4_C.this.mContext).sendBroadcast(intent);
                BlueTooth4_C.this.intentAction = BlueTooth4_C.STATE_CONNECTED;
                BlueTooth4_C.this.LOGD(" Bt4 Connected state:" + String.valueOf(status) + " nstate:" + String.valueOf(newState));
                BlueTooth4_C.this.broadcastUpdate(BlueTooth4_C.this.intentAction);
                // Service discovery starts automatically here on every connect. Its result arrives
                // in onServicesDiscovered, which sets havefind.
                Log.i("honRfid", "Attempting to start service discovery:" + BlueTooth4_C.this.mBluetoothGatt.discoverServices());
            } else if (newState == 0) {
                String address = bluetoothGatt.getDevice().getAddress();
                Intent intent = new Intent("HON_RFID_DEV_DISCONNECTED");
                intent.putExtra("mac", address);
                LocalBroadcastManager.getInstance(BlueTooth4_C.this.mContext).sendBroadcast(intent);
                BlueTooth4_C.this.intentAction = BlueTooth4_C.STATE_DISCONNECTED;
                BlueTooth4_C.this.LOGD(" Bt4 DisConnected state:" + String.valueOf(status) + " nstate:" + String.valueOf(newState));
                // The Gatt is closed on every disconnect. mBluetoothGatt still holds the closed
                // object until ReConnect replaces it or CloseBth nulls it.
                bluetoothGatt.close();
                BlueTooth4_C.this.havefind = false;
                BlueTooth4_C.this.broadcastUpdate(BlueTooth4_C.this.intentAction);
                // A disconnect with a failing status sends a second String event after
                // STATE_DISCONNECTED, so listeners can tell a dropped link from a requested one.
                if (status != 0) {
                    BlueTooth4_C.this.broadcastUpdate("status not right");
                }
            } else {
                BlueTooth4_C.this.LOGD(" Bt4 state:" + String.valueOf(status) + " nstate:" + String.valueOf(newState));
            }
        }

        public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
            Log.e("honRfid", "onServicesDiscovered Service status:" + String.valueOf(status));
            BlueTooth4_C.this.LOGD("Service status " + String.valueOf(status));
            if (status == 0) {
                BlueTooth4_C.this.havefind = true;
            } else {
                BlueTooth4_C.this.havefind = false;
            }
        }

        // This runs after a read request completes. On success, bytes from characteristics in
        // UUID_HONEY_READ_LIST are appended to Honey_ReadData for the waiting
        // readCharacteristic(UUID, UUID). Outside expanded mode, a read of the static read
        // characteristic also produces a byte event.
        public void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            HoneyCMDHelper.byteToString(bluetoothGattCharacteristic.getValue(), "onCharacteristicRead:");
            if (status == 0 && HoneyCMDHelper.UUID_HONEY_READ_LIST.contains(bluetoothGattCharacteristic.getUuid())) {
                synchronized (BlueTooth4_C.this.Honey_ReadData) {
                    byte[] value = bluetoothGattCharacteristic.getValue();
                    int index = 0;
                    while (index < value.length) {
                        BlueTooth4_C.this.Honey_ReadData.add(Byte.valueOf(value[index]));
                        index++;
                    }
                }
            }
            if (!BlueTooth4_C.this.mExpandCMDState) {
                if (status == 0 && bluetoothGattCharacteristic.getUuid().equals(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ)) {
                    BlueTooth4_C.this.broadcastUpdate("", bluetoothGattCharacteristic);
                }
            }
        }

        // Notifications are routed in this order: the response characteristic is dropped, button
        // notifications become Handler messages, read-characteristic data in expanded mode becomes
        // a system broadcast, and anything else goes to the UUID filter in broadcastUpdate.
        public void onCharacteristicChanged(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
            HoneyCMDHelper.byteToString(bluetoothGattCharacteristic.getValue(), "onCharacteristicChanged:");
            if (bluetoothGattCharacteristic.getUuid().equals(HoneyCMDHelper.UUID_HONEY_RESPONSE)) {
                return;
            }
            if (bluetoothGattCharacteristic.getUuid().equals(HoneyCMDHelper.UUID_HANDLER_BTN)) {
                byte[] value = bluetoothGattCharacteristic.getValue();
                HoneyCMDHelper.byteToString(value, "UUID_HANDLER_BTN:");
                // The button byte is mapped to a message: 0 is begin and 1 is stop, chosen by
                // mCurrentMode; 2 and 3 switch mode; -16 and -15 disable and enable switching. For
                // example, in mode 1 two notifications of 0 in a row send message 0 only once,
                // because mLastHandlerCMD is already 0.
                switch (value[0]) {
                    case (byte) 0:
                        if (BlueTooth4_C.this.mLastHandlerCMD != 0) {
                            if (BlueTooth4_C.this.mCurrentMode == 1) {
                                BlueTooth4_C.this.mHandler.sendEmptyMessage(0);
                            } else if (BlueTooth4_C.this.mCurrentMode == 0) {
                                BlueTooth4_C.this.mHandler.sendEmptyMessage(2);
                            }
                        }
                        break;
                    case (byte) 1:
                        if (BlueTooth4_C.this.mLastHandlerCMD != 1) {
                            if (BlueTooth4_C.this.mCurrentMode == 1) {
                                BlueTooth4_C.this.mHandler.sendEmptyMessage(1);
                            } else if (BlueTooth4_C.this.mCurrentMode == 0) {
                                BlueTooth4_C.this.mHandler.sendEmptyMessage(3);
                            }
                        }
                        break;
                    case (byte) 2:
                        BlueTooth4_C.this.mHandler.sendEmptyMessage(4);
                        break;
                    case (byte) 3:
                        BlueTooth4_C.this.mHandler.sendEmptyMessage(5);
                        break;
                    case (byte) -16:
                        BlueTooth4_C.this.mHandler.sendEmptyMessage(6);
                        break;
                    case (byte) -15:
                        BlueTooth4_C.this.mHandler.sendEmptyMessage(7);
                        break;
                    default:
                        break;
                }
                // The button byte is stored even when it is a value the switch ignores, so any
                // other byte between two presses of 0 lets the second press fire again.
                BlueTooth4_C.this.mLastHandlerCMD = value[0];
                return;
            }
            // The counters are cumulative since the last write to the write characteristic, which
            // resets them. For example, three notifications of 20 bytes each leave
            // mCharacterChangedCount at 3 and mTotalBytes at 60.
            if (bluetoothGattCharacteristic.getUuid().equals(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ) && BlueTooth4_C.this.mExpandCMDState) {
                Intent intent = new Intent("com.honeywell.rfid.FASTMODEDATA");
                intent.putExtra("com.honeywell.rfid.FAST_DATA", bluetoothGattCharacteristic.getValue());
                BlueTooth4_C.this.mCharacterChangedCount = BlueTooth4_C.this.mCharacterChangedCount + 1;
                BlueTooth4_C.this.mTotalBytes = BlueTooth4_C.this.mTotalBytes + bluetoothGattCharacteristic.getValue().length;
                Log.e("honRfid", "mTotalBytes:" + BlueTooth4_C.this.mTotalBytes + "\tsingle bytes count:" + bluetoothGattCharacteristic.getValue().length + "\tmCharacterChangedCount:" + BlueTooth4_C.this.mCharacterChangedCount);
                if (BlueTooth4_C.this.mContext != null) {
                    BlueTooth4_C.this.mContext.sendBroadcast(intent);
                }
                return;
            }
            BlueTooth4_C.this.broadcastUpdate("READDATA", bluetoothGattCharacteristic);
        }

        // Outside expanded mode, a successful write to the static write characteristic sends the
        // WRITESUS String event. Writes to other characteristics and failed writes send nothing.
        public void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
            HoneyCMDHelper.byteToString(bluetoothGattCharacteristic.getValue(), "onCharacteristicWrite:");
            Log.d("honRfid", "status:" + status);
            if (!BlueTooth4_C.this.mExpandCMDState) {
                if (status == 0 && bluetoothGattCharacteristic.getUuid().equals(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE)) {
                    BlueTooth4_C.this.broadcastUpdate("WRITESUS");
                }
            }
        }

        public void onReliableWriteCompleted(BluetoothGatt bluetoothGatt, int status) {
            BlueTooth4_C.this.mBluetoothGatt.abortReliableWrite();
        }
    };
    boolean hasfoundff = false;
    long btrevcount = 0;
    /**
     * onBind returns this binder, and its getService gives bound clients direct access to this
     * instance.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Every event goes through this object to its listeners. A String source reports a connection
     * state or a write result, and a byte[] source carries characteristic data.
     */
    public BLEEventSourceObject eobject = new BLEEventSourceObject();
    List<BluetoothGattService> Lbg = new ArrayList();
    /**
     * Characteristic UUIDs added to this list have their notified values passed on as byte events
     * by broadcastUpdate, in addition to the static read and pass UUIDs.
     */
    public List<UUID> UUID_BLH_COMMUNICATIONDATANOTITY_READ_List;
    private String stadecri;

    public class BLECharater {
        String Info;
        String Uuid;

        public BLECharater(String str, String str2) {
            this.Uuid = str;
            this.Info = str2;
        }

        public String UUID() {
            return this.Uuid;
        }

        public String INFO() {
            return this.Info;
        }
    }

    public class BleDataEventListener implements EventListener {
        public void fireCusEvent(BLEDataEvent bLEDataEvent) {
            BLEEventSourceObject source = (BLEEventSourceObject) bLEDataEvent.getSource();
        }
    }

    public class BLEDataEvent extends EventObject {
        private static final long serialVersionUID = 1;
        private Object source;

        public BLEDataEvent(Object obj) {
            super(obj);
            this.source = obj;
        }

        public Object getSource() {
            return this.source;
        }

        public void setSource(Object obj) {
            this.source = obj;
        }
    }

    /**
     * Listeners are kept in a HashSet, so adding the same listener twice registers it once, and
     * the call order is not defined.
     */
    public class BLEEventSourceObject {
        private Set<BleDataEventListener> listener = new HashSet();
        private String name = "defaultname";

        public void addBleDataEventListener(BleDataEventListener bleDataEventListener) {
            this.listener.add(bleDataEventListener);
        }

        public void delBleDataEventListener(BleDataEventListener bleDataEventListener) {
            this.listener.remove(bleDataEventListener);
        }

        /**
         * Each event is delivered synchronously on the calling thread, which for GATT callbacks is
         * the Bluetooth callback thread, so listeners should return quickly.
         */
        protected void notifies(BLEDataEvent bLEDataEvent) {
            for (BleDataEventListener fireCusEvent : this.listener) {
                fireCusEvent.fireCusEvent(bLEDataEvent);
            }
        }
    }

    public class BLEServices {
        List<BLECharater> Lbles;
        String Uuid;

        public BLEServices(String str, List<BLECharater> list) {
            this.Uuid = str;
            this.Lbles = list;
        }

        public String UUID() {
            return this.Uuid;
        }

        public List<BLECharater> BLElist() {
            return this.Lbles;
        }
    }

    public class LocalBinder extends Binder {
        public BlueTooth4_C getService() {
            return BlueTooth4_C.this;
        }
    }

    public class NearBlueToothInfo {
        public String devaddr;
        public String devname;
    }

    /**
     * This constructor sets no Context and no Handler. The connection callbacks broadcast through
     * mContext, and button notifications post to mHandler.
     */
    public BlueTooth4_C(BluetoothAdapter bluetoothAdapter) {
        this.mBluetoothAdapter = bluetoothAdapter;
        this.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List = new ArrayList();
    }

    /**
     * Only this constructor sets mContext and mHandler. The Handler is bound to the looper of the
     * thread that runs this constructor, so the HoneyCallback methods run on that thread.
     */
    public BlueTooth4_C(BluetoothAdapter bluetoothAdapter, Context context) {
        this.mBluetoothAdapter = bluetoothAdapter;
        this.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List = new ArrayList();
        this.mContext = context;
        // Relays handler button events to the registered HoneyCallback
        this.mHandler = new Handler() {
            public void handleMessage(Message message) {
                // With no callback registered, mode-switch messages still update mCurrentMode, so
                // later button presses pick the right begin and stop messages. Other messages are
                // dropped.
                if (BlueTooth4_C.this.mHoneyCallback == null) {
                    if (message.what == 4 || message.what == 5) {
                        BlueTooth4_C.this.mCurrentMode = message.what == 4 ? 1 : 0;
                    }
                    return;
                }
                switch (message.what) {
                    case 0:
                        BlueTooth4_C.this.mHoneyCallback.onInventoryBegin();
                        break;
                    case 1:
                        BlueTooth4_C.this.mHoneyCallback.onInventoryStop();
                        break;
                    case 2:
                        BlueTooth4_C.this.mHoneyCallback.onScanBegin();
                        break;
                    case 3:
                        BlueTooth4_C.this.mHoneyCallback.onScanStop();
                        break;
                    case 4:
                        BlueTooth4_C.this.mCurrentMode = 1;
                        BlueTooth4_C.this.mHoneyCallback.onModeSwitch(1);
                        break;
                    case 5:
                        BlueTooth4_C.this.mCurrentMode = 0;
                        BlueTooth4_C.this.mHoneyCallback.onModeSwitch(0);
                        break;
                    case 6:
                        BlueTooth4_C.this.mHoneyCallback.onModeSwitchEnable(false);
                        break;
                    case 7:
                        BlueTooth4_C.this.mHoneyCallback.onModeSwitchEnable(true);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void setHoneyCallback(HoneyCallback honeyCallback) {
        this.mHoneyCallback = honeyCallback;
    }

    private void LOGD(String s) {
        Log.d("MYINFO", s);
    }

    /**
     * The raw mode is stored, but the callback hears only 1 or 0. For example, setScanMode(5)
     * reports 0 and leaves mCurrentMode at 5, which then matches neither branch for button values
     * 0 and 1.
     */
    public void setScanMode(int mode) {
        this.mCurrentMode = mode;
        int i = 0;
        if (this.mHoneyCallback != null) {
            HoneyCallback honeyCallback = this.mHoneyCallback;
            if (this.mCurrentMode == 1) {
                i = 1;
            }
            honeyCallback.onModeSwitch(i);
        }
    }

    /**
     * This sends a String-sourced event, such as a connection state, WRITESUS, or a failure note,
     * to every listener on eobject.
     */
    private void broadcastUpdate(String str) {
        BLEDataEvent event = new BLEDataEvent(str);
        this.eobject.notifies(event);
    }

    /**
     * Each element is unboxed as a Byte, so a null element or an element of another type throws.
     * An empty list gives an empty array.
     */
    public static byte[] CollectionTobyteArray(List list) {
        Iterator iterator = list.iterator();
        byte[] bytes = new byte[list.size()];
        int index = 0;
        while (iterator.hasNext()) {
            bytes[index] = (Byte) iterator.next();
            index++;
        }
        return bytes;
    }

    /**
     * This is the int counterpart of CollectionTobyteArray. It has the same unboxing rules, so a
     * null element or an element that is not an Integer throws.
     */
    public static int[] CollectionTointArray(List list) {
        Iterator iterator = list.iterator();
        int[] ints = new int[list.size()];
        int index = 0;
        while (iterator.hasNext()) {
            ints[index] = (Integer) iterator.next();
            index++;
        }
        return ints;
    }

    public void ResetRevdDatacount() {
        this.btrevcount = 0;
    }

    /**
     * The String argument is not used. A value is passed on only when the characteristic UUID
     * matches the static read UUID, the read UUID list, or the pass UUID, and only when the value
     * holds at least one byte.
     */
    private void broadcastUpdate(String str, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if ((UUID_BLH_COMMUNICATIONDATANOTITY_READ == null || !UUID_BLH_COMMUNICATIONDATANOTITY_READ.equals(bluetoothGattCharacteristic.getUuid()))
                && !this.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List.contains(bluetoothGattCharacteristic.getUuid())) {
            if (UUID_BLH_COMMUNICATIONDATANOTITY_PASS == null || !UUID_BLH_COMMUNICATIONDATANOTITY_PASS.equals(bluetoothGattCharacteristic.getUuid())) {
                return;
            }
        }
        byte[] value = bluetoothGattCharacteristic.getValue();
        if (value != null && value.length > 0) {
            BLEDataEvent event = new BLEDataEvent(value);
            this.eobject.notifies(event);
        }
    }

    public IBinder onBind(Intent intent) {
        return this.mBinder;
    }

    /**
     * Unbinding closes the GATT connection, so a client that rebinds has to connect again.
     */
    public boolean onUnbind(Intent intent) {
        CloseBth();
        return super.onUnbind(intent);
    }

    public void readCharacteristic(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            this.mBluetoothGatt.readCharacteristic(bluetoothGattCharacteristic);
        } else {
            Log.w(TAG, "BluetoothAdapter not initialized");
        }
    }

    /**
     * Enabling notification locally is not enough on its own, because the remote device also needs
     * its configuration descriptor written. If the characteristic has no such descriptor, only the
     * local flag changes. The method does nothing when there is no adapter or no connection.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic bluetoothGattCharacteristic, boolean z) {
        if (this.mBluetoothAdapter != null && this.mBluetoothGatt != null) {
            this.mBluetoothGatt.setCharacteristicNotification(bluetoothGattCharacteristic, z);
            bluetoothGattCharacteristic.getUuid();
            BluetoothGattDescriptor descriptor = bluetoothGattCharacteristic.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                this.mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }

    /**
     * This returns null before any connection exists. The returned list is also cached in Lbg.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (this.mBluetoothGatt == null) {
            return null;
        }
        List<BluetoothGattService> services = this.mBluetoothGatt.getServices();
        this.Lbg = services;
        return services;
    }

    public boolean StartFindBth(BluetoothAdapter.LeScanCallback leScanCallback) {
        return this.mBluetoothAdapter.startLeScan(leScanCallback);
    }

    public boolean StopFindBth(BluetoothAdapter.LeScanCallback leScanCallback) {
        this.mBluetoothAdapter.stopLeScan(leScanCallback);
        return true;
    }

    /**
     * The first manager stored is kept, and later calls only refresh the adapter from it. The
     * method returns 1 when no manager is available, 2 when the manager has no adapter, and 0 on
     * success.
     */
    public int OpenBth(BluetoothManager bluetoothManager) {
        if (this.mBluetoothManager == null) {
            this.mBluetoothManager = bluetoothManager;
            if (this.mBluetoothManager == null) {
                return 1;
            }
        }
        this.mBluetoothAdapter = this.mBluetoothManager.getAdapter();
        if (this.mBluetoothAdapter == null) {
            return 2;
        }
        return 0;
    }

    /**
     * This returns -1 when ConnectBth was never called or when CloseBth or DisconnectBth has
     * nulled the Gatt. It returns 0 when the connect request was accepted and 1 when it was not.
     */
    public int ReConnect() {
        boolean closed = this.intentAction == STATE_DISCONNECTED;
        this.intentAction = "";
        if (!(this.mBluetoothDeviceAddress == null || this.mBluetoothGatt == null)) {
            if (closed) {
                // After a disconnect, the callback has already closed the old Gatt, so a new one
                // is opened on the same device with automatic reconnect over the LE transport. A
                // live Gatt is simply asked to connect again.
                BluetoothGatt gatt = this.mBluetoothGatt.getDevice().connectGatt(this, true, this.mGattCallback, 2);
                if (gatt == null) {
                    return 1;
                }
                this.mBluetoothGatt = gatt;
                return 0;
            }
            if (this.mBluetoothGatt.connect()) {
                return 0;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Resets the button state so the first press after connecting always fires. Returns 0 once
     * connectGatt has been issued, not once it is connected. Returns -1 when there is no adapter
     * or no valid address, and 2 when there is no device.
     */
    public int ConnectBth(String address, boolean isLock) {
        this.mLastHandlerCMD = -1;
        if (this.mBluetoothAdapter != null) {
            if (address != null) {
                this.intentAction = "";
                LOGD("Bt4..1");
                BluetoothDevice device;
                try {
                    device = this.mBluetoothAdapter.getRemoteDevice(address);
                } catch (IllegalArgumentException e) {
                    // Not a valid Bluetooth address
                    return -1;
                }
                if (device == null) {
                    return 2;
                } else {
                    LOGD("Bt4..2");
                    // The LE transport is requested and automatic connect is off, so the attempt
                    // fails rather than waiting indefinitely for the device to come into range.
                    // The result arrives in onConnectionStateChange.
                    this.mBluetoothGatt = device.connectGatt(this, false, this.mGattCallback, 2);
                    this.mBluetoothDeviceAddress = address;
                    LOGD("Bt4..3");
                    return 0;
                }
            }
        }
        return -1;
    }

    /**
     * This blocks the caller for up to 1000 ms, polling every 10 ms for the disconnect callback,
     * and then closes the Gatt whether or not the callback arrived. It always returns 0.
     */
    public int DisconnectBth() {
        Log.d("honRfid", "DisconnectBth");
        String str = this.intentAction;
        String str2 = STATE_DISCONNECTED;
        // intentAction is cleared here so that only a disconnect reported after this call ends the
        // wait early. When the link is already down, the wait ends at once.
        if (str != str2) {
            this.intentAction = "";
        }
        if (!(this.mBluetoothAdapter == null || this.mBluetoothGatt == null)) {
            this.mBluetoothGatt.disconnect();
            Log.d("honRfid", "havefind:" + this.havefind);
            long currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < 1000) {
                if (this.intentAction == str2) {
                    Log.e("honRfid", "time:" + (System.currentTimeMillis() - currentTimeMillis));
                    CloseBth();
                    return 0;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            LOGD("Bt4..dispose");
            CloseBth();
        }
        return 0;
    }

    public int CloseBth() {
        if (this.mBluetoothGatt == null) {
            return 0;
        }
        this.mBluetoothGatt.close();
        this.mBluetoothGatt = null;
        return 0;
    }

    public boolean HaveFind() {
        return this.havefind;
    }

    public boolean IsReset() {
        return this.isreset;
    }

    /**
     * This blocks in two phases, each of up to timeout milliseconds, polled every 100 ms: first
     * until the link is connected, then until discovery succeeds. With a timeout of 5000 the call
     * can take about 10 seconds. It returns null on no Gatt, a failed discovery request, or a
     * timeout.
     */
    public List<BluetoothGattService> FindService(int timeout) {
        this.havefind = false;
        boolean discoverServices = false;
        if (this.mBluetoothGatt == null) {
            return null;
        }
        long currentTimeMillis = System.currentTimeMillis();
        while (System.currentTimeMillis() - currentTimeMillis < ((long) timeout)) {
            if (this.intentAction != STATE_CONNECTED) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // This sends a discovery request in addition to the one already issued on connect.
                // Either result sets havefind.
                discoverServices = this.mBluetoothGatt.discoverServices();
                if (discoverServices) {
                    LOGD("discoverService sucessful");
                } else {
                    LOGD("discoverService failed");
                }
                break;
            }
        }
        if (discoverServices) {
            currentTimeMillis = System.currentTimeMillis();
            while (System.currentTimeMillis() - currentTimeMillis < ((long) timeout)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                if (this.havefind) {
                    break;
                }
            }
            if (!this.havefind) {
                return null;
            }
            List<BluetoothGattService> services = this.mBluetoothGatt.getServices();
            if (services == null) {
                Log.e("honRfid", "onServicesDiscovered mBluetoothGatt.getServices() == null");
                // DisconnectBth closes the Gatt and sets mBluetoothGatt to null, so the
                // list fetched above is returned instead.
                DisconnectBth();
            } else if (services.size() == 0) {
                Log.e("honRfid", "onServicesDiscovered mBluetoothGatt.getServices().size() == 0");
                DisconnectBth();
            }
            return services;
        }
        return null;
    }

    /**
     * This sleeps in 20 ms steps until readtimeout (3000 ms) has passed and returns revdlength
     * unchanged, without touching bytes or start.
     */
    public int RevdBth(byte[] bytes, int start, int revdlength) {
        long currentTimeMillis = System.currentTimeMillis();
        while (System.currentTimeMillis() - currentTimeMillis < ((long) this.readtimeout)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
        return revdlength;
    }

    /**
     * This returns false when the reliable write cannot begin or cannot be executed. The result of
     * the write itself is not checked, and completion is reported later through
     * onReliableWriteCompleted.
     */
    public boolean writeReliableCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!this.mBluetoothGatt.beginReliableWrite()) {
            return false;
        }
        this.mBluetoothGatt.writeCharacteristic(characteristic);
        if (!this.mBluetoothGatt.executeReliableWrite()) {
            return false;
        }
        return true;
    }

    private void resetLogParams() {
        this.mTotalBytes = 0;
        this.mCharacterChangedCount = 0;
    }

    /**
     * This polls every 10 ms until the Gatt is no longer busy or HONEY_CMD_TIMEOUT has passed
     * since cmdStartTime. It is synchronized on this instance, like the read and write methods
     * that call it.
     */
    public synchronized boolean waitForDeviceFree(long cmdStartTime) {
        boolean free = false;
        boolean waitTimeOut = false;
        while (!waitTimeOut) {
            if (System.currentTimeMillis() - cmdStartTime < HONEY_CMD_TIMEOUT) {
                if (isDeviceBusy()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    free = true;
                    break;
                }
            } else {
                waitTimeOut = true;
            }
        }
        return free;
    }

    // Reads the hidden mDeviceBusy flag of BluetoothGatt via reflection
    private boolean isDeviceBusy() {
        boolean busy = false;
        try {
            busy = ((Boolean) readField(this.mBluetoothGatt, "mDeviceBusy")).booleanValue();
            Log.d("honRfid", "isDeviceBusy:" + busy + "\t\tTID:" + android.os.Process.myTid());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return busy;
    }

    /**
     * getDeclaredField searches only the object's own runtime class, not its superclasses, so the
     * field must be declared directly on that class.
     */
    public Object readField(Object object, String name) throws IllegalAccessException, NoSuchFieldException {
        Field f = object.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(object);
    }

    /**
     * This is synchronized with readCharacteristic(UUID, UUID), so commands from different threads
     * are issued one at a time. It returns false when there is no Gatt, the service is missing, or
     * a step throws. Otherwise it returns whether Android accepted the write, not whether the
     * device received it.
     */
    public synchronized boolean writeCharacteristic(byte[] data, UUID serviceid, UUID uuid) {
        if (this.mBluetoothGatt == null) {
            return false;
        }
        // A new command to the write characteristic restarts the expanded-mode byte counters, so
        // they count the response to this command only.
        if (UUID_BLH_COMMUNICATIONDATANOTITY_WRITE != null && uuid.toString().equals(UUID_BLH_COMMUNICATIONDATANOTITY_WRITE.toString())) {
            resetLogParams();
        }
        long cmdStart = System.currentTimeMillis();
        boolean resultStatus = false;
        // The write is attempted even when the wait times out with the Gatt still busy. In that
        // case Android may refuse the write and the method returns false.
        waitForDeviceFree(cmdStart);
        try {
            BluetoothGattService RxService = this.mBluetoothGatt.getService(serviceid);
            if (RxService == null) {
                return false;
            }
            // A missing characteristic makes setValue throw inside the try, so the method logs the
            // error and returns false.
            BluetoothGattCharacteristic characteristic1 = RxService.getCharacteristic(uuid);
            characteristic1.setValue(data);
            HoneyCMDHelper.byteToString(data, "Honey writeCharacteristic:");
            boolean status = this.mBluetoothGatt.writeCharacteristic(characteristic1);
            resultStatus = status;
            Log.d("honRfid", "writeCharacteristic status:" + resultStatus);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return resultStatus;
    }

    /**
     * This returns an empty list when there is no Gatt, the service is missing, Android refuses
     * the read, or no bytes arrive within HONEY_CMD_RESPONSE_TIMEOUT. Only characteristics in
     * UUID_HONEY_READ_LIST fill the buffer, so reading any other UUID always waits out the timeout
     * and returns empty.
     */
    public synchronized List<Byte> readCharacteristic(UUID serviceid, UUID uuid) {
        List<Byte> result = new ArrayList<>();
        if (this.mBluetoothGatt == null) {
            return result;
        }
        waitForDeviceFree(System.currentTimeMillis());
        try {
            BluetoothGattService service = this.mBluetoothGatt.getService(serviceid);
            if (service == null) {
                return result;
            }
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            // Leftover bytes from an earlier read are dropped before this read is issued, so they
            // cannot be returned as its answer.
            this.Honey_ReadData.clear();
            boolean readStatus = this.mBluetoothGatt.readCharacteristic(characteristic);
            Log.e("honRfid", "readCharacteristic status:" + readStatus);
            if (readStatus) {
                long currentTimeMillis = System.currentTimeMillis();
                while (System.currentTimeMillis() - currentTimeMillis < HONEY_CMD_RESPONSE_TIMEOUT) {
                    synchronized (this.Honey_ReadData) {
                        if (this.Honey_ReadData.size() > 0) {
                            // Whatever has arrived since this read was issued is returned.
                            result.addAll(this.Honey_ReadData);
                            this.Honey_ReadData.clear();
                            return result;
                        }
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public void setExpandCMDState(boolean state) {
        this.mExpandCMDState = state;
    }

    public boolean getExpandCMDState() {
        return this.mExpandCMDState;
    }

    /**
     * This copies Datalength bytes starting at Datastart and writes them to the characteristic's
     * UUID within UUID_BLH_COMMUNICATIONDATASEVICE, whatever service the passed characteristic
     * belongs to. For example, start 2 and length 4 send bytes 2 through 5. A range outside
     * datarray throws from arraycopy.
     */
    public boolean SendData(BluetoothGattCharacteristic uuidary, byte[] datarray, int Datastart, int Datalength) {
        if (uuidary == null) {
            return false;
        }
        int msg = uuidary.getProperties();
        int charaProp = msg | 8;
        if (charaProp > 0) {
            byte[] sendAry = new byte[Datalength];
            System.arraycopy(datarray, Datastart, sendAry, 0, Datalength);
            Log.d("honRfid", "SendData----fsdata.toString():" + HoneyCMDHelper.getHexString(sendAry));
            long time = System.currentTimeMillis();
            boolean writeok = writeCharacteristic(sendAry, UUID_BLH_COMMUNICATIONDATASEVICE, uuidary.getUuid());
            Log.d("honRfid", "SendDataResult:" + writeok);
            return writeok;
        }
        return false;
    }

    /**
     * This copies the range and writes the descriptor directly. Unlike writeCharacteristic, it
     * does not wait for the Gatt to be free and does not take the instance lock.
     */
    public boolean SendData(BluetoothGattDescriptor bluetoothGattDescriptor, byte[] data, int start, int length) {
        if (bluetoothGattDescriptor == null) {
            return false;
        }
        byte[] sendData = new byte[length];
        System.arraycopy(data, start, sendData, 0, length);
        bluetoothGattDescriptor.setValue(sendData);
        return this.mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
    }

    /**
     * This packs the int in big-endian order, most significant byte first. For example, 0x01020304
     * gives {1, 2, 3, 4}, and -1 gives four bytes of -1.
     */
    private byte[] IntToByteArray(int n) {
        return new byte[]{(byte) ((n >> 24) & 255), (byte) ((n >> 16) & 255), (byte) ((n >> 8) & 255), (byte) (n & 255)};
    }
}
