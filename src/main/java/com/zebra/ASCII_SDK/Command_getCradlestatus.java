/*
 * Builds the query "getcradlestatus .cradle" and reads the reply into a boolean. FromString sets
 * cradleStatus to true when a "cradle" node appears among the dot-separated words before the first
 * comma, and to false otherwise. Each parse therefore overwrites the previous result.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;

public class Command_getCradlestatus extends Command {


	private boolean cradleStatus;
	
	public final static String commandName = "getcradlestatus";

				
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.CRADLE_STATUS;
	}
	
	public Command_getCradlestatus()
	{
		new HashMap<String, Boolean>();
	}	
		
	
	public boolean getCradlestatus()
	{		
		return cradleStatus;
	}
	
	public void FromString(String xmlCmd)
	{
		String[] words = xmlCmd.split(",")[0].split("\\.");		
		
		if(ASCIIUtil.IsNodePresent(words, "cradle"))
		{	
			cradleStatus = true;
		}
		else
		{
			cradleStatus = false;
			
		}
		
	}

	public String ToString()
	{
		String sReturn = "";
		
		sReturn = commandName.toLowerCase(Locale.ENGLISH) + (" " + ".cradle").toLowerCase(Locale.ENGLISH);		
				
		return sReturn;
	}
}
