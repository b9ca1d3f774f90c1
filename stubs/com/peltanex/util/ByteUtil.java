/*
 * Stand-in (USB port library): hex text and bytes.
 */
package com.peltanex.util;

public class ByteUtil {
    public static String byte2Hex(byte b) {
        return String.format("%02X", b);
    }

    public static String bytes2HexStr(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(byte2Hex(b));
        }
        return sb.toString();
    }

    public static byte[] hexStr2bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }
}
