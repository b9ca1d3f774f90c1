/*
 * Writes and reads a standalone msghdr element that announces another message's type, ID and
 * length. The constructor sets the expected length to the fixed header size. That size only
 * matches the output when the formatted type, ID and length attributes keep a constant width.
 * createMsg turns the pending enums into their ordinals, and processMsg turns the integers back
 * through fromInt. A round trip therefore depends on fromInt mapping an ordinal to the same
 * constant.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The class holds its own type as eHeader and ID as eUnassigned. The pending fields describe the
 * message the header announces.
 */
public class TPCMsg_Header extends TPCMsg_Base {
	

	// Log Tag
	protected static String STR_LOG_TAG = "TPCMsg_Header";
	//	*****	Static Members	*****
	private static String TPC_XML_ELE_MSGHDR = "msghdr";
	/**
	 * Attribute that carries the pending message's length. processMsg parses it into the pending
	 * length.
	 */
	private static String TPC_XML_ATTRIB_MSGLEN = "len";
	//	Add the character count for the initial msghdr
	private static String TPC_XML_ATTRIB_MSGCHARCOUNT = "char";
	//	Fixed length of the serialized message header
	public static int INT_MSGHEADER_FIXEDLEN = 47;

	//	======== Private Members for this class ========
	
	//  Pending Msg Fields;
	private eTPC_MsgType 	m_ePendingMsgType = eTPC_MsgType.eUnassigned;
	private eTPC_MsgID 		m_ePendingMsgID = eTPC_MsgID.eUnassigned;
	private int 			m_nPendingMsgLen = 0;
	/**
	 * Set only through its setter and reset to 0 by the constructor. Neither createMsg nor
	 * processMsg writes or reads it.
	 */
	private int 			m_nPendingCharCount = 0;
	
	
	public TPCMsg_Header()
	{
		_setMsgType(TPCMsg_Base.eTPC_MsgType.eHeader);
		_setMsgID(TPCMsg_Base.eTPC_MsgID.eUnassigned);
		//	Expected Length is defined by fixed msg format
		setExpectedLen(TPCMsg_Header.INT_MSGHEADER_FIXEDLEN);
		setPendingMsgType(TPCMsg_Base.eTPC_MsgType.eUnassigned);
		setPendingMsgID(TPCMsg_Base.eTPC_MsgID.eUnassigned);
		setPendingMsgLen(0);
		setPendingMsgCharCount(0);
	}
		
	// ********************
	// ** Class Methods **
	// ********************
	public void setPendingMsgType(int ePendingMsgType) {
		// Integer form used by processMsg after parsing the type attribute.
		setPendingMsgType(TPCMsg_Base.eTPC_MsgType.fromInt(ePendingMsgType));
	}

	public void setPendingMsgType(TPCMsg_Base.eTPC_MsgType ePendingMsgType) {
		m_ePendingMsgType = ePendingMsgType;
	}

	public eTPC_MsgType getPendingMsgType() {
		return m_ePendingMsgType;
	}

	public void setPendingMsgID(int ePendingMsgID) {
		setPendingMsgID(TPCMsg_Base.eTPC_MsgID.fromInt(ePendingMsgID));
	}

	public void setPendingMsgID(TPCMsg_Base.eTPC_MsgID ePendingMsgID) {
		m_ePendingMsgID = ePendingMsgID;
	}

	public eTPC_MsgID getPendingMsgID() {
		return m_ePendingMsgID;
	}

	public void setPendingMsgLen(int nPendingMsgLen) {
		m_nPendingMsgLen = nPendingMsgLen;
	}

	public int getPendingMsgLen() {
		return m_nPendingMsgLen;
	}

	public void setPendingMsgCharCount(int nPendingMsgCharCount)  {
		m_nPendingCharCount = nPendingMsgCharCount;
	}

	public int getPendingMsgCharCount() {
		return m_nPendingCharCount;
	}


	// *********************
	// ** Message Methods **
	// *********************	
	public Boolean createMsg() {
		
		Boolean bResult = Boolean.valueOf(false);
		
		try {
			

			// Uses the plain serializer rather than the root-node helper, so the header has no msg
			// or msgdata wrapper and msghdr is the document's only element.
			XmlSerializer xmlSerializer = _initXmlSerializer();
			//***** 		<msghdr>
			xmlSerializer.startTag(null, TPC_XML_ELE_MSGHDR);
	    		// The enum ordinal is the value written to the wire, for example the constant at
	    		// position 3 is written as the format of 3.
	    		xmlSerializer.attribute(null, TPC_XML_ATTRIB_MSGTYPE,
                        String.format(STR_FORMATTER_MSGTYPE, getPendingMsgType().ordinal()));
	    		xmlSerializer.attribute(null, TPC_XML_ATTRIB_MSGID,
                        String.format(STR_FORMATTER_MSGID, getPendingMsgID().ordinal()));
	    		xmlSerializer.attribute(null, TPC_XML_ATTRIB_MSGLEN,
                        String.format(STR_FORMATTER_MSGLEN, getPendingMsgLen()));
			xmlSerializer.endTag(null, TPC_XML_ELE_MSGHDR);
			//***** 		</msghdr>

			xmlSerializer.endDocument();
	        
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

	public Boolean processMsg() {
		
		Boolean bResult = Boolean.valueOf(false);
		
		try {

			XmlPullParser xmlPullParser = _getPullParserForMsg();
			int event = xmlPullParser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event)
	            {
	                case XmlPullParser.START_TAG:
	                {
	                	// Only the msghdr element is read, and any other start tag is ignored. The
	                	// switch has a single case, so the missing break does not fall into other
	                	// handling.
	                	if (xmlPullParser.getName().equalsIgnoreCase(TPC_XML_ELE_MSGHDR)) {
		                 
	                		//  Get the attribute values
	                		String sAttribute_MsgType = xmlPullParser.getAttributeValue(null, TPCMsg_Base.TPC_XML_ATTRIB_MSGTYPE);
	                		String sAttribute_MsgID = xmlPullParser.getAttributeValue(null, TPCMsg_Base.TPC_XML_ATTRIB_MSGID);
	                		String sAttribute_MsgLen = xmlPullParser.getAttributeValue(null, TPCMsg_Header.TPC_XML_ATTRIB_MSGLEN);
	                		
	                		// A missing attribute makes parseInt throw and processMsg return
	                		// false. Setters that ran earlier keep their values; for example, a
	                		// missing len still leaves the type and ID already set.
	                		setPendingMsgType(Integer.parseInt(sAttribute_MsgType));
	                		setPendingMsgID(Integer.parseInt(sAttribute_MsgID));
	                		setPendingMsgLen(Integer.parseInt(sAttribute_MsgLen));
	                	}	
	                }	//	case XmlPullParser.START_TAG:
	                 
	            }	//	switch (event)
			         
	         	// Get the next event
	         	event = xmlPullParser.next();
			}	//	while (event != XmlPullParser.END_DOCUMENT)
			
			
			bResult = Boolean.valueOf(true);
			
		} catch (Exception ex) {
			
        	bResult = Boolean.valueOf(false);
        	Log.d(STR_LOG_TAG, "processMsg: Exception: " + ex.getMessage());

		}

		return bResult;
	}
}
