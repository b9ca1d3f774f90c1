/*
 * Pairs a discovered BluetoothDevice with the RSSI given at construction. Name, address and type
 * come straight from the device, while the RSSI is a stored snapshot.
 */
package com.miderix.api.cls;

import android.bluetooth.BluetoothDevice;

public class CommBlueDev {

    private BluetoothDevice Bev;
    private int Rssi;
    public CommBlueDev(BluetoothDevice bt, int rssi) {
        Bev = bt;
        Rssi = rssi;
    }
    public String getName() {
        return Bev.getName();
    }
    public String getAddress() {
        return Bev.getAddress();
    };
    public int getType() {
        return Bev.getType();
    }
    public int RssiValue() {
        return Rssi;
    }
    public BluetoothDevice getBTDev(){
        return Bev;
    }

}
