/*
 * Carries the outcome of a live request: whether it succeeded, whether the server reported an
 * error, a message, a total row count, and whether the result includes key fields. Each value is
 * set and read only through its own getter and setter pair.
 */
package com.midanor.tpconnect;

public class TPC_LiveResult 
{
	private boolean m_bSuccess;
	private boolean m_bServerErrorOccurred;
	private String m_sMessage;
	private int m_nTotalRowCount;
	private boolean m_bResultContainsKeyFields;
	
	
	public TPC_LiveResult()
	{
		m_bSuccess = false;
		m_bServerErrorOccurred = false;
		m_sMessage = "";
		// -1 marks a row count that has not been set, and getRowCount returns it as is, so readers
		// must allow for a negative count.
		m_nTotalRowCount = -1;
		m_bResultContainsKeyFields = false;
	}
	
	
	public boolean getSuccess()
	{
		return this.m_bSuccess;
	}
	public void setSuccess(boolean m)
	{
		this.m_bSuccess = m;
	}
	
	public boolean getServerErrorOccurred()
	{
		return this.m_bServerErrorOccurred;
	}
	public void setServerErrorOccurred(boolean m)
	{
		this.m_bServerErrorOccurred = m;
	}
	
	public String getMessage()
	{
		return this.m_sMessage;
	}
	public void setMessage(String m)
	{
		this.m_sMessage = m;
	}
	
	public int getRowCount()
	{
		return this.m_nTotalRowCount;
	}
	public void setRowCount(int m)
	{
		this.m_nTotalRowCount = m;
	}
	
	public boolean getContainsKeyFields()
	{
		return this.m_bResultContainsKeyFields;
	}
	public void setContainsKeyFields(boolean m)
	{
		this.m_bResultContainsKeyFields = m;
	}
	
}
