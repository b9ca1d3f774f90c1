package com.honeywell.rfidservice.rfid;

import java.util.List;

/**
 * This class is RFID Reader class of subclass
 */
public class RfidReader implements RawReader {
    /**
     * Facade over one RawReader. When no reader is set, each call does nothing and returns null,
     * false or 0 instead of throwing.
     */
    private static final String TAG = RfidReader.class.getSimpleName();

    private RawReader mRawReader;

    /**
     * Resources to release this reader.
     */
    public void release() {
        // Releases the wrapped reader once and clears it, so a second release and every later call
        // become no-ops.
        if (check()) {
            mRawReader.release();
            mRawReader = null;
        }
    }

    /**
     * Swapping to a different reader releases the old one first; passing the same instance again
     * keeps it unreleased.
     */
    private void setRawReader(RawReader reader) {
        if (mRawReader != null && mRawReader != reader) {
            mRawReader.release();
            mRawReader = null;
        }

        mRawReader = reader;
    }

    /**
     * Judging whether the reader is available
     * @return Return true if the reader is available
     */
    public boolean available() {
        return mRawReader != null;
    }

    private boolean check() {
        return mRawReader != null;
    }

    /**
     * Set the epc list to locate
     * @param locateEPCs tag epc list to locate
     */
    @Override
    public void setLocateEPC(String locateEPCs) {
        if (check())
            mRawReader.setLocateEPC(locateEPCs);
    }

    /**
     * Get the epc in the check list to locate
     * @return tag epc list to locate
     */
    public String getLocateEPC() {
        return check() ? mRawReader.getLocateEPC() : null;
    }

    /**
     * Synchronous read tags
     * @param timeout Timeout time of read tag
     * @return Instance list of tag data
     */
    public TagReadData[] syncRead(int timeout) {
        return check() ? mRawReader.syncRead(timeout) : null;
    }

    /**
     * Synchronous read tag additional data
     * @param additionData Data to be read in tag
     * @param timeout Timeout time of tag read
     * @return Instance list of tag data (these data include additional data, NULL if read failed)
     */
    public TagReadData[] syncRead(TagAdditionData additionData, int timeout) {
        return check() ? mRawReader.syncRead(additionData, timeout) : null;
    }

    /**
     * Asynchronous read tags
     * @return Successful call returns true
     */
    public boolean read() {
        return check() && mRawReader.read();
    }

    /**
     * Asynchronous read tag
     * @param tagReadOption Tag attribute to be read
     * @return Successful call returns true
     */
    public boolean read(TagReadOption tagReadOption) {
        return check() && mRawReader.read(tagReadOption);
    }

    /**
     * Asynchronous read tag additional data
     * @param additionData Data to be read in tag
     * @param option Attribute to be read in tag
     * @return Successful call returns true
     */
    public boolean read(TagAdditionData additionData, TagReadOption option) {
        return check() && mRawReader.read(additionData, option);
    }

    /**
     * Stop reading
     * @return Successful call returns true
     */
    public boolean stopRead() {
        return check() && mRawReader.stopRead();
    }

    /**
     * Register the read data callback to be notified after the tag is scanned
     * @param listener Instance of callback interface
     */
    public void setOnTagReadListener(OnTagReadListener listener) {
        if (check())
            mRawReader.setOnTagReadListener(listener);
    }

    /**
     * Remove the read data callback to no longer notify when the tag is scanned
     * @param listener Instance of callback interface
     */
    @Override
    public void removeOnTagReadListener(OnTagReadListener listener) {
        if (check()) {
            mRawReader.removeOnTagReadListener(listener);
        }
    }

    /**
     * Sets position EPC interface instance
     * @param listener Instance of callback interface
     */
    @Override
    public void setTagReadListener(ReadTagListener listener) {
        if (check()) {
            mRawReader.setTagReadListener(listener);
        }
    }

    /**
     * Remove the interface instance of the tag location after scanning the location tag
     * @param listener Instance of callback interface
     */
    @Override
    public void removeTagReadListener(ReadTagListener listener) {
        if (check()) {
            mRawReader.removeTagReadListener(listener);
        }
    }

