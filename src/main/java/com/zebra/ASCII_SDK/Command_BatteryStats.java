/*
 * Builds a parameterless text command: ToString always returns the same command word in lowercase,
 * and FromString splits its input but stores nothing, so parsing a reply leaves the object
 * unchanged.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;

public class Command_BatteryStats extends Command {
	
	public final static String commandName = "getgiftedbattattributes";	
	
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}
	
	public Command_BatteryStats()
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
		
		sReturn += "getgiftedbattattributes".toLowerCase(Locale.ENGLISH);		
		
		return sReturn;	
	}
}
