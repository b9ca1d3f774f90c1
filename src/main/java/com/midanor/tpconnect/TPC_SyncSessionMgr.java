/*
 * Loads the full set of sync sessions from a JSON array whose records each carry a "session"
 * array, turning every such array into a TPC_SyncSession through initSyncSessionFromJson and
 * keeping them in a lazily created Vector. A reload clears the list first, and getSessionByIndex
 * then finds a session by the index each one read from its JSON.
 */
package com.midanor.tpconnect;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPC_SyncSessionMgr 
{
	//-----------------------------------------------------------------------------------
	public static String STR_JSON_PROP_SESSION = "session"; 
	//-----------------------------------------------------------------------------------
	private static String STR_LOG_TAG = "TPC_SyncSessionMgr"; 
	//-----------------------------------------------------------------------------------
	private Context m_pContext; 
	
	/**
	 * Null until setSyncSessionMgr receives a non-null array or a session is added; getSessionList
	 * returns this Vector itself, so it may return null and callers can change the list.
	 */
	private Vector<TPC_SyncSession> m_aSessionList; 
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public TPC_SyncSessionMgr()
	{
		m_pContext = null;
		m_aSessionList = null; 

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
	public void setSyncSessionMgr(JSONArray jsonSessionMgr)
	{
		if(null == jsonSessionMgr)
			return; 
		
		try 
		{
			int nSessionCount = jsonSessionMgr.length(); 
			// Clearing before the loop makes each call a full replacement; if a record is not an
			// object or lacks "session", getJSONObject or getJSONArray throws, the remaining
			// records are skipped and only the sessions parsed so far stay. Sessions created here
			// get no Context.
			_getSessionList().clear(); 
			
			JSONObject jsonSessionMgrRecord = null; 
			JSONArray jsonSession = null; 
			for(int i = 0; i < nSessionCount; i++)
			{
				jsonSessionMgrRecord = jsonSessionMgr.getJSONObject(i);
				if(jsonSessionMgrRecord != null)
				{
					jsonSession = jsonSessionMgrRecord.getJSONArray(STR_JSON_PROP_SESSION); 
					
					if(jsonSession != null)
					{
						// Create and Init the SyncSession and add it to the list
						TPC_SyncSession pTPC_SyncSession = new TPC_SyncSession(); 
						
						pTPC_SyncSession.initSyncSessionFromJson(jsonSession); 
						this.addSessionToList(pTPC_SyncSession); 
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			Log.d(STR_LOG_TAG, "setSyncSessionMgr: Exception: " + e.getMessage()); 
		}
	}
	//-----------------------------------------------------------------------------------
	//-----------------------------------------------------------------------------------
	public TPC_SyncSession getSessionByIndex(int nSessionIndex)
    {
    	// Matches on each session's parsed index, not its position: with sessions whose indexes
    	// are 3 and 0, getSessionByIndex(0) returns the second one. The first match wins, and null
    	// comes back when none matches.
    	TPC_SyncSession pSyncSession = null; 
    	try
    	{
    		Vector<TPC_SyncSession> pSessionList = _getSessionList(); 
    		
    		int nSessionCount = pSessionList.size(); 
    		for(int index = 0; index < nSessionCount; index++)
    		{
    			pSyncSession = pSessionList.get(index); 
    			if(pSyncSession != null)
    			{
    				if(pSyncSession.getIndex() == nSessionIndex)
    					return pSyncSession; 
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "getSessionByIndex: Exception: " + e.getMessage()); 
    	}
    	return null; 
    }
	//-----------------------------------------------------------------------------------
    public Vector<TPC_SyncSession> getSessionList()
    {
    	return m_aSessionList; 
    }
    private Vector<TPC_SyncSession> _getSessionList()
    {
    	try
    	{
    		if(m_aSessionList == null)
    			m_aSessionList = new Vector<TPC_SyncSession>(); 
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "_getSessionList: Exception: " + e.getMessage()); 
    	}
    	return m_aSessionList; 
    }
	public void addSessionToList(TPC_SyncSession pSyncSession)
    {
    	try
    	{
    		_getSessionList().add(pSyncSession); 
    	}
    	catch(Exception e)
    	{
    		Log.d(STR_LOG_TAG,  "addSessionToList: Exception: " + e.getMessage()); 
    	}
    }
}
