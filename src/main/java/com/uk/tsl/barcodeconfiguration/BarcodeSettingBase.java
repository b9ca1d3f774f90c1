/*
 * Keeps one numbered barcode-engine setting in step with the reader through one reusable
 * ConfigureBarcodeCommand sent by the commander. getValueInternal reads once and serves a cached
 * value until clearCache; setValueInternal writes to volatile or permanent memory, and a
 * non-permanent write flags a save that makePermanent settles by rereading the reader's value and
 * writing it permanently.
 */
package com.uk.tsl.barcodeconfiguration;

import com.uk.tsl.rfid.asciiprotocol.commands.IAsciiCommandExecuting;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;

abstract class BarcodeSettingBase implements ISymbologySetting
{
	protected IAsciiCommandExecuting commander = null;
	/**
	 * Shared by reads and writes, so each call overwrites its address, value and permanent flag
	 * before executing.
	 */
	protected ConfigureBarcodeCommand configureBarcode = ConfigureBarcodeCommand.synchronousCommand();
	private Integer cachedValue = null;
	private int address;
	private int factoryDefault;
	private boolean saveRequired;

	protected BarcodeSettingBase(IAsciiCommandExecuting commander, int address, int defaultValue)
	{
		this.commander = commander;
		this.address = address;
		setFactoryDefaultInternal(defaultValue);
		setSaveRequired(false);
	}

	@Override
	public void clearCache()
	{
		cachedValue = null;
	}

	protected int getFactoryDefaultInternal()
	{
		return factoryDefault;
	}

	@Override
	public boolean getSaveRequired()
	{
		return saveRequired;
	}

	protected int getValueInternal(int defaultValue)
	{
		// Read and cache the value only if necessary
		if (cachedValue == null)
		{
			cachedValue = readValue();
			// A negative read means the command failed, so the caller's fallback is cached
			// instead; e.g. a failed read with defaultValue 1 caches and returns 1 until
			// clearCache.
			if (cachedValue < 0)
			{
				cachedValue = defaultValue;
			}
		}

		return cachedValue;
	}
	@Override
	public void makePermanent() 
	{
		if (getSaveRequired())
		{
			int value = readValue();
			// On a failed read nothing is written and saveRequired stays true.
			if (value < 0)
			{
				return;
			}
			setValueInternal(value, ReaderMemory.Permanent);
		}
	}
	
	/**
	 * Not specifying the permanent flag turns the command into a read of the address; a failed
	 * command yields a negative value.
	 */
	protected int readValue()
	{
		configureBarcode.setAddress(address);
		configureBarcode.setIsWritePermanent(TriState.NOT_SPECIFIED);

		try
		{
			this.commander.executeCommand(configureBarcode);
			return configureBarcode.getValue();
		}
		catch (Exception e)
		{
			return -1;
		}
	}

	@Override
	public void setFactoryDefault() 
	{
		setValueInternal(getFactoryDefaultInternal(), ReaderMemory.Permanent);		
	}

	protected void setFactoryDefaultInternal(int factoryDefault)
	{
		this.factoryDefault = factoryDefault;
	}

	public void setSaveRequired(boolean saveRequired)
	{
		this.saveRequired = saveRequired;
	}

    protected void setValueInternal(int value, ReaderMemory saveToMemory)
    {
    	boolean savePermanent = (saveToMemory == ReaderMemory.Permanent);
        writeValue(value, savePermanent);
        // The cache takes the requested value whether or not writeValue returned true.
        cachedValue = value;

        // The setting is dirty if we are not saving it permanently
        setSaveRequired(!savePermanent);
    }
    
	protected boolean writeValue(int value, boolean savePermanently)
	{
		configureBarcode.setAddress(address);
		configureBarcode.setValue(value);
		configureBarcode.setIsWritePermanent(savePermanently ? TriState.YES : TriState.NO);

		try
		{
			this.commander.executeCommand(configureBarcode);
			return true;
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
