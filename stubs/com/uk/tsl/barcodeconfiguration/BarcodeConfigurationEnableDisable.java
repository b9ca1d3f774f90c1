package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

/**
 * Part of the TSL SDK stand-in (vendor SDK not on any registry): an on / off barcode engine
 * setting at one address.
 */
public class BarcodeConfigurationEnableDisable extends BarcodeSettingBase
{
    public BarcodeConfigurationEnableDisable(IAsciiCommandExecuting commandExecuting, int address, int factoryDefault)
    {
        super(commandExecuting, address, factoryDefault);
    }
}
