package com.zebra.rfid.api3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the transport that carries
 * a reader's traffic; TransportFX is one. Only the members that TransportFX overrides.
 */
public abstract class ReaderTransport {

    public abstract boolean Connect(String inAddress);

    public abstract void Disconnect();

    public abstract boolean ReConnect();

    public abstract ArrayList<String> GetAvailableReaders();

    public abstract void switchMode();

    public abstract void setRfidPowerEnable(int state);

    public abstract void SetLedBlinkEnable(boolean isLedEnable);

    public abstract int getRfidPowerEnable();

    public abstract String getServiceConfig(String para1);

    public abstract boolean setServiceConfig(String para1, String para2);

    public abstract void LedBlink();

    public abstract boolean doFirmwareUpdate(String filePath, boolean backToBootImage);

    public abstract void WriteData(String data) throws IOException;

    public abstract void SetQueue(BlockingQueue<String> rxQ);

    public abstract String ReadData();

    public abstract void DeInit();
}
