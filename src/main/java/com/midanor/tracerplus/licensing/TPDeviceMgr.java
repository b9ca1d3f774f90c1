/*
 * Keeps one device's licensing state (device ID, registration code, subscription ID, operating
 * mode) alongside descriptive device details, and stores the licensing fields in a local
 * registration table keyed by device ID. Setting the device ID immediately reloads that device's
 * stored row, so callers should set the ID before reading the code, subscription or mode.
 * Validation and mode lookup use the subscription ID as the authority key when it is non-empty and
 * the device ID otherwise, then pass the key and code to TPRegistration. A second table remembers
 * the last used peripheral ID for each peripheral type.
 */
package com.midanor.tracerplus.licensing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.midanor.tracerplus.oem.TP_OEM;

import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.json.JSONObject;

// class TPDeviceMgr ///////////////////////////////////////////////////////////

public class TPDeviceMgr
{
	// enum eTP_OperatingMode //////////
	/**
	 * 
	 * Brief.	Used to compartmentalize the operating modes of the TP app.
	 */
	public static enum eTP_OperatingMode
	{
		eomStandard,
		eomProfessional;
		
		/**
		 * Maps stored or received integers to a mode: 0 gives standard, 1 gives professional, and
		 * any other value, such as 5 or -1, falls back to standard.
		 */
		public static eTP_OperatingMode fromInt(int n) 	
		{
	         switch(n) 
	         {
		         case 0: 	return eomStandard;
		         case 1: 	return eomProfessional;
		         default: 	return eomStandard;
	         }
		}
		
		/**
		 * Produces 0 and 1, which equal the constants' ordinal() values; _saveToDB writes
		 * ordinal() and _retrieveSettingsFromDB reads through fromInt, so reordering the constants
		 * would change what stored rows mean.
		 */
		public static int toInt(eTP_OperatingMode eval)
		{
			switch(eval)
	         {
		         case eomStandard:		return 0;
		         case eomProfessional: 	return 1;
		         default: 				return 0;
	         }
		}
	}
	
	// JSON elements
	public static String STR_JSON_ELE_DEVICEID = "deviceinfo";
	
	/**
	 * Attribute keys read from inside the "deviceinfo" object by initFromJSON; the screen sizes
	 * are read as strings and parsed to int.
	 */
	public static String STR_JSON_ATTRIB_REGCODE = "RegCode";
	public static String STR_JSON_ATTRIB_SUBSCRIPTIONID = "SubscriptionID";
	public static String STR_JSON_ATTRIB_DEVICEID = "device_id";
	public static String STR_JSON_ATTRIB_DEVICEMANUF = "device_manuf";
	public static String STR_JSON_ATTRIB_DEVICEMODEL = "device_model";
	public static String STR_JSON_ATTRIB_DEVICEOSTYPE = "device_ostype";
	public static String STR_JSON_ATTRIB_DEVICEOSVERSION = "device_osversion";
	public static String STR_JSON_ATTRIB_DEVICESCREEN_W = "device_screenw";
	public static String STR_JSON_ATTRIB_DEVICESCREEN_H = "device_screenh";
	public static String STR_JSON_ATTRIB_DEVICETPVERSION = "device_tpversion";
	
	// class methods ///////////////////
	// public:
	public TPDeviceMgr(CordovaInterface pContext)
	{
		// The Cordova context is used for every database handle, for the OEM lookups and for
		// reading the package version.
		m_pContext = pContext;
	}
	
	/**
	 * Besides storing the ID, this reloads the registration row for the new ID, overwriting the
	 * code, subscription ID and mode; when no row exists they become "", "" and professional.
	 */
	public void 	setDeviceID(String sID)					{ m_sDeviceID = sID; _retrieveSettingsFromDB(); };
	public String 	getDeviceID() 							{ return m_sDeviceID; };
	
	public void 	setRegistrationCode(String sCode)		{ m_sRegCode = sCode; };
	public String 	getRegistrationCode()					{ return (m_sRegCode); };
	
	public void 	setSubscriptionId(String sSubId)		{ m_sSubscriptionID = sSubId; };
	public String 	getSubscriptionId()						{ return (m_sSubscriptionID); };
	
