/*
 * Holds the shared settings and default behaviour for an RFID reader peripheral. Each setting
 * (radio power, memory-bank byte counts, scan-stop mode, session, tag mask, EPC output format) is
 * kept in a plain field that the setters and the bulk enable call write. The reader operations
 * return false or do nothing here, so a subclass must supply real behaviour. Each enum decodes an
 * int index and falls back to a default when the index is unknown. The constructor creates the
 * tone generator that beep() and the locate-beep timer rely on, and that timer runs on its own
 * thread and shares m_tLocateBeep and m_bBeepOnLocate with the caller.
 */
package com.midanor.tracerplus.plugin.device.peripheral;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.midanor.tracerplus.plugin.device.PTS_Device;

import java.util.Timer;
import java.util.TimerTask;

public class PTS_DevicePeripheral_Rfid extends PTS_DevicePeripheral {

    public enum ePTS_RfidScanStop {
        eTriggerRelease, eTagRead;

        /**
         * Any index other than 1 gives eTriggerRelease, including negatives, so 5 or -1 both stop
         * the scan on trigger release.
         */
        public static ePTS_RfidScanStop fromInt(int index) {
            switch (index) {
                case 0: return eTriggerRelease;
                case 1: return eTagRead;
                default: return eTriggerRelease;
            }
        }
    }

    public enum ePTS_TagSession {
        S0, S1, S2, S3;

        /**
         * Unknown indexes fall back to S1, the same session m_eTagSession starts with, so a bad
         * value such as 9 leaves the default behaviour.
         */
        public static ePTS_TagSession fromInt(int index) {
            switch (index) {
                case 0: return S0;
                case 1: return S1;
                case 2: return S2;
                case 3: return S3;
                default: return S1;
            }

        }
    }

    // Memory banks for the peripherals to use for various, needed functions
    protected static final int RESERVED_MEMBANK_WORDCOUNT = 4; // Length in words of a 64 bit field

    public enum ePTS_MemBank {
        eReserved, eEPC, eTID, eUser;

        /**
         * An index outside 0..3 maps to eEPC rather than eReserved, so a bad value never selects
         * the reserved bank.
         */
        public static ePTS_MemBank fromInt(int index) {
            switch (index) {
                case 0: return eReserved;
                case 1: return eEPC;
                case 2: return eTID;
                case 3: return eUser;
                default: return eEPC;
            }
        }
    }

    public enum ePTS_LockBank {
        eEPC, eTID, eUser, eAccessPassword, eKillPassword;

        /**
         * The indexes here differ from ePTS_MemBank: 0 means eEPC in this enum but eReserved
         * there, so callers must not share one int between the two.
         */
        public static ePTS_LockBank fromInt(int index) {
            switch (index) {
                case 0: return eEPC;
                case 1: return eTID;
                case 2: return eUser;
                case 3: return eAccessPassword;
                case 4: return eKillPassword;
                default: return eEPC;
            }
        }
    }

    public enum ePTS_LockType {
        eLock, eUnlock, ePermaLock, ePermaUnLock;

        /**
         * Out-of-range input such as 7 gives eLock, never a permanent lock type.
         */
        public static ePTS_LockType fromInt(int index) {
            switch (index) {
                case 0: return eLock;
                case 1: return eUnlock;
                case 2: return ePermaLock;
                case 3: return ePermaUnLock;
                default: return eLock;
            }
        }
    }

    // Messages for the result of a Locking operation.
    protected static final String TAGLOCK_SUCCESS_MSG = "Tag lock successful";
    protected static final String TAGLOCK_FAILED_MSG = "Tag lock failed";

    // Messages for a Reading operation that was successful or was not
    // successful due to an unknown error.
    protected static final String TAGREAD_SUCCESS_MSG = "Tag read successful";
    protected static final String TAGREAD_FAILED_UNKNOWNMSG = "Tag read unsuccessful";

