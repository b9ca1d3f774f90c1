package com.zenmelio;

/** Stand-in (reader library): selects the tags an operation acts on. */
public interface TagFilter {
}
