/*
 * Holds two settings, an enable flag that is off by default and a length pair, each created and
 * registered with the base collection in the constructor.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class DTFSymbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable dtf;
    private BarcodeConfigurationLengths dtfLengths;

    public DTFSymbology( IAsciiCommandExecuting commandExecuting )
    {
        setDTF(new BarcodeConfigurationEnableDisable( commandExecuting, 5, 0 ));
        add(getDTF());
        // Address 20 is decimal for 0x14, just before 0x15. The lengths accept 2..0x40 (2..64)
        // with defaults 12 and 0, and a later write of 0 is accepted because setValue always
        // allows 0.
        setDTFLengths(new BarcodeConfigurationLengths( commandExecuting, 20, 0x15, 2, 0x40, 12, 0 ));
        add(getDTFLengths());
    }

    public BarcodeConfigurationEnableDisable getDTF() {
        return dtf;
    }

    public BarcodeConfigurationLengths getDTFLengths() {
        return dtfLengths;
    }

    public void setDTF(BarcodeConfigurationEnableDisable value) {
        this.dtf = value;
    }

    public void setDTFLengths(BarcodeConfigurationLengths value) {
        this.dtfLengths = value;
    }
}
