/*
 * Stand-in for the Alien handheld's UHF RFID module (a device, not rebuilt), the RFIDReader that
 * RFID.open() returns. The tags in its field (FIELD) each keep the four Gen2 banks (EPC bank: CRC,
 * PC, EPC), an access and a kill password, lock states and an RSSI; a test fills FIELD. Reads,
 * writes, locks and kills act on the first tag the mask selects; the default password "00000000"
 * opens only unlocked areas, a locked area needs the tag's access password and a permalocked one
 * cannot be written. Power, Q, session, target and search mode are kept and range-checked.
 */
package com.pribezo.rfid;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class RFIDModule extends RFIDReader {

    /** One Gen2 tag in the module's field. */
    public static class Transponder {
        public final byte[][] banks = new byte[4][];
        public String accessPwd = "00000000";
        public String killPwd = "00000000";
        public double rssi = -50;
        final Map<LockFields, LockType> locks = new EnumMap<LockFields, LockType>(LockFields.class);

        public Transponder(String epcHex, String tidHex, int userWords) {
            byte[] epc = hex(epcHex);
            banks[Bank.RESERVED.ordinal()] = new byte[8];
            banks[Bank.EPC.ordinal()] = new byte[4 + epc.length];
            banks[Bank.EPC.ordinal()][2] = (byte) ((epc.length / 2) << 3); // PC: EPC length in words
            System.arraycopy(epc, 0, banks[Bank.EPC.ordinal()], 4, epc.length);
            banks[Bank.TID.ordinal()] = hex(tidHex);
            banks[Bank.USER.ordinal()] = new byte[userWords * 2];
        }

        public String getEPC() {
            byte[] epcBank = banks[Bank.EPC.ordinal()];
            int words = (epcBank[2] & 0xFF) >> 3;
            return toHex(epcBank, 4, Math.min(words * 2, epcBank.length - 4));
        }
    }

    public static final List<Transponder> FIELD = new ArrayList<Transponder>();
    public static boolean sFitted = true;
    public static float sTemperature = 30f;
    public static final String MODULE_ID = "UHF-STANDIN";

    private int power = 30;
    private int q = 4;
    private Session session = Session.S1;
    private Target target = Target.A;
    private SearchMode searchMode = SearchMode.DUAL;
    private boolean acqTID = false;
    private volatile Thread inventoryThread = null;
    private boolean open = true;

    @Override
    public String getInfo(RFIDInfo field) {
        switch (field) {
            case MODULE_ID: return open ? MODULE_ID : null;
            // The hardware and firmware versions are fixed strings in this stub. A real module
            // reports the versions of the hardware that is fitted.
            case HARDWARE_VER: return "1.0";
            default: return "1.0.0";
        }
    }

    @Override
    public void close() {
        try { stop(); } catch (ReaderException e) { /* nothing running */ }
        open = false;
    }

    private void checkOpen() throws ReaderException {
        if (!open)
            throw new ReaderException("Reader closed");
    }

    private Transponder select(Mask mask) {
        synchronized (FIELD) {
            for (Transponder t : FIELD)
                if (mask.matches(t.banks))
                    return t;
        }
        return null;
    }

    private static LockFields field(Bank bank) {
        return bank == Bank.EPC ? LockFields.EPC : bank == Bank.TID ? LockFields.TID : bank == Bank.USER ? LockFields.USER : null;
    }

    /** Whether the password opens the area for the access; reserved-bank words are the passwords. */
    private static boolean allowed(Transponder t, LockFields f, String password, boolean write) {
        LockType lock = f == null ? null : t.locks.get(f);
        if (lock == LockType.PERMA_LOCK)
            return !write && f != LockFields.ACCESS_PWD && f != LockFields.KILL_PWD;
        if (lock == LockType.LOCK)
            return (!write && f != LockFields.ACCESS_PWD && f != LockFields.KILL_PWD) || t.accessPwd.equalsIgnoreCase(password);
        return true;
    }

    @Override
    public RFIDResult read(Bank bank, int offset, int count, Mask mask, String password) throws ReaderException {
        checkOpen();
        Transponder t = select(mask);
        if (t == null || !allowed(t, field(bank), password, false))
            return new RFIDResult(false);
        byte[] mem = t.banks[bank.ordinal()];
        int len = count == 0 ? mem.length - offset * 2 : count * 2;
        if (offset < 0 || len < 0 || offset * 2 + len > mem.length)
            throw new InvalidParamException("Invalid offset or count");
        return new RFIDResult(true, toHex(mem, offset * 2, len));
    }

    @Override
    public RFIDResult read(Mask mask) throws ReaderException {
        checkOpen();
        Transponder t = select(mask);
        return t == null ? new RFIDResult(false) : new RFIDResult(true, new Tag(this, t.getEPC(), t.rssi));
    }

    @Override
    public RFIDResult write(Bank bank, int offset, String data, Mask mask, String password) throws ReaderException {
        checkOpen();
        if (data == null || data.isEmpty() || data.length() % 4 != 0 || !data.matches("[0-9A-Fa-f]*"))
            throw new InvalidParamException("Data must be whole words of hex");
        Transponder t = select(mask);
        if (t == null || !allowed(t, field(bank), password, true))
            return new RFIDResult(false);
        byte[] bytes = hex(data);
        byte[] mem = t.banks[bank.ordinal()];
        if (offset < 0 || offset * 2 + bytes.length > mem.length)
            throw new InvalidParamException("Invalid offset");
        System.arraycopy(bytes, 0, mem, offset * 2, bytes.length);
        return new RFIDResult(true);
    }

    @Override
    public RFIDResult lock(LockFields lockFields, LockType type, Mask mask, String password) throws ReaderException {
        checkOpen();
        Transponder t = select(mask);
        LockType now = t == null ? null : t.locks.get(lockFields);
        if (t == null || "00000000".equals(t.accessPwd) || !t.accessPwd.equalsIgnoreCase(password)
                || now == LockType.PERMA_LOCK || now == LockType.PERMA_UNLOCK)
            return new RFIDResult(false);
        t.locks.put(lockFields, type);
        return new RFIDResult(true);
    }

    @Override
    public RFIDResult kill(String password, Mask mask) throws ReaderException {
        checkOpen();
        Transponder t = select(mask);
        if (t == null || "00000000".equals(t.killPwd) || !t.killPwd.equalsIgnoreCase(password))
            return new RFIDResult(false);
        synchronized (FIELD) {
            FIELD.remove(t);
        }
        return new RFIDResult(true);
    }

    @Override
    public RFIDResult blockPermalock(String accessPwd, Mask blockOffset, int blockCount, Mask mlb) throws ReaderException {
        checkOpen();
        return new RFIDResult(false); // the stand-in's tags have no block permalock
    }

    @Override
    public void inventory(final RFIDCallback callback, final Mask mask) throws ReaderException {
        checkOpen();
        if (inventoryThread != null)
            throw new ReaderException("Reader is running");
        inventoryThread = new Thread() {
            @Override
            public void run() {
                while (inventoryThread == this) {
                    List<Transponder> seen = new ArrayList<Transponder>();
                    synchronized (FIELD) {
                        for (Transponder t : FIELD)
                            if (mask.matches(t.banks))
                                seen.add(t);
                    }
                    for (Transponder t : seen)
                        callback.onTagRead(new Tag(RFIDModule.this, t.getEPC(), t.rssi));
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        };
        inventoryThread.start();
    }

    @Override
    public boolean isRunning() {
        return inventoryThread != null;
    }

    @Override
    public void stop() throws ReaderException {
        inventoryThread = null;
    }

    @Override
    public boolean getAcqTID() throws ReaderException { return acqTID; }

    @Override
    public void setAcqTID(boolean acqTID) throws ReaderException { this.acqTID = acqTID; }

    @Override
    public int getMaxPower() throws ReaderException { return 30; }

    @Override
    public int getMinPower() throws ReaderException { return 0; }

    @Override
    public int getPower() throws ReaderException { return power; }

    @Override
    public void setPower(int power) throws ReaderException {
        if (power < getMinPower() || power > getMaxPower())
            throw new InvalidParamException("Invalid power");
        this.power = power;
    }

    @Override
    public int getQ() throws ReaderException { return q; }

    @Override
    public void setQ(int q) throws ReaderException {
        if (q < 0 || q > Q_MAX)
            throw new InvalidParamException("Invalid Q");
        this.q = q;
    }

    @Override
    public SearchMode getSearchMode() throws ReaderException { return searchMode; }

    @Override
    public void setSearchMode(SearchMode searchMode) throws ReaderException { this.searchMode = searchMode; }

    @Override
    public Session getSession() throws ReaderException { return session; }

    @Override
    public void setSession(Session session) throws ReaderException { this.session = session; }

    @Override
    public Target getTarget() throws ReaderException { return target; }

    @Override
    public void setTarget(Target target) throws ReaderException { this.target = target; }

    @Override
    public float getTemperature() throws ReaderException { return sTemperature; }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String toHex(byte[] b, int from, int len) {
        StringBuilder s = new StringBuilder();
        for (int i = from; i < from + len; i++)
            s.append(String.format("%02X", b[i]));
        return s.toString();
    }
}
