/*
 * Opens a BLE GATT connection to a reader by MAC address and readies it to send notifications.
 * connect checks its argument and starts an asynchronous connectGatt. Results come back through
 * mGattCallback, which reports connection changes to mConnectionListener, starts service discovery
 * once connected, and closes the GATT on disconnect or error. After discovery, enableNotification
 * turns on notifications for the notify characteristic. Connection and discovery events from any
 * GATT other than the one in mBtGatt are ignored, and send returns false without sending.
 */
package com.honeywell.rfidservice.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.honeywell.rfidservice.Connector;
import com.honeywell.rfidservice.Message;
import com.honeywell.rfidservice.utils.Log;

import java.util.UUID;

public class BleConnector extends Connector {

    private static final String TAG = "BleConnector";

    /**
     * These match SecurityGuard's UUIDs; CCCD is the standard Client Characteristic Configuration
     * descriptor, which is written to switch notifications on.
     */
    public static final UUID UART_SERVICE_UUID = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40016e0edc24");
    public static final UUID UART_CHAR_NOTIFY_UUID = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40026e0edc24");
    public static final UUID UART_CHAR_WRITE_UUID = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40036e0edc24");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private BluetoothManager mBtManager;
    private BluetoothAdapter mBtAdapter;

    public BleConnector(Context context) {
        init(context);
    }

    /**
     * If no BluetoothManager or adapter is available, mBtAdapter stays null and bleConnect later
     * refuses to connect.
     */
    private void init(Context context) {
        if (mBtManager == null) {
            mBtManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBtManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return;
            }
        }

        mBtAdapter = mBtManager.getAdapter();
        if (mBtAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }
    }

    /**
     * The GATT from the latest bleConnect; callbacks compare against it to drop events from older
     * connections.
     */
    private BluetoothGatt mBtGatt;

    @Override
    public boolean connect(Context mainCtx, Object mac) {
        if (mac == null) {
            Log.e(TAG, "MAC address can't be null!");
            return false;
        }

        if (!(mac instanceof String)) {
            Log.e(TAG, "Parameter should be a String object.");
            return false;
        }

        return bleConnect(mainCtx, (String)mac);
    }

    @Override
    public boolean disconnect() {
        // Disconnecting is asynchronous; the GATT is closed and the listener told in
        // onConnectionStateChange. Returns false if no connection was ever started.
        if (mBtGatt != null) {
            mBtGatt.disconnect();
            return  true;
        }
        return false;
    }

    @Override
    public boolean send(Message msg) {
        // Always returns false; this connector sends no data.
        return false;
    }

    public boolean bleConnect(Context ctx, String mac) {

        if (mBtAdapter == null) {
            Log.e(TAG, "BluetoothAdapter not initialized!");
            return false;
        }

        if (mac == null) {
            Log.e(TAG, "Mac address can't be null!");
            return false;
        }

        // getRemoteDevice throws on a malformed address string.
        final BluetoothDevice device = mBtAdapter.getRemoteDevice(mac);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
        mBtGatt = device.connectGatt(ctx, false, mGattCallback);
        Log.i(TAG, "Trying to create a new BLE connection.");
        return true;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange()    gatt = [" + gatt + "], status = [" + status + "], newState = [" + newState + "]");
            // A later bleConnect may have replaced mBtGatt, so events from an older GATT are
            // ignored.
            if (mBtGatt != gatt) {
                Log.e(TAG, "GATT not match!");
                return;
            }

            String mac = gatt.getDevice().getAddress();
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    Log.i(TAG, "BLE connected, mac = " + mac);
                    if (mConnectionListener != null) {
                        mConnectionListener.onConnected(mac);
                    }
                    // The discovery result arrives in onServicesDiscovered, which then enables
                    // notifications.
                    Log.i(TAG, "Attempting to start service discovery: " + gatt.discoverServices());

                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.i(TAG, "BLE disconnected, mac = " + mac);
                    // Closing frees the GATT client, so reconnecting needs a new bleConnect.
                    gatt.close();
                    if (mConnectionListener != null) {
                        mConnectionListener.onDisconnected(mac);
                    }
                }
            } else {
                // Any status other than success is treated as a lost link, whatever newState says.
                Log.e(TAG, "******** status != BluetoothGatt.GATT_SUCCESS ********");
                gatt.close();
                if (mConnectionListener != null) {
                    mConnectionListener.onDisconnected(mac);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (mBtGatt != gatt) {
                Log.e(TAG, "GATT not match!");
                return;
            }

            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The return value is ignored; failures show only in the log.
                enableNotification(gatt);
            } else {
                Log.e(TAG, "******** onServicesDiscovered received: " + status + " ********");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (mBtGatt != gatt) {
                Log.e(TAG, "GATT not match!");
            }
        }

        // Notified data reaches this point but goes no further.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mBtGatt != gatt) {
                Log.e(TAG, "GATT not match!");
            }
        }
    };

    private boolean enableNotification(BluetoothGatt gatt) {
        Log.i(TAG, "enableNotification( " + gatt + " )");
        BluetoothGattService service = gatt.getService(UART_SERVICE_UUID);
        if (service == null) {
            Log.e(TAG, "******** Error: Uart service not found! ********");
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UART_CHAR_NOTIFY_UUID);
        if (characteristic == null) {
            Log.e(TAG, "******** Error: Tx characteristic not found! ********");
            return false;
        }

        // Both steps are needed: setCharacteristicNotification lets the local stack deliver
        // notifications, and writing ENABLE_NOTIFICATION_VALUE to the CCCD asks the device to send
        // them.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The descriptor write completes asynchronously; true only means the characteristic was
        // found and the write was issued.
        gatt.writeDescriptor(descriptor);
        return true;
    }
}
