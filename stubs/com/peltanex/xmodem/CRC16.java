/*
 * Stand-in (USB port library): XMODEM CRC-16 (polynomial 0x1021, seed 0), two bytes.
 */
package com.peltanex.xmodem;

public class CRC16 implements CRC {
    @Override
    public long calcCRC(byte[] buffer) {
        int crc = 0;
        for (byte b : buffer) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    @Override
    public int getCRCLength() {
        return 2;
    }
}
