/*
 * Wraps one enable/disable barcode setting at address 0xF098, off by default (0), which the
 * constructor creates, stores in its field and registers with the base collection.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class CTFSymbology  extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable ctf;

    public CTFSymbology( IAsciiCommandExecuting commandExecuting )
    {
        setCTF(new BarcodeConfigurationEnableDisable( commandExecuting, 0xF098, 0 ));
        add(getCTF());
    }

    public BarcodeConfigurationEnableDisable getCTF() {
        return ctf;
    }

    public void setCTF(BarcodeConfigurationEnableDisable value) {
        this.ctf = value;
    }
}
