/*
 * Wraps a serial UHF RFID module behind the RawReader interface, turning each interface call into
 * parameter gets and sets, inventories or tag operations on the module's Reader object. Inventory
 * runs in two ways. syncRead blocks for one timed round, while read starts module-side continuous
 * reading and a FetchThread that polls for tags and hands them to the registered
 * OnTagReadListener. Tag read, write and lock each install an EPC filter on the module, retry or
 * run the command, and clear the filter in a finally block. The filter is module state shared by
 * every later operation, so it must not outlive the call. Region and hop-table changes also
 * persist the frequency list and region index to default SharedPreferences. A separate raw framed
 * send/receive path drives carrier-wave test commands built by an R2000_calibration helper.
 */
package com.honeywell.rfidservice.rfid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.honeywell.rfidservice.Common;
import com.honeywell.rfidservice.utils.Log;
import com.norrilin.DataListener;
import com.norrilin.ParamNames;
import com.norrilin.ReaderException;
import com.norrilin.SimpleReadPlan;
import com.norrilin.TagProtocol;
import com.uhf.api.cls.R2000_calibration;
import com.uhf.api.cls.Reader;
import com.uhf.api.cls.Reader.AntPower;
import com.uhf.api.cls.Reader.AntPowerConf;
import com.uhf.api.cls.Reader.Default_Param;
import com.uhf.api.cls.Reader.EmbededData_ST;
import com.uhf.api.cls.Reader.HoptableData_ST;
import com.uhf.api.cls.Reader.Lock_Obj;
import com.uhf.api.cls.Reader.Lock_Type;
import com.uhf.api.cls.Reader.Mtr_Param;
import com.uhf.api.cls.Reader.READER_ERR;
import com.uhf.api.cls.Reader.ReaderVersion;
import com.uhf.api.cls.Reader.Region_Conf;
import com.uhf.api.cls.Reader.TAGINFO;
import com.uhf.api.cls.Reader.TagFilter_ST;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import static com.uhf.api.cls.Reader.READER_ERR.MT_OK_ERR;

public class SilionSerialReader implements RawReader {

    /**
     * Holds one response frame read field by field in SendandRev; each array is sized to that
     * field's wire length, with room for up to 250 payload bytes.
     */
    public class MsgObj {
        public byte[] soh =new byte[1];
        public byte[] dataLen=new byte[1];
        public byte[] opCode=new byte[1];
        public byte[] status=new byte[2];
        public byte[] crc=new byte[2];
        public byte[] data=new byte[250];
        /**
         * Rebuilds the bytes the frame CRC covers: length, opcode, both status bytes, then
         * dataLen[0] payload bytes. For a dataLen of 2 the result is 6 bytes.
         */
        public byte[] getcheckcrcdata()
        {
            byte[] da=new byte[this.dataLen[0]+4];
            da[0] =this.dataLen[0];
            da[1] =this.opCode[0];
            da[2] =this.status[0];
            da[3] =this.status[1];
            for(int i=0;i<this.dataLen[0];i++)
            {
                da[4+i] =this.data[i];
            }
            return da;
        }
        }

    /**
     * Set to null by release; available() and FetchThread's loop test this to detect a released
     * reader.
     */
    private Reader mSilionSerialReader;
    private HandlerThread mHandlerThread;
    /**
     * Bound to mHandlerThread's looper, so any work posted here runs off the caller's thread.
     */
    private Handler mHandler;
    /**
     * Held weakly so the reader does not keep the context alive; writeFreqsToFlash skips
     * persisting once it is gone.
     */
    private WeakReference<Context> mRefContext;
    /**
     * Single slot: setOnTagReadListener replaces it and removeOnTagReadListener clears it whatever
     * listener is passed. FetchThread reads it on each poll.
     */
    private OnTagReadListener mTagReadListener;
    private DataListener mSilionListener;
    /**
     * The current polling thread; a replaced thread stops only once it next checks its own mRun
     * flag.
     */
    private FetchThread mFetchThread;

    /**
     * With the pre-decrement do/while loops below, trycount 4 gives at most four attempts: after
     * each failure it drops to 3, 2, 1, then 0 ends the loop.
     */
    private static final int CMD_TRY_MAX_COUNT = 4;
    private static final String TAG = "SilionSerialReader";
    private int mDataValidCheckCount = 0;
    private long mDataValidCheckTime = 0;
    private long mPrevWriteTime;

    /**
     * Substituted by setPassword when no password is given.
     */
    private static final String DEFAULT_ACCESS_PWD = "00000000";
    /**
     * Builds framed calibration commands (carrier, ENGTEST, SetTestFre) that SendandRev sends raw.
     */
    R2000_calibration r2000pcmd = new R2000_calibration();

    /**
     * Starts the handler thread at once, so each instance owns a live thread until release() quits
     * it.
     */
    public SilionSerialReader(Reader reader, Context context) {
        mSilionSerialReader = reader;
        mHandlerThread = new HandlerThread("RfidReader");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mRefContext = new WeakReference<>(context);
    }

    /**
     * Stops polling before closing the module, so FetchThread is asked to end before its reader
     * goes away. It may still be mid-iteration when the field is nulled; its null check and
     * NullPointerException catch cover that.
     */
    @Override
    public void release() {
        stopFetchThread();
        mHandlerThread.quit();
        mHandler.removeCallbacks(null);
        mSilionSerialReader.CloseReader();
        mSilionSerialReader = null;
    }

    /**
     * False only after release(); no call to the module is made.
     */
    @Override
    public boolean available() {
        return (mSilionSerialReader != null);
    }

    /**
     * Normalizes an EPC to exactly 24 characters and renders embedded data as two hex characters
     * per byte.
     */
    private void TagsBufferResh(String strEPC, TAGINFO info) {
        // Longer EPCs are cut to their first 24 characters; shorter ones are left-aligned and
        // space-padded, so "ABC" gains 21 trailing spaces.
        String dataStr = strEPC.length() > 24 ? strEPC.substring(0, 24) : String.format("%-24s", strEPC);
        if (info.EmbededDatalen > 0) {
            char[] edatastring = new char[info.EmbededDatalen * 2];
            mSilionSerialReader.Hex2Str(info.EmbededData, info.EmbededDatalen, edatastring);
            String str = String.valueOf(edatastring);
        }

    }

