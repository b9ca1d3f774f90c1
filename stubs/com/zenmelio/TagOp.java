package com.zenmelio;

/** Stand-in (reader library): marks a tag operation. */
public interface TagOp {
}
