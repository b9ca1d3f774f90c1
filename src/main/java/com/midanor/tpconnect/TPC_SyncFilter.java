/*
 * Describes one sync filter condition: a field index, a comparison operator and a value, tied to a
 * profile and a process. The ids start at -1 and the operator starts as "=". TPC_SyncMgr builds
 * these either through the setters or from a JSON object through initSyncFilterFromJson.
 * getOperatorAsHashCode turns the operator text into a small integer code.
 */
package com.midanor.tpconnect;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TPC_SyncFilter 
{
	public static String	STR_JSON_PROP_FIELDS = "fields";
	public static String	STR_JSON_PROP_SESSIONINDEX = "sessionindex";
	
	private static String	STR_LOG_TAG = "TPC_SyncFilter";
	
	private Context	m_pContext;
	private int m_nProfileId;
	private int m_nProcessId;
	private int m_nFilterId;
	private int m_nFieldIndex;
	private String m_sValue;
	private String m_sOperator;
	
	
	public TPC_SyncFilter()
	{
		m_pContext = null;
		m_nProfileId = -1;
		m_nProcessId = -1;
		m_nFilterId = -1;
		m_nFieldIndex = -1;
		m_sValue = "";
		m_sOperator = "=";
	}
	
	
	public void setContext(Context pContext)
	{
		this.m_pContext = pContext;
	}
	public Context getContext()
	{
		return this.m_pContext;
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
	
	
	public void setFilterId(int nFilterId)
	{
		this.m_nFilterId = nFilterId;
	}
	public int getFilterId()
	{
		return this.m_nFilterId;
	}
	
	
	public void setFieldIndex(int nFieldIndex)
	{
		this.m_nFieldIndex = nFieldIndex;
	}
	public int getFieldIndex()
	{
		return this.m_nFieldIndex;
	}
	
	
	public void setOperator(String sOperator)
	{
		this.m_sOperator = sOperator;
	}
	public String getOperator()
	{
		return this.m_sOperator;
	}
	/**
	 * Compares without regard to case, so "like" and "LIKE" both give 2. "=" and any unrecognised
	 * text both give 0. A null operator throws inside the try, is logged, and also gives 0.
	 */
	public int getOperatorAsHashCode()
	{
		int nRet = 0;
		
		try
		{
			if (this.m_sOperator.equalsIgnoreCase("="))
				nRet = 0;
			else if (this.m_sOperator.equalsIgnoreCase("<>"))
				nRet = 1;
			else if (this.m_sOperator.equalsIgnoreCase("LIKE"))
				nRet = 2;
			else if (this.m_sOperator.equalsIgnoreCase(">"))
				nRet = 3;
			else if (this.m_sOperator.equalsIgnoreCase(">="))
				nRet = 4;
			else if (this.m_sOperator.equalsIgnoreCase("<"))
				nRet = 5;
			else if (this.m_sOperator.equalsIgnoreCase("<="))
				nRet = 6;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "Exception during getOperatorAsHashCode: " + ex.getMessage());
		}
			
		return nRet;
	}
	

	public void setValue(String sValue)
	{
		this.m_sValue = sValue;
	}
	public String getValue()
	{
		return this.m_sValue;
	}
	
	
	
	
	
	/**
	 * Reads only profileid, processid, filterid and value, so the field index stays -1 and the
	 * operator stays "=". getInt and getString throw when a key is missing. In that case the
	 * fields assigned before the missing key keep their new values and the later ones keep their
	 * old values.
	 */
	public void initSyncFilterFromJson(JSONObject joFilter)
	{
		if (joFilter == null)
			return;
		
		try
		{
			this.m_nProfileId = joFilter.getInt("profileid");
			this.m_nProcessId = joFilter.getInt("processid");
			this.m_nFilterId = joFilter.getInt("filterid");
			
			this.m_sValue = joFilter.getString("value");
		}
		catch (JSONException jse)
		{
			Log.d(STR_LOG_TAG, "initSyncFilterFromJson: Exception: " + jse.getMessage());
		}
	}
	
}
