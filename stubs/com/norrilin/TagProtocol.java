/*
 * Stand-in (reader library): air protocols.
 */
package com.norrilin;

public class TagProtocol {
    public enum TagProtocolE { Gen2, ISO18000_6B }
}
