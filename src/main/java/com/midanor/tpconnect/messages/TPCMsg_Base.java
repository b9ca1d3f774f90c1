/*
 * Base type for messages exchanged as XML text, each carrying a numeric type and ID. Building uses
 * the protected helpers in order: _setMsgType and _setMsgID, then _initAndCreateXMLMsgRootNode,
 * which opens a <msg> root holding both numbers as zero-padded enum ordinals in a per-message byte
 * stream, then _setRawMsg to store the result. Received text is stored with setRawMsg and read
 * back through _getPullParserForMsg. createHeaderMsg describes the stored text's type, ID and
 * length in a separate header message.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_Base 
{	
	// TPC_MSG Constants
	protected static String STR_FORMATTER_MSGTYPE = "%03d"; 
	protected static String STR_FORMATTER_MSGID = "%03d"; 
	/**
	 * Pads a length to ten digits, e.g. 345 becomes "0000000345".
	 */
	protected static String STR_FORMATTER_MSGLEN = "%010d"; 
	
	// XML Elements
	protected static String TPC_XML_ELE_MSG = "msg"; 
	protected static String TPC_XML_ELE_MSGDATA = "md"; 
	protected static String TPC_XML_ELE_SESSIONINDEX = "s_idx"; 
	protected static String TPC_XML_ELE_TOTALRECORDS = "ttlrecs"; 
	protected static String TPC_XML_ELE_DATATABLETYPE = "dttype"; 
	protected static String TPC_XML_ELE_DDFIELDINDEX =  "dd_idx"; 
	protected static String TPC_XML_ELE_RECORDS = "recs"; 
	protected static String TPC_XML_ELE_RECORD = "rec"; 
	protected static String TPC_XML_ELE_RECORDSPERMSG = "recs_pmsg"; 
	protected static String TPC_XML_ELE_FIELDS = "flds"; 
	protected static String TPC_XML_ELE_FIELD = "fld"; 
	protected static String TPC_XML_ELE_FIELDNAME = "fn"; 
	protected static String TPC_XML_ELE_SYNCDIRECTION = "syncdir"; 
	protected static String TPC_XML_ELE_SYNCUPDATETYPE = "syncut"; 
	protected static String TPC_XML_ELE_FILTERFIELDS = "filterfields"; 
	protected static String TPC_XML_ELE_FILTERFIELD = "filterfield"; 
	protected static String TPC_XML_ELE_DESTFILTERFIELDS = "filterfields_dest"; 
	protected static String TPC_XML_ELE_RECORDCOUNTONLY = "rcnt_only"; 
	protected static String TPC_XML_ELE_COMMENT = "comment"; 
	protected static String TPC_XML_ELE_OPTIONS = "opts"; 
	protected static String TPC_XML_ELE_UPDATEFIELDS = "updatefields"; 
	
	
	// XML Attributes
	protected static String TPC_XML_ATTRIB_MSGTYPE = "type"; 
	protected static String TPC_XML_ATTRIB_MSGID = "id"; 
	protected static String TPC_XML_ATTRIB_RECORDCOUNT = "rc";
	protected static String TPC_XML_ATTRIB_RECORDSINMSG = "recsinmsg"; 
	/**
	 * Has the same text as TPC_XML_ATTRIB_FILTERINDEX, so both produce the same attribute name.
	 */
	protected static String TPC_XML_ATTRIB_FIELDINDEX = "f_idx";  // field index
	protected static String TPC_XML_ATTRIB_DATATYPE = "dtype";
	protected static String TPC_XML_ATTRIB_FILTERTYPE = "filtertype"; 
	protected static String TPC_XML_ATTRIB_FILTERVALUE = "filtervalue"; 
	protected static String TPC_XML_ATTRIB_FILTERVALUETYPE = "valuetype"; 
	protected static String TPC_XML_ATTRIB_FILTERCOLNAME = "columnname";
	protected static String TPC_XML_ATTRIB_FILTERINDEX = "f_idx";   // filter index
	protected static String TPC_XML_ATTRIB_DELETEFIELD = "delkey"; 
	protected static String TPC_XML_ATTRIB_COMPAREOPERATOR = "compareoperator"; 
	protected static String TPC_XML_ATTRIB_UPDATEFIELD = "key"; 
	protected static String TPC_XML_ATTRIB_APPENDIFNOTFOUND = "apndnotfnd"; 
	
	
	private static String STR_LOG_TAG = "TPCMsg_Base"; 

	private eTPC_MsgType m_eMsgType ; 
	private eTPC_MsgID m_eMsgID; 
	/**
	 * Only stored and returned here; the lengths are set from outside through setExpectedLen and
	 * setTrueLen, or directly through the protected m_nTrueLen.
	 */
	private int m_nExpectedLen; 
	protected int m_nTrueLen; 
	//-----------------------------------------------------------------------------
	public String toString()
	{
		// Before any raw message is set the array is null and new String throws
		// NullPointerException.
		String sRet = ""; 
		sRet = new String(_getRawMsg()); 
		return sRet; 
	}
	//-----------------------------------------------------------------------------
	public static enum eTPC_MsgType
	{ 
		/**
		 * Ordinals are what _initAndCreateXMLMsgRootNode writes and fromInt decodes, so reordering
		 * or inserting a constant changes the numbers sent.
		 */
		eUnassigned, 
		eHeader, 
		eSystem,
		eData; 
		
		public static eTPC_MsgType fromInt(int nMsgType)
		{
			// Maps 0-3 to the constants in declaration order; any other number, e.g. 7 or -1,
			// decodes as eUnassigned.
			switch (nMsgType) 
			{
		    	case 0: return eUnassigned;
		    	case 1: return eHeader;
		    	case 2: return eSystem; 
		    	case 3: return eData; 
		    	default:   return eUnassigned;
		    }
		}
	} 
	
	public static enum eTPC_MsgID
	{
		/**
		 * Declaration order fixes each ordinal written by _initAndCreateXMLMsgRootNode; eMissing23
		 * holds slot 23 so that eVersionResponse keeps ordinal 24 and the constants after it match
		 * their numbers in fromInt.
		 */
		eUnassigned,			//  0
		eError,					//  1
		eOK,					//  2
		eHeartBeat,				//  3
		eStatusRequest,			//  4
		eStart,					//  5
		eStop,					//  6  
		eRestart,				//  7
		eLoadProfile,			//  8
		eStatusResponse,		//  9
		eLoginRequest,			//	10
		eLoginResponse,			//  11
		eLogout,				//  12
		eBeginSyncRequest,		//  13
		eRequestData,			//  14
		eResponseData,			//  15
		eDataRecords,			//  16
		ePostData,				//  17
		eDeleteData,			//  18
		eSyncComplete,			//  19
		eBeginSyncResponse,		//  20
		eCommandRequest,    		//  21
		eDeviceListResponse,		//  22
		eMissing23,					//  23 placeholder
		eVersionResponse,		// 24
		eDeviceStartStopResponse, // 25
		eDeviceStatusResponse,	// 26   			
		eDeviceLastLoginMessageResponse,		// 27   		
		eLiveRecordCount,		// 28
		eLiveSelectRecords;		// 29
		
		/**
		 * Only 0-22 and 24-29 are mapped. Every other number, including the placeholder 23,
		 * decodes as eUnassigned.
		 */
		public static eTPC_MsgID fromInt(int nMsgID)
		{
			switch (nMsgID) 
			{
		    	case 0: return eUnassigned;
		    	case 1: return eError;
		    	case 2: return eOK;
		    	case 3: return eHeartBeat; 
		    	case 4: return eStatusRequest; 
		    	case 5: return eStart; 
		    	case 6: return eStop; 
		    	case 7: return eRestart; 
		    	case 8: return eLoadProfile; 
		    	case 9: return eStatusResponse; 
		    	
		    	case 10: return eLoginRequest; 
		    	case 11: return eLoginResponse; 
		    	case 12: return eLogout; 		
		    	
		    	case 13: return eBeginSyncRequest; 
		    	
		    	case 14: return eRequestData; 
		    	case 15: return eResponseData; 
		    	case 16: return eDataRecords; 
		    	case 17: return ePostData; 
		    	case 18: return eDeleteData; 
		    	case 19: return eSyncComplete; 
		    	case 20: return eBeginSyncResponse; 
		    	case 21: return eCommandRequest; 
		    	case 22: return eDeviceListResponse; 
		    	case 24: return eVersionResponse; 
		    	case 25: return eDeviceStartStopResponse; 
		    	case 26: return eDeviceStatusResponse; 
		    	case 27: return eDeviceLastLoginMessageResponse; 
		    	
		    	case 28: return eLiveRecordCount; 
		    	case 29: return eLiveSelectRecords; 
		    	
		    	default:   return eUnassigned; 		    		
			}
		}
	}; 
	//-----------------------------------------------------------------------------
	public static enum eTPC_TPDataTableType
	{ 
		edtSession, 
		edtDropDown; 
		
		public static eTPC_TPDataTableType fromInt(int nDataTableType)
		{
			// Unknown values fall back to edtSession, the ordinal-0 constant.
			switch (nDataTableType) 
			{
		    	case 0: return edtSession;
		    	case 1: return edtDropDown;
		    	default:   return edtSession;
		    }
		}
	};
	public static enum eTPC_SyncDirection
	{ 
		esdFromServer, 
		esdToServer; 
		
		public static eTPC_SyncDirection fromInt(int nSyncDirection)
		{
			// Anything other than 1 decodes as esdFromServer, e.g. 2 gives esdFromServer.
			switch (nSyncDirection) 
			{
		    	case 0: return esdFromServer;
		    	case 1: return esdToServer;
		    	default:   return esdFromServer;
		    }
		}
	};
	public static enum eTPC_SyncUpdateType
	{ 
		eutAppendToExisting, 
		eutOverwrite, 
		eutUpdateExisting; 
		
		public static eTPC_SyncUpdateType fromInt(int nSyncUpdateType)
		{
			// Values outside 0-2 fall back to eutAppendToExisting, so fromInt(5) returns the same
			// as fromInt(0).
			switch (nSyncUpdateType) 
			{
		    	case 0: return eutAppendToExisting;
		    	case 1: return eutOverwrite;
		    	case 2: return eutUpdateExisting;
		    	default:   return eutAppendToExisting;
		    }
		}
	};
	//-----------------------------------------------------------------------------
	private char[] m_pRawMessage; 
	/**
	 * Created on first use by _getXmlOutputStream and never replaced afterwards within this class.
	 */
	private ByteArrayOutputStream m_baXmlOutputStream; 
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public TPCMsg_Base() 
	{
		// A new message is unassigned in both type and ID, so it serializes as type "000" and ID
		// "000" until _setMsgType and _setMsgID are called.
		_setMsgType(eTPC_MsgType.eUnassigned); 
		_setMsgID(eTPC_MsgID.eUnassigned); 
		m_pRawMessage = null; 
		m_baXmlOutputStream = null; 
		m_nExpectedLen = 0; 
		m_nTrueLen = 0; 
	}
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	protected void _setMsgType(eTPC_MsgType eMsgType)
	{
		m_eMsgType = eMsgType; 
	}

	protected void _setMsgID(eTPC_MsgID eMsgID)
	{
		m_eMsgID = eMsgID; 
	}
	public void setRawMsg(char[] pRawMessage)
	{
		// Stores the array itself without copying, so later changes to the caller's array show
		// through.
		_setRawMsg(pRawMessage);
	}
	protected void _setRawMsg(ByteArrayOutputStream baOutputStream)
	{
		// toString decodes the stream's bytes with the platform default charset; the stream is
		// read as is, so the serializer must be flushed first or buffered output is missing.
		_setRawMsg(baOutputStream.toString().toCharArray());
	}
	protected void _setRawMsg(char[] pRawMessage)
	{
		m_pRawMessage = pRawMessage; 
	}
	//-----------------------------------------------------------------------------
	public char[] getRawMsg()
	{
		return _getRawMsg(); 
	}
	protected char[] _getRawMsg()
	{
		return m_pRawMessage; 
	}
	//-----------------------------------------------------------------------------
	protected XmlPullParser _getPullParserForMsg()
	{
		// Returns a parser reading a String copy of the raw message; if setup fails (for example
		// with a null raw message) the exception is logged and a parser without input, or null if
		// creation failed, is returned.
		XmlPullParser xpPullParser = null; 
		
		try
		{
			// Init the XML parser
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xpPullParser = factory.newPullParser();
			xpPullParser.setInput(new StringReader (new String(_getRawMsg()))); 
		}
		catch(Exception e)
		{
			Log.d(STR_LOG_TAG, "_getPullParser: Exception: " + e.getMessage()); 
		}
		
		return xpPullParser; 
	}
	//-----------------------------------------------------------------------------
	protected ByteArrayOutputStream _getXmlOutputStream()
	{
		ByteArrayOutputStream baOutputStream = null; 
		
		try
		{
			// Create the object if not already created
			if(m_baXmlOutputStream == null)
			{
				m_baXmlOutputStream = new ByteArrayOutputStream(); 
			}
			
			// The same stream is returned on every call, so each serializer set up for this
			// message writes after whatever earlier ones wrote unless the stream is reset.
			baOutputStream = m_baXmlOutputStream; 
		}
		catch(Exception e)
		{
			baOutputStream = null; 
			Log.d(STR_LOG_TAG, "_getByteArrayOutputStream: Exception: " + e.getMessage()); 
		}
		
		return baOutputStream; 
	}
	//-----------------------------------------------------------------------------
	protected XmlSerializer _initXmlSerializer()
	{
		XmlSerializer xmlSerializer = null; 
		try
		{
			// Use Android's Xml class to create a serializer writing to the output stream
			xmlSerializer = Xml.newSerializer(); 
			// If creation or setOutput fails, the exception is logged and null or a serializer
			// without output is returned.
			xmlSerializer.setOutput(_getXmlOutputStream(), null); 
		}
		catch(Exception e)
		{
			Log.d(STR_LOG_TAG, "_initXmlSerializer: Exception: " + e.getMessage()); 
		}
		
		return xmlSerializer; 
	}
	//-----------------------------------------------------------------------------
	protected XmlSerializer _initAndCreateXMLMsgRootNode()
	{
		XmlSerializer xmlSerializer = _initXmlSerializer(); 
		try
		{
			// First add the document and starting root node
			xmlSerializer.startTag(null, TPC_XML_ELE_MSG); 
			// No startDocument call is made, so output begins directly with the <msg> tag; both
			// attributes must be written before any child tag, and the root stays open for the
			// caller to add children and close.
			xmlSerializer.attribute(null, TPC_XML_ATTRIB_MSGTYPE, String.format(STR_FORMATTER_MSGTYPE, getMsgType().ordinal())); 
			xmlSerializer.attribute(null, TPC_XML_ATTRIB_MSGID, 	 String.format(STR_FORMATTER_MSGID, getMsgID().ordinal())); 
		}
		catch(Exception e)
		{
			Log.d(STR_LOG_TAG, "_initAndCreateXMLMsgRootNode: Exception: " + e.getMessage()); 
		}
		
		return xmlSerializer; 
	}
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public eTPC_MsgType getMsgType()
	{
		return m_eMsgType; 
	}
	public eTPC_MsgID getMsgID()
	{ 
		return m_eMsgID; 
	}
	public void setTrueLen(int nTrueLen)
	{
		m_nTrueLen = nTrueLen;
	}
	public int getTrueLen()
	{
		return m_nTrueLen; 
	}
	//-----------------------------------------------------------------------------
	public void setExpectedLen(int nLen)
	{
		m_nExpectedLen = nLen; 
	}
	public int getExpectedLen()
	{
		return m_nExpectedLen; 
	}
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
	public TPCMsg_Header createHeaderMsg()
	{
		TPCMsg_Header pHeader = null; 
		try
		{
			pHeader = new TPCMsg_Header(); 
			
			// Describe this message as the pending message
			pHeader.setPendingMsgID(this.getMsgID());
			pHeader.setPendingMsgType(this.getMsgType());
			// The pending length is the character count of the raw message, not its byte count;
			// the raw message must already be set, otherwise the NullPointerException is logged
			// and the header comes back with ID and type set but no length and no createMsg call.
			pHeader.setPendingMsgLen(new String(this.getRawMsg()).length()); 
			pHeader.createMsg(); 
		}
		catch(Exception e)
		{
			Log.d(STR_LOG_TAG, "createHeaderMsg: Exception: " + e.getMessage()); 
		}
		
		return pHeader; 
	}
	//-----------------------------------------------------------------------------
	public Boolean createMsg() throws Exception
	{
		// The base versions always throw, so each concrete message must override both createMsg
		// and processMsg.
		throw new Exception("PTSMsg_Base.createMsg method must be overridden"); 
	}
	public Boolean processMsg() throws Exception
	{
		throw new Exception("PTSMsg_Base.processMsg method must be overridden"); 
	}
	//-----------------------------------------------------------------------------
	//-----------------------------------------------------------------------------
}
