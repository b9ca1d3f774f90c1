/*
 * Stand-in (Honeywell AIDC SDK): a connected scanner device by name.
 */
package com.honeywell.aidc;

public class BarcodeReaderInfo {
    private final String name;

    public BarcodeReaderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
