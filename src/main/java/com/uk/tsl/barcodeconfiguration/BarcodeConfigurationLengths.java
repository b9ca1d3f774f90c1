/*
 * Pairs two numeric barcode settings at separate addresses that share one allowed range but keep
 * their own factory defaults, and registers both with the base collection through add. Reads and
 * writes go straight to the two BarcodeConfigurationValue objects, so range checking happens in
 * each value, not here.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class BarcodeConfigurationLengths extends SymbologyBase
{
    private BarcodeConfigurationValue lengthOne;
    private BarcodeConfigurationValue lengthTwo;

    public BarcodeConfigurationLengths( IAsciiCommandExecuting commandExecuting, int addressOne, int addressTwo, int minimumValue, int maximumValue, int factoryDefaultOne, int factoryDefaultTwo )
    {
        BarcodeConfigurationValue setting = new BarcodeConfigurationValue( commandExecuting, addressOne, minimumValue, maximumValue, factoryDefaultOne);
        setLengthOne( setting );
        add( setting );
        setting = new BarcodeConfigurationValue( commandExecuting, addressTwo, minimumValue, maximumValue, factoryDefaultTwo );
        setLengthTwo( setting );
        add( setting );
    }

    public int getFactoryDefault1()
    {
        return getLengthOne().getFactoryDefault();
    }

    public int getFactoryDefault2()
    {
        return getLengthTwo().getFactoryDefault();
    }

    public int getLength1()
    {
        return getLengthOne().getValue();
    }

    public int getLength2()
    {
        return getLengthTwo().getValue();
    }

    public BarcodeConfigurationValue getLengthOne() {
        return lengthOne;
    }
    public BarcodeConfigurationValue getLengthTwo() {
        return lengthTwo;
    }

    /**
     * The minimum and maximum come from the second value only; the constructor gives both values
     * the same range, so either gives the same answer unless a setter swaps one in.
     */
    public int getMaximumLength()
    {
        return getLengthTwo().getMaximumValue();
    }

    public int getMinimumLength()
    {
        return getLengthTwo().getMinimumValue();
    }

    public void setLengthOne( BarcodeConfigurationValue value ) {
        this.lengthOne = value;
    }
    public void setLengthTwo( BarcodeConfigurationValue value ) {
        this.lengthTwo = value;
    }

    /**
     * Each value is checked on its own, so one can be written while the other is dropped: with a
     * 5..55 range, setLengths(3, 20) keeps only the 20.
     */
    public void setLengths( int value1, int value2, ReaderMemory memory )
    {
        getLengthOne().setValue(value1, memory );
        getLengthTwo().setValue(value2, memory );
    }
}