    // Messages for a Writing operation that was successful or was not
    // successful due to an unknown error.
    protected static final String TAGWRITE_SUCCESS_MSG = "Tag write successful";
    protected static final String TAGWRITE_FAILED_UNKNOWNMSG = "Tag write unsuccessful";

    // Enum defining how multi-word data should be returned.
    public enum ePTS_MemBankFormat {
        ASCII, Hexadecimal;

        /**
         * Anything but 0 gives Hexadecimal, which is also the starting value of m_eEpcTagFormat.
         */
        public static ePTS_MemBankFormat fromInt(int index) {
            switch (index) {
                case 0: return ASCII;
                case 1: return Hexadecimal;
                default: return Hexadecimal;
            }
        }
    }

    /**
     * Empty until setTagMask stores a value; that setter also runs handleTagMaskSet.
     */
    private String m_sTagMask = "";
    private int m_nEPCMemoryBankByteCount = 6;
    private int m_nUserMemoryBankByteCount = 64;

    private int m_nRadioPower = 30;
    /**
     * Starting ceiling of 60. setMaxRssiValueIfGreater can only raise it, while setMaxRssiValue
     * can also lower it.
     */
    private int m_nMaxRssiValue = 60;
    private ePTS_RfidScanStop m_eScanStop = ePTS_RfidScanStop.eTriggerRelease;
    private ePTS_TagSession m_eTagSession = ePTS_TagSession.S1;

    private ePTS_MemBankFormat m_eEpcTagFormat = ePTS_MemBankFormat.Hexadecimal;

    private boolean m_bScanAllMemBanks = false;

    /**
     * Declared volatile so that a write from one thread is seen by a reader on another. The other
     * flags here are plain fields.
     */
    private volatile boolean m_bIsScanning = false;
    private boolean m_bIsTriggerDepressed = false;

    /**
     * The range between this and BEEP_DELAY_TIME_MIN is scaled by the signal level in
     * startlocatebeepingTimer to pick the wait before the next beep can start.
     */
    private static final int BEEP_DELAY_TIME_MAX = 300; // millisecond
    private static final int BEEP_DELAY_TIME_MIN = 0; // millisecond
    private ToneGenerator m_pToneGenerator = null;
    /**
     * Stays true from a locate beep until the timer task clears it, and while it is true further
     * locate beeps are ignored.
     */
    private boolean m_bBeepOnLocate = false;

    /**
     * Each char becomes its hex code with no per-char zero padding, so a char below 0x10 gives one
     * digit. The result is then left-justified to nHexLength*2 characters and the padding spaces
     * are turned into '0'. For example, "AB" with nHexLength 4 gives "4142", which becomes
     * "41420000". Longer output is not cut. A positive nHexLength is needed so the format has a
     * valid width.
     */
    public static String asciiToHexPadded(String sAscii, int nHexLength) {

        char chArray[] = sAscii.toCharArray();
        StringBuffer sbHexBuffer = new StringBuffer();

        for (int i = 0; i < chArray.length; ++i) {
            sbHexBuffer.append(Integer.toHexString(chArray[i]));
        }

        String sEpcHexAscii = sbHexBuffer.toString();
        // A space in the input has already become "20" at this point, so the only spaces left to
        // replace are the padding.
        String sEpcHexPadded = String.format("%1$-" + (nHexLength * 2) + "s", sEpcHexAscii);

        return sEpcHexPadded.replace(' ', '0');
    }

    public PTS_DevicePeripheral_Rfid() {
        // The tone generator has to exist before beep() or stoplocatebeepingTimer() is called, so
        // it is created here.
        _initBeep();
    }

    /**
     * Returns true without storing any settings or setting the enabled flag.
     */
    public boolean enable() {
        return true;
    }

