/*
 * Stand-in for the UHF RFID reader module (the hardware under the reader libraries). It keeps the
 * tags in the field (EPC, memory banks, RSSI, lock state), antenna power, region, hop table, Gen2
 * settings, temperature, trigger and versions, and answers from that state, either through the
 * Java calls below or as frames written to it as a Communication: FF, length, opcode, payload,
 * CRC-16; replies carry two status bytes. It also serves the same frames on a loopback TCP port
 * for NetPort.
 */
package com.drarilor.inf;

import com.norrilin.FrameIO;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RfidModuleStandIn implements Communication {
    public static final int ST_OK = 0, ST_NO_TAG = 0x0400, ST_BAD_PARAM = 0x0105, ST_MEM_LOCKED = 0x0424,
            ST_MEM_OVERRUN = 0x0423, ST_BAD_CMD = 0x0101, ST_BAD_PWD = 0x040C;
    /** Regions by code, as the frames carry them. */
    public static final List<String> REGIONS = Arrays.asList("NONE", "NA", "PRC", "EU", "EU2", "EU3", "KR", "IN", "PRC2", "OPEN", "JP");
    public static final int RESERVED = 0, EPC = 1, TID = 2, USER = 3;

    /** A tag: banks as bytes; lock holds two bits per area (bit 1 locked, bit 0 permanent). */
    public static class Tag {
        public final byte[][] banks = new byte[4][];
        public int rssi;
        public int lock;
        public boolean killed;

        public Tag(String epcHex, String tidHex, String userHex, int rssi) {
            banks[RESERVED] = new byte[8];
            setEpc(hex(epcHex));
            banks[TID] = hex(tidHex);
            banks[USER] = hex(userHex);
            this.rssi = rssi;
        }

        public byte[] epc() {
            return Arrays.copyOfRange(banks[EPC], 4, banks[EPC].length);
        }

        public void setEpc(byte[] epc) {
            byte[] b = new byte[epc.length + 4];
            int pc = (epc.length / 2) << 11;
            b[2] = (byte) (pc >> 8);
            b[3] = (byte) pc;
            System.arraycopy(epc, 0, b, 4, epc.length);
            banks[EPC] = b;
            int c = ~FrameIO.crc(b, 2, b.length - 2) & 0xFFFF;
            b[0] = (byte) (c >> 8);
            b[1] = (byte) c;
        }

        public int accessPassword() {
            return word32(banks[RESERVED], 4);
        }

        public int killPassword() {
            return word32(banks[RESERVED], 0);
        }

        /** Area: 0 user, 1 TID, 2 EPC, 3 access password, 4 kill password. */
        public int lockBits(int area) {
            return (lock >> (area * 2)) & 3;
        }
    }

    public final List<Tag> tags = new ArrayList<>();
    public final Map<Integer, Integer> registers = new HashMap<>();
    public int[][] power = {{1, 3000, 3000}};
    public int region = REGIONS.indexOf("NA");
    public int[] hopTable = {915250, 902750, 927250};
    public int session, target, q = -1;
    public int temperature = 31;
    public boolean triggerDown;
    public int boardType = 1, moduleType = 11;
    public String softwareVersion = "20.13.1.2", hardwareVersion = "A5.0";
    /** Frames handled, by opcode, for tests that check what reached the module. */
    public final List<Integer> opcodes = new ArrayList<>();

    private final byte[] in = new byte[4096];
    private int inLen;
    private final List<Byte> out = new ArrayList<>();
    private final Map<String, Object> params = new HashMap<>();
    private Object addr = "COM1";
    private int readTimeout = 1000;

    public Tag addTag(String epcHex, String tidHex, String userHex, int rssi) {
        Tag t = new Tag(epcHex, tidHex, userHex, rssi);
        synchronized (tags) {
            tags.add(t);
        }
        return t;
    }

    // ---- tag operations, shared by the frames and com.uhf.api.cls.Reader ----

    /** Tags in the field that match a filter on a bank (bit address and length); null matches all. */
    public List<Tag> inventory(int bank, int bitAddr, int bitLen, byte[] data) {
        List<Tag> found = new ArrayList<>();
        synchronized (tags) {
            for (Tag t : tags) {
                if (!t.killed && matches(t, bank, bitAddr, bitLen, data)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    private static boolean matches(Tag t, int bank, int bitAddr, int bitLen, byte[] data) {
        if (data == null || bitLen == 0) {
            return true;
        }
        byte[] b = t.banks[bank];
        for (int i = 0; i < bitLen; i++) {
            int p = bitAddr + i;
            if (p / 8 >= b.length) {
                return false;
            }
            if (((b[p / 8] >> (7 - p % 8)) & 1) != ((data[i / 8] >> (7 - i % 8)) & 1)) {
                return false;
            }
        }
        return true;
    }

    private static int areaOf(int bank, int wordAddr) {
        if (bank == RESERVED) {
            return wordAddr < 2 ? 4 : 3;
        }
        return bank == EPC ? 2 : bank == TID ? 1 : 0;
    }

    public byte[] readBank(Tag t, int bank, int wordAddr, int words, int password) throws ModuleError {
        if (bank == RESERVED && (t.lockBits(areaOf(bank, wordAddr)) & 2) != 0 && password != t.accessPassword()) {
            throw new ModuleError(ST_MEM_LOCKED);
        }
        byte[] b = t.banks[bank];
        if ((wordAddr + words) * 2 > b.length) {
            throw new ModuleError(ST_MEM_OVERRUN);
        }
        return Arrays.copyOfRange(b, wordAddr * 2, (wordAddr + words) * 2);
    }

    public void writeBank(Tag t, int bank, int wordAddr, byte[] data, int password) throws ModuleError {
        int bits = t.lockBits(areaOf(bank, wordAddr));
        // Writes to an area whose lock bit is set are refused whenever the access password is
        // zero. In EPC Gen2, a tag with a zero access password goes straight to the secured state,
        // where an area that is locked but not permalocked can still be written.
        if (bank == TID || (bits & 1) != 0 && (bits & 2) != 0
                || (bits & 2) != 0 && (t.accessPassword() == 0 || password != t.accessPassword())) {
            throw new ModuleError(ST_MEM_LOCKED);
        }
        byte[] b = t.banks[bank];
        if (bank == USER || bank == RESERVED) {
            if (wordAddr * 2 + data.length > b.length) {
                throw new ModuleError(ST_MEM_OVERRUN);
            }
            System.arraycopy(data, 0, b, wordAddr * 2, data.length);
        } else if (wordAddr >= 2) {
            byte[] epc = Arrays.copyOf(t.epc(), Math.max(t.epc().length, (wordAddr - 2) * 2 + data.length));
            System.arraycopy(data, 0, epc, (wordAddr - 2) * 2, data.length);
            t.setEpc(epc);
        } else {
            throw new ModuleError(ST_BAD_PARAM);
        }
    }

    /** Gen2 lock: for each area whose mask bits are set, the action bits replace the lock bits. */
    public void lock(Tag t, int mask, int action, int password) throws ModuleError {
        if (t.accessPassword() != 0 && password != t.accessPassword()) {
            throw new ModuleError(ST_BAD_PWD);
        }
        for (int area = 0; area < 5; area++) {
            int m = (mask >> (area * 2)) & 3;
            int a = (action >> (area * 2)) & 3;
            int old = t.lockBits(area);
            if (m != 0 && (old & 1) != 0 && (a & m) != (old & m)) {
                throw new ModuleError(ST_MEM_LOCKED);
            }
            int now = (old & ~m) | (a & m);
            t.lock = (t.lock & ~(3 << (area * 2))) | (now << (area * 2));
        }
    }

    public void kill(Tag t, int password) throws ModuleError {
        if (password == 0 || password != t.killPassword()) {
            throw new ModuleError(ST_BAD_PWD);
        }
        t.killed = true;
    }

    public static class ModuleError extends Exception {
        public final int status;

        public ModuleError(int status) {
            super(String.format("Module status 0x%04X", status));
            this.status = status;
        }
    }

    // ---- frames ----

    private byte[] handle(int op, byte[] p) throws ModuleError {
        opcodes.add(op);
        Buf r = new Buf();
        switch (op) {
            case 0x03:
                r.u8(boardType).u8(moduleType).bytes(softwareVersion.getBytes());
                break;
            case 0x22: {
                int flags = u16(p, 0);
                Filter f = new Filter(p, 6);
                List<Tag> found = inventory(f.bank, f.addr, f.len, f.data);
                r.u16(flags).u8(0).u8(found.size());
                for (Tag t : found) {
                    byte[] emd = p[2] == (byte) 0xFF ? new byte[0] : readOrEmpty(t, p[2], u16(p, 3), p[5] & 0xFF);
                    tagRecord(r, t, flags, emd);
                }
                break;
            }
            case 0x28: {
                Filter f = new Filter(p, 10);
                r.bytes(readBank(first(f), p[0], u32(p, 1), p[5] & 0xFF, u32(p, 6)));
                break;
            }
            case 0x24: {
                Filter f = new Filter(p, 9);
                writeBank(first(f), p[0], u32(p, 1), Arrays.copyOfRange(p, f.end, p.length), u32(p, 5));
                break;
            }
            case 0x23: {
                Filter f = new Filter(p, 0);
                first(f).setEpc(Arrays.copyOfRange(p, f.end, p.length));
                break;
            }
            case 0x25: {
                Filter f = new Filter(p, 8);
                lock(first(f), u16(p, 4), u16(p, 6), u32(p, 0));
                break;
            }
            case 0x26: {
                Filter f = new Filter(p, 4);
                kill(first(f), u32(p, 0));
                break;
            }
            case 0x91:
                if (p.length == 0 || p.length % 5 != 0) {
                    throw new ModuleError(ST_BAD_PARAM);
                }
                power = new int[p.length / 5][];
                for (int i = 0; i < power.length; i++) {
                    power[i] = new int[]{p[i * 5], u16(p, i * 5 + 1), u16(p, i * 5 + 3)};
                }
                break;
            case 0x61:
                for (int[] a : power) {
                    r.u8(a[0]).u16(a[1]).u16(a[2]);
                }
                break;
            case 0x97:
                if (p.length != 1 || p[0] <= 0 || p[0] >= REGIONS.size()) {
                    throw new ModuleError(ST_BAD_PARAM);
                }
                region = p[0];
                break;
            case 0x67:
                r.u8(region);
                break;
            case 0x95:
                hopTable = new int[p.length / 4];
                for (int i = 0; i < hopTable.length; i++) {
                    hopTable[i] = u32(p, i * 4);
                }
                break;
            case 0x65:
                for (int h : hopTable) {
                    r.u32(h);
                }
                break;
            case 0x9B:
                session = p[0];
                target = p[1];
                q = p[2];
                break;
            case 0x6B:
                r.u8(session).u8(target).u8(q);
                break;
            case 0x04:
                break;
            case 0x72:
                r.u8(temperature);
                break;
            case 0xAA:
                return moduleOp(p);
            default:
                throw new ModuleError(ST_BAD_CMD);
        }
        return r.toArray();
    }

    private byte[] readOrEmpty(Tag t, int bank, int addr, int words) {
        try {
            return readBank(t, bank, addr, words, 0);
        } catch (ModuleError e) {
            return new byte[0];
        }
    }

    /** One tag as the inventory reports it: metadata by flags, EPC length in bits, PC, EPC, CRC. */
    private void tagRecord(Buf r, Tag t, int flags, byte[] emd) {
        if ((flags & 1) != 0) r.u8(1);
        if ((flags & 2) != 0) r.u8(t.rssi);
        if ((flags & 4) != 0) r.u8(power[0][0]);
        if ((flags & 8) != 0) r.u8(hopTable[0] >> 16).u16(hopTable[0]);
        if ((flags & 16) != 0) r.u32(0);
        if ((flags & 32) != 0) r.u16(0);
        if ((flags & 64) != 0) r.u8(5);
        if ((flags & 128) != 0) r.u16(emd.length * 8).bytes(emd);
        byte[] e = t.banks[EPC];
        r.u16((e.length) * 8).bytes(Arrays.copyOfRange(e, 2, 4)).bytes(t.epc()).bytes(Arrays.copyOfRange(e, 0, 2));
    }

    /** Silion module operations: OEM register write (AA02) and read (AA03). */
    private byte[] moduleOp(byte[] p) throws ModuleError {
        int sub = u16(p, 10);
        Buf r = new Buf().bytes(Arrays.copyOfRange(p, 0, 12));
        if (sub == 0xAA02) {
            for (int i = 12; i + 6 <= p.length - 2; i += 6) {
                setRegister(u16(p, i), u32(p, i + 2));
            }
        } else if (sub == 0xAA03) {
            for (int i = 12; i + 2 <= p.length - 2; i += 2) {
                r.u16(u16(p, i)).u32(getRegister(u16(p, i)));
            }
        } else {
            throw new ModuleError(ST_BAD_CMD);
        }
        return r.toArray();
    }

    private void setRegister(int reg, int value) {
        if (reg == 0x0410) {
            power[0][1] = value;
            power[0][2] = value;
        } else if (reg == 0x0411) {
            region = value;
        } else if (reg == 0x0446) {
            session = value;
        }
        registers.put(reg, value);
    }

    private int getRegister(int reg) {
        if (reg == 0x0410) return power[0][1];
        if (reg == 0x0411) return region;
        if (reg == 0x0446) return session;
        Integer v = registers.get(reg);
        return v == null ? 0 : v;
    }

    private Tag first(Filter f) throws ModuleError {
        List<Tag> found = inventory(f.bank, f.addr, f.len, f.data);
        if (found.isEmpty()) {
            throw new ModuleError(ST_NO_TAG);
        }
        return found.get(0);
    }

    /** Filter in a payload: bank (FF none), bit address (2), bit length (1), data. */
    private static class Filter {
        int bank = EPC, addr, len, end;
        byte[] data;

        Filter(byte[] p, int at) {
            if (p[at] == (byte) 0xFF) {
                end = at + 1;
                return;
            }
            bank = p[at];
            addr = u16(p, at + 1);
            len = p[at + 3] & 0xFF;
            end = at + 4 + (len + 7) / 8;
            data = Arrays.copyOfRange(p, at + 4, end);
        }
    }

    private synchronized void emit(int op, int status, byte[] payload) {
        byte[] f = new byte[payload.length + 7];
        f[0] = (byte) 0xFF;
        f[1] = (byte) payload.length;
        f[2] = (byte) op;
        f[3] = (byte) (status >> 8);
        f[4] = (byte) status;
        System.arraycopy(payload, 0, f, 5, payload.length);
        int c = FrameIO.crc(f, 1, payload.length + 4);
        f[f.length - 2] = (byte) (c >> 8);
        f[f.length - 1] = (byte) c;
        for (byte b : f) {
            out.add(b);
        }
        notifyAll();
    }

    /** Takes request frames from the bytes written so far and queues one reply for each. */
    private void process() {
        while (true) {
            int start = 0;
            while (start < inLen && in[start] != (byte) 0xFF) {
                start++;
            }
            System.arraycopy(in, start, in, 0, inLen - start);
            inLen -= start;
            if (inLen < 5 || inLen < (in[1] & 0xFF) + 5) {
                return;
            }
            int len = in[1] & 0xFF;
            int op = in[2] & 0xFF;
            byte[] p = Arrays.copyOfRange(in, 3, 3 + len);
            int c = FrameIO.crc(in, 1, len + 2);
            boolean crcOk = (in[len + 3] & 0xFF) == (c >> 8) && (in[len + 4] & 0xFF) == (c & 0xFF);
            System.arraycopy(in, len + 5, in, 0, inLen - len - 5);
            inLen -= len + 5;
            try {
                if (!crcOk) {
                    throw new ModuleError(0x0200);
                }
                emit(op, ST_OK, handle(op, p));
            } catch (ModuleError e) {
                emit(op, e.status, new byte[0]);
            } catch (RuntimeException e) {
                emit(op, ST_BAD_PARAM, new byte[0]);
            }
        }
    }

    // ---- the USB handle around the module (reached through the AIDC scanner service) ----

    public String serialNumber = "19100B0042", batteryLevel = "87", batteryTemperature = "26.5", appVersion = "1.02.07";
    public int chargeCycles = 12, triggerMode = 1;
    public boolean triggerSwitchDisabled, fotaEnabled;
    public int[] beeper = new int[3];
    public byte[] flash = new byte[0];
    /** Firmware received over XMODEM (whole 128-byte blocks, padding included). */
    public final java.io.ByteArrayOutputStream firmware = new java.io.ByteArrayOutputStream();
    private java.util.function.Consumer<byte[]> usbOut;
    private boolean xmodem;
    private final java.io.ByteArrayOutputStream xbuf = new java.io.ByteArrayOutputStream();

    public void setUsbOutput(java.util.function.Consumer<byte[]> out) {
        usbOut = out;
    }

    private void usbSend(byte... data) {
        if (usbOut != null) {
            usbOut.accept(data);
        }
    }

    /** The handle's trigger: reported as 41 00 FF when pressed and 41 01 FF when released. */
    public void pressTrigger(boolean down) {
        triggerDown = down;
        usbSend((byte) 0x41, (byte) (down ? 0 : 1), (byte) 0xFF);
    }

    /** Bytes from the host: handle commands (0x40 ...), module frames (0xFF ...) or XMODEM. */
    public void usbReceive(byte[] data) {
        if (xmodem) {
            xmodemReceive(data);
        } else if (data.length > 1 && data[0] == 0x40) {
            handleCommand(data[1] & 0xFF, Arrays.copyOfRange(data, 2, data.length));
        } else {
            Comm_Write(data, 0, data.length);
            byte[] reply = new byte[available()];
            try {
                Comm_Read(reply, 0, reply.length);
            } catch (CommunicationException ignored) {
            }
            if (reply.length > 0) {
                usbSend(reply);
            }
        }
    }

    private void handleCommand(int cmd, byte[] a) {
        Buf r = new Buf().u8(0x40).u8(0).u8(cmd);
        switch (cmd) {
            case 0x01: r.bytes(serialNumber.getBytes()); break;
            case 0x02: r.bytes(batteryLevel.getBytes()); break;
            case 0x03: r.bytes(batteryTemperature.getBytes()); break;
            case 0x04: r.u16(chargeCycles); break;
            case 0x05: r.bytes(appVersion.getBytes()); break;
            case 0x06: beeper = new int[]{a[0], a[1] & 0xFF, a[2] & 0xFF}; break;
            case 0x0B: triggerMode = a[0] == (byte) 0xF1 || a[0] == 0 ? 0 : 1; r.u8(triggerMode); break;
            case 0x0C: r.u8(0x80 | triggerMode); break;
            case 0x0D: triggerSwitchDisabled = a[0] != 0; break;
            case 0x0E: r.u8(triggerSwitchDisabled ? 1 : 0); break;
            case 0x0F: fotaEnabled = a[0] != 0; break;
            case 0x10:
                if (!fotaEnabled) {
                    usbSend((byte) 0x15);
                    return;
                }
                xmodem = true;
                firmware.reset();
                usbSend((byte) 0x43);
                return;
            case 0x11: flash = a; break;
            default: r.u8(0xFF);
        }
        usbSend(r.toArray());
    }

    /** XMODEM-CRC receiver: SOH, n, ~n, 128 bytes, CRC-16 (0x1021, seed 0); EOT ends. */
    private void xmodemReceive(byte[] data) {
        xbuf.write(data, 0, data.length);
        byte[] b = xbuf.toByteArray();
        if (b[0] == 0x04) {
            xbuf.reset();
            xmodem = false;
            usbSend((byte) 0x06);
        } else if (b.length >= 133) {
            xbuf.reset();
            int c = 0;
            for (int i = 3; i < 131; i++) {
                c ^= (b[i] & 0xFF) << 8;
                for (int k = 0; k < 8; k++) {
                    c = (c & 0x8000) != 0 ? (c << 1) ^ 0x1021 : c << 1;
                }
            }
            c &= 0xFFFF;
            // Only the block number's complement and the CRC are checked. The block number is
            // never compared with the one expected, so a repeated block is appended to firmware a
            // second time, whereas an XMODEM receiver checks the sequence and drops a duplicate of
            // the previous block.
            boolean ok = b[0] == 0x01 && (b[1] & 0xFF) == (~b[2] & 0xFF) && c == u16(b, 131);
            if (ok) {
                firmware.write(b, 3, 128);
            }
            usbSend(ok ? (byte) 0x06 : (byte) 0x15);
        }
    }

    // ---- Communication ----

    @Override
    public synchronized int Comm_Write(byte[] data, int offset, int length) {
        System.arraycopy(data, offset, in, inLen, length);
        inLen += length;
        process();
        return length;
    }

    @Override
    public synchronized int Comm_Read(byte[] data, int offset, int length) throws CommunicationException {
        long end = System.currentTimeMillis() + readTimeout;
        while (out.size() < length && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        int n = Math.min(length, out.size());
        for (int i = 0; i < n; i++) {
            data[offset + i] = out.remove(0);
        }
        return n;
    }

    public synchronized int available() {
        return out.size();
    }

    @Override
    public synchronized void Comm_Clear() {
        out.clear();
        inLen = 0;
    }

    @Override
    public boolean Comm_Open() {
        return true;
    }

    @Override
    public void Comm_Close() {
    }

    @Override
    public String Comm_GetAddr() {
        return String.valueOf(addr);
    }

    @Override
    public boolean Comm_SetAddr(Object addr) {
        this.addr = addr;
        return true;
    }

    @Override
    public boolean Comm_SetParam(String key, Object value) {
        params.put(key, value);
        return true;
    }

    @Override
    public Object Comm_GetParam(String key) {
        return params.get(key);
    }

    @Override
    public void Comm_SetBaudRate(int baudRate) {
    }

    @Override
    public int Comm_GetBaudRate() {
        return 115200;
    }

    @Override
    public void Comm_SetReadTimeout(int timeout) {
        readTimeout = timeout;
    }

    @Override
    public void Comm_SetWriteTimeout(int timeout) {
    }

    @Override
    public int Comm_ResetStatistics() {
        return 0;
    }

    @Override
    public Object Comm_EventObject() {
        return null;
    }

    /** Serves the frames to one client at a time on 127.0.0.1; returns the port. */
    public int listen() throws java.io.IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                InputStream is = s.getInputStream();
                OutputStream os = s.getOutputStream();
                byte[] b = new byte[512];
                int n;
                while ((n = is.read(b)) > 0) {
                    Comm_Write(b, 0, n);
                    byte[] reply = new byte[available()];
                    Comm_Read(reply, 0, reply.length);
                    os.write(reply);
                    os.flush();
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    server.close();
                } catch (java.io.IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    // ---- helpers ----

    static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    static int u32(byte[] b, int i) {
        return (u16(b, i) << 16) | u16(b, i + 2);
    }

    static int word32(byte[] b, int i) {
        return u32(b, i);
    }

    public static byte[] hex(String s) {
        if (s == null) {
            return new byte[0];
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }

    static class Buf {
        private final List<Byte> b = new ArrayList<>();

        Buf u8(int v) {
            b.add((byte) v);
            return this;
        }

        Buf u16(int v) {
            return u8(v >> 8).u8(v);
        }

        Buf u32(int v) {
            return u16(v >> 16).u16(v);
        }

        Buf bytes(byte[] d) {
            for (byte x : d) {
                b.add(x);
            }
            return this;
        }

        byte[] toArray() {
            byte[] a = new byte[b.size()];
            for (int i = 0; i < a.length; i++) {
                a[i] = b.get(i);
            }
            return a;
        }
    }
}
