package com.uk.tsl.rfid.asciiprotocol;

import java.util.Locale;

/**
 * Common constants for the library
 *
 */
public class Constants
{
	
	/**
	 * The escape character used in barcode data.
	 */
	public static final String BARCODE_ESCAPE_CHARACTER = "\u001b";

	/**
	 * US locale used for command input and device responses
	 */
	public static final Locale COMMAND_LOCALE = Locale.US;
	/**
	 * US locale used for error messages
	 */
	public static final Locale ERROR_LOCALE = COMMAND_LOCALE;
}