    /**
     * Configures embedded-data reading from the plan, runs one inventory round on antenna 1, then
     * drains the counted tags one by one. Any non-OK inventory result yields an empty array rather
     * than an exception.
     */
    private TagReadData[] syncRead(SimpleReadPlan plan, int timeoutMilli) {
        setReadPlan(plan);
        int[] TagsCount = new int[1];
        TagsCount[0] = 0;
        int antId[] = {1};
        // The timeout is narrowed to short, so only values up to 32767 ms pass through unchanged.
        READER_ERR res = mSilionSerialReader.TagInventory_Raw(antId, antId.length, (short) timeoutMilli, TagsCount);
        Log.i(TAG, "syncRead()    ret is: " + res.toString());
        if (res == READER_ERR.MT_OK_ERR) {
            List<TAGINFO> devlist = new ArrayList<>();
            // Stops at the first GetNextTag failure and returns the tags fetched so far, so the
            // result can be shorter than TagsCount[0].
            for (int i = 0; i < TagsCount[0]; i++) {
                TAGINFO devinfo = mSilionSerialReader.new TAGINFO();
                if (mSilionSerialReader.GetNextTag(devinfo) == READER_ERR.MT_OK_ERR) {
                    devlist.add(devinfo);
                } else {
                    break;
                }
            }
            return convertTagReadDatas(devlist);
        }
        return new TagReadData[0];

    }

    /**
     * Plain inventory: TagAdditionData.NONE gives a null plan, which turns embedded data off.
     */
    @Override
    public TagReadData[] syncRead(int timeoutMilli) {
        return syncRead(TagAdditionData.NONE, timeoutMilli);
    }

    /**
     * The plan decides which memory bank, if any, each reported tag carries as extra data.
     */
    @Override
    public TagReadData[] syncRead(TagAdditionData dataType, int timeoutMilli) {
        return syncRead(makeReadPlan(dataType), timeoutMilli);
    }

