package com.renvovia.pts.tracerplus.reporting;

import android.database.Cursor;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.midanor.lib.general.PTS_GenLib;

import java.io.File;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A report format read from an XML file and printed over the records of a cursor (or over one
 * JSON field list). The file looks like this:
 * <pre>
 * &lt;report encoding="UTF-8" recordsperpage="20"&gt;
 *     &lt;variable name="qty" type="db" datatype="int" source="field2" /&gt;
 *     &lt;variable name="total" type="calc" datatype="int" value="0" reseton="formatheader"&gt;
 *         &lt;formula operator="+"&gt; &lt;variable name="total" /&gt; &lt;variable name="qty" /&gt; &lt;/formula&gt;
 *     &lt;/variable&gt;
 *     &lt;filters type="AND"&gt; &lt;filter name="Field1" operator="&lt;&gt;" value="" /&gt; &lt;/filters&gt;
 *     &lt;formatheader&gt;...&lt;/formatheader&gt;  &lt;pageheader&gt;...&lt;/pageheader&gt;
 *     &lt;record&gt;{qty}\n&lt;/record&gt;
 *     &lt;pagefooter&gt;...&lt;/pagefooter&gt;  &lt;formatfooter&gt;TOTAL {total}\n&lt;/formatfooter&gt;
 * &lt;/report&gt;
 * </pre>
 * Section text is unescaped (\n, \t, \\uXXXX...) and each {name} is replaced by that variable's
 * value; an unknown name is left as written. A variable must be declared before a formula uses
 * it. Each section resets the variables that name it in "reseton" as it begins; the record
 * section then refreshes every variable in the order they were loaded. In trial mode every
 * variable prints as the demo mode value.
 */
public class PTS_ReportFormat
{
	static final String 	STR_LOG_TAG = "PTS_ReportFormat";

	//**********************************************************************************************************
	//* Enums
	//**********************************************************************************************************/
	public enum eTP_FormatState
	{
		eFormatState_FormatHeader,
		eFormatState_PageHeader,
		eFormatState_Record,
		eFormatState_PageFooter,
		eFormatState_FormatFooter
	}

	public enum ePTS_ReportEvent
	{
		eReportEvent_PrintStarted,
		eReportEvent_PrintCompleted,
		eReportEvent_PrintFailed
	}

	//section element names, in eTP_FormatState order
	private static String[] STR_SECTION_NODES = { "formatheader", "pageheader", "record", "pagefooter", "formatfooter" };

	//**********************************************************************************************************
	//* Instance Variables
	//**********************************************************************************************************/
	//filter type read from the format by processFilters()
	public PTS_DBFilterField.eFilterType m_eFilterType = PTS_DBFilterField.eFilterType.eftAnd;

	private CordovaInterface m_pContext = null;
	private PTS_VariableMgr m_pVarMgr = null;

	//every variable in load order (formula operands before the variables that use them)
	private Vector<PTS_Variable> m_aVariables = new Vector<PTS_Variable>();
	/**
	 * Indexed by eTP_FormatState ordinal, so STR_SECTION_NODES must keep the enum's order.
	 */
	private String[] m_aSectionText = new String[STR_SECTION_NODES.length];
	private int m_nRecordsPerPage = 0;

	private Vector<PTS_iReportSendEvent> m_aListeners = new Vector<PTS_iReportSendEvent>();
	private JSONArray m_jsonFilters = null;

	//binary fields (name, extension) from initBinaryFieldAttachments() and the variables that read them
	private Vector<PTS_ReportAttachment> m_aBinaryFields = new Vector<PTS_ReportAttachment>();
	private Vector<PTS_ReportAttachment> m_aAttachments = new Vector<PTS_ReportAttachment>();
	private Vector<String> m_aAttachmentList = new Vector<String>();
	private String m_sBlobTableName = null;

	/**
	 * Every variable prints as the demo value until setTrialMode(false) is called.
	 */
	private boolean m_bTrialMode = true;
	private String m_sEncodingToUse = "";
	private StringBuilder m_sbReportOutput = new StringBuilder();

	//**********************************************************************************************************
	//* ctors
	//**********************************************************************************************************/
	/**
	 * ctor
	 * @param context	Cordova context
	 */
	public PTS_ReportFormat( CordovaInterface context )
	{
		m_pContext = context;
	}//PTS_ReportFormat() ctor

	//**********************************************************************************************************
	//* Get/Set Methods
	//**********************************************************************************************************/
	public void addReportSendEventListener( PTS_iReportSendEvent pListener )
	{
		if( pListener != null )
			m_aListeners.add( pListener );
	}

