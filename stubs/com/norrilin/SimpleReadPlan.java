/*
 * Stand-in (reader library): antennas, protocol, filter and embedded operation of a read.
 */
package com.norrilin;

public class SimpleReadPlan extends ReadPlan {
    private final int[] ants;
    private final TagProtocol.TagProtocolE protocol;
    private final TagFilter filter;
    private final TagOp op;

    public SimpleReadPlan() {
        this(new int[]{1});
    }

    public SimpleReadPlan(int[] ants) {
        this(ants, TagProtocol.TagProtocolE.Gen2, null, null, 0);
    }

    public SimpleReadPlan(int[] ants, TagProtocol.TagProtocolE protocol, TagFilter filter, TagOp op, int weight) {
        this.ants = ants;
        this.protocol = protocol;
        this.filter = filter;
        this.op = op;
        this.weight = weight;
    }

    public int[] Ants() {
        return ants;
    }

    public TagProtocol.TagProtocolE TagProtocol() {
        return protocol;
    }

    public TagFilter TF() {
        return filter;
    }

    public TagOp TOP() {
        return op;
    }
}
