/*
 * Wraps the Android Bluetooth adapter as a Communication channel that works over classic Bluetooth
 * through Btc or over BLE through Btc4, chosen by the type code 2 or 4 stored after a successful
 * Connect. Searches report devices through SearchCallback, from ACTION_FOUND broadcasts and from
 * an LE scan callback. In BLE mode, notification bytes arrive through the Bdel listener and queue
 * in LB, which RevdData and ToMatch drain, while state strings update connectstate and are
 * forwarded to ESO subscribers. BLE writes go to CurBGC, which only SetServiceUUIDs and SetUUID
 * assign. HoneyCMDHelper commands and HoneyCallback events cover device features such as battery,
 * trigger mode and beeper.
 */
package com.miderix.api.cls;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.honeywell.HoneyCMDHelper;
import com.honeywell.HoneyCallback;
import com.honeywell.rfidservice.BTFirmwareException;
import com.honeywell.rfidservice.TriggerMode;
import com.honeywell.rfidservice.utils.Log;
import com.norrilin.DataEvent;
import com.norrilin.EventSourceObject;
import com.norrilin.Functional;
import com.tool.log.LogD;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Registered as a broadcast receiver only while classic mode or classic search is in use; islis2
 * records that, so register and unregister calls stay paired.
 */
public class Comm_Bluetooth extends BroadcastReceiver implements Communication {

    /**
     * Search option bits: classic is 1 and BLE is 2, so ALL is 3, and StartSearch tests each bit
     * on its own.
     */
    public final int ONLYBLUE = Comm_Bluetooth.SearchOption.Blue.value();
    public final int ONLYBLE = Comm_Bluetooth.SearchOption.BLE.value();
    public final int ALL = ONLYBLE | ONLYBLUE;

    /**
     * Values held in connectstate, set by Connect, DisConnect, onReceive and the BLE listener.
     */
    public final static int DISCONNECTED = 0;
    public final static int CONNECTING = 1;
    public final static int CONNECTED = 2;
    /**
     * Strings that onReceive forwards to ESO in place of the raw ACL action names.
     */
    public static String STATE_CONNECTED = "STATE_CONNECT";
    public static String STATE_DISCONNECTED = "STATE_DISCONNECT";

    Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    SearchCallback SCallback;
    Blue2StateCallback BSCallback;
    /**
     * Option bits from the last StartSearch; StopSearch uses them to decide which scans to cancel.
     */
    int cursearchoption;
    /**
     * islis2 tracks whether this receiver is registered with the context and islis4 whether Bdel
     * is subscribed to Btc4 events; both guard against a double add or remove.
     */
    boolean islis2;
    boolean islis4;
    private int connectstate;
    IntentFilter intentFilter;
    /**
     * Set by the BLE listener when a write-success state string arrives and cleared before each
     * framed BLE write, so the framed SendData can wait for that acknowledgment.
     */
    public boolean wrtieready;
    BlueTooth_C Btc;
    BlueTooth4_C Btc4;
    /**
     * Address and type code (2 classic, 4 BLE) of the last successful Connect; most send, receive
     * and setup methods branch on the type.
     */
    private String cetaddress;
    private int cetbluetype;
    /**
     * isSupportModeSwitch becomes true only when onModeSwitchEnable reports back, and modeStatus
     * holds the value it reported; the callback writes both under lockObj.
     */
    private boolean isSupportModeSwitch;
    private boolean modeStatus;
    /**
     * Monitor that hands the onModeSwitchEnable reply to a thread waiting in
     * getTriggerSwitchStatus or getTriggerMode.
     */
    private final Object lockObj = new Object();
    private LocalBroadcastManager mLocalBroadcastManager;


    public interface Blue2StateCallback {
        void OnState(String state);
    }

    public interface SearchCallback {
        void OnSearch(CommBlueDev searchdevice);
    }

    /**
     * Turns the adapter on and builds both transports, but registers no receiver and subscribes no
     * BLE listener; StartSearch and Connect attach those on demand.
     */
    public Comm_Bluetooth(Context context) {
        mContext = context.getApplicationContext();
        islis2 = false;
        islis4 = false;
        ishadsearch = false;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // enable() only starts the power-up, so the adapter may still be off when the constructor
        // returns.
        mBluetoothAdapter.enable();
        Btc = new BlueTooth_C(mBluetoothAdapter);
        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

        Btc4 = new BlueTooth4_C(mBluetoothAdapter, mContext);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Routes Btc4's HoneyCallback events to mHoneywellCallback, which turns them into
        // broadcasts.
        setHoneyCallback(mHoneywellCallback);
        // The event source has to exist before StartSearch or Connect calls
        // addBleDataEventListener on it.
        Btc4.eobject = Btc4.new BLEEventSourceObject();
        // Bdel dispatches BLE events by payload type: byte arrays are received data, strings are
        // state messages.
        Bdel = Btc4.new BleDataEventListener() {

            @Override
            public void fireCusEvent(BlueTooth4_C.BLEDataEvent e) {
                if (e.getSource().getClass() == byte[].class) {
                    // Appending under the class lock pairs with the class-locked drain in
                    // RevdData, so a drain never runs midway through appending one notification.
                    synchronized (Comm_Bluetooth.class) {
                        byte[] tmp = (byte[]) e.getSource();
                        for (int i = 0; i < tmp.length; i++)
                            LB.add(tmp[i]);
                    }
                } else if (e.getSource().getClass() == String.class) {
                    // Suffix checks let the state string carry a prefix; a connected or
                    // disconnected suffix updates connectstate directly.
                    if (((String) e.getSource()).endsWith(BlueTooth4_C.STATE_CONNECTED))
                        connectstate = CONNECTED;
                    else if (((String) e.getSource()).endsWith(BlueTooth4_C.STATE_DISCONNECTED))
                        connectstate = DISCONNECTED;
                    else if (((String) e.getSource()).endsWith("status not right")) {
                        // This message also clears ishadsearch, as ResetBlueTooth does.
                        Log.e("honRfid", "status not right");
                        ishadsearch = false;
                    }
                    // Write-success strings only release a waiting framed write; every other
                    // string, including the connect and disconnect ones, reaches ESO subscribers
                    // as a DataEvent.
                    if (((String) e.getSource()).endsWith(BlueTooth4_C.STATE_WRITESUS))
                        wrtieready = true;
                    else {
                        DataEvent DE = new DataEvent(e.getSource());
                        ESO.notifies(DE);
                    }
                }
            }
        };
    }


