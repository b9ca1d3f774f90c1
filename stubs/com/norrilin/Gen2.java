/*
 * Stand-in (reader library): Gen2 protocol settings, filters, lock actions and tag operations
 * handed from the module classes to the reader.
 */
package com.norrilin;

public class Gen2 {
    public enum MemBankE { RESERVED, EPC, TID, USER }

    public enum SessionE { Session0, Session1, Session2, Session3 }

    public enum TargetE { A, B, AB, BA }

    public enum TagEncodingE { FM0, M2, M4, M8 }

    public enum WriteModeE { WORD_ONLY, BLOCK_ONLY }

    public enum TariE { TARI_25US, TARI_12_5US, TARI_6_25US }

    public enum DivideRatioE { DR8, DR64_3 }

    public static class Q {
    }

    public static class StaticQ extends Q {
        public int initialQ;

        public StaticQ(int initialQ) {
            this.initialQ = initialQ;
        }
    }

    public static class DynamicQ extends Q {
    }

    public static class Gen2Password extends Password {
        public int password;

        public Gen2Password(int password) {
            this.password = password;
        }

        /** Eight hex digits, e.g. "00000000". */
        public Gen2Password(String hex) throws ReaderException {
            try {
                this.password = (int) Long.parseLong(hex, 16);
            } catch (NumberFormatException e) {
                throw new ReaderException(ReaderException.ERROR.PARAMS_EORROR, "Bad password " + hex);
            }
        }
    }

    /** Selects tags whose bank holds the given bits at the given bit address. */
    public static class Gen2TagFilter implements TagFilter {
        private final MemBankE bank;
        private final int address;
        private final byte[] data;
        private final int length;
        public boolean invert;

        public Gen2TagFilter(MemBankE bank, int address, byte[] data, int length) {
            this.bank = bank;
            this.address = address;
            this.data = data;
            this.length = length;
        }

        public Object GetAttribe() {
            return bank;
        }

        public int Filteraddress() {
            return address;
        }

        public int Filterlength() {
            return length;
        }

        public byte[] FilterData() {
            return data;
        }

        public boolean Invert() {
            return invert;
        }
    }

    /**
     * A Gen2 lock: mask and action of 10 bits each, two per area (kill password, access password,
     * EPC, TID, user; kill password highest). A constant holds the mask in its high 10 bits.
     */
    public static class Gen2LockAction implements TagLockAction {
        private static final int UNLOCK = 0, LOCK = 2, PERMALOCK = 3;
        public static final int KILL_UNLOCK = of(4, UNLOCK), KILL_LOCK = of(4, LOCK), KILL_PERMALOCK = of(4, PERMALOCK);
        public static final int ACCESS_UNLOCK = of(3, UNLOCK), ACCESS_LOCK = of(3, LOCK), ACCESS_PERMALOCK = of(3, PERMALOCK);
        public static final int EPC_UNLOCK = of(2, UNLOCK), EPC_LOCK = of(2, LOCK), EPC_PERMALOCK = of(2, PERMALOCK);
        public static final int TID_UNLOCK = of(1, UNLOCK), TID_LOCK = of(1, LOCK), TID_PERMALOCK = of(1, PERMALOCK);
        public static final int USER_UNLOCK = of(0, UNLOCK), USER_LOCK = of(0, LOCK), USER_PERMALOCK = of(0, PERMALOCK);

        public int mask;
        public int action;

        private static int of(int area, int bits) {
            return (3 << (area * 2)) << 10 | (bits << (area * 2));
        }

        public Gen2LockAction(int lock) {
            mask = (lock >> 10) & 0x3FF;
            action = lock & 0x3FF;
        }

        public Gen2LockAction(int mask, int action) {
            this.mask = mask;
            this.action = action;
        }
    }

    public static class ReadData implements TagOp {
        public MemBankE Bank;
        public int WordAddress;
        public int Len;

        public ReadData(MemBankE bank, int wordAddress, byte len) {
            Bank = bank;
            WordAddress = wordAddress;
            Len = len & 0xFF;
        }
    }

    public static class WriteData implements TagOp {
        public MemBankE Bank;
        public int WordAddress;
        public short[] Data;

        public WriteData(MemBankE bank, int wordAddress, short[] data) {
            Bank = bank;
            WordAddress = wordAddress;
            Data = data;
        }
    }

    public static class BlockWrite implements TagOp {
        public MemBankE Bank;
        public int WordPtr;
        public byte WordCount;
        public short[] Data;

        public BlockWrite(MemBankE bank, int wordPtr, byte wordCount, short[] data) {
            Bank = bank;
            WordPtr = wordPtr;
            WordCount = wordCount;
            Data = data;
        }
    }

    public static class BlockPermaLock implements TagOp {
        public MemBankE Bank;
        public byte ReadLock;
        public int BlockPtr;
        public byte BlockRange;
        public short[] Mask;

        public BlockPermaLock(MemBankE bank, byte readLock, int blockPtr, byte blockRange, short[] mask) {
            Bank = bank;
            ReadLock = readLock;
            BlockPtr = blockPtr;
            BlockRange = blockRange;
            Mask = mask;
        }
    }

    public static class Kill implements TagOp {
        public int KillPassword;

        public Kill(int killPassword) {
            KillPassword = killPassword;
        }
    }

    public static class Lock implements TagOp {
        public int AccessPassword;
        public TagLockAction Action;

        public Lock(int accessPassword, TagLockAction action) {
            AccessPassword = accessPassword;
            Action = action;
        }
    }

    public static class WriteTag implements TagOp {
        public TagData Epc;

        public WriteTag(TagData epc) {
            Epc = epc;
        }
    }
}
