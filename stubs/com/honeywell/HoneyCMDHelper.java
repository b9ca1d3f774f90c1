/*
 * Stand-in (Honeywell SDK): GATT UUIDs of the RFID handle and the handle commands sent to it. A
 * command is: 0x40, command code, arguments; generateCMD adds a length byte and an XOR sum.
 */
package com.honeywell;

import com.honeywell.rfidservice.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Builds the handle's command frames and their hex text. getTriggerMode gives 40 0C, which
 * generateCMD turns into 02 40 0C 4C: the length byte counts only the command bytes, and the last
 * byte XORs those bytes but not the length. getHexString writes uppercase two-digit hex with no
 * separators. ByteToString and parseAscii unbox their Byte arrays first, so a null element there
 * throws NullPointerException.
 */
public class HoneyCMDHelper {
    public static final UUID UUID_SEVICE = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40016e0edc24");
    public static final UUID UUID_RFID_WRITE_CMD = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40036e0edc24");
    public static final UUID UUID_HONEY_WRITE_CMD = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40046e0edc24");
    public static final UUID UUID_HONEY_RESPONSE = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40056e0edc24");
    public static final UUID UUID_HANDLER_BTN = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40066e0edc24");
    public static final UUID UUID_HONEY_FLASH_OPT_RESULT = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40076e0edc24");
    public static final UUID UUID_HANDLER_BATTERY_TEMPERATURE = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40086e0edc24");
    public static final UUID UUID_HANDLER_BATTERY_CHARGE_CYCLE = UUID.fromString("e093f3b5-00a3-a9e5-9eca-40096e0edc24");
    public static final UUID UUID_BATTERY_SEVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HANDLER_SW_VERSION = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HANDLER_HW_VERSION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    /** Characteristics whose reads carry handle answers. */
    public static final java.util.List<UUID> UUID_HONEY_READ_LIST = java.util.Arrays.asList(
            UUID.fromString("e093f3b5-00a3-a9e5-9eca-40026e0edc24"),
            UUID.fromString("e093f3b5-00a3-a9e5-9eca-40056e0edc24"),
            UUID.fromString("e093f3b5-00a3-a9e5-9eca-40076e0edc24"));
    public static final UUID UUID_HANDLER_APP_VERSION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    private static byte[] cmd(int code, byte... args) {
        byte[] c = new byte[args.length + 2];
        c[0] = 0x40;
        c[1] = (byte) code;
        System.arraycopy(args, 0, c, 2, args.length);
        return c;
    }

    public static byte[] setBeeper(byte on, byte volume, byte frequency) { return cmd(0x06, on, volume, frequency); }
    public static byte[] setTriggerMode(byte mode) { return cmd(0x0B, mode); }
    public static byte[] getTriggerMode() { return cmd(0x0C); }
    public static byte[] setTriggerSwitchStatus(byte disable) { return cmd(0x0D, disable); }
    public static byte[] getTriggerSwitchStatus() { return cmd(0x0E); }
    public static byte[] setBlutoothFota(byte on) { return cmd(0x0F, on); }
    public static byte[] setLEDBlink(byte on) { return cmd(0x12, on); }
    public static byte[] sendReadFlash() { return cmd(0x13); }

    public static byte[] writeFlash(byte[] value) {
        return cmd(0x11, value);
    }

    public static byte[] generateCMD(byte[] cmd) {
        byte[] f = new byte[cmd.length + 2];
        f[0] = (byte) cmd.length;
        byte x = 0;
        for (int i = 0; i < cmd.length; i++) {
            f[i + 1] = cmd[i];
            x ^= cmd[i];
        }
        f[f.length - 1] = x;
        return f;
    }

    public static String getHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    public static void byteToString(byte[] data, String label) {
        Log.d("HoneyCMDHelper", label + (data == null ? "" : getHexString(data)));
    }

    public static void ByteToString(Byte[] data, String label) {
        byteToString(unbox(data), label);
    }

    public static String parseAscii(Byte[] data) {
        return new String(unbox(data), StandardCharsets.US_ASCII).trim();
    }

    private static byte[] unbox(Byte[] data) {
        byte[] b = new byte[data.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = data[i];
        }
        return b;
    }
}
