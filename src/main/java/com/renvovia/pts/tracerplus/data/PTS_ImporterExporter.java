/*
 * Moves tabular data between delimited text files and SQLite session tables, and writes session
 * records out as delimited, fixed-width, HTML or XML files. A caller sets options through the
 * setters and then calls an import or export method, which reads those options from the fields at
 * call time. An import opens the file with CsvReader, creates and empties the target table, and
 * inserts each record through one compiled statement inside a single transaction. It can then
 * rename the source file and ask the media scanner to rescan. An export counts the filtered
 * records, writes a format-specific header, and pages through the table 1000 rows at a time,
 * saving Signature and Image fields as separate files in a bin folder before it closes the writers
 * or serializes the XML DOM.
 */
package com.renvovia.pts.tracerplus.data;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import android.app.Activity;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.midanor.lib.general.PTS_GenLib;
import com.midanor.lib.general.PTS_SingleMediaScanner;
import com.midanor.thirdparty.csvreaderwriter.pts_modified.CsvReader;
import com.midanor.thirdparty.csvreaderwriter.pts_modified.CsvWriter;
import com.midanor.tracerplus.oem.TP_OEM;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Settings are kept per instance and never reset after a call, so one configured instance can run
 * several imports or exports with the same options.
 */
public class PTS_ImporterExporter {

    final static String STR_LOG_TAG = "PTS_ImporterExporter";

	public static String STR_SUBDIR_FOLDERPATH_IMPORT = "/data/for_import/";
	public static String STR_SUBDIR_FOLDERPATH_EXPORT = "/data/exported/";
	/**
	 * Appended to the directory of the export file to form the folder that receives binary field
	 * files.
	 */
	public static String STR_SUBDIR_FOLDERPATH_EXPORT_BIN = "/bin/";

	/**
	 * Format pattern for binary export file names, filled by exportToFile with the record key, the
	 * session ID plus one and the field's f_idx plus one; the extension is appended afterwards.
	 */
	public static String FMT_BLOB_FILENAME_NOEXT = "";

	/**
	 * Extension given to exported Signature fields; Image fields get the JPG extension below.
	 */
	public static String STR_FILEEXT_BMP = ".bmp";
	public static String STR_FILEEXT_JPG = ".jpg";

    /**
     * Regular expression whose matches are stripped from display names before they become XML
     * element names.
     */
    public static String XML11PATTERN = "";

	/**
	 * Chooses the writer and layout used by exportToFile; the import methods always read delimited
	 * text whatever this is set to.
	 */
	public enum ePTS_FileFormat {
		eDelimited,
		eFixedWidth,
		eXml,
		eHtml
	}

	/**
	 * Supplies the Activity used for media broadcasts and the context passed to the database
	 * helper and the TP_OEM and PTS_GenLib lookups.
	 */
	private CordovaInterface m_pContext = null;

	/**
	 * Used both as the CsvReader field separator on import and as the CsvWriter separator on
	 * delimited export.
	 */
	private char m_cDelimiter = '\t';

	/**
	 * Only acted on when no row limit is set, so a partial import never moves the source file.
	 */
	private boolean m_bArchiveAfterImport = false;
	private boolean m_bWrapInQuotes = false;
	/**
	 * On export this also suppresses headers when the file already exists; for XML it makes the
	 * existing file be parsed so the new Transfer element joins its root.
	 */
	private boolean m_bAppendToExisting = false;

	private ePTS_FileFormat m_eFileFormat = ePTS_FileFormat.eDelimited;

	/**
	 * A negative value means no limit; the check runs after each row is written, so a limit of 5
	 * stops right after the fifth row.
	 */
	private int m_nMaxRowsToImportExport = -1;

	public PTS_ImporterExporter(CordovaInterface pContext){
		super();
		m_pContext = pContext;
	}

	public void setFileFormat(ePTS_FileFormat eFileFormat){
		m_eFileFormat = eFileFormat;
	}

	public void setDelimiter(char cDelimiter){
		m_cDelimiter = cDelimiter;
	}

	public void setArchiveAfterImport(boolean bArchiveAfterImport){
		m_bArchiveAfterImport = bArchiveAfterImport;
	}

