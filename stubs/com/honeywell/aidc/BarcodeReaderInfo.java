package com.honeywell.aidc;

/** Stand-in (Honeywell AIDC SDK): a connected scanner device by name. */
public class BarcodeReaderInfo {
    private final String name;

    public BarcodeReaderInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
