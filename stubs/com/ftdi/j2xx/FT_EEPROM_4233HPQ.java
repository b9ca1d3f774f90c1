/*
 * Stand-in for FTDI's D2XX FT_EEPROM_4233HPQ (vendor SDK, not on any registry): the FT4233HP EEPROM settings (the same fields as the FT4232H).
 */
package com.ftdi.j2xx;

public class FT_EEPROM_4233HPQ extends FT_EEPROM_4232H {
}
