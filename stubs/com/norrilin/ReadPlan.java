package com.norrilin;

/** Stand-in (reader library): base of the read plans. */
public class ReadPlan {
    public int weight;
}
