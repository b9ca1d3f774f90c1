package com.norrilin;

/** Stand-in (reader library): air protocols. */
public class TagProtocol {
    public enum TagProtocolE { Gen2, ISO18000_6B }
}
