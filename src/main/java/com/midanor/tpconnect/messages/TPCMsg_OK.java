/*
 * Defines the system OK message, built as an empty root element. createMsg closes the root,
 * flushes, and passes the base class's output stream to _setRawMsg, returning false if a step
 * throws. processMsg reads nothing and returns true, so any received OK counts as handled.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_OK extends TPCMsg_Base 
{
	protected static String STR_LOG_TAG = "TPCMsg_OK";
	
	public TPCMsg_OK()
	{
		super();
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eOK);
	}
	
    @Override
    public Boolean createMsg()
    {
        Boolean bResult = false;
        
        try
        {
            // set up basic XML node structure
            XmlSerializer serializer = _initAndCreateXMLMsgRootNode();

            serializer.endTag(null, TPC_XML_ELE_MSG);

            serializer.endDocument();
            serializer.flush();
            _getXmlOutputStream().close();
            
            _setRawMsg(_getXmlOutputStream());
            
            bResult = true;
        } 
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, "createMsg: Exception: " + e.getMessage());
        }	
        
        return bResult;
    }
	
	@Override
	public Boolean processMsg()
	{
		// There is no body to parse, so the result does not depend on the message content.
		return true;
	}

}
