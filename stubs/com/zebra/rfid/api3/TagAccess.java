package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): reads, writes and locks on
 * the tags of a stand-in RFIDReader, and the access sequence run on every tag an inventory
 * reads. An access goes to the tag with the given ID among those that the pre-filters and the
 * singulation control let answer; the tag itself checks passwords, locks and bank sizes.
 * A TagAccess made with "new TagAccess()" serves only to create parameter objects.
 */
public class TagAccess {

    private final RFIDReader m_pReader;
    public final Sequence OperationSequence;

    public TagAccess() {
        this(null);
    }

    TagAccess(RFIDReader reader) {
        m_pReader = reader;
        OperationSequence = new Sequence(this);
    }

    public class AccessParams {
        long m_nPassword;
        MEMORY_BANK m_eBank = MEMORY_BANK.MEMORY_BANK_EPC;
        int m_nOffset;

        public void setAccessPassword(long password) {
            m_nPassword = password;
        }

        public void setMemoryBank(MEMORY_BANK bank) {
            m_eBank = bank;
        }

        public void setOffset(int offset) {
            m_nOffset = offset;
        }
    }

    public class ReadAccessParams extends AccessParams {
        int m_nCount;

        public void setCount(int count) {
            m_nCount = count;
        }
    }

    public class WriteAccessParams extends AccessParams {
        int m_nLength;
        String m_sData = "";
        int m_nRetries;

        public void setWriteDataLength(int words) {
            m_nLength = words;
        }

        public void setWriteData(String hexData) {
            m_sData = hexData;
        }

        public void setWriteRetries(int retries) {
            // This stub stores the retry count but never uses it: a refused write fails at once,
            // while the SDK retries the write this many times.
            m_nRetries = retries;
        }
    }

    public class LockAccessParams {
        long m_nPassword;
        LOCK_DATA_FIELD m_eField;
        LOCK_PRIVILEGE m_ePrivilege;

        public void setLockPrivilege(LOCK_DATA_FIELD field, LOCK_PRIVILEGE privilege) {
            m_eField = field;
            m_ePrivilege = privilege;
        }

        public void setAccessPassword(long password) {
            m_nPassword = password;
        }
    }

    public class Sequence {
        private final List<Operation> m_operations = new ArrayList<Operation>();

        public Sequence(TagAccess tagAccess) {
        }

        public class Operation {
            ACCESS_OPERATION_CODE m_eCode;
            public final ReadAccessParams ReadAccessParams = new ReadAccessParams();

            public void setAccessOperationCode(ACCESS_OPERATION_CODE code) {
                m_eCode = code;
            }
        }

        public synchronized void add(Operation operation) throws InvalidUsageException, OperationFailureException {
            m_operations.add(operation);
        }

        /** Runs every read operation on every tag in the field and reports the results. */
        public void performSequence() throws InvalidUsageException, OperationFailureException {
            List<TagData> results = new ArrayList<TagData>();
            for (StandInTag tag : reader().tagsInField()) {
                synchronized (this) {
                    for (Operation op : m_operations) {
                        if (op.m_eCode == ACCESS_OPERATION_CODE.ACCESS_OPERATION_READ)
                            results.add(read(tag, op.ReadAccessParams));
                    }
                }
            }
            reader().report(results);
        }

        public void stopSequence() throws InvalidUsageException, OperationFailureException {
            // Only checks for a connected reader; this stub runs a whole sequence inside
            // performSequence, so there is nothing left to stop, unlike the SDK, where this stops
            // a running sequence.
            reader();
        }
    }

    private RFIDReader reader() throws InvalidUsageException {
        if (m_pReader == null)
            throw new InvalidUsageException("no reader");
        m_pReader.checkConnected();
        return m_pReader;
    }

    private StandInTag find(String tagID) throws InvalidUsageException, OperationFailureException {
        for (StandInTag tag : reader().tagsInField()) {
            if (tag.getTagID().equalsIgnoreCase(tagID))
                return tag;
        }
        throw new OperationFailureException("tag not found");
    }

    private static TagData read(StandInTag tag, ReadAccessParams params) {
        StringBuilder data = new StringBuilder();
        ACCESS_OPERATION_STATUS status = tag.read(params.m_eBank, params.m_nOffset, params.m_nCount, params.m_nPassword, data);
        return new TagData(tag.getTagID(), params.m_eBank, status, data.toString());
    }

    /** The antenna argument is not used by the stand-in; neither is the flag. */
    public TagData readWait(String tagID, ReadAccessParams params, Object antennaInfo, boolean flag) throws InvalidUsageException, OperationFailureException {
        TagData data = read(find(tagID), params);
        m_pReader.log("read " + params.m_eBank + " of " + tagID + ": " + data.getOpStatus());
        return data;
    }

    /** Throws OperationFailureException with the status when the tag refuses the write. */
    public void writeWait(String tagID, WriteAccessParams params, Object antennaInfo, TagData tagData) throws InvalidUsageException, OperationFailureException {
        StandInTag tag = find(tagID);
        ACCESS_OPERATION_STATUS status = tag.write(params.m_eBank, params.m_nOffset, params.m_nLength, params.m_sData, params.m_nPassword);
        m_pReader.log("write " + params.m_eBank + " of " + tagID + ": " + status);
        if (status != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
            throw new OperationFailureException(status.toString());
    }

    /** As the four-argument form; the two flags are not used by the stand-in. */
    public void writeWait(String tagID, WriteAccessParams params, Object antennaInfo, TagData tagData, boolean flag1, boolean flag2) throws InvalidUsageException, OperationFailureException {
        writeWait(tagID, params, antennaInfo, tagData);
    }

    public void lockWait(String tagID, LockAccessParams params, Object antennaInfo) throws InvalidUsageException, OperationFailureException {
        StandInTag tag = find(tagID);
        ACCESS_OPERATION_STATUS status = tag.lock(params.m_eField, params.m_ePrivilege, params.m_nPassword);
        m_pReader.log("lock " + params.m_eField + " of " + tagID + ": " + status);
        if (status != ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
            throw new OperationFailureException(status.toString());
    }
}
