/*
 * Parses the system reply to a begin-sync request, which carries one number: the count of sync
 * processes. processMsg reads parser events to the end of the document. It tracks the element
 * whose start tag was seen last, skipping the msg and msgdata wrappers, and converts the text of
 * proc_cnt with Integer.parseInt.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

public class TPCMsg_SyncResponse extends TPCMsg_Base
{
    protected static String STR_LOG_TAG = "TPCMsg_BeginSyncResponse";

    private static String TPC_XML_ELE_SYNCRESPONSEPROCESSCOUNT = "proc_cnt";

    private int m_nSyncProcessCount;

    public TPCMsg_SyncResponse()
    {
        super();
        // Zero until parsed, and it stays zero if the reply has no proc_cnt element.
        m_nSyncProcessCount = 0;

        _setMsgType(eTPC_MsgType.eSystem);
        _setMsgID(eTPC_MsgID.eBeginSyncResponse);
    }

    public void setSyncProcessCount(int nValue)
    {
        m_nSyncProcessCount = nValue;
    }

    public int getSyncProcessCount()
    {
        return m_nSyncProcessCount;
    }

    @Override
    public Boolean processMsg()
    {
        Boolean bResult = false;

        try
        {
            int nEventType;
            XmlPullParser xpp = _getPullParserForMsg();
            String sCurrentElement = "";

            nEventType = xpp.getEventType();
            while (nEventType != XmlPullParser.END_DOCUMENT)
            {
                switch (nEventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        if (xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSG) || xpp.getName().equalsIgnoreCase(TPC_XML_ELE_MSGDATA))
                        {
                            // Do nothing
                        }
                        else
                        {
                            // The current element is cleared at each closing tag, so stray text
                            // after it is not matched to "proc_cnt".
                            sCurrentElement = xpp.getName();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        sCurrentElement = "";
                        break;

                    case XmlPullParser.TEXT:
                        // The element name is compared case-insensitively, so "PROC_CNT" also
                        // matches.
                        if (sCurrentElement.equalsIgnoreCase(TPC_XML_ELE_SYNCRESPONSEPROCESSCOUNT))
                        {
                            try
                            {
                                // For example, "5" sets the count to 5, while "five" throws; that
                                // error is logged, the count is reset to 0, and parsing continues
                                // because the catch is local.
                                setSyncProcessCount(Integer.parseInt(xpp.getText()));
                            }
                            catch (Exception ex)
                            {
                                Log.d(STR_LOG_TAG, "processMsg-getSyncProcessCount: Exception : " + ex.getMessage());

                                setSyncProcessCount(0);
                            }
                        }
                        break;
                }

                nEventType = xpp.next();
            }

            // True once END_DOCUMENT is reached, even if proc_cnt was missing or invalid, so
            // callers must check the count itself.
            bResult = true;
        }
        catch (Exception e)
        {
            // The count keeps whatever was parsed before the failure, and the method returns
            // false.
            Log.d(STR_LOG_TAG, "processMsg: Exception: " + e.getMessage());
        }

        return bResult;
    }

}
