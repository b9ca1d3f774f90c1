/*
 * Stand-in for FTDI's D2XX FT_EEPROM_2232H (vendor SDK, not on any registry): the FT2232H EEPROM settings.
 */
package com.ftdi.j2xx;

/**
 * Holds FT2232H EEPROM settings as public fields with no methods; unset fields stay zero or false.
 */
public class FT_EEPROM_2232H extends FT_EEPROM {
    public boolean A_UART;
    public boolean A_FIFO;
    public boolean A_FIFOTarget;
    public boolean A_FastSerial;
    public boolean A_LoadVCP;
    public boolean A_LoadD2XX;
    public boolean B_UART;
    public boolean B_FIFO;
    public boolean B_FIFOTarget;
    public boolean B_FastSerial;
    public boolean B_LoadVCP;
    public boolean B_LoadD2XX;
    public boolean PowerSaveEnable;
    public byte AL_DriveCurrent;
    public boolean AL_SlowSlew;
    public boolean AL_SchmittInput;
    public byte AH_DriveCurrent;
    public boolean AH_SlowSlew;
    public boolean AH_SchmittInput;
    public byte BL_DriveCurrent;
    public boolean BL_SlowSlew;
    public boolean BL_SchmittInput;
    public byte BH_DriveCurrent;
    public boolean BH_SlowSlew;
    public boolean BH_SchmittInput;
    public int TPRDRV;
}
