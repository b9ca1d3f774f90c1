/*
 * Stand-in for FTDI's D2XX FT_EEPROM_4232H (vendor SDK, not on any registry): the FT4232H EEPROM settings.
 */
package com.ftdi.j2xx;

/**
 * Holds FT4232H EEPROM settings as public fields with no methods; unset fields stay zero or false.
 */
public class FT_EEPROM_4232H extends FT_EEPROM {
    public byte AL_DriveCurrent;
    public boolean AL_SlowSlew;
    public boolean AL_SchmittInput;
    public boolean AL_LoadVCP;
    public boolean AL_LoadD2XX;
    public boolean AL_LoadRI_RS485;
    public byte AH_DriveCurrent;
    public boolean AH_SlowSlew;
    public boolean AH_SchmittInput;
    public boolean AH_LoadVCP;
    public boolean AH_LoadD2XX;
    public boolean AH_LoadRI_RS485;
    public byte BL_DriveCurrent;
    public boolean BL_SlowSlew;
    public boolean BL_SchmittInput;
    public boolean BL_LoadVCP;
    public boolean BL_LoadD2XX;
    public boolean BL_LoadRI_RS485;
    public byte BH_DriveCurrent;
    public boolean BH_SlowSlew;
    public boolean BH_SchmittInput;
    public boolean BH_LoadVCP;
    public boolean BH_LoadD2XX;
    public boolean BH_LoadRI_RS485;
    public int TPRDRV;
}
