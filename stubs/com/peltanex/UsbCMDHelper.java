/*
 * Stand-in (USB port library): handle commands sent over USB (0x40, code, arguments).
 */
package com.peltanex;

import com.honeywell.HoneyCMDHelper;

public class UsbCMDHelper {
    public static final int SN = 0x01, BATTERY_LEVEL = 0x02, BATTERY_TEMPERATURE = 0x03, CHARGE_CYCLE = 0x04,
            APP_VERSION = 0x05, BEEPER = 0x06, TRIGGER_MODE = 0x0B, GET_TRIGGER_MODE = 0x0C,
            TRIGGER_SWITCH = 0x0D, GET_TRIGGER_SWITCH = 0x0E, FOTA = 0x0F, DOWNLOAD_START = 0x10, WRITE_FLASH = 0x11;

    public static byte[] command(int code, byte... args) {
        byte[] c = new byte[args.length + 2];
        c[0] = 0x40;
        c[1] = (byte) code;
        System.arraycopy(args, 0, c, 2, args.length);
        return c;
    }

    public static byte[] getFotaUpdateDownloadStart() {
        return command(DOWNLOAD_START);
    }

    public static byte[] setBeeper(boolean on, int volume, int frequency) {
        return HoneyCMDHelper.setBeeper((byte) (on ? 1 : 0), (byte) volume, (byte) frequency);
    }
}
