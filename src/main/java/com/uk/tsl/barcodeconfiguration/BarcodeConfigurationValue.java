/*
 * Adds an inclusive minimum and maximum to a single-address setting from BarcodeSettingBase,
 * filtering writes against that range and handing reads and factory defaults to the base class.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;

public class BarcodeConfigurationValue extends BarcodeSettingBase
{
    private int maximumValue;
    private int minimumValue;

    public BarcodeConfigurationValue( IAsciiCommandExecuting commandExecuting, int address, int minimumValue, int maximumValue, int factoryDefaultValue )
    {
        super( commandExecuting, address, factoryDefaultValue );
        setMinimumValue( minimumValue );
        setMaximumValue( maximumValue );
    }

    public int getFactoryDefault()
    {
        return getFactoryDefaultInternal();
    }

    public int getMaximumValue() {
        return maximumValue;
    }
    public int getMinimumValue() {
        return minimumValue;
    }

    public int getValue()
    {
        return getValueInternal(getMinimumValue());
    }

    public void setMaximumValue( int value ) {
        this.maximumValue = value;
    }
    public void setMinimumValue( int value ) {
        this.minimumValue = value;
    }

    /**
     * Out-of-range values are dropped silently with no error. For a 2..20 range, 0, 2 and 20 are
     * written but 1 and 21 are not, and 0 passes even when the range leaves it out.
     */
    public void setValue( int value, ReaderMemory memory )
    {
        // 0 is always valid
        if( value == 0 || (value >= getMinimumValue() && value <= getMaximumValue()))
        {
            setValueInternal(value, memory);
        }
    }
}
