/*
 * Builds a parameterless command whose text is "getbatteryhealth", the mixed-case command name
 * lowered with the English locale. FromString splits its input but keeps nothing, so parsing does
 * not change the object.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;

public class Command_GetBatteryHealth  extends Command {

	public final static String commandName = "GetBatteryHealth";

	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}

	public Command_GetBatteryHealth()
	{
		new HashMap<String, Boolean>();
	}


	public void FromString(String xmlCmd)
	{
		String[] words = xmlCmd.split(",")[0].split("\\.");
	}

	public String ToString()
	{
		String sReturn = "";

		sReturn += "GetBatteryHealth".toLowerCase(Locale.ENGLISH);

		return sReturn;
	}
}
