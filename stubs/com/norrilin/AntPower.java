/*
 * Stand-in (reader library): read and write power of one antenna, in centi-dBm.
 */
package com.norrilin;

public class AntPower {
    public int antid;
    public short readpower;
    public short writepower;

    public AntPower(int antid, int readpower, int writepower) {
        this.antid = antid;
        this.readpower = (short) readpower;
        this.writepower = (short) writepower;
    }

    public int Antid() {
        return antid;
    }

    public short Readpower() {
        return readpower;
    }

    public short Writepower() {
        return writepower;
    }
}
