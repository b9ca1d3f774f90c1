/*
 * Holds the outcome of a sync run as four independent values: a success flag, a separate
 * server-error flag, a message text and a row count, each set and read through its own getter and
 * setter.
 */
package com.midanor.tpconnect;

public class TPC_SyncResult 
{
	//-----------------------------------------------------------------------------------
	private boolean m_bSuccess;
	private boolean m_bServerErrorOccurred;
	private String m_sMessage;
	private int m_nTotalRowCount; 
	
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public TPC_SyncResult()
	{
		m_bSuccess = false; 
		m_bServerErrorOccurred = false; 
		m_sMessage = ""; 
		// Starts as a failed result with an empty, non-null message and a row count of -1, which
		// stays until setRowCount is called; both flags start false, so a caller must set success
		// explicitly.
		m_nTotalRowCount = -1; 
	}
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public boolean getSuccess()
	{
		return m_bSuccess; 
	}
	public void setSuccess(boolean bSuccess)
	{
		m_bSuccess = bSuccess; 
	}
	//-----------------------------------------------------------------------------------
	public boolean getServerErrorOccurred()
	{
		return m_bServerErrorOccurred; 
	}
	public void setServerErrorOccurred(boolean bErrorOccurred)
	{
		m_bServerErrorOccurred = bErrorOccurred; 
	}
	//-----------------------------------------------------------------------------------
	public String getMessage()
	{
		return m_sMessage; 
	}
	public void setMessage(String sMessage)
	{
		m_sMessage = sMessage; 
	}
	//-----------------------------------------------------------------------------------
	public int getRowCount()
	{
		return m_nTotalRowCount; 
	}
	public void setRowCount(int nRowCount)
	{
		m_nTotalRowCount = nRowCount; 
	}
}
