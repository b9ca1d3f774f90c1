/*
 * Stand-in (reader library): selects the tags an operation acts on.
 */
package com.zenmelio;

public interface TagFilter {
}
