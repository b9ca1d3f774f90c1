/*
 * Stand-in (reader library): antennas, protocol, filter and embedded operation of a read.
 */
package com.zenmelio;

public class SimpleReadPlan extends ReadPlan {
    public final int[] antennas;
    public final TagProtocol protocol;
    public final TagFilter filter;
    public final TagOp op;

    public SimpleReadPlan(int[] antennas, TagProtocol protocol) {
        this(antennas, protocol, null, null, 0);
    }

    public SimpleReadPlan(int[] antennas, TagProtocol protocol, TagFilter filter, int weight) {
        this(antennas, protocol, filter, null, weight);
    }

    public SimpleReadPlan(int[] antennas, TagProtocol protocol, TagFilter filter, TagOp op, int weight) {
        this.antennas = antennas;
        this.protocol = protocol;
        this.filter = filter;
        this.op = op;
        this.weight = weight;
    }
}