	public void setBlobTableName( String sTable )
	{ m_sBlobTableName = sTable; }

	/** Trial (unregistered) mode stays on until the caller says the app is registered. */
	public void setTrialMode( boolean bTrialMode )
	{ m_bTrialMode = bTrialMode; }

	public boolean getDoEncode()
	{ return m_sEncodingToUse != null && m_sEncodingToUse.length() > 0; }
	public String getEncodingToUse()
	{ return m_sEncodingToUse; }

	public StringBuilder getReportOutput()
	{ return m_sbReportOutput; }

	/** Filters from the last processFilters(), or null when the format has none. */
	public JSONArray getJSONFilters()
	{ return m_jsonFilters; }

	public Vector<String> getAttachmentList()
	{ return m_aAttachmentList; }

	public void addAttachmentToList( String sPath )
	{ m_aAttachmentList.add( sPath ); }

	/** The folder the binary variables write to, made if missing; it ends with a separator. */
	public String getAttachmentTempFolder()
	{
		String sFolder = m_pContext.getActivity().getExternalFilesDir(null).getAbsolutePath() + "/data/temp/";
		new File( sFolder ).mkdirs();
		return sFolder;
	}

	protected PTS_VariableMgr _getVarMgr()
	{ return m_pVarMgr; }

	/**
	 * Note the Signature and Image fields of the field list ("name", "fieldtype"); variables whose
	 * source is one of them read the blob into a file that is added to the attachments.
	 */
	public void initBinaryFieldAttachments( JSONArray jsonFields )
	{
		// Cleared first, so a null list leaves no binary fields from an earlier call.
		m_aBinaryFields.clear();
		if( jsonFields == null )
			return;

		for( int i = 0; i < jsonFields.length(); ++i )
		{
			JSONObject jsonField = jsonFields.optJSONObject(i);
			String sType = jsonField != null ? jsonField.optString("fieldtype") : "";
			// An Image field is attached as .jpg and a Signature field as .png.
			if( sType.equalsIgnoreCase("Signature") || sType.equalsIgnoreCase("Image") )
				m_aBinaryFields.add( new PTS_ReportAttachment( jsonField.optString("name"), sType.equalsIgnoreCase("Image") ? ".jpg" : ".png" ) );
		}
	}//initBinaryFieldAttachments()

	//**********************************************************************************************************
	//* Format Methods
	//**********************************************************************************************************/
	/**
	 * Read the filters of the format: &lt;filters type="AND|OR"&gt; &lt;filter name="" operator="" value="" /&gt;.
	 * @return true when the format was read
	 */
	public boolean processFilters( String sFormatPath )
	{
		// Reset first, so a format that can't be read leaves no old filters behind.
		m_jsonFilters = null;
		Document pDoc = _parseFormat( sFormatPath );
		if( pDoc == null )
			return false;

		try
		{
			NodeList aFilterLists = pDoc.getElementsByTagName("filters");
			// Only the first filters element sets the type; without one, the previous type is
			// kept.
			if( aFilterLists.getLength() > 0 )
				m_eFilterType = PTS_DBFilterField.eFilterType.fromString( ((Element)aFilterLists.item(0)).getAttribute("type") );

			// Every filter element in the document is collected, whatever its parent.
			NodeList aFilters = pDoc.getElementsByTagName("filter");
			for( int i = 0; i < aFilters.getLength(); ++i )
			{
				Element pFilter = (Element)aFilters.item(i);
				JSONObject jsonFilter = new JSONObject();
				jsonFilter.put( "name", pFilter.getAttribute("name") );
				// A filter without an operator means "=".
				jsonFilter.put( "operator", pFilter.hasAttribute("operator") ? pFilter.getAttribute("operator") : "=" );
				jsonFilter.put( "value", pFilter.getAttribute("value") );
				// Created on first use, so a format without filters gives null, not an empty
				// array.
				if( m_jsonFilters == null )
					m_jsonFilters = new JSONArray();
				m_jsonFilters.put( jsonFilter );
			}
			return true;
		}
		catch( Exception e )
		{
			Log.d( STR_LOG_TAG, "processFilters: Exception: " + e.getMessage() );
			return false;
		}
	}//processFilters()

