/*
 * Reads a server's login reply and keeps what it reports: whether the login was authorized, trial
 * mode, a communication read timeout, a comment and a key string. processMsg makes one pass over
 * the base class's pull parser events. It remembers the name of the last field element opened,
 * skipping the msg and msgdata wrappers, so that each TEXT event can be sent to the matching
 * setter. A field missing from the reply keeps its constructor value. A field whose text fails to
 * convert gets a fixed fallback, and parsing goes on.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.midanor.lib.general.PTS_GenLib;

import org.xmlpull.v1.XmlPullParser;

public class TPCMsg_LoginResponse  extends TPCMsg_Base 
{
	protected static String STR_LOG_TAG = "TPCMsg_LoginResponse";

	private static String TPC_XML_ELE_LOGINAUTH = "auth";
	private static String TPC_XML_ELE_TRIALMODE = "trial";
	private static String TPC_XML_ELE_COMM_TIMEOUT = "comm_timeout";
	private static String TPC_XML_ELE_COMMENT = "comment";
	private static String TPC_XML_ELE_KEY = "key";
	
	private Boolean m_bAuthorized;
	private Boolean m_bTrialMode;
	private int m_nCommReadTimeout;
	private String m_sComment;
	private String m_sEncryptionKey;
	
	/**
	 * Starts unauthorized, in trial mode and with a zero timeout, so a reply lacking those
	 * elements leaves these values. Comment and key stay null until their elements are parsed.
	 */
	public TPCMsg_LoginResponse()
	{
		super();
		m_bAuthorized = false;
		m_bTrialMode = true;
		m_nCommReadTimeout = 0;
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eLoginResponse);
	}
	
	public void setAuthorized(Boolean bValue)
	{
		m_bAuthorized = bValue;
	}
	
	public void setTrialMode(Boolean bValue)
	{
		m_bTrialMode = bValue;
	}
	
	public void setCommReadTimeout(int nValue)
	{
		m_nCommReadTimeout = nValue;
	}
	
	public void setComment(String sValue)
	{
		m_sComment = sValue;
	}
	
	public void setEncryptionKeyFromBase64(String sValue)
	{
		m_sEncryptionKey = sValue;
	}

	public void setEncryptionKey(String sValue)
	{
		m_sEncryptionKey = sValue;
	}
	
	public Boolean getAuthorized()
	{
		return m_bAuthorized;
	}
	
	public Boolean getTrialMode()
	{
		return m_bTrialMode;
	}
	
	public int getCommReadTimeout()
	{
		return m_nCommReadTimeout;
	}
	
	public String getComment()
	{
		return m_sComment;
	}
	
	public String getEncryptionKey()
	{
		return m_sEncryptionKey;
	}
	
	@Override
	public Boolean processMsg()
	{
		// Stays false unless the loop reaches END_DOCUMENT without an exception escaping.
		Boolean bResult = false;
		
		try
		{
			int nEventType;
			XmlPullParser xpp = _getPullParserForMsg();
		    String sCurrentElement="";
		    
		    nEventType = xpp.getEventType();
	        while (nEventType != XmlPullParser.END_DOCUMENT) 
	        {
	         switch (nEventType)
	         {
	         	case XmlPullParser.START_DOCUMENT:
	         		break;
			     
	            case XmlPullParser.START_TAG:
	                // Wrapper tags are matched case-insensitively and leave sCurrentElement
	                // unchanged, so their text is ignored.
	                if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSG) || xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSGDATA))
	                {
	                	// Do nothing
	                }
	                else
	                {
	                    // Start tags set sCurrentElement and end tags clear it, so whitespace
	                    // text after a closing tag is not matched to the last field.
	                    sCurrentElement = xpp.getName();
	                }    
	                break;
	                
	             case XmlPullParser.END_TAG:
	                // Clearing here makes whitespace between elements land on no field.
	                sCurrentElement = "";
	                break;
	                
	             case XmlPullParser.TEXT:
	                // Each branch has its own try, so a bad value sets only that field to its
	                // fallback: false for auth, true for trial, an empty string for comment and
	                // key, and 0 for the timeout.
	                if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_LOGINAUTH))
	                {
	                	try
	                	{
	                		setAuthorized(PTS_GenLib.stringToBool(xpp.getText(), false));
	                	}
	                	catch (Exception ex)
	                	{
	                		// Problem parsing authorized
	                		setAuthorized(false);
	                	}
	                }
	                else if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_TRIALMODE))
	                {
	                	try
	                	{
	                		setTrialMode(PTS_GenLib.stringToBool(xpp.getText(), true));
	                	}
	                	catch (Exception ex)
	                	{
	                		// Problem parsing trial mode
	                		setTrialMode(true);
	                	}
	                }
	                else if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_COMMENT))
	                {
	                	try
	                	{
	                		setComment(xpp.getText());
	                	}
	                	catch (Exception ex)
	                	{
	                		// Problem parsing comment
	                		setComment("");
	                	}
	                }
	                else if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_KEY))
	                {
	                	try
	                	{
	                		setEncryptionKey(xpp.getText());
	                	}
	                	catch (Exception ex)
	                	{
	                		// Problem parsing encryption key
	                		setEncryptionKey("");
	                	}
	                }
	                else if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_COMM_TIMEOUT))
	                {
	                	try
	                	{
	                		// For example, "30" gives 30, while " 30" or "30s" throws
	                		// NumberFormatException and the timeout becomes 0.
	                		setCommReadTimeout(Integer.parseInt(xpp.getText()));
	                	}
	                	catch (Exception ex)
	                	{
	                		// Problem parsing comm read timeout
	                		setCommReadTimeout(0);
	                	}
	                }
	                break;
	         }
	         
	         // Advances to the next event; the while condition ends the walk at END_DOCUMENT.
	         nEventType = xpp.next();
	        }
	        
		    // True means the reply was read to its end, not that the login was authorized; callers
		    // must check getAuthorized.
		    bResult = true;
		}
		catch (Exception e)
		{
			// Fields set before the failure keep their parsed values, and the method returns
			// false.
			Log.d(STR_LOG_TAG, "processMsg: Exception: " + e.getMessage());
		}
		
		
		return bResult;
	}
	
}
