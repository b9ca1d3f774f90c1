/*
 * Builds the outgoing XML for a live-sync post of record data. The constructor tags each instance
 * as a data message with the post-data ID and sets the live-sync flag. Callers set the profile and
 * process IDs, the edit flag, an optional filter list and its combine type, then call createMsg.
 * createMsg writes those values into the message-data element, followed by the inherited
 * sync-field and record sections, and stores the finished stream as the raw message. Override
 * fields are held here for other readers, but createMsg does not write them itself. createMsg
 * returns false, after a debug log, if any serializer step throws.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.midanor.tpconnect.TPC_SyncFilter;
import com.midanor.tpconnect.TPC_SyncOverrideField;

import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_LivePostRecord extends TPCMsg_DataRecords {

	
	/**
	 * Type, ID and the live-sync flag are fixed here, before createMsg can run, so a caller
	 * supplies only the payload.
	 */
	public TPCMsg_LivePostRecord()
	{
		_setMsgType(eTPC_MsgType.eData);
		_setMsgID(eTPC_MsgID.ePostData);
		setIsTPCLiveSync(true);
	}
	
	
	/**
	 * Stays -1 until set, and createMsg then sends the text "-1"; the same holds for the process
	 * ID below.
	 */
	private int m_nProfileID = -1;
	public void setProfileID(int nProfID)
	{
		m_nProfileID = nProfID;
	}
	public int getProfileID() { return m_nProfileID; }
	
	private int m_nProcessID = -1;
	public void setProcessID(int nProcID)
	{
		m_nProcessID = nProcID;
	}
	public int getProcessID() { return m_nProcessID; }
	
	/**
	 * When true, createMsg adds an re element with the text True; when false the element is left
	 * out rather than sent as false.
	 */
	private boolean m_bIsEditRecord = false;
	public void setIsEditingRecord(boolean bVal)
	{
		m_bIsEditRecord = bVal;
	}
	public boolean getIsEditingRecord() { return m_bIsEditRecord; }
	
	/**
	 * Defaults to AND and is only sent when the filter list has at least one entry.
	 */
	private PTS_DBFilterField.eFilterType m_eFilterType = PTS_DBFilterField.eFilterType.eftAnd;
	public PTS_DBFilterField.eFilterType getFilterType() { return m_eFilterType; }
	public void setFilterType(PTS_DBFilterField.eFilterType eType) { m_eFilterType = eType; }
	
	
	/**
	 * Null and empty both mean no filters element is written; the setter keeps the caller's vector
	 * by reference, so later changes to it show up in the next createMsg.
	 */
	private Vector<TPC_SyncFilter> m_aSyncFilterList = null;
	public void setSyncFilters(Vector<TPC_SyncFilter> aFilters)
	{
		m_aSyncFilterList = aFilters;
	}
	public Vector<TPC_SyncFilter> getSyncFilters() {return m_aSyncFilterList;}
	
	/**
	 * Stored and returned as given; createMsg in this class does not serialize these.
	 */
	private Vector<TPC_SyncOverrideField> m_aSyncOverrideFields = null;
	public Vector<TPC_SyncOverrideField> getSyncOverrideFields()
	{
		return m_aSyncOverrideFields;
	}
	public void setSyncOverrideFields(Vector<TPC_SyncOverrideField> aOverrideFields)
	{
		m_aSyncOverrideFields = aOverrideFields;
	}
	
	
	protected static String STR_LOG_TAG = "TPCMsg_LivePostRecord";
	
	//----- XML Tag and Attribute Name Definitions --------------------------------
	private static String TPC_XML_ATTRIB_APPENDIFNOTFOUND = "apndnotfnd";
	
	private static String TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
	private static String TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
	private static String TPC_XML_ELE_RECORDEDIT = "re";
	
	private static String TPC_XML_ELE_FILTERS = "filters";
	private static String TPC_XML_ATTRIB_FILTERTYPE = "flt_type";
	private static String TPC_XML_ELE_FILTER = "filter";
	private static String TPC_XML_ATTRIB_FILTERID = "flt_id";
	private static String TPC_XML_ATTRIB_FILTER_FIELDINDEX = "f_idx";
	private static String TPC_XML_ATTRIB_FILTER_FILTEROP = "flt_op";
	
	
	@Override
	public Boolean createMsg()
	{
		Boolean bOk = false;
		
		try
		{
			// The root node comes from the base class, and every tag opened after it must be
			// closed in reverse order before endDocument.
			XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();
			
			//---- Write message body data
			
			xmlSerializer.startTag(null, TPC_XML_ELE_MSGDATA);
			
			//------ Create msg body nodes here
			xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
			// Written even when unset, so the server always receives a prof_id element.
			xmlSerializer.text(Integer.toString(getProfileID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
			
			
			xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			xmlSerializer.text(Integer.toString(getProcessID()));
			xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
			
			if ( this.getIsEditingRecord() )
			{
				xmlSerializer.startTag(null, TPC_XML_ELE_RECORDEDIT);
				xmlSerializer.text("True");	
				xmlSerializer.endTag(null, TPC_XML_ELE_RECORDEDIT);
			}
			
			
			//------ Filter Definitions. If passed in, these apply to the record being updated
			if ( m_aSyncFilterList != null )
			{
				// The size check keeps an empty filters element out of the message.
				if ( m_aSyncFilterList.size() > 0 )
				{
			        xmlSerializer.startTag(null, TPC_XML_ELE_FILTERS);
			        // The type is sent as the enum's ordinal, so reordering the enum constants
			        // changes the number sent.
			        xmlSerializer.attribute(null, TPC_XML_ATTRIB_FILTERTYPE, Integer.toString(m_eFilterType.ordinal()));
			        // The append-if-not-found flag comes from an inherited getter and goes out as
			        // "true" or "false".
			        xmlSerializer.attribute(null, TPC_XML_ATTRIB_APPENDIFNOTFOUND, Boolean.toString(getAppendIfNotFound()));
					for(int nFltIdx = 0; nFltIdx < m_aSyncFilterList.size(); nFltIdx++)
					{
						TPC_SyncFilter aFlt = m_aSyncFilterList.get(nFltIdx);
						// Null entries are skipped, so a list of three with one null yields two
						// filter elements.
						if ( aFlt != null )
						{
							xmlSerializer.startTag(null, TPC_XML_ELE_FILTER);
				            // The attribute names reuse the prof_id and proc_id element names.
				            xmlSerializer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(aFlt.getProfileId()));
				            xmlSerializer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(aFlt.getProcessId()));
				            xmlSerializer.attribute(null, TPC_XML_ATTRIB_FILTERID, Integer.toString(aFlt.getFilterId()));
				            xmlSerializer.attribute(null, TPC_XML_ATTRIB_FILTER_FIELDINDEX, Integer.toString(aFlt.getFieldIndex()));
				            xmlSerializer.attribute(null, TPC_XML_ATTRIB_FILTER_FILTEROP, Integer.toString(aFlt.getOperatorAsHashCode()));
				            // The filter's comparison value is the element text, not an attribute.
				            xmlSerializer.text(aFlt.getValue());
				            xmlSerializer.endTag(null, TPC_XML_ELE_FILTER); 
						}
					}
					xmlSerializer.endTag(null, TPC_XML_ELE_FILTERS);
				}
			}
			
			//------- Sync fields
			_addSyncFieldsToMsg(xmlSerializer, true);
			
			//------ Add Records
			_addRecordsToMsg(xmlSerializer);
			
			xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);
			
			//---- Finish message
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			
			// endDocument and flush push buffered output into the stream before it is closed and
			// handed to _setRawMsg.
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			_getXmlOutputStream().close();
			
			//------- Assign the msg
			_setRawMsg(_getXmlOutputStream());
			bOk = true;
		}
		catch (Exception ex)
		{
			// Only the exception message is logged, and bOk stays false.
			Log.d(STR_LOG_TAG, "createMsg: Exception: " + ex.getMessage());
		}
		
		return bOk;
	}
	
	
}
