/*
 * Stand-in (reader library): a tag's EPC; as a filter it selects that EPC.
 */
package com.zenmelio;

public class TagData implements TagFilter {
    final byte[] epc;

    public TagData(byte[] epc) {
        this.epc = epc;
    }

    public byte[] epcBytes() {
        return epc;
    }
}
