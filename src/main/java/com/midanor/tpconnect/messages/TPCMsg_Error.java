/*
 * Carries a single error comment as a system message. createMsg writes it as text of a comment
 * element inside msg and msgdata and stores the bytes as the raw message. processMsg reads the
 * comment element's text back with the same element names.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_Error  extends TPCMsg_Base {
	
	//  Log Tag
	protected static String STR_LOG_TAG = "TPCMsg_Error";
	
	//	======== Private Members for this class ========
	private String m_sErrorComment;
	
	public TPCMsg_Error()
	{
		_setMsgType(TPCMsg_Base.eTPC_MsgType.eSystem);
		_setMsgID(TPCMsg_Base.eTPC_MsgID.eError);
	}

	// *******************
	// ** Class Methods **
	// *******************
	public void setErrorComment (String sErrorComment) {
		m_sErrorComment = sErrorComment;
	}
	
	public String getErrorComment () {
		return m_sErrorComment;
	}
	
	// *****************
	// ** Base Methods **
	// *****************
	public Boolean createMsg() 
	{
		Boolean bResult = Boolean.valueOf(false);
		
		try {
			// The base helper opens the document and the msg root element, so only msgdata and its
			// contents are written here before msg is closed.
			XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();
			
			//	****	<msgdata>
				xmlSerializer.startTag(null, TPC_XML_ELE_MSGDATA);
				
				//	Create: Comment Node
				xmlSerializer.startTag(null, TPC_XML_ELE_COMMENT);
				xmlSerializer.text(getErrorComment());
				xmlSerializer.endTag(null, TPC_XML_ELE_COMMENT);
				
			//	****	</msgdata>	
			xmlSerializer.endTag(null, TPC_XML_ELE_MSGDATA);
			
			//	</msg>
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			xmlSerializer.endDocument();
	
			//	Close the Stream
	        xmlSerializer.flush();
	        // The serializer is flushed first so buffered output reaches the stream before it is
	        // closed and stored as the raw message.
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
		Boolean bResult = Boolean.valueOf(false);
		
		try {
			XmlPullParser xmlPullParser = _getPullParserForMsg();
			String sTag = "";
			
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event)
	            {
	                case XmlPullParser.START_TAG:
	                	{
	                		String sEle = xmlPullParser.getName();
	                		
	                		// Any element other than msg or msgdata becomes the current tag, so
	                		// text is only captured while inside a child element such as comment.
	                		if ((sEle.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSG)) == false &&
	                			(sEle.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_MSGDATA) == false)) {
	                			
	                			//	If nothing else, then we store the Tag we're currently on.
	                			sTag = xmlPullParser.getName();
	                		}
	                		
	                	}
	                	break;
	                case XmlPullParser.END_TAG:
	                	sTag = "";
	                	break;
	                case XmlPullParser.TEXT:
	                	{
	                		// Only comment text is kept. A message without a comment element
	                		// leaves the comment unchanged and still returns true.
	                		if (sTag.equalsIgnoreCase(TPCMsg_Base.TPC_XML_ELE_COMMENT)) {
								try {
		                			setErrorComment(xmlPullParser.getText());
								}
								catch (Exception e) {
									// If reading the text fails, a fixed comment is stored so the
									// message still carries something to show.
									setErrorComment("Unknown error comment: Error parsing Error message.");
								}
	                		}
	                	}
	                	break;
	            }
	         	// Get the next event
	         	event = xmlPullParser.next();
			}
			
           bResult = Boolean.valueOf(true);
		} catch (Exception ex) {
        	bResult = Boolean.valueOf(false);
        	Log.d(STR_LOG_TAG, "processMsg: Exception: " + ex.getMessage());
		}
		return bResult;
	}

}
