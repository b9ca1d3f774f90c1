/*
 * Writes a data response as XML. Callers set the options and the sync-field list, then createMsg
 * writes them under the message root and passes the finished stream to the base class as the raw
 * message. The session used to filter and type the fields is either set directly or looked up
 * lazily from the manager by session index on the first getSyncSession call, so the index must be
 * set before that call. A field is left out when its matching session field is not marked for
 * inclusion in submit.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.tracerplus.data.PTS_TPDBField;
import com.midanor.tpconnect.TPC_SyncSession;
import com.midanor.tpconnect.TPC_SyncSessionMgr;

import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

// Builds a data response message: sync options and the list of fields.
public class TPCMsg_DataResponse extends TPCMsg_Base
{
	protected static String STR_LOG_TAG = "TPCMsg_DataResponse";
	
	private Boolean	m_bRecordCountOnly = false;
	private int m_nRecordsPerMsg = 0;
	private eTPC_TPDataTableType m_eTPDataTableType = eTPC_TPDataTableType.edtSession;
	private int m_nSessionIndex = 0;
	/**
	 * Defaults to -1, which is written as-is when no drop-down index is set.
	 */
	private int m_nDDFieldIndex = -1;
	private int m_nTotalRecords = 0;
	private Vector<PTS_DBField> m_aSyncFields = null;
	/**
	 * Cached session; once it is set, later changes to the session index do not look it up again.
	 */
	private TPC_SyncSession m_pSyncSession = null;
	private TPC_SyncSessionMgr m_pSyncSessionMgr = null;

	public TPCMsg_DataResponse()
	{
		_setMsgType(eTPC_MsgType.eData);
		_setMsgID(eTPC_MsgID.eResponseData);
	}
	
	public void setRecordCountOnly(Boolean bRecordCountOnly)
	{
		m_bRecordCountOnly = bRecordCountOnly;
	}
	
	public Boolean getRecordCountOnly()
	{
		return m_bRecordCountOnly;
	}
	
	public void setSyncSessionMgr(TPC_SyncSessionMgr pSyncSessionMgr)
	{
		m_pSyncSessionMgr = pSyncSessionMgr;
	}
	
	public void setSyncSession(TPC_SyncSession pSyncSession)
	{
		m_pSyncSession = pSyncSession;
	}
	
	/**
	 * Looks up the session only while none is cached and a manager exists, then keeps the result,
	 * which may be null.
	 */
	public TPC_SyncSession getSyncSession()
	{
		if (m_pSyncSession == null && m_pSyncSessionMgr != null)
		{
			m_pSyncSession = m_pSyncSessionMgr.getSessionByIndex(m_nSessionIndex);
		}
		
		return m_pSyncSession;
	}	
	
	public void setRecordsPerMsg(int nRecordsPerMsg)
	{
		m_nRecordsPerMsg = nRecordsPerMsg;
	}
	
	public int getRecordsPerMsg()
	{
		return m_nRecordsPerMsg;
	}

	public void setTPDataTableType(int nTPDataTableType)
	{
		m_eTPDataTableType = eTPC_TPDataTableType.fromInt(nTPDataTableType);
	}
	
	public void setTPDataTableType(eTPC_TPDataTableType eTPDataTableType)
	{
		m_eTPDataTableType = eTPDataTableType;
	}
	
	public eTPC_TPDataTableType getTPDataTableType()
	{
		return m_eTPDataTableType;	
	}	
	
	public void setSessionIndex(int nSessionIndex)
	{
		m_nSessionIndex = nSessionIndex;
	}
	
	public int getSessionIndex()
	{
		return m_nSessionIndex;
	}
	
	public void setDropDownIndex(int nDDFieldIndex)
	{
		m_nDDFieldIndex = nDDFieldIndex;
	}
	
	public int getDropDownIndex()
	{
		return m_nDDFieldIndex;
	}
	
	public void setTotalRecordsCount(int nTotalRecords)
	{
		m_nTotalRecords = nTotalRecords;
	}
	
	public int getTotalRecordsCount()
	{
		return m_nTotalRecords;
	}
	
	/**
	 * Keeps a reference to the caller's vector, so later changes to that vector show up in the
	 * output.
	 */
	public void setSyncFields(Vector<PTS_DBField> aSyncFields)
	{
		m_aSyncFields = aSyncFields;
	}
	
	public Vector<PTS_DBField> getSyncFields()
	{
		if ( m_aSyncFields == null)
		{
			m_aSyncFields = new Vector<PTS_DBField>();
		}
	    
	    return m_aSyncFields;
	}	
	
	@Override
	public Boolean createMsg()
	{
		Boolean bRV = false;
		
		try
		{
			// The base class creates the serializer and opens the message root element, which is
			// closed near the end.
			XmlSerializer serializer = _initAndCreateXMLMsgRootNode();
		    
		    serializer.startTag(null, TPC_XML_ELE_MSGDATA);
		    serializer.startTag(null, TPC_XML_ELE_OPTIONS);

		    serializer.startTag(null, TPC_XML_ELE_DATATABLETYPE);
		    // Written as the enum ordinal, so reordering the enum constants changes the value
		    // sent.
		    serializer.text(Integer.toString(getTPDataTableType().ordinal()));
		    serializer.endTag(null, TPC_XML_ELE_DATATABLETYPE);
		    
		    serializer.startTag(null, TPC_XML_ELE_SESSIONINDEX);
		    serializer.text(Integer.toString(getSessionIndex()));
		    serializer.endTag(null, TPC_XML_ELE_SESSIONINDEX);	
		    
		    serializer.startTag(null, TPC_XML_ELE_DDFIELDINDEX);
		    serializer.text(Integer.toString(getDropDownIndex()));
		    serializer.endTag(null, TPC_XML_ELE_DDFIELDINDEX);	
		    
		    serializer.startTag(null, TPC_XML_ELE_RECORDCOUNTONLY);
		    // Written as "true" or "false".
		    serializer.text(Boolean.toString(getRecordCountOnly()));
		    serializer.endTag(null, TPC_XML_ELE_RECORDCOUNTONLY);		    

		    serializer.startTag(null, TPC_XML_ELE_TOTALRECORDS);
		    serializer.text(Integer.toString(getTotalRecordsCount()));
		    serializer.endTag(null, TPC_XML_ELE_TOTALRECORDS);
		  	
		    serializer.startTag(null, TPC_XML_ELE_RECORDSPERMSG);
		    serializer.text(Integer.toString(getRecordsPerMsg()));
		    serializer.endTag(null, TPC_XML_ELE_RECORDSPERMSG);
		    
		    serializer.startTag(null, TPC_XML_ELE_TOTALRECORDS);
		    serializer.text(Integer.toString(getTotalRecordsCount()));
		    serializer.endTag(null, TPC_XML_ELE_TOTALRECORDS);
		   
		    // Called for its side effect of resolving m_pSyncSession, which the loop below reads
		    // directly.
		    getSyncSession();
		    serializer.startTag(null, TPC_XML_ELE_FIELDS);
			for (PTS_DBField pField : getSyncFields())
			{
				// Null entries are skipped without output.
				if (pField != null)
				{
					if (m_pSyncSession != null)
					{
						PTS_TPDBField tpField = m_pSyncSession.getFieldByFieldIndex(pField.getFieldIndex());
						
						// Only fields found in the session and marked not to include in submit are
						// skipped; fields unknown to the session are still written.
						if (tpField != null)
							if (!tpField.getIncludeInSubmit())
								continue;
					}
						
					serializer.startTag(null, TPC_XML_ELE_FIELDNAME);

					// With a session, the data-type attribute is the TP field type converted by
					// toTPInt, and it is omitted when the session has no matching field. Without a
					// session it is the ordinal of the field's own data type.
					if (m_pSyncSession != null)
					{
						PTS_TPDBField tpField = m_pSyncSession.getFieldByFieldIndex(pField.getFieldIndex());
						PTS_TPDBField.eTPDBFieldType tpFieldType;
												
						if (tpField != null)
						{
							tpFieldType = tpField.getTPFieldType();
							serializer.attribute(null, TPC_XML_ATTRIB_DATATYPE, Integer.toString(PTS_TPDBField.eTPDBFieldType.toTPInt(tpFieldType)));
						}
					}					
					else
						serializer.attribute(null, TPC_XML_ATTRIB_DATATYPE, Integer.toString(pField.getDataType().ordinal()));

					// Falls back to the field name when no display name was set.
					String strFieldDisplayName = (pField.getDisplayName() == null ? pField.getName() : pField.getDisplayName());
					
					serializer.attribute(null, TPC_XML_ATTRIB_FIELDINDEX, Integer.toString(pField.getFieldIndex()));
					serializer.text(strFieldDisplayName);
					serializer.endTag(null, TPC_XML_ELE_FIELDNAME);
				}
			}
		    serializer.endTag(null, TPC_XML_ELE_FIELDS);		    

		    serializer.endTag(null, TPC_XML_ELE_OPTIONS);
		    serializer.endTag(null, TPC_XML_ELE_MSGDATA);		    
		    serializer.endTag(null, TPC_XML_ELE_MSG);

		    serializer.endDocument();
		    serializer.flush();
		    // The document is ended, flushed and its stream closed before the stream is stored as
		    // the raw message.
		    _getXmlOutputStream().close();

		    _setRawMsg(_getXmlOutputStream());
		    bRV = true;
		}

		catch (Exception e)
		{
			// Returns false; the raw message is set only on the success path above.
			Log.d(STR_LOG_TAG, "createMsg: Exception: " + e.getMessage());
		}
		
	    return bRV;
	}	
}