	public void setWrapInQuotes(boolean bWrapInQuotes){
		m_bWrapInQuotes = bWrapInQuotes;
	}

	public void setAppendToExisting(boolean bAppendToExisting){
		m_bAppendToExisting = bAppendToExisting;
	}

	public void setMaxRowsToImportExport(int nMaxRows){
		m_nMaxRowsToImportExport = nMaxRows;
	}

	/**
	 * Returns false if the file is missing, the table cannot be created or anything throws;
	 * otherwise true. The column count of the first record fixes how many values every later
	 * record binds.
	 */
	public boolean importFromFile(String sFileNameWithPath, String sTableName){

		try{
			File  fImportFile = new File(sFileNameWithPath);
			if(!fImportFile.exists()) return false;

			CsvReader csvReader = new CsvReader(sFileNameWithPath, m_cDelimiter);
			PTS_TPDB dbSession = new PTS_TPDB(m_pContext);
			// Only a starting value; it is replaced by the first record's column count before any
			// binding happens.
			int nCurFieldCount = PTS_TPDB.INT_DB_MAX_SESSIONFIELDS;
			Vector<String> vFields = new Vector<String>();
			SQLiteStatement compiledStmt = null;
			boolean bStatementReady = false;

			// Create a table for importing
			if(!dbSession.createSessionTable(sTableName)){
				Log.d(STR_LOG_TAG, "Failed creating session table for import.");
				return false;
			}

			// Clear any existing data in the table
			dbSession.deleteData(sTableName);

			// Start transaction
			dbSession.startTransaction();

			int nRow = 0;
			try{
				while(csvReader.readRecord()){
					// The count is taken from the first record only; with a 4-column first record
					// every later record binds columns 0 to 3, whatever its own width.
					if(!bStatementReady){
						nCurFieldCount = csvReader.getColumnCount();
					}
					for(int i=0; i<nCurFieldCount; i++){
						if(!bStatementReady){
							// Compiled once, at the first field of the first record, and reused
							// for every following record.
							compiledStmt = dbSession.getCompiledInsertStatement(sTableName, nCurFieldCount);
							bStatementReady = true;
						}
						// SQLite statement parameters are 1-based, hence i+1 for CSV column i.
						compiledStmt.bindString(i+1, csvReader.get(i));
					}
					compiledStmt.execute();
					nRow++;
					if(m_nMaxRowsToImportExport >= 0 && nRow >= m_nMaxRowsToImportExport) break;
				}
			}catch(Exception ex){
				// Rethrown so the finally block cleans up first and the outer catch then logs and
				// returns false.
				throw ex;
			}finally{
				// Order matters: the statement is closed before the commit, and the database
				// writer and the reader are closed after it.
				if(compiledStmt != null) compiledStmt.close();
				dbSession.commitTransaction();
				dbSession.getSQLDatabase().closePTSDBWriter();
				csvReader.close();
			}

			// Archive the file now if user has selected that option, and we aren't importing just the first N records
			if(m_bArchiveAfterImport && m_nMaxRowsToImportExport < 0) _archiveImportFile(sFileNameWithPath);

			// Return True
			return true;

		}catch(Exception ex){
			Log.d(STR_LOG_TAG,"importFromFile: Exception: " + ex.getMessage());
		}
		return false;

	}

