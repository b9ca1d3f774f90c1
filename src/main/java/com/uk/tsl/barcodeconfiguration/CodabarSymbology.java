/*
 * Groups the Codabar settings: an enable flag, a pair of lengths and two editing flags. The
 * constructor creates each one, keeps it in a field and registers it with the base collection in
 * that order. The getters return those instances, and the setters only replace the field.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class CodabarSymbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable codabar;
    private BarcodeConfigurationLengths codabarLengths;
    private BarcodeConfigurationEnableDisable clsiEditing;
    private BarcodeConfigurationEnableDisable notisEditing;

    public CodabarSymbology( IAsciiCommandExecuting commandExecuting )
    {
        setCodabar(new BarcodeConfigurationEnableDisable( commandExecuting, 7, 0 ));
        add(getCodabar());
        // Both lengths, at addresses 0x18 and 0x19, accept 5..0x37 (5..55) and default to 5 and
        // 55; a write of 4 is dropped, while 0 is always accepted by BarcodeConfigurationValue.
        setCodabarLengths(new BarcodeConfigurationLengths( commandExecuting, 0x18, 0x19, 5, 0x37, 5, 0x37 ));
        add(getCodabarLengths());
        // Both editing flags default to off (0).
        setCLSIEditing(new BarcodeConfigurationEnableDisable( commandExecuting, 0x36, 0 ));
        add(getCLSIEditing());
        setNOTISEditing(new BarcodeConfigurationEnableDisable( commandExecuting, 0x37, 0 ));
        add(getNOTISEditing());
    }

    public BarcodeConfigurationEnableDisable getCLSIEditing() {
        return clsiEditing;
    }

    public BarcodeConfigurationEnableDisable getCodabar() {
        return codabar;
    }

    public BarcodeConfigurationLengths getCodabarLengths() {
        return codabarLengths;
    }

    public BarcodeConfigurationEnableDisable getNOTISEditing() {
        return notisEditing;
    }

    public void setCLSIEditing(BarcodeConfigurationEnableDisable value) {
        this.clsiEditing = value;
    }

    public void setCodabar(BarcodeConfigurationEnableDisable value) {
        this.codabar = value;
    }

    public void setCodabarLengths(BarcodeConfigurationLengths value) {
        this.codabarLengths = value;
    }

    public void setNOTISEditing(BarcodeConfigurationEnableDisable value) {
        this.notisEditing = value;
    }
}
