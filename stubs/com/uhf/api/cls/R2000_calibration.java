/*
 * Stand-in (Silion serial reader API): builds the module's engineering-test frames (carrier on and
 * off, test power, test frequency) as FF, length, opcode, payload, CRC-16.
 */
package com.uhf.api.cls;

import java.util.ArrayList;
import java.util.List;

public class R2000_calibration {
    public enum R2000cmd {
        carrier(0x31), ENGTEST(0x04), SetTestFre(0x27);

        private final int op;

        R2000cmd(int op) {
            this.op = op;
        }
    }

    public enum SubCmd {
        SetTestAntPow(0x0C);

        private final int v;

        SubCmd(int v) {
            this.v = v;
        }

        public int Value() {
            return v;
        }
    }

    public class ENGTest_DATA {
        private final byte sub;
        private final int ant, value;

        public ENGTest_DATA(byte sub, int ant, int value) {
            this.sub = sub;
            this.ant = ant;
            this.value = value;
        }

        public byte[] ToByteData() {
            return new byte[]{sub, (byte) ant, (byte) (value >> 8), (byte) value};
        }
    }

    public byte[] GetSendCmd(R2000cmd cmd, byte[] data) {
        byte[] f = new byte[data.length + 5];
        f[0] = (byte) 0xFF;
        f[1] = (byte) data.length;
        f[2] = (byte) cmd.op;
        System.arraycopy(data, 0, f, 3, data.length);
        byte[] covered = new byte[data.length + 2];
        System.arraycopy(f, 1, covered, 0, covered.length);
        int c = calcCrc_short(covered);
        f[f.length - 2] = (byte) (c >> 8);
        f[f.length - 1] = (byte) c;
        return f;
    }

    /** CRC-16 (0x1021, seed 0xFFFF) over all the bytes given. */
    public static int calcCrc_short(byte[] b) {
        return com.norrilin.FrameIO.crc(b, 0, b.length);
    }

    public static byte[] intTobytes(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    public static List<Byte> bytesTolistbytes(byte[] b) {
        return Reader.list(b);
    }

    public static byte[] ListBtobytes(List<Byte> l) {
        byte[] b = new byte[l.size()];
        for (int i = 0; i < b.length; i++) {
            b[i] = l.get(i);
        }
        return b;
    }
}
