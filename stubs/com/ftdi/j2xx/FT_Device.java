/*
 * Stand-in for FTDI's D2XX FT_Device (vendor SDK, not on any registry): a USB device whose EEPROM
 * is a word array in memory. Its USB connection answers the EEPROM vendor requests (0x90 read word,
 * 0x91 write word, 0x92 erase) from that array; word addresses wrap at the EEPROM size, as on the chip.
 */
package com.ftdi.j2xx;

import android.hardware.usb.UsbDeviceConnection;

public class FT_Device {

    /** The fields of the USB device descriptor that the EEPROM code reads. */
    public static class DeviceDescriptor {
        public short bcdDevice;
    }

    public final DeviceDescriptor deviceDescriptor = new DeviceDescriptor();

    private final int[] m_eeprom;
    private byte m_latencyTimer = 16;
    private final UsbDeviceConnection m_connection;

    /** A device with an erased EEPROM of the given number of 16-bit words (0 for none fitted). */
    public FT_Device(int eepromWords, short bcdDevice) {
        m_eeprom = new int[eepromWords];
        java.util.Arrays.fill(m_eeprom, 0xFFFF);
        deviceDescriptor.bcdDevice = bcdDevice;
        m_connection = new UsbDeviceConnection(null) {
            @Override
            public int controlTransfer(int requestType, int request, int value, int index,
                                       byte[] buffer, int length, int timeout) {
                return transfer(request, value, index, buffer, length);
            }
        };
    }

    private synchronized int transfer(int request, int value, int index, byte[] buffer, int length) {
        if (m_eeprom.length == 0)
            return -1;
        int addr = (index & 0xFFFF) % m_eeprom.length;
        switch (request) {
            case 0x90:
                if (buffer == null || length < 2)
                    return -1;
                buffer[0] = (byte) m_eeprom[addr];
                buffer[1] = (byte) (m_eeprom[addr] >> 8);
                return 2;
            case 0x91:
                m_eeprom[addr] = value & 0xFFFF;
                return 0;
            case 0x92:
                java.util.Arrays.fill(m_eeprom, 0xFFFF);
                return 0;
            default:
                return -1;
        }
    }

    UsbDeviceConnection c() {
        return m_connection;
    }

    public synchronized int getEepromWord(int address) {
        return m_eeprom[address];
    }

    public byte getLatencyTimer() {
        return m_latencyTimer;
    }

    public boolean setLatencyTimer(byte latency) {
        // The stub only stores the value and always returns true. The D2XX class sends the value
        // to the chip and returns false if that transfer fails.
        m_latencyTimer = latency;
        return true;
    }
}
