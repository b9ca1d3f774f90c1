/*
 * Stand-in (Silion serial reader API): the module's own API, answered from the module stand-in's
 * state (tags, power, region, hop table, Gen2 settings, temperature). Raw frames go to the module
 * through DataTransportSend/Recv.
 */
package com.uhf.api.cls;

import com.drarilor.inf.CommunicationException;
import com.drarilor.inf.RfidModuleStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Works on mModule's tag list rather than a serial link, and ignores the antenna, timeout and
 * option arguments, which the real API uses to pick antennas and to bound each operation. Tag
 * reads, writes and locks act on the first tag the current filter leaves. Synchronous and async
 * inventories fill the one mFound queue, so GetNextTag and AsyncGetNextTag drain the same tags.
 */
public class Reader {
    public enum READER_ERR {
        MT_OK_ERR(0), MT_IO_ERR(1), MT_INTERNAL_DEV_ERR(2), MT_CMD_FAILED_ERR(3), MT_CMD_NO_TAG_ERR(4),
        MT_INVALID_PARA(5), MT_OP_NOT_SUPPORTED(6), MT_NO_TAGS_ERR(7), MT_TAG_MEM_LOCKED(8), MT_TAG_PWD_ERR(9);

        private final int v;

        READER_ERR(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public enum Mtr_Param {
        MTR_PARAM_TAG_EMBEDEDDATA, MTR_PARAM_TAG_FILTER, MTR_PARAM_FREQUENCY_HOPTABLE, MTR_PARAM_FREQUENCY_REGION,
        MTR_PARAM_RF_ANTPOWER, MTR_PARAM_RF_TEMPERATURE, MTR_PARAM_READER_VERSION, MTR_PARAM_SAVEINMODULE,
        MTR_PARAM_SAVEINMODULE_BAUD, MTR_PARAM_POTL_GEN2_SESSION, MTR_PARAM_POTL_GEN2_TARGET, MTR_PARAM_POTL_GEN2_Q,
        MTR_PARAM_POTL_GEN2_TAGENCODING
    }

    /** Region names follow the module's list of regions. */
    public enum Region_Conf {
        RG_NONE, RG_NA, RG_PRC, RG_EU, RG_EU2, RG_EU3, RG_KR, RG_IN, RG_PRC2, RG_OPEN, RG_JP
    }

    /** The area a lock acts on, as a bit: kill password highest, user bank lowest. */
    public enum Lock_Obj {
        LOCK_OBJECT_BANK3(1), LOCK_OBJECT_BANK2(2), LOCK_OBJECT_BANK1(4), LOCK_OBJECT_ACCESS_PASSWD(8),
        LOCK_OBJECT_KILL_PASSWORD(16);

        private final int v;

        Lock_Obj(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    /** Gen2 action bits of one area: 0 unlock, 2 lock, 3 permanent lock. */
    public enum Lock_Type {
        BANK3_UNLOCK(0), BANK3_LOCK(2), BANK3_PERM_LOCK(3),
        BANK2_UNLOCK(0), BANK2_LOCK(2 << 2), BANK2_PERM_LOCK(3 << 2),
        BANK1_UNLOCK(0), BANK1_LOCK(2 << 4), BANK1_PERM_LOCK(3 << 4),
        ACCESS_PASSWD_UNLOCK(0), ACCESS_PASSWD_LOCK(2 << 6), ACCESS_PASSWD_PERM_LOCK(3 << 6),
        KILL_PASSWORD_UNLOCK(0), KILL_PASSWORD_LOCK(2 << 8), KILL_PASSWORD_PERM_LOCK(3 << 8);

        private final int v;

        Lock_Type(int v) {
            this.v = v;
        }

        public int value() {
            return v;
        }
    }

    public class TAGINFO {
        public byte[] EpcId;
        public int Epclen, AntennaID, ReadCnt, RSSI, Frequency, TimeStamp, EmbededDatalen;
        public byte[] EmbededData;
    }

    public class EmbededData_ST {
        public int bank, startaddr, bytecnt;
        public byte[] accesspwd;
    }

    public class TagFilter_ST {
        public byte[] fdata;
        public int flen, bank, startaddr, isInvert;
    }

    public class HoptableData_ST {
        public int lenhtb;
        public int[] htb = new int[100];
    }

    public class AntPower {
        public int antid;
        public short readPower, writePower;
    }

    public class AntPowerConf {
        public int antcnt;
        public AntPower[] Powers = new AntPower[16];
    }

    public class ReaderVersion {
        public String hardwareVer, softwareVer;
    }

    public class Default_Param {
        public boolean isdefault;
        public Mtr_Param key;
        public Object val;
    }

    private final RfidModuleStandIn mModule;
    private TagFilter_ST mFilter;
    private EmbededData_ST mEmbedded;
    private int mBaud = 115200, mTagEncoding;
    private final LinkedList<TAGINFO> mFound = new LinkedList<>();
    private volatile boolean mReading;

    public Reader(RfidModuleStandIn module) {
        mModule = module;
    }

    /**
     * Only async reading stops here; no port or connection is closed.
     */
    public void CloseReader() {
        mReading = false;
    }

    public static String bytes_Hexstr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    public void Hex2Str(byte[] data, int len, char[] out) {
        String s = bytes_Hexstr(Arrays.copyOf(data, len));
        s.getChars(0, s.length(), out, 0);
    }

    private List<RfidModuleStandIn.Tag> field() {
        if (mFilter == null) {
            return mModule.inventory(RfidModuleStandIn.EPC, 0, 0, null);
        }
        return mModule.inventory(mFilter.bank, mFilter.startaddr, mFilter.flen, mFilter.fdata);
    }

    private TAGINFO info(RfidModuleStandIn.Tag t) {
        TAGINFO ti = new TAGINFO();
        ti.EpcId = t.epc();
        ti.Epclen = ti.EpcId.length;
        // Every tag is reported on antenna 1 with one read and the first hop-table frequency, not
        // the antenna, count and channel a module would report.
        ti.AntennaID = 1;
        ti.ReadCnt = 1;
        ti.RSSI = t.rssi;
        ti.Frequency = mModule.hopTable.length > 0 ? mModule.hopTable[0] : 0;
        ti.TimeStamp = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
        if (mEmbedded != null && mEmbedded.bytecnt > 0) {
            try {
                // The access password in mEmbedded is not used; the bank is always read with
                // password 0.
                ti.EmbededData = mModule.readBank(t, mEmbedded.bank, mEmbedded.startaddr, (mEmbedded.bytecnt + 1) / 2, 0);
                ti.EmbededDatalen = mEmbedded.bytecnt;
            } catch (RfidModuleStandIn.ModuleError e) {
                ti.EmbededDatalen = 0;
            }
        }
        return ti;
    }

    private synchronized READER_ERR inventoryInto(int[] count) {
        mFound.clear();
        for (RfidModuleStandIn.Tag t : field()) {
            mFound.add(info(t));
        }
        count[0] = mFound.size();
        return READER_ERR.MT_OK_ERR;
    }

    private synchronized READER_ERR next(TAGINFO out) {
        TAGINFO ti = mFound.poll();
        if (ti == null) {
            return READER_ERR.MT_NO_TAGS_ERR;
        }
        out.EpcId = ti.EpcId;
        out.Epclen = ti.Epclen;
        out.AntennaID = ti.AntennaID;
        out.ReadCnt = ti.ReadCnt;
        out.RSSI = ti.RSSI;
        out.Frequency = ti.Frequency;
        out.TimeStamp = ti.TimeStamp;
        out.EmbededData = ti.EmbededData;
        out.EmbededDatalen = ti.EmbededDatalen;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR TagInventory_Raw(int[] ants, int antCount, short timeoutMs, int[] count) {
        return inventoryInto(count);
    }

    public READER_ERR GetNextTag(TAGINFO out) {
        return next(out);
    }

    /**
     * Only a flag is set: nothing is read in the background as on a module, and tags are gathered
     * only when AsyncGetTagCount is called.
     */
    public READER_ERR AsyncStartReading(int[] ants, int antCount, int option) {
        if (mReading) {
            return READER_ERR.MT_CMD_FAILED_ERR;
        }
        mReading = true;
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR AsyncStopReading() {
        mReading = false;
        return READER_ERR.MT_OK_ERR;
    }

    /** While reading, each call takes a fresh look at the field. */
    public READER_ERR AsyncGetTagCount(int[] count) {
        if (!mReading) {
            count[0] = 0;
            return READER_ERR.MT_CMD_FAILED_ERR;
        }
        // Each call clears mFound first, so tags from the last call that AsyncGetNextTag has not
        // taken are dropped rather than buffered.
        return inventoryInto(count);
    }

    public READER_ERR AsyncGetNextTag(TAGINFO out) {
        return next(out);
    }

    private static int pwd(byte[] p) {
        if (p == null || p.length < 4) {
            return 0;
        }
        return ((p[0] & 0xFF) << 24) | ((p[1] & 0xFF) << 16) | ((p[2] & 0xFF) << 8) | (p[3] & 0xFF);
    }

    private static READER_ERR err(RfidModuleStandIn.ModuleError e) {
        switch (e.status) {
            case RfidModuleStandIn.ST_NO_TAG: return READER_ERR.MT_CMD_NO_TAG_ERR;
            case RfidModuleStandIn.ST_MEM_LOCKED: return READER_ERR.MT_TAG_MEM_LOCKED;
            case RfidModuleStandIn.ST_BAD_PWD: return READER_ERR.MT_TAG_PWD_ERR;
            default: return READER_ERR.MT_CMD_FAILED_ERR;
        }
    }

    private RfidModuleStandIn.Tag target() {
        List<RfidModuleStandIn.Tag> f = field();
        return f.isEmpty() ? null : f.get(0);
    }

    public READER_ERR GetTagData(int ant, char bank, int address, int words, byte[] data, byte[] pwd, short timeout) {
        // Antenna and timeout are ignored; the tag is simply the first one left after the filter,
        // with no retry until the timeout.
        RfidModuleStandIn.Tag t = target();
        if (t == null) {
            return READER_ERR.MT_CMD_NO_TAG_ERR;
        }
        try {
            byte[] d = mModule.readBank(t, bank, address, words, pwd(pwd));
            System.arraycopy(d, 0, data, 0, d.length);
            return READER_ERR.MT_OK_ERR;
        } catch (RfidModuleStandIn.ModuleError e) {
            return err(e);
        }
    }

    public READER_ERR WriteTagData(int ant, char bank, int address, byte[] data, int len, byte[] pwd, short timeout) {
        RfidModuleStandIn.Tag t = target();
        if (t == null) {
            return READER_ERR.MT_CMD_NO_TAG_ERR;
        }
        try {
            mModule.writeBank(t, bank, address, Arrays.copyOf(data, len), pwd(pwd));
            return READER_ERR.MT_OK_ERR;
        } catch (RfidModuleStandIn.ModuleError e) {
            return err(e);
        }
    }

    /** lockObj is one area bit; its two mask bits are set and lockType gives the action bits. */
    public READER_ERR LockTag(int ant, byte lockObj, short lockType, byte[] pwd, short timeout) {
        RfidModuleStandIn.Tag t = target();
        if (t == null) {
            return READER_ERR.MT_CMD_NO_TAG_ERR;
        }
        int area = Integer.numberOfTrailingZeros(lockObj & 0xFF);
        try {
            mModule.lock(t, 3 << (area * 2), lockType & 0x3FF, pwd(pwd));
            return READER_ERR.MT_OK_ERR;
        } catch (RfidModuleStandIn.ModuleError e) {
            return err(e);
        }
    }

    public READER_ERR ParamSet(Mtr_Param key, Object val) {
        switch (key) {
            case MTR_PARAM_TAG_EMBEDEDDATA:
                mEmbedded = (EmbededData_ST) val;
                break;
            case MTR_PARAM_TAG_FILTER:
                mFilter = (TagFilter_ST) val;
                break;
            case MTR_PARAM_FREQUENCY_HOPTABLE: {
                HoptableData_ST h = (HoptableData_ST) val;
                if (h.lenhtb <= 0) {
                    return READER_ERR.MT_INVALID_PARA;
                }
                mModule.hopTable = Arrays.copyOf(h.htb, h.lenhtb);
                break;
            }
            case MTR_PARAM_FREQUENCY_REGION: {
                int code = RfidModuleStandIn.REGIONS.indexOf(((Region_Conf) val).name().substring(3));
                if (code <= 0) {
                    return READER_ERR.MT_INVALID_PARA;
                }
                mModule.region = code;
                break;
            }
            case MTR_PARAM_RF_ANTPOWER: {
                AntPowerConf c = (AntPowerConf) val;
                int[][] p = new int[c.antcnt][];
                for (int i = 0; i < c.antcnt; i++) {
                    p[i] = new int[]{c.Powers[i].antid, c.Powers[i].readPower, c.Powers[i].writePower};
                }
                mModule.power = p;
                break;
            }
            case MTR_PARAM_SAVEINMODULE: {
                Default_Param d = (Default_Param) val;
                if (d.key != Mtr_Param.MTR_PARAM_SAVEINMODULE_BAUD) {
                    return READER_ERR.MT_OP_NOT_SUPPORTED;
                }
                // The baud is only stored, and no link speed changes.
                mBaud = (Integer) d.val;
                break;
            }
            case MTR_PARAM_POTL_GEN2_SESSION:
                mModule.session = ((int[]) val)[0];
                break;
            case MTR_PARAM_POTL_GEN2_TARGET:
                mModule.target = ((int[]) val)[0];
                break;
            case MTR_PARAM_POTL_GEN2_Q:
                mModule.q = ((int[]) val)[0];
                break;
            case MTR_PARAM_POTL_GEN2_TAGENCODING:
                mTagEncoding = ((int[]) val)[0];
                break;
            default:
                return READER_ERR.MT_OP_NOT_SUPPORTED;
        }
        return READER_ERR.MT_OK_ERR;
    }

    public READER_ERR ParamGet(Mtr_Param key, Object val) {
        switch (key) {
            case MTR_PARAM_FREQUENCY_HOPTABLE: {
                HoptableData_ST h = (HoptableData_ST) val;
                h.lenhtb = mModule.hopTable.length;
                h.htb = mModule.hopTable.clone();
                break;
            }
            case MTR_PARAM_FREQUENCY_REGION:
                ((Region_Conf[]) val)[0] = Region_Conf.valueOf("RG_" + RfidModuleStandIn.REGIONS.get(mModule.region));
                break;
            case MTR_PARAM_RF_ANTPOWER: {
                AntPowerConf c = (AntPowerConf) val;
                c.antcnt = mModule.power.length;
                for (int i = 0; i < c.antcnt; i++) {
                    AntPower p = new AntPower();
                    p.antid = mModule.power[i][0];
                    p.readPower = (short) mModule.power[i][1];
                    p.writePower = (short) mModule.power[i][2];
                    c.Powers[i] = p;
                }
                break;
            }
            case MTR_PARAM_READER_VERSION: {
                ReaderVersion v = (ReaderVersion) val;
                v.hardwareVer = mModule.hardwareVersion;
                v.softwareVer = mModule.softwareVersion;
                break;
            }
            case MTR_PARAM_RF_TEMPERATURE:
                ((int[]) val)[0] = mModule.temperature;
                break;
            case MTR_PARAM_POTL_GEN2_SESSION:
                ((int[]) val)[0] = mModule.session;
                break;
            case MTR_PARAM_POTL_GEN2_TARGET:
                ((int[]) val)[0] = mModule.target;
                break;
            case MTR_PARAM_POTL_GEN2_Q:
                ((int[]) val)[0] = mModule.q;
                break;
            case MTR_PARAM_POTL_GEN2_TAGENCODING:
                ((int[]) val)[0] = mTagEncoding;
                break;
            default:
                return READER_ERR.MT_OP_NOT_SUPPORTED;
        }
        return READER_ERR.MT_OK_ERR;
    }

    /** Raw bytes to the module; 0 on success. */
    public int DataTransportSend(byte[] data, int len, int timeoutMs) {
        // The timeout is ignored and 0 comes back whatever mModule does with the bytes.
        mModule.Comm_Write(data, 0, len);
        return 0;
    }

    /** Raw bytes from the module; the count read, or -1 when none came in time. */
    public int DataTransportRecv(byte[] data, int len, int timeoutMs) {
        try {
            mModule.Comm_SetReadTimeout(timeoutMs);
            int n = mModule.Comm_Read(data, 0, len);
            return n == 0 ? -1 : n;
        } catch (CommunicationException e) {
            return -1;
        }
    }

    static List<Byte> list(byte[] b) {
        List<Byte> l = new ArrayList<>();
        for (byte x : b) {
            l.add(x);
        }
        return l;
    }
}
