/*
 * Stand-in (reader library): base of the read plans.
 */
package com.zenmelio;

public class ReadPlan {
    public int weight;
}
