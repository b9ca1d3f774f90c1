/*
 * Provides the shared base for transport connections, and subclasses replace initialize, connect,
 * disconnect, sendData and receiveData. It owns one receive char buffer with a fill count and a
 * read position: a subclass's receive fills the buffer and raises the count, then readBuffer
 * copies slices out and advances the position. When encryption is enabled and the key is
 * non-empty, _writeToStream sends AES/CBC/PKCS7 ciphertext and readBuffer decrypts with the same
 * key and fixed IV. Otherwise text is written in the configured charset and read back as plain
 * chars.
 */
package com.midanor.io;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class PTS_Connection
{
	static String STR_LOG_TAG = "PTS_Connection";
	/**
	 * The same IV is used by both encrypt and decrypt, so the peer must use it too.
	 */
	static String STR_ENCRYPTION_IV = "1234567890123456";
	/**
	 * AES block size in bytes, used to round encrypted read counts up.
	 */
	static int INT_PADTOBLOCKSIZE = 16;
	static int COMMTYPE_BLUETOOTH = 1;
	static int COMMTYPE_IRDA = 2;
	static int COMMTYPE_TCPIP = 3;
	static int COMMTYPE_RS232 = 0;
	static int COMMTYPE_FILE = 4;
	/**
	 * Seconds; getTimeout_MSecs converts this for socket calls.
	 */
	static int INT_DEFAULT_TIMEOUT_SECS = 1;
	static int INT_DEFAULT_RECVBUFFER_SIZE = 8192;
	private int m_nLastError = 0;
	protected Boolean m_bEncryptionEnabled = false;
	protected String m_sEncryptionKey = "";
	private int m_nDelay_AfterOpen = 0;
	private int m_nDelay_BeforeClose = 0;
	private int m_nTimeout = INT_DEFAULT_TIMEOUT_SECS;
	private int m_nRecvBufferSize = INT_DEFAULT_RECVBUFFER_SIZE;
	/**
	 * Units stored so far in the receive buffer; subclasses add each read's result to it.
	 */
	protected int m_nReadBufferCount = 0;
	/**
	 * Index readBuffer copies from in plain mode.
	 */
	private int m_nReadBufferPos = 0;
	/**
	 * Allocated on demand by getReceiveBuffer and dropped by resetRecvBuffer.
	 */
	protected char[] m_pRecvBuffer = null;
	/**
	 * Built once by _getBufferedReader and reused until a subclass sets it back to null.
	 */
	protected BufferedReader m_pBufferedReader = null;
	/**
	 * Only plain writes use this charset; the encrypted path always uses UTF-8.
	 */
	private String m_sEncodingToUse = "UTF-8";

	public String getEncodingToUse()
	{
		return m_sEncodingToUse;
	}

	public void setEncodingToUse(String sEncodingToUse)
	{
		m_sEncodingToUse = sEncodingToUse;
	}

	/**
	 * The base version only logs and returns false; connect, disconnect and sendData do the same,
	 * and receiveData returns 0.
	 */
	public Boolean initialize(JSONObject pConfig)
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::initialize-->This method needs to be overridden");
		return false;
	}

	public Boolean connect(Boolean bIfConnectedDisconnectFirst)
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::connect-->This method needs to be overridden");
		return false;
	}

	public Boolean disconnect()
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::disconnect-->This method needs to be overridden");
		return false;
	}

	public Boolean sendData(String sData)
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::sendData-->This method needs to be overridden");
		return false;
	}

	public int receiveData(int nDelayBetweenReceives)
	{
		Log.d(STR_LOG_TAG, "PTS_Connection::receiveData-->This method needs to be overridden");
		return 0;
	}

	public void setTimeout_Secs(int nSeconds)
	{
		m_nTimeout = nSeconds;
	}

	public int getTimeout_Secs()
	{
		return m_nTimeout;
	}

	/**
	 * For example, the default 1 second gives 1000 ms.
	 */
	public int getTimeout_MSecs()
	{
		return m_nTimeout * 1000;
	}

	public void setEncryptionEnabled(Boolean bEnabled)
	{
		m_bEncryptionEnabled = bEnabled;
	}

	public Boolean getEncryptionEnabled()
	{
		return m_bEncryptionEnabled;
	}

	public void setEncryptionKey(String sKey)
	{
		m_sEncryptionKey = sKey;
	}

	public int getReceiveBufferSize()
	{
		return m_nRecvBufferSize;
	}

	/**
	 * Grows but never shrinks: with capacity 8192, a request for 100 returns the existing array,
	 * while 10000 allocates a new 10000-char array. A negative size resets the capacity to 8192
	 * first, so a missing buffer is allocated at 8192.
	 */
	public char[] getReceiveBuffer(int nSize)
	{
		if (nSize < 0)
			m_nRecvBufferSize = INT_DEFAULT_RECVBUFFER_SIZE;

		if ((m_pRecvBuffer == null) || (nSize > m_nRecvBufferSize))
		{
			if (nSize >= 0)
				m_nRecvBufferSize = nSize;
			// The new array replaces the old one, so any chars already held are lost.
			m_pRecvBuffer = new char[getReceiveBufferSize()];
		}

		return m_pRecvBuffer;
	}

	public int getReadBufferCount()
	{
		return m_nReadBufferCount;
	}

	/**
	 * After this, count and position are 0 and the next getReceiveBuffer allocates a fresh array.
	 */
	public void resetRecvBuffer()
	{
		m_pRecvBuffer = null;
		m_nReadBufferCount = 0;
		m_nReadBufferPos = 0;
	}

	public void setReadBufferPos(int nPos)
	{
		m_nReadBufferPos = nPos;
	}

	public int getReadBufferPos()
	{
		return m_nReadBufferPos;
	}

	/**
	 * Later calls ignore pIncoming and return the first reader, so a new stream needs
	 * m_pBufferedReader cleared first. The reader decodes with the platform default charset. Its
	 * buffer size is capacity minus count, and a size of zero or less makes the constructor throw,
	 * which returns null.
	 */
	protected BufferedReader _getBufferedReader(InputStream pIncoming)
	{
		try
		{
			if (m_pBufferedReader == null)
				m_pBufferedReader = new BufferedReader(new InputStreamReader(pIncoming), getReceiveBufferSize() - getReadBufferCount());
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_getBufferedReader():Exception: " + ex.getMessage());
			return null;
		}

		return m_pBufferedReader;
	}

	/**
	 * Examples: 20 gives 20 + 12 = 32, 32 gives 48, 0 gives 16, and a negative count gives -1.
	 */
	protected int _calcPaddedBytesForCount(int nCount)
	{
		if (nCount < 0) return -1;
		// PKCS7 always pads, so an already aligned count gets a whole extra block
		int nPadAmount = INT_PADTOBLOCKSIZE - (nCount % INT_PADTOBLOCKSIZE);
		return nCount + nPadAmount;
	}

	/**
	 * Returns null after logging if anything fails, such as an index out of range, a wrong key or
	 * bad padding.
	 */
	public char[] readBuffer(int nCount)
	{
		char[] aReturn = null;

		try
		{
			String sRtn = "";
			if ((m_bEncryptionEnabled) && (m_sEncryptionKey != null) && (m_sEncryptionKey.length() > 0))
			{
				// Encrypted mode reads from index 0 rather than the read position. nCount must be
				// a multiple of 16 for decryption, as _calcPaddedBytesForCount produces.
				char[] aBuff = getReceiveBuffer(nCount);
				byte[] aBytes = new byte[nCount];

				for (int i = 0; i < nCount; i++)
					aBytes[i] = (byte)aBuff[i];

				// AES accepts only 16, 24 or 32 key bytes; any other length makes init throw, and
				// the method returns null.
				byte[] keyValue = m_sEncryptionKey.getBytes("UTF-8");
				byte[] keyValuesIV = STR_ENCRYPTION_IV.getBytes("UTF-8");
				Cipher pCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				SecretKeySpec keySpec = new SecretKeySpec(keyValue, "AES");
				IvParameterSpec paramSpec = new IvParameterSpec(keyValuesIV);
				pCipher.init(Cipher.DECRYPT_MODE, keySpec, paramSpec);
				byte[] aDecrypted = pCipher.doFinal(aBytes);
				// The plaintext is decoded with the platform default charset.
				sRtn = new String(aDecrypted);
			}
			else
				sRtn = String.copyValueOf(getReceiveBuffer(nCount), getReadBufferPos(), nCount);

			aReturn = sRtn.toCharArray();
			// Moves by nCount, the amount consumed from the buffer, not by the length of the
			// returned text.
			setReadBufferPos(getReadBufferPos() + nCount);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "readBuffer:Exception: " + ex.getMessage());
			aReturn = null;
		}

		return aReturn;
	}

	/**
	 * Returns true once the data is written. The ciphertext goes out with no length prefix and is
	 * padded to whole blocks: 20 UTF-8 bytes become 32, so the reader must know the padded count.
	 */
	protected Boolean _writeToStream(OutputStream pStream, String sData)
	{
		Boolean bRtn = false;

		try
		{
			if ((m_bEncryptionEnabled) && (m_sEncryptionKey != null) && (m_sEncryptionKey.length() > 0))
			{
				byte[] keyValue = m_sEncryptionKey.getBytes("UTF-8");
				byte[] keyValuesIV = STR_ENCRYPTION_IV.getBytes("UTF-8");
				byte[] data = sData.getBytes("UTF-8");

				Cipher pCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
				SecretKeySpec keySpec = new SecretKeySpec(keyValue, "AES");
				IvParameterSpec paramSpec = new IvParameterSpec(keyValuesIV);
				pCipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
				byte[] aEncrypted = pCipher.doFinal(data);
				pStream.write(aEncrypted);
			}
			else
			{
				// An encoder from newEncoder reports unmappable chars instead of replacing them,
				// so such text throws and the method returns false. The same happens for an
				// unknown charset name.
				OutputStreamWriter pOutgoing = new OutputStreamWriter(pStream, Charset.forName(getEncodingToUse()).newEncoder());
				pOutgoing.write(sData);
				// The writer is flushed, not closed, so the socket stream stays open.
				pOutgoing.flush();
			}

			bRtn = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_writeToStream: Exception: " + ex.getMessage());
			bRtn = false;
		}

		return bRtn;
	}
}