	/**
	 * Print the format over every record of the cursor, from its first row.
	 * @return false when the format can't be read
	 */
	public boolean print( String sFormatPath, Cursor pCursor )
	{
		if( !_loadFormat( sFormatPath ) )
			return _fail();

		// Must follow _loadFormat, which rebuilds the variable list.
		for( PTS_Variable pVar : m_aVariables )
			pVar.setDatabaseCursor( pCursor );

		_printSection( eTP_FormatState.eFormatState_FormatHeader );
		boolean bPageOpen = false;
		int nOnPage = 0;
		if( pCursor != null )
		{
			// The cursor is left after its last row.
			for( pCursor.moveToFirst(); !pCursor.isAfterLast(); pCursor.moveToNext() )
			{
				if( !bPageOpen )
				{
					_printSection( eTP_FormatState.eFormatState_PageHeader );
					bPageOpen = true;
					nOnPage = 0;
				}
				_printSection( eTP_FormatState.eFormatState_Record );
				// Only full pages close here. With 20 per page and 45 records, footers follow
				// records 20 and 40, and the last one comes after the loop. Zero or no
				// recordsperpage means one page.
				if( m_nRecordsPerPage > 0 && ++nOnPage >= m_nRecordsPerPage )
				{
					_printSection( eTP_FormatState.eFormatState_PageFooter );
					bPageOpen = false;
				}
			}
		}
		// Closes the last partial page. With no records, no page header or footer prints at all.
		if( bPageOpen )
			_printSection( eTP_FormatState.eFormatState_PageFooter );
		_printSection( eTP_FormatState.eFormatState_FormatFooter );

		_fireEvent( ePTS_ReportEvent.eReportEvent_PrintCompleted );
		return true;
	}//print( Cursor )

	/**
	 * Print the format over one record whose values are the field list ("name", "value").
	 * @return false when the format can't be read
	 */
	public boolean print( String sFormatPath, JSONArray jsonFieldValues )
	{
		if( !_loadFormat( sFormatPath ) )
			return _fail();

		for( PTS_Variable pVar : m_aVariables )
			pVar.setJsonFieldValues( jsonFieldValues );

		// A single record, so each section prints once in enum order.
		for( int i = 0; i < STR_SECTION_NODES.length; ++i )
			_printSection( eTP_FormatState.values()[i] );

		_fireEvent( ePTS_ReportEvent.eReportEvent_PrintCompleted );
		return true;
	}//print( JSONArray )

