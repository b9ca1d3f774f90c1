/*
 * Builds the outgoing system message that asks to begin a sync, and serializes it as XML in
 * createMsg. Callers set the profile and process IDs, the filter type, and optional filter, limit
 * and field-override lists, then call createMsg. createMsg writes them inside the message-data
 * element under the root opened by the base class helper, then stores the finished bytes as the
 * raw message. The limit list is created on demand, so addSyncLimit works without a prior
 * setSyncLimits. The filter and override lists stay null until set, and a null or empty list adds
 * no section.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.midanor.tpconnect.TPC_SyncFilter;
import com.midanor.tpconnect.TPC_SyncLimit;
import com.midanor.tpconnect.TPC_SyncOverrideField;

import java.util.Vector;

import org.xmlpull.v1.XmlSerializer;

/**
 * System message that starts a sync for a profile/process, optionally
 * carrying filters, row limits and field overrides.
 */

public class TPCMsg_BeginSyncRequest extends TPCMsg_Base  {
	
	
	/**
	 * Tag for every debug log line from this class, including the exceptions swallowed by
	 * addSyncLimit and createMsg.
	 */
	protected static String STR_LOG_TAG = "TPCMsg_BeginSyncRequest";


	/**
	 * BeginSyncRequest XML specific constants
	 */
	private static String   TPC_XML_ELE_ISCRADLED			= "iscradled";
	
	private static String   TPC_XML_ELE_FILTERS 			= "filters";
	private static String	TPC_XML_ELE_FILTER 				= "filter";
	private static String   TPC_XML_ELE_SYNCREQUESTLIMITS	= "lms";
	private static String   TPC_XML_ELE_SYNCREQUESTLIMIT	= "lm";
	
	/**
	 * Besides naming the top-level ID elements, these two constants are reused as attribute names
	 * on each filter, limit and override element.
	 */
	private static String	TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
	private static String	TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
	
	private static String TPC_XML_ELE_SYNCFIELD_OVERRIDES      = "fld_ovrds";
	private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE       = "fld_ovrd";
	/**
	 * Same text as the filter field-index attribute name, and it is written as an attribute
	 * despite the ELE prefix.
	 */
	private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELDIDX = "f_idx";
	private static String TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD    = "fn";

	
	
	
	private static String   TPC_XML_ATTRIB_FILTERID			= "flt_id";
	private static String	TPC_XML_ATTRIB_FILTERTYPE		= "flt_type";
	private static String	TPC_XML_ATTRIB_FILTER_FIELDINDEX = "f_idx";
	private static String	TPC_XML_ATTRIB_FILTER_FILTEROP  = "flt_op";
	
	private static String   TPC_XML_ATTRIB_SYNCREQUESTSTARTROW	= "sr";
	private static String   TPC_XML_ATTRIB_SYNCREQUESTROWCOUNT	= "rc";
	
	
	
	/**
	 * Sent as the text of iscradled via Boolean.toString, so the receiver sees "true" or "false".
	 */
	private Boolean		m_bIsCradled = false;
	
	/**
	 * Stays -1 until set, and createMsg writes the value as it is, so an unset ID goes out as
	 * "-1".
	 */
	private int 		m_nProfileID = -1;
	private int         m_nProcessID = -1;	
	/**
	 * Sent as a number in the flt_type attribute of the filters element, which is only written
	 * when at least one filter is present.
	 */
	private PTS_DBFilterField.eFilterType	m_eFilterType = 
		PTS_DBFilterField.eFilterType.eftAnd;	
	
	//This list may or may not exist at any given time.
	private Vector<TPC_SyncFilter>		m_aSyncFilterList = null;
	/**
	 * Null until setSyncLimits or getSyncLimits runs, and getSyncLimits replaces null with an
	 * empty vector.
	 */
	private Vector<TPC_SyncLimit>       m_aSyncLimits = null; 
	/**
	 * Null unless set, and each entry becomes one fn element under a single fld_ovrd element.
	 */
	private Vector<TPC_SyncOverrideField>  m_aSyncOverrideFields = null; 
	
