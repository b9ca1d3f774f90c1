/*
 * Groups the composite-code settings: enable flags for CC-C, CC-A/B and TLC-39, two numeric modes
 * for UPC composites and beeping, and a GS1-128 emulation flag. The constructor builds each one,
 * keeps it in a field and registers it with the base collection in that order. Every address here
 * is above 0xFF, so ConfigureBarcodeCommand would format each one with four hex digits.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class CompositeSymbology extends SymbologyBase
{
    private BarcodeConfigurationEnableDisable compositeCCC;
    private BarcodeConfigurationEnableDisable compositeCCAB;
    private BarcodeConfigurationEnableDisable compositeTLC39;
    private BarcodeConfigurationValue upcCompositeMode;
    private BarcodeConfigurationValue compositeBeepMode;
    private BarcodeConfigurationEnableDisable gs1128EmulationModeForUCCEANCompositeCodes;

    public CompositeSymbology( IAsciiCommandExecuting commandExecuting )
    {
        // The three composite-type flags all default to off (0).
        setCompositeCCC(new BarcodeConfigurationEnableDisable( commandExecuting, 0xf055, 0 ));
        add(getCompositeCCC());
        setCompositeCCAB(new BarcodeConfigurationEnableDisable( commandExecuting, 0xf056, 0 ));
        add(getCompositeCCAB());
        setCompositeTLC39(new BarcodeConfigurationEnableDisable( commandExecuting, 0xf073, 0 ));
        add(getCompositeTLC39());
        // UPC composite mode takes 0..2 and starts at 1; a write of 3 is dropped with no error,
        // while 0 is accepted.
        setUPCCompositeMode(new BarcodeConfigurationValue( commandExecuting, 0xf058, 0, 2, 1 ));
        add(getUPCCompositeMode());
        // The beep mode has the same 0..2 range and default of 1 but lives at its own address,
        // 0xf08e.
        setCompositeBeepMode(new BarcodeConfigurationValue( commandExecuting, 0xf08e, 0, 2, 1 ));
        add(getCompositeBeepMode());
        // GS1-128 emulation is a plain flag, off by default.
        setGS1128EmulationModeforUCCEANCompositeCodes(new BarcodeConfigurationEnableDisable( commandExecuting, 0xf0ab, 0 ));
        add(getGS1128EmulationModeforUCCEANCompositeCodes());
    }

    public BarcodeConfigurationValue getCompositeBeepMode() {
        return compositeBeepMode;
    }

    public BarcodeConfigurationEnableDisable getCompositeCCAB() {
        return compositeCCAB;
    }

    public BarcodeConfigurationEnableDisable getCompositeCCC() {
        return compositeCCC;
    }

    public BarcodeConfigurationEnableDisable getCompositeTLC39() {
        return compositeTLC39;
    }

    public BarcodeConfigurationEnableDisable getGS1128EmulationModeforUCCEANCompositeCodes() {
        return gs1128EmulationModeForUCCEANCompositeCodes;
    }

    public BarcodeConfigurationValue getUPCCompositeMode() {
        return upcCompositeMode;
    }

    public void setCompositeBeepMode(BarcodeConfigurationValue value) {
        this.compositeBeepMode = value;
    }

    public void setCompositeCCAB(BarcodeConfigurationEnableDisable value) {
        this.compositeCCAB = value;
    }

    public void setCompositeCCC(BarcodeConfigurationEnableDisable value) {
        this.compositeCCC = value;
    }

    public void setCompositeTLC39(BarcodeConfigurationEnableDisable value) {
        this.compositeTLC39 = value;
    }

    public void setGS1128EmulationModeforUCCEANCompositeCodes(BarcodeConfigurationEnableDisable value) {
        this.gs1128EmulationModeForUCCEANCompositeCodes = value;
    }

    public void setUPCCompositeMode(BarcodeConfigurationValue value) {
        this.upcCompositeMode = value;
    }
}
