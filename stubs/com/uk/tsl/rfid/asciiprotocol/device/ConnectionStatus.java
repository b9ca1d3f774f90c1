package com.uk.tsl.rfid.asciiprotocol.device;

import java.util.Observable;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): a transport's connection state,
 * which tells its observers each time the state changes.
 */
public class ConnectionStatus extends Observable
{
    private ConnectionState value = ConnectionState.DISCONNECTED;

    public ConnectionState value()
    {
        return value;
    }

    /**
     * Sets the state and notifies the observers when it differs from the current one
     */
    public void setValue(ConnectionState newValue)
    {
        synchronized (this)
        {
            if (value == newValue)
            {
                return;
            }
            value = newValue;
            setChanged();
        }
        notifyObservers(newValue);
    }
}
