/*
 * Builds the chargeterminal text command with an optional enable flag. setEnable or setDisable
 * sets the flag to 1 or 0, and only then does ToString append " .en 1" or " .en 0" after the
 * command word.
 */
package com.zebra.ASCII_SDK;

import java.util.Locale;

public class Command_ChargeTerminal  extends Command
{
	public final static String commandName = "chargeterminal";	
	
	/**
	 * -1 means unset and matches neither branch in ToString, so a fresh object yields just
	 * "chargeterminal".
	 */
	private int enabled = -1;
	
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.COMMAND_CHARGETERMINAL;
	}
	
	public Command_ChargeTerminal()
	{	 		
				
	}	
	
	
	public void setDisable()
	{
		enabled = 0;	
	}
	
	public void setEnable()
	{		
		enabled = 1;
	}
	
	public void FromString(String xmlCmd)
	{  
		
	}
	
	public String ToString()
	{
		String sReturn = "";
		
		StringBuilder Text = new StringBuilder();
		
		Text.append("chargeterminal".toLowerCase(Locale.ENGLISH));

		
		if(enabled == 1)		
			Text.append(" .en 1".toLowerCase(Locale.ENGLISH));		

		
		if(enabled == 0)		
			Text.append(" .en 0".toLowerCase(Locale.ENGLISH));		
		
		sReturn = Text.toString();
		
		return sReturn;
	}
	
	
}
