/*
 * Builds an outgoing delete-data message as part of the sync-request family. It uses the same type
 * and ID as the delete-data request parsed by TPCMsg_DeleteData. The body holds the profile ID,
 * the process ID, the session index and then the filters written by the sync-request helper, all
 * inside msgdata. processMsg only prepares the parser.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_LiveDeleteRecord extends TPCMsg_SyncRequest {

	// Log Tag
	protected static String STR_LOG_TAG = "TPCMsg_LiveDeleteRecord";
	//	====	Static Members	====
	private static String TPC_XML_ELE_SYNCREQUESTPROFILEID = "prof_id";
	private static String TPC_XML_ELE_SYNCREQUESTPROCESSID = "proc_id";
	private static String TPC_XML_ELE_SESSIONIDX = "s_idx";

	//	=========	Private Members	=================================
	private int m_nSessionIndex = -1;
	private int m_nResult = 0;

	public TPCMsg_LiveDeleteRecord() {
		_setMsgType(TPCMsg_Base.eTPC_MsgType.eData);
		_setMsgID(TPCMsg_Base.eTPC_MsgID.eDeleteData);
	}

	// =======================================
	// ====	Class Methods	====
	// =======================================	
	public void setSessionIndex (int nSessionIndex){
		m_nSessionIndex = nSessionIndex;
	}

	public int getSessionIndex(){
		return m_nSessionIndex;
	}

    public int getResult() {
        return m_nResult;
    }

    // *****************
    // ** Base Methods **
    // *****************

    public Boolean createMsg() {
        Boolean bResult = Boolean.valueOf(false);

        try {
            XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();

            //	****	<msgdata>
            xmlSerializer.startTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);

            //****	Create SyncRequest Common Nodes
            xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);
                // Profile and process IDs come from the inherited sync-request getters and are
                // written as decimal text.
                xmlSerializer.text(Integer.toString(getProfileID()));
            xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROFILEID);

            xmlSerializer.startTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
                xmlSerializer.text(Integer.toString(getProcessID()));
            xmlSerializer.endTag(null, TPC_XML_ELE_SYNCREQUESTPROCESSID);
            //****	END: Create SyncRequest Common Nodes


            //****	Create SessionIndex
            xmlSerializer.startTag(null, TPC_XML_ELE_SESSIONIDX);
                xmlSerializer.text(Integer.toString(getSessionIndex()));
            xmlSerializer.endTag(null, TPC_XML_ELE_SESSIONIDX);
            //****	END: Create SessionIndex


            //	Create: Filters	****
            _addSyncFilters(xmlSerializer);

            //	</msgdata>	****
            xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);

            //	</msg>
            xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSG);
            xmlSerializer.endDocument();

            //	Close the Stream
            xmlSerializer.flush();
            // Flushing before closing makes sure all serialized bytes are in the stream before it
            // is stored as the raw message.
            _getXmlOutputStream().close();

            _setRawMsg(_getXmlOutputStream());
            bResult = Boolean.valueOf(true);
        } catch (Exception ex) {
            bResult = Boolean.valueOf(false);
            Log.d(STR_LOG_TAG, "createMsg: Exception: " + ex.getMessage());
        }

        return bResult;
    }

    public Boolean processMsg() {
        Boolean bResult = Boolean.valueOf(false);

        try {
            // Only the parser is set up; the message has no content to process
            _getPullParserForMsg();

            // True only tells that a parser could be created for the message; no fields are read
            // or changed.
            bResult = Boolean.valueOf(true);

        } catch (Exception ex) {
            bResult = Boolean.valueOf(false);
            Log.d(STR_LOG_TAG, "processMsg: Exception: " + ex.getMessage());

        }

        return bResult;

    }
}
