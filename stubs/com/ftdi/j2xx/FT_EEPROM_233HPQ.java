/*
 * Stand-in for FTDI's D2XX FT_EEPROM_233HPQ (vendor SDK, not on any registry): the FT233HP EEPROM settings (the same fields as the FT232H).
 */
package com.ftdi.j2xx;

public class FT_EEPROM_233HPQ extends FT_EEPROM_232H {
}