    /**
     * Starts continuous reading on antenna 1 with the option bits from option. The polling thread
     * starts only when the module accepts, so a failed start leaves no thread running.
     */
    private boolean read(SimpleReadPlan plan, TagReadOption option) {
        setReadPlan(plan);
        int antId[] = {1};
        READER_ERR res = mSilionSerialReader.AsyncStartReading(antId, antId.length, option.getSilionOption());
        Log.i(TAG, "read()    opt is: " + option.getSilionOption() + "    ret is: " + res.toString());
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "read()    " + res.toString());
            return false;
        }
        // Replaces any earlier polling thread, so repeated read() calls do not leave two threads
        // delivering tags.
        startFetchThread();
        return true;
    }

    /**
     * Requests every metadata field the option supports (count, RSSI, antenna, frequency,
     * timestamp, protocol, data) with no bank data.
     */
    @Override
    public boolean read() {
        TagReadOption option = new TagReadOption();
        option.setReadCount(true);
        option.setRssi(true);
        option.setAntennaId(true);
        option.setFrequency(true);
        option.setTimestamp(true);
        option.setProtocol(true);
        option.setData(true);
        return read(TagAdditionData.NONE, option);
    }

    @Override
    public boolean read(TagReadOption option) {
        return read(TagAdditionData.NONE, option);
    }

    @Override
    public boolean read(TagAdditionData dataType, TagReadOption option) {
        return read(makeReadPlan(dataType), option);
    }

    /**
     * Halts polling before stopping the module, so the thread does not keep pulling tags while the
     * module winds down.
     */
    @Override
    public boolean stopRead() {
        stopFetchThread();
        mSilionSerialReader.AsyncStopReading();
        return false;
    }

    /**
     * Signals an existing thread to stop instead of joining it, so the old and new threads may
     * briefly overlap.
     */
    private void startFetchThread() {
        if (mFetchThread != null) {
            mFetchThread.mRun = false;
        }
        mFetchThread = new FetchThread();
        mFetchThread.start();
    }

    /**
     * Only clears the flag; the thread exits after its current sleep, at most about 50 ms later
     * plus one poll.
     */
    private void stopFetchThread() {
        if (mFetchThread != null) {
            mFetchThread.mRun = false;
        }
    }

    @Override
    public String getLocateEPC() {
        return null;
    }

    @Override
    public void killTag(String password, String filter) throws RfidReaderException {
    }

    @Override
    public void removeTagReadListener(ReadTagListener listener) {
    }

    @Override
    public void setLocateEPC(String epc) {

    }

    @Override
    public void setOnTagReadListener(OnTagReadListener listener) {
        mTagReadListener = listener;
    }

    @Override
    public void removeOnTagReadListener(OnTagReadListener listener) {
        mTagReadListener = null;
    }

    @Override
    public void setTagReadListener(ReadTagListener listener) {

    }

    /**
     * Maps each module TAGINFO to a TagReadData in list order; an empty list gives an empty array.
     */
    private TagReadData[] convertTagReadDatas(List<TAGINFO> tags) {
        int size = tags.size();
        TagReadData[] datas = new TagReadData[size];
        for (int i = 0; i < size; i++) {
            datas[i] = new TagReadData(tags.get(i));
        }

        return datas;

    }

    /**
     * Translates a read plan into the module's embedded-data setting. A null plan sets bytecnt 0,
     * which switches embedded data off. Failures are logged or printed, not thrown, so inventory
     * goes on with whatever setting the module holds.
     */
    private void setReadPlan(SimpleReadPlan plan) {
        EmbededData_ST edata = mSilionSerialReader.new EmbededData_ST();
        if (plan == null) {
            edata.bytecnt = 0;
        } else {
            // Assumes the plan's top operation is a Gen2 ReadData, as makeReadPlan builds it; its
            // Len is already in bytes.
            com.norrilin.Gen2.ReadData rdData = (com.norrilin.Gen2.ReadData) plan.TOP();
            edata.accesspwd = null;
            edata.bank = rdData.Bank.ordinal();
            edata.startaddr = rdData.WordAddress;
            edata.bytecnt = rdData.Len;
        }
        try {
            READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_EMBEDEDDATA, edata);
            if (res != READER_ERR.MT_OK_ERR) {
                Log.e(TAG, "setReadPlan()    " + res.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a read plan for antenna 1 naming the bank, start word and length to attach to each
     * tag. NONE, or any value outside the four banks, returns null.
     */
    private SimpleReadPlan makeReadPlan(TagAdditionData dataType) {
        com.norrilin.Gen2.MemBankE bank = null;
        Log.d(TAG, "makeReadPlan()    dataType = " + dataType);
        int[] ants = new int[1];
        int address = 0;
        int count = 0;
        ants[0] = 1;
        // Counts here are in 16-bit words. The EPC and reserved banks start at word 2, the TID and
        // user banks at word 0.
        switch (dataType) {
            case EPC_BANK:
                bank = com.norrilin.Gen2.MemBankE.EPC;
                count = 6;
                address = 2;
                break;
            case TID_BANK:
                bank = com.norrilin.Gen2.MemBankE.TID;
                count = 6;
                break;
            case USER_BANK:
                bank = com.norrilin.Gen2.MemBankE.USER;
                count = 32;
                break;
            case RESERVED_BANK:
                bank = com.norrilin.Gen2.MemBankE.RESERVED;
                count = 2;
                address = 2;
                break;
        }
        if (bank != null) {
            // The length is converted to bytes: EPC_BANK's 6 words become 12 bytes and USER_BANK's
            // 32 words become 64.
            com.norrilin.Gen2.ReadData readData = new com.norrilin.Gen2.ReadData(bank, address, (byte) (count * 2));
            return new SimpleReadPlan(ants, TagProtocol.TagProtocolE.Gen2, null, readData, 10);
        }

        return null;
    }

    /**
     * Returns the hop table the module currently holds, trimmed to its lenhtb entries. A failed
     * read gives an empty array rather than an exception.
     */
    @Override
    public int[] getFreqHopTable() throws RfidReaderException {
        HoptableData_ST ht = mSilionSerialReader.new HoptableData_ST();
        READER_ERR res = mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, ht);
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "getFreqHopTable()    " + res.toString());
            return new int[0];
        } else {
            int[] ret = new int[ht.lenhtb];
            System.arraycopy(ht.htb, 0, ret, 0, ht.lenhtb);
            return ret;
        }
    }

    /**
     * Looks up the full built-in frequency list for a region in FreqHopTable, without asking the
     * module.
     */
    @Override
    public int[] getEntireFreqHopTable(Region region) {
        return FreqHopTable.get(region);
    }

    /**
     * Module first, preferences second: doSetFreqHopTable throws on failure, so the stored list is
     * only updated once the module accepted it.
     */
    @Override
    public void setFreqHopTable(List<Integer> freqs) throws RfidReaderException {
        doSetFreqHopTable(freqs);
        writeFreqsToFlash(freqs);
    }

    /**
     * Copies the list into an int array and sends it whole as the module's hop table; a non-OK
     * result is thrown as RfidReaderException.
     */
    private void doSetFreqHopTable(List<Integer> freqs) throws RfidReaderException {
        Log.d(TAG, "doSetFreqHopTable()    list size = " + freqs.size());
        int[] newHopTable = new int[freqs.size()];
        for (int i = 0; i < freqs.size(); i++) {
            newHopTable[i] = freqs.get(i);
        }
        HoptableData_ST ht = mSilionSerialReader.new HoptableData_ST();
        ht.lenhtb = newHopTable.length;
        ht.htb = newHopTable;
        READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_FREQUENCY_HOPTABLE, ht);
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "doSetFreqHopTable()    " + res.toString());
            throw new RfidReaderException(res.toString());
        }
    }

    /**
     * Persists the list as one comma-separated string under "__freqs", next to the current
     * Common.regionId, using a synchronous commit.
     */
    private void writeFreqsToFlash(List<Integer> freqList) {
        Context context = mRefContext.get();
        if (context != null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < freqList.size(); i++) {
                if (i != 0) {
                    builder.append(",");
                }
                builder.append(freqList.get(i));
            }
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            // For example, a list of 902750 and 903250 is stored as "902750,903250".
            editor.putString("__freqs", builder.toString());
            editor.putInt("__regionId", com.honeywell.rfidservice.Common.regionId);
            editor.commit();
        }
    }

    /**
     * Converts the module's per-antenna powers into an array numbered by position from 0. A null
     * config or zero antcnt gives an empty array.
     */
    private AntennaPower[] toHonAntPowerArray(AntPowerConf silionAP) {
        if (silionAP == null || silionAP.antcnt == 0) {
            return new AntennaPower[0];
        } else {
            AntennaPower[] ap = new AntennaPower[silionAP.antcnt];
            for (int i = 0; i < silionAP.antcnt; i++) {
                ap[i] = new AntennaPower(i, silionAP.Powers[i].readPower, silionAP.Powers[i].writePower);
            }
            return ap;
        }
    }

    /**
     * Module antenna ids start at 1, so array entry i becomes antid i + 1. Powers are narrowed to
     * short. An empty or null input returns a fresh config with no entries filled.
     */
    private AntPowerConf toSilionAntPowerArray(AntennaPower[] honAP) {
        AntPowerConf apconf = mSilionSerialReader.new AntPowerConf();
        if (honAP == null || honAP.length == 0) {
            return apconf;
        } else {
            apconf.antcnt = honAP.length;
            for (int i = 0; i < honAP.length; i++) {
                AntPower ap = mSilionSerialReader.new AntPower();
                ap.antid = i + 1;
                ap.readPower = (short) honAP[i].readPower;
                ap.writePower = (short) honAP[i].writePower;
                apconf.Powers[i] = ap;
            }
        }
        return apconf;
    }

    /**
     * A non-OK result is only logged, and whatever the config holds is still converted. Only
     * exceptions from the module call become RfidReaderException.
     */
    @Override
    public AntennaPower[] getAntennaPower() throws RfidReaderException {
        AntPowerConf antPowerConf;
        try {
            antPowerConf = mSilionSerialReader.new AntPowerConf();
            READER_ERR res = mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, antPowerConf);
            if (res != READER_ERR.MT_OK_ERR) {
                Log.e(TAG, "getAntennaPower()    " + res.toString());
            }
        } catch (Exception e) {
            throw new RfidReaderException(e.getMessage());
        }
        return toHonAntPowerArray(antPowerConf);
    }

    /**
     * As with the getter, a rejected setting is logged, not thrown; only exceptions are rethrown.
     */
    @Override
    public void setAntennaPower(AntennaPower[] antennaPowers) throws RfidReaderException {
        try {
            READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_RF_ANTPOWER, toSilionAntPowerArray(antennaPowers));
            if (res != READER_ERR.MT_OK_ERR) {
                Log.e(TAG, "setAntennaPower()    " + res.toString());
            }
        } catch (Exception e) {
            throw new RfidReaderException(e.getMessage());
        }
    }

    /**
     * Reads the module region, then prefers the Region recorded by the last setRegion when it maps
     * to that same module value. Otherwise it falls back to the reverse lookup. A failed read
     * gives Region.Unknown.
     */
    @Override
    public Region getRegion() throws RfidReaderException {
        Region_Conf[] rcs = new Region_Conf[1];
        READER_ERR res = mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_FREQUENCY_REGION, rcs);
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "getRegion()    " + res.toString());
            return Region.Unknown;
        }
        // When several Region values map to one module region, this keeps the one the user chose;
        // -1 or an index past the enum skips the check.
        final int commonRegionId = Common.regionId;
        if (commonRegionId != -1 && commonRegionId < Region.values().length) {
            Region region = Region.values()[commonRegionId];
            if (region.getSilionRegion_serialDevice() == rcs[0]) {
                return region;
            }
        }
        return Region.getHonRegion_serialDevice(rcs[0]);
    }

    /**
     * Sends only the region code; the hop table is left to the caller.
     */
    private void doSetRegion(Region region) throws RfidReaderException {
        Log.d(TAG, "doSetRegion(" + region + ")");
        READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_FREQUENCY_REGION, region.getSilionRegion_serialDevice());
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "setRegion()    " + res.toString());
            throw new RfidReaderException(res.toString());
        }
    }

    /**
     * Sets the module region, records its index, then loads that region's full hop table. The
     * table is pushed to the module except for NA, Europe and China, and persisted in every case.
     */
    @Override
    public void setRegion(Region region) throws RfidReaderException {
        Log.d(TAG, "setRegion(" + region + ")");
        doSetRegion(region);
        // Must precede writeFreqsToFlash, which stores Common.regionId next to the list.
        Common.regionId = Region.getIndex(region);
        int[] freqHopTable = getEntireFreqHopTable(region);
        ArrayList<Integer> freqs = new ArrayList<>();
        for (int freq : freqHopTable) {
            freqs.add(freq);
        }
        // For these three regions only the preferences change; the module keeps the table that
        // came with the region setting.
        if (region != Region.NA && region != Region.Europe && region != Region.China) {
            doSetFreqHopTable(freqs);
        }
        writeFreqsToFlash(freqs);
    }

    /**
     * Resolves the name with Region.get and goes through the same steps as setRegion(Region).
     */
    @Override
    public void setRegion(String name) throws RfidReaderException {
        setRegion(Region.get(name));
    }

    /**
     * The ParamGet result is not checked, so whatever hardwareVer holds is returned; only an
     * exception yields an empty string.
     */
    @Override
    public String getHardwareVersion() throws RfidReaderException {
        try {
            ReaderVersion version = mSilionSerialReader.new ReaderVersion();
            mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_READER_VERSION, version);
            return version.hardwareVer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Accepts only 115200 or 230400 and returns false for anything else without contacting the
     * module. Accepted rates are stored in the module as a saved, non-default parameter; a
     * rejection throws.
     */
    public boolean setDeviceBaudRate(int baudRate) throws RfidReaderException {
        if (baudRate != 115200 && baudRate != 230400) {
            return false;
        }
        Default_Param param_dft = mSilionSerialReader.new Default_Param();
        param_dft.isdefault = false;
        param_dft.key = Mtr_Param.MTR_PARAM_SAVEINMODULE_BAUD;
        param_dft.val = baudRate;
        READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_SAVEINMODULE, param_dft);
        if (res != READER_ERR.MT_OK_ERR) {
            throw new RfidReaderException(res.toString());
        }
        return true;
    }

    /**
     * Same pattern as getHardwareVersion, reading softwareVer instead.
     */
    @Override
    public String getSoftwareVersion() throws RfidReaderException {
        try {
            ReaderVersion version = mSilionSerialReader.new ReaderVersion();
            mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_READER_VERSION, version);
            return version.softwareVer;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the module's integer temperature as a float, or 0 on any failure or exception, so 0
     * cannot be told apart from an error.
     */
    @Override
    public float getTemperature() throws RfidReaderException {
        try {
            int[] temp = new int[]{0};
            READER_ERR res = mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_RF_TEMPERATURE, temp);
            if (res == READER_ERR.MT_OK_ERR) {
                return temp[0];
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0f;
    }

    private Object getParam(String key) throws RfidReaderException {
        return null;
    }

    private void resetRfTransceiver() {
    }

    private void setParam(String key, Object value) throws RfidReaderException {
    }

    /**
     * A null password falls back to DEFAULT_ACCESS_PWD. ReaderException from building the Gen2
     * password is rethrown as RfidReaderException.
     */
    private void setPassword(String password) throws RfidReaderException {
        try {
            if (password == null) {
                password = DEFAULT_ACCESS_PWD;
            }
            com.norrilin.Gen2.Gen2Password tagAccess = new com.norrilin.Gen2.Gen2Password(password);
            setParam(ParamNames.Reader_Gen2_AccessPassword, tagAccess);
        } catch (ReaderException e) {
            throw new RfidReaderException(e.GetMessage());
        }
    }

    /**
     * Installs the filter as a module parameter that stays in force for later operations until
     * clearFilter removes it.
     */
    private boolean setFilter(TagFilter_ST filter) {
        READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_FILTER, filter);
        if (res != READER_ERR.MT_OK_ERR) {
            Log.e(TAG, "Failed to set filter while reading tag data: " + res);
            return false;
        }
        return true;
    }

    /**
     * Passing null as the filter removes it; the result is not checked.
     */
    private void clearFilter() {
        mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_TAG_FILTER, null);
    }

    /**
     * Reads len words from bank at wordAddr on the tag whose EPC matches filterStr and returns
     * them as lowercase hex. A null or empty filter returns null without touching the module.
     */
    @Override
    public String readTagData(String filterStr, int bank, int wordAddr, int len, String password) throws RfidReaderException {
        if (filterStr == null || filterStr.isEmpty()) {
            return null;
        }
        TagFilter_ST tagfilter = getFilter(filterStr);
        if (!setFilter(tagfilter)) {
            Log.e(TAG, "Failed to set Filter before reading tag data!");
            throw new RfidReaderException("Failed to set Filter before reading tag data!");
        }
        try {
            // len counts words, so the buffer holds 2 * len bytes; len 4 gives 8 bytes and a
            // 16-character result.
            byte[] data = new byte[len * 2];
            byte[] psw = null;
            if (password != null) {
                psw = hexStrToBytes(password);
            }

            Reader.READER_ERR result = MT_OK_ERR;
            int trycount = CMD_TRY_MAX_COUNT;
            // Each attempt waits a random 0 to 99 ms, re-applies the filter and reads with a 50 ms
            // module timeout, up to four attempts.
            do {
                // Random back-off before each attempt
                int RandomTime = (int) (Math.random() * 100);
                try {
                    Thread.sleep(RandomTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                setFilter(tagfilter);
                result = mSilionSerialReader.GetTagData(1,
                        (char) bank,
                        wordAddr, len, data, psw, (short) 50);
                Log.i(TAG, "readTagData trycount=" + trycount + " Random=" + RandomTime);
            } while (--trycount > 0 && result != MT_OK_ERR);
            if (result != MT_OK_ERR) {
                Log.e(TAG, "readTagData()    " + result.toString());
                throw new RfidReaderException(result.toString());
            }
            // Two hex digits per byte, matching toHexString.
            return toHexString(data);
        } finally {
            // Runs on success and on throw, so no filter stays on the module.
            clearFilter();
        }

    }

    /**
     * Dispatches on isLock. Locking ignores dataBank, offset and data, and writing ignores
     * lockBank and lockType.
     */
    @Override
    public void writeTagData(String filterStr, boolean isLock, Gen2.LockBank lockBank, Gen2.LockType lockType, int dataBank, int offset, String password, String data) throws RfidReaderException {
        if (isLock) {
            lockTag(filterStr, lockBank, lockType, password);
        } else {
            writeTagData(filterStr, dataBank, offset, password, data);
        }
    }

    /**
     * Writes hex data at word offset wordOffset. A null password becomes four zero bytes. Errors
     * thrown inside the try are rethrown as RfidReaderException; otherwise the last module result
     * decides whether to throw.
     */
    @Override
	public void writeTagData(String filterStr, int bank, int wordOffset, String password, String dataStr) throws RfidReaderException {
		// Empty or null filter or data return silently without writing.
		if (filterStr == null || filterStr.isEmpty() || dataStr == null || dataStr.isEmpty())
			return;
		READER_ERR result = MT_OK_ERR;
		TagFilter_ST tagfilter = getFilter(filterStr);
		if (!setFilter(tagfilter)) {
			Log.e(TAG, "Failed to set Filter before writing tag data!");
			throw new RfidReaderException("Failed to set Filter before writing tag data!");
		}
		try {
			byte[] dataBuff = hexStrToBytes(dataStr);
			byte[] ppwd;
			if(password == null)
				ppwd = new byte[4];
			else
				ppwd = hexStrToBytes(password);
			// Up to four attempts with a 1000 ms module timeout each and no pause between them;
			// dataBuff.length is in bytes.
			int trycount = CMD_TRY_MAX_COUNT;
			do {
				result = mSilionSerialReader.WriteTagData(1, (char) bank, wordOffset, 
												dataBuff, dataBuff.length, ppwd, (short)1000);
			} while(--trycount > 0 && result != MT_OK_ERR);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RfidReaderException(e.getMessage());
		} finally {
			clearFilter();
		}
		// Checked after the finally, so the filter is already cleared when this throws.
		if(result != MT_OK_ERR) {
			Log.e(TAG, "writeTagData()    " + result.toString());
			throw new RfidReaderException(result.toString());
		}
	}

    private void setOperatingAntenna(int antennaId) throws RfidReaderException {
        setParam(ParamNames.Reader_Tagop_Antenna, antennaId);
    }

    /**
     * Builds an EPC-bank filter from a hex string, with the length given in bits and matching
     * starting at address 32. A 12-byte EPC filter gives flen 96.
     */
    private TagFilter_ST getFilter(String filter) throws RfidReaderException {
        byte[] filterBuffer = hexStrToBytes(filter);
        TagFilter_ST ft = mSilionSerialReader.new TagFilter_ST();
        ft.fdata = filterBuffer;
        ft.flen = filterBuffer.length * 8;
        ft.bank = com.norrilin.Gen2.MemBankE.EPC.ordinal();
        ft.startaddr = 32;
        return ft;

    }

    /**
     * Parses pairs of hex digits. An odd-length string gets a trailing "0", so "ABC" becomes bytes
     * 0xAB, 0xC0. An empty string gives an empty array, and a non-hex pair throws.
     */
    private static byte[] hexStrToBytes(String data) throws RfidReaderException {
        if (data.length() % 2 != 0) data += "0";
        byte[] buf = new byte[data.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            String hex = data.substring(i * 2, i * 2 + 2);
            try {
                buf[i] = (byte) Integer.parseInt(hex, 16);
            } catch (Exception e) {
                throw new RfidReaderException("Hex string format error!");
            }
        }
        return buf;
    }

    /**
     * Unlike hexStrToBytes, an odd trailing character is dropped. The byte count must be even, so
     * "123456" gives 3 bytes and throws in bytesToShorts.
     */
    private static short[] hexStrToShorts(String data) throws RfidReaderException {
        byte[] buf = new byte[data.length() / 2];
        for (int i = 0; i < buf.length; i++) {
            String hex = data.substring(i * 2, i * 2 + 2);
            try {
                buf[i] = (byte) Integer.parseInt(hex, 16);
            } catch (Exception e) {
                throw new RfidReaderException("Hex string format error!");
            }
        }
        return bytesToShorts(buf);
    }

    /**
     * Packs byte pairs big-endian, so bytes 0x12, 0x34 become 0x1234; an odd count throws.
     */
    private static short[] bytesToShorts(byte[] dataArray) throws RfidReaderException {
        if (dataArray.length % 2 != 0) {
            throw new RfidReaderException("Hex string format error!");
        }
        short[] ret = new short[dataArray.length / 2];
        for (short i = 0; i < ret.length; i++) {
            ret[i] = (short) (dataArray[i * 2] & 0xff);
            ret[i] <<= 8;
            ret[i] = (short) (ret[i] | (dataArray[i * 2 + 1] & 0xff));
        }
        return ret;
    }

    /**
     * Maps the module's session number to the Gen2.Session at that ordinal. A number past the
     * enum, or a non-OK result, returns the first session.
     */
    @Override
    public Gen2.Session getSession() throws RfidReaderException {
        try {
            int[] session = new int[]{-1};
            READER_ERR res = mSilionSerialReader.ParamGet(Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, session);
            if (res == READER_ERR.MT_OK_ERR) {
                return session[0] < Gen2.Session.values().length ? Gen2.Session.values()[session[0]] : Gen2.Session.values()[0];
            } else {
                Log.e(TAG, "getSession()    " + res.toString());
            }
        } catch (Exception e) {
            throw new RfidReaderException(e.getMessage());
        }
        return Gen2.Session.values()[0];
    }

    /**
     * Sends the enum ordinal as the session number. A rejection is logged, not thrown.
     */
    @Override
    public void setSession(Gen2.Session session) throws RfidReaderException {
        try {
            int[] val = new int[]{session.ordinal()};
            READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_POTL_GEN2_SESSION, val);
            Log.i(TAG, "setSession s=" + session + " ret=" + res);
            if (res != READER_ERR.MT_OK_ERR) {
                Log.e(TAG, "setSession()    " + res.toString());
            }
        } catch (Exception e) {
            throw new RfidReaderException(e.getMessage());
        }
    }

    /**
     * Maps bank and lock type onto the module's lock object and lock code, then locks the matching
     * tag on antenna 1 with a 1000 ms timeout. A null or empty filter returns without doing
     * anything.
     */
    @Override
    public void lockTag(String filterStr, Gen2.LockBank lockArea, Gen2.LockType type, String password) throws RfidReaderException {
    	if (filterStr == null || filterStr.isEmpty())
    		return;
    	TagFilter_ST tagfilter = getFilter(filterStr);
		if (!setFilter(tagfilter)) {
			Log.e(TAG, "Failed to set Filter before locking tag!");
			throw new RfidReaderException("Failed to set Filter before locking tag!");
		}
        try {
        	Lock_Obj h_lOCK_OBJECT;
            Lock_Type h_lOCK_TYPE = null;
            // Each bank supports UNLOCK, TEMPORARY_LOCK and PERMANENT_LOCK. Any other type leaves
            // h_lOCK_TYPE null, so the value() call below throws and the catch turns it into
            // RfidReaderException.
            if (lockArea == Gen2.LockBank.ACCESS_PASSWORD) {
                h_lOCK_OBJECT = Lock_Obj.LOCK_OBJECT_ACCESS_PASSWD;
                if (type == Gen2.LockType.UNLOCK) {
                    h_lOCK_TYPE = Lock_Type.ACCESS_PASSWD_UNLOCK;
                } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                    h_lOCK_TYPE = Lock_Type.ACCESS_PASSWD_LOCK;
                } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                    h_lOCK_TYPE = Lock_Type.ACCESS_PASSWD_PERM_LOCK;
                }
            } else if (lockArea == Gen2.LockBank.KILL_PASSWORD) {
                h_lOCK_OBJECT = Lock_Obj.LOCK_OBJECT_KILL_PASSWORD;
                if (type == Gen2.LockType.UNLOCK) {
                    h_lOCK_TYPE = Lock_Type.KILL_PASSWORD_UNLOCK;
                } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                    h_lOCK_TYPE = Lock_Type.KILL_PASSWORD_LOCK;
                } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                    h_lOCK_TYPE = Lock_Type.KILL_PASSWORD_PERM_LOCK;
                }
            } else if (lockArea == Gen2.LockBank.EPC) {
                h_lOCK_OBJECT = Lock_Obj.LOCK_OBJECT_BANK1;
                if (type == Gen2.LockType.UNLOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK1_UNLOCK;
                } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK1_LOCK;
                } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK1_PERM_LOCK;
                }
            } else if (lockArea == Gen2.LockBank.TID) {
                h_lOCK_OBJECT = Lock_Obj.LOCK_OBJECT_BANK2;
                if (type == Gen2.LockType.UNLOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK2_UNLOCK;
                } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK2_LOCK;
                } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK2_PERM_LOCK;
                }
            } else if (lockArea == Gen2.LockBank.USER) {
                h_lOCK_OBJECT = Lock_Obj.LOCK_OBJECT_BANK3;
                if (type == Gen2.LockType.UNLOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK3_UNLOCK;
                } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK3_LOCK;
                } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                    h_lOCK_TYPE = Lock_Type.BANK3_PERM_LOCK;
                }
            } else {
                // Caught just below and rethrown as RfidReaderException with this message.
                throw new ReaderException("Wrong Bank");
            }
            // A null password is sent as four zero bytes; otherwise the hex string is parsed.
            byte[] pwd;
            if(password == null)
            	pwd = new byte[4];
            else
                pwd = hexStrToBytes(password);
            
            READER_ERR res = mSilionSerialReader.LockTag(1, (byte)h_lOCK_OBJECT.value(), 
            				(short)h_lOCK_TYPE.value(), pwd, (short)1000);
            if(res != READER_ERR.MT_OK_ERR) {
            	throw new RfidReaderException(res.toString());
            }
        } catch (Exception e) {
        	// Every failure in the try, including the RfidReaderException for a non-OK lock, is
        	// rewrapped with its message.
        	throw new RfidReaderException(e.getMessage());
        } finally {
            clearFilter();
        }
    }

    /**
     * The module value packs an enable flag in its upper nibble and the profile id in its low
     * nibble.
     */
    @Override
    public int getProfile() throws  RfidReaderException {
        int[] profileId = {-1};
        READER_ERR res = mSilionSerialReader.ParamGet( Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, profileId);
        if ( res != READER_ERR.MT_OK_ERR )
        {
            Log.e(TAG, "getProfile()    " + res.toString());
        }
        // For example 0x13 gives profile 3, while 0x03, with the flag clear, gives -1.
        if((profileId[0] & 0xF0) > 0){
            return profileId[0] & 0x0F;
        }else{
            return -1;
        }
    }

    /**
     * A rejection is only logged, so callers cannot tell whether the profile was applied.
     */
    @Override
    public void setProfile(int profileId) throws RfidReaderException {
        int[] profile = { profileId + 0x10 };//option    Bit 4 enables tag encoding configuration.
        // Bit 3-0 of option hold the profileID.
        READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_POTL_GEN2_TAGENCODING, profile);
        Log.i(TAG, "setProfile profileId=" + profileId + " ret=" + res);
        if ( res != READER_ERR.MT_OK_ERR )
        {
            Log.e(TAG, "setProfile()    " + res.toString());
        }

    }

    /**
     * True only when the module accepts the target value.
     */
    @Override
    public boolean setTarget(int target) {
    	int[] q = {target};
    	READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_POTL_GEN2_TARGET, q);
        Log.i(TAG, "setTarget target=" + target + " ret=" + res);
        if ( res.equals( READER_ERR.MT_OK_ERR ))
        {
           return  true;
        }
        return false;
    }

    /**
     * True only when the module accepts the Q value.
     */
    @Override
    public boolean setQ(int q) {
		int[] quality = {q};
		READER_ERR res = mSilionSerialReader.ParamSet(Mtr_Param.MTR_PARAM_POTL_GEN2_Q, quality);
		Log.i(TAG, "setQ q=" + q + " ret=" + res);
		if ( res.equals( READER_ERR.MT_OK_ERR ))
		{
			return  true;	
		}
		return  false;	
    }

    /**
     * Sets the test power and frequency through setCw, then switches the carrier on. Success is
     * judged from the reply's opcode byte, where 0 means failure. Every exception, including the
     * one thrown here, is rewrapped with its toString.
     */
    void startCarrierTest(int power, int freq) throws RfidReaderException {
        try {
            setCw(power, freq);
            MsgObj revobj = new MsgObj();
            byte[] b = new byte[1];
            b[0] = 1;				//0x1 carrier on. 0x0 clear test
            byte[] a = r2000pcmd.GetSendCmd(R2000_calibration.R2000cmd.carrier, b);
            int s = SendandRev(a, 1000, revobj);
            if (revobj.opCode[0] == 0)
                throw new RfidReaderException("Error");
        } catch (Exception e) {
            throw new RfidReaderException(e.toString());
        }

    }

    /**
     * Sends the carrier command with 0 to end the test, checking the reply's opcode as
     * startCarrierTest does.
     */
    void stopCarrierTest() throws RfidReaderException {
        try {
            MsgObj revobj = new MsgObj();
            byte[] b = new byte[1];
            b[0] = 0;    //0x1 carrier on. 0x0 clear test
            byte[] a = r2000pcmd.GetSendCmd(R2000_calibration.R2000cmd.carrier, b);
            int s = SendandRev(a, 1000, revobj);
            if (revobj.opCode[0] == 0)
                throw new RfidReaderException("Error");
        } catch (Exception e) {
            throw new RfidReaderException(e.toString());
        }
    }

    /**
     * Two framed commands: test power on antenna 1, then test frequency, with a one-second wait
     * between them. Either reply with opcode 0 throws.
     */
    private void setCw(int power, int freq) throws RfidReaderException {
        try {
            R2000_calibration.ENGTest_DATA engdata = r2000pcmd.new ENGTest_DATA((byte) R2000_calibration.SubCmd.SetTestAntPow.Value(), 1, power);
            byte[] str = r2000pcmd.GetSendCmd(R2000_calibration.R2000cmd.ENGTEST, engdata.ToByteData());
            MsgObj revobj = new MsgObj();
            int state = SendandRev(str, 1000, revobj);
            if (revobj.opCode[0] == 0)
                throw new RfidReaderException("Error");
        } catch (Exception e) {
            throw new RfidReaderException(e.toString());
        }
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // The frequency payload is four zero bytes followed by the bytes intTobytes makes from
            // freq.
            List<Byte> b = new ArrayList<Byte>();
            b.add((byte) 0x00);
            b.add((byte) 0x00);
            b.add((byte) 0x00);
            b.add((byte) 0x00);
            b.addAll(R2000_calibration.bytesTolistbytes(R2000_calibration.intTobytes(freq)));
            byte[] str = r2000pcmd.GetSendCmd(R2000_calibration.R2000cmd.SetTestFre, R2000_calibration.ListBtobytes(b));
            MsgObj revobj = new MsgObj();
            int state = SendandRev(str, 1000, revobj);
            if (revobj.opCode[0] == 0)
                throw new RfidReaderException("Error");
        } catch (Exception e) {
            throw new RfidReaderException(e.toString());
        }
    }

    /**
     * Sends one raw frame and reads the reply piece by piece into revobj: a header byte that must
     * be 0xFF, then length, opcode, two status bytes, dataLen payload bytes and a two-byte CRC. It
     * returns 0 only when the CRC matches; each failure returns a non-zero code.
     */
    private int SendandRev(byte[] str, int outMs, MsgObj revobj) {
        READER_ERR ret = READER_ERR.MT_OK_ERR;
        // Any non-zero send status aborts before reading.
        int snd = mSilionSerialReader.DataTransportSend(str, str.length, outMs);
        if (snd != 0)
            return 0xfefd;
        System.out.print("revd:");
        int rev = mSilionSerialReader.DataTransportRecv(revobj.soh, 1, 1000);
        System.out.print(Reader.bytes_Hexstr(revobj.soh));
        if (rev == -2 || rev == -3)
            return 0xfefd;
        else if (rev == -1)
            return READER_ERR.MT_IO_ERR.value();
        else if (rev == -4) {
            // This receive status triggers a flush and a liveness probe before giving up.
            if (FlushDummyData2Mod() !=  READER_ERR.MT_OK_ERR)
                return READER_ERR.MT_IO_ERR.value();
            READER_ERR appret = TestModLive();
            if (appret != READER_ERR.MT_OK_ERR)
                return 0xFEFE;
            return 0xfefd;
        } else {
            // A first byte other than 0xFF means the stream is not at a frame start, so the module
            // is flushed and the reply rejected.
            if ((revobj.soh[0] & 255) != 255) {
                if (FlushDummyData2Mod() !=  READER_ERR.MT_OK_ERR)
                    return READER_ERR.MT_IO_ERR.value();
                return 0xfefd;
            } else {
                rev = mSilionSerialReader.DataTransportRecv(revobj.dataLen, 1, 1000);
                if (rev == -1)
                    return 0xfefd;
                System.out.print(Reader.bytes_Hexstr(revobj.dataLen));
                rev = mSilionSerialReader.DataTransportRecv(revobj.opCode, 1, 1000);
                if (rev == -1)
                    return 0xfefd;
                System.out.print(Reader.bytes_Hexstr(revobj.opCode));
                rev = mSilionSerialReader.DataTransportRecv(revobj.status, 2, 1000);
                if (rev == -1)
                    return 0xfefd;
                System.out.print(Reader.bytes_Hexstr(revobj.status));
                // The payload read is skipped when the length byte is not positive.
                if (revobj.dataLen[0] > 0) {
                    rev = mSilionSerialReader.DataTransportRecv(revobj.data, revobj.dataLen[0], 1000);
                    if (rev == -1)
                        return 0xfefd;
                    byte[] d = new byte[revobj.dataLen[0]];
                    System.arraycopy(revobj.data, 0, d, 0, revobj.dataLen[0]);
                    System.out.print(Reader.bytes_Hexstr(d));
                }
                rev = mSilionSerialReader.DataTransportRecv(revobj.crc, 2, 1000);
                if (rev == -1)
                    return 0xfefd;
                System.out.println(Reader.bytes_Hexstr(revobj.crc));

                // The received CRC is high byte first, combined into a short for comparison.
                short c = (short) ((revobj.crc[0] & 255) << 8 | revobj.crc[1] & 255);
                // Computed over the length, opcode, status and payload bytes from getcheckcrcdata;
                // a mismatch flushes and rejects the frame.
                int cc = R2000_calibration.calcCrc_short(revobj.getcheckcrcdata());
                if (cc != c) {
                    if (FlushDummyData2Mod() !=  READER_ERR.MT_OK_ERR)
                        return READER_ERR.MT_IO_ERR.value();
                    else
                        return 0xfefd;
                } else {
                    if (ret != READER_ERR.MT_OK_ERR) {
                        if (FlushDummyData2Mod() !=  READER_ERR.MT_OK_ERR)
                            return READER_ERR.MT_IO_ERR.value();
                    }
                    return 0;
                }
            }
        }
    }

    /**
     * Sends a 255-byte buffer, two fixed leading bytes and then zeros, with a 2000 ms timeout.
     */
    READER_ERR FlushDummyData2Mod() {
        READER_ERR ret = READER_ERR.MT_OK_ERR;
        byte[] flushBytes = new byte[255];
        flushBytes[0] = -1;
        flushBytes[1] = -6;
        for (int i = 2; i < 255; i++)
            flushBytes[i] = 0;
        int snd = mSilionSerialReader.DataTransportSend(flushBytes, 255, 2000);
        return ret;
    }

    /**
     * Sends a short probe and reads a 5-byte header, then header[1]+2 more bytes. It fails only on
     * a -1 receive.
     */
    READER_ERR TestModLive() {
        READER_ERR ret = READER_ERR.MT_OK_ERR;
        byte[] probeCmd = new byte[5];
        probeCmd[0] = -1;
        probeCmd[1] = 0;
        probeCmd[2] = (byte) 3;
        probeCmd[3] = (byte) 29;
        probeCmd[4] = (byte) 12;
        byte[] header = new byte[50];
        byte[] body = new byte[50];
        mSilionSerialReader.DataTransportSend(probeCmd, 5, 1000);
        int rev = mSilionSerialReader.DataTransportRecv(header, 5, 1000);
        if (rev == -1)
            return READER_ERR.MT_CMD_FAILED_ERR;
        rev = mSilionSerialReader.DataTransportRecv(body, header[1] + 2, 1000);
        if (rev == -1)
            return READER_ERR.MT_CMD_FAILED_ERR;
        return ret;
    }

    /**
     * Table-driven 16-bit CRC that processes each byte as its high nibble then its low nibble,
     * starting from 0xFFFF. Each step indexes the 16-entry table with the top four bits of the
     * running value.
     */
    private static short calcCrc(byte[] b, int offset, int count) {
        int crc = 0xFFFF;
        for (int i = offset; i < offset + count; i++) {
            // The & 0x0F keeps only the nibble, so sign extension of negative bytes does not reach
            // the shift.
            int shifted = crc << 4 | (b[i] >> 4 & 0x0F);
            crc = (crcTable[crc >> 12] ^ shifted) & 0xFFFF;
            shifted = crc << 4 | (b[i] >> 0 & 0x0F);
            crc = (crcTable[crc >> 12] ^ shifted) & 0xFFFF;
        }
        return (short) crc;
    }

    /**
     * One entry per 4-bit value, as calcCrc's nibble indexing requires.
     */
    private static int[] crcTable = {
            0x0000,0x1021,0x2042,0x3063,0x4084,0x50A5,0x60C6,0x70E7,
            0x8108,0x9129,0xA14A,0xB16B,0xC18C,0xD1AD,0xE1CE,0xF1EF,
    };

    /**
     * Sums b[begin] up to but not including b[end] and keeps the low byte. Signed bytes give the
     * same low byte as unsigned ones: 0x80 and 0x90 sum to -240, whose low byte is 0x10, as is
     * 0x110's.
     */
    private byte calSubCrc(byte[] b, int begin, int end) {
        int iSum = 0;

        for (int i = begin; i < end; i++) {
            iSum += b[i];
        }

        return (byte) (iSum & 0xFF);
    }

    /**
     * Two lowercase hex digits per byte with a leading zero when needed, so bytes 0x0A, 0xFF
     * become "0aff".
     */
    public static String toHexString(byte[] data) {
        StringBuilder buff = new StringBuilder();
        for (byte b : data) {
            int i = b & 255;
            if (i < 16) buff.append("0");
            buff.append(Integer.toHexString(i));
        }

        return buff.toString();
    }

    /**
     * Polls the module every 50 ms while continuous reading runs, collecting the waiting tags and
     * passing them to the listener on this thread.
     */
    private class FetchThread extends Thread {
        /**
         * Cleared from other threads by startFetchThread and stopFetchThread.
         */
        private boolean mRun = true;

        @Override
        public void run() {
            super.run();

            // Also ends when release() nulls the reader.
            while (mRun && mSilionSerialReader != null) {
                try {
                    int[] TagsCount = new int[1];
                    TagsCount[0] = 0;
                    READER_ERR result = mSilionSerialReader.AsyncGetTagCount(TagsCount);
                    // mRun is checked again after the count call, so a stop requested meanwhile
                    // skips delivery.
                    if (mRun && result == MT_OK_ERR) {
                        List<TAGINFO> devlist = new ArrayList<>();
                        for (int i = 0; i < TagsCount[0]; i++) {
                            TAGINFO devinfo = mSilionSerialReader.new TAGINFO();
                            if (mSilionSerialReader.AsyncGetNextTag(devinfo) == READER_ERR.MT_OK_ERR) {
                                devlist.add(devinfo);
                            } else {
                                break;
                            }
                        }
                        // Called even when no tags were waiting, with an empty array.
                        if (mTagReadListener != null) {
                            mTagReadListener.onTagRead(convertTagReadDatas(devlist));
                        }
                    }
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } catch (NullPointerException e) {
                    // The reader was nulled mid-iteration by release(), so the loop ends instead
                    // of retrying.
                    Log.e(TAG, "Reader is null!");
                    break;
                }
            }
        }
    }
}
