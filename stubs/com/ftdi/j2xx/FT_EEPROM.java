/*
 * Stand-in for FTDI's D2XX FT_EEPROM (vendor SDK, not on any registry): the EEPROM settings common to all chips.
 */
package com.ftdi.j2xx;

public class FT_EEPROM {
    public short VendorId;
    public short ProductId;
    public boolean SerNumEnable;
    public String Manufacturer;
    public String Product;
    public String SerialNumber;
    public short MaxPower;
    public boolean SelfPowered;
    public boolean RemoteWakeup;
    public boolean PullDownEnable;
}