	/**
	 * Goes through fromInt, so an out-of-range stored value ends up as standard instead of
	 * throwing.
	 */
	public void 	setOperatingMode(int iVal)				{ setOperatingMode(eTP_OperatingMode.fromInt(iVal)); };
	public void 	setOperatingMode(eTP_OperatingMode eVal){ m_eOpMode = eVal; };
	public eTP_OperatingMode getOperatingMode()				{ return m_eOpMode; };
	public void 	setDeviceManuf(String sVal)				{ m_sManuf = sVal; };
	public String 	getDeviceManuf()						{ return m_sManuf; };
	public void 	setDeviceModel(String sVal)				{ m_sModel = sVal; };
	public String 	getDeviceModel()						{ return m_sModel; };
	public void 	setDeviceOSType(String sVal)			{ m_sOSType = sVal; };
	public String 	getDeviceOSType()						{ return m_sOSType; };
	public void 	setDeviceOSVersion(String sVal)			{ m_sOSVersion = sVal; };
	public String 	getDeviceOSVersion()					{ return m_sOSVersion; };
	public void 	setDeviceScreenH(int nVal)				{ m_nScreenH = nVal; };
	public int 		getDeviceScreenH()						{ return m_nScreenH; };
	public void 	setDeviceScreenW(int nVal)				{ m_nScreenW = nVal; };
	public int 		getDeviceScreenW()						{ return m_nScreenW; };
	
	/**
	 * Returns versionName and versionCode joined by a dot, e.g. "2.1" and 45 give "2.1.45", or
	 * "n/a" when the package cannot be found.
	 */
	public String getTPVersion() 		{ return _getTPVersion(); }
	
