/*
 * Parses the data message that reports the end of a sync. The res element carries the witherrors
 * and success attributes, read into Boolean flags when its start tag is seen. Its text is stored
 * as the result string when the following TEXT event arrives. The parse is a single pass over pull
 * parser events that skips the msg and msgdata wrappers and clears the current element at every
 * end tag.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import com.midanor.lib.general.PTS_GenLib;

import org.xmlpull.v1.XmlPullParser;

public class TPCMsg_SyncComplete extends TPCMsg_Base {
    protected static String STR_LOG_TAG = "TPCMsg_SyncComplete";

    private static String TPC_XML_ELE_SYNCCOMPLETERESULT = "res";
    private static String TPC_XML_ELE_SYNCCOMPLETESUCCESS = "success";
    private static String TPC_XML_ATTRIB_WITHERRORS = "witherrors";

    /**
     * All three fields stay null until a setter or processMsg assigns them, so the getters return
     * null when the reply has no res element.
     */
    private String m_sSyncResultString;
    private Boolean m_bSyncSuccessful;
    private Boolean m_bSyncWithErrors;

    public TPCMsg_SyncComplete() {
        super();
        _setMsgType(eTPC_MsgType.eData);
        _setMsgID(eTPC_MsgID.eSyncComplete);
    }

    public void setSyncResultString(String m_sSyncResultString) {
        this.m_sSyncResultString = m_sSyncResultString;
    }

    public String getSyncResultString() {
        return this.m_sSyncResultString;
    }

    public void setSyncSuccessful(Boolean m_bSyncSuccessful) {
        this.m_bSyncSuccessful = m_bSyncSuccessful;
    }

    public Boolean getSyncSuccessful() {
        return m_bSyncSuccessful;
    }

    public void setSyncWithErrors(Boolean m_bSyncWithErrors) {
        this.m_bSyncWithErrors = m_bSyncWithErrors;
    }

    public Boolean getSyncWithErrors() {
        return this.m_bSyncWithErrors;
    }

    @Override
    public Boolean processMsg() {
        Boolean bResult = false;

        try {
            int nEventType;
            XmlPullParser xpp = _getPullParserForMsg();
            String sCurrentElement = "";

            nEventType = xpp.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT) {
                switch (nEventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSG) || xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSGDATA)) {
                            // Do nothing
                        } else {
                            if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_SYNCCOMPLETERESULT)) {
                                // Attributes must be read here, because XmlPullParser exposes them
                                // only on START_TAG. A missing attribute comes back as null before
                                // it is passed to stringToBool.
                                setSyncWithErrors(PTS_GenLib.stringToBool(xpp.getAttributeValue(null, TPC_XML_ATTRIB_WITHERRORS), false));
                                setSyncSuccessful(PTS_GenLib.stringToBool(xpp.getAttributeValue(null, TPC_XML_ELE_SYNCCOMPLETESUCCESS), false));
                            }

                            // The name is still recorded so the TEXT that follows res reaches the
                            // result-string branch.
                            sCurrentElement = xpp.getName();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        sCurrentElement = "";
                        break;

                    case XmlPullParser.TEXT:
                        if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_SYNCCOMPLETERESULT)) {
                            try {
                                // For example, <res success="..." witherrors="...">Done</res>
                                // stores "Done" as the result string, with both flags taken from
                                // the attributes above.
                                setSyncResultString(xpp.getText());
                            } catch (Exception ex) {
                                setSyncResultString("Error during server response.  Unable to determine Sync Sucesss.");
                            }
                        }
                        break;
                }

                nEventType = xpp.next();
            }

            // Set once END_DOCUMENT is reached, even if no res element appeared.
            bResult = true;
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "processMsg: Exception: " + e.getMessage());
        }


        return bResult;
    }

}
