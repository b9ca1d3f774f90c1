/*
 * Stand-in for FTDI's D2XX FT_EEPROM_232HPQ (vendor SDK, not on any registry): the FT232HP/HQ EEPROM settings (the same fields as the FT232H).
 */
package com.ftdi.j2xx;

public class FT_EEPROM_232HPQ extends FT_EEPROM_232H {
}
