/*
 * Stand-in for the Alien handheld SDK's Tag (vendor SDK, not on any registry): one tag seen by the
 * stand-in module, with its EPC and signal strength; readUser reads its user bank through the
 * reader that saw it.
 */
package com.pribezo.rfid;

public class Tag {

    private final RFIDReader reader;
    private final String epc;
    private final double rssi;

    Tag(RFIDReader reader, String epc, double rssi) {
        this.reader = reader;
        this.epc = epc;
        this.rssi = rssi;
    }

    public String getEPC() {
        return epc;
    }

    public double getRSSI() {
        return rssi;
    }

    public RFIDResult readUser() throws ReaderException {
        return reader.read(Bank.USER, 0, 0, Mask.maskEPC(epc));
    }
}