	public void initFromJSON(JSONObject pJO)
	{
		// A null object leaves every field unchanged.
		if(pJO == null)
			return;
		try
		{
			// getJSONObject throws when "deviceinfo" is absent, which lands in the outer catch, so
			// nothing is set; inside it each attribute is optional and is applied only when
			// present.
			final JSONObject pDeviceInfo = pJO.getJSONObject(STR_JSON_ELE_DEVICEID);
			if(pDeviceInfo.has(STR_JSON_ATTRIB_SUBSCRIPTIONID))
				setSubscriptionId(pDeviceInfo.getString(STR_JSON_ATTRIB_SUBSCRIPTIONID));
			// Because setDeviceID reloads the stored row, the subscription ID applied just above
			// is replaced by the stored one (or "" with no row), while the registration code
			// applied next keeps the JSON value.
			if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICEID))
				setDeviceID(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICEID));
			if(pDeviceInfo.has(STR_JSON_ATTRIB_REGCODE))
				setRegistrationCode(pDeviceInfo.getString(STR_JSON_ATTRIB_REGCODE));
			if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICEMANUF))
				setDeviceManuf(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICEMANUF));
			if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICEMODEL))
				setDeviceModel(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICEMODEL));
			if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICEOSTYPE))
				setDeviceOSType(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICEOSTYPE));
			if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICEOSVERSION))
				setDeviceOSVersion(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICEOSVERSION));
			// Each screen dimension is parsed in its own try, so a value like "abc" sets only that
			// dimension to -1 and the remaining attribute still gets applied.
			try
			{
				if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICESCREEN_H))
					setDeviceScreenH(Integer.parseInt(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICESCREEN_H)));
			}
			catch(Exception x)
			{
				setDeviceScreenH(-1);
			}
			try
			{
				if(pDeviceInfo.has(STR_JSON_ATTRIB_DEVICESCREEN_W))
					setDeviceScreenW(Integer.parseInt(pDeviceInfo.getString(STR_JSON_ATTRIB_DEVICESCREEN_W)));
			}
			catch(Exception x)
			{
				setDeviceScreenW(-1);
			}
		}
		catch(Exception x)
		{
			// Failures outside the screen blocks stop processing at that point; setters already
			// called keep their values.
			Log.d(STR_LOG_TAG, "::initFromJSON():Error setting device properties: "+x.getMessage());
		}
	}

	/**
	 * Writes the current in-memory state without validating it; applyLicense is the path that
	 * validates first.
	 */
	public Boolean saveToDB()
	{
		return _saveToDB();
	}

	/**
	 * Returns false whenever validation fails or throws.
	 */
	public Boolean isValidLicense()
	{
		Boolean bRet = false;
		try
		{
			bRet = _validateRegistrationCode();
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_isLicensed: Exception: "+x.getMessage());
		}
		return bRet;
	}

	/**
	 * Returns the mode from TPRegistration, or the stored mode when key or code is missing; -1
	 * only when an exception reaches this wrapper.
	 */
	public int getOperatingModeFromRegCode()
	{
		int iRet = eTP_OperatingMode.toInt(eTP_OperatingMode.eomProfessional);
		try
		{
			iRet = _getOperatingModeByRegistrationCode();
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "getOperatingMode: Exception: "+x.getMessage());
			iRet = -1;
		}
		return iRet;
	}

	/**
	 * Builds {"registered", "mode", "subscriptionid"} for the caller, or returns null if any step
	 * throws.
	 */
	public JSONObject getRegistrationStatus()
	{
		JSONObject pRet = new JSONObject();
		try
		{
			// The mode is captured before the lookup because _getOperatingModeByRegistrationCode
			// may reload settings from the database and change m_eOpMode.
			eTP_OperatingMode eDefaultMode = getOperatingMode();
			int iMode = _getOperatingModeByRegistrationCode();
			Boolean bRegistered = _validateRegistrationCode();
			// For an unregistered device the mode held before the call is restored and reported
			// instead of the code-derived one; the code and subscription ID are not restored, so a
			// reload during the lookup still shows in "subscriptionid".
			if(bRegistered == false)
			{
				setOperatingMode(eDefaultMode);
				iMode = eTP_OperatingMode.toInt(getOperatingMode());
			}
			Log.d(STR_LOG_TAG, "XYZ: OEM_NO_REG_REQUIRED" +TP_OEM.getOemNoRegRequired(m_pContext));
			Log.d(STR_LOG_TAG, "XYZ: getRegistrationStatus: Mode: " + iMode);
			Log.d(STR_LOG_TAG, "XYZ: getRegistrationStatus: Registered: " + bRegistered);
			pRet.put("registered", bRegistered);
			pRet.put("mode", iMode);
			pRet.put("subscriptionid", getSubscriptionId());
		}
		catch (Exception x)
		{
			Log.d(STR_LOG_TAG, "getRegistrationStatus: Exception: "+x.getMessage());
			pRet = null;
		}
		return pRet;
	}

	/**
	 * Returns false when the database update or insert fails or throws.
	 */
	public Boolean unregister()
	{
		Boolean bRet = false;
		try
		{
			bRet = _unregister();
		}
		catch (Exception x)
		{
			Log.d(STR_LOG_TAG, "unregister: Exception: "+x.getMessage());
		}

		return bRet;
	}

	/**
	 * Saves only after a successful validation; the result reports validation, and the outcome of
	 * _saveToDB is not checked.
	 */
	public Boolean applyLicense()
	{
		Boolean bRet = false;
		try
		{
			bRet = _validateRegistrationCode();
			if(bRet)
				_saveToDB();
		}
		catch (Exception x)
		{
			Log.d(STR_LOG_TAG, "applyLicense: Exception: "+x.getMessage());
		}
		return bRet;
	}
	
	// private:
	private String 	_getTPVersion()
	{
		String sRet = "n/a";
		
		try
		{
			PackageInfo packageInfo = m_pContext.getActivity().getPackageManager( ). getPackageInfo(m_pContext.getActivity().getPackageName( ), 0);
			sRet = packageInfo.versionName + "." + packageInfo.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			Log.d(STR_LOG_TAG, "getTPVersion() Exception:: " + e.getMessage( ));
		}
		return(sRet);
	}

	/**
	 * When the OEM needs no registration this returns true before any key or code check. Otherwise
	 * an empty key returns false, and the code must be exactly 9 characters: an 8-character code
	 * returns false without calling the validator.
	 */
	private Boolean	_validateRegistrationCode()
	{
		Boolean bRet = false;
		try
		{
			// The same flag is passed on to PTS_ValidateRegistration below, where it is always
			// false because true has already returned.
			Boolean bOEMNoReg = TP_OEM.getOemNoRegRequired(m_pContext);
			if (bOEMNoReg)
				return true;
			String sRegAuthID = getDeviceID();
			if(m_sSubscriptionID != null && m_sSubscriptionID.length() > 0)
				sRegAuthID = m_sSubscriptionID;
			if(sRegAuthID == null || sRegAuthID.length() <= 0)
				return bRet;
			if( getRegistrationCode() != null && getRegistrationCode().length() == 9)
			{
				TPRegistration reg = new TPRegistration();
				bRet = reg.PTS_ValidateRegistration(bOEMNoReg, TP_OEM.getCreatorID(m_pContext), sRegAuthID, getRegistrationCode(), '0', "1");
			}
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_validateRegCode: Exception:: "+x.getMessage());
		}
		return bRet;
	}

	/**
	 * Starts at professional (1). With a key and a 9-character code the mode comes from
	 * TPRegistration; otherwise the stored row is reloaded, which also refreshes or blanks the
	 * code and subscription fields, and the stored mode is returned. An exception gives 0
	 * (standard).
	 */
	private int _getOperatingModeByRegistrationCode()
	{
		int iRet = eTP_OperatingMode.toInt(eTP_OperatingMode.eomProfessional);
		try
		{
			String sRegAuthID = getDeviceID();
			if(m_sSubscriptionID != null && m_sSubscriptionID.length() > 0)
				sRegAuthID = m_sSubscriptionID;

			if(sRegAuthID != null && sRegAuthID.length() > 0 && getRegistrationCode() != null && getRegistrationCode().length() == 9)
			{
				TPRegistration reg = new TPRegistration();
				iRet = reg.PTS_GetOperatingModeFromRegistration(TP_OEM.getOemNoRegRequired(m_pContext), TP_OEM.getCreatorID(m_pContext), sRegAuthID, getRegistrationCode());

				// Logs the derived mode and the authority key used.
				Log.d(STR_LOG_TAG, "_validateRegCode: +" +iRet);
				Log.d(STR_LOG_TAG, "_validateRegCode: +" +sRegAuthID);
				// The registration code itself is not written to the log
				Log.d(STR_LOG_TAG, "_validateRegCode: +<redacted>");
			}
			else
			{
				_retrieveSettingsFromDB();
				iRet =  eTP_OperatingMode.toInt(getOperatingMode());
			}
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_validateRegCode: Exception:: "+x.getMessage());
			iRet = 0;
		}

		return iRet;
	}
	
	/**
	 * Upserts the registration row for the current device ID. The do/while(false) block lets each
	 * failed step break straight to the return with bRet still false.
	 */
	private Boolean	_saveToDB()
	{
		Boolean bRet = false;
		long lID = 0;
		
		Boolean bRecFound = false;
		try
		{
	   		do
	   		{ 
				PTS_TPDB relmDB = new PTS_TPDB(m_pContext);
		   		if(!relmDB.createRegistrationTable())
		   			break;

				Vector<PTS_DBField> vDBFields = new Vector<PTS_DBField>();
				
				PTS_DBField fDeviceID = new PTS_DBField();
				fDeviceID.setName(relmDB.STR_FIELDNAME_DEVICEID);
				fDeviceID.setValue(getDeviceID());
				vDBFields.add(fDeviceID);
				
				PTS_DBField fOperatingMode = new PTS_DBField();
				fOperatingMode.setName(relmDB.STR_FIELDNAME_OPMODE);
				// The mode is stored as its ordinal, matching toInt.
				fOperatingMode.setValue(Integer.toString(getOperatingMode().ordinal()));
				vDBFields.add(fOperatingMode);
				
				PTS_DBField fRegCode = new PTS_DBField();
				fRegCode.setName(relmDB.STR_FIELDNAME_REGCODE);
				fRegCode.setValue(getRegistrationCode());
				vDBFields.add(fRegCode);

				PTS_DBField fSubId = new PTS_DBField();
				fSubId.setName(relmDB.STR_FIELDNAME_SUBID);
				fSubId.setValue(getSubscriptionId());
				vDBFields.add(fSubId);

				Vector<PTS_DBFilterField> vDBFilters = new Vector<PTS_DBFilterField>();
				
				PTS_DBFilterField ftDeviceID = new PTS_DBFilterField();
				ftDeviceID.setName(relmDB.STR_FIELDNAME_DEVICEID);
				ftDeviceID.setValue(getDeviceID());
				vDBFilters.add(ftDeviceID);
				
				// With an existing row only an update is tried; bRecFound stops a failed update
				// from falling through to an insert, so the method returns false.
				int iRecCount = relmDB.getRecordCount(relmDB.STR_TABLENAME_REGISTRATION, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd);
				if(iRecCount > 0)
				{
					bRecFound = true;
					
					boolean bReturnKey = false;
					bRet = relmDB.updateData(relmDB.STR_TABLENAME_REGISTRATION, vDBFields, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd, bReturnKey);
					if(bRet)
						break;
					else
						Log.d(STR_LOG_TAG, "Error saving registration code to DB.");
				}

				if(!bRecFound)
				{
					// postData returning -1 marks a failed insert.
					lID = relmDB.postData(relmDB.STR_TABLENAME_REGISTRATION, vDBFields); 
					bRet = (lID != -1); 
					if(lID != -1)
					{
						bRet=true;
						break;
					}
					else
						Log.d(STR_LOG_TAG, "Error saving registration code to DB.");
				}
	   		} while(false);
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_saveToDB: Exception: "+x.getMessage());
		}
		
		return(bRet);
	}

	/**
	 * Same upsert as _saveToDB but writes empty code and subscription values while keeping device
	 * ID and mode. The in-memory fields are left as they are until refreshSettingsFromDB or
	 * setDeviceID reloads them.
	 */
	private Boolean	_unregister()
	{
		Boolean bRet = false;
		long lID = 0;

		Boolean bRecFound = false;
		try
		{
			do
			{
				PTS_TPDB relmDB = new PTS_TPDB(m_pContext);
				if(!relmDB.createRegistrationTable())
					break;

				Vector<PTS_DBField> vDBFields = new Vector<PTS_DBField>();

				PTS_DBField fDeviceID = new PTS_DBField();
				fDeviceID.setName(relmDB.STR_FIELDNAME_DEVICEID);
				fDeviceID.setValue(getDeviceID());
				vDBFields.add(fDeviceID);

				PTS_DBField fOperatingMode = new PTS_DBField();
				fOperatingMode.setName(relmDB.STR_FIELDNAME_OPMODE);
				fOperatingMode.setValue(Integer.toString(getOperatingMode().ordinal()));
				vDBFields.add(fOperatingMode);

				PTS_DBField fRegCode = new PTS_DBField();
				fRegCode.setName(relmDB.STR_FIELDNAME_REGCODE);
				fRegCode.setValue("");
				vDBFields.add(fRegCode);

				PTS_DBField fSubId = new PTS_DBField();
				fSubId.setName(relmDB.STR_FIELDNAME_SUBID);
				fSubId.setValue("");
				vDBFields.add(fSubId);

				Vector<PTS_DBFilterField> vDBFilters = new Vector<PTS_DBFilterField>();

				PTS_DBFilterField ftDeviceID = new PTS_DBFilterField();
				ftDeviceID.setName(relmDB.STR_FIELDNAME_DEVICEID);
				ftDeviceID.setValue(getDeviceID());
				vDBFilters.add(ftDeviceID);

				Log.d(STR_LOG_TAG, "About to unregister: ");
				// A failed update with an existing row returns false without trying an insert, as
				// in _saveToDB.
				int iRecCount = relmDB.getRecordCount(relmDB.STR_TABLENAME_REGISTRATION, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd);
				if(iRecCount > 0)
				{
					Log.d(STR_LOG_TAG, "Attempting an update");
					bRecFound = true;

					boolean bReturnKey = false;
					bRet = relmDB.updateData(relmDB.STR_TABLENAME_REGISTRATION, vDBFields, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd, bReturnKey);
					if(bRet)
						break;
					else
						Log.d(STR_LOG_TAG, "Error saving registration code to DB.");
				}

				if(!bRecFound)
				{
					lID = relmDB.postData(relmDB.STR_TABLENAME_REGISTRATION, vDBFields);
					bRet = (lID != -1);
					if(lID != -1)
					{
						bRet=true;
						break;
					}
					else
						Log.d(STR_LOG_TAG, "Error saving registration code to DB.");
				}
			} while(false);
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_unregister: Exception: "+x.getMessage());
		}

		return(bRet);
	}

	/**
	 * Public entry to reload the code, mode and subscription ID for the current device ID.
	 */
	public Boolean	refreshSettingsFromDB()
	{
		return _retrieveSettingsFromDB();
	}

	/**
	 * Returns false if the table cannot be created or a step throws, and true both when a row is
	 * loaded and when none exists. The finally block releases the result-set handle; mCursor stays
	 * -1 if selectData was never reached.
	 */
	private Boolean	_retrieveSettingsFromDB()
	{
		Boolean bRet = false;

		PTS_TPDB relmDB = null;
		int mCursor = -1;
		try
		{
            relmDB = new PTS_TPDB(m_pContext);
			Boolean bSuccess = relmDB.createRegistrationTable();
			if(!bSuccess)
			{
				return bRet;
			}

			String [] asAttribs = {PTS_TPDB.STR_FIELDNAME_DEVICEID, PTS_TPDB.STR_FIELDNAME_OPMODE, PTS_TPDB.STR_FIELDNAME_REGCODE, PTS_TPDB.STR_FIELDNAME_SUBID };

			Vector<PTS_DBFilterField> vFilters = new Vector<PTS_DBFilterField>();
			PTS_DBFilterField filterField = new PTS_DBFilterField();
			filterField.setName(PTS_TPDB.STR_FIELDNAME_DEVICEID);
			filterField.setValue(getDeviceID());
			filterField.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
			vFilters.add(filterField);

			mCursor = relmDB.selectData(PTS_TPDB.STR_TABLENAME_REGISTRATION, asAttribs, vFilters, PTS_DBFilterField.eFilterType.eftAnd);
			Cursor c = relmDB.getResultSet(mCursor);
			// Only the first row matching the device ID is used.
			if(c.moveToFirst())
			{
				setRegistrationCode(c.getString(c.getColumnIndex(PTS_TPDB.STR_FIELDNAME_REGCODE)));
				setOperatingMode(c.getInt(c.getColumnIndex(PTS_TPDB.STR_FIELDNAME_OPMODE)));
				setSubscriptionId(c.getString(c.getColumnIndex(PTS_TPDB.STR_FIELDNAME_SUBID)));
				bRet = true;
			}
			else
			{
				// With no stored row the state resets to blank code and subscription and
				// professional mode, the same default as m_eOpMode.
				setRegistrationCode("");
				setSubscriptionId("");
				setOperatingMode(eTP_OperatingMode.eomProfessional);
				bRet = bSuccess;
			}
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "_retrieveSettingsFromDB: Exception: "+x.getMessage());
		}
		finally
		{
			if(relmDB != null)
				relmDB.releaseResultSet(mCursor);
		}
		return bRet;
	}

	/**
	 * Upserts one app-state row per peripheral type holding its remote ID; saving ("printer",
	 * "dev-1") and then ("printer", "dev-2") leaves one row with "dev-2". Returns false on any
	 * failure, including a failed update, which is not followed by an insert.
	 */
	public boolean saveUsedPeripheral(String sPeripheralType, String sRemoteID)
	{
		Boolean bRet = false;
		try
		{
	   		do
	   		{ 
				PTS_TPDB relmDB = new PTS_TPDB(m_pContext);
		   		if(!relmDB.createAppStateTable())
		   			break;
		   		
				Vector<PTS_DBField> vDBFields = new Vector<PTS_DBField>();
				
				PTS_DBField fPeripheralType = new PTS_DBField();
				fPeripheralType.setName(relmDB.STR_FIELDNAME_STATEVARIABLE);
				fPeripheralType.setValue(sPeripheralType);
				vDBFields.add(fPeripheralType);
				
				PTS_DBField fPeripheralID = new PTS_DBField();
				fPeripheralID.setName(relmDB.STR_FIELDNAME_VALUE);
				fPeripheralID.setValue(sRemoteID);
				vDBFields.add(fPeripheralID);
				
				Vector<PTS_DBFilterField> vDBFilters = new Vector<PTS_DBFilterField>();
				
				PTS_DBFilterField ftPeripheralType = new PTS_DBFilterField();
				ftPeripheralType.setName(relmDB.STR_FIELDNAME_STATEVARIABLE);
				ftPeripheralType.setValue(sPeripheralType);
				vDBFilters.add(ftPeripheralType);
				
				int iRecCount = relmDB.getRecordCount(relmDB.STR_TABLENAME_APPSTATE, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd);
				if(iRecCount > 0)
				{
					Log.d(STR_LOG_TAG, "Attempting an update");

					boolean bReturnKey = false;
					bRet = relmDB.updateData(relmDB.STR_TABLENAME_APPSTATE, vDBFields, vDBFilters, PTS_DBFilterField.eFilterType.eftAnd, bReturnKey);
					if(bRet)
						break;
					else
						Log.d(STR_LOG_TAG, "Error saving peripheral to DB.");
				}
				else
				{
					long lID = relmDB.postData(relmDB.STR_TABLENAME_APPSTATE, vDBFields);
					bRet = (lID != -1);
					if(lID != -1)
					{
						bRet=true;
						break;
					}
					else
						Log.d(STR_LOG_TAG, "Error saving peripheral to DB.");
				}
	   		} while(false);
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "saveUsedPeripheral: Exception: "+x.getMessage());
			bRet = false;
		}
		
		return bRet;
	}

	/**
	 * Returns the remote ID stored for the type, or "" when the table is unavailable, no row
	 * matches, or reading throws. The result-set handle is released in finally.
	 */
	public String getPeripheralConnectedId(String sPeripheralType)
	{
		String sRet = "";
		
		PTS_TPDB relmDB = null;
		int mCursor = -1;
		try
		{
            relmDB = new PTS_TPDB(m_pContext);
            if(!relmDB.createAppStateTable())
            	return "";
			
			String [] asAttribs = {PTS_TPDB.STR_FIELDNAME_VALUE};

			Vector<PTS_DBFilterField> vFilters = new Vector<PTS_DBFilterField>();
			PTS_DBFilterField filterField = new PTS_DBFilterField();
			filterField.setName(PTS_TPDB.STR_FIELDNAME_STATEVARIABLE);
			filterField.setValue(sPeripheralType);
			filterField.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
			vFilters.add(filterField);

			mCursor = relmDB.selectData(PTS_TPDB.STR_TABLENAME_APPSTATE, asAttribs, vFilters, PTS_DBFilterField.eFilterType.eftAnd);
			Cursor c = relmDB.getResultSet(mCursor);
			if(c.moveToFirst())
				sRet = c.getString(c.getColumnIndex(PTS_TPDB.STR_FIELDNAME_VALUE));
			else
				sRet = "";
		}
		catch(Exception x)
		{
			Log.d(STR_LOG_TAG, "getPeripheralConnectedId: Exception: "+x.getMessage());
		}
		finally
		{
			if(relmDB != null)
				relmDB.releaseResultSet(mCursor);
		}
		return sRet;
		
	}

	// class attributes ////////////////
	// private:
	/** Constants *************************************************************/
	private static String STR_LOG_TAG = "TPDeviceMgr";
	
	/** Variables *************************************************************/
	private CordovaInterface m_pContext = null;

	/**
	 * Null until set; validation and mode lookup treat null and "" alike as a missing key.
	 */
	private String	m_sDeviceID = null;
	/**
	 * Null until set or loaded; a null code fails the 9-character check.
	 */
	private String	m_sRegCode = null;
	/**
	 * When non-empty this replaces the device ID as the key for validation and mode lookup.
	 */
	private String	m_sSubscriptionID = null;
	/**
	 * Professional by default, matching the reset applied when no registration row is found.
	 */
	private eTP_OperatingMode m_eOpMode = eTP_OperatingMode.eomProfessional;

	// Device info
	private String	m_sManuf = "";
	private String	m_sModel = "";
	private String	m_sOSType = "";
	private String	m_sOSVersion = "";
	/**
	 * Screen sizes stay 0 until set; -1 marks a value initFromJSON could not parse.
	 */
	private int		m_nScreenH = 0;
	private int 	m_nScreenW = 0;

}; // class TPDeviceMgr /////////////////////
