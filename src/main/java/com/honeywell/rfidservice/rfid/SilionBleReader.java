/*
 * Adapts an underlying Reader to the RawReader interface, turning inventory, tag memory access,
 * lock, kill and parameter calls into that Reader's API and rethrowing its ReaderException as
 * RfidReaderException. Inventory goes through makeReadPlan and setReadPlan before a blocking Read
 * or an asynchronous start, and results pass through convertTagReadDatas, which narrows them to a
 * single EPC when setLocateEPC has turned on locate mode. A background HandlerThread runs
 * transceiver resets, requested after five empty blocking reads in a row or when no asynchronous
 * callback delivered tags within 1500 ms before stopRead. Region and hop-table changes are also
 * sent as a frequency bit-mask command over the Bluetooth or USB link, and raw carrier-test frames
 * with computed checksums can be written over Bluetooth. release must be the last call, since it
 * nulls the Reader reference that most methods dereference.
 */
package com.honeywell.rfidservice.rfid;

import android.os.Handler;
import android.os.HandlerThread;

import com.miderix.api.cls.Comm_Bluetooth;
import com.drarilor.inf.Communication;
import com.honeywell.HoneyCMDHelper;
import com.honeywell.rfidservice.Common;
import com.honeywell.rfidservice.utils.Log;
import com.norrilin.AntPower;
import com.norrilin.DataListener;
import com.norrilin.Functional;
import com.norrilin.ParamNames;
import com.norrilin.Reader;
import com.norrilin.ReaderException;
import com.norrilin.SimpleReadPlan;
import com.norrilin.TagProtocol;
import com.peltanex.UsbCommunication;

import java.util.ArrayList;
import java.util.List;

/**
 * Silion reader implementation.
 */
public class SilionBleReader implements RawReader {

    private static final String TAG = "RfidReader";
    /**
     * Number of attempts made by readTagData, writeTagData, lockTag and killTag: with 2, the first
     * ReaderException is retried and the second is rethrown as RfidReaderException.
     */
    private static final int CMD_TRY_MAX_COUNT = 2;

    /**
     * Access password that setPassword applies when the caller passes null.
     */
    private static final String DEFAULT_ACCESS_PWD = "00000000";

    /**
     * Wrapped reader; it is null after release, so available then returns false and a reset task
     * that is already running skips the call.
     */
    private Reader mSilionReader;
    /**
     * Adapter that the first setOnTagReadListener call registers with the Reader; later calls
     * reuse it and only swap mTagReadListener, so the Reader keeps a single registration.
     */
    private DataListener mSilionListener;
    private OnTagReadListener mTagReadListener;
    private ReadTagListener locateListener;
    /**
     * True exactly when locateEPC is non-empty; setLocateEPC sets both fields together.
     */
    private boolean isLocating;
    /**
     * Compared by exact string equality with each tag's getEpcHexStr in convertTagReadDatas.
     */
    private String locateEPC = "";
    /**
     * Time of the last flash write that passed the 50 ms gate in writeFreqsToFlash; it starts at
     * 0, so the first write always passes.
     */
    private long mPrevWriteTime;

    /**
     * Dedicated looper thread so transceiver resets run away from the caller's thread and the data
     * callback thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    /**
     * Count of consecutive blocking reads that returned no tags; reaching 5 posts a reset and
     * starts the count again.
     */
    private int mDataValidCheckCount = 0;
    /**
     * Start time of the current asynchronous inventory: 0 before any read, set to the current time
     * by read, set to -1 by the first callback that delivers tags, and checked by stopRead.
     */
    private long mDataValidCheckTime = 0L;

