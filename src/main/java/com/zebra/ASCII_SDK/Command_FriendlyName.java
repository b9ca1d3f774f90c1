/*
 * Holds a friendly-name value and turns it into either a set or a get command. The presentFields
 * map records whether a name was supplied, by setFriendlyName or by a parsed "setcmfriendlyname"
 * node. ToString reads that flag to emit ".sn" followed by the name, or ".gn" with no value.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_FriendlyName extends Command {
	
	private String friendlyName;
	
	public final static String commandName = "cmfriendlyname";
	
	private Map<String, Boolean> presentFields = new HashMap<String, Boolean>();	
	
	
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}
	
	public Command_FriendlyName()
	{
		//Default is false
		presentFields.put("friendlyName", false);		
	}	
	
	
	/**
	 * Only the text before the first comma is parsed, split on dots into words. A set node stores
	 * the name and marks it present. A get node stores the name without marking it, so the next
	 * ToString still builds a get request.
	 */
	public void FromString(String xmlCmd)
	{
		String[] words = xmlCmd.split(",")[0].split("\\.");
		
		String nodeValue = "";
		
		if(!ASCIIUtil.isNullOrBlank(nodeValue = ASCIIUtil.GetNodeValue(words, "setcmfriendlyname")))
		{
			presentFields.put("friendlyName", true);
			friendlyName = nodeValue.toString();		
		}		
		
		if(!ASCIIUtil.isNullOrBlank(nodeValue = ASCIIUtil.GetNodeValue(words, "getcmfriendlyname")))
			friendlyName = nodeValue.toString();		
		
	}
	
	public String ToString()
	{
		String command ="";
		
		StringBuilder Text = new StringBuilder();
		
		Text.append("cmfriendlyname".toLowerCase(Locale.ENGLISH));
		
		
		if(presentFields.get("friendlyName"))		
			command = Text.append(" " + ".sn".toLowerCase(Locale.ENGLISH) + " ").append(friendlyName).toString();
		else
			command = Text.append(" " + ".gn".toLowerCase(Locale.ENGLISH) + " ").toString();
			
		return  command;			
	}



	public String getFriendlyName() {
		return friendlyName;
	}

	public void setFriendlyName(String friendlyName) {
		presentFields.put("friendlyName", true);
		this.friendlyName = friendlyName;
	}
}
