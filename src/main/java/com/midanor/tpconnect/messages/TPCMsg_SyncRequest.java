/*
 * Builds the outgoing request that starts a sync for one profile and process. Callers set the IDs,
 * the filter list and its combine type, and the override fields, and add row limits with
 * addSyncLimit. createMsg then writes, inside msgdata, iscradled, prof_id and proc_id, followed by
 * optional filters, limits and field overrides in that order. Each optional section is written
 * only when its list is non-null and non-empty. Each helper catches and logs its own exceptions
 * rather than passing them to createMsg.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDBField;
import com.midanor.tpconnect.TPC_SyncFilter;
import com.midanor.tpconnect.TPC_SyncLimit;
import com.midanor.tpconnect.TPC_SyncOverrideField;

import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_SyncRequest extends TPCMsg_Base {
    protected static String STR_LOG_TAG = "TPCMsg_BeginSyncRequest";

    private static String TPC_XML_ELE_ISCRADLED = "iscradled";
    private static String TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
    private static String TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
    private static String TPC_XML_ATTRIB_SYNCREQUESTSTARTROW = "sr";
    private static String TPC_XML_ATTRIB_SYNCREQUESTROWCOUNT = "rc";
    private static String TPC_XML_ELE_FILTERS = "filters";
    private static String TPC_XML_ATTRIB_FILTERTYPE = "flt_type";
    private static String TPC_XML_ELE_FILTER = "filter";
    private static String TPC_XML_ATTRIB_FILTERID = "flt_id";
    private static String TPC_XML_ATTRIB_FILTER_FIELDINDEX = "f_idx";
    private static String TPC_XML_ATTRIB_FILTER_FILTEROP = "flt_op";
    private static String TPC_XML_ELE_SYNCREQUESTLIMITS = "lms";
    private static String TPC_XML_ELE_SYNCREQUESTLIMIT = "lm";

    private static String TPC_XML_ELE_SYNCFIELD_OVERRIDES = "fld_ovrds";
    private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE = "fld_ovrd";
    private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD = "fn";
    private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELDIDX = "f_idx";

    /**
     * Starts false and is written as the iscradled text through Boolean.toString.
     */
    private Boolean m_bIsCradled;

    /**
     * Both IDs start at -1 and are sent as "-1" unless set before createMsg.
     */
    private int m_nProfileID;
    private int m_nProcessID;

    /**
     * Sent as the enum ordinal, so reordering the eFilterType constants changes the number written
     * to flt_type.
     */
    private PTS_DBFilterField.eFilterType m_eFilterType;
    /**
     * The setters store the caller's Vector itself, so later changes made by the caller before
     * createMsg appear in the message.
     */
    private Vector<TPC_SyncFilter> m_aSyncFilterList;
    private Vector<TPC_SyncLimit> m_aSyncLimits;
    private Vector<TPC_SyncOverrideField> m_aSyncOverrideFields;

    public TPCMsg_SyncRequest() {
        super();

        m_bIsCradled = false;
        m_nProfileID = -1;
        m_nProcessID = -1;
        m_eFilterType = PTS_DBFilterField.eFilterType.eftAnd;
        m_aSyncFilterList = null;
        m_aSyncLimits = null;
        m_aSyncOverrideFields = null;

        _setMsgType(eTPC_MsgType.eSystem);
        _setMsgID(eTPC_MsgID.eBeginSyncRequest);
    }

    public void setProfileID(int nProfileID) {
        m_nProfileID = nProfileID;
    }

    public int getProfileID() {
        return m_nProfileID;
    }

    public void setProcessID(int nProcessID) {
        m_nProcessID = nProcessID;
    }

    public int getProcessID() {
        return m_nProcessID;
    }

    public Boolean getIsCradled() {
        return m_bIsCradled;
    }

    public PTS_DBFilterField.eFilterType getFilterType() {
        return m_eFilterType;
    }

    public void setFilterType(PTS_DBFilterField.eFilterType eft) {
        m_eFilterType = eft;
    }

    public void setSyncFilters(Vector<TPC_SyncFilter> aSyncFilterList) {
        m_aSyncFilterList = aSyncFilterList;
    }

    public Vector<TPC_SyncFilter> getSyncFilters() {
        return m_aSyncFilterList;
    }

    public void setSyncLimits(Vector<TPC_SyncLimit> aLimits) {
        m_aSyncLimits = aLimits;
    }

    /**
     * Created on first access so addSyncLimit can append without a prior setSyncLimits. The filter
     * and override getters do not do this and may return null.
     */
    public Vector<TPC_SyncLimit> getSyncLimits() {
        if (m_aSyncLimits == null) {
            m_aSyncLimits = new Vector<TPC_SyncLimit>();
        }
        return m_aSyncLimits;
    }

    public Vector<TPC_SyncOverrideField> getSyncOverrideFields() {
        return m_aSyncOverrideFields;
    }

    public void setSyncOverrideFields(Vector<TPC_SyncOverrideField> aOverrideFields) {
        m_aSyncOverrideFields = aOverrideFields;
    }

    /**
     * For example, addSyncLimit(3, 7, 100, 50) is later written as <lm prof_id="3" proc_id="7"
     * sr="100" rc="50"/>. If building the limit throws, it is logged and not added.
     */
    public void addSyncLimit(int nProfileID, int nProcessID, int nStartRow, int nRowCount)
    {
        try
        {
            TPC_SyncLimit syncLimit = new TPC_SyncLimit();
            syncLimit.setProfileId(nProfileID);
            syncLimit.setProcessId(nProcessID);
            syncLimit.setStartingRow(nStartRow);
            syncLimit.setRowLimit(nRowCount);

            getSyncLimits().add(syncLimit);
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "addSyncLimit: Exception: " + ex.getMessage());
        }
    }

    @Override
    public Boolean createMsg() {
        Boolean bResult = false;

        try {
            // set up basic XML node structure
            XmlSerializer serializer = _initAndCreateXMLMsgRootNode();

            // Every field element below must sit inside msgdata, which is closed just before the
            // root.
            serializer.startTag(null, TPC_XML_ELE_MSGDATA);

            // add iscradled
            serializer.startTag(null, TPC_XML_ELE_ISCRADLED);
            serializer.text(Boolean.toString(getIsCradled()));
            serializer.endTag(null, TPC_XML_ELE_ISCRADLED);

            // add in profile and processid (sync like fields)
            serializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
            serializer.text(Integer.toString(getProfileID()));
            serializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
            serializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
            serializer.text(Integer.toString(getProcessID()));
            serializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);

            // add sync filter information
            _addSyncFilters(serializer);

            // add sync limit information
            _addSyncLimits(serializer);

            // add sync override fields information
            _addSyncOverrides(serializer);

            serializer.endTag(null, TPC_XML_ELE_MSGDATA);

            serializer.endTag(null, TPC_XML_ELE_MSG);

            serializer.endDocument();
            serializer.flush();
            // endDocument and flush come before the stream is closed and handed to _setRawMsg, so
            // buffered serializer output is already in the stream.
            _getXmlOutputStream().close();

            Log.d(STR_LOG_TAG, _getXmlOutputStream().toString());

            _setRawMsg(_getXmlOutputStream());
            bResult = true;
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "createMsg: Exception: " + e.getMessage());
        }

        // bResult is set to true only once the message has been built.
        return bResult;
    }

    /**
     * Writes one filters element carrying flt_type, with one filter child per non-null entry. Each
     * child's attributes hold its profile, process, filter ID, field index and operator code, and
     * its text is the filter value. Null entries are skipped without a placeholder.
     */
    protected void _addSyncFilters(XmlSerializer xs)
    {
        try
        {
            if ((m_aSyncFilterList != null) && (m_aSyncFilterList.size() > 0))
            {
                xs.startTag(null, TPC_XML_ELE_FILTERS);
                // write filters type as attribute
                xs.attribute(null, TPC_XML_ATTRIB_FILTERTYPE, Integer.toString(m_eFilterType.ordinal()));

                for (int i = 0; i < m_aSyncFilterList.size(); i++)
                {
                    TPC_SyncFilter fltCurrent = m_aSyncFilterList.get(i);
                    if (fltCurrent != null)
                    {
                        xs.startTag(null, TPC_XML_ELE_FILTER);
                        xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(fltCurrent.getProfileId()));
                        xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(fltCurrent.getProcessId()));
                        xs.attribute(null, TPC_XML_ATTRIB_FILTERID, Integer.toString(fltCurrent.getFilterId()));
                        xs.attribute(null, TPC_XML_ATTRIB_FILTER_FIELDINDEX, Integer.toString(fltCurrent.getFieldIndex()));
                        // The operator is sent as the number from getOperatorAsHashCode, not as a
                        // name.
                        xs.attribute(null, TPC_XML_ATTRIB_FILTER_FILTEROP, Integer.toString(fltCurrent.getOperatorAsHashCode()));
                        xs.text(fltCurrent.getValue());
                        xs.endTag(null, TPC_XML_ELE_FILTER);

                    }
                }

                xs.endTag(null, TPC_XML_ELE_FILTERS);
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_addSyncFilters: Exception: " + ex.getMessage());
        }
    }


    /**
     * Writes one lms element with an empty lm child per non-null limit, holding its IDs, sr
     * (starting row) and rc (row count). The list is read through the field, so nothing is written
     * unless a limit was added or set.
     */
    protected void _addSyncLimits(XmlSerializer xs)
    {
        try
        {
            if ((m_aSyncLimits != null) && (m_aSyncLimits.size() > 0))
            {
                xs.startTag(null, TPC_XML_ELE_SYNCREQUESTLIMITS);

              for (int i = 0; i < m_aSyncLimits.size(); i++)
                {
                    TPC_SyncLimit syncLimit = m_aSyncLimits.get(i);
                    if (syncLimit != null)
                    {
                        xs.startTag(null, TPC_XML_ELE_SYNCREQUESTLIMIT);
                        xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(syncLimit.getProfileId()));
                        xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(syncLimit.getProcessId()));
                        xs.attribute(null, TPC_XML_ATTRIB_SYNCREQUESTSTARTROW, Integer.toString(syncLimit.getStartingRow()));
                        xs.attribute(null, TPC_XML_ATTRIB_SYNCREQUESTROWCOUNT, Integer.toString(syncLimit.getRowLimit()));
                        xs.endTag(null, TPC_XML_ELE_SYNCREQUESTLIMIT);
                    }
                }

                xs.endTag(null, TPC_XML_ELE_SYNCREQUESTLIMITS);
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_addSyncLimits: Exception: " + ex.getMessage());
        }
    }

    /**
     * Unlike filters and limits, all override fields go under a single fld_ovrd entry tagged with
     * this message's own profile and process IDs. Each field becomes one fn child whose text is
     * the field name.
     */
    protected void _addSyncOverrides(XmlSerializer xs)
    {
        try
        {
            if ((getSyncOverrideFields() != null) && (getSyncOverrideFields().size() > 0))
            {
                xs.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDES);

                // Send all fields under a single override entry for this profile and process
                xs.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE);
                xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(getProfileID()));
                xs.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(getProcessID()));

                for (TPC_SyncOverrideField fld: getSyncOverrideFields())
                {
                    xs.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD);
                    xs.attribute(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELDIDX, Integer.toString(fld.getFieldIndex()));

                    // Determine if field type is in image or signature
                    if ((fld.getFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage) || (fld.getFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature))
                    {
                    	xs.attribute(null, TPC_XML_ATTRIB_DATATYPE, Integer.toString(PTS_TPDBField.eTPDBFieldType.toTPInt(fld.getFieldType())));
                    }

                    xs.text(fld.getFieldName());
                    xs.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD);
                }

                xs.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE);

                xs.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDES);
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_addSyncOverrides: Exception: " + ex.getMessage());
        }
    }
}
