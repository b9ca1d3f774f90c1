/*
 * Carries one integer state for the power-state command. The state counts as present once setstate
 * is called, or once FromString finds a non-blank "state" node before the first comma. Only then
 * does ToString append ".state <n>", so a new object yields just "setpowerstate".
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_SetPowerState  extends Command {
	
	private int state;
	
	public final static String commandName = "SetPowerState";
	
	private Map<String, Boolean> presentFields = new HashMap<String, Boolean>();
		

	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}

	public Command_SetPowerState()
	{
		//Default is false
		presentFields.put("state", false);		
	}

	
	public void FromString(String xmlCmd)
	{
		String[] words = xmlCmd.split(",")[0].split("\\.");
		
		String nodeValue = ""; 
		
		if(!ASCIIUtil.isNullOrBlank(nodeValue = ASCIIUtil.GetNodeValue(words, "state")))
		{
			state =  (Integer) ASCIIUtil.ParseValueTypeFromString(nodeValue, "int", "");
			presentFields.put("state", true);
		}
		   
	}

	public String ToString()
	{
		

		StringBuilder Text = new StringBuilder();
		
		Text.append(commandName.toLowerCase(Locale.ENGLISH));
		
		// get cannot return null here because the constructor stores false for "state" before any
		// other call.
		if(presentFields.get("state"))
		{
			Text.append(" " + ".state".toLowerCase(Locale.ENGLISH) + " " ).append(state);
		}
				
		return Text.toString();
	}

	public int getstate() {
		return state;
	}

	public void setstate(int state) {
		presentFields.put("state", true);
		this.state = state;
	}
}
