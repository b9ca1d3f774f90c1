/*
 * Stand-in (USB port library): the reader link over the USB handle. Module frames and handle
 * commands go out through UsbPortManager; handle answers (40 00 code ...) and module replies (FF
 * ...) come back through its data listener.
 */
package com.peltanex;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.honeywell.aidc.UnsupportedPropertyException;
import com.honeywell.rfidservice.TriggerMode;
import com.norrilin.ReaderException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UsbCommunication implements Communication {
    private static final int VENDOR = 3118, PRODUCT = 4330;

    private final UsbPortManager mManager;
    private final UsbManager mUsbManager;
    private final Map<String, Object> mParams = new HashMap<>();
    private final ByteArrayOutputStream mRx = new ByteArrayOutputStream();
    private byte[] mAnswer;
    private int mReadTimeout = 3000;
    private boolean mOpen;

    public UsbCommunication(Context context) {
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        mManager = new UsbPortManager(context);
        mManager.setDataListener(new UsbDataListener() {
            @Override
            public void onDataReceive(byte[] data, int length) {
                receive(data, length);
            }
        });
        if (isUsbDevice()) {
            open();
        }
    }

    private synchronized void receive(byte[] data, int length) {
        if (length > 2 && data[0] == 0x40 && data[1] == 0) {
            mAnswer = data;
        } else if (length > 0 && (data[0] == (byte) 0xFF || mRx.size() > 0)) {
            mRx.write(data, 0, length);
        }
        notifyAll();
    }

    private void open() {
        if (!mOpen) {
            mOpen = true;
            mManager.connectUsbPort();
        }
    }

    public boolean isUsbDevice() {
        if (mUsbManager == null) {
            return false;
        }
        for (UsbDevice d : mUsbManager.getDeviceList().values()) {
            if (d.getVendorId() == VENDOR && d.getProductId() == PRODUCT) {
                return true;
            }
        }
        return false;
    }

    public UsbPort findUsbDevice() {
        if (!isUsbDevice()) {
            return null;
        }
        UsbPort port = new UsbPort();
        String[] pb = mManager.getUsbPortAndBaudrate().split(":");
        port.setPath(pb[0]);
        port.setBaudrate(pb[1]);
        port.setName("Honeywell-IH40");
        return port;
    }

    public void closeUsbPort() {
        mOpen = false;
        mManager.closeUsbPort();
    }

    public void sendData(byte[] data) {
        open();
        try {
            mManager.sendData(data);
        } catch (UnsupportedPropertyException e) {
            e.printStackTrace();
        }
    }

    /** Sends a handle command and waits up to 1 s for its answer's payload; null on none. */
    private synchronized byte[] query(int code, byte... args) {
        mAnswer = null;
        sendData(UsbCMDHelper.command(code, args));
        long end = System.currentTimeMillis() + 1000;
        while ((mAnswer == null || (mAnswer[2] & 0xFF) != code) && System.currentTimeMillis() < end) {
            try {
                wait(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (mAnswer == null || (mAnswer[2] & 0xFF) != code) {
            return null;
        }
        byte[] p = new byte[mAnswer.length - 3];
        System.arraycopy(mAnswer, 3, p, 0, p.length);
        return p;
    }

    private String ascii(int code) {
        byte[] p = query(code);
        return p == null ? "" : new String(p, StandardCharsets.US_ASCII);
    }

    public String getSN() { return ascii(UsbCMDHelper.SN); }
    public String getBatteryLevel() { return ascii(UsbCMDHelper.BATTERY_LEVEL); }
    public String getBatteryTemperature() { return ascii(UsbCMDHelper.BATTERY_TEMPERATURE); }
    public String getRFIDAppVersion() { return ascii(UsbCMDHelper.APP_VERSION); }

    public int getBatteryChargeCycle() {
        byte[] p = query(UsbCMDHelper.CHARGE_CYCLE);
        return p == null || p.length < 2 ? 0 : ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
    }

    public void setBeeper(boolean on, int volume, int frequency) {
        query(UsbCMDHelper.BEEPER, (byte) (on ? 1 : 0), (byte) volume, (byte) frequency);
    }

    public void setTriggerMode(TriggerMode mode) {
        sendData(UsbCMDHelper.command(UsbCMDHelper.TRIGGER_MODE, mode == TriggerMode.RFID ? (byte) 0xF0 : (byte) 0xF1));
    }

    public TriggerMode getTriggerMode() {
        byte[] p = query(UsbCMDHelper.GET_TRIGGER_MODE);
        TriggerMode mode = p != null && (p[0] & 0x7F) == 0 ? TriggerMode.BARCODE : TriggerMode.RFID;
        mManager.setCurrentTriggerMode(mode);
        return mode;
    }

    public void setTriggerSwitchStatus(boolean disable) throws UsbFirmwareException {
        if (query(UsbCMDHelper.TRIGGER_SWITCH, (byte) (disable ? 1 : 0)) == null) {
            throw new UsbFirmwareException("No trigger switch");
        }
    }

    public boolean getTriggerSwitchStatus() throws UsbFirmwareException {
        byte[] p = query(UsbCMDHelper.GET_TRIGGER_SWITCH);
        if (p == null || p.length == 0) {
            throw new UsbFirmwareException("No trigger switch");
        }
        return p[0] != 0;
    }

    public boolean enableUsbFota() {
        return query(UsbCMDHelper.FOTA, (byte) 1) != null;
    }

    public void firmwareLoad(String path, UsbFirmwareUpdateListener listener) {
        mManager.firmwareLoad(path, listener);
    }

    /** Writes the region and channel flags into the handle's flash. */
    public void writeCommand(byte[] flags) {
        query(UsbCMDHelper.WRITE_FLASH, flags);
    }

    @Override
    public int Comm_Write(byte[] data, int offset, int length) {
        byte[] b = new byte[length];
        System.arraycopy(data, offset, b, 0, length);
        sendData(b);
        return length;
    }

    @Override
    public synchronized int Comm_Read(byte[] data, int offset, int length) throws CommunicationException {
        long end = System.currentTimeMillis() + mReadTimeout;
        while (mRx.size() < length && System.currentTimeMillis() < end) {
            try {
                wait(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        byte[] all = mRx.toByteArray();
        if (all.length == 0) {
            throw new CommunicationException(ReaderException.ERROR.PORT_OP_EORROR, "USB read timeout");
        }
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, data, offset, n);
        mRx.reset();
        mRx.write(all, n, all.length - n);
        return n;
    }

    @Override
    public synchronized void Comm_Clear() {
        mRx.reset();
    }

    @Override
    public boolean Comm_Open() {
        open();
        return true;
    }

    @Override
    public void Comm_Close() {
        closeUsbPort();
    }

    @Override
    public String Comm_GetAddr() {
        return "COM:" + mManager.getUsbPortAndBaudrate();
    }

    @Override
    public boolean Comm_SetAddr(Object addr) {
        return false;
    }

    @Override
    public boolean Comm_SetParam(String key, Object value) {
        mParams.put(key, value);
        return true;
    }

    @Override
    public Object Comm_GetParam(String key) {
        return mParams.get(key);
    }

    @Override
    public void Comm_SetBaudRate(int baudRate) {
    }

    @Override
    public int Comm_GetBaudRate() {
        return 115200;
    }

    @Override
    public void Comm_SetReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    @Override
    public void Comm_SetWriteTimeout(int timeout) {
    }

    @Override
    public int Comm_ResetStatistics() {
        return 0;
    }

    @Override
    public Object Comm_EventObject() {
        return null;
    }
}
