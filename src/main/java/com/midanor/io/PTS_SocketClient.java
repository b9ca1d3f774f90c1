/*
 * Implements a TCP client on top of PTS_Connection. Host and port come from setters, and connect
 * creates the Socket on demand and connects it with the timeout in milliseconds. sendData connects
 * if needed and writes through _writeToStream. receiveData resets the shared receive buffer and
 * reads the requested count into it, which readBuffer then hands out. disconnect drops both the
 * socket and the buffered reader, so the next use starts with new ones.
 */
package com.midanor.io;

import android.util.Log;

import java.io.BufferedReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.json.JSONObject;

public class PTS_SocketClient extends PTS_Connection
{
	static String STR_LOG_TAG = "PTS_SocketClient";
	private String m_sHostAddress = null;
	private int m_nHostPort = 0;
	private Socket m_pSocket = null;

	public Boolean initialize(JSONObject pConfig)
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::initialize-->This method needs to be overridden");
		return false;
	}

	/**
	 * Returns true at once when already connected, unless asked to reconnect. Any failure
	 * disconnects, so the failed socket is not reused, and returns false.
	 */
	public Boolean connect(Boolean bIfConnectedDisconnectFirst)
	{
		Boolean bRtn = false;

		try
		{
			if (getSocket() != null)
			{
				if (getSocket().isConnected())
				{
					if (bIfConnectedDisconnectFirst)
						disconnect();
					else
						return true;
				}

				// After the disconnect above, getSocket builds a new Socket here, because a closed
				// Socket cannot connect again.
				InetSocketAddress pAddress = new InetSocketAddress(getHostAsInetAddress(), getHostPort());
				getSocket().connect(pAddress, getTimeout_MSecs());
				bRtn = true;
			}
		}
		catch (Exception ex)
		{
			Log.e(STR_LOG_TAG, "connect():Exception: " + ex.getMessage());
			disconnect();
		}

		return bRtn;
	}

	/**
	 * The finally block always clears the socket and reader, so the next receive wraps the new
	 * socket's stream. Errors while closing the reader are ignored.
	 */
	public Boolean disconnect()
	{
		Boolean bRtn = false;

		try
		{
			if (m_pSocket == null)
				return true;

			if (!getSocket().isClosed())
				getSocket().close();

			bRtn = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "disconnect():Exception: " + ex.getMessage());
			bRtn = false;
		}
		finally
		{
			m_pSocket = null;

			try
			{
				if (m_pBufferedReader != null)
					m_pBufferedReader.close();
			}
			catch (Exception ex2)
			{
			}

			m_pBufferedReader = null;
		}

		return bRtn;
	}

	public Boolean sendData(String sData)
	{
		return _sendData(sData);
	}

	public int receiveData(int nDelayBetweenReceives)
	{
		return _receiveData(nDelayBetweenReceives);
	}

	public String getHostAddress()
	{
		return m_sHostAddress;
	}

	public void setHostAddress(String sHostAddress)
	{
		m_sHostAddress = sHostAddress;
	}

	/**
	 * Returns null if the name cannot be resolved.
	 */
	public InetAddress getHostAsInetAddress()
	{
		InetAddress pRtn = null;

		try
		{
			pRtn = InetAddress.getByName(getHostAddress());
		}
		catch (Exception ex)
		{
			pRtn = null;
		}

		return pRtn;
	}

	public int getHostPort()
	{
		return m_nHostPort;
	}

	public void setHostPort(int nHostPort)
	{
		m_nHostPort = nHostPort;
	}

	public Socket getSocket()
	{
		Socket pRtn;

		try
		{
			if (m_pSocket == null)
				m_pSocket = new Socket();

			pRtn = m_pSocket;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "getSocket:Exception: " + ex.getMessage());
			pRtn = null;
		}

		return pRtn;
	}

	private Boolean _sendData(String sData)
	{
		Boolean bRtn = false;

		try
		{
			if (connect(false))
			{
				bRtn = _writeToStream(getSocket().getOutputStream(), sData);
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_sendData():Exception: " + ex.getMessage());
		}

		return bRtn;
	}

	/**
	 * nDelayBetweenReceives is used as the number of units to read. The method returns the total
	 * read, or -1 when an exception is thrown.
	 */
	private int _receiveData(int nDelayBetweenReceives)
	{
		int nRtn = -1;

		try
		{
			Boolean bDataComplete = false;
			BufferedReader pIncoming = null;

			if ((m_bEncryptionEnabled) && (m_sEncryptionKey != null) && (m_sEncryptionKey.length() > 0))
			{
				// Encrypted reads must cover whole padded blocks: a request of 20 becomes 32.
				int nForIn = _calcPaddedBytesForCount(nDelayBetweenReceives);
				nDelayBetweenReceives = nForIn;
			}

			// Clears the count and position, so any unread data from an earlier receive is lost.
			resetRecvBuffer();
			if (this.getReceiveBuffer(nDelayBetweenReceives) == null)
				throw new Exception("_receiveData: this.getReceiveBuffer(), ReadBufferCount: " + getReadBufferCount());

			int nAvailableBytes = getReceiveBufferSize() - getReadBufferCount();

			// A negative request fills the whole capacity, 8192 by default after the reset.
			if (nDelayBetweenReceives < 0)
				nDelayBetweenReceives = nAvailableBytes;

			pIncoming = _getBufferedReader(getSocket().getInputStream());

			if (pIncoming == null)
				throw new Exception("_receiveData: pIncoming is NULL");

			int nForSzRead = nDelayBetweenReceives;
			int nTotal = 0;
			byte[] aBuffer = new byte[nForSzRead];

			while (!bDataComplete)
			{
				int nBytesRead = 0;

				// encrypted data is read as raw bytes, plain data through the reader
				if ((m_bEncryptionEnabled) && (m_sEncryptionKey != null) && (m_sEncryptionKey.length() > 0))
					nBytesRead = getSocket().getInputStream().read(aBuffer, m_nReadBufferCount, nDelayBetweenReceives);
				else
					nBytesRead = pIncoming.read(getReceiveBuffer(nDelayBetweenReceives), m_nReadBufferCount, nDelayBetweenReceives);

				// A read of 0 or -1 (end of stream) ends the loop and returns the partial total.
				if (nBytesRead > 0)
				{
					m_nReadBufferCount += nBytesRead;
					nTotal += nBytesRead;
					nAvailableBytes -= nBytesRead;
					nDelayBetweenReceives -= nBytesRead;

					if (nTotal >= nForSzRead)
					{
						if ((m_bEncryptionEnabled) && (m_sEncryptionKey != null) && (m_sEncryptionKey.length() > 0))
						{
							// This returns the existing array without reallocating, because
							// nBytesRead never exceeds the capacity set above.
							char[] aRecBuffer = getReceiveBuffer(nBytesRead);
							for (int j = 0; j < nTotal; j++)
								aRecBuffer[j] = (char)aBuffer[j];
						}

						bDataComplete = true;
					}
				}
				else
					bDataComplete = true;

				// If reads ever pass the capacity, the call reports -1.
				if (nAvailableBytes < 0)
				{
					bDataComplete = true;
					nAvailableBytes = 0;
					nTotal = -1;
				}
			}

			nRtn = nTotal;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_receiveData():Exception: " + ex.getMessage());
		}

		return nRtn;
	}
}
