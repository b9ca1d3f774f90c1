package com.midanor.tpconnect.messages;

import android.database.Cursor;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.renvovia.pts.tracerplus.data.PTS_TPDBField;
import com.midanor.lib.general.PTS_Dialog;
import com.midanor.tpconnect.TPC_SyncSession;
import com.midanor.tpconnect.TPC_SyncSessionMgr;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_DataRecords extends TPCMsg_Base
{
    protected static String STR_LOG_TAG = "TPCMsg_DataRecords";

    //Private Data
    private Vector<PTS_DBField> m_aSyncFields;

    String xml10pattern = "[^"
            + "\u0009\r\n"
            + "\u0020-\uD7FF"
            + "\uE000-\uFFFD"
            + "\ud800\udc00-\udbff\udfff"
            + "]";

    private int m_nRecordsPerMsg;
    private int m_nRecordsInMsg;
    private Boolean m_bAppendIfNotFound;
    private eTPC_TPDataTableType m_eTPDataTableType;
    private int m_nSessionIndex;
    private int m_nDDFieldIndex;
    private int m_nTotalRecords;
    private Cursor m_dbResultSet;
    private PTS_TPDB m_pTPDatabase;
    private PTS_DBFilterField.eFilterType m_eUpdateFilterType;
    private Vector<PTS_DBFilterField> m_aUpdateFilters;
    protected TPC_SyncSession m_pSyncSession;
    private TPC_SyncSessionMgr m_pSyncSessionMgr;
    private Boolean m_bIsTPCLiveSync = false;
    private String m_sTPCLiveGridID = "";
    private PTS_Dialog m_pDialog;

    //Public Properties
    public void setDialog(PTS_Dialog pDialog) {
        m_pDialog = pDialog;
    }

    public void setDialogMsg(String sVal) {
        if (m_pDialog != null) {
            m_pDialog.setMessage(sVal);
        }
    }

    public void setRecordsPerMsg(int nPerMsg) {
        m_nRecordsPerMsg = nPerMsg;
    }

    public int getRecordsPerMsg() {
        return m_nRecordsPerMsg;
    }

    public void setRecordsInMsg(int nInMsg) {
        m_nRecordsInMsg = nInMsg;
    }

    public int getRecordsInMsg() {
        return m_nRecordsInMsg;
    }

    public void setSyncSessionMgr(TPC_SyncSessionMgr oMgr) {
        m_pSyncSessionMgr = oMgr;
    }

    public void setSyncSession(TPC_SyncSession oSession) {
        m_pSyncSession = oSession;
    }

    public TPC_SyncSession getSyncSession() {
        if (m_pSyncSession == null && m_pSyncSessionMgr != null) {
            m_pSyncSession = m_pSyncSessionMgr.getSessionByIndex(m_nSessionIndex);
        }

        return m_pSyncSession;
    }

    public void setAppendIfNotFound(Boolean bState) {
        m_bAppendIfNotFound = bState;
    }

    public Boolean getAppendIfNotFound() {
        return m_bAppendIfNotFound;
    }

    public void setTPDataTableType(int nState) {
        m_eTPDataTableType = eTPC_TPDataTableType.fromInt(nState);
    }

    public void setTPDataTableType(eTPC_TPDataTableType eVal) {
        m_eTPDataTableType = eVal;
    }

    public eTPC_TPDataTableType getTPDataTableType() {
        return m_eTPDataTableType;
    }

    public void setSessionIndex(int nIndex) {
        m_nSessionIndex = nIndex;
    }

    public int getSessionIndex() {
        return m_nSessionIndex;
    }

    public void setDropDownIndex(int nIndex) {
        m_nDDFieldIndex = nIndex;
    }

    public int getDropDownIndex() {
        return m_nDDFieldIndex;
    }

    public void setTotalRecordsCount(int nCnt) {
        m_nTotalRecords = nCnt;
    }

    public int getTotalRecordsCount() {
        return m_nTotalRecords;
    }

    public void setSyncFields(Vector<PTS_DBField> vFields) {
        m_aSyncFields = vFields;
    }

    public Vector<PTS_DBField> getSyncFields() {
        if (m_aSyncFields== null)
            m_aSyncFields = new Vector<PTS_DBField>();

        return m_aSyncFields;
    }

    public void setIsTPCLiveSync(Boolean bVal) {
        m_bIsTPCLiveSync = bVal;
    }

    public Boolean getIsTPCLiveSync() {
        return  m_bIsTPCLiveSync;
    }

    public void setTPCLiveGridID(String strID) {
        m_sTPCLiveGridID = strID;
    }

    public String getTPCLiveGridID() {
        return m_sTPCLiveGridID;
    }

    private Boolean _addField(PTS_TPDBField field) {
        Boolean bReturn = false;

        try {
            bReturn =  getSyncFields().add(field);
        } catch(Exception e) {
            bReturn = false;
        }

        return bReturn;
    }

    public void setDataFilterType(String sType) {
        setUpdateFilterType(PTS_DBFilterField.eFilterType.fromString(sType));
    }

    public void setUpdateFilterType(int nType) {
        setUpdateFilterType(PTS_DBFilterField.eFilterType.fromInt(nType));
    }

    public void setUpdateFilterType(PTS_DBFilterField.eFilterType eType) {
        m_eUpdateFilterType = eType;
    }

    public PTS_DBFilterField.eFilterType getUpdateFilterType() {
        return m_eUpdateFilterType;
    }

    public Vector<PTS_DBFilterField> getUpdateFilters() {
        if (m_aUpdateFilters == null)
            m_aUpdateFilters = new Vector<PTS_DBFilterField>();

        return m_aUpdateFilters;
    }

    public void setTPDatabase(PTS_TPDB pDB) {
        m_pTPDatabase = pDB;
    }

    protected PTS_TPDB _getTPDatabase() {
        return m_pTPDatabase;
    }

    public void setDBResultSet(Cursor cNew) {
        m_dbResultSet = cNew;
    }

    protected Cursor _getDBResultSet() {
        return m_dbResultSet;
    }

    //Constructor
    public TPCMsg_DataRecords() {
        super();
        m_nRecordsInMsg = -1;
        m_nRecordsPerMsg = 0;
        m_bAppendIfNotFound = false;
        m_eTPDataTableType = eTPC_TPDataTableType.edtSession;
        m_nSessionIndex = 0;
        m_nDDFieldIndex = -1;
        m_nTotalRecords = 0;
        m_dbResultSet = null;
        m_pTPDatabase = null;
        m_eUpdateFilterType = PTS_DBFilterField.eFilterType.eftAnd;
        m_aUpdateFilters = null;
        m_pSyncSession = null;
        m_pSyncSessionMgr = null;
        m_pDialog = null;

        _setMsgType(eTPC_MsgType.eData);
        _setMsgID(eTPC_MsgID.eDataRecords);
    }

    //Methods
    @Override
    public Boolean createMsg() {
        Boolean bSuccess = false;

        try {
            XmlSerializer serializer = _initAndCreateXMLMsgRootNode();

            //Begin msg data
            serializer.startTag(null, TPC_XML_ELE_MSGDATA);

            //Begin options
            serializer.startTag(null, TPC_XML_ELE_OPTIONS);

            serializer.startTag(null, TPC_XML_ELE_DATATABLETYPE);
            serializer.text(Integer.toString(getTPDataTableType().ordinal()));
            serializer.endTag(null, TPC_XML_ELE_DATATABLETYPE);

            serializer.startTag(null, TPC_XML_ELE_SESSIONINDEX);
            serializer.text(Integer.toString(getSessionIndex()));
            serializer.endTag(null, TPC_XML_ELE_SESSIONINDEX);

            serializer.startTag(null, TPC_XML_ELE_DDFIELDINDEX);
            serializer.text(Integer.toString(getDropDownIndex()));
            serializer.endTag(null, TPC_XML_ELE_DDFIELDINDEX);

            _addSyncFieldsToMsg(serializer, false);

            //Add records
            _addRecordsToMsg(serializer);

            //End options
            serializer.endTag(null, TPC_XML_ELE_OPTIONS);

            //End msg data
            serializer.endTag(null, TPC_XML_ELE_MSGDATA);
            serializer.endTag(null, TPC_XML_ELE_MSG);
            serializer.endDocument();
            serializer.flush();
            _getXmlOutputStream().close();

            //assign string to msg
            _setRawMsg(_getXmlOutputStream());
            bSuccess = true;
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "createMsg: Exception: " + e.getMessage());
        }

        return bSuccess;
    }

    protected void _addSyncFieldsToMsg(XmlSerializer serializer, boolean bIncludeFieldIndex) {
        if (serializer == null) {
            return;
        }

        try {
            //begin fields
            serializer.startTag(null, TPC_XML_ELE_FIELDS);

            for (PTS_DBField each : getSyncFields()) {
                if (each == null) {
                    continue;
                }

                if (getSyncSession() != null) {
                    PTS_TPDBField oField = getSyncSession().getFieldByFieldIndex(each.getFieldIndex());
                    if (oField != null) {
                        if (!oField.getIncludeInSubmit()) {
                            continue;
                        }
                    }
                }

                //begin field
                serializer.startTag(null, TPC_XML_ELE_FIELDNAME);

                //Assign value
                String sName = each.getDisplayName();
                if (sName == null || sName.isEmpty()) {
                    sName = each.getName();
                }

                if (getSyncSession() != null) {
                    PTS_TPDBField oField = getSyncSession().getFieldByFieldIndex(each.getFieldIndex());
                    if (oField != null) {
                        if (!oField.getIncludeInSubmit()) {
                            continue;
                        }

                        PTS_TPDBField.eTPDBFieldType eType = oField.getTPFieldType();
                        if (bIncludeFieldIndex) {
                            serializer.attribute(null, TPC_XML_ATTRIB_FIELDINDEX, Integer.toString(each.getFieldIndex()));
                        }
                    }
                }

                serializer.text(sName);
                serializer.endTag(null, TPC_XML_ELE_FIELDNAME);
            }

            //end fields
            serializer.endTag(null, TPC_XML_ELE_FIELDS);
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "_addSyncFieldsToMsg: Exception: " + e.getMessage());
        }
    }

    protected void _addRecordsToMsg(XmlSerializer serializer) {
        if (serializer == null) {
            return;
        }

        try {
            //begin records
            serializer.startTag(null, TPC_XML_ELE_RECORDS);

            //Add recordsinmsg
            serializer.attribute(null, TPC_XML_ATTRIB_RECORDSINMSG, Integer.toString(getRecordsInMsg()));

            //add records
            int nCount = 0;
            while (!_getDBResultSet().isAfterLast()) {

                //begin record
                serializer.startTag(null, TPC_XML_ELE_RECORD);
                for (PTS_DBField each : getSyncFields()) {
                    if (each == null) {
                        continue;
                    }

                    if (getSyncSession() != null) {
                        PTS_TPDBField oField = getSyncSession().getFieldByFieldIndex(each.getFieldIndex());
                        if (oField != null) {
                            if (!oField.getIncludeInSubmit()) {
                                continue;
                            }
                        }
                    }

                    //Prepare field
                    int nColIndex = 0;
                    String sData = "";
                    Boolean bCanSendData = false;
                    Boolean bIsCDATA = false;

                    try {
                        nColIndex = _getDBResultSet().getColumnIndex(each.getName());
                        sData = _getDBResultSet().getString(nColIndex);

                        if (m_pSyncSession != null) {
                            PTS_TPDBField oField = m_pSyncSession.getFieldByFieldIndex(each.getFieldIndex());
                            if (oField != null && (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage
                                    || oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature)) {
                                //Image and signature data is read from the blob table
                                bIsCDATA = true;
                                String sRecID = _getDBResultSet().getString(_getDBResultSet().getColumnIndex(PTS_TPDB.STR_FIELDNAME_RECID));
                                sData = _getTPDatabase().getBlobForKeyAndField(PTS_TPDB._getSessionBlobTableName(getSyncSession().getIndex(), m_bIsTPCLiveSync), sRecID, oField.getFieldIndex());

                                if (sData != null && !sData.equals("null") && !sData.equals("") && sData.length() > 0) {
                                    bCanSendData = true;
                                } else {
                                    sData = "";
                                }
                            }
                        }
                    } catch (Exception e) {
                        sData = "";
                        Log.d(STR_LOG_TAG, "createMsg: exception " + e.getMessage());
                    }

                    if (sData == null) {
                        sData = "";
                    }

                    //Start field
                    serializer.startTag(null, TPC_XML_ELE_FIELD);

                    if (bIsCDATA) {
                        if (getSyncSession() != null) {
                            PTS_TPDBField oField = getSyncSession().getFieldByFieldIndex(each.getFieldIndex());
                            if (oField != null) {
                                PTS_TPDBField.eTPDBFieldType eType = oField.getTPFieldType();
                                serializer.attribute(null, TPC_XML_ATTRIB_DATATYPE, Integer.toString(PTS_TPDBField.eTPDBFieldType.toTPInt(eType)));
                            }
                        }

                        if (bCanSendData) {
                            serializer.cdsect(sData);
                        }
                    } else {
                        try {
                            serializer.text(sData.replaceAll(xml10pattern, ""));
                        } catch (Exception e) {
                            //skip values that cannot be written
                        }
                    }

                    serializer.endTag(null, TPC_XML_ELE_FIELD);
                }

                serializer.endTag(null, TPC_XML_ELE_RECORD);
                nCount++;
                _getDBResultSet().moveToNext();

                if (nCount >= getRecordsPerMsg()) {
                    break;
                }
            }

            //Set count in msg
            setRecordsInMsg(nCount);

            //end records
            serializer.endTag(null, TPC_XML_ELE_RECORDS);
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "_addRecordsToMsg: Exception: " + e.getMessage());
        }
    }

    @Override
    public Boolean processMsg() {
        Boolean bSuccess = true;  //presume success
        Boolean bInRecord = false;
        Boolean bExistingRecord = false;
        Boolean bUpdateField = false;
        Boolean bDeleteField = false;

        int nType;
        XmlPullParser xmlParser;
        int nFieldIndex_Record = -1;
        Vector<Integer> aFilledFields = new Vector<Integer>();
        String sTagName = "";
        PTS_TPDBField ddField = null;
        PTS_DBFilterField dbFilterField = null;
        Vector<PTS_DBField> blobFields = null;

        PTS_TPDB oDB = null;

        try {
            xmlParser = _getPullParserForMsg();

            //Get database
            oDB = _getTPDatabase();
            if (oDB != null) {
                oDB.getSQLDatabase().setDisableDBCloseWriter(true);
                oDB.getSQLDatabase().getPTSDBWriter();
            }

            nType = xmlParser.getEventType();
            getSyncFields().clear();
            while (nType != XmlPullParser.END_DOCUMENT) {
                if (nType == XmlPullParser.START_TAG) {
                    sTagName = xmlParser.getName();
                    if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FIELDNAME)) {
                        ddField = new PTS_TPDBField();
                        dbFilterField = null;
                        try {
                            ddField.setFieldIndex(Integer.parseInt(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FIELDINDEX)));
                            ddField.setFieldType(PTS_DBField.eDBFieldType.ftString);
                            ddField.setDataType(PTS_DBField.eDBDataType.dtGeneral);
                            if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                                ddField.setName(PTS_TPDB.STR_FIELDNAME_SESSIONDATAFIELDPREFIX + Integer.toString(ddField.getFieldIndex() + 1));
                                ddField.setDisplayName(xmlParser.getText());
                                _addField(ddField);
                            } else {
                                ddField.setName("n/a");
                            }

                            boolean bIsUpdateField = Boolean.parseBoolean(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_UPDATEFIELD));
                            if (bIsUpdateField) {
                                bUpdateField = true;
                            }

                            boolean bIsDeleteField = Boolean.parseBoolean(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_DELETEFIELD));
                            if (bIsDeleteField) {
                                bDeleteField = true;
                            }

                            //Update and delete fields are used as record filters
                            if (bIsUpdateField || bIsDeleteField) {
                                dbFilterField = new PTS_DBFilterField();
                                dbFilterField.setFieldIndex(ddField.getFieldIndex());
                                if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                                    dbFilterField.setName(ddField.getName());
                                    getUpdateFilters().add(dbFilterField);
                                } else {
                                    dbFilterField.setName("n/a");
                                }
                            }
                        } catch (Exception e) {
                            ddField.setFieldIndex(-1);
                        }
                    } else if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FIELD)) {
                        try {
                            nFieldIndex_Record = Integer.parseInt(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_FIELDINDEX));
                        } catch (Exception e) {
                            Log.d(STR_LOG_TAG, "processMsg: Error parsing record field index(setting to -1): " + e.getMessage());
                            nFieldIndex_Record = -1;
                        }
                    } else if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_RECORDS)) {
                        try {
                            setRecordsInMsg(Integer.parseInt(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_RECORDSINMSG)));
                        } catch (Exception e) {
                            setRecordsInMsg(0);
                            Log.d(STR_LOG_TAG, "processMsg: Error parsing RECORDS_IN_MSG attribute (setting to 0): " + e.getMessage());
                        }

                        try {
                            setTotalRecordsCount(Integer.parseInt(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_RECORDCOUNT)));
                        } catch (Exception e) {
                            setTotalRecordsCount(-1);
                            Log.d(STR_LOG_TAG, "processMsg: Error parsing RECORDCOUNT attribute (setting to -1): " + e.getMessage());
                        }

                        try {
                            setAppendIfNotFound(Boolean.parseBoolean(xmlParser.getAttributeValue(null, TPC_XML_ATTRIB_APPENDIFNOTFOUND)));
                        } catch (Exception e) {
                            setAppendIfNotFound(false);
                            Log.d(STR_LOG_TAG, "processMsg: Error parsing APPEND_IF_NOT_FOUND attribute (setting to false): " + e.getMessage());
                        }
                    } else if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_RECORD)) {
                        blobFields = new Vector<PTS_DBField>();

                        //Clear existing field values
                        for (PTS_DBField each : getSyncFields()) {
                            if (each == null) {
                                continue;
                            }

                            each.setValue("");
                        }

                        for (PTS_DBFilterField each : getUpdateFilters()) {
                            if (each == null) {
                                continue;
                            }

                            each.setValue("");
                        }

                        bInRecord = true;
                        nFieldIndex_Record = -1;
                    } else if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_UPDATEFIELDS)) {
                        bExistingRecord = true;
                    }
                } else if (nType == XmlPullParser.END_TAG) {
                    if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_RECORD)) {
                        if (oDB == null) {
                            return false;
                        }

                        if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                            oDB.createSessionTable(getSessionIndex(), getIsTPCLiveSync(), getTPCLiveGridID());
                        } else {
                            oDB.createSessionDropDownTable(getSessionIndex(), getDropDownIndex(), getIsTPCLiveSync());
                        }

                        //Determine if we should just update a rec or add a new rec
                        Boolean bUpdate = false;
                        if (!getIsTPCLiveSync()) {
                            if (getUpdateFilters() != null && getUpdateFilters().size() > 0) {
                                //Update the existing record matched by the filters
                                bUpdate = true;
                            }
                        } else {
                            bUpdate = false;
                        }

                        Boolean bGotUpdate = false;
                        Boolean bBlobsSaved = false;

                        if (bUpdate) {
                            int nCnt = -1;
                            if (getTPDataTableType() != eTPC_TPDataTableType.edtSession) {
                                nCnt = oDB.getRecordCount(PTS_TPDB._getSessionDropDownTableName(getSessionIndex(), getDropDownIndex(), getIsTPCLiveSync()), getUpdateFilters(), getUpdateFilterType());
                            } else {
                                nCnt = oDB.getRecordCount(PTS_TPDB._getSessionTableName(getSessionIndex(), getIsTPCLiveSync(), getTPCLiveGridID()), getUpdateFilters(), getUpdateFilterType());
                            }
                            if (nCnt > 0) {
                                if (bUpdateField) {
                                    Vector<Vector<PTS_DBField>> data = null;
                                    if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                                        data = new Vector<Vector<PTS_DBField>>();
                                        for (int i = 0, size = blobFields.size(); i < size; i++) {
                                            PTS_DBField blob = blobFields.get(i);
                                            if (blob == null) {
                                                continue;
                                            }

                                            Vector<PTS_DBField> fieldsAndValues = new Vector<PTS_DBField>();
                                            PTS_DBField pBlobFieldIndex = new PTS_DBField();
                                            pBlobFieldIndex.setName(PTS_TPDB.STR_FIELDNAME_BLOBFIELDINDEX);
                                            pBlobFieldIndex.setValue(blob.getFieldIndex());

                                            fieldsAndValues.add(pBlobFieldIndex);
                                            fieldsAndValues.add(blob);
                                            data.add(fieldsAndValues);
                                        }

                                        bGotUpdate = oDB.updateSessionData(getSessionIndex(), getSyncFields(), getUpdateFilters(), getUpdateFilterType(), false, -1, -1, null, data, false, false);
                                    } else {
                                        bGotUpdate = oDB.updateDropDownData(getSessionIndex(), getDropDownIndex(), getSyncFields(), getUpdateFilters(), getUpdateFilterType(), getIsTPCLiveSync());
                                    }

                                    //Blob data was passed along with the update
                                    bBlobsSaved = bGotUpdate;
                                } else if (bDeleteField) {
                                    if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                                        oDB.deleteSessionData(getSessionIndex(), getUpdateFilters(), getUpdateFilterType(), false, null);
                                    } else {
                                        oDB.deleteDropDownData(getSessionIndex(), getDropDownIndex(), getUpdateFilters(), getUpdateFilterType(), getIsTPCLiveSync());
                                    }

                                    bGotUpdate = true;
                                }
                            }
                        }

                        long lRawResult = -1;
                        if (!bGotUpdate && (!bUpdate || getAppendIfNotFound())) {
                            //Post data
                            if (getTPDataTableType() == eTPC_TPDataTableType.edtSession) {
                                if (getTPDataTableType() == eTPC_TPDataTableType.edtSession && getIsTPCLiveSync()) {
                                    if (getUpdateFilters() != null && getUpdateFilters().size() > 0) {

                                        Iterator<PTS_DBFilterField> iter = getUpdateFilters().iterator();
                                        JSONArray oValues = new JSONArray();

                                        while (iter.hasNext()) {
                                            PTS_DBFilterField currentField = iter.next();
                                            if (currentField == null) {
                                                continue;
                                            }

                                            JSONObject oValue = new JSONObject();
                                            oValue.put("name", currentField.getName());
                                            oValue.put("f_idx", currentField.getFieldIndex());
                                            oValue.put("value", currentField.getValue());
                                            oValue.put("operator", "=");
                                            oValues.put(oValue);
                                        }

                                        PTS_TPDBField oField = new PTS_TPDBField();
                                        oField.setName(PTS_TPDB.STR_FIELDNAME_LIVEROW_KEYDATA);
                                        oField.setValue(oValues.toString());
                                        _addField(oField);
                                    }
                                }

                                lRawResult = oDB.postSessionData(getSessionIndex(), getSyncFields(), getIsTPCLiveSync(), getTPCLiveGridID());
                            } else {
                                lRawResult = oDB.postDropDownData(getSessionIndex(), getDropDownIndex(), getSyncFields(), getIsTPCLiveSync());
                            }

                            bGotUpdate = lRawResult != -1;
                        }

                        if (!bGotUpdate) {
                            Log.d(STR_LOG_TAG, "processMsg: Error posting data.");
                        } else {
                            if (!bBlobsSaved) {
                                //Post the blob data of this record
                                for (int i = 0, size = blobFields.size(); i < size; i++) {
                                    PTS_DBField blob = blobFields.get(i);
                                    if (blob == null) {
                                        continue;
                                    }

                                    Vector<PTS_DBField> fieldsAndValues = new Vector<PTS_DBField>();

                                    PTS_DBField rID = new PTS_DBField();
                                    rID.setName(PTS_TPDB.STR_FIELDNAME_BLOBKEY);
                                    rID.setValue(lRawResult);
                                    fieldsAndValues.add(rID);

                                    PTS_DBField pBlobFieldIndex = new PTS_DBField();
                                    pBlobFieldIndex.setName(PTS_TPDB.STR_FIELDNAME_BLOBFIELDINDEX);
                                    pBlobFieldIndex.setValue(blob.getFieldIndex());
                                    fieldsAndValues.add(pBlobFieldIndex);
                                    fieldsAndValues.add(blob);

                                    if (!oDB.postBlobData(getSessionIndex(), fieldsAndValues, getIsTPCLiveSync())) {
                                        Log.d(STR_LOG_TAG, "No Blob posted");
                                    }
                                }
                            }
                        }

                        sTagName = "";
                    } else if (xmlParser.getName().equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_UPDATEFIELDS)) {
                        bExistingRecord = false;
                        sTagName = "";
                    } else {
                        sTagName = "";
                    }
                } else if (nType == XmlPullParser.TEXT) {
                    //Get field value
                    if (sTagName.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FIELDNAME)) {
                        try {
                            if (getTPDataTableType() == eTPC_TPDataTableType.edtDropDown && ddField != null) {
                                //We are a drop down, assign result field
                                ddField.setName(xmlParser.getText());
                                ddField.setDisplayName(ddField.getName());
                                _addField(ddField);

                                //If this field is a filter, add it to the filters collection
                                if (dbFilterField != null) {
                                    dbFilterField.setName(ddField.getName());
                                    getUpdateFilters().add(dbFilterField);
                                }
                            }
                        } catch (Exception e) {
                            //ignore fields that cannot be assigned
                        }
                    } else if (sTagName.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_FIELD)) {
                        if (bExistingRecord) {
                            //Fill the matching filter value by field index
                            for (PTS_DBField each : getUpdateFilters()) {
                                if (each == null) {
                                    continue;
                                }

                                if (each.getFieldIndex() == nFieldIndex_Record) {
                                    each.setValue(xmlParser.getText());
                                    aFilledFields.add(nFieldIndex_Record);
                                    break;
                                }
                            }
                        } else if (bInRecord) {
                            //Fill the matching field value by field index
                            for (PTS_DBField each : getSyncFields()) {
                                if (each == null) {
                                    continue;
                                }

                                if (each.getFieldIndex() == nFieldIndex_Record) {
                                    PTS_TPDBField oField = null;
                                    if (this.getSyncSession() != null) {
                                        oField = this.getSyncSession().getFieldByFieldIndex(nFieldIndex_Record);
                                    }

                                    if (oField != null && (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature || oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage)) {
                                        String sData = xmlParser.getText();
                                        if (sData.length() > 0) {
                                            PTS_DBField blob = new PTS_DBField();
                                            blob.setFieldIndex(nFieldIndex_Record);
                                            blob.setValue(sData);
                                            blob.setName("blob");
                                            blobFields.add(blob);

                                            PTS_DBField pBlobFieldIndex = new PTS_DBField();
                                            pBlobFieldIndex.setName(PTS_TPDB.STR_FIELDNAME_BLOBFIELDINDEX);
                                            pBlobFieldIndex.setValue(nFieldIndex_Record);

                                            if (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature) {
                                                each.setValue("(Signature Exists)");
                                            } else if (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage) {
                                                each.setValue("[*BLOB*]");
                                            }
                                        } else {
                                            if (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature) {
                                                each.setValue("(tap to sign)");
                                            } else if (oField.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage) {
                                                each.setValue("[*blob*]");
                                            }
                                        }
                                    } else {
                                        each.setValue(xmlParser.getText());
                                    }

                                    break;
                                }
                            }
                        }
                    } else //get result field
                        if (sTagName.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_DATATABLETYPE)) {
                            try {
                                setTPDataTableType(Integer.parseInt(xmlParser.getText()));
                            } catch (Exception e) {
                                setTPDataTableType(eTPC_TPDataTableType.edtSession);
                            }
                        } else if (sTagName.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_SESSIONINDEX)) {
                            try {
                                setSessionIndex(Integer.parseInt(xmlParser.getText()));
                            } catch (Exception e) {
                                setSessionIndex(-1);
                            }
                        } else if (sTagName.equalsIgnoreCase(TPCMsg_DataRequest.TPC_XML_ELE_DDFIELDINDEX)) {
                            try {
                                setDropDownIndex(Integer.parseInt(xmlParser.getText()));
                            } catch (Exception e) {
                                setDropDownIndex(-1);
                            }
                        }
                }

                nType = xmlParser.next();
            }
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "processMsg: Exception: " + e.getMessage());
            bSuccess = false;
        } finally {
            if (oDB != null) {
                oDB.getSQLDatabase().setDisableDBCloseWriter(false);
                oDB.getSQLDatabase().closePTSDBWriter();
            }
        }

        return bSuccess;
    }
}
