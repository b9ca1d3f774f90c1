/*
 * Reads an incoming data request's XML, one event at a time, into sync options, a list of
 * requested fields and a list of filter fields; callers then read these through the getters.
 * processMsg runs a single pull-parser loop. Start tags build fields and filters from their
 * attributes, text events fill options according to the most recently opened element, and end tags
 * clear that element name. A manager passed to setSyncSession before processMsg lets the
 * session-index option pick a current session, whose field types are copied onto parsed fields.
 * Options take effect as they are met, so the table type and session index must come before the
 * field elements they affect.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.renvovia.pts.tracerplus.data.PTS_TPDBField;
import com.midanor.lib.general.PTS_GenLib;
import com.midanor.tpconnect.TPC_SyncSession;
import com.midanor.tpconnect.TPC_SyncSessionMgr;

import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

// Parses a data request message: sync options, requested fields and filter fields.
public class TPCMsg_DataRequest extends TPCMsg_Base
{
	private static String STR_LOG_TAG = "TPCMsg_DataRequest";

	private Boolean	m_bRecordCountOnly = false;
	/**
	 * Set to -1 by processMsg when the element text is not an integer; the same fallback applies
	 * to the total-record count.
	 */
	private int m_nRecordsPerMsg = 0;
	private int m_nTotalRecords = 0;
	private eTPC_SyncDirection m_eSyncDirection = eTPC_SyncDirection.esdFromServer;
	private eTPC_SyncUpdateType m_eSyncUpdateType = eTPC_SyncUpdateType.eutAppendToExisting;
	private eTPC_TPDataTableType m_eTPDataTableType = eTPC_TPDataTableType.edtSession;
	/**
	 * Zero-based session index from the message, or -1 when its text could not be parsed.
	 */
	private int m_nSessionIndex = 0;
	private int m_nDDFieldIndex = 0;
	
	/**
	 * Requested fields in document order, created on first use by getSyncFields so callers never
	 * receive null.
	 */
	private Vector<PTS_DBField> 		m_aSyncFields = null;
	/**
	 * How the filter fields combine; stays AND unless the filter-fields element carries a
	 * filter-type attribute.
	 */
	private PTS_DBFilterField.eFilterType	m_eDataFilterType = PTS_DBFilterField.eFilterType.eftAnd;
	private Vector<PTS_DBFilterField> 	m_aDataFilters = null;
	
	/**
	 * Without this manager no current session is resolved, and parsed fields keep the TP types
	 * that PTS_TPDBField starts with.
	 */
	private TPC_SyncSessionMgr m_pSyncSessionMgr = null;
	/**
	 * Session resolved from the session-index option during parsing; a failed lookup leaves the
	 * earlier value in place.
	 */
	private TPC_SyncSession m_pCurrentSyncSession = null;

	public TPCMsg_DataRequest()
	{
		// Type and ID mark this object as a data request for the base-class message handling.
		_setMsgType(eTPC_MsgType.eData);
		_setMsgID(eTPC_MsgID.eRequestData);
	}
	
	public void setRecordCountOnly(Boolean bRecordCountOnly)
	{
		m_bRecordCountOnly = bRecordCountOnly;
	}
	
	public Boolean getRecordCountOnly()
	{
		return m_bRecordCountOnly;
	}
	
	public void setSyncSession(TPC_SyncSessionMgr pSyncSessionMgr)
	{
		m_pSyncSessionMgr = pSyncSessionMgr;
	}
	
	public TPC_SyncSessionMgr getSyncSession()
	{
		return m_pSyncSessionMgr;
	}	
	
	public void setRecordsPerMsg(int nRecordsPerMsg)
	{
		m_nRecordsPerMsg = nRecordsPerMsg;
	}
	
	public int getRecordsPerMsg()
	{
		return m_nRecordsPerMsg;
	}
	
	public void setTotalRecords(int nTotalRecords)
	{
		m_nTotalRecords = nTotalRecords;
	}
	
	public int getTotalRecords()
	{
		return m_nTotalRecords;
	}

	public void setSyncDirection(int nSyncDirection)
	{
		m_eSyncDirection = eTPC_SyncDirection.fromInt(nSyncDirection);
	}
	
	public void setSyncDirection(eTPC_SyncDirection eSyncDirection)
	{
		m_eSyncDirection = eSyncDirection;
	}
	
	public eTPC_SyncDirection getSyncDirection()
	{
		return m_eSyncDirection;
	}
	
	public void setSyncUpdateType(int nSyncUpdateType)
	{
		m_eSyncUpdateType = eTPC_SyncUpdateType.fromInt(nSyncUpdateType);
	}
	
	public void setSyncUpdateType(eTPC_SyncUpdateType eSyncUpdateType)
	{
		m_eSyncUpdateType = eSyncUpdateType;
	}
	
	public eTPC_SyncUpdateType getSyncUpdateType()
	{
		return m_eSyncUpdateType;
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
	
	/**
	 * Creates the vector lazily, so an empty request yields an empty list rather than null.
	 */
	public Vector<PTS_DBField> getSyncFields()
	{
		if ( m_aSyncFields == null)
			m_aSyncFields = new Vector<PTS_DBField>();
	    
	    return m_aSyncFields;
	}
	
	/**
	 * Used when parsing the filter-fields element, whose filter type arrives as an attribute
	 * string.
	 */
	public void setDataFilterType(String sDataFilterType)
	{
		setDataFilterType(PTS_DBFilterField.eFilterType.fromString(sDataFilterType));
	}
	
	public void setDataFilterType(int nDataFilterType)
	{
		setDataFilterType(PTS_DBFilterField.eFilterType.fromInt(nDataFilterType));
	}
	
	public void setDataFilterType(PTS_DBFilterField.eFilterType eDataFilterType)
	{
		m_eDataFilterType = eDataFilterType;
	}
	
	public PTS_DBFilterField.eFilterType getDataFilterType()
	{
		return m_eDataFilterType;
	}	
	
	public Vector<PTS_DBFilterField> getDataFilters()
	{
		if ( m_aDataFilters == null)
			m_aDataFilters = new Vector<PTS_DBFilterField>();
			
		return m_aDataFilters;
	}
	
	
	@Override
	public Boolean processMsg()
	{
		// Stays false unless the loop reaches END_DOCUMENT without an exception.
		Boolean bRV = false;
		Boolean bContinue = false;
		// Name of the element whose text is being read, so TEXT events know which option they
		// carry; it is empty between elements.
		String strCurrentTag = "";
		
		try
		{
			XmlPullParser xpp = _getPullParserForMsg();
	
			int eventType = xpp.getEventType();
			PTS_TPDBField pField = null;
			
			while (eventType != XmlPullParser.END_DOCUMENT )
			{
				switch(eventType)
				{
					case XmlPullParser.START_TAG:
						strCurrentTag = xpp.getName();

						if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSG))
							bContinue = true;
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSGDATA))
							bContinue = true;
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_OPTIONS))
							bContinue = true;
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_FIELDS))
							bContinue = true;
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_FIELDNAME))
						{
							// A new field is created at each field-name start tag and is kept in
							// pField for the text event that follows.
							pField = new PTS_TPDBField();
							try
							{
								pField.setDisplayName(xpp.getText());
								// A missing or non-numeric field-index attribute makes parseInt
								// throw; the catch then sets the index to -1 and the field is not
								// added here.
								pField.setFieldIndex(Integer.parseInt(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FIELDINDEX)));													//  Field Index May Not Be Sent...
								
								pField.setFieldType(PTS_DBField.eDBFieldType.ftString);
								pField.setDataType(PTS_DBField.eDBDataType.dtGeneral);

								// Types are copied only if the session-index element, and a
								// manager, were seen before this field.
								if (m_pCurrentSyncSession != null)
								{
									PTS_TPDBField tpField = m_pCurrentSyncSession.getFieldByFieldIndex(pField.getFieldIndex());
									
									if (tpField != null)
									{
										pField.setTPFieldType(tpField.getTPFieldType());
										pField.setTPDataType(tpField.getTPDataType());
									}
								}
								
								// For session tables the name comes from the zero-based index, so
								// index 2 becomes the prefix plus "3", and the field is added now.
								// Other table types get a placeholder name, and of those only
								// drop-down fields are added later, when their element text
								// arrives.
								if (getTPDataTableType() == eTPC_TPDataTableType.edtSession)
								{
									pField.setName(PTS_TPDB.STR_FIELDNAME_SESSIONDATAFIELDPREFIX + Integer.toString(pField.getFieldIndex()+1));
									_addField(pField);
								}
								else
									pField.setName("n/a");
							}
							
							catch (Exception e)
							{
								pField.setFieldIndex(-1);
							}
						}
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_FILTERFIELDS))
							setDataFilterType(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FILTERTYPE));
						else if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_FILTERFIELD))
						{
							PTS_DBFilterField pFilterField = new PTS_DBFilterField();
							
							try
							{
								// A missing or bad filter index throws before the add at the end
								// of the try, so that filter is dropped and only marked -1.
								pFilterField.setFieldIndex(Integer.parseInt(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FILTERINDEX)));
								pFilterField.setFilterOperator(xpp.getAttributeValue(null, TPC_XML_ATTRIB_COMPAREOPERATOR));
								pFilterField.setValue(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FILTERVALUE));
								pFilterField.setDataType(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FILTERVALUETYPE));
								
								// Session filters are named the same way as session fields (index
								// 0 gives the prefix plus "1"); other tables take the column-name
								// attribute.
								if (getTPDataTableType() == eTPC_TPDataTableType.edtSession)
									pFilterField.setName(PTS_TPDB.STR_FIELDNAME_SESSIONDATAFIELDPREFIX + Integer.toString(pFilterField.getFieldIndex() + 1));
								else
									pFilterField.setName(xpp.getAttributeValue(null, TPC_XML_ATTRIB_FILTERCOLNAME));

								getDataFilters().add(pFilterField);
							}
							
							catch (Exception e)
							{
								pFilterField.setFieldIndex(-1);								
							}
						}
					break;
					
					case XmlPullParser.END_TAG:
						// Clearing the name stops whitespace after a closing tag from being read
						// as the value of the element just closed.
						strCurrentTag = "";
						if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSG))
							bContinue = false;
					break;
					
					case XmlPullParser.TEXT:
						// Each option below falls back to a default, or to -1, when its text fails
						// to parse.
						if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_SYNCDIRECTION))
						{
							try
							{
								setSyncDirection(Integer.parseInt(xpp.getText()));
							}							
							
							catch (Exception e)
							{
								setSyncDirection(eTPC_SyncDirection.esdFromServer);
							}
						}
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_SYNCUPDATETYPE))
						{
							try
							{
								setSyncUpdateType(Integer.parseInt(xpp.getText()));
							}
								
							catch (Exception e)
							{
								setSyncUpdateType(eTPC_SyncUpdateType.eutAppendToExisting);
							}
						}
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_DATATABLETYPE))
						{
							try
							{
								setTPDataTableType(Integer.parseInt(xpp.getText()));
							}
							
							catch (Exception e)
							{
								setTPDataTableType(eTPC_TPDataTableType.edtSession);
							}
						}						
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_SESSIONINDEX))
						{
							try
							{
								// Parsing the index and resolving the session share one try, so a
								// bad index sets -1 and leaves the current session unchanged.
								setSessionIndex(Integer.parseInt(xpp.getText()));
								setCurrentSyncSessionBySessionIndex(getSessionIndex());
							}
							
							catch (Exception e)
							{
								setSessionIndex(-1);
							}							
						}					
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_DDFIELDINDEX))
						{
							try
							{
								setDropDownIndex(Integer.parseInt(xpp.getText()));
							}
								
							catch (Exception e)
							{
								setDropDownIndex(-1);
							}
						}						
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_RECORDCOUNTONLY))
						{
							try 
							{
								// A missing or unrecognised value falls back to false.
								setRecordCountOnly(PTS_GenLib.stringToBool(xpp.getText(), false));
							} 
							catch (Exception e) 
							{
								setRecordCountOnly(false);
							}
						}						
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_RECORDSPERMSG))
						{
							try
							{
								setRecordsPerMsg(Integer.parseInt(xpp.getText()));
							}
								
							catch (Exception e)
							{
								setRecordsPerMsg(-1);
							}							
						}												
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_TOTALRECORDS))
						{
							try
							{
								setTotalRecords(Integer.parseInt(xpp.getText()));
							}
								
							catch (Exception e)
							{
								setTotalRecords(-1);
							}							
						}						
						else if (strCurrentTag.equalsIgnoreCase(TPC_XML_ELE_FIELDNAME) && pField != null)
						{
							try
							{
								// For drop-down tables the text becomes the field name and the
								// field is added only at this point; for other types it just
								// replaces the display name.
								if (getTPDataTableType() == eTPC_TPDataTableType.edtDropDown)
								{
									pField.setName(xpp.getText());
									_addField(pField);
								}
								else
									pField.setDisplayName(xpp.getText());
							}
							
							catch (Exception e)
							{
							}
						}
					break;				
				}
								
				eventType = xpp.next();
			}
			
			// Reached only after the whole document is walked. An exception skips it, but fields
			// and filters gathered before the failure stay in their lists.
			bRV = true;
		}
		
		catch (Exception e)
		{
			Log.d(STR_LOG_TAG, "processMsg: Exception: " + e.getMessage());
		}
		
	    return bRV;
	}
	
	/**
	 * Adds to the lazily created list; returns false only if the add throws.
	 */
	private Boolean _addField(PTS_DBField pField)
	{
		Boolean bRV = false;
		
		try
		{
			bRV = getSyncFields().add(pField);
		}
		
		catch (Exception e)
		{
		}
		
		return bRV;
	}
	
	/**
	 * Does nothing when no manager was supplied through setSyncSession.
	 */
	private void setCurrentSyncSessionBySessionIndex(int nSessionIndex)
	{
		if (getSyncSession() == null)
			return;
		
		try
		{
			m_pCurrentSyncSession = getSyncSession().getSessionByIndex(nSessionIndex);
		}
		
		catch (Exception e)
		{
			Log.d(STR_LOG_TAG, "setCurrentSyncSessionBySessionIndex: Exception: " + e.getMessage());
		}
	}
}
