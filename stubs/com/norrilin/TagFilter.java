/*
 * Stand-in (reader library): marks a filter that selects the tags an operation acts on.
 */
package com.norrilin;

public interface TagFilter {
}
