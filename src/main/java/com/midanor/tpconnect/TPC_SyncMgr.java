/*
 * Coordinates sync requests for the device. It keeps lists of known TCP hosts, sync conditions and
 * sync filters loaded from JSON, plus shared settings: dialog, context, device manager, session
 * manager, subscription id and encryption flag. Callers load these lists first. doSyncRequest then
 * builds a new TPC_SyncClient from the shared state and the chosen host, applies the filters and
 * filter type, and runs doSync. The private getters create the lists and the session manager on
 * first use, but getSessionSyncMgr returns the field as is. Most methods log exceptions instead of
 * throwing them.
 */
package com.midanor.tpconnect;

import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.midanor.io.PTS_TCPHost;
import com.midanor.io.PTS_TPCSyncCondition;
import com.midanor.lib.general.PTS_Dialog;
import com.midanor.tracerplus.licensing.TPDeviceMgr;

import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TPC_SyncMgr 
{
	/**
	 * JSON keys read by the init and set methods below. The ELE keys name arrays or objects under
	 * the root, and the ATTRIB keys name values inside each item.
	 */
	public static String	STR_JSON_ELE_HOSTSLIST = "tpchosts";
	
	public static String	STR_JSON_ATTRIB_HOSTID = "hostid";
	public static String	STR_JSON_ATTRIB_HOSTADDR = "hostaddr";
	public static String	STR_JSON_ATTRIB_HOSTPORT = "hostport";
	public static String	STR_JSON_ATTRIB_HOSTLIVE = "hostlive";

	public static String	STR_JSON_ATTRIB_PROFILEID = "profileid";
	
	public static String	STR_JSON_ELE_SYNCCONDITIONS = "tpcconditions";

	public static String	STR_JSON_ELE_SESSIONS = "sessions";
	
	public static String	STR_JSON_ELE_SYSTEM = "system";
	public static String	STR_JSON_ATTRIB_SUBID = "subid";
	
	public static String	STR_JSON_ATTRIB_FILTERS = "syncfilters";
	
	
	private static String STR_LOG_TAG = "TPC_SyncMgr";
	
	
	private CordovaInterface m_pContext = null;						// The context
	private TPDeviceMgr m_pDeviceMgr = null;						// The TP Device Manager object
	private Vector<PTS_TCPHost> m_aHostsList = null;				// The list of hosts that this device knows about
	private Vector<PTS_TPCSyncCondition> m_aSyncConditionList = null;	// The list of conditions that this device knows about.
	private Vector<TPC_SyncFilter> m_aSyncFilterList = null;		// A list of sync filter expressions and values
	/**
	 * The setSyncFilters overload that takes a where clause replaces this value only when the
	 * clause has at least one item. Every other path keeps the current type.
	 */
	private PTS_DBFilterField.eFilterType m_eFilterType = PTS_DBFilterField.eFilterType.eftAnd;		// By default, and expressions are used
	private TPC_SyncSessionMgr m_pSyncSessionMgr = null;			// The Session Manager
	private PTS_Dialog m_pDialog = null;
	private boolean m_bAutoSendRecsOnReconnect = true;
	private boolean m_bEnableEncryption = false;				// Passed on to each new sync client
	private String m_sSubscriptionId = "";
	private boolean m_bSyncPerformedForUsbConnection = false;
	

	public TPC_SyncMgr(CordovaInterface pContext)
	{
		this.m_pContext = pContext;
	}
	
	
	public void setDialog(PTS_Dialog pDialog)
	{
		this.m_pDialog = pDialog;
	}
	public void setContext(CordovaInterface pContext)
	{
		this.m_pContext = pContext;
	}
	public CordovaInterface getContext()
	{
		return this.m_pContext;
	}
	
	public boolean getUsbSyncPerformed()
	{
		return this.m_bSyncPerformedForUsbConnection;
	}
	public void setUsbSyncPerformed(boolean m)
	{
		this.m_bSyncPerformedForUsbConnection = m;
	}
	
	public void setTPDeviceMgr(TPDeviceMgr pDeviceMgr)
	{
		this.m_pDeviceMgr = pDeviceMgr;
	}
	
	/**
	 * Stores the id that each new sync client receives and also pushes it to the device manager.
	 * getTPDeviceMgr creates a manager if none exists, so this call always reaches one.
	 */
	public void setSubscriptionId(String sSubscriptionId)
	{
		this.m_sSubscriptionId = sSubscriptionId;
		
		TPDeviceMgr pDeviceMgr = this.getTPDeviceMgr();
		if (pDeviceMgr != null)
			pDeviceMgr.setSubscriptionId(this.m_sSubscriptionId);
	}
	
	public void setAutoSendRecsOnReconnect(boolean bVal)
	{
		this.m_bAutoSendRecsOnReconnect = bVal;
	}
	public boolean getAutoSendRecsOnReconnect()
	{
		return this.m_bAutoSendRecsOnReconnect;
	}
	
	public void setEnableEncryption(boolean bVal)
	{
		this.m_bEnableEncryption = bVal;
	}
	public boolean getEnableEncryption()
	{
		return this.m_bEnableEncryption;
	}
	
	/**
	 * Creates the manager with the current context on first use. A later setContext does not reach
	 * a manager that has already been created.
	 */
	public TPDeviceMgr getTPDeviceMgr()
	{
		if (this.m_pDeviceMgr == null)
			this.m_pDeviceMgr = new TPDeviceMgr(this.m_pContext);
			
		return this.m_pDeviceMgr;
	}
	
	
	private TPC_SyncSessionMgr _getSessionSyncMgr()
	{
		if (this.m_pSyncSessionMgr == null)
			this.m_pSyncSessionMgr = new TPC_SyncSessionMgr();
		
		return this.m_pSyncSessionMgr;
	}
	
	/**
	 * When the root has no "sessions" key, the method returns without creating or touching the
	 * session manager. Otherwise the session manager is created if needed and given the array.
	 */
	public void setSyncSessionMgr(JSONObject joRoot)
	{
		if (joRoot == null)
			return;
		
		try
		{
			if (joRoot.has(STR_JSON_ELE_SESSIONS) == false)
				return;
			
			JSONArray jaSessions = joRoot.getJSONArray(STR_JSON_ELE_SESSIONS);
			
			this._getSessionSyncMgr().setSyncSessionMgr(jaSessions);
		}
		catch (JSONException jse)
		{
			Log.d(STR_LOG_TAG, "setSessionSyncMgr: Exception: " + jse.getMessage());
		}
	}
	
	
	
	/**
	 * Copies system.subid only into the device manager. m_sSubscriptionId, which new sync clients
	 * receive, keeps its previous value.
	 */
	public void setSyncSystemProps(JSONObject joRoot)
	{
		JSONObject joSys = null;
		String sSubId = "";
		
		if (joRoot == null)
			return;
		
		try
		{
			// Get the system element which holds misc. system level props
			if (joRoot.has(STR_JSON_ELE_SYSTEM) == false)
				return;
			
			joSys = joRoot.getJSONObject(STR_JSON_ELE_SYSTEM);
			
			if (joSys != null)
			{
				// Get the subscription id
				sSubId = joSys.getString(STR_JSON_ATTRIB_SUBID);
				
				// Set the subscription id on the device manager
				this.getTPDeviceMgr().setSubscriptionId(sSubId);
			}
		}
		catch (JSONException jse)
		{
			Log.d(STR_LOG_TAG, "setSyncSystemProps: Exception: " + jse.getMessage());
		}
		
	}
	
	
	/**
	 * Clears the list first, so a null root or a missing "syncfilters" key leaves the list empty.
	 * A missing key throws, and the exception is logged. The array overload called next clears the
	 * list once more before filling it.
	 */
	public void setSyncFilters(JSONObject joRoot)
	{
		try
		{
			// Clear all filters from the list
			this.clearAllSyncFilters();
		
			if (joRoot == null)
				return;
		
			setSyncFilters(joRoot.getJSONArray(STR_JSON_ATTRIB_FILTERS));
		}
		catch (JSONException jse)
		{
			Log.d(STR_LOG_TAG, "setSyncFilters: Exception: " + jse.getMessage());
		}
	}
	
	
	
	/**
	 * Returns null until a session manager is created by setSyncSessionMgr with a "sessions" array
	 * or by building a sync client.
	 */
	public TPC_SyncSessionMgr getSessionSyncMgr()
	{
		return this.m_pSyncSessionMgr;
	}
	
	
	/**
	 * Replaces the filter list with one filter per where-clause item. Each filter gets the given
	 * profile and process ids and a filter id of -1. The value defaults to "" and the operator
	 * defaults to "=" when the item lacks those keys. If item i throws, filters 0 to i-1 stay in
	 * the list and the rest are dropped.
	 */
	public void setSyncFilters(int nProfileId, int nProcessId, JSONArray jaWhereClause, PTS_DBFilterField.eFilterType eType)
	{
		try
		{
			this._getSyncFilterList().clear();
			
			if (jaWhereClause == null)
			{
				Log.d(STR_LOG_TAG, "jaWhereClause is NULL");
				return;
			}
		
			
			int i, nCount;
			nCount = jaWhereClause.length();
			for (i=0; i<nCount; i++)
			{
				JSONObject joWhereItem = jaWhereClause.getJSONObject(i);
				if (joWhereItem == null)
					continue;
				
				TPC_SyncFilter pSyncFilter = new TPC_SyncFilter();
				
				// The filter id not known here
				pSyncFilter.setFilterId(-1);
				
				// Set the profile id for which this filter will be applied
				pSyncFilter.setProfileId(nProfileId);
				
				// Set the process id for which this filter will be applied
				pSyncFilter.setProcessId(nProcessId);
				
				// Set the field index
				int nFieldIndex = -1;
				if (joWhereItem.has("f_idx"))
					nFieldIndex = joWhereItem.getInt("f_idx");
				// Example: an f_idx of 2 is stored as field index 3, and an item without f_idx
				// goes from -1 to 0.
				nFieldIndex++;// Bump by 1 for PTS
				pSyncFilter.setFieldIndex(nFieldIndex);
				
				// Set the value that will be used with the filter
				String sValue = "";
				if (joWhereItem.has("value"))
					sValue = joWhereItem.getString("value");
				pSyncFilter.setValue(sValue);
				
				// Set the operation for this filter, default will be =
				String sOp = "=";
				if (joWhereItem.has("operator"))
					sOp = joWhereItem.getString("operator");
				pSyncFilter.setOperator(sOp);
				
				// The filter type is assigned inside the loop with the same value on each pass, so
				// an empty clause leaves the previous type in place.
				this.addSyncFilterToList(pSyncFilter);
				
				// Specify the filter type: And, Or or other group type, if any
				this.setSyncFilterType(eType);
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "Exception: setSyncFilters(nProfileID,nProcessId,jaWhereClause: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Builds each filter with TPC_SyncFilter.initSyncFilterFromJson, so the field index stays -1
	 * and the operator stays "=". The filter type is not changed. A failure on one item stops the
	 * loop and keeps the earlier items.
	 */
	public void setSyncFilters(JSONArray jaFilters)
	{
		try
		{
			this.clearAllSyncFilters();
			
			if (jaFilters == null)
				return;

			int i, nCount;
			nCount = jaFilters.length();
			for (i=0; i<nCount; i++)
			{
				JSONObject joFilter = jaFilters.getJSONObject(i);
				if (joFilter == null)
					continue;
				
				TPC_SyncFilter pSyncFilter = new TPC_SyncFilter();
				pSyncFilter.initSyncFilterFromJson(joFilter);
				
				this.addSyncFilterToList(pSyncFilter);
			}
		}
		catch (JSONException jse)
		{
			Log.d(STR_LOG_TAG, "setSyncFilters: Exception: " + jse.getMessage());
		}
	}
	
	
	
	public Vector<PTS_TCPHost> getHostsList()
	{
		return this._getHostsList();
	}
	/**
	 * Creates an empty host list on first use, so the public getter and every lookup see a list
	 * rather than null.
	 */
	private Vector<PTS_TCPHost> _getHostsList()
	{
		try
		{
			if (this.m_aHostsList == null)
				this.m_aHostsList = new Vector<PTS_TCPHost>();
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_getHostsList: Exception: " + ex.getMessage());
		}
		
		return this.m_aHostsList;
	}
	
	
	public Vector<PTS_TPCSyncCondition> getSyncConditionsList()
	{
		return this._getSyncConditionsList();
	}
	private Vector<PTS_TPCSyncCondition> _getSyncConditionsList()
	{
		try
		{
			if (this.m_aSyncConditionList == null)
				this.m_aSyncConditionList = new Vector<PTS_TPCSyncCondition>();
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_getSyncConditionsList: Exception: " + ex.getMessage());
		}
		
		return this.m_aSyncConditionList;
	}
	
	
	/**
	 * Clears the list and then reads the "tpcconditions" array, taking hostid and profileid from
	 * each item. A missing array leaves the list empty. An item missing either key aborts the
	 * loop, and the earlier items are kept.
	 */
	public void initConditionsFromJSON(JSONObject joConditions)
	{
		try
		{
			this._getSyncConditionsList().clear();
			
			if (joConditions == null)
				return;
			
			JSONArray jaArray = joConditions.getJSONArray(STR_JSON_ELE_SYNCCONDITIONS);
			int i, nCount;
			nCount = jaArray.length();
			for (i=0; i<nCount; i++)
			{
				JSONObject joCondition = jaArray.getJSONObject(i);
				if (joCondition == null)
					continue;
				
				this.addConditionToList(joCondition.getInt(STR_JSON_ATTRIB_HOSTID),
									joCondition.getInt(STR_JSON_ATTRIB_PROFILEID));
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "initConditionsFromJSON(JSONObject): Exception: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Clears the list and then reads the "tpchosts" array. Each item needs hostid, hostaddr,
	 * hostport and hostlive. One missing key aborts the rest of the loop, and the hosts already
	 * added are kept.
	 */
	public void initHostsFromJSON(JSONObject joRoot)
	{
		try
		{
			this._getHostsList().clear();
			
			if (joRoot == null)
				return;
			
			JSONArray jaHosts = joRoot.getJSONArray(STR_JSON_ELE_HOSTSLIST);
			
			int i, nNumHosts;
			nNumHosts = jaHosts.length();
			for (i=0; i<nNumHosts; i++)
			{
				JSONObject joHost = jaHosts.getJSONObject(i);
				if (joHost == null)
					continue;
				
				this.addHostToList(joHost.getInt(STR_JSON_ATTRIB_HOSTID),
									joHost.getString(STR_JSON_ATTRIB_HOSTADDR),
									joHost.getInt(STR_JSON_ATTRIB_HOSTPORT),
									joHost.getBoolean(STR_JSON_ATTRIB_HOSTLIVE));
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "initHostsFromJSON(JSONObject): Exception: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Updates the address and port of the host object in place. The live flag is left as it is,
	 * and an unknown id changes nothing.
	 */
	public void setHostProperties(int nHostId, String sAddr, int nPort)
	{
		try
		{
			PTS_TCPHost pHost = this.getHostById(nHostId);
			if (pHost == null)
				return;
			
			pHost.setHostAddress(sAddr);
			pHost.setHostPort(nPort);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "getHostById(int): Exception: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Linear search that returns the first host with a matching id, or null. Because addHostToList
	 * does not check for duplicates, later hosts with the same id are never returned.
	 */
	public PTS_TCPHost getHostById(int nHostId)
	{
		PTS_TCPHost pRet = null;
		
		try
		{
			Vector<PTS_TCPHost> aHosts = this._getHostsList();
			
			for (PTS_TCPHost pHost: aHosts)
			{
				if (pHost != null)
				{
					if (pHost.getHostId() == nHostId)
					{
						pRet = pHost;
						break;
					}
				}
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "getHostById(int): Exception: " + ex.getMessage());
		}
		
		return pRet;
	}
	
	
	public void addHostToList(int nHostId, String sAddr, int nPort, boolean bIsLive)
	{
		try
		{
			PTS_TCPHost pHost = new PTS_TCPHost();
			pHost.setHostId(nHostId);
			pHost.setHostAddress(sAddr);
			pHost.setHostPort(nPort);
			pHost.setIsLive(bIsLive);
		
			this.addHostToList(pHost);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "addHostToList(addr,port): Exception: " + ex.getMessage());
		}
	}
	
	public void addHostToList(PTS_TCPHost pHost)
	{
		try
		{
			this._getHostsList().add(pHost);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "addHostToList(pts_tcphost): Exception: " + ex.getMessage());
		}
	}
	
	
	public void addConditionToList(int nHostId, int nProfileId)
	{
		try
		{
			PTS_TPCSyncCondition pCondition = new PTS_TPCSyncCondition();
			pCondition.setHostId(nHostId);
			pCondition.setProfileId(nProfileId);
			
			this.addConditionToList(pCondition);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "addConditionToList(addr,port): Exception: " + ex.getMessage());
		}
	}
	
	public void addConditionToList(PTS_TPCSyncCondition pCondition)
	{
		try
		{
			this._getSyncConditionsList().add(pCondition);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "addConditionToList(PTS_TPCSyncCondition): Exception: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Does nothing when the list has never been created.
	 */
	public void clearAllSyncFilters()
	{
		if (this.m_aSyncFilterList != null)
			this.m_aSyncFilterList.clear();
	}
	private Vector<TPC_SyncFilter> _getSyncFilterList()
	{
		try
		{
			if (this.m_aSyncFilterList == null)
				this.m_aSyncFilterList = new Vector<TPC_SyncFilter>();
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_getSyncFilterList: Exception: " + ex.getMessage());
		}
		
		return this.m_aSyncFilterList;
	}
	
	
	public void addSyncFilterToList(TPC_SyncFilter pSyncFilter)
	{
		try
		{
			// Appends without checking for duplicates, so the same filter object can appear twice.
			this._getSyncFilterList().add(pSyncFilter);
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "addSyncFilterToList: Exception: " + ex.getMessage());
		}
	}
	
	
	public void setSyncFilterType(PTS_DBFilterField.eFilterType eFilterType)
	{
		try
		{
			this.m_eFilterType = eFilterType;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "setSyncFilterType: Exception: " + ex.getMessage());
		}
	}
	
	
	/**
	 * Returns false when the condition check gives 0 or more, when client setup fails, or when an
	 * exception is thrown. Otherwise it returns the result of doSync. An unknown host id still
	 * produces a client, just without an address, port or host object.
	 */
	public Boolean doSyncRequest(int nHostId, int nProfileId, int nProcessId)
	{
		TPC_SyncClient pSyncClient = null;
		Boolean bRet = false;
		
		try
		{
			// Skip the sync if a condition host is found for the profile
			if (this._checkConditionsForProfile(nProfileId) >= 0)
				return bRet;

			// Get the sync client for the host specified
			pSyncClient = this._getNewSyncClient(nHostId);
			if (pSyncClient == null)
				return bRet;
		
			pSyncClient.setSyncFilters(this._getSyncFilterList());
			// The filter type, profile id and process id are set only here. A client from
			// getNewSyncClient has none of them set by this class.
			pSyncClient.setFilterType(this.m_eFilterType);

			pSyncClient.setSyncProfileID(nProfileId);
			pSyncClient.setSyncProcessID(nProcessId);
		
			// Do the sync
			bRet = pSyncClient.doSync();
			
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "doSyncRequest: Exception: " + ex.getMessage());
		}
		
		return bRet;
	}
	
	
	/**
	 * Returns a client with the shared settings and the host applied. The caller must set the
	 * profile, process and filter type before syncing.
	 */
	public TPC_SyncClient getNewSyncClient(int nHostId)
	{
		return this._getNewSyncClient(nHostId);
	}
	
	private TPC_SyncClient _getNewSyncClient(int nHostId)
	{
		TPC_SyncClient pSyncClient = null;
		
		try
		{
			// Create a new instance of a Sync Client
			pSyncClient = new TPC_SyncClient();
			
			// Dialog object for progress messages.
			pSyncClient.setDialog(this.m_pDialog);
			
			// Set context
			pSyncClient.setContext(this.getContext());
		
			// Set the device manager on the new Sync Client
			pSyncClient.setTPDeviceMgr(this.getTPDeviceMgr());
		
			// Set the session manager on the new Sync Client
			pSyncClient.setSessionMgr(this._getSessionSyncMgr());
		
			// Set the sub Id on the new Sync Client
			pSyncClient.setSubscriptionId(this.m_sSubscriptionId);
		
			// Set the encryption state on the new Sync Client
			pSyncClient.setEncryptionEnabled(this.m_bEnableEncryption);
			// The filter list is handed over here and again in doSyncRequest, and both times it is
			// the manager's current list.
			pSyncClient.setSyncFilters(this._getSyncFilterList());
		
			// Get a pointer to the host from our internal list of known hosts
			PTS_TCPHost pHost = this.getHostById(nHostId);
			if (pHost != null)
			{
				pSyncClient.setHostAddress(pHost.getHostAddress());
				pSyncClient.setHostPort(pHost.getHostPort());
				pSyncClient.setTCPSyncHost(pHost);
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_getNewSyncClient: Exception: " + ex.getMessage());
			// Any failure while configuring the client discards it, so callers get either a fully
			// configured client or null.
			pSyncClient = null;
		}
		
		return pSyncClient;
	}
	
	
	
	/**
	 * doSyncRequest skips the sync for any result of 0 or more.
	 */
	private int _checkConditionsForProfile(int m_nProfileId)
	{
		// Always returns -1 (no condition host for the profile)
		return -1;
	}

	
}