	//**********************************************************************************************************
	//* Helper Methods
	//**********************************************************************************************************/
	private Document _parseFormat( String sFormatPath )
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new File(sFormatPath) );
		}
		catch( Exception e )
		{
			Log.d( STR_LOG_TAG, "_parseFormat: Exception: " + e.getMessage() );
			return null;
		}
	}//_parseFormat()

	/**
	 * Load the variables, sections and settings of the format; the output starts empty.
	 */
	private boolean _loadFormat( String sFormatPath )
	{
		// Reset before parsing, so a failed load leaves empty output and no old variables.
		m_sbReportOutput = new StringBuilder();
		m_pVarMgr = new PTS_VariableMgr( m_pContext );
		m_aVariables.clear();
		m_aAttachments.clear();

		Document pDoc = _parseFormat( sFormatPath );
		if( pDoc == null )
			return false;
		// Fires only once the file parsed; a parse failure fires only PrintFailed.
		_fireEvent( ePTS_ReportEvent.eReportEvent_PrintStarted );

		Element pRoot = pDoc.getDocumentElement();
		m_sEncodingToUse = pRoot.getAttribute("encoding");
		try
		{
			// A missing or non-numeric value means no paging.
			m_nRecordsPerPage = pRoot.hasAttribute("recordsperpage") ? Integer.parseInt( pRoot.getAttribute("recordsperpage") ) : 0;
		}
		catch( NumberFormatException e )
		{
			m_nRecordsPerPage = 0;
		}

		for( int i = 0; i < STR_SECTION_NODES.length; ++i )
		{
			NodeList aSection = pDoc.getElementsByTagName( STR_SECTION_NODES[i] );
			// Only the first element of each section name is used; a missing section prints
			// nothing.
			m_aSectionText[i] = aSection.getLength() > 0 ? PTS_GenLib.PTS_UnescapeJavaString( aSection.item(0).getTextContent() ) : "";
		}

		NodeList aVarNodes = pDoc.getElementsByTagName("variable");
		for( int i = 0; i < aVarNodes.getLength(); ++i )
		{
			Element pNode = (Element)aVarNodes.item(i);
			// getElementsByTagName returns nested elements too, so operands appear in this list
			// and are skipped here.
			if( pNode.getParentNode().getNodeName().equalsIgnoreCase("formula") )
				continue;	//an operand: its formula loads it

			PTS_Variable pVar = new PTS_Variable( m_pContext, m_pVarMgr );
			pVar.loadFromXml( pNode );

			//operands that the formula made come first
			NodeList aOperands = pNode.getElementsByTagName("variable");
			for( int j = 0; j < aOperands.getLength(); ++j )
				_addVariable( m_pVarMgr.getVariableByName( ((Element)aOperands.item(j)).getAttribute("name") ) );

			// Added after its operands, so the load order refreshes operands before the formula
			// that reads them.
			m_pVarMgr.addVariableToList( pVar );
			_addVariable( pVar );
		}
		return true;
	}//_loadFormat()

	private void _addVariable( PTS_Variable pVar )
	{
		// A variable used by several formulas is kept once, at its first position, so it refreshes
		// once per record.
		if( pVar == null || m_aVariables.contains(pVar) )
			return;

		pVar.setBlobTableName( m_sBlobTableName );
		for( PTS_ReportAttachment pField : m_aBinaryFields )
		{
			if( pField.getVariableName().equalsIgnoreCase( pVar.getSourceFieldName() ) )
			{
				pVar.setIsBinaryValue( true );
				pVar.setBinaryExtension( pField.getExtension() );
				m_aAttachments.add( new PTS_ReportAttachment( pVar.getName(), pField.getExtension() ) );
			}
		}
		m_aVariables.add( pVar );
	}//_addVariable()

	/**
	 * Begin a section: reset its variables, refresh all of them for a record (writing the binary
	 * ones to attachment files, not in trial mode), then append its text.
	 */
	private void _printSection( eTP_FormatState eSection )
	{
		// Reset comes before the refresh, so a variable reset on record starts from its initial
		// value for each record.
		m_pVarMgr.resetVarsForSection( eSection );

		if( eSection == eTP_FormatState.eFormatState_Record )
		{
			for( PTS_Variable pVar : m_aVariables )
			{
				// Called only for the refresh; the result is not used. Load order makes formulas
				// see this record's operands.
				if( !pVar.getIsBinaryValue() )
					pVar.getValue_AsString( true );
			}

			// In trial mode, binary variables are never read, so no attachment files are listed.
			for( int i = 0; !m_bTrialMode && i < m_aAttachments.size(); ++i )
			{
				PTS_ReportAttachment pAttachment = m_aAttachments.get(i);
				String sPath = m_pVarMgr.getVariableByName( pAttachment.getVariableName() ).getValue_AsString( false );
				// Empty or missing files are skipped. A path seen on an earlier record is listed
				// once.
				if( sPath != null && new File(sPath).length() > 0 && !m_aAttachmentList.contains(sPath) )
					addAttachmentToList( sPath );
			}
		}

		// Appended after the refresh, so placeholders in the record text show this record's
		// values.
		m_sbReportOutput.append( _substituteVariables( m_aSectionText[eSection.ordinal()] ) );
	}//_printSection()

	/**
	 * Replace each {name} of a known variable with its value (the demo mode value in trial mode).
	 */
	private String _substituteVariables( String sText )
	{
		StringBuilder sbOut = new StringBuilder();
		int nPos = 0;
		while( nPos < sText.length() )
		{
			int nOpen = sText.indexOf( '{', nPos );
			// An unclosed "{" ends substitution, e.g. "a {x} {y" gives "a " + x + " {y".
			int nClose = nOpen < 0 ? -1 : sText.indexOf( '}', nOpen );
			if( nClose < 0 )
			{
				sbOut.append( sText.substring(nPos) );
				break;
			}

			// The name is taken verbatim between the braces, so "{a{b}" looks up "a{b".
			PTS_Variable pVar = m_pVarMgr.getVariableByName( sText.substring(nOpen + 1, nClose) );
			sbOut.append( sText, nPos, nOpen );
			if( pVar == null )
				sbOut.append( sText, nOpen, nClose + 1 );
			else if( m_bTrialMode )
				sbOut.append( PTS_Variable.STR_DEMOMODE_VARVALUE );
			else
			{
				String sValue = pVar.getValue_AsString( false );
				// A null value prints as nothing.
				sbOut.append( sValue != null ? sValue : "" );
			}
			nPos = nClose + 1;
		}
		return sbOut.toString();
	}//_substituteVariables()

	private boolean _fail()
	{
		_fireEvent( ePTS_ReportEvent.eReportEvent_PrintFailed );
		return false;
	}

	private void _fireEvent( ePTS_ReportEvent eEvent )
	{
		// Listeners run in the order they were added, on the caller's thread.
		for( PTS_iReportSendEvent pListener : m_aListeners )
			pListener.HandleReportEvent( eEvent );
	}

}//PTS_ReportFormat class