    /**
     * Returns the current frequency hop table
     * @return Current frequency hop table
     */
    @Override
    public int[] getFreqHopTable() throws RfidReaderException {
        return check() ? mRawReader.getFreqHopTable() : null;
    }

    /**
     * Get specific frequency point table
     * @param region Specified area
     * @return Returns a specific frequency point table
     */
    @Override
    public int[] getEntireFreqHopTable(Region region) {
        return check() ? mRawReader.getEntireFreqHopTable(region) : null;
    }

    /**
     * Set frequency hop table
     * @param freqArray Frequency hop table list
     */
    @Override
    public void setFreqHopTable(List<Integer> freqArray) throws RfidReaderException {
        if (check()) {
            mRawReader.setFreqHopTable(freqArray);
        }
    }

    /**
     * Get antenna power
     * @return Power values for each antenna
     */
    @Override
    public AntennaPower[] getAntennaPower() throws RfidReaderException {
        return check() ? mRawReader.getAntennaPower() : null;
    }

    /**
     * Set antenna power
     * @param powerOfAntennas Power values for each antenna
     */
    @Override
    public void setAntennaPower(AntennaPower[] powerOfAntennas) throws RfidReaderException {
        if (check()) {
            mRawReader.setAntennaPower(powerOfAntennas);
        }
    }

    /**
     * get region information
     * @return Get the operating frequency range
     */
    @Override
    public Region getRegion() throws RfidReaderException {
        return check() ? mRawReader.getRegion() : null;
    }

    /**
     * set region information
     * @param region Specify the operating frequency
     */
    @Override
    public void setRegion(Region region) throws RfidReaderException {
        if (check()) {
            mRawReader.setRegion(region);
        }
    }

    /**
     * set region information
     * @param region Specify the operating frequency name
     */
    @Override
    public void setRegion(String region) throws RfidReaderException {
        if (check()) {
            mRawReader.setRegion(region);
        }
    }

    /**
     * Get RFID hardware information
     * @return hardware version
     */
    @Override
    public String getHardwareVersion() throws RfidReaderException {
        return check() ? mRawReader.getHardwareVersion() : null;
    }

    /**
     * Get RFID software information
     * @return software version
     */
    @Override
    public String getSoftwareVersion() throws RfidReaderException {
        return check() ? mRawReader.getSoftwareVersion() : null;
    }

    /**
     * Get RFID hardware temperature
     * @return the temperature (unit:℃)
     */
    @Override
    public float getTemperature() throws RfidReaderException {
        // Returns 0 when no reader is set, which cannot be told apart from a real 0 ℃ reading.
        return check() ? mRawReader.getTemperature() : 0;
    }

    /**
     * read data from tag
     * @param epc Epc of data to be read
     * @param memBank Memory area of specific data to be read
     * @param address Data address to be read
     * @param length Data length to be read
     * @param password Accessing password
     * @return Returns the specific data read
     */
    @Override
    public String readTagData(String epc, int memBank, int address, int length, String password) throws RfidReaderException {
        return check() ? mRawReader.readTagData(epc, memBank, address, length, password) : null;
    }

    /**
     * Writes data to the tag, or locks the tag
     * @param epc Epc of data to be written
     * @param asPC If true, the tag is locked instead of written
     * @param lockBank Memory area of data to be locked
     * @param lockType Lock type
     * @param memBank Memory area of data to be written
     * @param address Data address to be written
     * @param accessPwd Accessing password
     * @param data Data content to be written
     */
    @Override
    public void writeTagData(String epc, boolean asPC, Gen2.LockBank lockBank, Gen2.LockType lockType, int memBank, int address, String accessPwd, String data) throws RfidReaderException {
        if (!check()) {
            return;
        }
        // The asPC flag picks the operation: false writes data, true locks the tag. The write-only
        // arguments are ignored when locking, and the lock arguments are ignored when writing.
        if (!asPC) {
            mRawReader.writeTagData(epc, memBank, address, accessPwd, data);
        } else {
            mRawReader.lockTag(epc, lockBank, lockType, accessPwd);
        }
    }

