/*
 * Holds data for one TCP host: id, address, port and flags for connected and live state. It has no
 * logic, and values change only through the setters. Defaults are id 0, null address, port 0 and
 * both flags false.
 */
package com.midanor.io;

public class PTS_TCPHost
{
	private int m_nHostId = 0;
	private String m_sHostAddress = null;
	private int m_nHostPort = 0;
	/**
	 * These flags are only stored; nothing here updates them from a socket.
	 */
	private boolean m_bCurrentlyConnected = false;
	private boolean m_bIsLive = false;

	public void setHostId(int nHostId)
	{
		m_nHostId = nHostId;
	}

	public int getHostId()
	{
		return m_nHostId;
	}

	public void setHostAddress(String sAddress)
	{
		m_sHostAddress = sAddress;
	}

	public String getHostAddress()
	{
		return m_sHostAddress;
	}

	public void setHostPort(int nPort)
	{
		m_nHostPort = nPort;
	}

	public int getHostPort()
	{
		return m_nHostPort;
	}

	public void setCurrentlyConnected(boolean bVal)
	{
		m_bCurrentlyConnected = bVal;
	}

	public boolean getCurrentlyConnected()
	{
		return m_bCurrentlyConnected;
	}

	public void setIsLive(boolean bVal)
	{
		m_bIsLive = bVal;
	}

	public boolean getIsLive()
	{
		return m_bIsLive;
	}
}
