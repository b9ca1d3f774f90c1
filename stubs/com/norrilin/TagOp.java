/*
 * Stand-in (reader library): marks a tag operation embedded in a read plan.
 */
package com.norrilin;

public interface TagOp {
}
