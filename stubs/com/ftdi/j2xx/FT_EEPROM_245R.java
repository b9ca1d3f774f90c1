/*
 * Stand-in for FTDI's D2XX FT_EEPROM_245R (vendor SDK, not on any registry): the FT245R EEPROM settings (the same fields as the FT232R).
 */
package com.ftdi.j2xx;

public class FT_EEPROM_245R extends FT_EEPROM_232R {
}
