/*
 * Builds a live select-records request. The profile ID, process ID and session index are always
 * written. A record-count request flag is added only when set. Then come the inherited filter,
 * limit and override sections, in that order, all inside the message-data element. createMsg
 * stores the finished stream as the raw message and returns false, after a debug log, if a
 * serializer step throws.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_LiveSelectRecord extends TPCMsg_SyncRequest {

	public TPCMsg_LiveSelectRecord()
	{
		_setMsgType(eTPC_MsgType.eData);
		_setMsgID(eTPC_MsgID.eLiveSelectRecords);
	}
	
	protected static String STR_LOG_TAG = "TPCMsg_LiveSelectRecord";
	
	
	
	
	//------ XML Tag and Attribute Defs -------------------------------------------
	private static String TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
	private static String TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
	private static String TPC_XML_ELE_SESSIONIDX = "s_idx";
	private static String TPC_XML_ELE_REQ_RECCOUNT = "r_rc";
	

	/**
	 * Stays -1 unless set; there is no getter, so only createMsg reads it.
	 */
	private int m_nSessionIndex = -1;
	public void setSessionIndex(int nIndex) { m_nSessionIndex = nIndex; }
	
	/**
	 * When false, r_rc is left out entirely; when true, the element carries the text "true".
	 */
	private boolean m_bRequestRecCount = false;
	public void setRequestRecCount(boolean bReq) { m_bRequestRecCount = bReq; }
	
	@Override
	public Boolean createMsg()
	{
		Boolean bOk = false;
		
		try
		{
			XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();
			
			//------ Write message body data
			xmlSerializer.startTag(null, TPC_XML_ELE_MSGDATA);
			
			//------ ProfileID
			xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
			xmlSerializer.text(Integer.toString(getProfileID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
			
			//------ ProcessID
			xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			xmlSerializer.text(Integer.toString(getProcessID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			
			
			//------ Session Index
			xmlSerializer.startTag(null, TPC_XML_ELE_SESSIONIDX);
			// Read from the field directly and sent as -1 when never set.
			xmlSerializer.text(Integer.toString(m_nSessionIndex));
			xmlSerializer.endTag(null, TPC_XML_ELE_SESSIONIDX);
			
			//------ Rec Count Required flag
			if ( m_bRequestRecCount )
			{
				xmlSerializer.startTag(null, TPC_XML_ELE_REQ_RECCOUNT);
				xmlSerializer.text(Boolean.toString(m_bRequestRecCount));
				xmlSerializer.endTag(null, TPC_XML_ELE_REQ_RECCOUNT);
			}
			
			//------ Filter Definitions
			_addSyncFilters(xmlSerializer);
			
			//------- Limit Definitions
			_addSyncLimits(xmlSerializer);
			
			//------- Add override field definitions
			_addSyncOverrides(xmlSerializer);
			
			xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);
			
			//---- Finish message
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			
			// Flushing before close makes sure all serializer output is in the stream that
			// _setRawMsg receives.
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			_getXmlOutputStream().close();
			
			//------- Assign the msg
			_setRawMsg(_getXmlOutputStream());
			bOk = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "createMsg: Exception: " + ex.getMessage());
		}
		
		return bOk;
	}
	
	
	
}
