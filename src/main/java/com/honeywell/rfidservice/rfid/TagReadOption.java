package com.honeywell.rfidservice.rfid;

import com.norrilin.QuickModeOption;

/** This class is a option of info read from tag subclass */
public class TagReadOption {

    private boolean antennaId;
    private boolean readCount;
    private boolean rssi;
    private boolean frequency;
    private boolean timestamp;
    private boolean protocol;
    private boolean data;
    private int stopPercent;

    private QuickModeOption mQuickModeOption = new QuickModeOption();

    /**
     * Judgment whether antenna ID is read
     * @return Return true if the antenna ID is read
     */
    public boolean isAntennaId() {
        return antennaId;
    }

    /**
     * Set whether to read the antenna ID
     * @param antennaId Set to true if the antenna ID is read
     */
    public void setAntennaId(boolean antennaId) {
        this.antennaId = antennaId;
    }

    /**
     * Judging whether the number of times to read
     * @return Set to true if needs to read
     */
    public boolean isReadCount() {
        return readCount;
    }

    /**
     * Set whether to read the number of times
     * @param readCount Set to true if needs to read
     */
    public void setReadCount(boolean readCount) {
        this.readCount = readCount;
    }

    /**
     * Judgment whether to read the RSSI
     * @return Set to true if need to read the RSSI
     */
    public boolean isRssi() {
        return rssi;
    }

    /**
     * Set whether to read the RSSI
     * @param rssi Set to true if need to read the RSSI
     */
    public void setRssi(boolean rssi) {
        this.rssi = rssi;
    }

    /**
     * Judging whether to read frequency point information
     * @return Set to false if no need to read frequency point information
     */
    public boolean isFrequency() {
        return frequency;
    }

    /**
     * Set whether to read the frequency point information
     * @param frequency Set to false if no need to read frequency point information
     */
    public void setFrequency(boolean frequency) {
        this.frequency = frequency;
    }

    /**
     * Judging whether to read the time
     * @return Set to true if need to read the time
     */
    public boolean isTimestamp() {
        return timestamp;
    }

    /**
     * Set whether to read the time
     * @param timestamp Set to false if no need to read time
     */
    public void setTimestamp(boolean timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Judging whether to read the EPC PC
     * @return Set to false if no need to read the EPC PC
     */
    public boolean isProtocol() {
        return protocol;
    }

    /**
     * Set whether to read EPC PC
     * @param protocol Set to true if need to read the EPC PC
     */
    public void setProtocol(boolean protocol) {
        this.protocol = protocol;
    }

    /**
     * Judging whether to read the tag data
     * @return Set to false if no need to read the tag data
     */
    public boolean isData() {
        return data;
    }

    /**
     * Set whether to read tag data
     * @param data Set to true if need to read tag data
     */
    public void setData(boolean data) {
        this.data = data;
    }

    public int getStopPercent() {
        return stopPercent;
    }

    public void setStopPercent(int stopPercent) {
        this.stopPercent = stopPercent;
    }

    /**
     * Copies the current flags into one shared option object on every call. RFU is always sent as
     * false. The result is whatever encoding the module produces.
     */
    int getSilionOption() {
        mQuickModeOption.tmf.IsReadCnt = readCount;
        mQuickModeOption.tmf.IsRSSI = rssi;
        mQuickModeOption.tmf.IsAntennaID = antennaId;
        mQuickModeOption.tmf.IsFrequency = frequency;
        mQuickModeOption.tmf.IsTimestamp = timestamp;
        mQuickModeOption.tmf.IsRFU = false;
        mQuickModeOption.tmf.IsPro = protocol;
        mQuickModeOption.tmf.IsEmdData = data;
        mQuickModeOption.stoppercent = stopPercent;
        return mQuickModeOption.getcmdotpion();
    }
}
