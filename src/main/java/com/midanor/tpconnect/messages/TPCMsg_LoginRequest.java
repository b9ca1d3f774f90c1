/*
 * Builds the system login request that describes the connecting device to the server. Setters fill
 * in device details, subscription and registration codes, creator ID, screen size and connection
 * flags. createMsg writes every one of them as an attribute of a single client element inside the
 * message-data element. It then closes the document and stores the stream as the raw message. It
 * returns false, after a debug log, if any serializer step throws.
 */
package com.midanor.tpconnect.messages;

import android.util.Log;

import org.xmlpull.v1.XmlSerializer;

public class TPCMsg_LoginRequest extends TPCMsg_Base {

	
	public TPCMsg_LoginRequest()
	{
		_setMsgType(eTPC_MsgType.eSystem);
		_setMsgID(eTPC_MsgID.eLoginRequest);
	}
	
	protected static String STR_LOG_TAG = "TPCMsg_LoginRequest";
	
	//------ XML Tag and Attribute Defs -------------------------------------------
	private static String TPC_XML_ELE_CLIENT = "client";
	
	private static String TPC_XML_ATTRIB_DEVICEID = "d_id";
	private static String TPC_XML_ATTRIB_SUBID = "d_subid";
	private static String TPC_XML_ATTRIB_DEVICEMANUF = "d_mnf";
	private static String TPC_XML_ATTRIB_DEVICEMODEL = "d_mdl";
	private static String TPC_XML_ATTRIB_DEVICEOS = "d_os";
	private static String TPC_XML_ATTRIB_DEVICEOSVER = "d_osv";
	private static String TPC_XML_ATTRIB_DEVICETPVER = "d_tpv";
	private static String TPC_XML_ATTRIB_DEVICESCREEN_X = "d_scrnw";
	private static String TPC_XML_ATTRIB_DEVICESCREEN_Y = "d_scrnh";
	private static String TPC_XML_ATTRIB_CONN_KEEPALIVE = "conn_keepalive";
	private static String TPC_XML_ATTRIB_ISTPCLIVE = "live";
	private static String TPC_XML_ATTRIB_DEVICEREGCODE = "d_reg";
	private static String TPC_XML_ATTRIB_ENCRYPT_SUPPORT = "encr_sup";
	private static String TPC_XML_ATTRIB_CREATOR_ID = "cr_id";

	private String m_sDeviceManuf = "";
	public void setDeviceManuf(String sVal)
	{
		m_sDeviceManuf = sVal;
	}
	
	private String m_sDeviceModel = "";
	public void setDeviceModel(String sVal)
	{
		m_sDeviceModel = sVal;
	}
	
	private String m_sDeviceOSType = "";
	public void setDeviceOSType(String sVal)
	{
		m_sDeviceOSType = sVal;
	}
	
	private String m_sDeviceOSVersion = "";
	public void setDeviceOSVersion(String sVal)
	{
		m_sDeviceOSVersion = sVal;
	}
	
	private String m_sDeviceTPVersion = "";
	public void setDeviceTPVersion(String sVal)
	{
		m_sDeviceTPVersion = sVal;
	}
	
	private String m_sDeviceID = "";
	public void setDeviceID(String sVal)
	{
		m_sDeviceID = sVal;
	}
	
	private String m_sSubscriptionID = "";
	public void setSubscriptionId(String sID)
	{
		m_sSubscriptionID = sID;
	}
	
	
	private String m_sDeviceRegistrationCode = "";
	public void setDeviceRegistrationCode(String sVal)
	{
		m_sDeviceRegistrationCode = sVal;
	}
	
	/**
	 * -1 stands for an unknown size and is sent as the text "-1"; the same holds for the width
	 * below.
	 */
	private int m_nScreenHeight = -1;
	public void setDeviceScreenHeight(int nVal)
	{
		m_nScreenHeight = nVal;
	}
	