    /**
     * Write data to the specified memory bank of the tag
     * @param epc EPC of tags
     * @param memBank Memory area of data to be written
     * @param address The offset of data to be write
     * @param accessPwd Accessing password
     * @param newEpc Data to be written
     */
    @Override
    public void writeTagData(String epc, int memBank, int address, String accessPwd, String newEpc) throws RfidReaderException {
        if (check()) {
            mRawReader.writeTagData(epc, memBank, address, accessPwd, newEpc);
        }
    }

    /**
     * get Session
     * @return Get current session
     */
    @Override
    public Gen2.Session getSession() throws RfidReaderException {
        return check() ? mRawReader.getSession() : null;
    }

    /**
     * set Session
     * @param session Specified session
     */
    @Override
    public void setSession(Gen2.Session session) throws RfidReaderException {
        if (check()) {
            mRawReader.setSession(session);
        }
    }

    /**
     * Lock tag
     * @param epc Epc of tag to be locked
     * @param lockBank Lockbank of tag to be locked
     * @param lockType Lock type
     * @param accessPwd Accessing password
     */
    @Override
    public void lockTag(String epc, Gen2.LockBank lockBank, Gen2.LockType lockType, String accessPwd) throws RfidReaderException {
        if (check()) {
            mRawReader.lockTag(epc, lockBank, lockType, accessPwd);
        }
    }

    /**
     * Kill tag
     * @param epc Epc of tag to be killed
     * @param accessPwd Kill password
     */
    @Override
    public void killTag(String epc, String accessPwd) throws RfidReaderException {
        if (check()) {
            mRawReader.killTag(epc, accessPwd);
        }
    }

    /**
     * getProfile from serial reader,get current profile
     *
     */
    @Override
    public int getProfile() throws RfidReaderException {
        // Returns 0 when no reader is set, and that value may also be a valid profile.
        return check() ? mRawReader.getProfile() : 0;
    }

    /**
     * setProfile to serial reader, set profile
     *
     */
    @Override
    public void setProfile(int profile) throws RfidReaderException {
        if (check()) {
            mRawReader.setProfile(profile);
        }
    }

    /**
     * setTarget to serial reader,set Target
     *
     */
    @Override
    public boolean setTarget(int target) {
        // Returns false both when no reader is set and when the reader rejects the target.
        return check() && mRawReader.setTarget(target);
    }

    /**
     * setQ to serial reader,set Q
     *
     */
    @Override
    public boolean setQ(int q) {
        return check() && mRawReader.setQ(q);
    }

    private boolean setDeviceBaudRate(int n) {
        // Only serial readers support baud-rate changes; any other reader type, or a failure in
        // the call, returns false.
        if (check() && mRawReader instanceof SilionSerialReader) {
            try {
                return ((SilionSerialReader) mRawReader).setDeviceBaudRate(n);
            } catch (RfidReaderException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * Starts the carrier frequency test with the specified settings.
     *
     * @param channel   The channel settings of the test.
     * @param power     The antenna power setting of the test.
     */
    private void startCarrierTest(int channel, int power) throws RfidReaderException {
        // Only the BLE and serial reader types support the carrier test; any other reader type is
        // silently skipped.
        if (check()) {
            if (mRawReader instanceof SilionBleReader) {
                ((SilionBleReader) mRawReader).startCarrierTest(channel, power);
            } else if (mRawReader instanceof SilionSerialReader) {
                ((SilionSerialReader) mRawReader).startCarrierTest(channel, power);
            }
        }
    }

    /**
     * Stops the carrier frequency test.
     */
    private void stopCarrierTest() throws RfidReaderException {
        if (check()) {
            if (mRawReader instanceof SilionBleReader) {
                ((SilionBleReader) mRawReader).stopCarrierTest();
            } else if (mRawReader instanceof SilionSerialReader) {
                ((SilionSerialReader) mRawReader).stopCarrierTest();
            }
        }
    }
}
