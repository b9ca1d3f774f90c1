package com.midanor.thirdparty.csvreaderwriter.pts_modified;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * The app's copy of the javacsv writer. It adds what the library lacks: a record delimiter of
 * more than one character (e.g. "\r\n") and appending to an existing file. The file is opened on
 * the first write, so setAppendToExisting may be called after construction.
 */
public class CsvWriter extends com.csvreader.CsvWriter
{
	private FileTarget m_pTarget;
	/**
	 * Empty unless setRecordDelimiter got two or more characters, so endRecord then adds nothing.
	 */
	private String m_sRecordDelimiterLead = "";

	public CsvWriter(String sFileName)
	{
		this(new FileTarget(sFileName));
	}

	private CsvWriter(FileTarget pTarget)
	{
		super(pTarget, ',');
		m_pTarget = pTarget;
	}

	public void setAppendToExisting(boolean bAppend)
	{
		m_pTarget.m_bAppend = bAppend;
	}

	/**
	 * All but the last character are written ahead of the library's one-character delimiter.
	 */
	public void setRecordDelimiter(String sDelimiter)
	{
		// sDelimiter needs at least one character. For "\r\n" the lead is "\r" and '\n' becomes
		// the library's delimiter.
		m_sRecordDelimiterLead = sDelimiter.substring(0, sDelimiter.length() - 1);
		setRecordDelimiter(sDelimiter.charAt(sDelimiter.length() - 1));
	}

	@Override
	public void endRecord() throws IOException
	{
		// The library's print writer does not buffer, so the lead goes out in order.
		m_pTarget.write(m_sRecordDelimiterLead);
		super.endRecord();
	}

	private static class FileTarget extends Writer
	{
		private final String m_sFileName;
		private boolean m_bAppend = false;
		private Writer m_pOut = null;

		FileTarget(String sFileName)
		{
			m_sFileName = sFileName;
		}

		@Override
		public void write(char[] aBuf, int nOff, int nLen) throws IOException
		{
			// Opened on the first write, so an append flag set after construction still applies.
			if (m_pOut == null)
				m_pOut = new OutputStreamWriter(new FileOutputStream(m_sFileName, m_bAppend), Charset.forName("ISO-8859-1"));
			m_pOut.write(aBuf, nOff, nLen);
		}

		@Override
		public void flush() throws IOException
		{
			// Before any write there is no file, so flush and close do nothing.
			if (m_pOut != null)
				m_pOut.flush();
		}

		@Override
		public void close() throws IOException
		{
			if (m_pOut != null)
				m_pOut.close();
		}
	}
}
