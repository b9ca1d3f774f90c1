/*
 * Stand-in (reader library): air protocols.
 */
package com.zenmelio;

public enum TagProtocol {
    NONE, GEN2, ISO180006B
}
