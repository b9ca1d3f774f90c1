/*
 * Stand-in (Honeywell RFID SDK): read and write power of one antenna, in centi-dBm.
 */
package com.honeywell.rfidservice.rfid;

public class AntennaPower {
    public int id;
    public int readPower;
    public int writePower;

    public AntennaPower(int id, int readPower, int writePower) {
        this.id = id;
        this.readPower = readPower;
        this.writePower = writePower;
    }
}
