/*
 * Describes one sync session built from JSON: initSyncSessionFromJson reads a three-element array
 * in fixed order, taking the session index from element 0, the live-connection settings (enabled
 * flag, host ID, profile ID) from the "tpclive" object in element 1, and a field list from the
 * "fields" array in element 2. Each field entry becomes a PTS_TPDBField that initializes itself
 * from its own JSON object and is appended to a lazily created Vector. The remaining methods look
 * fields up by their field index or switch the include-in-submit flag on every field at once.
 */
package com.midanor.tpconnect;

import android.content.Context;
import android.util.Log;

import com.renvovia.pts.tracerplus.data.PTS_TPDBField;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPC_SyncSession 
{
	//-----------------------------------------------------------------------------------
	public static String STR_JSON_PROP_SESSIONINDEX = "sessionindex"; 
	public static String STR_JSON_PROP_TPCLIVE = "tpclive"; 
	public static String STR_JSON_PROP_TPCLIVEENABLED = "enabled"; 
	public static String STR_JSON_PROP_TPCLIVEHOSTID = "hostid"; 
	public static String STR_JSON_PROP_TPCLIVEPROFILEID = "profileid"; 
	public static String STR_JSON_PROP_FIELDS = "fields"; 
	//-----------------------------------------------------------------------------------
	private static String STR_LOG_TAG = "TPC_SyncSession"; 
	//-----------------------------------------------------------------------------------
	private Context m_pContext; 
	private String m_sName; 
	private int m_nIndex; 
	private Boolean m_bTPCLiveEnabled; 
	/**
	 * -1 for the host and profile IDs marks a value no JSON has supplied; each stays -1 when the
	 * "tpclive" object lacks its key.
	 */
	private int m_nTPCLiveHostID; 
	private int m_nTPCLiveProfileID; 
	private Boolean m_bAppendIfNotFoundOnSubmit; 
	/**
	 * Created on first use by _getFieldList, so it is null only until any of the field methods
	 * runs.
	 */
	private Vector<PTS_TPDBField> m_aFieldList; 
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public TPC_SyncSession()
	{
		m_pContext = null;
		m_sName = null; 
		m_nIndex = 0; 
		m_bTPCLiveEnabled = false; 
		m_nTPCLiveHostID = -1; 
		m_nTPCLiveProfileID = -1; 
		m_bAppendIfNotFoundOnSubmit = false; 
		m_aFieldList = null; 
	}
	//-----------------------------------------------------------------------------------
	public void setContext(Context pContext)
	{
		m_pContext = pContext; 
	}
	public Context getContext()
	{
		return m_pContext; 
	}
	//-----------------------------------------------------------------------------------
	public void setName(String sName)
	{
		m_sName = sName; 
	}
	public String getName()
	{
		return m_sName; 
	}
	//-----------------------------------------------------------------------------------
	public int getIndex()
	{
		return m_nIndex; 
	}
	public void setIndex(int nIndex)
	{
		m_nIndex = nIndex; 
	}
	//-----------------------------------------------------------------------------------
	public void setTPCLiveEnabled(Boolean bEnabled)
	{
		m_bTPCLiveEnabled = bEnabled; 
	}
	public Boolean getTPCLiveEnabled()
	{
		return m_bTPCLiveEnabled; 
	}
	//-----------------------------------------------------------------------------------
	public void setAppendIfNotFoundOnSubmit(Boolean bAppendIfNotFound)
	{
		m_bAppendIfNotFoundOnSubmit = bAppendIfNotFound; 
	}
	public Boolean getAppendIfNotFoundOnSubmit()
	{
		return m_bAppendIfNotFoundOnSubmit; 
	}
	//-----------------------------------------------------------------------------------
	public void setTPCLiveHostID(int nHostID)
	{
		m_nTPCLiveHostID = nHostID;  
	}
	public int getTPCLiveHostID()
	{
		return m_nTPCLiveHostID ; 
	}
	//-----------------------------------------------------------------------------------
	public void setTPCLiveProfileID(int nProfileID)
	{
		m_nTPCLiveProfileID = nProfileID; 
	}
	public int getTPCLiveProfileID()
	{
		return m_nTPCLiveProfileID;  
	}
	//-----------------------------------------------------------------------------------
	public void initSyncSessionFromJson(JSONArray jsonSessionArray)
	{
		// A null array leaves every default in place. Properties are applied as they are read, so
		// a JSONException part-way (getJSONObject throws when, for example, element 1 has no
		// "tpclive" object) leaves the index already set but no fields loaded, and the exception
		// is only logged. Example:
		// [{"sessionindex":2},{"tpclive":{"enabled":true,"hostid":5}},{"fields":[]}] gives index
		// 2, live enabled, host ID 5 and profile ID still -1.
		if(null == jsonSessionArray)
			return; 
		
		try 
		{
			// First element holds the session index
			JSONObject jsonSession = jsonSessionArray.getJSONObject(0); 
			if(jsonSession == null)
				return; 
			
			if(jsonSession.has(STR_JSON_PROP_SESSIONINDEX))
				this.setIndex(jsonSession.getInt(STR_JSON_PROP_SESSIONINDEX)); 
			
			// Second element holds the tpc live info
			JSONObject jsonContainingTPCLiveInfo = jsonSessionArray.getJSONObject(1); 
			JSONObject jsonTPCLive =  jsonContainingTPCLiveInfo.getJSONObject(STR_JSON_PROP_TPCLIVE);
			if(jsonTPCLive != null)
			{
				if(jsonTPCLive.has(STR_JSON_PROP_TPCLIVEENABLED))
					this.setTPCLiveEnabled(jsonTPCLive.getBoolean(STR_JSON_PROP_TPCLIVEENABLED)); 
				
				if(jsonTPCLive.has(STR_JSON_PROP_TPCLIVEHOSTID))
					this.setTPCLiveHostID(jsonTPCLive.getInt(STR_JSON_PROP_TPCLIVEHOSTID)); 
					
				if(jsonTPCLive.has(STR_JSON_PROP_TPCLIVEPROFILEID))
					this.setTPCLiveProfileID(jsonTPCLive.getInt(STR_JSON_PROP_TPCLIVEPROFILEID)); 
			}
			
			// Third element holds the list of field objects
			JSONObject jsonContainingFieldArray = jsonSessionArray.getJSONObject(2); 
			if(jsonContainingFieldArray == null)
				return; 
			
			// A missing "fields" key ends parsing quietly with no fields, whereas a missing
			// element 2 throws and is logged.
			if(jsonContainingFieldArray.has(STR_JSON_PROP_FIELDS) == false)
				return; 
			
			JSONArray jsonFieldArray = jsonContainingFieldArray.getJSONArray(STR_JSON_PROP_FIELDS); 
			if(jsonFieldArray == null)
			{
				return; 
			}
			else
			{
				JSONObject jsonField = null; 
				int nFieldCount = jsonFieldArray.length(); 
				// Fields are appended, never replaced, so calling this method twice on one session
				// lists every field twice; a non-object entry throws and stops the loop, keeping
				// the fields added before it.
				for(int nIdx = 0; nIdx < nFieldCount; nIdx++)
				{
					// Grab the field object
					jsonField = jsonFieldArray.getJSONObject(nIdx); 
					if(jsonField != null)
					{
						// Create and Init the field and add to session list
						PTS_TPDBField pField = new PTS_TPDBField(); 
						pField.initFromJson(jsonField); 
						this.addFieldToList(pField); 
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			Log.d(STR_LOG_TAG, "initSyncSessionFromJson: Exception: " + e.getMessage()); 
		}
	}
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	private Vector<PTS_TPDBField> _getFieldList()
    {
    	// Creates the Vector on the first call, so every caller in this class can use the result
    	// directly.
    	try
    	{
    		if(m_aFieldList == null)
    			m_aFieldList = new Vector<PTS_TPDBField>(); 
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "_getFieldList: Exception: " + e.getMessage()); 
    	}
    	return m_aFieldList; 
    }
	public void addFieldToList(PTS_TPDBField pField)
    {
    	try
    	{
    		_getFieldList().add(pField); 
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "addFieldToList: Exception: " + e.getMessage()); 
    	}
    }
	public PTS_TPDBField getFieldByFieldIndex(int nFieldIndex)
    {
    	// Scans in list order and returns the first field whose getFieldIndex equals nFieldIndex,
    	// skipping null entries; with no match, or an empty list, it returns null. Calling it also
    	// creates the list if none exists yet.
    	PTS_TPDBField pField = null; 
    	try
    	{
    		Vector<PTS_TPDBField> pFieldList = _getFieldList(); 
    		
    		int nFieldCount = pFieldList.size(); 
    		for(int index = 0; index < nFieldCount; index++)
    		{
    			pField = pFieldList.get(index); 
    			if(pField != null)
    			{
    				if(pField.getFieldIndex() == nFieldIndex)
    					return pField; 
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "getFieldByFieldIndex: Exception: " + e.getMessage()); 
    	}
    	return null; 
    }
	public void setAllFieldsIncludedInSubmit()
    {
    	PTS_TPDBField pField = null; 
    	try
    	{
    		// Sets the include-in-submit flag to true on every non-null field; with no fields it
    		// does nothing.
    		int nFieldCount = _getFieldList().size(); 
    		for(int nIdx = 0; nIdx < nFieldCount; nIdx++)
    		{
    			pField = _getFieldList().get(nIdx); 
    			if(pField != null)
    			{
    				pField.setIncludeInSubmit(true); 
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "setAllFieldsIncludedInSubmit: Exception: " + e.getMessage()); 
    	}
    }
    public void setAllFieldsExcludedInSubmit()
    {
    	PTS_TPDBField pField = null; 
    	try
    	{
    		// Mirror of setAllFieldsIncludedInSubmit that clears the flag on every non-null field.
    		int nFieldCount = _getFieldList().size(); 
    		for(int nIdx = 0; nIdx < nFieldCount; nIdx++)
    		{
    			pField = _getFieldList().get(nIdx); 
    			if(pField != null)
    			{
    				pField.setIncludeInSubmit(false); 
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "setAllFieldsIncludedInSubmit: Exception: " + e.getMessage()); 
    	}
    }
}
