/*
 * Stand-in (reader library): several simple plans read in turn.
 */
package com.zenmelio;

public class MultiReadPlan extends ReadPlan {
    public final SimpleReadPlan[] plans;

    public MultiReadPlan(SimpleReadPlan[] plans) {
        this.plans = plans;
    }
}
