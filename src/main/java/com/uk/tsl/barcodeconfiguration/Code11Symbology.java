/*
 * Groups the Code 11 settings: an enable flag, a length pair, a check-digit verification value and
 * a transmit flag. The constructor builds each one, holds it in a field and adds it to the base
 * collection in that order.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class Code11Symbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable code11;
    private BarcodeConfigurationLengths code11Lengths;
    private BarcodeConfigurationValue code11CheckDigitVerification;
    private BarcodeConfigurationEnableDisable transmitCode11CheckDigits;

    public Code11Symbology( IAsciiCommandExecuting commandExecuting )
    {
        // Code 11 reading defaults to off (0).
        setCode11(new BarcodeConfigurationEnableDisable( commandExecuting, 10, 0 ));
        add(getCode11());
        // The lengths live at 0x1c and 0x1d with range 4..0x37 (4..55) and default to 4 and 55;
        // setLengths(2, 10) drops the 2 and keeps the 10.
        setCode11Lengths(new BarcodeConfigurationLengths( commandExecuting, 0x1c, 0x1d, 4, 0x37, 4, 0x37 ));
        add(getCode11Lengths());
        // Verification is a number, not a flag: it takes 0..2 with default 0, so setValue ignores
        // 3 without an error.
        setCode11CheckDigitVerification(new BarcodeConfigurationValue( commandExecuting, 0x34, 0, 2, 0 ));
        add(getCode11CheckDigitVerification());
        setTransmitCode11CheckDigits(new BarcodeConfigurationEnableDisable( commandExecuting, 0x2f, 0 ));
        add(getTransmitCode11CheckDigits());
    }

    public BarcodeConfigurationEnableDisable getCode11() {
        return code11;
    }

    public BarcodeConfigurationValue getCode11CheckDigitVerification() {
        return code11CheckDigitVerification;
    }

    public BarcodeConfigurationLengths getCode11Lengths() {
        return code11Lengths;
    }

    public BarcodeConfigurationEnableDisable getTransmitCode11CheckDigits() {
        return transmitCode11CheckDigits;
    }

    public void setCode11(BarcodeConfigurationEnableDisable value) {
        this.code11 = value;
    }

    public void setCode11CheckDigitVerification(BarcodeConfigurationValue value) {
        this.code11CheckDigitVerification = value;
    }

    public void setCode11Lengths(BarcodeConfigurationLengths value) {
        this.code11Lengths = value;
    }

    public void setTransmitCode11CheckDigits(BarcodeConfigurationEnableDisable value) {
        this.transmitCode11CheckDigits = value;
    }
}
