/*
 * Builds the outgoing logout request: a system message made of the root element alone, with no
 * msgdata section. createMsg ends and flushes the document, closes the base class's output stream,
 * and passes it to _setRawMsg. If any step throws, it logs and returns false.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_Logout extends TPCMsg_Base 
{
	protected static String STR_LOG_TAG = "TPCMsg_Logout";
	
	public TPCMsg_Logout()
	{
		super();
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eLogout);
	}

	    @Override
	    public Boolean createMsg()
	    {
	        Boolean bResult = false;
	        
	        try
	        {
	            // set up basic XML node structure
	            XmlSerializer serializer = _initAndCreateXMLMsgRootNode();

	            // Closes the root opened by _initAndCreateXMLMsgRootNode right away, leaving the
	            // message with no body.
	            serializer.endTag(null, TPC_XML_ELE_MSG);

	            serializer.endDocument();
	            serializer.flush();
	            _getXmlOutputStream().close();
	            
	            _setRawMsg(_getXmlOutputStream());
	            
	            bResult = true;
	        } 
	        catch (Exception e)
	        {
	            Log.d(STR_LOG_TAG, "createMsg: Exception: " + e.getMessage());
	        }	
	        
	        return bResult;
	    }
	}