	/**
	 * The width goes to d_scrnw and the height to d_scrnh.
	 */
	private int m_nScreenWidth = -1;
	public void setDeviceScreenWidth(int nVal)
	{
		m_nScreenWidth = nVal;
	}
	

	
	/**
	 * The boxed keep-alive and live flags default to false and are sent as "true" or "false".
	 */
	private Boolean m_bKeepAliveRequest = false;
	public void setKeepAliveRequest(Boolean bVal)
	{
		m_bKeepAliveRequest = bVal;
	}
	
	private Boolean m_bIsTPCLive = false;
	public void setIsTPCLive(Boolean bVal)
	{
		m_bIsTPCLive = bVal;
	}

	//--- Indicates that this device supports encryption.
	private Boolean m_bEncryptionSupported = true; 
	/**
	 * The setter sets the encryption-supported flag, which defaults to true, so encr_sup reads
	 * true unless this is called with false.
	 */
	public void setEncryptionEnabled(boolean bVal)
	{
		m_bEncryptionSupported = bVal;
	}
	
	/**
	 * Unlike the device ID, subscription ID and registration code, the creator ID is written
	 * without a null check.
	 */
	private String m_sCreatorID = "";
	public void setCreatorID(String sID)
	{
		m_sCreatorID = sID;
	}
	
	@Override
	public Boolean createMsg()
	{
		Boolean bOk = false;
		
		try
		{
			XmlSerializer xmlSerializer = _initAndCreateXMLMsgRootNode();
			
			//------ Write message body data
			xmlSerializer.startTag(null, TPC_XML_ELE_MSGDATA);
			
			xmlSerializer.startTag(null, TPC_XML_ELE_CLIENT);
			
				// Every value lives in an attribute of the client element; numbers and flags are
				// turned into text first.
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEMANUF, m_sDeviceManuf);
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEMODEL, m_sDeviceModel);
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEOS, m_sDeviceOSType);
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEOSVER, m_sDeviceOSVersion);
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICESCREEN_X, Integer.toString(m_nScreenWidth));
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICESCREEN_Y, Integer.toString(m_nScreenHeight));
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICETPVER, m_sDeviceTPVersion);
				// These three attributes are left out only when null; the empty-string default
				// still writes each of them with an empty value.
				if ( m_sDeviceID != null )
					xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEID, m_sDeviceID);
				if ( m_sSubscriptionID != null )
					xmlSerializer.attribute(null, TPC_XML_ATTRIB_SUBID, m_sSubscriptionID);
				if ( m_sDeviceRegistrationCode != null )
					xmlSerializer.attribute(null, TPC_XML_ATTRIB_DEVICEREGCODE, m_sDeviceRegistrationCode);
				// Flags are written with Boolean.toString, giving "true" or "false".
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_CONN_KEEPALIVE, Boolean.toString(m_bKeepAliveRequest));
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_ISTPCLIVE, Boolean.toString(m_bIsTPCLive));
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_ENCRYPT_SUPPORT, Boolean.toString(m_bEncryptionSupported));
				xmlSerializer.attribute(null, TPC_XML_ATTRIB_CREATOR_ID, m_sCreatorID);
				
			xmlSerializer.endTag(null, TPC_XML_ELE_CLIENT);
			
			xmlSerializer.endTag(null, TPCMsg_Base.TPC_XML_ELE_MSGDATA);
			
			//---- Finish message
			xmlSerializer.endTag(null, TPC_XML_ELE_MSG);
			
			// endDocument and flush come before close so the whole client element reaches the
			// stream before _setRawMsg stores it.
			xmlSerializer.endDocument();
			xmlSerializer.flush();
			_getXmlOutputStream().close();
			
			//------- Assign the msg
			_setRawMsg(_getXmlOutputStream());
			bOk = true;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG , "createMsg: Exception: " + ex.getMessage());
		}
		
		return bOk;
	}
	
	
	
}