	public TPCMsg_BeginSyncRequest() {
		super();
		
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eBeginSyncRequest);			
	}
	
	public void setProfileID(int nProfileID) {
	
		m_nProfileID = nProfileID;		
	}
	
	public int getProfileID() {
	
		return m_nProfileID;		
	}	
	
	public void setProcessID(int nProcID) {
	
		m_nProcessID = nProcID;		
	}
	
	public int getProcessID() {
	
		return m_nProcessID;		
	}	
	
	
	public Boolean getIsCradled() {
		
        return m_bIsCradled;	
	}
	
    public PTS_DBFilterField.eFilterType
    getFilterType() {
    
            return m_eFilterType;
    }    

    public void
    setFilterType(PTS_DBFilterField.eFilterType eFilterType) {
    
            m_eFilterType = eFilterType;
    }	
    
	/**
	 * Keeps the caller's vector reference, so changes the caller makes to it afterwards appear in
	 * the next createMsg.
	 */
	public void setSyncFilters(Vector<TPC_SyncFilter> syncFilters) {
	
	    m_aSyncFilterList = syncFilters;
	}
	
	public Vector<TPC_SyncFilter> getSyncFilters() {
	
	    return m_aSyncFilterList;
	}	
	
	public void setSyncLimits(Vector<TPC_SyncLimit> lstSyncLimits) {
	
	    m_aSyncLimits = lstSyncLimits;
	}
	
	/**
	 * Creates an empty vector when none is held, so this never returns null and callers may add to
	 * the result directly, even right after setSyncLimits(null).
	 */
	public Vector<TPC_SyncLimit> getSyncLimits() {
	    
	    if(m_aSyncLimits == null)
	        m_aSyncLimits = new Vector<TPC_SyncLimit>();
	    
	    return m_aSyncLimits;
	}
	
    public Vector<TPC_SyncOverrideField> getSyncOverrideFields()
    {
        return m_aSyncOverrideFields;
    }

    public void setSyncOverrideFields(Vector<TPC_SyncOverrideField> syncOverridefields)
    {
        m_aSyncOverrideFields = syncOverridefields;
    }
	

			
	
   /**
    * Builds one limit from the four values and appends it through getSyncLimits, so the list
    * exists even if none was set. For example, addSyncLimit(3, 7, 100, 50) later serializes as an
    * lm element with prof_id="3" proc_id="7" sr="100" rc="50". Any exception is logged and
    * swallowed, and because the add is the last step, the list is then left unchanged.
    */
   public void addSyncLimit( int profileId, int processId, int startingRow, int rowLimit)
    {
        try
        {
            TPC_SyncLimit syncLimit = new TPC_SyncLimit();
            
            syncLimit.setProfileId(profileId);
            syncLimit.setProcessId(processId);
            syncLimit.setStartingRow(startingRow);
            syncLimit.setRowLimit(rowLimit);
            
            getSyncLimits().add(syncLimit);
            
        }
        catch (Exception eX)
        {
            Log.d(STR_LOG_TAG, "addSyncLimit: Exception: " + eX.getMessage());
            
        }
    }
	
   /**
    * Returns true only when the whole document was written, flushed and stored as the raw message.
    * Any exception along the way is logged and yields false, and the raw message is not replaced.
    */
   @Override
   public Boolean createMsg() {

       Boolean bResults = false;

       try {
           // The helper returns a serializer with the root message element already open, so this
           // method must close both that element and the message-data element before endDocument.
           XmlSerializer xmlOutputSer = _initAndCreateXMLMsgRootNode();

           xmlOutputSer.startTag(null, TPC_XML_ELE_MSGDATA);

           // Is Cradled
           xmlOutputSer.startTag(null, TPC_XML_ELE_ISCRADLED);
           xmlOutputSer.text(getIsCradled().toString());
           xmlOutputSer.endTag(null, TPC_XML_ELE_ISCRADLED);

           // Profile ID
           xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
           xmlOutputSer.text(Integer.toString(getProfileID()));
           xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);

           // Process ID
           xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
           xmlOutputSer.text(Integer.toString(getProcessID()));
           xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);

           // Filters and filter type
           if (m_aSyncFilterList != null && m_aSyncFilterList.size() > 0) {
               xmlOutputSer.startTag(null, TPC_XML_ELE_FILTERS);

               // The ordinal is sent rather than the name, so reordering the enum constants
               // changes this number for the same filter type.
               xmlOutputSer.attribute(null, TPC_XML_ATTRIB_FILTERTYPE,
                                      Integer.toString(m_eFilterType.ordinal()));

               for (int i = 0; i < m_aSyncFilterList.size(); i++) {
                   TPC_SyncFilter currFilter = m_aSyncFilterList.get(i);

                   // Null entries are skipped rather than written as empty elements, so fewer
                   // filter elements than list entries may be sent.
                   if (currFilter != null) {
                       xmlOutputSer.startTag(null, TPC_XML_ELE_FILTER);

                       xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(currFilter.getProfileId()));
                       xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(currFilter.getProcessId()));

                       xmlOutputSer.attribute(null, TPC_XML_ATTRIB_FILTERID,
                                              Integer.toString(currFilter.getFilterId()));
                       xmlOutputSer.attribute(null, TPC_XML_ATTRIB_FILTER_FIELDINDEX,
                                              Integer.toString(currFilter.getFieldIndex()));
                       xmlOutputSer.attribute(null, TPC_XML_ATTRIB_FILTER_FILTEROP,
                                              Integer.toString(currFilter.getOperatorAsHashCode()));

                       // The filter value travels as element text, while the IDs, filter id, field
                       // index and operator are attributes.
                       xmlOutputSer.text(currFilter.getValue());

                       xmlOutputSer.endTag(null, TPC_XML_ELE_FILTER);
                   }

               }

               xmlOutputSer.endTag(null, TPC_XML_ELE_FILTERS);
           }
           
           // Reads the field directly instead of calling getSyncLimits, so serializing does not
           // create an empty list as a side effect.
           if (m_aSyncLimits != null && m_aSyncLimits.size() > 0) {
               xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCREQUESTLIMITS);

               for (int i = 0; i < m_aSyncLimits.size(); i++) {
                   TPC_SyncLimit currSyncLimit = m_aSyncLimits.get(i);

                   // As with filters, null limit entries are dropped from the output.
                   if (currSyncLimit != null) {
                       xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCREQUESTLIMIT);

                       xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(currSyncLimit.getProfileId()));
                       xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(currSyncLimit.getProcessId()));

                       xmlOutputSer.attribute(null,
                                              TPC_XML_ATTRIB_SYNCREQUESTSTARTROW,
                                              Integer.toString(currSyncLimit.getStartingRow()));
                       xmlOutputSer.attribute(null,
                                              TPC_XML_ATTRIB_SYNCREQUESTROWCOUNT,
                                              Integer.toString(currSyncLimit.getRowLimit()));

                       

                       xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCREQUESTLIMIT);
                   }
               }

               xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCREQUESTLIMITS);
           }
           
           // Field overrides
           if (getSyncOverrideFields() != null && getSyncOverrideFields().size() > 0)
           {
                xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDES);
                xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE);
    
                xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROFILEID, Integer.toString(getProfileID()));
                xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCREQUESTPROCESSID, Integer.toString(getProcessID()));
           
                // Each override becomes an fn element with its field index as f_idx and its name
                // as text. For example, index 4 named "qty" gives <fn f_idx="4">qty</fn>.
                for (TPC_SyncOverrideField field : getSyncOverrideFields())
                {
                  xmlOutputSer.startTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD);
                  xmlOutputSer.attribute(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELDIDX,Integer.toString(field.getFieldIndex()));
                  xmlOutputSer.text(field.getFieldName());
                  xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE_FIELD);
                  
                }
   
                xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDE);
                xmlOutputSer.endTag(null, TPC_XML_ELE_SYNCFIELD_OVERRIDES);
           }
               
           //End msg data
           xmlOutputSer.endTag(null, TPC_XML_ELE_MSGDATA);
           //End Msg
           xmlOutputSer.endTag(null, TPC_XML_ELE_MSG);

           // endDocument and flush push any buffered serializer output into the stream before it
           // is closed, so the stored raw message holds the complete document.
           xmlOutputSer.endDocument();
           xmlOutputSer.flush();
           _getXmlOutputStream().close();

           _setRawMsg(_getXmlOutputStream());

           bResults = true;

       } catch (Exception eX) {
           String strMsg = "createMsg: Exception: " + eX.getMessage();

           Log.d(STR_LOG_TAG, strMsg);
       }

       return bResults;
   }

}
