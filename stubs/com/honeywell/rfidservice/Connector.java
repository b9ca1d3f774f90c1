/*
 * Stand-in (Honeywell RFID SDK): a link to a reader that reports connect and disconnect.
 */
package com.honeywell.rfidservice;

import android.content.Context;

public abstract class Connector {
    public interface ConnectionListener {
        void onConnected(String address);
        void onDisconnected(String address);
    }

    protected ConnectionListener mConnectionListener;

    public abstract boolean connect(Context context, Object address);
    public abstract boolean disconnect();
    public abstract boolean send(Message msg);
}