    public SilionBleReader(Reader reader) {
        this.mSilionReader = reader;

        // The thread is started here and only quit in release, so every instance owns one running
        // looper until released.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Release SilionBleReader.
     */
    @Override
    public void release() {
        // Quitting the looper discards pending reset tasks, and anything posted to mHandler
        // afterwards is not run.
        mHandlerThread.quit();
        mHandler.removeCallbacks(null);

        setSilionReader(null);
        mTagReadListener = null;
        locateListener = null;
        isLocating = false;
    }

    private void setSilionReader(Reader reader) {
        this.mSilionReader = reader;
    }

    @Override
    public boolean available() {
        return mSilionReader != null ? true : false;
    }

    @Override
    public TagReadData[] syncRead(int size) {
        // TagAdditionData.NONE makes makeReadPlan return null, which setReadPlan replaces with a
        // plan on antenna 1 without an extra memory read.
        return syncRead(TagAdditionData.NONE, size);
    }

    @Override
    public TagReadData[] syncRead(TagAdditionData additionData, int size) {
        return syncRead(makeReadPlan(additionData), size);
    }

    private TagReadData[] syncRead(SimpleReadPlan plan, int size) {
        // The plan is pushed to the reader before every read because any earlier read may have
        // left a different plan in place.
        setReadPlan(plan);

        try {

            // The antenna port check is switched off before each blocking read; a failure here
            // lands in the catch below and yields an empty result.
            mSilionReader.paramSet(ParamNames.Reader_Antenna_CheckPort, false);

            // size is passed unchanged to Reader.Read.
            com.norrilin.TagReadData[] readDatas = mSilionReader.Read(size);
            if(readDatas == null) {
                Log.e(TAG, "=== com.norrilin.Reader.Read() return null! ===");
                return new TagReadData[0];
            }

            // Example: four empty reads raise the count to 4, a fifth empty read makes it 5, which
            // posts a reset and sets it back to 0; any read with at least one tag resets the count
            // at once.
            if(readDatas.length > 0) {
                mDataValidCheckCount = 0;
            }else{
                mDataValidCheckCount++;
            }
            if(mDataValidCheckCount >= 5) {
                mDataValidCheckCount = 0;
                resetRfTransceiver();
            }

            // In locate mode the converted result has at most one entry.
            return convertTagReadDatas(readDatas);
        } catch (ReaderException e) {
            e.printStackTrace();
            return new TagReadData[0];
        }
    }

    @Override
    public boolean read() {
        // Every TagReadOption field is enabled for the no-argument variant.
        TagReadOption option = new TagReadOption();
        option.setReadCount(true);
        option.setRssi(true);
        option.setFrequency(true);
        option.setAntennaId(true);
        option.setTimestamp(true);
        option.setProtocol(true);
        option.setData(true);

        // The addition data is looked up by name; unless it is one of the four banks handled in
        // makeReadPlan, the plan falls back to antenna 1 only.
        return read(TagAdditionData.get("None"), option);
    }

    @Override
    public boolean read(TagReadOption option) {
        return read(TagAdditionData.NONE, option);
    }

    @Override
    public boolean read(TagAdditionData additionData, TagReadOption option){
        return read(makeReadPlan(additionData), option);
    }

    private boolean read(SimpleReadPlan plan, TagReadOption option){
        // The locate listener hears about the start before the reader begins inventory.
        if(isLocating && locateListener != null){
            locateListener.onStartLocateTag();
        }

        setReadPlan(plan);

        // Start time that stopRead compares against; the data listener replaces it with -1 once
        // tags arrive.
        mDataValidCheckTime = System.currentTimeMillis();
        // A return code of 0 from AsyncStartReading counts as success; any other code gives false.
        return (mSilionReader.AsyncStartReading(option.getSilionOption()) == 0);
    }

    @Override
    public boolean stopRead() {
        if(isLocating && locateListener != null){
            locateListener.onStopLocateTag();
        }

        int ret = mSilionReader.AsyncStopReading();

        // Example: read at t and stop at t+2000 with no tag callback in between gives 2000 > 1500,
        // so a reset is posted; stopping at t+1000, or after tags set the value to -1, posts
        // nothing.
        if(mDataValidCheckTime > 0L) {
            long currentTime = System.currentTimeMillis();
            if((currentTime - mDataValidCheckTime) > 1500L) {
                resetRfTransceiver();
            }
        }

        return ret == 0 ? true : false;
    }

    @Override
    public void setOnTagReadListener(OnTagReadListener listener) {
        // The listener field is swapped on every call, while the Reader-side adapter is created
        // and registered once.
        this.mTagReadListener = listener;
        if(mSilionListener == null) {
            mSilionListener = new DataListener() {
                @Override
                public void ReadData(com.norrilin.TagReadData[] trDatas) {
                    if(trDatas == null) {
                        Log.e(TAG, "=== com.norrilin.DataListener return null! ===");
                        return;
                    }
                    // Conversion runs on the Reader's callback thread, and locate filtering in
                    // convertTagReadDatas can hand the listener an empty array.
                    if(trDatas.length > 0 && mTagReadListener != null){
                        mTagReadListener.onTagRead(convertTagReadDatas(trDatas));
                        if(mDataValidCheckTime > 0L) {
                            // -1 records that tags were seen, so the next stopRead skips the
                            // reset.
                            mDataValidCheckTime = -1L;
                        }
                    }

                    // This fires once per callback outside locate mode; when mTagReadListener is
                    // set, convertTagReadDatas has also called onInventoryTag once per tag.
                    if(trDatas.length > 0 && locateListener != null) {
                        if (locateEPC == null || locateEPC.isEmpty()) {
                            locateListener.onInventoryTag();
                        }
                    }
                }
            };

            // Registered only here; removeOnTagReadListener clears the field but leaves this
            // adapter attached.
            mSilionReader.addDataListener(mSilionListener);
        }
    }

    @Override
    public void removeOnTagReadListener(OnTagReadListener listener) {
        // The argument is ignored, and the current listener is cleared whatever was passed.
        this.mTagReadListener = null;
    }

    @Override
    public void setTagReadListener(ReadTagListener listener){
        locateListener = listener;
    }

    @Override
    public void removeTagReadListener(ReadTagListener listener){
        locateListener = null;
    }

    /**
     * Wraps each Reader tag in a TagReadData and, depending on isLocating, either reports per-tag
     * inventory or picks out the tag whose EPC equals locateEPC and reports its RSSI.
     */
    private TagReadData[] convertTagReadDatas(com.norrilin.TagReadData[] trDatas) {
        TagReadData[] readDatas = new TagReadData[trDatas.length];
        // Holds only the matching tag, so if several entries match, the last one wins.
        TagReadData[] locateTagReadData = new TagReadData[1];

        for(int i = 0 ; i < trDatas.length ; i++) {
            readDatas[i] = new TagReadData(trDatas[i]);

            if(isLocating){ //Locate mode
                if(readDatas[i].getEpcHexStr().equals(locateEPC)){
                    locateTagReadData[0] = new TagReadData(trDatas[i]);
                    if(locateListener != null){
                        // Integer division truncates toward zero, e.g. an RSSI of -125 over a read
                        // count of 2 gives -62.
                        int rssi = readDatas[i].getRssi() / readDatas[i].getReadCount();
                        locateListener.onLocateTagRead(rssi);
                    }
                }
            }else{
                if(locateListener != null){
                    locateListener.onInventoryTag();
                }
            }
        }

        // In locate mode, a batch with no matching EPC returns an empty array rather than the full
        // batch.
        if(isLocating) {
            if (locateTagReadData[0] != null) {
                return locateTagReadData;
            } else {
                return new TagReadData[0];
            }
        }else
            return readDatas;
    }

    private void setReadPlan(SimpleReadPlan plan) {
        // A null plan, as makeReadPlan returns for NONE or unknown types, becomes a plan on
        // antenna 1 only.
        if(plan == null) {
            int[] antennas  = new int[1];
            antennas[0] = 1;
            plan = new SimpleReadPlan(antennas); // set the plan.
        }

        try {
            // A failure is only printed, so the following read proceeds with whatever plan the
            // reader already had.
            mSilionReader.paramSet(ParamNames.Reader_Read_Plan, plan);
        } catch (ReaderException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each memory-bank choice to a Gen2 bank, a start word and a word count, which are read
     * along with each inventoried tag.
     */
    private SimpleReadPlan makeReadPlan(TagAdditionData dataType) {
        Log.d(TAG, "makeReadPlan()    dataType = " + dataType);
        com.norrilin.Gen2.MemBankE bank = null;
        int adr = 0, cnt = 0;

        int[] antennas  = new int[1];
        antennas[0] = 1;

        // Example: TID_BANK reads 6 words from word 0, and RESERVED_BANK reads 2 words from word
        // 2.
        if(dataType == TagAdditionData.TID_BANK) {
            bank = com.norrilin.Gen2.MemBankE.TID;
            adr = 0;
            cnt = 6;
        }else if(dataType == TagAdditionData.USER_BANK) {
            bank = com.norrilin.Gen2.MemBankE.USER;
            adr = 0;
            cnt = 32;
        }else if(dataType == TagAdditionData.EPC_BANK) {
            bank = com.norrilin.Gen2.MemBankE.EPC;
            adr = 2;
            cnt = 6;
        }else if(dataType == TagAdditionData.RESERVED_BANK) {
            bank = com.norrilin.Gen2.MemBankE.RESERVED;
            adr = 2;
            cnt = 2;
        }else{
            // Any other type, including NONE, gives null, and setReadPlan substitutes its
            // antenna-1 default.
            return null;
        }

        com.norrilin.Gen2.ReadData addition = new com.norrilin.Gen2.ReadData(bank, adr, (byte) cnt);
        // The plan uses antenna 1, the Gen2 protocol and no tag filter, with the bank read
        // attached as addition data.
        SimpleReadPlan plan = new SimpleReadPlan(antennas, TagProtocol.TagProtocolE.Gen2, null, addition, 10);

        return plan;
    }

    @Override
    public int[] getFreqHopTable() throws RfidReaderException {
        // getParam wraps read failures in RfidReaderException; the result is cast to int[].
        return (int[]) getParam(ParamNames.Reader_Region_HopTable);
    }

    @Override
    public int[] getEntireFreqHopTable(Region region){
        // Comes from the static FreqHopTable for the region, not from the reader.
        return FreqHopTable.get(region);
    }

    @Override
    public void setFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        // The table is applied first, so if setParam throws, nothing is written to flash.
        doSetFreqHopTable(freqList);
        writeFreqsToFlash(freqList);
    }

    private void doSetFreqHopTable(List<Integer> freqList) throws RfidReaderException {
        Log.d(TAG, "doSetFreqHopTable()    list size = " + freqList.size());
        int[] hopTable = new int[freqList.size()];
        for(int i = 0 ; i < freqList.size() ; i++) {
            hopTable[i] = freqList.get(i);
        }
        setParam(ParamNames.Reader_Region_HopTable, hopTable);
    }

    private void writeFreqsToFlash(List<Integer> freqList){
        Log.d(TAG, "======== writeFreqsToFlash() ========");

        long currentTime = System.currentTimeMillis();
        // Calls within 50 ms of the last accepted write return silently, e.g. a write at 1000 ms
        // blocks a call at 1030 ms but not one at 1060 ms.
        if((currentTime - mPrevWriteTime) < 50L) {
            return;
        }
        mPrevWriteTime = currentTime;

        //first byte is regionId, followed by one bit per available freq
        int cmdLength = FreqHopTable.ALL_AVAILABLE.length / 8 + (FreqHopTable.ALL_AVAILABLE.length % 8 != 0 ? 1 : 0) + 1;
        // Example: 50 available frequencies need 6 full mask bytes plus one partial byte, and the
        // region byte makes the length 8.
        byte[] freqFlag = new byte[cmdLength];
        // Common.regionId must already hold the new region here, which is why setRegion updates it
        // before calling this method.
        freqFlag[0] = (byte) (Common.regionId);
        for(int i = 0; i < FreqHopTable.ALL_AVAILABLE.length; i++){
            int availableFreq = FreqHopTable.ALL_AVAILABLE[i];
            boolean findFreq = false;
            for(Integer freq : freqList){
                // freq is unboxed, so values are compared, not Integer identities.
                if(freq == availableFreq){
                    findFreq = true;
                    break;
                }
            }
            // Frequency index i maps to bit i%8 of byte 1+i/8, least significant bit first, e.g. i
            // = 10 sets 0x04 in byte 2.
            int arrayIdx = 1 + i/8;
            int byteOffset = i % 8;
            if(findFreq){
                Log.d(TAG, "Found freq: "+availableFreq + "    array idx : " + arrayIdx + "    byte offset : " + byteOffset);
                freqFlag[arrayIdx] |= 1 << byteOffset;
            }
        }
        Communication cs = mSilionReader.getCommunication();
        // Exact class matching means subclasses do not match; with any other communication type
        // nothing is sent, but the frame is still logged.
        if(cs.getClass().equals(Comm_Bluetooth.class)){
            Comm_Bluetooth commBluetooth = (Comm_Bluetooth) cs;

            commBluetooth.wirteFlash(freqFlag);
        }else if(cs.getClass().equals(UsbCommunication.class)){
            UsbCommunication commUsb = (UsbCommunication) cs;

            commUsb.writeCommand(freqFlag);
        }

        // The frame is logged even when no write took place.
        Log.hexViewer(TAG, freqFlag);
    }

    /**
     * Converts library antenna power entries into AntennaPower, and null or empty input gives an
     * empty array.
     */
    private static AntennaPower[] toHonAntPowerArray(AntPower[] antPowerList) {
        if(antPowerList == null || antPowerList.length == 0) {
            return new AntennaPower[0];
        }

        AntPower antPower;

        AntennaPower[] antPowerList2 = new AntennaPower[antPowerList.length];
        for(int i = 0 ; i < antPowerList.length ; i++) {
            antPower = antPowerList[i];
            antPowerList2[i] = new AntennaPower(antPower.Antid(), antPower.Readpower(), antPower.Writepower());
        }
        return antPowerList2;
    }

    /**
     * Inverse of toHonAntPowerArray; null or empty input likewise gives an empty array.
     */
    private static AntPower[] toSilionAntPowerArray(AntennaPower[] antPowerList) {
        if(antPowerList == null || antPowerList.length == 0) {
            return new AntPower[0];
        }

        AntennaPower antPower;

        AntPower[] antPowerList2 = new AntPower[antPowerList.length];
        for(int i = 0 ; i < antPowerList.length ; i++) {
            antPower = antPowerList[i];
            antPowerList2[i] = new AntPower(antPower.id, antPower.readPower, antPower.writePower);
        }
        return antPowerList2;
    }

    @Override
    public AntennaPower[] getAntennaPower() throws RfidReaderException {
        return toHonAntPowerArray((AntPower[]) getParam(ParamNames.Reader_Perma_Radio_PortPowerList));
    }

    @Override
    public void setAntennaPower(AntennaPower[] antPowerList) throws RfidReaderException {
        AntPower[] antPowerList2 = toSilionAntPowerArray(antPowerList);
        // An empty or null list sends nothing and raises no error.
        if(antPowerList2.length > 0) {
            setParam(ParamNames.Reader_Perma_Radio_PortPowerList, antPowerList2);
        }
    }

    @Override
    public Region getRegion() throws RfidReaderException {
        // Common.regionId holds the index last stored by setRegion; it is preferred only when it
        // maps to the same underlying region the reader reports, and -1 means it is unset.
        com.norrilin.Region.RegionE silionRegion = (com.norrilin.Region.RegionE) getParam(ParamNames.Reader_Region_Id);
        if(Common.regionId != -1 && Common.regionId < Region.values().length) {
            Region region = Region.values()[Common.regionId];
            if(region.getSilionRegion() == silionRegion) {
                return region;
            }
        }
        // Otherwise the reader's region is mapped back through Region.getHonRegion.
        return Region.getHonRegion(silionRegion);
    }

    private void doSetRegion(Region region) throws RfidReaderException {
        Log.d(TAG, "doSetRegion(" + region + ")");
        setParam(ParamNames.Reader_Region_Id, region.getSilionRegion());
    }

    @Override
    public void setRegion(Region region) throws RfidReaderException {
        Log.d(TAG, "setRegion(" + region + ")");
        doSetRegion(region);

        // Stored before the hop-table steps because writeFreqsToFlash writes this index as the
        // first byte of its frame.
        Common.regionId = Region.getIndex(region);

        // The full frequency table of the region is used, so any hop table customized earlier is
        // replaced.
        int[] entireFreqHopTable = getEntireFreqHopTable(region);
        ArrayList<Integer> freqList = new ArrayList<Integer>();
        for(int freq : entireFreqHopTable) {
            freqList.add(freq);
        }

        // NA, Europe and China skip applying the hop table; the freqs are still written to flash.
        if(region != Region.NA && region != Region.Europe && region != Region.China) {
            doSetFreqHopTable(freqList); // set RFID params immediately
        }
        // Also subject to the 50 ms gate, so a setRegion right after another flash write does not
        // reach flash.
        writeFreqsToFlash(freqList); // write freqs to flash only
    }

    @Override
    public void setRegion(String region) throws RfidReaderException {
        setRegion(Region.get(region));
    }

    @Override
    public String getHardwareVersion() throws RfidReaderException {
        return (String) getParam(ParamNames.Reader_Version_Hardware);
    }

    @Override
    public String getSoftwareVersion() throws RfidReaderException {
        return (String) getParam(ParamNames.Reader_Version_Software);
    }

    @Override
    public float getTemperature() throws RfidReaderException {
        // The parameter is read as an Integer and widened to float, so the result never has a
        // fractional part.
        return ((Integer) getParam(ParamNames.Reader_Radio_Temperature)).intValue();
    }

    /**
     * A null password becomes DEFAULT_ACCESS_PWD; a ReaderException from Gen2Password or setParam
     * surfaces as RfidReaderException.
     */
    private void setPassword(String password) throws RfidReaderException {
        try {
            if(password == null) {
                password = DEFAULT_ACCESS_PWD;
            }

            com.norrilin.Gen2.Gen2Password pwd = new com.norrilin.Gen2.Gen2Password(password);
            setParam(ParamNames.Reader_Gen2_AccessPassword, pwd);

        } catch (ReaderException e) {
            throw new RfidReaderException(e.GetMessage());
        }
    }

    @Override
    public String readTagData(String epc, int memoryBank, int wordPtr, int wordCount, String password) throws RfidReaderException {
        // Tag memory operations run on antenna 1 with the access password set before the EPC
        // filter is built.
        setOperatingAntenna(1);
        setPassword(password);
        // The filter is built outside the retry loop, so a malformed EPC fails at once without a
        // retry.
        com.norrilin.Gen2.Gen2TagFilter filter = getFilter(epc);

        int tryCount = CMD_TRY_MAX_COUNT;
        while(true) {
            try {
                // memoryBank is used as an ordinal into MemBankE; an out-of-range value throws
                // ArrayIndexOutOfBoundsException, which the loop does not catch.
                com.norrilin.Gen2.MemBankE bank = com.norrilin.Gen2.MemBankE.values()[memoryBank];
                short[] data = mSilionReader.ReadTagMemWords(filter, bank, wordPtr, wordCount);
                // The words read are returned as one hex string.
                return Functional.shorts_HexStr(data);

            } catch (ReaderException e) {
                // Trace: the first failure leaves tryCount at 1 and loops again, and the second
                // leaves 0 and rethrows the latest message.
                tryCount--;
                if (tryCount < 1) {
                    throw new RfidReaderException(e.GetMessage());
                }
                continue;
            }
        }
    }

    @Override
    public void writeTagData(String epc, boolean lock, Gen2.LockBank lockAction, Gen2.LockType lockType, int bank, int offset, String password, String data) throws RfidReaderException {
        // When lock is true, bank, offset and data are ignored, and only lockAction and lockType
        // matter.
        if(lock) {
            lockTag(epc, lockAction, lockType, password);
        }else{
            writeTagData(epc, bank, offset, password, data);
        }
    }

    @Override
    public void writeTagData(String epc, int memoryBank, int wordPtr, String password, String data) throws RfidReaderException {
        setOperatingAntenna(1);
        setPassword(password);
        com.norrilin.Gen2.Gen2TagFilter filter = getFilter(epc);

        int tryCount = CMD_TRY_MAX_COUNT;
        while(true) {
            try{
                com.norrilin.Gen2.MemBankE bank = com.norrilin.Gen2.MemBankE.values()[memoryBank];
                // A hex format error is an RfidReaderException, not a ReaderException, so it
                // escapes the loop without a retry.
                short[] dataAry = hexStrToShorts(data);
                mSilionReader.WriteTagMemWords(filter, bank, wordPtr, dataAry);
                return;
            }catch (ReaderException e) {
                tryCount--;
                if(tryCount < 1) {
                    throw new RfidReaderException(e.GetMessage());
                }
                continue;
            }
        }
    }

    private void setOperatingAntenna(int antId) throws RfidReaderException {
        setParam(ParamNames.Reader_Tagop_Antenna, antId);
    }

    private com.norrilin.Gen2.Gen2TagFilter getFilter(String epc)  throws RfidReaderException {
        byte[] data = hexStrToBytes(epc);
        // The filter matches the EPC bank from bit 32, where the EPC follows the CRC and PC words
        // in Gen2 EPC memory, over the whole supplied length, e.g. 24 hex digits give 12 bytes and
        // 96 bits.
        return new com.norrilin.Gen2.Gen2TagFilter(com.norrilin.Gen2.MemBankE.EPC, 32, data, data.length*8);
    }

    private static byte[] hexStrToBytes(String hexStr) throws RfidReaderException {
        // An odd-length string is padded with a trailing 0, e.g. "ABC" becomes bytes 0xAB and
        // 0xC0.
        if(hexStr.length() % 2 != 0) {
            hexStr = hexStr + "0";
        }

        byte[] b = new byte[hexStr.length()/2];
        for(int i = 0 ; i < b.length ; i++) {
            try {
                // A non-hex pair such as "G1" makes parseInt throw, which is reported as a format
                // error.
                b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
            } catch (Exception e) {
                throw new RfidReaderException("Hex string format error!");
            }
        }

        return b;
    }

    /**
     * Turns hex text into bytes without padding, then packs them into 16-bit words, e.g.
     * "12AB34CD" gives 0x12AB and 0x34CD.
     */
    private static short[] hexStrToShorts(String hexStr) throws RfidReaderException {
        byte[] b = new byte[hexStr.length()/2];
        for(int i = 0 ; i < b.length ; i++) {
            try {
                b[i] = (byte) Integer.parseInt(hexStr.substring(i * 2, i * 2 + 2), 16);
            } catch (Exception e) {
                throw new RfidReaderException("Hex string format error!");
            }
        }

        return bytesToShorts(b);
    }

    private static short[] bytesToShorts(byte[] bytes) throws RfidReaderException {
        // Words need byte pairs, so an odd byte count is rejected.
        if(bytes.length % 2 != 0) {
            throw new RfidReaderException("Hex string format error!");
        }

        short[] data = new short[bytes.length /2];
        for(short i = 0 ; i < data.length ; i++) {
            // Each byte is masked with 0xFF to stop sign extension, e.g. bytes 0x12 and 0xAB form
            // 0x12AB rather than a negative value.
            data[i] = (short) (0xFF & (int)bytes[i*2]);
            data[i] = (short) (data[i] << 8 | (0xFF & (int)bytes[i*2+1]));
        }

        return data;
    }

    @Override
    public Gen2.Session getSession() throws RfidReaderException {
        // The library session enum is mapped to the Gen2.Session type returned by this interface,
        // and setSession does the reverse.
        return Gen2.Session.getHonSession((com.norrilin.Gen2.SessionE) getParam(ParamNames.Reader_Gen2_Session));
    }

    @Override
    public void setSession(Gen2.Session session) throws RfidReaderException {
        Log.i(TAG, "setSession Session=" + session);
        setParam(ParamNames.Reader_Gen2_Session, Gen2.Session.getSilionSession(session));
    }

    @Override
    public void lockTag(String epc, Gen2.LockBank lockBank, Gen2.LockType type, String password) throws RfidReaderException {
        Log.d(TAG, "lockTag()    epc=" + epc + "    bank=" + lockBank + "    type=" + type);
        setOperatingAntenna(1);
        // Antenna 1 and the access password are set before the lock, matching the read and write
        // paths.
        setPassword(password);

        com.norrilin.Gen2.Gen2TagFilter filter = getFilter(epc);

        com.norrilin.Gen2.Gen2LockAction lockAction = null;

        // Each bank and lock type pair picks one Gen2LockAction constant; banks other than these
        // five throw "Wrong Bank" before any tag access.
        if(lockBank == Gen2.LockBank.ACCESS_PASSWORD) {
            if (type == Gen2.LockType.UNLOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.ACCESS_UNLOCK);
            } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.ACCESS_LOCK);
            } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.ACCESS_PERMALOCK);
            }

        }else if(lockBank == Gen2.LockBank.KILL_PASSWORD) {
            if (type == Gen2.LockType.UNLOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.KILL_UNLOCK);
            } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.KILL_LOCK);
            } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.KILL_PERMALOCK);
            }

        }else if(lockBank == Gen2.LockBank.EPC) {
            if (type == Gen2.LockType.UNLOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.EPC_UNLOCK);
            } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.EPC_LOCK);
            } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.EPC_PERMALOCK);
            }

        }else if(lockBank == Gen2.LockBank.TID) {
            if (type == Gen2.LockType.UNLOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.TID_UNLOCK);
            } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.TID_LOCK);
            } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.TID_PERMALOCK);
            }

        }else if(lockBank == Gen2.LockBank.USER) {
            if (type == Gen2.LockType.UNLOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.USER_UNLOCK);
            } else if (type == Gen2.LockType.TEMPORARY_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.USER_LOCK);
            } else if (type == Gen2.LockType.PERMANENT_LOCK) {
                lockAction = new com.norrilin.Gen2.Gen2LockAction(com.norrilin.Gen2.Gen2LockAction.USER_PERMALOCK);
            }

        }else{
            throw new RfidReaderException("Wrong Bank");
        }

        int tryCount = CMD_TRY_MAX_COUNT;
        while(true) {
            try {
                mSilionReader.LockTag(filter, lockAction);
                return;
            } catch (ReaderException e) {
                tryCount--;
                if (tryCount < 1) {
                    throw new RfidReaderException(e.GetMessage());
                }
                continue;
            }
        }

    }

    @Override
    public void killTag(String epc, String killPassword) throws RfidReaderException {
        // No access password is set here; the kill password goes straight into the KillTag call.
        setOperatingAntenna(1);

        com.norrilin.Gen2.Gen2TagFilter filter = getFilter(epc);

        byte[] pwd = hexStrToBytes(killPassword);
        // The first four bytes form a big-endian int, e.g. "12345678" gives 0x12345678; digits
        // past eight are ignored, and fewer than eight make the indexing throw
        // ArrayIndexOutOfBoundsException.
        int password = (0xFF & (int)pwd[0]) << 24 |
                (0xFF & (int)pwd[1]) << 16 |
                (0xFF & (int)pwd[2]) << 8 |
                (0xFF & (int)pwd[3]);

        int tryCount = CMD_TRY_MAX_COUNT;
        while(true) {
            try {
                this.mSilionReader.KillTag(filter, password);
                return;
            } catch (ReaderException e) {
                tryCount--;
                if (tryCount < 1) {
                    throw new RfidReaderException(e.GetMessage());
                }
                continue;
            }
        }
    }

    @Override
    public int getProfile() throws RfidReaderException{
        // The work profile parameter is returned as an Integer and unboxed.
        return (Integer) getParam(ParamNames.Reader_Perma_WorkProfile);
    }

    @Override
    public void setProfile(int profileId) throws RfidReaderException{
        Log.i(TAG, "setProfile profileId=" + profileId);
        setParam(ParamNames.Reader_Perma_WorkProfile, profileId);
    }

    @Override
    public boolean setTarget(int value) {
        try {
            Log.i(TAG, "setTarget target=" + value);
            com.norrilin.Gen2.TargetE targetE = null;
            // Values 0 to 3 select targets A, B, AB and BA in that order.
            switch (value) {
                case 0:
                    targetE = com.norrilin.Gen2.TargetE.A;
                    break;
                case 1:
                    targetE = com.norrilin.Gen2.TargetE.B;
                    break;
                case 2:
                    targetE = com.norrilin.Gen2.TargetE.AB;
                    break;
                case 3:
                    targetE = com.norrilin.Gen2.TargetE.BA;
                    break;
            }
            setParam(ParamNames.Reader_Gen2_Target, targetE);
            return true;
        } catch (RfidReaderException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean setQ(int value) {
        try {
            Log.i(TAG, "setQ qValue=" + value);
            com.norrilin.Gen2.Q mQ = null;
            // -1 selects a dynamic Q; any other value becomes a static Q of that value.
            if (value != -1) {
                mQ = new com.norrilin.Gen2.StaticQ(value);
            }else{
                mQ = new com.norrilin.Gen2.DynamicQ();
            }
            setParam(ParamNames.Reader_Gen2_Q, mQ);
            return true;
        } catch (RfidReaderException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads a reader parameter and rethrows ReaderException as RfidReaderException with the same
     * message.
     */
    private Object getParam(String param) throws RfidReaderException{
        try {
            return mSilionReader.paramGet(param);
        } catch (ReaderException e) {
            throw new RfidReaderException(e.GetMessage());
        }
    }

    /**
     * Writes a reader parameter and rethrows ReaderException as RfidReaderException with the same
     * message.
     */
    private void setParam(String param, Object value) throws RfidReaderException{
        try {
            mSilionReader.paramSet(param, value);
        } catch (ReaderException e) {
            throw new RfidReaderException(e.GetMessage());
        }
    }

    private void resetRfTransceiver() {
        // The reset is posted to the handler thread, and the null check covers a release that
        // happens before the task runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mSilionReader != null) {
                    Log.i(TAG, "Long time inventory without data received, try to reset transceiver.");
                    mSilionReader.resetRfTransceiver();
                }
            }
        });
    }

    @Override
    public void setLocateEPC(String epc){
        // A null EPC is treated as empty, which ends locate mode.
        if(epc == null){
            epc = "";
        }
        isLocating = !epc.isEmpty();
        // Listeners are notified before locateEPC changes, so a callback that calls getLocateEPC
        // still sees the previous value.
        if(isLocating && locateListener != null){
            locateListener.onStartLocateTag();
        }else if(locateListener != null){
            locateListener.onStopLocateTag();
        }
        locateEPC = epc;
    }

    @Override
    public String getLocateEPC(){
        return locateEPC;
    }

    /**
     * Fixed frame written by stopCarrierTest; unlike the power and frequency frames it is static
     * and never modified.
     */
    private static final byte[] bStopCarrierTest = {(byte)0xFF, 0x0F, (byte)0xAA, 0x4D, 0x6F, 0x64, 0x75, 0x6C, 0x65, 0x74, 0x65,
            0x63, 0x68, (byte)0xAA, 0x31, 0X00, (byte)0xDB, (byte)0xBB, 0X31, (byte)0xA8};
    /**
     * Sixteen-entry table indexed by the top nibble of the running value in calcCrc.
     */
    private static int[] crcTable = {0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7,
                0x8108, 0x9129, 0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef};

    /**
     * Template that startCarrierTest patches in place: power in bytes 22 and 23, the byte sum in
     * 24 and the CRC in 26 and 27.
     */
    private byte[] bSetCarrierPower = {(byte) 0xFF, 0x17, (byte) 0xAA, 0x4D, 0x6F, 0x64, 0x75, 0x6C, 0x65, 0x74, 0x65, 0x63,
            0x68, (byte) 0xAA, 0x04, 0x0C, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x05, (byte) 0xDC, (byte) 0x9C,
            (byte) 0xBB, 0x3F, (byte) 0xE4};

    /**
     * Template that startCarrierTest patches in place: frequency in bytes 20 to 22, the byte sum
     * in 23 and the CRC in 25 and 26.
     */
    private byte[] bSetCarrierFreq = {(byte) 0xFF, 0x16, (byte) 0xAA, 0x4D, 0x6F, 0x64, 0x75, 0x6C, 0x65, 0x74, 0x65, 0x63,
            0x68, (byte) 0xAA, 0x27, 0x00, 0x00, 0x00, 0x00, 0x00, 0x0D, (byte) 0xF9, 0x26, (byte) 0xFD,
            (byte) 0xBB, (byte) 0xEA, (byte) 0x95};

    private byte[] bStartCarrierTest = {(byte) 0xFF, 0x0F, (byte) 0xAA, 0x4D, 0x6F, 0x64, 0x75, 0x6C, 0x65, 0x74, 0x65,
            0x63, 0x68, (byte) 0xAA, 0x31, 0x01, (byte) 0xDC, (byte) 0xBB, 0x26, (byte) 0x89};

    /**
     * Patches the power and frequency frames, then writes power, frequency and start frames in
     * that order; the communication object is cast to Comm_Bluetooth, so any other type throws
     * ClassCastException.
     */
    void startCarrierTest(int power, int freq){

        //carrier power and crc
        bSetCarrierPower[22] = (byte) ((power >> 8) & 0xFF);
        // Power is split big-endian into two bytes, e.g. 3000 = 0x0BB8 gives 0x0B and 0xB8.
        bSetCarrierPower[23] = (byte) (power & 0xFF);
        // Sums bytes 13 through 23 into byte 24, then runs the CRC over bytes 1 through 25 and
        // stores it high byte first.
        byte carrierPowerDataSum = calSubCrc(bSetCarrierPower, 13, 24);
        bSetCarrierPower[24] = carrierPowerDataSum;
        int carrierPowerCrc = calcCrc(bSetCarrierPower, 1, 25);
        bSetCarrierPower[26] = (byte) ((carrierPowerCrc >> 8) & 0xFF);
        bSetCarrierPower[27] = (byte) (carrierPowerCrc & 0xFF);

        //carrier freq and crc
        bSetCarrierFreq[20] = (byte) ((freq >> 16) & 0xFF);
        // Frequency is split big-endian into three bytes, e.g. 0x012345 gives 0x01, 0x23 and 0x45.
        bSetCarrierFreq[21] = (byte) ((freq >> 8) & 0xFF);
        bSetCarrierFreq[22] = (byte) (freq & 0xFF);
        // Sums bytes 13 through 22 into byte 23, then runs the CRC over bytes 1 through 24 and
        // stores it high byte first.
        byte carrierFreqDataSum = calSubCrc(bSetCarrierFreq, 13, 23);
        bSetCarrierFreq[23] = carrierFreqDataSum;
        int carrierFreqCrc = calcCrc(bSetCarrierFreq, 1, 24);
        bSetCarrierFreq[25] = (byte) ((carrierFreqCrc >> 8) & 0xFF);
        bSetCarrierFreq[26] = (byte) (carrierFreqCrc & 0xFF);

        com.miderix.api.cls.Comm_Bluetooth commBluetooth = (com.miderix.api.cls.Comm_Bluetooth) mSilionReader.getCommunication();
        commBluetooth.writeCharacteristic(bSetCarrierPower, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
        commBluetooth.writeCharacteristic(bSetCarrierFreq, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
        commBluetooth.writeCharacteristic(bStartCarrierTest, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);

    }

    void stopCarrierTest(){
        // Returns quietly once release has cleared the reader.
        if(mSilionReader == null) {
            return;
        }
        com.miderix.api.cls.Comm_Bluetooth commBluetooth = (com.miderix.api.cls.Comm_Bluetooth) mSilionReader.getCommunication();
        commBluetooth.writeCharacteristic(bStopCarrierTest, HoneyCMDHelper.UUID_SEVICE, HoneyCMDHelper.UUID_RFID_WRITE_CMD);
    }

    /** CRC-16 (CCITT table) computed one nibble at a time. */
    private static short calcCrc(byte[] data, int start, int len) {
        // Starts from 0xFFFF and processes len bytes from start, high nibble before low nibble;
        // each step shifts the value left 4, brings in the nibble and XORs the table entry chosen
        // by the old top nibble, and the mask keeps 16 bits.
        long crc = 0x0000FFFF;

        for(int i = start; i < (start + len); i++){
            crc = (crcTable[(int)(crc >> 12)] ^ ((crc << 4) | (((long)data[i] >> 4) & 0x0000000F))) & 0x0000FFFF;

            crc = (crcTable[(int)(crc >> 12)] ^ ((crc << 4) | (((long)data[i] >> 0) & 0x0000000F))) & 0x0000FFFF;
        }

        return (short) crc;
    }

    private byte calSubCrc(byte[] data, int start, int end){
        // Wrapping 8-bit sum of data from start up to end-1, e.g. 0xF0 plus 0x20 gives 0x10.
        byte sum = 0;
        for(int i = start; i < end; i++){
            sum += data[i];
        }
        return (byte) (sum & 0xFF);
    }
}
