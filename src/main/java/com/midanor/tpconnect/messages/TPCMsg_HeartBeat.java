/*
 * Builds an empty system heartbeat: createMsg writes only the msg root element with no msgdata.
 * processMsg reports success without parsing anything, so any received heartbeat content is
 * accepted.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_HeartBeat  extends TPCMsg_Base {

	// Log Tag
	protected static String STR_LOG_TAG = "TPCMsg_HeartBeat";
	
	
	public TPCMsg_HeartBeat()
	{
		_setMsgType(TPCMsg_Base.eTPC_MsgType.eSystem);
		_setMsgID(TPCMsg_Base.eTPC_MsgID.eHeartBeat);
		
	}

	// *****************
	// ** Base Methods **
	// *****************
	public Boolean createMsg() 
	{
		Boolean bResult = Boolean.valueOf(false);
		try {
			// The base helper opens the msg root, and it is closed right away, leaving the message
			// without a body.
			XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();
			
			//	</msg>
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			xmlSerializer.endDocument();
	
			//	Close the Stream
	        xmlSerializer.flush();
	        _getXmlOutputStream().close();
	        
	        _setRawMsg(_getXmlOutputStream());

        	bResult = Boolean.valueOf(true);
		} catch (Exception ex) {     
        	bResult = Boolean.valueOf(false);
        	Log.d(STR_LOG_TAG, "createMsg: Exception: " + ex.getMessage());
		}
		
		return bResult;
	}

	
	public Boolean processMsg() 
	{
        return Boolean.valueOf(true);
	}
}
