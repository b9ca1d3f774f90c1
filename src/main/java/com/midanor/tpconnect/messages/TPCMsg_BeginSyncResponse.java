/*
 * Reads the reply to a begin-sync request by walking its XML with a pull parser and keeping the
 * integer found in proc_cnt as the sync process count. processMsg must run before
 * getSyncProcessCount reflects the reply. Until then, or when proc_cnt is absent, the count stays
 * 0.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class TPCMsg_BeginSyncResponse extends TPCMsg_Base {
	
	/**
	 * Logging Constants
	 */
	protected static String STR_LOG_TAG = "TPCMsg_BeginSyncResponse";
	
	
	/**
	 * BeginSyncResponse XML and attribute tags
	 */
	private static String TPC_XML_ELE_SYNCRESPONSEPROCESSCOUNT = "proc_cnt";
	
	private int  m_nSyncProcessCount =  0;
	
	
	public TPCMsg_BeginSyncResponse() {
		
		super();
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eBeginSyncResponse);		
	}
	
	public void setSyncProcessCount(int nCount) {
	
	    m_nSyncProcessCount = nCount;
	}
	
	public int getSyncProcessCount() {
	
	    return m_nSyncProcessCount;
	}

	
	@Override
	public Boolean processMsg() {
		
		Boolean bResults = false;
		// Empty means no element is current, so text outside a tracked element, such as whitespace
		// between tags, is ignored.
		String strCurrXMLNodeName = "";


		try
		{
		    XmlPullParser xmlPullParser = _getPullParserForMsg();
			int nEvtType = xmlPullParser.getEventType();
			
			
			while (nEvtType != XmlPullParser.END_DOCUMENT)
			{
				if (nEvtType == XmlPullParser.START_TAG)
				{
					if(xmlPullParser.getName().equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSG) ||
			           xmlPullParser.getName().equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSGDATA))
					{
				  	    //Ignore the message and message data wrapper nodes
					}
					else 
					{
						// The last non-wrapper start tag is remembered. Text events are
						// attributed to it until the next end tag.
						strCurrXMLNodeName = xmlPullParser.getName();					    
					}
				}
				else if(nEvtType == XmlPullParser.END_TAG)
				{
					// Clearing on every end tag keeps text that follows the closing proc_cnt tag
					// from being parsed as the count.
					strCurrXMLNodeName = "";
				}
				else if(nEvtType == XmlPullParser.TEXT)
				{
					if(strCurrXMLNodeName.equalsIgnoreCase(TPC_XML_ELE_SYNCRESPONSEPROCESSCOUNT))
					{
					    try{
					    	
					        // A non-numeric value such as "abc" throws here. It is caught, the
					        // count falls back to 0, and the walk continues. If proc_cnt occurs
					        // more than once, the last value wins.
					        setSyncProcessCount(Integer.parseInt(xmlPullParser.getText()));
					    }
					    catch(Exception eX) {
					    	
					        Log.d(STR_LOG_TAG, "processMsg-getSyncProcessCount: Exception : " + eX.getMessage());
					        
					        setSyncProcessCount(0);
					        
					    }					    
					 }
				}
				
				nEvtType = xmlPullParser.next();
			}	
			
			// True means the document was walked to its end, not that proc_cnt was found or
			// parsed.
			bResults = true;
			
		}
		catch(Exception eX)
		{
			String strMsg = "processMsg: Exception: " + eX.getMessage();
			
			Log.d(STR_LOG_TAG, strMsg);
			
			bResults = false;	    	
		}
		
		return bResults;		
		
	}		

}
