/*
 * Describes one field for a profile and process: its index, name and database field type. The ids
 * and index start at -1, the name starts empty and the type starts as ftText. Each value changes
 * only through its setter, and no setter checks its input, so negative indexes or a null name are
 * stored as given.
 */
package com.midanor.tpconnect;

import com.renvovia.pts.tracerplus.data.PTS_TPDBField;

import org.json.JSONObject;

public class TPC_SyncOverrideField 
{
	private static String STR_LOG_TAG = "TPC_SyncOverrideField";
	
	private int m_nProfileId;
	private int m_nProcessId;
	private int m_nFieldIndex;
	private String m_sFieldName;
	private PTS_TPDBField.eTPDBFieldType m_eFieldType;
	
	
	public TPC_SyncOverrideField()
	{
		this.m_nProfileId = -1;
		this.m_nProcessId = -1;
		this.m_nFieldIndex = -1;
		this.m_sFieldName = "";
		this.m_eFieldType = PTS_TPDBField.eTPDBFieldType.ftText;
	}

	
	public void setProfileId(int nProfileId)
	{
		this.m_nProfileId = nProfileId;
	}
	public int getProfileId()
	{
		return this.m_nProfileId;
	}
	
	
	public void setProcessId(int nProcessId)
	{
		this.m_nProcessId = nProcessId;
	}
	public int getProcessId()
	{
		return this.m_nProcessId;
	}
	
	
	public void setFieldIndex(int nFieldIndex)
	{
		this.m_nFieldIndex = nFieldIndex;
	}
	public int getFieldIndex()
	{
		return this.m_nFieldIndex;
	}
	
	
	public void setFieldName(String sFieldName)
	{
		this.m_sFieldName = sFieldName;
	}
	public String getFieldName()
	{
		return this.m_sFieldName;
	}
	
	
	public void setFieldType(PTS_TPDBField.eTPDBFieldType eFieldType)
	{
		this.m_eFieldType = eFieldType;
	}
	public PTS_TPDBField.eTPDBFieldType getFieldType()
	{
		return this.m_eFieldType;
	}


	public void initSyncFilterFromJson(JSONObject joFilter) 
	{
		
	}
	
}
