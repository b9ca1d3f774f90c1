/*
 * Stand-in (reader library): base of the read plans.
 */
package com.norrilin;

public class ReadPlan {
    public int weight;
}
