/*
 * Requests a live record count and reads the server's reply. createMsg writes the profile ID,
 * process ID and session index, followed by the inherited sync filters, into the message-data
 * element. processMsg walks the reply with a pull parser and keeps the integer text of the ttlrecs
 * element in a field that getResult returns. Each method returns false only when an exception
 * escapes, and logs it at debug level.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_LiveRecordCount extends TPCMsg_SyncRequest {

	public TPCMsg_LiveRecordCount()
	{
		_setMsgType(eTPC_MsgType.eData);
		_setMsgID(eTPC_MsgID.eLiveRecordCount);
	}
	
	protected static String STR_LOG_TAG = "TPCMsg_LiveRecordCount";
	
	
	
	
	//------ XML Tag and Attribute Defs -------------------------------------------
	private static String TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
	private static String TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
	private static String TPC_XML_ELE_SESSIONIDX = "s_idx";
	
	private static String TPC_XML_ELE_RECCOUNT = "recordcount";
	private static String TPC_XML_ELE_TOTALRECORDS = "ttlrecs";
	

	/**
	 * Stays -1 unless set, and createMsg sends it as is.
	 */
	private int m_nSessionIndex = -1;
	public void setSessionIndex(int nIndex) { m_nSessionIndex = nIndex; }
	public int getSessionIndex() { return m_nSessionIndex; }
	
	
	/**
	 * Stays 0 when the reply has no ttlrecs element, becomes -1 when its text is not an integer,
	 * and otherwise holds the parsed count.
	 */
	private int m_nResult = 0;
	public int getResult()
	{
		return m_nResult;
	}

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
			// The profile and process IDs come from inherited getters.
			xmlSerializer.text(Integer.toString(getProfileID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
			
			//------ ProcessID
			xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			xmlSerializer.text(Integer.toString(getProcessID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			
			//------ Session Index
			xmlSerializer.startTag(null, TPC_XML_ELE_SESSIONIDX);
			xmlSerializer.text(Integer.toString(getSessionIndex()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SESSIONIDX);
			
			
			// Filters go after the session index, still inside the message-data element.
			_addSyncFilters(xmlSerializer);
			
			xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);
			
			//---- Finish message
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			_getXmlOutputStream().close();
			
			//------- Assign the msg
			_setRawMsg(_getXmlOutputStream());
			bOk = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG , "createMsg: Exception: " + ex.getMessage());
		}
		
		return bOk;
	}
	
	@Override
	public Boolean processMsg()
	{
		Boolean bOk = false;
		
		try
		{
			//------- Get the pull parser for this msg
			XmlPullParser xmlParser = _getPullParserForMsg();
			
			// Holds the name of the element whose text is being read, so a TEXT event can be tied
			// to it; an empty value means no element is being read.
			String sCurElement;
			sCurElement = "";
			
			int nXMLEventType = xmlParser.getEventType();
			//------- Read this msg element by element, picking out the total record count
			while(nXMLEventType!=XmlPullParser.END_DOCUMENT)
			{
				switch (nXMLEventType) {  
				case XmlPullParser.START_TAG:
					// The msg and data tags leave sCurElement unchanged, so text directly inside
					// them never matches ttlrecs.
					if ( xmlParser.getName().equalsIgnoreCase(TPC_XML_ELE_MSG) )
					{
						//--- msg header
					}
					else if ( xmlParser.getName().equalsIgnoreCase(TPC_XML_ELE_MSGDATA) )
					{
						//---- data tag
					}
					else if ( xmlParser.getName().equalsIgnoreCase(TPC_XML_ELE_RECCOUNT) )
					{
						//---- recordcount value tag
						sCurElement = xmlParser.getName();
					}
					else
					{
						//---- Some other element
						sCurElement = xmlParser.getName();
					}
					
					break;
				case XmlPullParser.TEXT:
					// The name match ignores case, so <ttlrecs>42</ttlrecs> sets the result to 42
					// and <ttlrecs>4x</ttlrecs> sets it to -1.
					if ( sCurElement.equalsIgnoreCase(TPC_XML_ELE_TOTALRECORDS) )
					{
						try
						{
							m_nResult = Integer.parseInt(xmlParser.getText() );
						}
						catch(Exception exParse)
						{
							// -1 marks a count that could not be parsed.
							m_nResult = -1;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Clearing the name on every end tag keeps whitespace after </ttlrecs> from
					// being parsed, which would otherwise overwrite a good count with -1.
					sCurElement = "";
					break;
				default:
					break;
				}
				
				
				//------- Next xml element
				nXMLEventType = xmlParser.next();
			}
			
			
			// Reaching END_DOCUMENT counts as success even if no ttlrecs element was seen.
			bOk = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG , "processMsg: Exception: " + ex.getMessage());
		}
		
		return bOk;
	}
	
	
	
}
