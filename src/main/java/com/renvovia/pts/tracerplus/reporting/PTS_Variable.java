/*
 * Represents one named report variable set up from an XML element and keeps its current value in
 * typed fields. loadFromXml reads the name, type, datatype, source, formatstring, value and
 * reseton attributes, and for calc variables builds a PTS_Function from a child formula element.
 * Each getValue_AsXxx method can refresh the stored value first. A db variable reads its source
 * field from the row the cursor is on or, with no cursor, from a JSON array of name/value objects,
 * while a calc variable asks its formula. getValue_AsString then formats the stored value, except
 * for binary variables, which hand the current row's blob to a file writer and return the file
 * path. resetVar restores the XML initial value and is driven by
 * PTS_VariableMgr.resetVarsForSection.
 */
package com.renvovia.pts.tracerplus.reporting;

import android.database.Cursor;
import android.util.Log;

import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.midanor.lib.general.PTS_GenLib;

import java.util.Date;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PTS_Variable
{
    /**
     * Tag for every Log.d call in this class; failures here are logged and swallowed rather than
     * thrown.
     */
    static final String STR_LOG_TAG  = "PTS_Variable";

    // -  -  -  -  -  -  -  -  -  -  -  - 

    public enum eTP_VarDataType
    {
        /**
         * Selects which stored field holds the value and how the getters convert it: eString uses
         * m_sValue, eInt uses m_nValue and eDouble uses m_dValue.
         */
        eString,
        eInt,
        eDouble,
        eDate
    };
    
    /**
     * A refresh acts only on eDB and eCalc, so a variable of any other type keeps the value set by
     * loadFromXml or resetVar. Binary output is switched on by setIsBinaryValue, not by eBinary.
     */
    public enum eTP_VarType
    {
        eDB,            // Retrieved from Database
        eCalc,          // Calculated via function
        eConst,         // Constant value
        eParam,         // Passed in as a parameter
        eParse,         // Parsed value
        eFieldState,    // Information about a field state
        eBinary         // Retrieve from photo/signature/binary data in database
    };
    
    // -  -  -  -  -  -  -  -  -  -  -  - 
    
    static String STR_DEMOMODE_VARVALUE = "**DEMO MODE**";
    
    /**
     * Compared case-insensitively with the XML type attribute in _setVarType; none of them maps to
     * eParse, so that type is never chosen from XML.
     */
    private static String STR_VARTYPE_DB = "db";
    private static String STR_VARTYPE_CALC = "calc";
    private static String STR_VARTYPE_CONST = "const";
    private static String STR_VARTYPE_PARAM = "param";
    private static String STR_VARTYPE_FS = "fieldstate";
    private static String STR_VARTYPE_BIN = "binary";
    
    /**
     * Compared case-insensitively with the XML datatype attribute in _setVarDataType.
     */
    private static String STR_VARDATATYPE_STRING = "string";
    private static String STR_VARDATATYPE_INT= "int";
    private static String STR_VARDATATYPE_DOUBLE = "double";
    private static String STR_VARDATATYPE_DATE = "date";
    
    // -  -  -  -  -  -  -  -  -  -  -  -
    
    private CordovaInterface        m_pContext = null;
    
    /**
     * Handed to each PTS_Function created in _loadCalcTypeFromXml.
     */
    private PTS_VariableMgr         m_pVarMgr = null;
    
    /**
     * Used when the XML has no type attribute or one that is not recognised.
     */
    private eTP_VarType             m_eVarType = eTP_VarType.eDB;
    /**
     * The data type must be settled before the initial value is parsed, and loadFromXml does this
     * by reading datatype before value.
     */
    private eTP_VarDataType         m_eVarDataType = eTP_VarDataType.eString;

    private String                  m_sName = null;
    /**
     * Pattern for String.format, applied in getValue_AsString to the stored field that matches the
     * data type; null means the value is converted without formatting.
     */
    private String                  m_sFormatString = null;
    
    /**
     * Set only for calc variables whose formula child loads. Refreshing a calc variable while this
     * is null throws inside the refresh method, which logs the error and keeps the old value.
     */
    private PTS_Function            m_pFormula = null;
    
    /**
     * The section state on which PTS_VariableMgr.resetVarsForSection resets this variable;
     * defaults to the format header.
     */
    private PTS_ReportFormat.eTP_FormatState m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_FormatHeader;
    
    /**
     * Read at whatever row it currently points to, so the caller must position it before a
     * refresh; when set it takes priority over m_jsonFieldValues.
     */
    private Cursor                  m_pDatabaseCursor = null;
    /**
     * Array of objects with name and value keys, read only when no cursor is set.
     */
    private JSONArray               m_jsonFieldValues = null;
    
    /**
     * Created on first use by getTPDatabase and reused afterwards.
     */
    private PTS_TPDB                m_pTPDatabase = null;
    /**
     * Table passed to getBlobForKeyAndField when a binary value is written out.
     */
    private String                  m_sBlobTableName = null;
    
    /**
     * Column name from the source attribute with its first letter uppercased; used both as the
     * cursor column and as the JSON name to match.
     */
    private String                  m_sDatabaseSource = null;
    /**
     * Raw value attribute, kept so resetVar can parse it again with the current data type.
     */
    private String                  m_sInitialValue = null;
    
    /**
     * When true, getValue_AsString returns a temp file path instead of a formatted value.
     */
    private boolean                 m_bIsBinaryVariable = false;
    private String                  m_sBinaryDataPath = null;
    /**
     * Appended directly to the temp file name in getValue_AsString, with no separator added.
     */
    private String                  m_sBinaryExtension = null;
    
    // These are updated to refresh their values on calls to getValue_AsXXXXX()
    private String                  m_sValue = null;
    private int                     m_nValue = 0;
    private double                  m_dValue = 0.0;
    private Date                    m_dtValue = null;
    
    // -  -  -  -  -  -  -  -  -  -  -  -

    public  PTS_Variable(CordovaInterface pContext,
                         PTS_VariableMgr pVarMgr)
    {
        super();

        // The context is later used to build the PTS_TPDB and to find the external files
        // directory; the manager is passed on to formulas.
        m_pContext = pContext;
        m_pVarMgr = pVarMgr;
    }
    
    public boolean getIsBinaryValue()
    {
        return m_bIsBinaryVariable;
    }

    /**
     * Switches getValue_AsString to the blob branch, which ignores the data type, the format
     * string and bForceUpdate.
     */
    public void setIsBinaryValue(boolean bIsBinary)
    {
        m_bIsBinaryVariable = bIsBinary;
    }

    public void setBinaryDataPath(String sPath)
    {
        m_sBinaryDataPath = sPath;
    }
    
    public String getBinaryExtension()
    {
        return m_sBinaryExtension;
    }

    public void setBinaryExtension(String sExtension)
    {
        m_sBinaryExtension = sExtension;
    }
    
    public void setBlobTableName(String sTable)
    {
        m_sBlobTableName = sTable;
    }
    
    /**
     * Fallback source for db variables; ignored while a cursor is set.
     */
    public void setJsonFieldValues(JSONArray pJsonFieldValues)
    {
        m_jsonFieldValues = pJsonFieldValues;
    }
    
    /**
     * Returns the capitalised form stored by loadFromXml, for example Fieldname1 for
     * source="fieldname1".
     */
    public String getSourceFieldName()
    {
        return m_sDatabaseSource;
    }

    /**
     * Builds the database helper on the first call and returns the same instance afterwards.
     */
    public PTS_TPDB getTPDatabase()
    {
        if (m_pTPDatabase == null)
            m_pTPDatabase = new PTS_TPDB(m_pContext);
        
        return m_pTPDatabase;
    }

    public String getName()
    {
        return m_sName;
    }

    public eTP_VarDataType getVarDataType()
    {
        return m_eVarDataType;
    }

    /**
     * A binary variable returns a file path built from the current cursor row. Any other variable
     * refreshes if asked, then renders the stored field for its data type, applying
     * m_sFormatString when present. On any failure the result is "" for binary variables and
     * m_sValue for the rest.
     */
    public String getValue_AsString(boolean bForceUpdate)
    {
        String sVarValue = "";
        
        if (m_bIsBinaryVariable == true)
        {
            String sOutputFile = "";
            
            PTS_TPDB pDatabase = getTPDatabase();
            if (pDatabase != null)
            {
                try
                {
                    int nSourceColId = -1;
                    int nBlobIndex = -1;
                    
                    String sBlobData = "";
                    
                    // With no cursor there is no row to read, so the result stays an empty string.
                    if (m_pDatabaseCursor != null)
                    {
                        nSourceColId = m_pDatabaseCursor.getColumnIndex(PTS_TPDB.STR_FIELDNAME_RECID);
                        // Position of the source column in the cursor. It names the file and,
                        // minus one, selects the blob field, so a source at column 3 asks for
                        // field 2.
                        nBlobIndex = m_pDatabaseCursor.getColumnIndex(m_sDatabaseSource);
                        
                        String sRecid = m_pDatabaseCursor.getString(nSourceColId);
                        sBlobData = pDatabase.getBlobForKeyAndField(m_sBlobTableName, sRecid, nBlobIndex-1);
                     
                        // Output this to a file so we can pass the path to the variable
                        String sFilename = "IMG_" + nBlobIndex + "_" + sRecid + m_sBinaryExtension;
                        // Files go to a data/temp folder under the app's external files directory;
                        // for column 3, recid 17 and extension .jpg the path ends in
                        // /data/temp/IMG_3_17.jpg. getExternalFilesDir can return null when
                        // storage is unavailable, which ends in the catch below.
                        String sOutputPath = this.m_pContext.getActivity().getExternalFilesDir(null).getAbsolutePath();
                        sOutputPath += "/data/temp/";
                        
                        // The path returned is built separately from this call, so it is reported
                        // unless the call throws.
                        PTS_GenLib.streamBase64ToFile(sBlobData, sOutputPath, sFilename);
                        
                        sOutputFile = sOutputPath + sFilename;
                    }
                }
                catch (Exception e)
                {
                    // Any failure in the blob branch leaves the result as an empty string.
                    Log.d(STR_LOG_TAG, "getValue_AsString: Blob failure: " + e.getMessage());
                }
            }
            
            sVarValue = sOutputFile;
        }
        else
        {
            // Without a forced refresh, the value from the last load, reset or refresh is
            // rendered.
            if (bForceUpdate)
                _refreshVariableValue();

            // Fallback kept when formatting throws; for int and double variables m_sValue is
            // normally left null.
            sVarValue = m_sValue;   // Default
            boolean  bHasFormatString = false;

            if (m_sFormatString != null)
            {
                bHasFormatString = true;
            }
    
            try
            {
                switch (m_eVarDataType)
                {
                    default:
                        break;
    
                    case eString:
                    {
                        // For example, format "[%s]" with value abc gives [abc]; a null value with
                        // no format stays null.
                        if (bHasFormatString)
                            sVarValue = String.format(m_sFormatString, m_sValue);
                        else
                            sVarValue = m_sValue;
                        
                        break;
                    }
                        
                    case eInt:
                    {
                        // For example, "%05d" with 42 gives 00042. A format whose conversion does
                        // not fit an int, such as "%.2f", throws and leaves the fallback.
                        if (bHasFormatString)
                            sVarValue = String.format(m_sFormatString, m_nValue);
                        else
                            sVarValue = String.valueOf(m_nValue);
                            
                        break;
                    }
                        
                    case eDouble:
                    {
                        // For example, "%.2f" with 3.14159 gives 3.14, and with no format 2.5
                        // gives 2.5.
                        if (bHasFormatString)
                            sVarValue = String.format(m_sFormatString, m_dValue);
                        else
                            sVarValue = String.valueOf(m_dValue);
                        
                        break;
                    }
                        
                    case eDate:
                        // TODO
                        break;
                }
            }
            catch (Exception e)
            {
                Log.d(STR_LOG_TAG, "getValue_AsString: Exception: " + e.getMessage());
            }
        }
     
        return sVarValue;
    }

    /**
     * Converts the stored value to an int according to the data type, refreshing first when asked;
     * if the conversion throws, m_nValue is returned as it is.
     */
    public int getValue_AsInt(boolean bUpdateValue)
    {
        if (bUpdateValue)
            _refreshVariableValue();

        int nVarValue = m_nValue;   // Default

        try
        {
            switch (m_eVarDataType)
            {
                default:
                    break;

                case eString:
                {
                    // Parses the string, so "12" gives 12. "12.5", "" or null throw and fall back
                    // to m_nValue, which string variables leave at 0.
                    nVarValue = Integer.parseInt(m_sValue);
                    break;
                }
                    
                case eInt:
                {
                    nVarValue = m_nValue;
                    break;
                }
                    
                case eDouble:
                {
                    // The cast truncates toward zero, so 3.9 gives 3 and -3.9 gives -3; values
                    // beyond the int range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE.
                    nVarValue = (int)m_dValue;
                    break;
                }
                    
                case eDate:
                    // TODO
                    break;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "getValue_AsInt: Exception: " + e.getMessage());
        }

        return nVarValue;
    }

    /**
     * Follows the same pattern as getValue_AsInt but yields a double; a failed parse returns
     * m_dValue.
     */
    public double getValue_AsDouble(boolean bUpdateValue)
    {
        if (bUpdateValue)
            _refreshVariableValue();

        double dVarValue = m_dValue;    // Default

        try
        {
            switch (m_eVarDataType)
            {
                default:
                    break;

                case eString:
                {
                    // "2.50" gives 2.5; an unparsable or null string throws and falls back to
                    // m_dValue, which is 0.0 for string variables.
                    dVarValue = Double.parseDouble(m_sValue);
                    break;
                }

                case eInt:
                {
                    dVarValue = (double) m_nValue;
                    break;
                }

                case eDouble:
                {
                    dVarValue = m_dValue;
                    break;
                }

                case eDate:
                    // TODO
                    break;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "getValue_AsDouble: Exception: " + e.getMessage());
        }

        return dVarValue;
    }

    public Date getValue_AsDate(boolean bUpdateValue)
    {
        Date dVarValue = null;

        if (bUpdateValue)
            _refreshVariableValue();

        // TBD

        return dVarValue;
    }

    /**
     * These getters return the stored field directly, with no refresh, conversion or formatting.
     */
    public String getStringValue()
    {
        return m_sValue;
    }
    
    public int getIntValue()
    {
        return m_nValue;
    }
    
    public Double getDoubleValue()
    {
        return m_dValue;
    }
    
    public Date getDateValue()
    {
        return m_dtValue;
    }

    /**
     * Read by PTS_VariableMgr.resetVarsForSection to decide which variables to reset.
     */
    public PTS_ReportFormat.eTP_FormatState getResetOnSection()
    {
        return m_eResetOnState;
    }
    
    /**
     * Parses m_sInitialValue again with the current data type. With no value attribute the initial
     * value is null, so a string variable becomes null, while an int or double parse throws, is
     * logged and leaves the old value.
     */
    public void resetVar()
    {
        // Reset to initial value
        _setValueFromString(m_sInitialValue);
    }

    /**
     * Applies the element's attributes in a fixed order. A failure part way, such as a non-element
     * node with no attributes or an empty source, leaves the later attributes unread and their
     * fields at their defaults.
     */
    public void loadFromXml(Node pNode)
    {
        if (pNode == null)
            return;

        try
        {
            // Check for name
            Node pNameNode = pNode.getAttributes().getNamedItem("name");
            // Without a name attribute the name stays null, and getVariableByName can never find
            // this variable.
            if (pNameNode != null)
                m_sName = pNameNode.getNodeValue();

            // Check for type
            Node pTypeNode = pNode.getAttributes().getNamedItem("type");
            if (pTypeNode != null)
            {
                _setVarType(pTypeNode.getNodeValue());
                
                // The formula is loaded from the node's child elements as soon as the type is
                // known.
                if (m_eVarType == eTP_VarType.eCalc)
                    _loadCalcTypeFromXml(pNode);
            }
                
            // Check for data type
            Node pDataTypeNode = pNode.getAttributes().getNamedItem("datatype");
            if (pDataTypeNode != null)
            {
                _setVarDataType(pDataTypeNode.getNodeValue());
            }
                
            // Check for source (db variables)
            Node pSourceNode = pNode.getAttributes().getNamedItem("source");
            if (pSourceNode != null)
            {
                // For example, source="fieldname1" becomes Fieldname1. An empty source makes
                // substring throw, so formatstring, value and reseton are skipped.
                m_sDatabaseSource = pSourceNode.getNodeValue();                 // Fieldname, i.e. fieldname1
                m_sDatabaseSource = m_sDatabaseSource.substring(0, 1).toUpperCase() + m_sDatabaseSource.substring(1);
            }
                
            // Check for format display string
            Node pFormatStringNode = pNode.getAttributes().getNamedItem("formatstring");
            if (pFormatStringNode != null)
            {
                // No need to format here. We'll do it when needed
                m_sFormatString = pFormatStringNode.getNodeValue(); // "%.2f"
            }

            // Check for value string
            Node pValueStringNode = pNode.getAttributes().getNamedItem("value");
            if (pValueStringNode != null)
            {
                // Kept raw for resetVar and parsed now, so the variable starts with this value.
                m_sInitialValue = pValueStringNode.getNodeValue();
                _setValueFromString(m_sInitialValue);
            }

            // Check for reset on value string
            Node pResetOnStringNode = pNode.getAttributes().getNamedItem("reseton");
            // A name that is not recognised leaves the format header default.
            if (pResetOnStringNode != null)
                _setResetOn(pResetOnStringNode.getNodeValue());
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "loadFromXml: Exception: " + e.getMessage());
        }
    }
    
    /**
     * Passing null makes db variables fall back to the JSON field values.
     */
    public void setDatabaseCursor(Cursor pCursor)
    {
        m_pDatabaseCursor = pCursor;
    }

    // -  -  -  -  -  -  -  -  -  -  -  -

    private void _loadCalcTypeFromXml(Node pNode)
    {
        // Scans only the direct children, matching elements named formula in any case. Each one
        // that loads replaces the previous one, so the last loadable formula wins.
        if (pNode == null)
            return;
        
        try
        {
            // Look for function
            NodeList pFuncNodeList = pNode.getChildNodes();

            if ((pFuncNodeList != null) &&
                (pFuncNodeList.getLength() > 0))
            {
                // Load the functions
                for (int i=0; i<pFuncNodeList.getLength(); ++i)
                {
                    Node pNodeFunc = pFuncNodeList.item(i);
                    
                    if ((pNodeFunc != null) &&
                        (pNodeFunc.getNodeType() == Node.ELEMENT_NODE) &&
                        (pNodeFunc.getNodeName().equalsIgnoreCase("formula") == true))
                    {
                        // The new function receives this variable; if loading fails it is dropped
                        // and m_pFormula keeps its earlier value.
                        PTS_Function pFunction = new PTS_Function(m_pContext, m_pVarMgr, this);
                        if (pFunction.loadFromXml(pNodeFunc))
                            m_pFormula = pFunction;   
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_loadCalcTypeFromXml: Exception: " + e.getMessage());
        }
    }

    /**
     * Maps the type attribute case-insensitively; a string that is not recognised leaves
     * m_eVarType unchanged.
     */
    private void _setVarType(String sXmlVarType)
    {
        if (sXmlVarType == null)
            return;
        
        try
        {
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_DB))
            {
                m_eVarType = eTP_VarType.eDB;
            }
            else
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_CALC))
            {
                m_eVarType = eTP_VarType.eCalc;
            }
            else
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_CONST))
            {
                m_eVarType = eTP_VarType.eConst;
            }
            else
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_PARAM))
            {
                m_eVarType = eTP_VarType.eParam;
            }
            else
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_FS))
            {
                m_eVarType = eTP_VarType.eFieldState;
            }
            else
            if (sXmlVarType.equalsIgnoreCase(STR_VARTYPE_BIN))
            {
                m_eVarType = eTP_VarType.eBinary;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_setVarType: Exception: " + e.getMessage());
        }
    }
    
    /**
     * Uses the same rules for the datatype attribute; a string that is not recognised keeps the
     * current data type.
     */
    private void _setVarDataType(String sXmlVarDataType)
    {
        if (sXmlVarDataType == null)
            return;
        
        try
        {
            if (sXmlVarDataType.equalsIgnoreCase(STR_VARDATATYPE_STRING))
            {
                m_eVarDataType = eTP_VarDataType.eString;
            }
            else
            if (sXmlVarDataType.equalsIgnoreCase(STR_VARDATATYPE_INT))
            {
                m_eVarDataType = eTP_VarDataType.eInt;
            }
            else
            if (sXmlVarDataType.equalsIgnoreCase(STR_VARDATATYPE_DOUBLE))
            {
                m_eVarDataType = eTP_VarDataType.eDouble;
            }
            else
            if (sXmlVarDataType.equalsIgnoreCase(STR_VARDATATYPE_DATE))
            {
                m_eVarDataType = eTP_VarDataType.eDate;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_setVarType: Exception: " + e.getMessage());
        }
    }

    /**
     * Accepts formatheader, pageheader, record, pagefooter and formatfooter in any case; anything
     * else keeps the current state.
     */
    private void _setResetOn(String sReseton)
    {
        if (sReseton == null)
            return;
        
        try
        {
            if (sReseton.equalsIgnoreCase("formatheader"))
            {
                m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_FormatHeader;
            }
            else
            if (sReseton.equalsIgnoreCase("pageheader"))
            {
                m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_PageHeader;
            }
            else
            if (sReseton.equalsIgnoreCase("record"))
            {
                m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_Record;
            }
            else
            if (sReseton.equalsIgnoreCase("pagefooter"))
            {
                m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_PageFooter;
            }
            else
            if (sReseton.equalsIgnoreCase("formatfooter"))
            {
                m_eResetOnState = PTS_ReportFormat.eTP_FormatState.eFormatState_FormatFooter;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_setResetOn: Exception: " + e.getMessage());
        }
    }
    
    /**
     * Chooses the source in priority order: the cursor, then the JSON array, otherwise an empty
     * string.
     */
    private String _getCurrentValue()
    {
        String sValue = "";
        
        if (m_pDatabaseCursor != null)
            sValue = _getValueFromDB();
        else
        if (m_jsonFieldValues != null)
            sValue = _getValueFromJson();

        return sValue;
    }

    private String _getValueFromDB()
    {
        String sValue = "";

        if (m_pDatabaseCursor == null)
            return sValue;

        try
        {
            // getColumnIndex returns -1 for an unknown column, and the range check turns that into
            // an empty string.
            int nIndex = m_pDatabaseCursor.getColumnIndex(m_sDatabaseSource);
            if ((nIndex >= 0) &&
                (nIndex < m_pDatabaseCursor.getColumnCount()))
            {
                sValue = m_pDatabaseCursor.getString(nIndex);
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_getValue_FromDB: Exception: " + e.getMessage());
            e.printStackTrace();
        }

        return sValue;
    }

    private String _getValueFromJson()
    {
        String sValue = "";

        if (m_jsonFieldValues == null)
            return sValue;

        try
        {
            // Linear search in which the first object whose name equals the source, ignoring case,
            // wins; objects without a name or value are skipped. For example,
            // [{"name":"fieldname1","value":"7"}] with source Fieldname1 gives "7". An element
            // that is not an object throws, and the result stays empty.
            Integer nArrayLength = m_jsonFieldValues.length();
            
            if (nArrayLength > 0)
            {
                for (int i=0; i<nArrayLength; ++i)
                {
                    JSONObject jsonFieldInfo = m_jsonFieldValues.getJSONObject(i);
                    if ((jsonFieldInfo != null) &&
                        (jsonFieldInfo.has("name")) &&
                        (jsonFieldInfo.has("value")) &&
                        (jsonFieldInfo.getString("name").equalsIgnoreCase(m_sDatabaseSource)))
                    {
                        sValue = jsonFieldInfo.getString("value");
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_getValueFromJson: Exception: " + e.getMessage());
        }

        return sValue;
    }

    /**
     * Parses the text into the field that matches the data type, and only that field is written.
     * For example, "42" sets m_nValue to 42 for an int, while "abc" throws, is logged and leaves
     * the field unchanged.
     */
    private void _setValueFromString(String s)
    {
        try
        {
            switch (m_eVarDataType)
            {
                case eString:
                {
                    _setValue(s);
                    break;
                }

                case eInt:
                {
                    _setValue(Integer.parseInt(s));
                    break;
                }

                case eDouble:
                {
                    _setValue(Double.parseDouble(s));
                    break;
                }

                case eDate:
                    // TODO:
                    break;
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_setValueFromString: Exception: " + e.getMessage());
        }
    }

    private void _setValue(String sValue)
    {
        m_sValue = sValue;
    }

    private void _setValue(int nValue)
    {
        m_nValue = nValue;
    }

    private void _setValue(Double dValue)
    {
        m_dValue = dValue;
    }

    private void _setValue(Date dtValue)
    {
        m_dtValue = dtValue;
    }

    /**
     * Dispatches on the data type; each handler then acts only for eDB and eCalc.
     */
    private void _refreshVariableValue()
    {
        switch (m_eVarDataType)
        {
            case eString:
            {
                _refreshStringValue();
                break;
            }

            case eInt:
            {
                _refreshIntValue();
                break;
            }

            case eDouble:
            {
                _refreshDoubleValue();
                break;
            }

            case eDate:
                // TBD
                break;
        }
    }

    private void _refreshStringValue()
    {
        try
        {
            switch (m_eVarType)
            {
                case eDB:
                {
                    // Re-reads the source from the current row or the JSON array and stores it
                    // through _setValueFromString, the same path the initial value takes.
                    _setValueFromString(_getCurrentValue());
                    break;
                }

                case eCalc:
                {
                    // Stores the formula result directly; a null formula throws, and the catch
                    // below keeps the previous value.
                    m_sValue = m_pFormula.refreshFunction_String();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_refreshStringValue: Exception: " + e.getMessage());
        }
    }

    private void _refreshIntValue()
    {
        try
        {
            switch (m_eVarType)
            {
                case eDB:
                {
                    // An empty or non-numeric field fails the parse, so the previous int stays.
                    _setValueFromString(_getCurrentValue());
                    break;
                }

                case eCalc:
                {
                    m_nValue = m_pFormula.refreshFunction_Int();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_refreshIntValue: Exception: " + e.getMessage());
        }
    }

    private void _refreshDoubleValue()
    {
        try
        {
            switch (m_eVarType)
            {
                case eDB:
                {
                    // As in the int case, a field that does not parse as a double keeps the
                    // previous value.
                    _setValueFromString(_getCurrentValue());
                    break;
                }

                case eCalc:
                {
                    m_dValue = m_pFormula.refreshFunction_Double();
                    break;
                }
            }
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "_refreshDoubleValue: Exception: " + e.getMessage());
        }
    }
}