	/**
	 * Same flow as importFromFile, except that the table is created as a drop-down table and rows
	 * go through the drop-down insert statement.
	 */
	public boolean importDropDownFromFile(String sFileNameWithPath, String sTableName){

		try{
			File  fImportFile = new File(sFileNameWithPath);
			if(!fImportFile.exists()) return false;

			CsvReader csvReader = new CsvReader(sFileNameWithPath, m_cDelimiter);
			PTS_TPDB dbSession = new PTS_TPDB(m_pContext);
			int nCurFieldCount = PTS_TPDB.INT_DB_MAX_SESSIONFIELDS;
			SQLiteStatement compiledStmt = null;
			boolean bStatementReady = false;

			// Create a table for importing
			if(!dbSession.createSessionDropDownTable(sTableName)){
				Log.d(STR_LOG_TAG, "Failed creating drop down table for import.");
				return false;
			}

			// Clear any existing data in the table
			dbSession.deleteData(sTableName);

			// Start transaction
			dbSession.startTransaction();

			int nRow = 0;
			try{
				while(csvReader.readRecord()){
					if(!bStatementReady){
						nCurFieldCount = csvReader.getColumnCount();
					}
					for(int i=0; i<nCurFieldCount; i++){
						if(!bStatementReady){
							compiledStmt = dbSession.getCompiledInsertStatement_ForDropDown(sTableName, nCurFieldCount);
							bStatementReady = true;
						}
						compiledStmt.bindString(i+1, csvReader.get(i));
					}
					compiledStmt.execute();
					nRow++;
					if(m_nMaxRowsToImportExport >= 0 && nRow >= m_nMaxRowsToImportExport) break;
				}
			}catch(Exception ex){
				throw ex;
			}finally{
				if(compiledStmt != null) compiledStmt.close();
				dbSession.commitTransaction();
				dbSession.getSQLDatabase().closePTSDBWriter();
				csvReader.close();
			}

			// Archive the file now if user has selected that option, and we aren't importing just the first N records
			if(m_bArchiveAfterImport && m_nMaxRowsToImportExport < 0) _archiveImportFile(sFileNameWithPath);

			// Return True
			return true;

		}catch(Exception ex){
			Log.d(STR_LOG_TAG,"importDropDownFromFile: Exception: " + ex.getMessage());
		}
		return false;

	}

	/**
	 * Renames the imported file to the name returned by getArchiveFileNameOLDPrefix, then has both
	 * the old and the new path rescanned.
	 */
	private void _archiveImportFile(String sFileNameWithPath){

		File fOrig = null;
		File fArchive = null;

		try{
			String sArchiveFilePath = PTS_GenLib.getArchiveFileNameOLDPrefix(sFileNameWithPath);
			fOrig = new File(sFileNameWithPath);
			fArchive = new File(sArchiveFilePath);
			fOrig.renameTo(fArchive);

		}catch(Exception ex){
			Log.d(STR_LOG_TAG,"_archiveImportFile: Exception: " + ex.getMessage());
		}finally{

			// Rescan the original and the archived file
			_refreshTPDataDirectory(fOrig, fArchive);

		}

	}

	/**
	 * Builds the import directory path from external storage, the OEM app subdirectory, the major
	 * version and the import subdirectory. It scans each non-null file with PTS_SingleMediaScanner
	 * and then broadcasts a scan request for that directory. Failures inside are logged rather
	 * than thrown.
	 */
	public void _refreshTPDataDirectory(File fileToUnscan, File fileToRescan){

		try{

			String sSubdir = Environment.getExternalStorageDirectory() +
					TP_OEM.getAppSubDirectoryNoVersion(m_pContext) +
					PTS_GenLib.getAppMajorVersion(m_pContext) +
					TP_OEM.getAppSubDirectoryDataForImport(m_pContext);

			try
			{
				File pSubdirFile = new File(sSubdir);

				try{

					// Scan the original file
					if(fileToUnscan != null) new PTS_SingleMediaScanner(m_pContext.getActivity().getApplicationContext(), fileToUnscan);

					// Scan the archived file
					if(fileToRescan != null) new PTS_SingleMediaScanner(m_pContext.getActivity().getApplicationContext(), fileToRescan);

					// Refresh media directory
					Uri uri = Uri.fromFile(pSubdirFile.getAbsoluteFile());
					Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
					scanFileIntent.setData(uri);

					m_pContext.getActivity().sendBroadcast(scanFileIntent);
					Log.d(STR_LOG_TAG,"_pluginCreateTPSystemDirectory - Refresh media.");

				}catch(Exception ex){
					Log.d(STR_LOG_TAG,"_pluginCreateTPSystemDirectory Exception: " + ex.getMessage());
				}

			}catch(Exception ex){
				Log.d(STR_LOG_TAG,"TPHelpers_Plugin._pluginGetStorageDir: Exception: " + ex.getMessage());
			}

		}catch(Exception e){
			throw e;
		}

	}

