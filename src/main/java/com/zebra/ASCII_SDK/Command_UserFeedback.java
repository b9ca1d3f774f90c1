/*
 * Carries one integer profile for the feedback command and reports its own command type rather
 * than NON_CONFIG. The profile is marked present by setprofile, or by FromString when a non-blank
 * "profile" node is found. ToString adds ".profile <n>" only in that case, so an untouched object
 * renders as "userfeedback".
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_UserFeedback  extends Command {
	
	private int profile;
	
	public final static String commandName = "UserFeedback";
	
	private Map<String, Boolean> presentFields = new HashMap<String, Boolean>();
		

	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.COMMAND_USERFEEDBACK;
	}

	public Command_UserFeedback()
	{
		//Default is false
		presentFields.put("profile", false);		
	}

	
	public void FromString(String xmlCmd)
	{
		String[] words = xmlCmd.split(",")[0].split("\\.");
		
		String nodeValue = ""; 
		
		if(!ASCIIUtil.isNullOrBlank(nodeValue = ASCIIUtil.GetNodeValue(words, "profile")))
		{
			profile =  (Integer) ASCIIUtil.ParseValueTypeFromString(nodeValue, "int", "");
			presentFields.put("profile", true);
		}
		   
	}

	public String ToString()
	{
		

		StringBuilder Text = new StringBuilder();
		
		Text.append(commandName.toLowerCase(Locale.ENGLISH));
		
		// The constructor seeds "profile" with false, so this lookup always finds a Boolean to
		// unbox.
		if(presentFields.get("profile"))
		{
			Text.append(" " + ".profile".toLowerCase(Locale.ENGLISH) + " " ).append(profile);
		}
				
		return Text.toString();
	}

	public int getprofile() {
		return profile;
	}

	public void setprofile(int profile) {
		presentFields.put("profile", true);
		this.profile = profile;
	}
}
