/*
 * Stand-in for the Alien handheld SDK's Mask (vendor SDK, not on any registry): selects the tags
 * whose memory bank holds the given hex data at the given bit offset. NONE (length 0) selects
 * every tag; maskEPC masks the whole EPC, which starts 32 bits into the EPC bank.
 */
package com.pribezo.rfid;

public class Mask {

    public static final Mask NONE = new Mask(Bank.EPC, 0, "");

    private final Bank bank;
    private final int bitOffset;
    private final int bitLength;
    private final String data;

    private Mask(Bank bank, int bitOffset, String data) {
        this.bank = bank;
        this.bitOffset = bitOffset;
        this.bitLength = 0;
        this.data = data;
    }

    public Mask(Bank bank, int bitOffset, int bitLength, String data) throws InvalidParamException {
        if (bitOffset < 0 || bitLength < 0 || data == null || !data.matches("[0-9A-Fa-f]*")
                || bitLength > data.length() * 4)
            throw new InvalidParamException("Invalid mask");
        this.bank = bank;
        this.bitOffset = bitOffset;
        this.bitLength = bitLength;
        this.data = data.toUpperCase();
    }

    public static Mask maskEPC(String epc) throws InvalidParamException {
        if (epc == null || epc.isEmpty())
            throw new InvalidParamException("Invalid EPC");
        return new Mask(Bank.EPC, 32, epc.length() * 4, epc);
    }

    /** True when the bank's bits from the offset equal the mask's first bitLength bits. */
    boolean matches(byte[][] banks) {
        byte[] mem = banks[bank.ordinal()];
        for (int i = 0; i < bitLength; i++) {
            int bit = bitOffset + i;
            if (bit / 8 >= mem.length)
                return false;
            int have = (mem[bit / 8] >> (7 - bit % 8)) & 1;
            int want = (Character.digit(data.charAt(i / 4), 16) >> (3 - i % 4)) & 1;
            if (have != want)
                return false;
        }
        return true;
    }
}
