package com.norrilin;

/** Stand-in (reader library): marks a tag operation embedded in a read plan. */
public interface TagOp {
}
