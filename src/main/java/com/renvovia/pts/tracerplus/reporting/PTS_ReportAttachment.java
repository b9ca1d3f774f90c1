package com.renvovia.pts.tracerplus.reporting;

/**
 * This class holds a single report attachment: the name of the variable and the attachment extension.
 */
public class PTS_ReportAttachment
{
	static final String 	STR_LOG_TAG = "PTS_ReportAttachment";
	
	/**********************************************************************************************************
	 * Instance Variables for attachments
	 **********************************************************************************************************/
	private String m_sVariableName = null;
	private String m_sAttachmentExtension = null;

	
	/**
	 * ctor
	 */
	public PTS_ReportAttachment( String sVarName, String sAttExt )
	{
		m_sVariableName = sVarName;
		m_sAttachmentExtension = sAttExt;
	}//PTS_ReportAttachment()
	
	
	/*** Getters for the main class properties */
	public String getVariableName()
	{ return m_sVariableName; }
	public String getExtension()
	{ return m_sAttachmentExtension; }
	
}//class