    /**
     * LE scan results are wrapped with their RSSI and passed to the current search callback; the
     * raw scan record is not used.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            CommBlueDev C = new CommBlueDev(device, rssi);
            if (SCallback != null) {
                SCallback.OnSearch(C);
            }
        }
    };


    public void setHoneyCallback(HoneyCallback callback) {
        Btc4.setHoneyCallback(callback);
    }


    /**
     * Each HoneyCMDHelper command is framed by generateCMD and written to the command
     * characteristic; the boolean is whatever Btc4 reports for the write.
     */
    public boolean setBeeper(byte ms, byte value, byte cnt) {
        byte[] cmd = HoneyCMDHelper.setBeeper(ms, value, cnt);
        return Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
    }

    /**
     * Reads the battery characteristic through Btc4 and returns the first byte as a decimal
     * string, or an empty string when nothing was read.
     */
    public String getBatteryLevel() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_BATTERY_SEVICE, HoneyCMDHelper.UUID_BATTERY_LEVEL);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        HoneyCMDHelper.ByteToString(bData, "getBatteryLevel:");
        if (data.size() > 0)
            return String.valueOf(bData[0]);
        else
            return "";

    }

    /**
     * Reply bytes are decoded as ASCII text by HoneyCMDHelper.parseAscii; the version getters
     * below use the same path.
     */
    public String getBatteryTemperature() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HANDLER_BATTERY_TEMPERATURE);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        return HoneyCMDHelper.parseAscii(bData);
    }

    public String getBatteryChargeCycle() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HANDLER_BATTERY_CHARGE_CYCLE);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        return HoneyCMDHelper.parseAscii(bData);
    }

    /**
     * Unboxes the read reply into a primitive array; an empty read gives a zero-length array.
     */
    public byte[] getFlashProcessResult() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_FLASH_OPT_RESULT);
        byte[] rData = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            rData[i] = data.get(i);
        }
        return rData;
    }

    public String getBLEModuleSwVersion() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_DEVICE_INFO_SERVICE, HoneyCMDHelper.UUID_HANDLER_SW_VERSION);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        HoneyCMDHelper.ByteToString(bData, "getBLEModuleSwVersion:");
        return HoneyCMDHelper.parseAscii(bData);
    }

    public String getBLEModuleAppVersion() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_DEVICE_INFO_SERVICE, HoneyCMDHelper.UUID_HANDLER_APP_VERSION);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        HoneyCMDHelper.ByteToString(bData, "getBLEModuleAppVersion:");
        return HoneyCMDHelper.parseAscii(bData);
    }

    public String getBLEModuleHwVersion() {
        List<Byte> data = Btc4.readCharacteristic(HoneyCMDHelper.UUID_DEVICE_INFO_SERVICE, HoneyCMDHelper.UUID_HANDLER_HW_VERSION);
        Byte[] bData = new Byte[data.size()];
        data.toArray(bData);
        HoneyCMDHelper.ByteToString(bData, "getBLEModuleHwVersion:");
        return HoneyCMDHelper.parseAscii(bData);
    }

    /**
     * Sends the HoneyCMDHelper FOTA command; the result is Btc4's write result, not a report from
     * the update itself.
     */
    public boolean doBluetoothFotaUpdate() {
        byte[] cmd = HoneyCMDHelper.setBlutoothFota((byte) 0x01);
        return Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);

    }

    /**
     * Needs isSupportModeSwitch, which only a getTriggerSwitchStatus reply sets; without it the
     * method throws before writing anything.
     */
    public void setTriggerSwitchStatus(boolean z) throws BTFirmwareException {
        if (!isSupportModeSwitch) {
            throw new BTFirmwareException();
        }
        byte[] cmd = HoneyCMDHelper.setTriggerSwitchStatus((byte) (z ? 0x01 : 0x00));
        Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
    }

    /**
     * Sends the query, then waits up to 500 ms on lockObj for onModeSwitchEnable to set
     * isSupportModeSwitch and modeStatus and notify. With no reply in time the flag stays false
     * and BTFirmwareException is thrown; an interrupt just ends the wait early.
     */
    public boolean getTriggerSwitchStatus() throws BTFirmwareException {
        byte[] cmd = HoneyCMDHelper.getTriggerSwitchStatus();
        Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
        synchronized (lockObj) {
            try {
                // Because the flag is cleared inside the lock, only a reply that sets it after
                // this point can make the check below pass.
                isSupportModeSwitch = false;
                lockObj.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (!isSupportModeSwitch) {
            throw new BTFirmwareException();
        }
        return modeStatus;
    }

    /**
     * Sends the query and waits up to 500 ms on lockObj, which onModeSwitchEnable may notify; the
     * reply is not read back here, and the method returns TriggerMode.RFID.
     */
    public TriggerMode getTriggerMode() {
        byte[] cmd = HoneyCMDHelper.getTriggerMode();
        Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
        synchronized (lockObj) {
            try {
                lockObj.wait(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return TriggerMode.RFID;
    }

    /**
     * The device command is sent only when mode switching was confirmed, but Btc4's local scan
     * mode is set in either case: 1 for RFID, 0 for any other mode.
     */
    public void setTriggerMode(TriggerMode mode) {
        if (isSupportModeSwitch) {
            byte[] cmd = HoneyCMDHelper.setTriggerMode(mode == TriggerMode.RFID ? (byte) 0xF0 : (byte) 0xF1);
            Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
        }
        Btc4.setScanMode(mode == TriggerMode.RFID ? 1 : 0);

    }


    public boolean setLEDBlink(byte value) {
        byte[] cmd = HoneyCMDHelper.setLEDBlink(value);
        return Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
    }

    public boolean sendReadFlash() {
        byte[] cmd = HoneyCMDHelper.sendReadFlash();
        return Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
    }

    public boolean wirteFlash(byte[] value) {
        byte[] cmd = HoneyCMDHelper.writeFlash(value);
        return Btc4.writeCharacteristic(HoneyCMDHelper.generateCMD(cmd), HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HONEY_WRITE_CMD);
    }


    /**
     * Translates device events into broadcasts: inventory and mode-switch events go through
     * LocalBroadcastManager inside the app, scan begin and stop go system-wide as SCAN_BUTTON
     * key-down and key-up events, and mode-switch-enable replies wake the waiter on lockObj.
     */
    private HoneyCallback mHoneywellCallback = new HoneyCallback() {

        // One Intent object is reused across callbacks, so after a scan event the inventory and
        // mode broadcasts reuse the SCAN_BUTTON intent with its action changed and its earlier
        // extras still attached.
        private Intent intent = new Intent();
        private long eventTime = 0;
        private int action = 0;

        @Override
        public void onInventoryBegin() {
            super.onInventoryBegin();
            intent.setAction("com.honeywell.bccrfid.BEGIN_INVENTORY");
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onInventoryStop() {
            super.onInventoryStop();
            intent.setAction("com.honeywell.bccrfid.STOP_INVENTORY");
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onScanBegin() {
            super.onScanBegin();
            eventTime = SystemClock.uptimeMillis();
            action = KeyEvent.ACTION_DOWN;
            // The key event is sent only while the screen is on and unlocked; otherwise a scan
            // press produces no broadcast.
            if (isScreenOn() && isScreenUnlocked()) {
                KeyEvent event = new KeyEvent(eventTime, eventTime, action, 0, 0, 0, -1, 0, 6);
                intent = new Intent("com.honeywell.intent.action.SCAN_BUTTON", null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                // Only receivers holding the named permission get this broadcast.
                mContext.sendBroadcast(intent, "com.honeywell.rfid.SCAN_BUTTON_broadcast_permission");
            }
        }

        @Override
        public void onScanStop() {
            super.onScanStop();
            eventTime = SystemClock.uptimeMillis();
            action = KeyEvent.ACTION_UP;
            if (isScreenOn() && isScreenUnlocked()) {
                KeyEvent event = new KeyEvent(eventTime, eventTime, action, 0, 0, 0, -1, 0, 6);
                intent = new Intent("com.honeywell.intent.action.SCAN_BUTTON", null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_KEY_EVENT, event);
                mContext.sendBroadcast(intent, "com.honeywell.rfid.SCAN_BUTTON_broadcast_permission");
            }
        }

        @Override
        public void onModeSwitch(int mode) {
            super.onModeSwitch(mode);
            intent.setAction("com.honeywell.bccrfid.MODE_SWITCH");
            intent.putExtra("mode", mode);
            mLocalBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onModeSwitchEnable(boolean enable) {
            super.onModeSwitchEnable(enable);
            // Setting both fields and notifying under lockObj is what ends the wait in
            // getTriggerSwitchStatus and lets it return modeStatus.
            synchronized (lockObj) {
                isSupportModeSwitch = true;
                modeStatus = enable;
                lockObj.notify();
            }
        }
    };

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    /**
     * Treats the screen as unlocked when the keyguard is not restricting input.
     */
    private boolean isScreenUnlocked() {
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenlocked = mKeyguardManager.inKeyguardRestrictedInputMode();
        Log.e("honRfid", "isScreenlocked():" + screenlocked);
        return !screenlocked;
    }


    /**
     * framec is the frame length (0 sends in one piece), framet the per-frame wait for wrtieready
     * in ms, framesw the sleep after each full frame; revcount totals the bytes RevdData has
     * drained.
     */
    int framec, framesw, framet;
    long revcount;

    /**
     * Subscribers to ESO receive classic state strings from onReceive and every BLE state string
     * except write-success.
     */
    EventSourceObject ESO = new EventSourceObject();

    @Override
    public Object Comm_EventObject() {
        return ESO;
    }

    public int ConnectState() {
        return connectstate;
    }

    /**
     * Bit values for StartSearch's option mask; valueOf maps a single code back and gives null for
     * anything else, including the combined value 3.
     */
    public enum SearchOption {

        Blue(1), BLE(2);

        int code;

        SearchOption(int code) {
            this.code = code;
        }

        public int value() {
            return this.code;
        }

        public static SearchOption valueOf(int code) {
            switch (code) {
                case 1:
                    return Blue;
                case 2:
                    return BLE;
                default:
                    return null;
            }
        }
    }

    /**
     * Two uppercase hex digits per byte: byte 10 gives "a", padded to "0A"; byte -1 masks to 255
     * and gives "FF".
     */
    public final String bytes_Hexstr(byte[] b) {
        StringBuffer buf = new StringBuffer(b.length);
        for (int i = 0; i < b.length; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2)
                buf.append(0);
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }

    /**
     * Converts only the first iCount bytes; an iCount above b.length throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String bytes_Hexstr(byte[] b, int iCount) {
        StringBuffer buf = new StringBuffer(b.length);
        for (int i = 0; i < iCount; i++) {
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() < 2)
                buf.append(0);
            buf.append(hex.toUpperCase());
        }
        return buf.toString();
    }

    /**
     * Parses iDataLen hex characters into arrRes, two per byte. Returns -1 for an odd length or
     * null buffer, 1 at the first non-hex character (bytes before it are already written), 0 on
     * success. Example: "1A" gives high 1 and low 10, so arrRes[0] = 0x10 | 0x0A = 26.
     */
    public static int Str2Hex(String data, int iDataLen, byte[] arrRes) {
        if ((iDataLen % 2) != 0 || arrRes == null)
            return -1;
        byte cHign = 0, cLow = 0;
        for (int i = 0; i < iDataLen; i += 2) {
            cHign = (byte) "0123456789ABCDEF".indexOf((data.toUpperCase(Locale.US)).substring(i, i + 1));
            cLow = (byte) "0123456789ABCDEF".indexOf((data.toUpperCase(Locale.US)).substring(i + 1, i + 2));
            if (cHign == -1 || cLow == -1) {
                return 1;
            }
            arrRes[i / 2] = (byte) (((cHign << 4) & 0xff) | (cLow & 0xff));
        }
        return 0;
    }

    public String GetConnectAddr() {
        return cetaddress;
    }

    /**
     * Type code of the last successful Connect: 2 classic, 4 BLE, 0 before any.
     */
    public int getRemoveType() {
        return cetbluetype;
    }

    boolean ishadsearch;


    /**
     * Starts classic discovery and/or LE scanning per the option bits, attaching or detaching the
     * receiver and BLE listener so only requested paths stay attached. The result sets bit 0x1
     * when discovery fails to start and 0x2 when the LE scan does, so 3 means both failed and 0
     * means every requested scan started.
     */
    public int StartSearch(int searchoption, SearchCallback callback) {
        LogD.LOGD("StartSearch");

        int ret = 0;
        this.cursearchoption = searchoption;
        SCallback = callback;
        if ((searchoption & ONLYBLUE) != 0) {
            if (!islis2) {
                // Discovery results arrive as ACTION_FOUND broadcasts, so the receiver is
                // registered before discovery starts.
                mContext.registerReceiver(this, intentFilter);
                islis2 = true;
            }
            if (!mBluetoothAdapter.startDiscovery()) {
                ret = ret | 0x1;
            }
        } else {
            if (islis2) {
                mContext.unregisterReceiver(this);
                islis2 = false;
            }
        }

        if ((this.cursearchoption & ONLYBLE) != 0) {
            if (!islis4) {
                Btc4.eobject.addBleDataEventListener(Bdel);
                islis4 = true;
            }
            if (!mBluetoothAdapter.startLeScan(mLeScanCallback)) {
                ret = ret | 0x2;
            }
        } else {
            if (islis4) {
                Btc4.eobject.delBleDataEventListener(Bdel);
                islis4 = false;
            }
        }

        ishadsearch = true;
        return ret;

    }


    /**
     * Stops whatever the last StartSearch requested; only a failed cancelDiscovery is reported, as
     * bit 0x1, since stopLeScan returns nothing.
     */
    public int StopSearch() {
        LogD.LOGD("StopSearch");
        int ret = 0;
        if ((cursearchoption & ONLYBLUE) != 0) {
            if (!mBluetoothAdapter.cancelDiscovery()) {
                ret = ret | 0x1;
            }
        }

        if ((cursearchoption & ONLYBLE) != 0) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        return ret;
    }


    public void SetBlueC2State(Blue2StateCallback BSCallback) {
        this.BSCallback = BSCallback;
    }

    /**
     * Repeats the last connection by type: classic reconnects to the saved address, BLE defers to
     * Btc4.ReConnect, and -1 means no type was recorded.
     */
    public int ReConnect() {
        if (cetbluetype == 2) {
            return Btc.ConnectBth(cetaddress);
        }
        if (cetbluetype == 4) {
            return Btc4.ReConnect();
        }
        return -1;

    }

    /**
     * Marks CONNECTING, attaches only the listener for the chosen type (receiver for 2, Bdel for
     * 4) and detaches the other, then connects. Address and type are stored only when the
     * transport returns 0; a type other than 2 or 4 returns -1 and leaves connectstate at
     * CONNECTING.
     */
    public int Connect(String addr, int bluetype) {
        int ret = -1;
        connectstate = CONNECTING;
        if (bluetype == 2) {
            if (!islis2) {
                mContext.registerReceiver(this, intentFilter);
                islis2 = true;
            }
            if (islis4) {
                Btc4.eobject.delBleDataEventListener(Bdel);
                islis4 = false;
            }
            ret = Btc.ConnectBth(addr);
        }
        if (bluetype == 4) {
            if (!islis4) {
                Btc4.eobject.addBleDataEventListener(Bdel);
                islis4 = true;
            }
            if (islis2) {
                mContext.unregisterReceiver(this);
                islis2 = false;
            }

            // The second argument is true when the address differs from the last successful one;
            // on a first connect cetaddress is null, so it is true.
            ret = Btc4.ConnectBth(addr, !addr.equals(cetaddress));

        }
        if (ret == 0) {
            cetaddress = addr;
            cetbluetype = bluetype;
        }
        return ret;

    }

    /**
     * Disconnects and detaches the listener for the recorded type, then marks DISCONNECTED
     * whatever the transport returned; cetaddress and cetbluetype are kept, so Comm_Open and
     * ReConnect can reuse them.
     */
    public int DisConnect() {
        LogD.LOGD("Comm_disConnect");
        int ret = -1;
        if (cetbluetype == 2) {
            ret = Btc.DisconnectBth();
            if (islis2) {
                mContext.unregisterReceiver(this);
                islis2 = false;
            }
        }
        if (cetbluetype == 4) {
            ret = Btc4.DisconnectBth();
            if (islis4) {
                Btc4.eobject.delBleDataEventListener(Bdel);
                islis4 = false;
            }
        }
        connectstate = DISCONNECTED;
        return ret;
    }

    /**
     * A device address is paired over classic Bluetooth and the bond state is returned;
     * any other value is sent as hex to the password characteristic.
     */
    public int ToMatch(String cmd) {
        // An address with colons bonds over classic Bluetooth: createBond is invoked by reflection
        // when unbonded (-1 if that throws), then the bond state is polled, first while NONE and
        // then while BONDING, within one 20000 ms budget from the same start, and the last state
        // seen is returned.
        if (cmd.contains(":")) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(cmd);
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                Method createBondMethod;
                try {
                    createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(device);
                } catch (Exception e) {
                    return -1;
                }
            }
            long e = System.currentTimeMillis();
            while ((device.getBondState() == BluetoothDevice.BOND_NONE) && (System.currentTimeMillis() - e <= 20000)) {
            }
            int state = device.getBondState();
            while ((state == BluetoothDevice.BOND_BONDING) && (System.currentTimeMillis() - e <= 20000)) {
                state = device.getBondState();
            }
            return state;
        } else {
            // Without a password characteristic from SetServiceUUIDs(suuid, passuuid) nothing is
            // sent, and 0 is returned.
            if (PwdBGC == null)
                return 0;
            byte[] b = new byte[]{};
            try {
                b = Functional.hexstr_Bytes(cmd);
            } catch (Exception e1) {
                return -1;
            }
            // The queue is cleared first, so the reply check below sees only bytes received after
            // this write.
            Comm_Clear();
            long ee;
            LogD.LOGD("Comm_Write");
            LogD.LOGD("Send:" + b.length + " bytes");
            if (Btc4.SendData(PwdBGC, b, 0, b.length)) {
                ee = System.currentTimeMillis();
                // Polls every 5 ms for up to readtimeout (5000 ms) and stops at the first queued
                // byte.
                while (System.currentTimeMillis() - ee < readtimeout) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e1) {
                    }
                    if (LB.size() > 0)
                        break;
                }
                if (LB.size() == 0)
                    return -1;
                // Everything queued is taken and removed from the head; success needs its hex form
                // to equal "030001", otherwise -1.
                Byte[] re = LB.toArray(new Byte[LB.size()]);
                byte[] tmpbuf = new byte[re.length];
                for (int i = 0; i < re.length; i++) {
                    tmpbuf[i] = re[i];
                    LB.remove(0);
                }
                String recmd = Functional.bytes_Hexstr(tmpbuf);
                if (recmd.equals("030001"))
                    return 0;
            }
            return -1;
        }

    }

    /**
     * Removes the bond in classic mode only, via reflective removeBond; reflection failures are
     * printed and give false. Other types return true without acting.
     */
    public boolean CancleMatch(String addr) {
        if (cetbluetype == 2) {
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(addr);
            Method m;
            Boolean returnValue = false;
            try {
                m = BluetoothDevice.class.getMethod("removeBond");
                returnValue = (Boolean) m.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            return returnValue;
        }
        return true;
    }

    /**
     * Returns the adapter's BluetoothAdapter.STATE_* value, or -1 without an adapter.
     */
    public int getState() {
        if (mBluetoothAdapter != null)
            return mBluetoothAdapter.getState();
        else
            return -1;
    }

    /**
     * Power-cycles the adapter, polling every 500 ms for up to 10 s to reach STATE_OFF and again
     * up to 10 s for STATE_ON, so the caller can be blocked for about 20 s; it returns even if a
     * state was not reached.
     */
    public void ResetBlueTooth() {
        if (mBluetoothAdapter == null)
            return;
        ishadsearch = false;
        mBluetoothAdapter.disable();
        long e = System.currentTimeMillis();
        while ((mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) && (System.currentTimeMillis() - e <= 10000)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        // The default adapter is fetched again after the power-off, before enabling.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothAdapter.enable();

        long s = System.currentTimeMillis();
        while ((mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) && (System.currentTimeMillis() - s <= 10000)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }


    }

    /**
     * Re-fetches the default adapter and asks it to power on; false when the constructor obtained
     * none.
     */
    private boolean Enable() {
        LogD.LOGD("Enable");
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            return mBluetoothAdapter.enable();
        }
    }

    private boolean Disable() {
        LogD.LOGD("Disable");
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            return false;
        } else {
            return mBluetoothAdapter.disable();
        }
    }

    /**
     * Single-shot send by type: classic returns Btc's result as is, BLE writes to CurBGC and maps
     * Btc4's boolean to 0 or -1, and an unknown type gives -1.
     */
    protected int SendData(byte[] sendData, int offset, int length) {
        if (cetbluetype == 2) {
            return Btc.SendData(sendData, offset, length);
        }
        if (cetbluetype == 4) {
            if (Btc4.SendData(CurBGC, sendData, offset, length))
                return 0;
            else
                return -1;
        }
        return -1;
    }

    /**
     * Splits length bytes into full frames of framecount plus a remainder; framecount must be
     * nonzero, which Comm_Write ensures. After each full frame it waits for wrtieready up to
     * sendtimesout ms, stops on a failed write, and sleeps writedelay ms. Example: length 45,
     * framecount 20 sends 20 bytes from offset, 20 from offset+20, then 5 from offset+40. Returns
     * the last frame's result, or -2 when nothing was sent.
     */
    protected int SendData(byte[] sendData, int offset, int length, int framecount, int sendtimesout, int writedelay) {
        int dataCount = length;
        // Full frames are copied starting at offset, and the last frame is copied from offset
        // plus length minus the remainder.
        int iFrame = dataCount / framecount;
        int iFrameLast = dataCount % framecount;
        int iSend = 0;
        int tmp = -2;
        byte[] sendDataone;
        byte[] sendDatalast;
        for (int i = 0; i < iFrame; i++) {
            sendDataone = new byte[framecount];
            System.arraycopy(sendData, offset + i * framecount, sendDataone, 0, framecount);
            if (cetbluetype == 2) {
                tmp = Btc.SendData(sendDataone, 0, framecount);
            }
            if (cetbluetype == 4) {
                // Cleared before the write so that this frame's write-success event ends the wait
                // below.
                wrtieready = false;
                if (Btc4.SendData(CurBGC, sendDataone, 0, framecount))
                    tmp = 0;
                else
                    tmp = -1;

            }
            long se = System.currentTimeMillis();
            // In classic mode wrtieready is not cleared here, so this wait lasts only while the
            // flag is already false.
            while ((System.currentTimeMillis() - se < sendtimesout) && !wrtieready) {
            }


            if (tmp == -1) {
                break;
            }
            try {
                Thread.sleep(writedelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }


        // The remainder is sent only when no full frame failed; classic mode returns Btc's result
        // for it.
        if (tmp != -1 && iFrameLast != 0) {
            sendDatalast = new byte[iFrameLast];
            System.arraycopy(sendData, offset + length - iFrameLast, sendDatalast, 0, iFrameLast);
            if (cetbluetype == 2) {
                return iSend == 0 ? Btc.SendData(sendDatalast, 0, iFrameLast) : -2;
            }
            if (cetbluetype == 4) {
                Log.d("honRfid", "SendData333333");
                if (Btc4.SendData(CurBGC, sendDatalast, 0, iFrameLast)) {
                    return 0;
                } else {
                    return -1;
                }
            }
        }
        return tmp;
    }


    /**
     * Classic reads go straight to Btc. BLE reads poll LB every 5 ms until at least length bytes
     * are queued, readtimeout (5000 ms) passes, or Comm_SetParam("command_stop_revd") clears
     * iswaiting. Returns 0 when nothing arrived, otherwise the number of bytes copied; -1 for an
     * unknown type.
     */
    protected int RevdData(byte[] revdbuf, int offset, int length) {
        int sret;
        if (cetbluetype == 2) {
            sret = Btc.RevdBth(revdbuf, offset, length);
        } else if (cetbluetype == 4) {
            iswaiting = true;
            long ee = System.currentTimeMillis();
            while (System.currentTimeMillis() - ee < readtimeout && iswaiting) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                if (LB.size() >= length)
                    break;
            }
            if (LB.size() == 0)
                return 0;
            synchronized (Comm_Bluetooth.class) {
                int datalen;
                // length 0 takes every queued byte; otherwise at most length. Example: 12 queued
                // with length 8 copies 8 and leaves 4 for the next read.
                if (length == 0 || LB.size() < length)
                    datalen = LB.size();
                else
                    datalen = length;
                Byte[] re = LB.toArray(new Byte[datalen]);
                revcount = revcount + re.length;
                for (int i = 0; i < datalen; i++) {
                    try {
                        // A destination too short for the copied count logs each failed byte, but
                        // that byte is still removed from the queue.
                        revdbuf[offset + i] = re[i];
                    } catch (Exception ex) {
                        LogD.LOGD("ex a78:" + ex.getMessage());
                    }
                    LB.remove(0);
                }

                sret = datalen;
            }
        } else {
            sret = -1;
        }
        return sret;
    }

    /**
     * ACTION_FOUND results go only to the search callback; every other registered action becomes a
     * DataEvent for ESO carrying the raw action string or, for ACL connect and disconnect,
     * STATE_CONNECTED or STATE_DISCONNECTED.
     */
    @Override
    public void onReceive(Context arg0, Intent arg1) {
        String action = arg1.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // 从Intent中获取设备对象
            BluetoothDevice device = arg1.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            short rssi = arg1.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0);
            CommBlueDev C = new CommBlueDev(device, rssi);
            if (SCallback != null) {
                Log.d("MYINFO", "Found:" + C.getName() + " " + C.getAddress());
                SCallback.OnSearch(C);
            }
            return;
        } else {
            String dev = action.toString();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                connectstate = CONNECTED;
                dev = STATE_CONNECTED;
            }
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                connectstate = DISCONNECTED;
                dev = STATE_DISCONNECTED;
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A bond change marks the connection as CONNECTING; the bond state itself is only
                // printed.
                connectstate = CONNECTING;
                // 从Intent中获取设备对象
                BluetoothDevice device = arg1
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int c = device.getBondState();
                System.out.println("bond:" + String.valueOf(c));
            }
            Log.d("MYINFO", "Bt2:" + dev);
            DataEvent DE = new DataEvent(dev);
            ESO.notifies(DE);
        }
    }

    /**
     * Byte queue fed by the BLE listener and drained from the head by RevdData and ToMatch;
     * Comm_Clear empties it.
     */
    List<Byte> LB = new ArrayList<Byte>();

    /**
     * Upper bound in ms on the BLE reply waits in RevdData and ToMatch.
     */
    private int readtimeout = 5000;
    private int writetimeout = 3000;


    /**
     * CurBGC is the BLE write target for SendData, set by the three-argument SetServiceUUIDs or by
     * SetUUID with useforsend; PwdBGC is the password characteristic used by ToMatch.
     */
    BluetoothGattCharacteristic CurBGC, PwdBGC;

    BlueTooth4_C.BleDataEventListener Bdel;

    /**
     * Cleared through Comm_SetParam("command_stop_revd") to end a BLE wait in RevdData early.
     */
    public boolean iswaiting;


    /**
     * Lists discovered services in BLE mode, labelling every characteristic "Unknown
     * characteristic"; null in classic mode, for an unknown type, or when Btc4 finds no services.
     */
    public List<BlueTooth4_C.BLEServices> FindServices(int searchtype) {
        LogD.LOGD("Bt4 FindServices");
        if (cetbluetype == 2) {
            return null;
        }
        if (cetbluetype == 4) {

            List<BluetoothGattService> gatt = Btc4.FindService(searchtype);
            if (gatt != null && gatt.size() != 0) {
                List<BlueTooth4_C.BLEServices> result = new ArrayList<BlueTooth4_C.BLEServices>();
                for (BluetoothGattService g : gatt) {
                    List<BluetoothGattCharacteristic> bts = g.getCharacteristics();
                    List<BlueTooth4_C.BLECharater> cbs = new ArrayList<BlueTooth4_C.BLECharater>();
                    for (BluetoothGattCharacteristic bt : bts) {
                        cbs.add(Btc4.new BLECharater(bt.getUuid().toString(), "Unknown characteristic"));
                    }
                    result.add(Btc4.new BLEServices(g.getUuid().toString(), cbs));
                }
                return result;
            }
        }
        return null;
    }

    /**
     * True once either SetServiceUUIDs overload passes its empty checks in BLE mode; ResetUUID
     * clears it.
     */
    private boolean setuuid = false;

    public boolean IssetUUID() {
        return setuuid;
    }

    /**
     * These UUIDs are static on BlueTooth4_C, so clearing them affects every instance, not only
     * this one.
     */
    public void ResetUUID() {
        BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE = null;
        BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ = null;
        BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE = null;
        BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS = null;
        Btc4.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List.clear();
        setuuid = false;
    }

    /**
     * Maps one of the four name constants declared below to the UUID now stored on BlueTooth4_C;
     * null for any other name or when that UUID is unset.
     */
    public UUID GetUUID(String name) {
        if (name.equals(UUID_SERVICE)) {
            return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE;
        }
        if (name.equals(UUID_READ)) {
            return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ;
        }
        if (name.equals(UUID_WRITE)) {
            return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE;
        }
        if (name.equals(UUID_PASS)) {
            return BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS;
        }
        return null;
    }

    /**
     * Enables notification on characteristic cuuid within the first service whose UUID string ends
     * with suuid's, matching by suffix. Returns false only in classic mode and true otherwise,
     * whether or not anything matched.
     */
    public boolean setExtraNotification(UUID suuid, UUID cuuid) {
        if (cetbluetype == 2) {
            return false;
        }
        if (cetbluetype == 4) {
            List<BluetoothGattService> gatt = Btc4.getSupportedGattServices();
            for (int s = 0; s < gatt.size(); s++) {
                if (!gatt.get(s).getUuid().toString().endsWith(suuid.toString()))
                    continue;

                List<BluetoothGattCharacteristic> bcs = gatt.get(s).getCharacteristics();
                for (int c = 0; c < bcs.size(); c++) {
                    String tmp = bcs.get(c).getUuid().toString().trim();
                    if (cuuid != null) {
                        if (tmp.endsWith(cuuid.toString().trim())) {
                            int charaProp = bcs.get(c).getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                                Btc4.setCharacteristicNotification(bcs.get(c), true);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Pass-throughs to Btc4 for callers that address characteristics directly; the read result is
     * discarded here.
     */
    public void writeCharacteristic(byte[] msg, UUID suuid, UUID cuuid) {
        Btc4.writeCharacteristic(msg, suuid, cuuid);
    }

    public void readCharacteristic(UUID suuid, UUID cuuid) {
        Btc4.readCharacteristic(suuid, cuuid);
    }

    public void setExpandCMDState(boolean expandState) {
        Log.e("potter", "setExpandCMDState:" + expandState);
        Btc4.setExpandCMDState(expandState);
    }

    public boolean getExpandCMDState() {
        return Btc4.getExpandCMDState();
    }

    /**
     * Button notifications from the HoneyCMDHelper service are enabled first, before the type
     * check. In BLE mode it stores the service, read and write UUIDs on BlueTooth4_C, enables
     * notifications on the matching characteristics of the first matching service, and makes the
     * write one CurBGC. UUID.fromString throws IllegalArgumentException for malformed text.
     */
    public boolean SetServiceUUIDs(String suuid, String readuuid, String writeuuid) {
        setExtraNotification(HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_HANDLER_BTN);
        if (cetbluetype == 2) {
            return false;
        }
        if (cetbluetype == 4) {
            if (suuid == "" || readuuid == "" || writeuuid == "")
                return false;
            setuuid = true;
            BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE = UUID.fromString(suuid);
            if (readuuid != "")
                BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ = UUID.fromString(readuuid);
            if (writeuuid != "")
                BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE = UUID.fromString(writeuuid);

            List<BluetoothGattService> gatt = Btc4.getSupportedGattServices();
            for (int s = 0; s < gatt.size(); s++) {
                if (!gatt.get(s).getUuid().toString().endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE.toString()))
                    continue;

                List<BluetoothGattCharacteristic> bcs = gatt.get(s).getCharacteristics();
                for (int c = 0; c < bcs.size(); c++) {
                    String tmp = bcs.get(c).getUuid().toString().trim();
                    if (BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE != null) {
                        if (tmp.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_WRITE.toString().trim())) {
                            int charaProp = bcs.get(c).getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                Btc4.setCharacteristicNotification(bcs.get(c), true);
                                // From here on, SendData in BLE mode writes to this
                                // characteristic.
                                CurBGC = bcs.get(c);
                            }
                        }
                    }
                    if (BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ != null) {
                        if (tmp.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_READ.toString().trim())) {
                            int charaProp = bcs.get(c).getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)
                                Btc4.setCharacteristicNotification(bcs.get(c), true);
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Same lookup for the password characteristic; the match becomes PwdBGC, which ToMatch needs
     * for commands that are not addresses.
     */
    public boolean SetServiceUUIDs(String suuid, String passuuid) {
        if (cetbluetype == 2) {
            return false;
        }
        if (cetbluetype == 4) {
            if (suuid == "" || passuuid == "")
                return false;
            setuuid = true;
            BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE = UUID.fromString(suuid);
            if (passuuid != "")
                BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS = UUID.fromString(passuuid);

            List<BluetoothGattService> gatt = Btc4.getSupportedGattServices();
            for (int s = 0; s < gatt.size(); s++) {
                if (!gatt.get(s).getUuid().toString().endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATASEVICE.toString()))
                    continue;

                List<BluetoothGattCharacteristic> bcs = gatt.get(s).getCharacteristics();
                for (int c = 0; c < bcs.size(); c++) {
                    String tmp = bcs.get(c).getUuid().toString().trim();
                    if (BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS != null) {
                        if (tmp.endsWith(BlueTooth4_C.UUID_BLH_COMMUNICATIONDATANOTITY_PASS.toString().trim())) {
                            int charaProp = bcs.get(c).getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                Btc4.setCharacteristicNotification(bcs.get(c), true);
                                PwdBGC = bcs.get(c);
                            }
                        }
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Suffix-matches suuid and cuuid among the discovered services; on a match it enables
     * notification, adds cuuid to Btc4's read list and, with useforsend, makes the characteristic
     * CurBGC. In BLE mode it returns true whether or not a match was found.
     */
    public boolean SetUUID(String suuid, String cuuid, boolean useforsend) {
        if (cetbluetype == 2) {
            return false;
        }
        if (cetbluetype == 4) {
            if (cuuid == "")
                return false;
            List<BluetoothGattService> gatt = Btc4.getSupportedGattServices();

            for (int s = 0; s < gatt.size(); s++) {
                if (gatt.get(s).getUuid().toString().endsWith(suuid)) {
                    List<BluetoothGattCharacteristic> bcs = gatt.get(s).getCharacteristics();
                    for (int c = 0; c < bcs.size(); c++) {
                        if (bcs.get(c).getUuid().toString().trim().endsWith(cuuid)) {
                            int charaProp = bcs.get(c).getProperties();
                            if ((charaProp | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                Btc4.setCharacteristicNotification(bcs.get(c), true);
                                // UUID.fromString needs cuuid in full UUID form here, even though
                                // the match above needs only a suffix.
                                Btc4.UUID_BLH_COMMUNICATIONDATANOTITY_READ_List.add(UUID.fromString(cuuid));
                            }
                            if (useforsend && (charaProp | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                                CurBGC = bcs.get(c);
                            }
                            return true;
                        }
                    }
                    break;
                }
            }
            return true;
        }
        return true;
    }


    /**
     * Keys accepted by GetUUID.
     */
    public final String UUID_SERVICE = "UUID_SERVICE";
    public final String UUID_READ = "UUID_READ";
    public final String UUID_WRITE = "UUID_WRITE";
    public final String UUID_PASS = "UUID_PASS";


    /**
     * When already connected it returns true; otherwise it reconnects with the stored address and
     * type, which before any successful Connect means type 0 and a false result.
     */
    @Override
    public boolean Comm_Open() throws CommunicationException {
        LogD.LOGD("Comm_Open");
        if (ConnectState() == CONNECTED)
            return true;
        else
            return Connect(cetaddress, cetbluetype) == 0;
    }

    @Override
    public void Comm_Close() {
        LogD.LOGD("Comm_Close");
        DisConnect();
    }

    @Override
    public int Comm_Read(byte[] readData, int offset, int length) throws CommunicationException {
        return RevdData(readData, offset, length);
    }

    /**
     * framec of 0 sends in one write; otherwise frames of framec bytes, waiting up to framet ms
     * per frame for a write-success event and sleeping framesw ms after each.
     */
    @Override
    public int Comm_Write(byte[] writeData, int offset, int length) throws CommunicationException {
        if (framec == 0)
            return SendData(writeData, offset, length);
        else
            return SendData(writeData, offset, length, framec, framet, framesw);
    }

    /**
     * Clears the queue every 50 ms until it stays empty across a pause or 500 ms pass, so bytes
     * still arriving from an earlier exchange are dropped as well.
     */
    @Override
    public void Comm_Clear() {
        LogD.LOGD("Comm_Clear:" + String.valueOf(LB.size()));
        synchronized (this) {
            long ee;
            ee = System.currentTimeMillis();
            do {
                LB.clear();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                }
            }
            while (LB.size() >= 1 && System.currentTimeMillis() - ee < 500);
        }
    }


    @Override
    public String Comm_GetAddr() {
        return GetConnectAddr();
    }

    /**
     * Always false; the address is set only through Connect.
     */
    @Override
    public boolean Comm_SetAddr(Object addr) throws CommunicationException {
        return false;
    }

    private Map<String, Object> paramo = new HashMap<String, Object>();

    /**
     * "command_stop_revd" acts as a command and is not stored: it ends a pending RevdData wait.
     * Other names are stored for Comm_GetParam, replacing any earlier value.
     */
    @Override
    public boolean Comm_SetParam(String paramName, Object paramValue) throws CommunicationException {
        if (paramName.equals("command_stop_revd"))
            iswaiting = false;
        else
            paramo.put(paramName, paramValue);
        return true;
    }

    @Override
    public Object Comm_GetParam(String paramName) {
        if (paramo.containsKey(paramName))
            return paramo.get(paramName);
        else
            return null;
    }

    @Override
    public void Comm_SetBaudRate(int baudRate)
            throws CommunicationException {

    }

    @Override
    public int Comm_GetBaudRate() {
        return 0;
    }

    /**
     * Ignored; BLE reply waits always use readtimeout (5000 ms).
     */
    @Override
    public void Comm_SetReadTimeout(int readTimeout)
            throws CommunicationException {

    }

    /**
     * Sets frame length and per-frame acknowledgment wait; the sleep between frames becomes 0.
     */
    public void SetFrameParams(int write_len, int vdelay) {
        framec = write_len;
        framet = vdelay;
        framesw = 0;
    }

    /**
     * The third argument becomes the sleep after each full frame (framesw).
     */
    public void SetFrameParams(int write_len, int vdelay, int wtimeout) {
        framec = write_len;
        framet = vdelay;
        framesw = wtimeout;
    }

    @Override
    public void Comm_SetWriteTimeout(int writeTimeout)
            throws CommunicationException {

    }

    /**
     * Resets the byte count kept by RevdData, plus Btc4's own count in BLE mode; always returns 0.
     */
    @Override
    public int Comm_ResetStatistics() {
        if (cetbluetype == 4) {
            Btc4.ResetRevdDatacount();
        }

        revcount = 0;
        return 0;
    }


}