	/**
	 * Returns false when anything throws during the export or when flushing or closing fails;
	 * otherwise true. Element 0 of arrFields is never exported; cursor column 0 is read as the
	 * record key instead.
	 */
	@SuppressWarnings("null")
	public boolean exportToFile(String sFileNameWithPath, int nSessionID, JSONArray arrFields, JSONArray arrFieldFilterSettings, boolean bIncludeHeaders){

		int nCurFieldCount = 0;
		CsvWriter csvWriter = null;
		BufferedWriter fileWriter = null;

		Document pXmlDocument = null;
		Element pRootElement = null;
		Element pTransferElement = null;

		PTS_TPDB dbSession;
		String sSessionTableName;

		int nLimit = 0;
		int nTotalRecords = 0;

		JSONObject pField;
		String sTheLine;

		Cursor pCursor = null;

		try{

			// Start export
			nCurFieldCount = arrFields.length();

			boolean bFileAlreadyExists = false;
			bFileAlreadyExists = new File(sFileNameWithPath).exists();
			// Appending to a file that already exists skips the header, so repeated exports do not
			// repeat the header line.
			if(bFileAlreadyExists && m_bAppendToExisting) bIncludeHeaders = false;

			// Create output writer based on what type of file we are exporting
			if(m_eFileFormat == ePTS_FileFormat.eDelimited){

				csvWriter = new CsvWriter(sFileNameWithPath);
				// Records end in CRLF; with wrap-in-quotes on, every field is forced into double
				// quotes rather than only fields that need them.
				csvWriter.setRecordDelimiter("\r\n");
				csvWriter.setDelimiter(m_cDelimiter);
				csvWriter.setUseTextQualifier(m_bWrapInQuotes);
				csvWriter.setTextQualifier('"');
				csvWriter.setForceQualifier(m_bWrapInQuotes);
				csvWriter.setAppendToExisting(m_bAppendToExisting);

			}else if(m_eFileFormat == ePTS_FileFormat.eFixedWidth){

				// The second FileWriter argument makes the writer append when the append option is
				// on.
				FileWriter fw = new FileWriter(sFileNameWithPath, m_bAppendToExisting);
				fileWriter = new BufferedWriter(fw);

			}else if(m_eFileFormat == ePTS_FileFormat.eHtml){

				FileWriter fw = new FileWriter(sFileNameWithPath, m_bAppendToExisting);
				fileWriter = new BufferedWriter(fw);

			}else if(m_eFileFormat == ePTS_FileFormat.eXml){

				// Create DocumentBuilderFactory
				DocumentBuilderFactory pDocBuilderFactory;
				DocumentBuilder		   pDocBuilder;

				pDocBuilderFactory = DocumentBuilderFactory.newInstance();
				pDocBuilder = pDocBuilderFactory.newDocumentBuilder();

				// Appending XML parses the existing file and reuses its root element; in every
				// other case a new empty document is built.
				if(m_bAppendToExisting && bFileAlreadyExists){
					File pFIleInput = new File(sFileNameWithPath);
					pXmlDocument = pDocBuilder.parse(pFIleInput);

					if(pXmlDocument != null){
						pRootElement = pXmlDocument.getDocumentElement();
					}
				}else{
					pXmlDocument = pDocBuilder.newDocument();
				}
			}

			// Open the DBSession database
			dbSession = new PTS_TPDB(m_pContext);

			// Count the records to export
			sSessionTableName = PTS_TPDB._getSessionTableName(nSessionID, false, null);
			// The record count uses the same filters joined with AND as the paged selects below,
			// and it bounds the paging loop.
			nTotalRecords = dbSession.getRecordCount(sSessionTableName, arrFieldFilterSettings, PTS_DBFilterField.eFilterType.eftAnd);

			// The first field definition is not exported
			nCurFieldCount--;
			String[] arrFieldValues = new String[nCurFieldCount];

			// Get Date/Time
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String sTransferDate = sdfDate.format(new Date());

			// Write headings for file export
			if(m_eFileFormat == ePTS_FileFormat.eDelimited){

				if(bIncludeHeaders){
					for(int nField=0; nField<nCurFieldCount; nField++){
						try{
							// A field without a displayname leaves its slot null in the header
							// record.
							pField = arrFields.getJSONObject(nField+1);	// Field definitions are offset by one
							if(pField.has("displayname")){
								arrFieldValues[nField] = pField.getString("displayname");
							}
						}catch(Exception ex){
							throw ex;
						}
					}
					csvWriter.writeRecord(arrFieldValues);
				}

			}else if(m_eFileFormat == ePTS_FileFormat.eFixedWidth){

				String sFieldName;
				int nFieldWidth;

				// Write the fixed width header
				if(bIncludeHeaders){
					sTheLine = "";
					for(int nField=0; nField<nCurFieldCount; nField++){
						pField = arrFields.getJSONObject(nField+1);	// Field definitions are offset by one
						// Fields without a width add nothing to the header, and each name is
						// padded on the right to its width.
						if(pField.has("width")){
							nFieldWidth = pField.getInt("width");
							if(pField.has("displayname")){
								sFieldName = pField.getString("displayname");
								sTheLine = sTheLine + PTS_GenLib.PTS_PadString_Right(sFieldName, nFieldWidth, " ");
							}
						}
					}
					fileWriter.write(sTheLine);
					fileWriter.newLine();
				}

			}else if(m_eFileFormat == ePTS_FileFormat.eHtml){

				// STEP 1:  Header
				fileWriter.write("<html>");
				fileWriter.write("<head><title>Example Vendor Datafile: " + sFileNameWithPath + "</title></head>");
				fileWriter.write("<body bgcolor=\"#FFFFFF\">");

				fileWriter.write("<table bgcolor=\"#000000\" width=\"100%\"  border=\"0\" cellspacing=\"1\" cellpadding=\"1\">");

				fileWriter.write("");
				fileWriter.write("<td  align=\"right\" width=\"10%\">Transfer Date&nbsp;</td>");
				fileWriter.write("" + sTransferDate);

				fileWriter.write("");
				fileWriter.write("<td  align=\"right\" width=\"10%\">Total Records&nbsp;</td>");
				fileWriter.write("" + nTotalRecords);

				// STEP 2: Fields
				fileWriter.write("<table width=\"100%\" bgcolor=\"#000000\" cellspacing=\"1\" cellpadding=\"1\">");
				fileWriter.write("");

				for(int nField=0; nField<nCurFieldCount; nField++){
					pField = arrFields.getJSONObject(nField+1);	// Field definitions are offset by one
					if(pField.has("displayname")){
						fileWriter.write("<td align=\"center\" bgcolor=\"#b0b0b0\">" + pField.getString("displayname"));
					}
				}
				fileWriter.write("");

			}else if(m_eFileFormat == ePTS_FileFormat.eXml){

				// STEP 1: Root Element
				if(pRootElement == null){
					pRootElement = pXmlDocument.createElement(TP_OEM.getExportRootElementName(m_pContext));
					pXmlDocument.appendChild(pRootElement);
				}

				// STEP 2: Add Transfer tag
				pTransferElement = pXmlDocument.createElement("Transfer");

				Attr pElementAtt = pXmlDocument.createAttribute("Date");
				pElementAtt.setValue(sTransferDate);
				pTransferElement.setAttributeNode(pElementAtt);

				pRootElement.appendChild(pTransferElement);

				// Step #3: Total Records
				Element pTotalRecords = pXmlDocument.createElement("TotalRecords");
				pTotalRecords.appendChild(pXmlDocument.createTextNode(Integer.toString(nTotalRecords)));
				pTransferElement.appendChild(pTotalRecords);

			}

			// Start retrieving records from SQLite DB
			nLimit = 1000;
			int nReturned = 0;

			int nRow = 0;
			int i;

			String sKey;
			String sField = "";

			int nFieldIndex_Key = 0;

			// Binary Data Export
			String sFieldType = "";
			String sBinDirectory = "";
			String sBlobValue = "";

			for(int nOffset=0; nOffset<nTotalRecords; ){

				try{

					// Get the field cursor
					if(pCursor != null) pCursor.close();
					pCursor = dbSession.selectData_GetCursor(sSessionTableName, arrFields, arrFieldFilterSettings,
							PTS_DBFilterField.eFilterType.eftAnd, "",	// No order by
							nOffset,			// Record Offset
							nLimit,				// Record Limit
							false
					);
					// A null cursor ends paging, but the rest of the export still runs and writes
					// what was gathered.
					if(pCursor == null){
						// No cursor, finish the export
						break;
					}

					nReturned = pCursor.getCount();
					pCursor.moveToFirst();
					// The offset advances by the number of rows actually returned, not by the page
					// size.
					nOffset = nOffset + nReturned;

					// Transfer each row
					while(pCursor.isAfterLast() == false){

						// The key links the record to its blobs and becomes part of each binary
						// file name.
						sKey = pCursor.getString(nFieldIndex_Key);

						for(i=0; i<nCurFieldCount; i++){

							// Cursor column i+1 belongs to arrFields[i+1], and null values become
							// empty strings.
							sField = pCursor.getString(i+1);
							if(sField == null) sField = "";
							arrFieldValues[i] = sField;

							pField = arrFields.getJSONObject(i+1);	// Field definitions are offset by one

							// ======= Export Binary Data =======

							// Binary fields are exported to files and the output value points to the exported file
							sFieldType = null;
							if(pField.has("fieldtype")){

								sFieldType = pField.getString("fieldtype");

								// Binary fields are exported as files, and the record value is
								// replaced by the file name.
								if(sFieldType.equalsIgnoreCase("Signature") || sFieldType.equalsIgnoreCase("Image")){

									// Step #1: Make sure we can export the file
									sBinDirectory = PTS_GenLib.getPathFromFileNameWithPath(sFileNameWithPath) + STR_SUBDIR_FOLDERPATH_EXPORT_BIN;
									File dirBIN = new File(sBinDirectory);
									if(!dirBIN.exists()){
										try{
											if(!dirBIN.mkdirs()){
												Log.d(STR_LOG_TAG,"Failure creating dir: " + sBinDirectory);
												// This skips only the current field, which then
												// keeps its raw cursor value in the record.
												continue;
											}
										}catch(Exception e){
											throw e;
										}

										// Make sure we can see the file
										try{
											Activity activity = m_pContext.getActivity();
											// Broadcasts a scan for the external storage root so
											// the new bin folder shows up.
											Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
											activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
										}catch(Exception ex){
											Log.d(STR_LOG_TAG, "exportToFile file check broadcast exception " + ex.getMessage());
										}
									}

									// File name from the key, session ID + 1 and field index + 1
									sField = String.format(FMT_BLOB_FILENAME_NOEXT, sKey, nSessionID + 1, pField.getInt("f_idx") + 1);

									// Append the extension based on the field type
									if(sFieldType.equalsIgnoreCase("Signature")){
										sField = sField + STR_FILEEXT_BMP;
									}else if(sFieldType.equalsIgnoreCase("Image")){
										sField = sField + STR_FILEEXT_JPG;
									}

									// Save the field for output
									arrFieldValues[i] = sField;

									// The blob is looked up by record key and f_idx and decoded
									// from Base64 into the bin folder only if it is non-empty; the
									// file name is written to the record either way.
									sBlobValue = dbSession.getBlobForKeyAndField(PTS_TPDB._getSessionBlobTableName(nSessionID, false), sKey, pField.getInt("f_idx"));
									if(sBlobValue != null && sBlobValue.length() > 0){
										PTS_GenLib.streamBase64ToFile(sBlobValue, sBinDirectory, sField);
									}
								}
							}

							// ======= End Export Binary Data =======
						}

						// Write record
						if(m_eFileFormat == ePTS_FileFormat.eDelimited){

							// Write the line
							csvWriter.writeRecord(arrFieldValues);

						}else if(m_eFileFormat == ePTS_FileFormat.eFixedWidth){

							sTheLine = "";
							for(i=0; i<nCurFieldCount; i++){

								pField = arrFields.getJSONObject(i+1); // Field definitions are offset by one
								if(pField.has("width")){
									// Each value is right-padded to its field width, and fields
									// without a width are left out of the line.
									sTheLine = sTheLine + PTS_GenLib.PTS_PadString_Right(arrFieldValues[i], pField.getInt("width"), " ");
								}
							}
							fileWriter.write(sTheLine);
							fileWriter.newLine();

						}else if(m_eFileFormat == ePTS_FileFormat.eHtml){

							fileWriter.write("");
							for(i=0; i<nCurFieldCount; i++){
								// Row values are written one after another into the HTML stream.
								fileWriter.write("" + arrFieldValues[i]);
							}
							fileWriter.write("");

						}else if(m_eFileFormat == ePTS_FileFormat.eXml){

							Element pRecord = null;

							// Each record becomes a Record element under this call's Transfer
							// element.
							pRecord = pXmlDocument.createElement("Record");
							pTransferElement.appendChild(pRecord);

							Element pCurField = null;

							String sFieldName;
							for(i=0; i<nCurFieldCount; i++){

								pCurField = null;
								pField = arrFields.getJSONObject(i+1);	// Field definitions are offset by one

								sFieldName = pField.getString("displayname");
								// Element names come from the display name with spaces, question
								// marks and any matches of the pattern removed.
								sFieldName = sFieldName.replace(" ","");
								sFieldName = sFieldName.replaceAll("\\?", "");
								sFieldName = sFieldName.replaceAll(XML11PATTERN, "");

								pCurField = pXmlDocument.createElement(sFieldName);
								pCurField.appendChild(pXmlDocument.createTextNode((arrFieldValues[i] != null ? arrFieldValues[i] : "")));
								pRecord.appendChild(pCurField);

							}
						}

						pCursor.moveToNext();
						nRow++;
						if(nRow >= 6618) {
							Log.d(STR_LOG_TAG,"exportToFile: Exception: The magic record....");
						}

						// Leaves the row loop once the limit is reached; the check below then
						// leaves the paging loop too.
						if(m_nMaxRowsToImportExport >= 0 && nRow >= m_nMaxRowsToImportExport) break;
					}

					// Stop once the row limit is reached
					if(m_nMaxRowsToImportExport >= 0 && nRow >= m_nMaxRowsToImportExport) break;

				}catch(Exception e){
					// Rethrown to the outer catch, which logs it and returns false.
					throw e;
				}

			}

			// End export based on what type of file we are exporting
			if(m_eFileFormat == ePTS_FileFormat.eDelimited){

			}else if(m_eFileFormat == ePTS_FileFormat.eFixedWidth){

			}else if(m_eFileFormat == ePTS_FileFormat.eHtml){
				// Footer
				fileWriter.write("</table>");
				fileWriter.write("</body>");
				fileWriter.write("</html>");

			}else if(m_eFileFormat == ePTS_FileFormat.eXml){
				// Write out to file
				Transformer transformer;
				TransformerFactory pTransformerFactory;
				DOMSource source;
				StreamResult result;
				File pFile;

				// The XML is written only here, in one pass: the whole DOM, including any content
				// parsed from an existing file, replaces the file.
				pFile = new File(sFileNameWithPath);
				pTransformerFactory = TransformerFactory.newInstance();
				transformer = pTransformerFactory.newTransformer();
				source = new DOMSource(pXmlDocument);
				result = new StreamResult(pFile);
				transformer.transform(source, result);
			}

		}catch(Exception ex){
			// The finally block still runs after this return.
			Log.d(STR_LOG_TAG,"exportToFile: Exception: " + ex.getMessage());
			return false;
		}finally{

			// Clean up cursor
			if(pCursor != null) pCursor.close();

			try{
				if(csvWriter != null){
					csvWriter.flush();
					csvWriter.close();
				}
				if(fileWriter != null){
					fileWriter.flush();
					fileWriter.close();
				}
			}catch(Exception ex){
				Log.d(STR_LOG_TAG,"exportToFile: Exception: " + ex.getMessage());
				// A return inside finally replaces the method's result, so a flush or close
				// failure yields false even after a complete export.
				return false;
			}

			try{
				// Indicate new file to media
				Activity activity = m_pContext.getActivity();
				Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

			}catch(Exception ex){
				Log.d(STR_LOG_TAG,"exportToFile: finally broadcast Exception: " + ex.getMessage());
			}
		}

		// Return True
		return true;
	}

}
