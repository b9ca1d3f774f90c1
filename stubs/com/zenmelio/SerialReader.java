/*
 * Stand-in (reader library): the serial-protocol reader. Every tag operation and module setting is
 * one request frame on the link (see FrameIO); inventory replies are decoded with the first
 * commit's SLBthReader.SLBTagsInvenInfo; other settings are kept here.
 */
package com.zenmelio;

import com.drarilor.inf.Communication;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;
import com.norrilin.AntPower;
import com.norrilin.Custom;
import com.norrilin.DataEvent;
import com.norrilin.EventSourceObject;
import com.norrilin.FrameIO;
import com.norrilin.GPioPin;
import com.norrilin.ParamNames;
import com.norrilin.ReaderType;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SerialReader extends Reader {
    private static final int TIMEOUT = 3000;
    private static final int BOARD_ONLY = 0x0101;

    /** A receive buffer, as SLBthReader.RevdQuicklyInfo parses it. */
    public static class Message {
        public byte[] data;
        public int readIndex, writeIndex;
        public long start;
        public int timeout;
        public boolean ErrisAllowdata_v;
        private int errors;

        public Message(int size) {
            data = new byte[size];
        }

        public int getu16at(int i) {
            return ((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF);
        }

        public boolean ErrisOverAllow() {
            return ++errors > 3;
        }
    }

    /** Region codes as the module numbers them. */
    public static final Map<Region, Integer> regionToCodeMap = new HashMap<>();

    static {
        for (Region r : Region.values()) {
            int code = com.drarilor.inf.RfidModuleStandIn.REGIONS.indexOf(r.name());
            if (code > 0) {
                regionToCodeMap.put(r, code);
            }
        }
    }

    private final Communication comm;
    private final EventSourceObject eso = new EventSourceObject();
    private final Map<String, Object> params = new HashMap<>();
    private final SLBthReader slb = new SLBthReader();
    private final Map<Integer, Boolean> gpo = new HashMap<>();
    private volatile Thread asyncThread;

    SerialReader(Communication comm, ReaderType.ReaderTypeE type) {
        this.comm = comm;
        params.put(ParamNames.Reader_Read_Plan, new SimpleReadPlan(new int[]{1}, TagProtocol.GEN2));
        params.put(ParamNames.Reader_Gen2_AccessPassword, new Gen2.Password(0));
    }

    private byte[] op(int opcode, byte[] payload) throws ReaderException {
        try {
            return FrameIO.transact(comm, opcode, payload, TIMEOUT);
        } catch (com.norrilin.ReaderException e) {
            if (e.GetInternalErrorCode() > 0) {
                throw new ReaderCodeException(e.GetInternalErrorCode());
            }
            throw new ReaderCommException(e.GetMessage());
        }
    }

    @Override
    public void connect() throws ReaderException {
        byte[] v = op(0x03, new byte[0]);
        params.put(ParamNames.Reader_Version_Software, new String(v, 2, v.length - 2));
    }

    @Override
    public void destroy() {
        asyncThread = null;
        comm.Comm_Close();
    }

    @Override
    public EventSourceObject Eobject() {
        return eso;
    }

    @Override
    public void paramSet(String key, Object value) throws ReaderException {
        if (key.equals(ParamNames.Reader_Radio_PortPowerList)) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (AntPower p : (AntPower[]) value) {
                put(b, p.antid, 1);
                put(b, p.readpower, 2);
                put(b, p.writepower, 2);
            }
            op(0x91, b.toByteArray());
        } else if (key.equals(ParamNames.Reader_Perma_Radio_PortPowerList) && value != null) {
            short[] w = (short[]) value;
            AntPower[] list = new AntPower[w.length / 3];
            for (int i = 0; i < list.length; i++) {
                list[i] = new AntPower(i + 1, w[i * 3], w[i * 3 + 1]);
            }
            paramSet(ParamNames.Reader_Radio_PortPowerList, list);
        } else if (key.equals(ParamNames.Reader_Radio_ReadPower) || key.equals(ParamNames.Reader_Radio_WritePower)) {
            AntPower[] list = (AntPower[]) paramGet(ParamNames.Reader_Radio_PortPowerList);
            for (AntPower p : list) {
                if (key.equals(ParamNames.Reader_Radio_ReadPower)) {
                    p.readpower = ((Integer) value).shortValue();
                } else {
                    p.writepower = ((Integer) value).shortValue();
                }
            }
            paramSet(ParamNames.Reader_Radio_PortPowerList, list);
        } else if (key.equals(ParamNames.Reader_Region_Id)) {
            op(0x97, new byte[]{(byte) regionCode((Region) value)});
        } else if (key.equals(ParamNames.Reader_Region_HopTable)) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int f : (int[]) value) {
                put(b, f, 4);
            }
            op(0x95, b.toByteArray());
        } else if (key.equals(ParamNames.Reader_Gen2_Session) || key.equals(ParamNames.Reader_Gen2_Target)
                || key.equals(ParamNames.Reader_Gen2_Q)) {
            byte[] g = op(0x6B, new byte[0]);
            if (key.equals(ParamNames.Reader_Gen2_Session)) {
                g[0] = (byte) ((Gen2.Session) value).ordinal();
            } else if (key.equals(ParamNames.Reader_Gen2_Target)) {
                g[1] = (byte) ((Gen2.Target) value).ordinal();
            } else {
                g[2] = (byte) (value instanceof Gen2.StaticQ ? ((Gen2.StaticQ) value).initialQ : -1);
            }
            op(0x9B, g);
        } else {
            params.put(key, value);
        }
    }

    @Override
    public Object paramGet(String key) throws ReaderException {
        if (key.equals(ParamNames.Reader_Radio_PortPowerList) || key.equals(ParamNames.Reader_Perma_Radio_PortPowerList)) {
            byte[] r = op(0x61, new byte[0]);
            AntPower[] list = new AntPower[r.length / 5];
            for (int i = 0; i < list.length; i++) {
                list[i] = new AntPower(r[i * 5], (short) u16(r, i * 5 + 1), (short) u16(r, i * 5 + 3));
            }
            return list;
        } else if (key.equals(ParamNames.Reader_Radio_ReadPower) || key.equals(ParamNames.Reader_Radio_WritePower)) {
            AntPower p = ((AntPower[]) paramGet(ParamNames.Reader_Radio_PortPowerList))[0];
            return (int) (key.equals(ParamNames.Reader_Radio_ReadPower) ? p.readpower : p.writepower);
        } else if (key.equals(ParamNames.Reader_Region_Id)) {
            return regionOf(op(0x67, new byte[0])[0]);
        } else if (key.equals(ParamNames.Reader_Region_HopTable)) {
            byte[] r = op(0x65, new byte[0]);
            int[] t = new int[r.length / 4];
            for (int i = 0; i < t.length; i++) {
                t[i] = (u16(r, i * 4) << 16) | u16(r, i * 4 + 2);
            }
            return t;
        } else if (key.equals(ParamNames.Reader_Gen2_Session)) {
            return Gen2.Session.values()[op(0x6B, new byte[0])[0]];
        } else if (key.equals(ParamNames.Reader_Gen2_Target)) {
            return Gen2.Target.values()[op(0x6B, new byte[0])[1]];
        } else if (key.equals(ParamNames.Reader_Gen2_Q)) {
            int q = op(0x6B, new byte[0])[2];
            return q < 0 ? new Gen2.DynamicQ() : new Gen2.StaticQ(q);
        } else if (key.equals(ParamNames.Reader_Radio_Temperature)) {
            return (int) op(0x72, new byte[0])[0];
        } else if (key.equals(ParamNames.Reader_Version_Hardware)) {
            byte[] v = op(0x03, new byte[0]);
            return com.norrilin.HardWareDetector.Module_Type.values()[v[1]].name();
        }
        return params.get(key);
    }

    /** Region codes follow the module's list of region names. */
    private static int regionCode(Region r) throws ReaderException {
        Integer code = regionToCodeMap.get(r);
        if (code == null) {
            throw new ReaderCodeException(0x010B);
        }
        return code;
    }

    private static Region regionOf(int code) {
        try {
            return Region.valueOf(com.drarilor.inf.RfidModuleStandIn.REGIONS.get(code));
        } catch (RuntimeException e) {
            return Region.UNSPEC;
        }
    }

    private static void put(ByteArrayOutputStream b, int v, int n) {
        for (int i = n - 1; i >= 0; i--) {
            b.write(v >> (i * 8));
        }
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xFF) << 8) | (b[i + 1] & 0xFF);
    }

    /** Filter bytes: bank (FF none), bit address, bit length, data. */
    private static void putFilter(ByteArrayOutputStream b, TagFilter f) {
        if (f instanceof Gen2.Select) {
            Gen2.Select s = (Gen2.Select) f;
            b.write(s.bank.ordinal());
            put(b, s.bitPointer, 2);
            b.write(s.bitLength);
            b.write(s.mask, 0, (s.bitLength + 7) / 8);
        } else if (f instanceof TagData) {
            byte[] e = ((TagData) f).epcBytes();
            b.write(Gen2.Bank.EPC.ordinal());
            put(b, 32, 2);
            b.write(e.length * 8);
            b.write(e, 0, e.length);
        } else {
            b.write(0xFF);
        }
    }

    private int password() throws ReaderException {
        return ((Gen2.Password) params.get(ParamNames.Reader_Gen2_AccessPassword)).value;
    }

    /** Inventory with the plan's filter and embedded read; flags choose the metadata. */
    private SLBthReader.SLBTagsInvenInfo inventory(int flags) throws ReaderException {
        Object plan = params.get(ParamNames.Reader_Read_Plan);
        SimpleReadPlan p = plan instanceof SimpleReadPlan ? (SimpleReadPlan) plan : ((MultiReadPlan) plan).plans[0];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Gen2.ReadData rd = p.op instanceof Gen2.ReadData ? (Gen2.ReadData) p.op : null;
        put(b, rd == null ? flags : flags | 0x80, 2);
        b.write(rd == null ? 0xFF : rd.bank.ordinal());
        put(b, rd == null ? 0 : rd.wordAddress, 2);
        b.write(rd == null ? 0 : rd.len);
        putFilter(b, p.filter);
        try {
            return slb.new SLBTagsInvenInfo(op(0x22, b.toByteArray()));
        } catch (ReaderException e) {
            throw e;
        } catch (Exception e) {
            throw new ReaderParseException(e.toString());
        }
    }

    @Override
    public TagReadData[] read(long timeoutMs) throws ReaderException {
        SLBthReader.SLBTagsInvenInfo info = inventory(0x07);
        TagReadData[] out = new TagReadData[info.Count()];
        long now = System.currentTimeMillis();
        for (int i = 0; i < out.length; i++) {
            SLBthReader.SLBTaginfo t = info.getTag(i);
            out[i] = new TagReadData(new TagData(t.EPC()), t.AntennaId(), t.TagReadCount(), t.Rssi(), 0, now, t.EMD());
        }
        return out;
    }

    @Override
    public byte[] readTagMemBytes(TagFilter target, int bank, int byteAddress, int byteCount) throws ReaderException {
        short[] w = readTagMemWords(target, bank, byteAddress / 2, (byteAddress % 2 + byteCount + 1) / 2);
        byte[] out = new byte[byteCount];
        for (int i = 0; i < byteCount; i++) {
            int k = byteAddress % 2 + i;
            out[i] = (byte) (k % 2 == 0 ? w[k / 2] >> 8 : w[k / 2]);
        }
        return out;
    }

    @Override
    public short[] readTagMemWords(TagFilter target, int bank, int wordAddress, int wordCount) throws ReaderException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(bank);
        put(b, wordAddress, 4);
        b.write(wordCount);
        put(b, password(), 4);
        putFilter(b, target);
        byte[] r = op(0x28, b.toByteArray());
        short[] w = new short[r.length / 2];
        for (int i = 0; i < w.length; i++) {
            w[i] = (short) u16(r, i * 2);
        }
        return w;
    }

    @Override
    public void writeTagMemBytes(TagFilter target, int bank, int byteAddress, byte[] data) throws ReaderException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(bank);
        put(b, byteAddress / 2, 4);
        put(b, password(), 4);
        putFilter(b, target);
        b.write(data, 0, data.length);
        op(0x24, b.toByteArray());
    }

    @Override
    public void writeTagMemWords(TagFilter target, int bank, int wordAddress, short[] data) throws ReaderException {
        byte[] bytes = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            bytes[i * 2] = (byte) (data[i] >> 8);
            bytes[i * 2 + 1] = (byte) data[i];
        }
        writeTagMemBytes(target, bank, wordAddress * 2, bytes);
    }

    @Override
    public void writeTag(TagFilter target, TagData epc) throws ReaderException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        putFilter(b, target);
        b.write(epc.epcBytes(), 0, epc.epcBytes().length);
        op(0x23, b.toByteArray());
    }

    @Override
    public void lockTag(TagFilter target, TagLockAction action) throws ReaderException {
        if (!(action instanceof Gen2.LockAction)) {
            throw new ReaderCodeException(0x0402);
        }
        Gen2.LockAction a = (Gen2.LockAction) action;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        put(b, password(), 4);
        put(b, a.mask, 2);
        put(b, a.action, 2);
        putFilter(b, target);
        op(0x25, b.toByteArray());
    }

    @Override
    public void killTag(TagFilter target, Gen2.Password password) throws ReaderException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        put(b, password.value, 4);
        putFilter(b, target);
        op(0x26, b.toByteArray());
    }

    @Override
    public GpioPin[] gpiGet() {
        GpioPin[] pins = new GpioPin[2];
        for (int i = 0; i < pins.length; i++) {
            pins[i] = new GpioPin(i + 1, Boolean.TRUE.equals(gpo.get(i + 1)));
        }
        return pins;
    }

    @Override
    public void gpoSet(GpioPin[] pins) {
        for (GpioPin p : pins) {
            gpo.put(p.id, p.high);
        }
    }

    @Override
    public void StartTagEvent__() throws ReaderException {
        AsyncStartReading__(0x0700);
    }

    @Override
    public void EndTagEvent__() throws ReaderException {
        AsyncStopReading__();
    }

    @Override
    public Custom.CustomResult CustomCmd__(TagFilter target, Custom.CustomCmdType type, Custom.CustomPara para) throws ReaderException {
        throw new ReaderCodeException(0x0101);
    }

    @Override
    public void BootApp() throws ReaderException {
        op(0x04, new byte[0]);
    }

    @Override
    public void FirmwareLoad__(String file, RfidFirmwareUpdateListener listener) throws ReaderException {
        throw new ReaderCodeException(0x0101);
    }

    @Override
    public boolean ResetSettings__(boolean restore) {
        params.keySet().retainAll(java.util.Arrays.asList(ParamNames.Reader_Read_Plan, ParamNames.Reader_Gen2_AccessPassword));
        return true;
    }

    /** Polls the inventory every 100 ms; the high byte of option holds the metadata flags. */
    @Override
    public void AsyncStartReading__(int option) throws ReaderException {
        if (asyncThread != null) {
            throw new ReaderCodeException(0x0103);
        }
        final int flags = (option >> 8) & 0x7F;
        Thread t = new Thread(() -> {
            while (asyncThread == Thread.currentThread()) {
                try {
                    SLBthReader.SLBTagsInvenInfo info = inventory(flags);
                    if (info.Count() > 0) {
                        eso.notifies(new DataEvent(info));
                    }
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                } catch (ReaderException e) {
                    eso.notifies(new DataEvent(e.getMessage()));
                }
            }
        });
        asyncThread = t;
        t.start();
    }

    @Override
    public void AsyncStopReading__() {
        Thread t = asyncThread;
        asyncThread = null;
        if (t != null) {
            try {
                t.join(1000);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public String[] GetIP() throws ReaderException {
        throw new ReaderCodeException(BOARD_ONLY);
    }

    public void SetIP(String ip, String mask, String gateway) throws ReaderException {
        throw new ReaderCodeException(BOARD_ONLY);
    }

    public GPioPin[] IOGET_Arm() throws ReaderException {
        throw new ReaderCodeException(BOARD_ONLY);
    }

    public boolean IOSET_Arm(GPioPin[] pins) throws ReaderException {
        throw new ReaderCodeException(BOARD_ONLY);
    }

    public void ResetModule_arm7b() throws ReaderException {
        throw new ReaderCodeException(BOARD_ONLY);
    }
}
