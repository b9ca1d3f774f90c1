package com.zebra.rfid.api3;

import java.util.EnumMap;
import java.util.Locale;

/**
 * Stand-in device state (no vendor class): one Gen2 tag in the field of a stand-in RFIDReader.
 * It holds the four memory banks as 16-bit words (EPC bank: CRC word, PC word, then the EPC;
 * reserved bank: kill password then access password), the lock of each lockable field and its
 * relative distance to the reader, and answers reads, writes and locks from them. The tag ID is
 * the EPC bank from word 2 on, as many words as the PC word gives. TID memory comes perma-locked.
 */
public class StandInTag {

    private final EnumMap<MEMORY_BANK, int[]> m_banks = new EnumMap<MEMORY_BANK, int[]>(MEMORY_BANK.class);
    private final EnumMap<LOCK_DATA_FIELD, LOCK_PRIVILEGE> m_locks = new EnumMap<LOCK_DATA_FIELD, LOCK_PRIVILEGE>(LOCK_DATA_FIELD.class);
    private short m_nRelativeDistance = 50;

    public StandInTag(String epcHex, String tidHex, String userHex) {
        int[] epc = toWords(epcHex);
        int[] epcBank = new int[epc.length + 2];
        epcBank[1] = epc.length << 11;
        System.arraycopy(epc, 0, epcBank, 2, epc.length);
        m_banks.put(MEMORY_BANK.MEMORY_BANK_RESERVED, new int[4]);
        m_banks.put(MEMORY_BANK.MEMORY_BANK_EPC, epcBank);
        m_banks.put(MEMORY_BANK.MEMORY_BANK_TID, toWords(tidHex));
        m_banks.put(MEMORY_BANK.MEMORY_BANK_USER, toWords(userHex));
        for (LOCK_DATA_FIELD field : LOCK_DATA_FIELD.values())
            m_locks.put(field, LOCK_PRIVILEGE.LOCK_PRIVILEGE_UNLOCK);
        m_locks.put(LOCK_DATA_FIELD.LOCK_TID_MEMORY, LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK);
    }

    public synchronized String getTagID() {
        int[] epcBank = m_banks.get(MEMORY_BANK.MEMORY_BANK_EPC);
        int len = Math.min(epcBank[1] >>> 11, epcBank.length - 2);
        return toHex(epcBank, 2, len);
    }

    public synchronized short getRelativeDistance() {
        return m_nRelativeDistance;
    }

    public synchronized void setRelativeDistance(short distance) {
        m_nRelativeDistance = distance;
    }

    /** The bits of a bank from bitOffset on, as '0'/'1' characters, or null past its end. */
    synchronized String bits(MEMORY_BANK bank, int bitOffset, int bitCount) {
        int[] words = m_banks.get(bank);
        if (bitOffset < 0 || bitOffset + bitCount > words.length * 16)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = bitOffset; i < bitOffset + bitCount; i++)
            sb.append((words[i / 16] >> (15 - i % 16)) & 1);
        return sb.toString();
    }

    /** Reads count words (0: to the end of the bank) from offset into out. */
    synchronized ACCESS_OPERATION_STATUS read(MEMORY_BANK bank, int offset, int count, long password, StringBuilder out) {
        int[] words = m_banks.get(bank);
        if (count == 0)
            count = words.length - offset;
        ACCESS_OPERATION_STATUS status = check(bank, offset, count, password, false);
        if (status == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
            out.append(toHex(words, offset, count));
        return status;
    }

    /** Writes the first count words of dataHex at offset. */
    synchronized ACCESS_OPERATION_STATUS write(MEMORY_BANK bank, int offset, int count, String dataHex, long password) {
        int[] data = toWords(dataHex);
        if (data.length < count)
            return ACCESS_OPERATION_STATUS.ACCESS_FAILED_MEMORY_OVERRUN;
        ACCESS_OPERATION_STATUS status = check(bank, offset, count, password, true);
        if (status == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
            System.arraycopy(data, 0, m_banks.get(bank), offset, count);
        return status;
    }

    /** Applies a lock; it needs the access password when one is set, and a perma state stays. */
    synchronized ACCESS_OPERATION_STATUS lock(LOCK_DATA_FIELD field, LOCK_PRIVILEGE privilege, long password) {
        long accessPassword = accessPassword();
        if (password != accessPassword)
            return ACCESS_OPERATION_STATUS.ACCESS_FAILED_INCORRECT_PASSWORD;
        LOCK_PRIVILEGE current = m_locks.get(field);
        if ((current == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK || current == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_UNLOCK)
                && current != privilege)
            return ACCESS_OPERATION_STATUS.ACCESS_FAILED_MEMORY_LOCKED;
        m_locks.put(field, privilege);
        return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS;
    }

    private long accessPassword() {
        int[] reserved = m_banks.get(MEMORY_BANK.MEMORY_BANK_RESERVED);
        return ((long) reserved[2] << 16) | reserved[3];
    }

    /**
     * A non-zero password must be the tag's access password. A READ_WRITE lock lets the access
     * through only with the access password (or when it is zero); a perma-lock never does. Reads
     * are locked only on the password fields.
     */
    private ACCESS_OPERATION_STATUS check(MEMORY_BANK bank, int offset, int count, long password, boolean bWrite) {
        long accessPassword = accessPassword();
        if (password != 0 && password != accessPassword)
            return ACCESS_OPERATION_STATUS.ACCESS_FAILED_INCORRECT_PASSWORD;
        if (offset < 0 || count < 0 || offset + count > m_banks.get(bank).length)
            return ACCESS_OPERATION_STATUS.ACCESS_FAILED_MEMORY_OVERRUN;
        boolean bSecured = accessPassword == 0 || password == accessPassword;
        for (int word = offset; word < offset + count; word++) {
            LOCK_DATA_FIELD field = fieldOf(bank, word);
            if (!bWrite && bank != MEMORY_BANK.MEMORY_BANK_RESERVED)
                continue;
            LOCK_PRIVILEGE lock = m_locks.get(field);
            if (lock == LOCK_PRIVILEGE.LOCK_PRIVILEGE_PERMA_LOCK || (lock == LOCK_PRIVILEGE.LOCK_PRIVILEGE_READ_WRITE && !bSecured))
                return ACCESS_OPERATION_STATUS.ACCESS_FAILED_MEMORY_LOCKED;
        }
        return ACCESS_OPERATION_STATUS.ACCESS_SUCCESS;
    }

    private static LOCK_DATA_FIELD fieldOf(MEMORY_BANK bank, int word) {
        switch (bank) {
            case MEMORY_BANK_RESERVED:
                return word < 2 ? LOCK_DATA_FIELD.LOCK_KILL_PASSWORD : LOCK_DATA_FIELD.LOCK_ACCESS_PASSWORD;
            case MEMORY_BANK_EPC:
                return LOCK_DATA_FIELD.LOCK_EPC_MEMORY;
            case MEMORY_BANK_TID:
                return LOCK_DATA_FIELD.LOCK_TID_MEMORY;
            default:
                return LOCK_DATA_FIELD.LOCK_USER_MEMORY;
        }
    }

    /** Hex to 16-bit words; a last partial word is dropped. */
    static int[] toWords(String hex) {
        int[] words = new int[hex.length() / 4];
        for (int i = 0; i < words.length; i++)
            words[i] = Integer.parseInt(hex.substring(i * 4, i * 4 + 4), 16);
        return words;
    }

    private static String toHex(int[] words, int offset, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + count; i++)
            sb.append(String.format(Locale.ENGLISH, "%04X", words[i]));
        return sb.toString();
    }
}
