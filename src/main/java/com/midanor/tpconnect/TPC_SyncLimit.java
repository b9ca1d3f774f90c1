/*
 * Holds a row window for syncing one profile and process: a limit id, the first row to return, and
 * the maximum number of rows. Every value starts at -1 and changes only through its setter.
 */
package com.midanor.tpconnect;

import org.json.JSONObject;

public class TPC_SyncLimit 
{
	private static String	STR_LOG_TAG = "TPC_SyncLimit";
	
	private int m_nProfileId;
	private int m_nProcessId;
	private int m_nLimitId;
	private int m_nStartingRow;
	private int m_nRowLimit;
	
	
	/**
	 * No setter checks its range, so negative or zero values are stored as given.
	 */
	public TPC_SyncLimit()
	{
		m_nProfileId = -1;
		m_nProcessId = -1;
		m_nLimitId = -1;
		m_nStartingRow = -1;
		m_nRowLimit = -1;
	}
	
	
	public void setLimitId(int nLimitId)
	{
		this.m_nLimitId = nLimitId;
	}
	public int getLimitId()
	{
		return this.m_nLimitId;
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
	
	
	
	public void setStartingRow(int nStartingRow)
	{
		this.m_nStartingRow = nStartingRow;
	}
	public int getStartingRow()
	{
		return this.m_nStartingRow;
	}
	
	
	public void setRowLimit(int nRowLimit)
	{
		this.m_nRowLimit = nRowLimit;
	}
	public int getRowLimit()
	{
		return this.m_nRowLimit;
	}
	
	
	
	public void initSyncLimitFromJson(JSONObject joLimit)
	{
		
	}
	
}
