/*
 * Abstract base for RFID readers that keeps a default tag mask and access password. Overloads
 * without a mask or password fill in these stored values, then delegate to an abstract, fully
 * specified variant that subclasses implement. A new reader starts with no mask and a default
 * password, and setMask or setAccessPwd changes only the calls made afterwards.
 */
package com.pribezo.rfid;

import java.util.HashMap;
import java.util.Map;

public abstract class RFIDReader {
    /**
     * Upper bound for the Q value, made public for callers; nothing in this class checks setQ
     * against it.
     */
    public static final int Q_MAX = 15;

    /**
     * Used only by the lock, read and write overloads that take no password; kill and
     * blockPermalock always receive theirs as an argument.
     */
    private String accessPwd;
    /**
     * Applied by every inventory, kill, lock, read and write overload that takes no mask argument.
     */
    private Mask mask;

    public RFIDReader() {
        mask = Mask.NONE;
        accessPwd = "00000000";
    }

    public abstract RFIDResult blockPermalock(String accessPwd, Mask blockOffset, int blockCount, Mask mlb) throws ReaderException;

    /**
     * Closes RFID reader.
     */
    public abstract void close();

    public String getAccessPwd() {
        return accessPwd;
    }

    public abstract boolean getAcqTID() throws ReaderException;

    public abstract String getInfo(RFIDInfo field);

    /**
     * Gets RFID reader information.
     *
     * @return Map with information.
     */
    public Map getInfo() {
        Map info = new HashMap();
        info.put(RFIDInfo.HARDWARE_VER, getInfo(RFIDInfo.HARDWARE_VER));
        info.put(RFIDInfo.FIRMWARE_VER, getInfo(RFIDInfo.FIRMWARE_VER));

        return info;
    }

    public Mask getMask() {
        return mask;
    }

    public abstract int getMaxPower() throws ReaderException;

    public abstract int getMinPower() throws ReaderException;

    public abstract int getPower() throws ReaderException;

    public abstract int getQ() throws ReaderException;

    public abstract SearchMode getSearchMode() throws ReaderException;

    public abstract Session getSession() throws ReaderException;

    public abstract Target getTarget() throws ReaderException;

    /**
     * Gets device temperature
     *
     * @return Temperature of the device.
     */
    public abstract float getTemperature() throws ReaderException;

    /**
     * The stored mask is read at call time, so a later setMask does not affect an inventory that
     * is already running.
     */
    public void inventory(RFIDCallback callback) throws ReaderException {
        inventory(callback, mask);
    }

    public abstract void inventory(RFIDCallback callback, Mask mask) throws ReaderException;

    /**
     * Checks if RFID reader is running.
     *
     * @return True if reader is running, false otherwise.
     */
    public abstract boolean isRunning();

    /**
     * Only the mask is defaulted here; the password argument is passed on unchanged, and the
     * stored access password is not used.
     */
    public RFIDResult kill(String password) throws ReaderException {
        return kill(password, mask);
    }

    public abstract RFIDResult kill(String password, Mask mask) throws ReaderException;

    /**
     * Every lock overload ends in the four-argument abstract version; missing arguments are taken
     * from the stored mask and access password.
     */
    public RFIDResult lock(LockFields lockFields, LockType type) throws ReaderException {
        return lock(lockFields, type, mask, accessPwd);
    }

    public RFIDResult lock(LockFields lockFields, LockType type, Mask mask) throws ReaderException {
        return lock(lockFields, type, mask, accessPwd);
    }

    public abstract RFIDResult lock(LockFields lockFields, LockType type, Mask mask, String password) throws ReaderException;

    public RFIDResult lock(LockFields lockFields, LockType type, String password) throws ReaderException {
        return lock(lockFields, type, mask, password);
    }

    /**
     * Only the mask is supplied; which bank and range are read is left to the subclass's
     * read(Mask).
     */
    public RFIDResult read() throws ReaderException {
        return read(mask);
    }

    /**
     * These read overloads take the stored mask and/or password and all delegate to the
     * five-argument abstract read.
     */
    public RFIDResult read(Bank bank, int offset, int count) throws ReaderException {
        return read(bank, offset, count, mask, accessPwd);
    }

    public RFIDResult read(Bank bank, int offset, int count, Mask mask) throws ReaderException {
        return read(bank, offset, count, mask, accessPwd);
    }

    public abstract RFIDResult read(Bank bank, int offset, int count, Mask mask, String password) throws ReaderException;

    public RFIDResult read(Bank bank, int offset, int count, String password) throws ReaderException {
        return read(bank, offset, count, mask, password);
    }

    public abstract RFIDResult read(Mask mask) throws ReaderException;

    /**
     * Sets RFID reader pwd.
     *
     * @param password RFID reader pwd.
     */
    public void setAccessPwd(String password) {
        // Not validated; any value, null included, is stored and passed to later lock, read and
        // write calls.
        this.accessPwd = password;
    }

    public abstract void setAcqTID(boolean acqTID) throws ReaderException;

    public void setMask(Mask mask) {
        // Replaces the Mask.NONE default with no check; a null mask is passed on as is to later
        // defaulted calls.
        this.mask = mask;
    }

    public abstract void setPower(int power) throws ReaderException;

    public abstract void setQ(int q) throws ReaderException;

    public abstract void setSearchMode(SearchMode searchMode) throws ReaderException;

    public abstract void setSession(Session session) throws ReaderException;

    public abstract void setTarget(Target target) throws ReaderException;

    /**
     * Stops RFID reader.
     */
    public abstract void stop() throws ReaderException;

    /**
     * These write overloads work like the read ones: the stored mask and/or access password fill
     * the missing arguments before the abstract five-argument write.
     */
    public RFIDResult write(Bank bank, int offset, String data) throws ReaderException {
        return write(bank, offset, data, mask, accessPwd);
    }

    public RFIDResult write(Bank bank, int offset, String data, Mask mask) throws ReaderException {
        return write(bank, offset, data, mask, accessPwd);
    }

    public abstract RFIDResult write(Bank bank, int offset, String data, Mask mask, String password) throws ReaderException;

    public RFIDResult write(Bank bank, int offset, String data, String password) throws ReaderException {
        return write(bank, offset, data, mask, password);
    }
}
