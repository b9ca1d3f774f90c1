/*
 * Stand-in for FTDI's D2XX FT_EEPROM_2233HPQ (vendor SDK, not on any registry): the FT2233HP EEPROM settings (the same fields as the FT2232H).
 */
package com.ftdi.j2xx;

public class FT_EEPROM_2233HPQ extends FT_EEPROM_2232H {
}
