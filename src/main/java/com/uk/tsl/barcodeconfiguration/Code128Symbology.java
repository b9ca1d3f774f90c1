/*
 * Groups the Code 128 settings: the enable flag, a length pair, GS1 and ISBT flags, an ISBT
 * concatenation value, an ISBT table-check flag and a concatenation redundancy value. The
 * constructor builds each one, holds it in a field and adds it to the base collection in that
 * order.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class Code128Symbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable code128;
    private BarcodeConfigurationLengths code128Lengths;
    private BarcodeConfigurationEnableDisable gs1;
    private BarcodeConfigurationEnableDisable isbt;
    private BarcodeConfigurationValue isbtConcatenation;
    private BarcodeConfigurationEnableDisable checkIsbtTable;
    private BarcodeConfigurationValue isbtConcatenationRedundancy;

    public Code128Symbology( IAsciiCommandExecuting commandExecuting )
    {
        // Code 128, GS1, ISBT and the ISBT table check all default to enabled (1).
        setCode128(new BarcodeConfigurationEnableDisable(commandExecuting, 8, 1));
        add(getCode128());
        // The second length address is written in decimal: 210 is 0xD2, right after 0xD1. The
        // range is 1..0xff (1..255), yet both defaults are 0, a value setValue also accepts
        // because 0 skips the range check.
        setCode128Lengths(new BarcodeConfigurationLengths( commandExecuting, 0xd1, 210, 1, 0xff, 0, 0 ));
        add(getCode128Lengths());
        setGS1(new BarcodeConfigurationEnableDisable( commandExecuting, 14, 1 ));
        add(getGS1());
        setISBT(new BarcodeConfigurationEnableDisable( commandExecuting, 0x54, 1 ));
        add(getISBT());
        // The concatenation value and the table check use addresses above 0xFF, which
        // ConfigureBarcodeCommand would format with four hex digits instead of two.
        setISBTConcatenation(new BarcodeConfigurationValue( commandExecuting, 0xf141, 0, 2, 0 ));
        add(getISBTConcatenation());
        setCheckISBTTable(new BarcodeConfigurationEnableDisable( commandExecuting, 0xf142, 1 ));
        add(getCheckISBTTable());
        // Redundancy accepts 2..20 with default 10; writes of 1 or 21 are dropped and 0 is
        // accepted.
        setISBTConcatenationRedundancy(new BarcodeConfigurationValue( commandExecuting, 0xdf, 2, 20, 10 ));
        add(getISBTConcatenationRedundancy());
    }

    public BarcodeConfigurationEnableDisable getCheckISBTTable() {
        return checkIsbtTable;
    }

    public BarcodeConfigurationEnableDisable getCode128() {
        return code128;
    }

    public BarcodeConfigurationLengths getCode128Lengths() {
        return code128Lengths;
    }

    public BarcodeConfigurationEnableDisable getGS1() {
        return gs1;
    }

    public BarcodeConfigurationEnableDisable getISBT() {
        return isbt;
    }

    public BarcodeConfigurationValue getISBTConcatenation() {
        return isbtConcatenation;
    }

    public BarcodeConfigurationValue getISBTConcatenationRedundancy() {
        return isbtConcatenationRedundancy;
    }

    public void setCheckISBTTable(BarcodeConfigurationEnableDisable value) {
        this.checkIsbtTable = value;
    }

    public void setCode128(BarcodeConfigurationEnableDisable value) {
        this.code128 = value;
    }

    public void setCode128Lengths(BarcodeConfigurationLengths value) {
        this.code128Lengths = value;
    }

    public void setGS1(BarcodeConfigurationEnableDisable value) {
        this.gs1 = value;
    }

    public void setISBT(BarcodeConfigurationEnableDisable value) {
        this.isbt = value;
    }

    public void setISBTConcatenation(BarcodeConfigurationValue value) {
        this.isbtConcatenation = value;
    }

    public void setISBTConcatenationRedundancy(BarcodeConfigurationValue value) {
        this.isbtConcatenationRedundancy = value;
    }
}
