/*
 * Stand-in (Honeywell RFID SDK): the channels (kHz) the reader can hop on. ALL_AVAILABLE is the
 * 902.75-927.25 MHz band in 500 kHz steps; a region's table is the part of it, or its own band,
 * that the region allows.
 */
package com.honeywell.rfidservice.rfid;

public class FreqHopTable {
    public static final int[] ALL_AVAILABLE = range(902750, 927250, 500);

    private static int[] range(int from, int to, int step) {
        int[] t = new int[(to - from) / step + 1];
        for (int i = 0; i < t.length; i++) {
            t[i] = from + i * step;
        }
        return t;
    }

    public static int[] get(Region region) {
        switch (region.getSilionRegion()) {
            case China:
                return range(920625, 924375, 250);
            case Europe3:
                return range(865700, 867500, 600);
            case Korea:
                return range(917300, 920300, 600);
            case Unknown:
                return new int[0];
            default:
                return ALL_AVAILABLE.clone();
        }
    }
}
