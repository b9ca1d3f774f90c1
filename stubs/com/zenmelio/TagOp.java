/*
 * Stand-in (reader library): marks a tag operation.
 */
package com.zenmelio;

public interface TagOp {
}