    /**
     * Each value goes through its setter with no range check before the enabled flag is set. A
     * caller that needs a partial update can use the setters alone.
     */
    public boolean enable(int nRadioPower, int nEPCMemoryBankByteCount, int nUserMemoryBankByteCount,
                          ePTS_RfidScanStop eScanStop, ePTS_TagSession eTagSession, boolean bScanAllMemBanks) {

        this.setRadioPower(nRadioPower);
        this.setEPCMemoryBankByteCount(nEPCMemoryBankByteCount);
        this.setUserMemoryBankByteCount(nUserMemoryBankByteCount);
        this.setScanStop(eScanStop);
        this.setTagSession(eTagSession);
        this.setScanAllMemBanks(bScanAllMemBanks);

        // Signal that we are enabled.
        m_bIsEnabled_Rfid = true;

        return (true);
    }

    /**
     * Only clears the enabled flag. Every stored setting is kept for the next enable.
     */
    public boolean disable() {

        // Signal that we are Not enabled.
        m_bIsEnabled_Rfid = false;

        return true;
    }





    // ========================================================================//
    //   Overridable Virtuals
    // ========================================================================//
    @Override
    public boolean findAvailableAddons(PTS_Device pDeviceCallback) {
        /* Must be overridden */
        return false;
    }

    public boolean connectToReader() {
        return false; // Redundant Return

        // Must be overridden
    }

    public boolean reconnectToReader() {
        return false; // Redundant Return

        // Must be overridden
    }

    public void handleTagMaskSet() {
        return; // Redundant Return

        // Must be Overridden.
    }

    /**
     * sUserMsg is an output buffer for a status text, such as the TAGWRITE messages. The base
     * version writes nothing to it and reports failure.
     */
    public boolean writeToTag(String sTagID, String sNewTagIDHex, ePTS_MemBank eMemBank,
                              StringBuilder sUserMsg, int nUserMemLocation,
                              int nLengthInWords, String sPassword) {
        // Must be Overridden
        return false;
    }

    /**
     * sTagData and sUserMsg are output buffers that an implementation fills. The base version
     * leaves both untouched.
     */
    public boolean readTag(String sTagID,
                           ePTS_MemBank eMemBank,
                           StringBuilder sTagData,
                           StringBuilder sUserMsg,
                           int nUserMemLocation,
                           int nLengthInWords,
                           String password) {
        // Must be Overridden
        return false;
    }

    public boolean lockTag(String sTagID, ePTS_LockBank eLockBank, ePTS_LockType lockType,
                           String password, StringBuilder sUserMsg) {
        // Must be Overridden
        return false;
    }

    /**
     * Does nothing in the base class.
     */
    public void toggleRfidScan() {
        return;
    }

    // ========================================================================//
    //   Generic Getters/Setters
    // ========================================================================//
    public void setTagMask(String sTagMask) {
        // The mask is stored before the hook runs, so handleTagMaskSet can read the new value
        // through getTagMask.
        this.m_sTagMask = sTagMask;
        handleTagMaskSet();
    }

    public String getTagMask() {
        return m_sTagMask;
    }

    public void setEPCMemoryBankByteCount(int nByteCount) {
        this.m_nEPCMemoryBankByteCount = nByteCount;
    }

    public int getEPCMemoryBankByteCount() {
        return m_nEPCMemoryBankByteCount;
    }

    public void setUserMemoryBankByteCount(int nByteCount) {
        this.m_nUserMemoryBankByteCount = nByteCount;
    }

    public int getUserMemoryBankByteCount() {
        return m_nUserMemoryBankByteCount;
    }

    public void setRadioPower(int nRadioPower) {
        this.m_nRadioPower = nRadioPower;
    }

    public int getRadioPower() {
        return m_nRadioPower;
    }

    public void setMaxRssiValueIfGreater(int nMaxRssiValue) {
        // Strictly greater: with a current value of 60, an input of 55 or 60 is ignored and 72 is
        // stored.
        if (nMaxRssiValue > m_nMaxRssiValue) {
            setMaxRssiValue(nMaxRssiValue);
        }
    }

    public void setMaxRssiValue(int nMaxRssi) {
        m_nMaxRssiValue = nMaxRssi;
    }

