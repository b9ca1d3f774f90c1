/*
 * Groups the Code 39 settings: the enable flag, Trioptic Code 39, conversion to Code 32 and its
 * prefix, a length pair, check-digit verification and transmission, full ASCII conversion and
 * buffering. The constructor builds each one, stores it in its field and adds it to the base
 * collection in that order, and the getters then return those same objects. Every setting here is
 * an on/off flag except the length pair, and only the Code 39 enable flag defaults to on.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class Code39Symbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable code39;
    private BarcodeConfigurationEnableDisable triopticCode39;
    private BarcodeConfigurationEnableDisable convertCode39toCode32;
    private BarcodeConfigurationEnableDisable code32Prefix;
    private BarcodeConfigurationLengths code39Lengths;
    private BarcodeConfigurationEnableDisable code39CheckDigitVerification;
    private BarcodeConfigurationEnableDisable transmitCode39CheckDigit;
    private BarcodeConfigurationEnableDisable code39FullASCIIConversion;
    private BarcodeConfigurationEnableDisable code39Buffering;

    public Code39Symbology( IAsciiCommandExecuting commandExecuting )
    {
        setCode39(new BarcodeConfigurationEnableDisable( commandExecuting, 0, 1 ));
        add(getCode39());
        // Trioptic Code 39 has its own enable flag at 13, separate from the main Code 39 flag at
        // address 0.
        setTriopticCode39(new BarcodeConfigurationEnableDisable( commandExecuting, 13, 0 ));
        add(getTriopticCode39());
        // Conversion to Code 32 and the Code 32 prefix are separate settings at 0x56 and 0xe7,
        // each written on its own.
        setConvertCode39toCode32(new BarcodeConfigurationEnableDisable( commandExecuting, 0x56, 0 ));
        add(getConvertCode39toCode32());
        setCode32Prefix(new BarcodeConfigurationEnableDisable( commandExecuting, 0xe7, 0 ));
        add(getCode32Prefix());
        // The lengths sit at 0x12 and 0x13 and allow 2..0x37 (2..55), with defaults 2 and 55;
        // setLengths(1, 30) ignores the 1 but writes the 30, and 0 is always accepted.
        setCode39Lengths(new BarcodeConfigurationLengths( commandExecuting, 0x12, 0x13, 2, 0x37, 2, 0x37 ));
        add(getCode39Lengths());
        // Verifying the check digit and transmitting it are independent flags, both off by
        // default.
        setCode39CheckDigitVerification(new BarcodeConfigurationEnableDisable( commandExecuting, 0x30, 0 ));
        add(getCode39CheckDigitVerification());
        setTransmitCode39CheckDigit(new BarcodeConfigurationEnableDisable( commandExecuting, 0x2b, 0 ));
        add(getTransmitCode39CheckDigit());
        // Full ASCII conversion (0x11) and buffering (0x71) default to off, like every setting
        // here other than the enable flag.
        setCode39FullASCIIConversion(new BarcodeConfigurationEnableDisable( commandExecuting, 0x11, 0 ));
        add(getCode39FullASCIIConversion());
        setCode39Buffering(new BarcodeConfigurationEnableDisable( commandExecuting, 0x71, 0 ));
        add(getCode39Buffering());
    }

    public BarcodeConfigurationEnableDisable getCode32Prefix() {
        return code32Prefix;
    }

    public BarcodeConfigurationEnableDisable getCode39() {
        return code39;
    }

    public BarcodeConfigurationEnableDisable getCode39Buffering() {
        return code39Buffering;
    }

    public BarcodeConfigurationEnableDisable getCode39CheckDigitVerification() {
        return code39CheckDigitVerification;
    }

    public BarcodeConfigurationEnableDisable getCode39FullASCIIConversion() {
        return code39FullASCIIConversion;
    }

    public BarcodeConfigurationLengths getCode39Lengths() {
        return code39Lengths;
    }

    public BarcodeConfigurationEnableDisable getConvertCode39toCode32() {
        return convertCode39toCode32;
    }

    public BarcodeConfigurationEnableDisable getTransmitCode39CheckDigit() {
        return transmitCode39CheckDigit;
    }

    public BarcodeConfigurationEnableDisable getTriopticCode39() {
        return triopticCode39;
    }

    public void setCode32Prefix(BarcodeConfigurationEnableDisable value) {
        this.code32Prefix = value;
    }

    public void setCode39(BarcodeConfigurationEnableDisable value) {
        this.code39 = value;
    }

    public void setCode39Buffering(BarcodeConfigurationEnableDisable value) {
        this.code39Buffering = value;
    }

    public void setCode39CheckDigitVerification(BarcodeConfigurationEnableDisable value) {
        this.code39CheckDigitVerification = value;
    }

    public void setCode39FullASCIIConversion(BarcodeConfigurationEnableDisable value) {
        this.code39FullASCIIConversion = value;
    }

    public void setCode39Lengths(BarcodeConfigurationLengths value) {
        this.code39Lengths = value;
    }

    public void setConvertCode39toCode32(BarcodeConfigurationEnableDisable value) {
        this.convertCode39toCode32 = value;
    }

    public void setTransmitCode39CheckDigit(BarcodeConfigurationEnableDisable value) {
        this.transmitCode39CheckDigit = value;
    }

    public void setTriopticCode39(BarcodeConfigurationEnableDisable value) {
        this.triopticCode39 = value;
    }
}
