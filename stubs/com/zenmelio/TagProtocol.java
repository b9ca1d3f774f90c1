package com.zenmelio;

/** Stand-in (reader library): air protocols. */
public enum TagProtocol {
    NONE, GEN2, ISO180006B
}
