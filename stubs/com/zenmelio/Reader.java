/*
 * Stand-in (reader library): the library reader ZenmeLioReader adapts; create() builds a
 * SerialReader on the given link.
 */
package com.zenmelio;

import com.drarilor.inf.Communication;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;
import com.norrilin.Custom;
import com.norrilin.EventSourceObject;
import com.norrilin.ReaderType;

import java.io.IOException;

public abstract class Reader {
    public enum Region { UNSPEC, NA, EU, KR, IN, JP, PRC, EU2, EU3, KR2, PRC2, AU, NZ, OPEN }

    public static class GpioPin {
        public final int id;
        public final boolean high;

        public GpioPin(int id, boolean high) {
            this.id = id;
            this.high = high;
        }
    }

    public static Reader create(Communication comm, ReaderType.ReaderTypeE type) throws ReaderException {
        return new SerialReader(comm, type);
    }

    public abstract void connect() throws ReaderException;
    public abstract void destroy();
    public abstract EventSourceObject Eobject();
    public abstract void paramSet(String key, Object value) throws ReaderException;
    public abstract Object paramGet(String key) throws ReaderException;
    public abstract TagReadData[] read(long timeoutMs) throws ReaderException;
    public abstract void writeTag(TagFilter target, TagData epc) throws ReaderException;
    public abstract void killTag(TagFilter target, Gen2.Password password) throws ReaderException;
    public abstract void lockTag(TagFilter target, TagLockAction action) throws ReaderException;
    public abstract byte[] readTagMemBytes(TagFilter target, int bank, int byteAddress, int byteCount) throws ReaderException;
    public abstract short[] readTagMemWords(TagFilter target, int bank, int wordAddress, int wordCount) throws ReaderException;
    public abstract void writeTagMemBytes(TagFilter target, int bank, int byteAddress, byte[] data) throws ReaderException;
    public abstract void writeTagMemWords(TagFilter target, int bank, int wordAddress, short[] data) throws ReaderException;
    public abstract GpioPin[] gpiGet() throws ReaderException;
    public abstract void gpoSet(GpioPin[] pins) throws ReaderException;
    public abstract void StartTagEvent__() throws ReaderException;
    public abstract void EndTagEvent__() throws ReaderException;
    public abstract Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException;
    public abstract void BootApp() throws ReaderException;
    public abstract void FirmwareLoad__(String file, RfidFirmwareUpdateListener listener) throws IOException, ReaderException;
    public abstract boolean ResetSettings__(boolean restore);
    public abstract void AsyncStartReading__(int option) throws ReaderException;
    public abstract void AsyncStopReading__() throws ReaderException;
}
