/*
 * Stand-in for FTDI's D2XX FT_EEPROM_232H (vendor SDK, not on any registry): the FT232H EEPROM settings.
 */
package com.ftdi.j2xx;

/**
 * Holds FT232H EEPROM settings as public fields with no methods; unset fields stay zero or false.
 */
public class FT_EEPROM_232H extends FT_EEPROM {
    public boolean UART;
    public boolean FIFO;
    public boolean FIFOTarget;
    public boolean FastSerial;
    public boolean FT1248;
    public boolean FT1248ClockPolarity;
    public boolean FT1248LSB;
    public boolean FT1248FlowControl;
    public boolean LoadVCP;
    public boolean LoadD2XX;
    public boolean PowerSaveEnable;
    public byte AL_DriveCurrent;
    public boolean AL_SlowSlew;
    public boolean AL_SchmittInput;
    public byte BL_DriveCurrent;
    public boolean BL_SlowSlew;
    public boolean BL_SchmittInput;
    public byte CBus0;
    public byte CBus1;
    public byte CBus2;
    public byte CBus3;
    public byte CBus4;
    public byte CBus5;
    public byte CBus6;
    public byte CBus7;
    public byte CBus8;
    public byte CBus9;
}
