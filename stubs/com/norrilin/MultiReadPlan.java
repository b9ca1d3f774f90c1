/*
 * Stand-in (reader library): several simple plans read in turn.
 */
package com.norrilin;

public class MultiReadPlan extends ReadPlan {
    private final SimpleReadPlan[] plans;

    public MultiReadPlan(SimpleReadPlan[] plans) {
        this.plans = plans;
    }

    public int Length() {
        return plans.length;
    }

    public SimpleReadPlan getSRPlan(int i) {
        return plans[i];
    }
}
