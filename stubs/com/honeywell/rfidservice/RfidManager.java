/*
 * Stand-in (Honeywell RFID SDK): the facade an app holds. create() binds RfidService and hands the
 * manager over once bound; every call goes on to the service's binder.
 */
package com.honeywell.rfidservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.honeywell.rfidservice.rfid.RfidReader;

public class RfidManager {
    public interface CreatedCallback {
        void onCreated(RfidManager manager);
    }

    private final RfidService.MyBinder mBinder;

    private RfidManager(RfidService.MyBinder binder) {
        mBinder = binder;
    }

    public static void create(Context context, final CreatedCallback callback) {
        context.getApplicationContext().bindService(new Intent(context, RfidService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onCreated(new RfidManager((RfidService.MyBinder) service));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public void addEventListener(EventListener listener) {
        mBinder.addEventListener(listener);
    }

    public void removeEventListener(EventListener listener) {
        mBinder.removeEventListener(listener);
    }

    public boolean connect(Object address) {
        return mBinder.connect(address);
    }

    public boolean disconnect() {
        return mBinder.disconnect();
    }

    public boolean isConnected() {
        return mBinder.isConnected();
    }

    public ConnectionState getConnectionState() {
        return mBinder.getConnectionState();
    }

    public boolean isUsbDevice() {
        return mBinder.isUsbDevice();
    }

    public void createReader() {
        mBinder.createReader();
    }

    public void releaseReader() {
        mBinder.releaseReader();
    }

    public RfidReader getReader() {
        return mBinder.getReader();
    }

    public boolean readerAvailable() {
        return mBinder.readerAvailable();
    }

    public void setTriggerMode(TriggerMode mode) {
        mBinder.setTriggerMode(mode);
    }

    public TriggerMode getTriggerMode() {
        return mBinder.getTriggerMode();
    }

    public void setLocateTagEPC(String epc) {
        mBinder.setLocateEPC(epc);
    }
}
