/*
 * Stand-in for FTDI's D2XX FT_EEPROM_232R (vendor SDK, not on any registry): the FT232R EEPROM settings.
 */
package com.ftdi.j2xx;

public class FT_EEPROM_232R extends FT_EEPROM {
    public boolean HighIO;
    public boolean ExternalOscillator;
    public boolean LoadVCP;
    public boolean InvertTXD;
    public boolean InvertRXD;
    public boolean InvertRTS;
    public boolean InvertCTS;
    public boolean InvertDTR;
    public boolean InvertDSR;
    public boolean InvertDCD;
    public boolean InvertRI;
    public byte CBus0;
    public byte CBus1;
    public byte CBus2;
    public byte CBus3;
    public byte CBus4;
}
