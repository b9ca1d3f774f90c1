/*
 * Stand-in (reader library): a tag's EPC, with its PC and CRC when known.
 */
package com.norrilin;

public class TagData {
    private final byte[] pc;
    private final byte[] epc;
    private final byte[] crc;

    public TagData(byte[] epc) {
        this(null, epc, null);
    }

    public TagData(String epcHex) throws ReaderException {
        this(Functional.hexstr_Bytes(epcHex));
    }

    public TagData(byte[] pc, byte[] epc, byte[] crc) {
        this.pc = pc;
        this.epc = epc;
        this.crc = crc;
    }

    public byte[] Epc() {
        return epc;
    }

    public byte[] PC() {
        return pc;
    }

    public byte[] CRC() {
        return crc;
    }

    public String HexStr() {
        return Functional.bytes_Hexstr(epc);
    }
}
