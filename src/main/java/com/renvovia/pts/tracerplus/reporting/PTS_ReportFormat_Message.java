package com.renvovia.pts.tracerplus.reporting;

import org.apache.cordova.CordovaInterface;

/**
 * A message report format. It reads the account, subject and recipients from variables with fixed
 * names.
 */
public class PTS_ReportFormat_Message extends PTS_ReportFormat
{
	static final String 	STR_LOG_TAG = "PTS_ReportFormat_Message";

	//**********************************************************************************************************
	//* Static Variable Definitions
	//**********************************************************************************************************/
	static String STR_VARNAME_MESSAGEACCOUNT = "message_account";
	static String STR_VARNAME_MESSAGERECIPIENTS = "message_recipients";
	static String STR_VARNAME_MESSAGESUBJECT = "message_subject";
	
	
	//**********************************************************************************************************
	//* ctors
	//**********************************************************************************************************/
	/**
	 * ctor
	 * @param context	Cordova context
	 */
	public PTS_ReportFormat_Message( CordovaInterface context )
	{
		super(context);
	}//PTS_ReportFormat_Message() ctor

	
	//**********************************************************************************************************
	//* Get/Set Methods
	//**********************************************************************************************************/
	/**
	 * Look through the list of variables and find the variable whose name matches the message account string and
	 * get its value.
	 * @return String representation of the message account
	 */
	public String getAccount()
	{ 
		//validate the input (variable manager should have been set before this refresh method is called)
		if( _getVarMgr() == null )
			return "";
		
		//initialize
		String sOutVal = "";
		
		//get the variable
		PTS_Variable pMessageAccount = _getVarMgr().getVariableByName( STR_VARNAME_MESSAGEACCOUNT );
		if( pMessageAccount != null )
		{
			//try to get the variable value; if this is null, ask again with the flag set
			sOutVal = pMessageAccount.getValue_AsString(false);
			if( sOutVal == null )
				sOutVal = pMessageAccount.getValue_AsString(true);
		}//if the variable exists

		//return the value
		return sOutVal;
	}//getAccount()

	
	/**
	 * Look through the list of variables and find the variable whose name matches the message subject string and
	 * get its value.
	 * @return String representation of the message subject
	 */
	public String getSubject()
	{ 
		//validate the input (variable manager should have been set before this refresh method is called)
		if( _getVarMgr() == null )
			return "";
		
		//initialize
		String sOutVal = "";
		
		//get the variable
		PTS_Variable pMessageVar = _getVarMgr().getVariableByName( STR_VARNAME_MESSAGESUBJECT );
		if( pMessageVar != null )
		{
			//try to get the variable value; if this is null, ask again with the flag set
			sOutVal = pMessageVar.getValue_AsString(false);	
			if( sOutVal == null )
				sOutVal = pMessageVar.getValue_AsString(true);
		}//if the variable exists

		//return the value
		return sOutVal;
	}//getSubject()

	
	/**
	 * Look through the list of variables and find the variable whose name matches the message recipients string and
	 * get its value.
	 * @return String representation of the message recipient string
	 */
	public String getRecipients()
	{ 
		//validate the input (variable manager should have been set before this refresh method is called)
		if( _getVarMgr() == null )
			return "";
		
		//initialize
		String sOutVal = "";
		
		//get the variable
		PTS_Variable pMessageVar = _getVarMgr().getVariableByName( STR_VARNAME_MESSAGERECIPIENTS );
		if( pMessageVar != null )
		{
			//try to get the variable value; if this is null, ask again with the flag set
			sOutVal = pMessageVar.getValue_AsString(false);	
			if( sOutVal == null )
				sOutVal = pMessageVar.getValue_AsString(true);
        }//if the variable exists

		//return the value
		return sOutVal;
	}//getRecipients()
	
		
}//PTS_ReportFormat_Message