    public int getMaxRssiValue() {
        return m_nMaxRssiValue;
    }

    public void setScanStop(ePTS_RfidScanStop eScanStop) {
        this.m_eScanStop = eScanStop;
    }

    public ePTS_RfidScanStop getScanStop() {
        return m_eScanStop;
    }

    public void setScanAllMemBanks(boolean bScanAllMemBanks) {
        this.m_bScanAllMemBanks = bScanAllMemBanks;
    }

    public boolean getScanAllMemBanks() {
        return m_bScanAllMemBanks;
    }

    public void setIsScanning(boolean bIsScanning) {
        m_bIsScanning = bIsScanning;
    }

    public boolean getIsScanning() {
        return m_bIsScanning;
    }

    public boolean getIsTriggerDepressed() {
        return m_bIsTriggerDepressed;
    }

    public void setIsTriggerDepressed(boolean bIsTriggerDepressed) {
        m_bIsTriggerDepressed = bIsTriggerDepressed;
    }

    // ========================================================================//
    //   Tag Session Getters/Setters
    // ========================================================================//
    public void setTagSession(ePTS_TagSession eTagSession) {
        this.m_eTagSession = eTagSession;
    }

    public ePTS_TagSession getTagSession() {
        return m_eTagSession;
    }

    // ========================================================================//
    //   EPC Tag Format Getters/Setters
    // ========================================================================//
    public void setEPCTagFormat(ePTS_MemBankFormat eTagFormat) {
        this.m_eEpcTagFormat = eTagFormat;
    }

    public ePTS_MemBankFormat getEPCTagFormat() {
        return m_eEpcTagFormat;
    }

    private void _initBeep(){
        // Plays on the DTMF audio stream at volume 100 out of ToneGenerator's 0..100 range.
        m_pToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
    }

    public void beep() {
        m_pToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
    }

    // If the Timer is not on, turn it on. The delay shortens as the level rises.
    public void startlocatebeepingTimer(int nLevel){
        // Maps a level from 0 to 100 onto a delay from 300 ms down to 0 ms. Level 0 gives 300,
        // level 50 gives 150 and level 100 gives 0. Above 100 the delay goes negative, which
        // Timer.schedule rejects with IllegalArgumentException.
        int nDuration = BEEP_DELAY_TIME_MIN + (BEEP_DELAY_TIME_MAX - BEEP_DELAY_TIME_MIN) * (100 - nLevel) / 100;
        // While a beep is waiting out its delay, calls return at once, so the beep rate follows
        // the delay of the call that started it.
        if(!m_bBeepOnLocate) {
            m_bBeepOnLocate = true;
            beep();

            if(m_tLocateBeep == null) {
                // The task runs first after nDuration. It cancels the timer on that run, so the 10
                // ms period never repeats it. The timer is nulled before the flag is cleared, so
                // the next call finds no timer and makes a fresh one.
                TimerTask TimerTaskStartBeep = new TimerTask() {
                    @Override
                    public void run() {
                        stoplocatebeepingTimer();
                        m_bBeepOnLocate = false;
                    }
                };

                m_tLocateBeep = new Timer();
                m_tLocateBeep.schedule(TimerTaskStartBeep, nDuration, 10);
            }
        }
    }

    // Stops the Timer.
    public void stoplocatebeepingTimer(){
        // With no timer, only the field is cleared and the tone is left alone. With a timer, the
        // tone is stopped, the timer is cancelled and its cancelled tasks are purged.
        if(m_tLocateBeep != null) {
            m_pToneGenerator.stopTone();
            m_tLocateBeep.cancel();
            m_tLocateBeep.purge();
        }
        m_tLocateBeep = null;
    }


    /**
     * Non-null only from the scheduling of a locate beep until stoplocatebeepingTimer runs,
     * whether it runs from the timer thread or from a caller.
     */
    public Timer m_tLocateBeep;
}
