/*
 * Builds a parameterless command that always renders as "getpowerstate", the command name
 * lowercased with the English locale. FromString splits the incoming text and then discards it, so
 * the object holds no state.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;

public class Command_GetPowerState  extends Command {

	public final static String commandName = "GetPowerState";

	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}

	public Command_GetPowerState()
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

		sReturn += "GetPowerState".toLowerCase(Locale.ENGLISH);

		return sReturn;
	}
}
