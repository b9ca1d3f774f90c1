/*
 * Stand-in (reader library): Gen2 settings, select filter, lock action and tag operations.
 */
package com.zenmelio;

public class Gen2 {
    /** Ordinal is the Gen2 bank number. */
    public enum Bank { RESERVED, EPC, TID, USER }

    public enum Session { S0, S1, S2, S3 }

    public enum Target { A, B, AB, BA }

    public enum TagEncoding { FM0, M2, M4, M8 }

    public enum WriteMode { WORD_ONLY, BLOCK_ONLY }

    public enum Tari { TARI_25US, TARI_12_5US, TARI_6_25US }

    public enum DivideRatio { DR8, DR64_3 }

    public static class Q {
    }

    public static class DynamicQ extends Q {
    }

    public static class StaticQ extends Q {
        public final int initialQ;

        public StaticQ(int initialQ) {
            this.initialQ = initialQ;
        }
    }

    public static class Password {
        public final int value;

        public Password(int value) {
            this.value = value;
        }
    }

    /** Selects tags whose bank holds the data at a bit address, over a bit length. */
    public static class Select implements TagFilter {
        public final boolean invert;
        public final Bank bank;
        public final int bitPointer, bitLength;
        public final byte[] mask;

        public Select(boolean invert, Bank bank, int bitPointer, int bitLength, byte[] mask) {
            this.invert = invert;
            this.bank = bank;
            this.bitPointer = bitPointer;
            this.bitLength = bitLength;
            this.mask = mask;
        }
    }

    public static class LockAction implements TagLockAction {
        public final int mask, action;

        public LockAction(int mask, int action) {
            this.mask = mask;
            this.action = action;
        }
    }

    public static class TagData extends com.zenmelio.TagData {
        public TagData(byte[] epc) {
            super(epc);
        }
    }

    public static class ReadData implements TagOp {
        public final Bank bank;
        public final int wordAddress;
        public final byte len;

        public ReadData(Bank bank, int wordAddress, byte len) {
            this.bank = bank;
            this.wordAddress = wordAddress;
            this.len = len;
        }
    }

    public static class WriteData implements TagOp {
        public final Bank bank;
        public final int wordAddress;
        public final short[] data;

        public WriteData(Bank bank, int wordAddress, short[] data) {
            this.bank = bank;
            this.wordAddress = wordAddress;
            this.data = data;
        }
    }

    public static class BlockWrite implements TagOp {
        public final Bank bank;
        public final int wordPtr;
        public final byte wordCount;
        public final short[] data;

        public BlockWrite(Bank bank, int wordPtr, byte wordCount, short[] data) {
            this.bank = bank;
            this.wordPtr = wordPtr;
            this.wordCount = wordCount;
            this.data = data;
        }
    }

    public static class BlockPermaLock implements TagOp {
        public final Bank bank;
        public final byte readLock, blockRange;
        public final int blockPtr;
        public final short[] mask;

        public BlockPermaLock(Bank bank, byte readLock, int blockPtr, byte blockRange, short[] mask) {
            this.bank = bank;
            this.readLock = readLock;
            this.blockPtr = blockPtr;
            this.blockRange = blockRange;
            this.mask = mask;
        }
    }

    public static class Kill implements TagOp {
        public final int killPassword;

        public Kill(int killPassword) {
            this.killPassword = killPassword;
        }
    }

    public static class Lock implements TagOp {
        public final int accessPassword;
        public final LockAction action;

        public Lock(int accessPassword, LockAction action) {
            this.accessPassword = accessPassword;
            this.action = action;
        }
    }

    public static class WriteTag implements TagOp {
        public final TagData epc;

        public WriteTag(TagData epc) {
            this.epc = epc;
        }
    }
}
