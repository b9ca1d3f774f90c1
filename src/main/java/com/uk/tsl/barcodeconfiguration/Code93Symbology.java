/*
 * Holds the Code 93 settings, an enable flag that defaults to off and a length pair, both created
 * and added to the base collection in the constructor.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class Code93Symbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable code93;
    private BarcodeConfigurationLengths code93Lengths;
    public Code93Symbology( IAsciiCommandExecuting commandExecuting )
    {
        setCode93(new BarcodeConfigurationEnableDisable( commandExecuting, 9, 0 ));
        add(getCode93());
        // The lengths at 0x1a and 0x1b accept 4..0x37 (4..55) and default to 4 and 55; values
        // outside that range other than 0 are ignored.
        setCode93Lengths(new BarcodeConfigurationLengths( commandExecuting, 0x1a, 0x1b, 4, 0x37, 4, 0x37 ));
        add(getCode93Lengths());
    }

    public BarcodeConfigurationEnableDisable getCode93() {
        return code93;
    }

    public BarcodeConfigurationLengths getCode93Lengths() {
        return code93Lengths;
    }

    public void setCode93(BarcodeConfigurationEnableDisable value) {
        this.code93 = value;
    }

    public void setCode93Lengths(BarcodeConfigurationLengths value) {
        this.code93Lengths = value;
    }
}
