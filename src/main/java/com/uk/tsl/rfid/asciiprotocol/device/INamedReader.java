package com.uk.tsl.rfid.asciiprotocol.device;

/**
 * A simple interface for obtaining names to display for the device
 */
public interface INamedReader
{
	/**
	 * @return Short name for display
	 */
	public abstract String getDisplayName();

	/**
	 * @return Additional information line for display to the user
	 */
	public abstract String getDisplayInfoLine();
}
