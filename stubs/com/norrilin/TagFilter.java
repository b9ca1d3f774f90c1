package com.norrilin;

/** Stand-in (reader library): marks a filter that selects the tags an operation acts on. */
public interface TagFilter {
}
