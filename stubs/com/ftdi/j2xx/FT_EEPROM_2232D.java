/*
 * Stand-in for FTDI's D2XX FT_EEPROM_2232D (vendor SDK, not on any registry): the FT2232D EEPROM settings.
 */
package com.ftdi.j2xx;

public class FT_EEPROM_2232D extends FT_EEPROM {
    public boolean A_UART;
    public boolean A_FIFO;
    public boolean A_FIFOTarget;
    public boolean A_FastSerial;
    public boolean A_HighIO;
    public boolean A_LoadVCP;
    public boolean A_LoadD2XX;
    public boolean B_UART;
    public boolean B_FIFO;
    public boolean B_FIFOTarget;
    public boolean B_FastSerial;
    public boolean B_HighIO;
    public boolean B_LoadVCP;
    public boolean B_LoadD2XX;
}
