/*
 * Wraps the app's Android SQLite database, reached through a lazily built PTS_SQLDBHelper, and
 * routes session reads and writes either to local numbered session tables or, when the caller's
 * live options ask for it, through a TPC_SyncClient to a live sync server. Table names come from
 * static helpers that turn a zero-based session index into "SessionN" names with drop-down, blob
 * and live suffixes; live data tables also carry the grid id and the calling thread id. Live calls
 * stage rows in that per-thread live table, talk to the server, and then empty it again. JSON
 * field and filter arrays become PTS_DBField and PTS_DBFilterField lists and then SQL text through
 * the where and sort clause builders. Vector-based selects park their cursors in a shared list and
 * return its index, which the caller later hands to releaseResultSet to close both the cursor and
 * the writer.
 */
package com.renvovia.pts.tracerplus.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.data.PTS_SQLDBHelper;
import com.midanor.io.PTS_TCPHost;
import com.midanor.tpconnect.TPC_LiveResult;
import com.midanor.tpconnect.TPC_SyncClient;
import com.midanor.tpconnect.TPC_SyncFilter;
import com.midanor.tpconnect.TPC_SyncMgr;
import com.midanor.tpconnect.TPC_SyncSession;
import com.midanor.tracerplus.licensing.TPDeviceMgr;
import com.midanor.tracerplus.oem.TP_OEM;

import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_TPDB 
{
// constants
	public static int    INT_TPCLIVEPROCESSES_PER_SESSION = 4;
	public static int    INT_TPCLIVEPROCESSID_SELECT      = 1;
	public static int    INT_TPCLIVEPROCESSID_INSERT      = 2;
	public static int    INT_TPCLIVEPROCESSID_UPDATE      = 3;
	public static int    INT_TPCLIVEPROCESSID_DELETE      = 4;
	/**
	 * Sync flag values are strings, yet createSessionTable declares SyncFlag as an integer column
	 * and uses STR_SYNCFLAG_SYNC as its default, so new rows start flagged for sync.
	 */
	public static String STR_SYNCFLAG_SYNC                = "1";
	public static String STR_SYNCFLAG_DONOTSYNC           = "0";
	/**
	 * RowState values for session rows: doSendPendingRecords picks up rows that are INSERTED or
	 * EDITED, marks each one it sends as SUCCESS, and then deletes every SUCCESS row.
	 */
	public static String STR_ROWSTATE_SUCCESS	          = "SUCCESS";
	public static String STR_ROWSTATE_EDITED	          = "EDITED";
	public static String STR_ROWSTATE_INSERTED	          = "INSERTED";
	/**
	 * INT_DB_MAX_SESSIONS bounds the session scan in dropAllTPCLiveTempTables (Session1 to
	 * Session32); INT_DB_MAX_SESSIONFIELDS is the number of FieldN data columns in a session table
	 * and the last column position read in doSendPendingRecords.
	 */
	public static final  Integer INT_DB_MAX_SESSIONS       = 32;
	public static final  Integer INT_DB_MAX_SESSIONFIELDS  = 100;
	
// fields
	public static String STR_FIELDNAME_SUBID              = "SubscriptionId";
	public static String STR_FIELDNAME_OPMODE             = "OpMode";
	public static String STR_FIELDNAME_REGCODE            = "RegCode";
	public static String STR_FIELDNAME_DEVICEID           = "DeviceId";
	/**
	 * rec_id is the autoincrement primary key of every table this class creates, and the blob
	 * table's key_id holds a session row's rec_id.
	 */
	public static String STR_FIELDNAME_RECID              = "rec_id";
	public static String STR_FIELDNAME_BLOBKEY            = "key_id";
	public static String STR_FIELDNAME_BLOBFIELDINDEX     = "field_index";
	public static String STR_FIELDNAME_BLOB               = "blob";
	/**
	 * RowState and TPCLive_KeyData are appended after the data fields of every session table;
	 * KeyData holds a JSON array of where filters that identify the row on the live server.
	 */
	public static String STR_FIELDNAME_LIVEROWSTATE       = "RowState";
	public static String STR_FIELDNAME_LIVEROW_KEYDATA    = "TPCLive_KeyData";
	public static String STR_FIELDNAME_SYNCFLAG           = "SyncFlag";
	public static String STR_FIELDNAME_USERNAME           = "username";
	public static String STR_FIELDNAME_PASSWORD           = "password";
	public static String STR_FIELDNAME_SESSIONMASK        = "sessionmask";	
		
	public static String STR_FIELDNAME_STATEVARIABLE      = "variable";	
	public static String STR_FIELDNAME_VALUE              = "value";	
	public static String STR_FIELDNAME_SESSIONINDEX       = "sessionindex";
	public static String STR_FIELDNAME_FIELDINDEX         = "fieldindex";
	
	/**
	 * Joined with a 1-based number to name the data columns, so createSessionTable builds Field1
	 * through Field100.
	 */
	public static String STR_FIELDNAME_SESSIONDATAFIELDPREFIX   = "Field";

	static String STR_FIELDNAME_FILTERVALUE1              = "FilterValue";
	static String STR_FIELDNAME_DISPLAYVALUE              = "DisplayValue";
	static String STR_FIELDNAME_DBVALUE                   = "DBValue";
	
// table names 
	public static String STR_TABLENAME_REGISTRATION         = "Registration";
	public static String STR_TABLENAME_USERS                = "Users";
	public static String STR_TABLENAME_APPSTATE             = "AppState";
	public static String STR_TABLENAME_LIVE_SUFFIX          = "_Live";
	/**
	 * Drop-down tables are named session table + "_DD" + (field index + 1), for example
	 * Session1_DD3 for session 0, field 2.
	 */
	static String STR_TABLENAME_DROPDOWN_PREFIX             = "_DD";
	static String STR_TABLENAME_BLOB_SUFFIX                 = "_Blob";
	/**
	 * Session index 0 maps to "Session1"; every name helper adds 1 to the index.
	 */
	static String STR_TABLENAME_SESSIONPREFIX               = "Session";
	
	static String STR_LOG_TAG                               = "PTS_TP_DB";
	static final Integer INT_DBVERSION                      = 8;
	 
	private CordovaInterface m_pContext            = null;
	private PTS_SQLDBHelper	  m_pSQLDBHelper       = null;
	private Boolean			  m_bPostingLocal      = false;
	/**
	 * Cursors opened by the vector-based selectData, addressed by their position; removing one in
	 * releaseResultSet shifts every later cursor down by one index.
	 */
	private Vector<Cursor>	  m_aResultSets        = null;
	/**
	 * Most recent writer fetched by _getDBWriter; doesColumnExistInTable also assigns it directly.
	 */
	private SQLiteDatabase	  m_pDBWriter          = null;
	private String            m_sLastErrorMessage  = "";
	/**
	 * The sync manager and the shared keep-alive client are built on demand and reused for every
	 * live call on this object.
	 */
	private TPC_SyncMgr		  m_pTPCLiveSyncMgr	   = null;
	private TPC_SyncClient	  m_pTPCLiveSyncClient = null;
	private TPDeviceMgr		  m_pDeviceMgr         = null;
	/**
	 * Last live record count per pair of session index and grid id, filled by
	 * setLastLiveRecordCount and read back by getSessionRecordCount.
	 */
	Vector<PTS_DBRecordCountsStore> m_aDBLastRecordCounts = null;
	/**
	 * Guards creation of the sync manager and the choice of sync client; it is reentrant, so
	 * _getTPCLiveSyncClient can call getTPCLiveSyncMgr while already holding it.
	 */
	ReentrantLock m_lock = new ReentrantLock();

	public PTS_TPDB(CordovaInterface pContext)
	{
		m_pContext = pContext;
	}
	
	/**
	 * Shuts down the shared live connection when the object is garbage collected, through the same
	 * path as closeTPCLiveConnections.
	 */
	@Override
	protected void finalize() throws Throwable 
	{
		_cleanupTPCClient();
	}

	/**
	 * If the shutdown throws, the exception is logged and the field keeps the old client, so a
	 * later call can try again.
	 */
	private void _cleanupTPCClient()
	{
		if (m_pTPCLiveSyncClient == null)
		{
			return;
		}
		
		try
		{
			m_pTPCLiveSyncClient.fullyShutDownConnection();
			m_pTPCLiveSyncClient = null;
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_cleanupTPCClient: Exception: " + exPos.getMessage());
		}
	}
	
	/**
	 * The helper is created once, named by TP_OEM.getAppDBName and opened at INT_DBVERSION; if
	 * construction throws, null comes back and callers fail inside their own try blocks.
	 */
	public PTS_SQLDBHelper getSQLDatabase()
	{
		try
		{
			if (m_pSQLDBHelper == null)
			{
				m_pSQLDBHelper = new PTS_SQLDBHelper(m_pContext,TP_OEM.getAppDBName(m_pContext),INT_DBVERSION);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getSQLDatabase: Exception: " + exPos.getMessage());
		}
		
		return m_pSQLDBHelper;
	}
	
	/**
	 * Creates the manager under m_lock so that two threads cannot each build one, and hands it the
	 * lazily created device manager; the lock is released in finally even when construction
	 * throws.
	 */
	public TPC_SyncMgr getTPCLiveSyncMgr()
	{
		try
		{
			m_lock.lock();
			if (m_pTPCLiveSyncMgr == null)
			{
				m_pTPCLiveSyncMgr = new TPC_SyncMgr(m_pContext);
				m_pTPCLiveSyncMgr.setTPDeviceMgr(getTPDeviceMgr());
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getTPCLiveSyncMgr: Exception: " + exPos.getMessage());  
		}
		finally
		{
			m_lock.unlock();
		}
		return m_pTPCLiveSyncMgr;
	}

	/**
	 * Lazy and unlocked; within this class getTPCLiveSyncMgr calls it while holding m_lock.
	 */
	public TPDeviceMgr getTPDeviceMgr()
	{
		if (m_pDeviceMgr == null)
		{
			m_pDeviceMgr = new TPDeviceMgr(m_pContext);
		}
		
		return m_pDeviceMgr;
	}
	
	public void setLastErrorMessage(String sErrorMsg)
	{
		m_sLastErrorMessage = sErrorMsg;
	}
	
	public String getLastErrorMessage()
	{
		return m_sLastErrorMessage;
	}
	
	public void setSubscriptionId(String sSubId)
	{
		getTPCLiveSyncMgr().setSubscriptionId(sSubId);
	}
	
	/**
	 * Adds or updates an entry keyed on session index plus a case-insensitive grid id, so
	 * (0,"GRID") followed by (0,"grid") updates one entry to the second count instead of adding a
	 * second.
	 */
	public void setLastLiveRecordCount(int nSessionIndex,String sGridId,int nCount)
	{
		if (this.m_aDBLastRecordCounts == null)
		{
			m_aDBLastRecordCounts = new Vector<PTS_DBRecordCountsStore>();
		}
		
		Boolean bFound                      = false;
		PTS_DBRecordCountsStore pFound      = null;
		Iterator<PTS_DBRecordCountsStore> i = m_aDBLastRecordCounts.iterator();
		
		while(i.hasNext()) 
		{
			pFound = i.next();
			if (pFound == null)
			{
				continue;
			}
			// A stored entry with a null grid id throws here, and nothing in this method catches
			// it.
			if (pFound.getSessionIndex() == nSessionIndex && pFound.getGridID().equalsIgnoreCase(sGridId))
			{
				pFound.setLastRecordCount(nCount);
				bFound = true;
				break;
			}
		}
		
		if(!bFound)
		{
			// don't have one, create and add
			pFound = new PTS_DBRecordCountsStore();
			pFound.setSessionIndex(nSessionIndex);
			pFound.setGridID(sGridId);
			pFound.setLastRecordCount(nCount);
			m_aDBLastRecordCounts.add(pFound);
		}
	}
	
	/**
	 * Returns the stored count for the session and grid, 0 when no entry matches or nothing has
	 * been stored yet, and -1 when the scan throws.
	 */
	public int getLastLiveRecordCount(int nSessionIndex,String sGridId)
	{
		int nCount = 0;
		
		try
		{
			if (this.m_aDBLastRecordCounts != null)
			{
				Iterator<PTS_DBRecordCountsStore> i = m_aDBLastRecordCounts.iterator();
				PTS_DBRecordCountsStore pFound      = null;
				while(i.hasNext()) 
				{
					pFound = i.next();
					if (pFound == null)
					{
						continue;
					}
					if (pFound.getSessionIndex() == nSessionIndex && pFound.getGridID().equalsIgnoreCase(sGridId))
					{
						return pFound.getLastRecordCount();
					}
				}
				
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getLastLiveRecordCount: Exception: " + exPos.getMessage());	
			nCount = -1;
		}
		
		return nCount;
	}
	
	/**
	 * Builds {"hosts":[{"host":address,"connected":"true"|"false"},...]} for every host flagged
	 * live, and returns null when the manager has no host list, no host is live, or an exception
	 * occurs before the array is wrapped.
	 */
	public JSONObject getTPCLiveConnectionStatus()
	{
		Vector<PTS_TCPHost> aHosts = null;
		PTS_TCPHost         pHost  = null;
		JSONArray jArray           = null;
		JSONObject jGeneric        = null;
		JSONObject jStatus         = null;
		TPC_SyncSession pSession   = null;
		TPC_SyncClient  pClient    = null;
		
		aHosts = getTPCLiveSyncMgr().getHostsList();
		if (aHosts == null)
		{
			return jStatus;
		}
		
		try
		{
			Iterator<PTS_TCPHost> i = aHosts.iterator();
			while(i.hasNext()) 
			{
				pHost = i.next();
				
				// empty?
				if (pHost == null)
				{
					continue;
				}
				// is it live?
				if (!pHost.getIsLive())
				{
					continue;
				} 
				
				// this is a live host, add to status
				if (jArray == null)
				{
					jArray = new JSONArray();
				}
				
				jGeneric    = new JSONObject();

				jGeneric.put("host",pHost.getHostAddress());
				
				// connect to it
				pClient = this.m_pTPCLiveSyncClient;
				// need a connection?
				if (pClient == null)
				{
					// get a TPC_SyncClient for this
					pClient = _getTPCLiveSyncClient(pHost.getHostId());
				}
				
				if (pClient == null)
				{
					jGeneric.put("connected", "false");
				}
				else
				{
					// client?  check to see if it has an active connection 
					if (pClient.isConnectionActive())
					{
						// already connected, no need to continue 
						jGeneric.put("connected", "true");
					}
					else
					{
						// attempt login if no active connection
						pClient.fullyShutDownConnection();
						
						// attempt to connect
						if (pClient.doLoginForTPCLiveStatus())
						{
							// Only a keep-alive client, right after a successful reconnect, pushes
							// pending local records for every enabled session bound to this host,
							// and only when the manager's auto-send option is on.
							if (pClient.getKeepAlive())
							{
								// do we have pending records for any sessions?
								Vector<TPC_SyncSession> aSessions = pClient.getSessionMgr().getSessionList();
								if (aSessions != null)
								{
									int nCount = aSessions.size();
									for(int i1=0; i1<nCount; i1++)
									{
										pSession = aSessions.get(i1);
										// empty?
										if (pSession == null)
										{
											continue;
										}
										if (pHost.getHostId() == pSession.getTPCLiveHostID() && pSession.getTPCLiveEnabled())
										{
											// this session is for this host, check to see if we have anything to send
											if (this.getTPCLiveSyncMgr().getAutoSendRecsOnReconnect())
											{
												this.doSendPendingRecords(pSession.getIndex(), pSession.getTPCLiveHostID(), pSession.getTPCLiveProfileID());
											}
										}
									}
								}
							}
							// have connection
							jGeneric.put("connected", "true");
						}
						else
						{
							// A failed login leaves the connection fully closed and reports
							// "false" for this host.
							pClient.fullyShutDownConnection();
							jGeneric.put("connected", "false");
						}
					}
				}
					
				jArray.put(jGeneric);
			}
			
			if (jArray != null)
			{
				jGeneric = new JSONObject();
				jGeneric.put("hosts", jArray);
				jStatus = jGeneric;
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getTPCLiveConnectionStatus: Exception: " + exPos.getMessage());	
		}
		
		return jStatus;
	}
	
	/**
	 * Chooses a client under m_lock: with no shared client it builds one and stores it as the
	 * keep-alive shared client; a busy shared client yields a fresh non-keep-alive client; an idle
	 * shared client is returned unless its address or port differs from the host's, in which case
	 * a fresh keep-alive client is returned without replacing the shared one. Whatever is returned
	 * is flagged busy in finally, and an exception returns null.
	 */
	private TPC_SyncClient _getTPCLiveSyncClient(int nHostId)
	{
		TPC_SyncClient pClient = this.m_pTPCLiveSyncClient;
		
		try
		{
			m_lock.lock();
			
			TPC_SyncMgr pMgr = getTPCLiveSyncMgr();
			// When no manager is available the current shared client is returned as it is, which
			// may be null.
			if (pMgr == null)
			{
				return pClient;
			}
			
			if (pClient == null)
			{
				// we don't yet have a client, get a new one 
				this.m_pTPCLiveSyncClient = pMgr.getNewSyncClient(nHostId);
				this.m_pTPCLiveSyncClient.setTPDatabase(this);
				this.m_pTPCLiveSyncClient.setKeepAlive(true);     // keep connection open
				this.m_pTPCLiveSyncClient.setSessionMgr(pMgr.getSessionSyncMgr());
				
				pClient = this.m_pTPCLiveSyncClient;
			}
			else
			{
				// check to see if any processes are using current client
				if (pClient.getIsBusy())
				{
					// we don't have a client available, return new one
					pClient = pMgr.getNewSyncClient(nHostId);
					pClient.setTPDatabase(this);
					pClient.setKeepAlive(false);     // close connection when done processing
					pClient.setSessionMgr(pMgr.getSessionSyncMgr());
				}
				else
				{
					// not in use, check to see if we need to change hosts
					PTS_TCPHost pHost = pMgr.getHostById(nHostId);
					if (pHost != null)
					{
						if (!pHost.getHostAddress().equals(pClient.getHostAddress()) || pHost.getHostPort() != pClient.getHostPort())
						{
							// not the same, need a new client
							pClient = pMgr.getNewSyncClient(nHostId);
							pClient.setTPDatabase(this);
							pClient.setKeepAlive(true);     // keep connection open
							pClient.setSessionMgr(pMgr.getSessionSyncMgr());
						}
					}
				}
			}
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getTPCLiveSyncClient: Exception: " + exPos.getMessage());	
			pClient = null;
		}
		finally
		{
			if (pClient != null)
			{
				pClient.setIsBusy(true);
			}
			m_lock.unlock();
		}
		
		return pClient;
	}
	
	/**
	 * For each of the 32 session numbers, finds tables whose names start with "SessionN_Live_",
	 * meaning live tables left behind by any grid or thread, and drops them one by one; a failed
	 * drop is logged and the scan continues.
	 */
	public void dropAllTPCLiveTempTables()
	{
		SQLiteDatabase pWriter = null;
		Cursor pRS  = null;  
		
		try
		{
			pWriter = _getDBWriter();
			
			if (pWriter != null)
			{
				String sSQL = "";
				for(int i=0; i<INT_DB_MAX_SESSIONS; i++)
				{
					// find the live tables of this session
					sSQL = "SELECT name FROM sqlite_master WHERE type = ? AND name LIKE ?";
					// In LIKE, '_' matches any single character and '%' matches any run, so
					// "Session1_Live_%" matches Session1_Live_G7_41 and Session1_Live_41 alike.
					pRS = pWriter.rawQuery(sSQL,new String[] {"table",_getSessionTableName(i,false,null) + STR_TABLENAME_LIVE_SUFFIX + "_%"});
					Boolean bDrop = pRS.moveToFirst();
					while(bDrop)
					{
						// drop table
						sSQL = "DROP TABLE " + pRS.getString(0);
						try
						{
							pWriter.execSQL(sSQL);
						}
						catch(Exception exPos)
						{
							Log.d(STR_LOG_TAG,"Exception during " + sSQL + ": " + exPos.getMessage());	
							// log exception, but continue			
						}
						bDrop = pRS.moveToNext();
					}
					// Each session's cursor is closed and nulled before the next query, so the
					// finally block closes only a cursor left open by an exception.
					if (pRS != null)
					{
						pRS.close();
						pRS = null;
					}
				}
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"dropAllTPCLiveTempTables: Exception: " + exPos.getMessage());	
		}
		finally
		{
			if (pRS != null)
			{
				pRS.close();
			}
			
			if(pWriter != null)
			{
				_closeDBWriter();
			}
		}
	}
	
	/**
	 * Fully shuts down the shared keep-alive client and forgets it; the next live call builds a
	 * new one through _getTPCLiveSyncClient.
	 */
	public void closeTPCLiveConnections()
	{
		try
		{
			if (m_pTPCLiveSyncClient != null)
			{
				m_pTPCLiveSyncClient.fullyShutDownConnection();
				m_pTPCLiveSyncClient = null;
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"closeTPCLiveConnections: Exception: " + exPos.getMessage());	
		}
		
	}
	
	/**
	 * Closes the stored cursor and the writer that selectData left open for it, then removes the
	 * list entry. A negative index finds no cursor, but remove(-1) then throws, and the exception
	 * is only logged.
	 */
	public void releaseResultSet(int nResultSetIndex)
	{
		Cursor pRS = null;
		
		try
		{
			pRS = getResultSet(nResultSetIndex);
			if(pRS != null)
			{
				pRS.close();
			}
			_closeDBWriter();
			
			if (_getResultSets().size() > nResultSetIndex)
			{
				_getResultSets().remove(nResultSetIndex);
			}
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getResultSet: Exception: " + exPos.getMessage());
			exPos.printStackTrace();
		}
	}
	
	/**
	 * Creates the cursor list on first use; returns null only if creation throws.
	 */
	private Vector<Cursor> _getResultSets()
	{
		Vector<Cursor> aTemp = null;
		
		try
		{
			if(m_aResultSets == null)
			{
				m_aResultSets = new Vector<Cursor>();
			}
			
			aTemp = m_aResultSets;
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_getResultSets: Exception: " + exPos.getMessage());
			aTemp = null;
		}
		
		return aTemp;
	}
	
	/**
	 * Returns null for an index out of range or before any vector select has run, without touching
	 * the list.
	 */
	public Cursor getResultSet(int nResultSetIndex)
	{
		Cursor pRS = null;
		
		try
		{
			if(m_aResultSets != null)
			{
				if (nResultSetIndex >= 0 && nResultSetIndex < m_aResultSets.size())
				{
					pRS = m_aResultSets.get(nResultSetIndex);
				}
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getResultSet: Exception: " + exPos.getMessage());
			exPos.printStackTrace();
		}
		
		return pRS;
	}
	
	/**
	 * Any exception, including one caused by a missing helper, is reported as "does not exist".
	 */
	public Boolean doesTableExist(String sTableName)
	{
		Boolean bExists = false;
		
		try
		{
			bExists = getSQLDatabase().doesTableExist(sTableName);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"doesTableExist: Exception: " + exPos.getMessage());
			bExists = false;
		}
		
		return bExists;
	}
	
	public Boolean doesColumnExistInTable(String sTableName,String sColumnName)
	{
		Boolean bExists = false;
		Cursor pRS      = null;
		int nCols       = -1;

		try 
		{
			m_pDBWriter = _getDBWriter();
		    pRS = m_pDBWriter.rawQuery("pragma table_info(" + sTableName + ")", null);
		    if(pRS.moveToFirst())
		    {
		        do 
		        {
		            nCols = pRS.getColumnCount();
		            for (int i=0 ; i<nCols; i++	) 
		            {
		                if (pRS.getColumnName(i).equals("name")) 
		                {
		                    String colName = pRS.getString(i);

		                    if (colName.equals(sColumnName)) 
		                    {
		                        bExists = true;
		                        break;
		                    }  
		                }
		            }

		            if (!bExists) 
		            {
		                pRS.moveToNext();
		            } 
		        } 
		        while (!bExists  && !pRS.isAfterLast());
		    }

		} 
		catch (Exception exPos) 
		{
		    // lookup failed, report what was found so far
		}
		finally
		{
			if(pRS != null)
			{
				pRS.close();
			}
		}
		return bExists;
	}

	/**
	 * An existing table only has SubscriptionId added when it lacks that column, and the result of
	 * that alter becomes the return value; a new table gets rec_id, DeviceId, OpMode, RegCode and
	 * SubscriptionId.
	 */
	public Boolean createRegistrationTable()
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = doesTableExist(STR_TABLENAME_REGISTRATION) ;
			if (bCreated)
			{
				bCreated = true;
				// sub id is a newer addition, check for that field and add it here if necessary
				if (!doesColumnExistInTable(STR_TABLENAME_REGISTRATION,STR_FIELDNAME_SUBID))
				{
					Vector<PTS_DBField> aFields = new Vector<PTS_DBField>();
					aFields.add(new PTS_DBField(STR_FIELDNAME_SUBID,PTS_DBField.eDBFieldType.ftString,false,""));
					bCreated = getSQLDatabase().alterTable_AddColumns(STR_TABLENAME_REGISTRATION, aFields);
				}
			}
			else
			{
				Vector<PTS_DBField> aFields = new Vector<PTS_DBField>();
				PTS_DBField pField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				pField.setAutoIncrement(true);
				aFields.add(pField);
				aFields.add(new PTS_DBField(STR_FIELDNAME_DEVICEID,PTS_DBField.eDBFieldType.ftString,false,""));
				aFields.add(new PTS_DBField(STR_FIELDNAME_OPMODE,PTS_DBField.eDBFieldType.ftString,false,""));
				aFields.add(new PTS_DBField(STR_FIELDNAME_REGCODE,PTS_DBField.eDBFieldType.ftString,false,""));
				aFields.add(new PTS_DBField(STR_FIELDNAME_SUBID,PTS_DBField.eDBFieldType.ftString,false,""));
				bCreated = getSQLDatabase().createTable(STR_TABLENAME_REGISTRATION, aFields,false);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createRegistrationTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * For live sessions the name includes the current thread id, so the check only sees the live
	 * table created by the calling thread.
	 */
	public Boolean doesSessionTableExist(int nSessionIndex,Boolean bLive,String sLiveGridId)
	{
		Boolean bExists = false;
		
		try
		{
			bExists = doesTableExist(_getSessionTableName(nSessionIndex,bLive,sLiveGridId));
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"doesSessionTableExist:" + exPos.getMessage());
			bExists = false;
		}
		
		return bExists;
	}
	
	public Boolean createUsersTable()
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = createUsersTable(_getUsersTableName());
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createUsersTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	public Boolean createAppStateTable()
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = createAppStateTable(_getAppStateTableName());
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionStateTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * Returns false for a null or empty name, true when the table already exists, and otherwise
	 * the result of creating rec_id, username, password and sessionmask columns.
	 */
	public Boolean createUsersTable(String sTableName)
	{
		Boolean bCreated = false;
		
		if (sTableName == null)
		{
			return false;
		}
		
		if (sTableName.length() <= 0)
		{
			return false;
		}
		
		try
		{
			bCreated = doesTableExist(sTableName);
			if (!bCreated)
			{
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				aRecord.add(new PTS_DBField(STR_FIELDNAME_USERNAME,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_PASSWORD,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_SESSIONMASK,PTS_DBField.eDBFieldType.ftString,false,""));
				bCreated = getSQLDatabase().createTable(sTableName, aRecord,false);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createUsersTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * Same pattern as createUsersTable, with string columns variable, sessionindex, fieldindex and
	 * value after rec_id.
	 */
	public Boolean createAppStateTable(String sTableName)
	{
		Boolean bCreated = false;
		
		if (sTableName == null)
		{
			return false;
		}
		
		if (sTableName.length() <= 0)
		{
			return false;
		}
		
		try
		{
			bCreated = doesTableExist(sTableName);
			if (!bCreated)
			{
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				aRecord.add(new PTS_DBField(STR_FIELDNAME_STATEVARIABLE,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_SESSIONINDEX,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_FIELDINDEX,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_VALUE,PTS_DBField.eDBFieldType.ftString,false,""));
				bCreated = getSQLDatabase().createTable(sTableName, aRecord,false);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionStateTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	public Boolean createSessionTable(int nSessionIndex,Boolean bLive,String sLiveGridId)
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = createSessionTable(_getSessionTableName(nSessionIndex,bLive,sLiveGridId));
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * A new session table gets 104 columns in a fixed order: rec_id, Field1 to Field100, RowState,
	 * TPCLive_KeyData and SyncFlag. doSendPendingRecords reads columns by position and relies on
	 * this order.
	 */
	public Boolean createSessionTable(String sTableName)
	{
		Boolean bCreated = false;
		
		if (sTableName == null)
		{
			return false;
		}
		
		if (sTableName.length() <= 0)
		{
			return false;
		}
		
		try
		{
			bCreated = doesTableExist(sTableName);
			if (bCreated)
			{
				bCreated = true;
			}
			else
			{
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				Integer nInt2 = 1;
				String sTemp  = "";
				while (nInt2 <= INT_DB_MAX_SESSIONFIELDS)
				{
					sTemp = STR_FIELDNAME_SESSIONDATAFIELDPREFIX + nInt2.toString();
					aRecord.add(new PTS_DBField(sTemp,PTS_DBField.eDBFieldType.ftString,false,""));
					nInt2++;
				}
				aRecord.add(new PTS_DBField(STR_FIELDNAME_LIVEROWSTATE,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_LIVEROW_KEYDATA,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_SYNCFLAG,PTS_DBField.eDBFieldType.ftInteger,false,STR_SYNCFLAG_SYNC));
				
				bCreated = getSQLDatabase().createTable(sTableName, aRecord,false);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	// create table using table info passed in separate array
	public Boolean createTable(String sTableName,JSONArray aFieldsArray)
	{
		Boolean bCreated = false;
		
		if (sTableName == null)
		{
			return false;
		}
		
		if (sTableName.length() <= 0)
		{
			return false;
		}
			
		try
		{
			bCreated = doesTableExist(sTableName);
			if (bCreated)
			{
				bCreated = true;
			}
			else
			{
				Integer nFieldCount = 0;
				
				if (aFieldsArray != null)
				{
					nFieldCount = aFieldsArray.length();
				}
				
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				String sTemp   = "";
				JSONObject pRecord = null;
				for(Integer i=1; i<nFieldCount; i++)
				{
					pRecord = aFieldsArray.getJSONObject(i);
					sTemp = pRecord.getString("name");
					aRecord.add(new PTS_DBField(sTemp,PTS_DBField.eDBFieldType.ftString,false,""));
				}
				
				bCreated = getSQLDatabase().createTable(sTableName, aRecord,false);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * Always targets the local (non-live) session table, e.g. index 2 gives "Session3"; the seed
	 * value is passed through to the helper.
	 */
	public long getNextRecId(Integer nSessionIndex,int nSeedValue)
	{
		return getNextRecId(STR_TABLENAME_SESSIONPREFIX + Integer.toString(nSessionIndex+1),nSeedValue);
	}
	
	public long getNextRecId(String sTableName, int nSeedValue)
	{
		return getSQLDatabase().getNextRecId(sTableName, nSeedValue);
	}
	
	public static String _getUsersTableName()
	{
		return STR_TABLENAME_USERS;
	}
	
	public static String _getAppStateTableName()
	{
		return STR_TABLENAME_APPSTATE;
	}
	
	/**
	 * Index 2, live, grid "G7", on thread 41 gives "Session3_Live_G7_41"; a null or empty grid id
	 * gives "Session3_Live_41"; not live gives "Session3". Because of the thread id, a live table
	 * is only visible through this method to the thread that named it.
	 */
	public static String _getSessionTableName(Integer nSessionIndex,Boolean bLive,String sLiveGridId)
	{
		String sName = STR_TABLENAME_SESSIONPREFIX + Integer.toString(nSessionIndex+1);
		// is this a live session?
		if (bLive)
		{
			sName += STR_TABLENAME_LIVE_SUFFIX;
			
			// are we using a grid?
			if(sLiveGridId != null)
			{
				if (sLiveGridId.length() > 0)
				{
					sName += "_" + sLiveGridId;  // append grid id
				}
			}
			
			// append thread id to name, so thread can't step on another
			sName += "_" + Long.toString(Thread.currentThread().getId());
		}
		
		return sName;
	}
	
	/**
	 * Drop-down names carry no grid or thread id: index 0, field 4, live gives
	 * "Session1_DD5_Live".
	 */
	public static String _getSessionDropDownTableName(Integer nSessionIndex,Integer nFieldIndex,Boolean bLive)
	{
		String sName = _getSessionTableName(nSessionIndex,false,null) + STR_TABLENAME_DROPDOWN_PREFIX + Integer.toString(nFieldIndex+1);
		
		// is this a live session?
		if (bLive)
		{
			sName = sName + STR_TABLENAME_LIVE_SUFFIX;
		}
		
		return sName;
	}
	
	/**
	 * "Session1_Blob" or "Session1_Blob_Live"; the live blob table is shared by every grid and
	 * thread of the session.
	 */
	public static String _getSessionBlobTableName(Integer nSessionIndex,Boolean bLive)
	{
		String sName = _getSessionTableName(nSessionIndex,false,null) + STR_TABLENAME_BLOB_SUFFIX;

		// is this from a live session?
		if (bLive)
		{
			sName = sName + STR_TABLENAME_LIVE_SUFFIX;
		}
		
		return sName;
	}

	
	public Boolean doesSessionDropDownTableExist(int nSessionIndex,int nFieldIndex,Boolean bLive)
	{
		Boolean bExists = false;
		
		try
		{
			bExists = getSQLDatabase().doesTableExist(_getSessionDropDownTableName(nSessionIndex,nFieldIndex,bLive));
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"doesSessionDropDownTableExist: Exception: " + exPos.getMessage());
			bExists = false;
		}
		
		return bExists;
	}
	
	public Boolean createSessionDropDownTable(int nSessionIndex,int nFieldIndex,Boolean bLive)
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = createSessionDropDownTable(_getSessionDropDownTableName(nSessionIndex,nFieldIndex,bLive));
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionDDTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * A new drop-down table gets rec_id, DisplayValue, DBValue and FilterValue;
	 * getCompiledInsertStatement_ForDropDown names these columns explicitly, so their order here
	 * does not matter to it.
	 */
	public Boolean createSessionDropDownTable(String sTableName)
	{
		Boolean bCreated = false;
		
		try
		{
			if (sTableName == null)
			{
				return false;
			}
			
			if (sTableName.length() <= 0)
			{
				return false;
			}
				
			if (!bCreated)
			{
				bCreated = doesTableExist(sTableName);
				if (bCreated == true)
				{
					bCreated = true;
				}
			}
			
			if (!bCreated)
			{
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				aRecord.add(new PTS_DBField(STR_FIELDNAME_DISPLAYVALUE,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_DBVALUE,PTS_DBField.eDBFieldType.ftString,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_FILTERVALUE1,PTS_DBField.eDBFieldType.ftString,false,""));
				bCreated = getSQLDatabase().createTable(sTableName,aRecord,false);
			}
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionDDTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	public Boolean createSessionBlobTable(int nSessionIndex,Boolean bLive)
	{
		Boolean bCreated = false;
		
		try
		{
			bCreated = createSessionBlobTable(_getSessionBlobTableName(nSessionIndex,bLive));
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionBlobTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * Blob rows link back to their session row through key_id (the session rec_id) plus
	 * field_index (the zero-based data field), and hold the content as text in the blob column.
	 */
	public Boolean createSessionBlobTable(String sTableName)
	{
		Boolean bCreated = false;
		
		try
		{
			if (sTableName == null)
			{
				return false;
			}
			
			if (sTableName.length() <= 0)
			{
				return false;
			}
				
			if (!bCreated)
			{
				bCreated = doesTableExist(sTableName);
				if (bCreated == true)
				{
					bCreated = true;
				}
			}
			
			if (!bCreated)
			{
				Vector<PTS_DBField> aRecord = new Vector<PTS_DBField>(); 
				PTS_DBField xField = new PTS_DBField(STR_FIELDNAME_RECID,PTS_DBField.eDBFieldType.ftInteger,true,"");
				xField.setAutoIncrement(true);
				aRecord.add(xField);
				aRecord.add(new PTS_DBField(STR_FIELDNAME_BLOBKEY,PTS_DBField.eDBFieldType.ftInteger,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_BLOBFIELDINDEX,PTS_DBField.eDBFieldType.ftInteger,false,""));
				aRecord.add(new PTS_DBField(STR_FIELDNAME_BLOB,PTS_DBField.eDBFieldType.ftText,false,""));
				bCreated = getSQLDatabase().createTable(sTableName,aRecord,false);
			}
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"createSessionBlobTable: Exception: " + exPos.getMessage());
		}
		
		return bCreated;
	}
	
	/**
	 * Reads session rows as JSON; live options can send the query to the server first. The result
	 * is selectData's {"rowset":[...]} object plus a "table" object describing offset, live state
	 * and server results; the return is null when the local table is missing or an exception
	 * occurs.
	 */
	public JSONObject selectSessionData(int nSessionIndex,JSONArray aFields,JSONArray aWhereFields,
			                         PTS_DBFilterField.eFilterType eAndOrType,JSONArray aFieldMapping,
			                         Integer nQueryStartIndex,Integer nQueryRecordCount,JSONObject pLiveOptions,
			                         Boolean bTPCLive_UseFullRecords,Integer nMaxRecId)
	{
		String sLiveGridId                  = "";
		String sSubscriptionId              = "";
		JSONObject pResultsSet              = null;
		Boolean bSuccess                    = false;
		Boolean bLiveEnabled                = false;
		Boolean bContainsKeyFields          = true;
		Boolean bTPCLive_UseCacheData       = false;
		int nResultSet                      = -1;
		int nTPCLiveProfileId               = -1;
		int nHostId                         = -1;
		TPC_LiveResult pTPCLiveResult       = null;
		TPC_SyncClient pLiveClient          = null;
		TPC_SyncMgr	   pTPCLiveSyncMgr	    = null;
		
		try
		{
			// Recognised option keys are enabled, hostid, profileid, usecachedata, livegrid_id and
			// subscriptionid; a missing key keeps its default (-1, false or "").
			if (pLiveOptions != null && pLiveOptions.length() > 0)
			{
				// is this a live session?
				if (pLiveOptions.has("enabled"))
				{
					bLiveEnabled = pLiveOptions.getBoolean("enabled");
				}
				
				if (bLiveEnabled)
				{
					if (pLiveOptions.has("hostid"))
					{
						nHostId = pLiveOptions.getInt("hostid");
					}
					if (pLiveOptions.has("profileid"))
					{
						nTPCLiveProfileId = pLiveOptions.getInt("profileid");
					}
					if (pLiveOptions.has("usecachedata"))
					{
						bTPCLive_UseCacheData = pLiveOptions.getBoolean("usecachedata");
					}
					if (pLiveOptions.has("livegrid_id"))
					{
						sLiveGridId = pLiveOptions.getString("livegrid_id");
					}
					if (pLiveOptions.has("subscriptionid"))
					{
						sSubscriptionId = pLiveOptions.getString("subscriptionid");
					}
				}
			}
			else
			{
				bLiveEnabled = false;
			}
			
			// using cache data?  if so, need to grab primary key from db (then continue)
			if (bLiveEnabled && bTPCLive_UseCacheData)
			{
				// using cache data, need to grab the primary key fields from our local db
				try
				{
					// get the primary key data
					String[] aFieldNames = new String[2];
					aFieldNames[0] = STR_FIELDNAME_RECID;
					aFieldNames[1] = STR_FIELDNAME_LIVEROW_KEYDATA;
					
					Vector<PTS_DBFilterField> aLiveWhere = _convertJSONWhereToVectorWhere(aWhereFields);
					// Reads through the vector-based selectData, so the cursor must go back
					// through releaseResultSet, which the finally below does.
					nResultSet = selectData(_getSessionTableName(nSessionIndex, bLiveEnabled, sLiveGridId),aFieldNames,aLiveWhere,PTS_DBFilterField.eFilterType.eftAnd);
					Cursor pRS = getResultSet(nResultSet);
					int nColIdx = -1;
					if (pRS != null)
					{
						pRS.moveToFirst();
						nColIdx = pRS.getColumnIndex(STR_FIELDNAME_LIVEROW_KEYDATA);
						String sTemp = pRS.getString(nColIdx);
						if (sTemp != null)
						{
							// using loaded data instead of json data
							aWhereFields = new JSONArray(sTemp);
						}
						else
						{
							aWhereFields = null;
						}
					}
					else
					{
						aWhereFields = null;
					}
					
					// key data loaded, request the live data using it
					bTPCLive_UseCacheData = false;
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"selectSessionData(Live request) Exception: " + exPos.getMessage());
					bSuccess = false;
				}
				finally
				{
					releaseResultSet(nResultSet);
					nResultSet = -1;
				}
			}
			
			// make sure the table exists
			createSessionTable(nSessionIndex,bLiveEnabled,sLiveGridId);
			
			// if we're doing a live request, then connect to live db
			if (bLiveEnabled)
			{
				if (bTPCLive_UseCacheData)
				{
					// using the cached rows
					bSuccess = true;
				}
				else
				{
					// not using local data, delete what we have before we continue
					deleteAllSessionData(nSessionIndex, true, sLiveGridId);
					
					// filter for session
					int nProcessId = nSessionIndex+1;
					
					try
					{
						// yes, connect to TPC server
						pTPCLiveSyncMgr = this.getTPCLiveSyncMgr();
						// get a TPC_SyncClient for this
						pLiveClient    = _getTPCLiveSyncClient(nHostId);

						if (pLiveClient != null)
						{
							pLiveClient.getTPDeviceMgr().setSubscriptionId(sSubscriptionId);
							// set sync filters (replaces old filter if session already set)
							pLiveClient.setSyncFilters(nTPCLiveProfileId, nProcessId,aWhereFields,eAndOrType);
							// set offline options (filter)
							pLiveClient.setFilterType(eAndOrType);
							// set overrides fields
							pLiveClient.setSyncOverrideFields(nTPCLiveProfileId, nProcessId,aFields);
							// perform process
							pTPCLiveResult = pLiveClient.selectLiveData(nSessionIndex,nTPCLiveProfileId,sLiveGridId,nQueryStartIndex,nQueryRecordCount);
							// The client's error text is copied before its override fields are
							// cleared, so getLastErrorMessage reports this request.
							setLastErrorMessage(pLiveClient.getLastErrorMessage());
							bSuccess = pTPCLiveResult.getSuccess();
							bContainsKeyFields = pTPCLiveResult.getContainsKeyFields();
							// clear override fields
							pLiveClient.getSyncOverrideFields().clear();
						}
					}
					catch(Exception exPos)
					{
						// live request failed, continue with the local data
						pLiveClient = null;
					}
				}
			}
			
			// given the live options that was passed in, determine what where fields and query record start/count options will be passed to the data-fetch db query
			Integer nSelectQueryStartIndex = 0;
			Integer nSelectQueryRecordCount = 0;
			// After a successful live fetch, start and count of -1 mean no LIMIT, and the where
			// list is dropped, because the filters and paging were already handed to
			// selectLiveData.
			if (bLiveEnabled && !bTPCLive_UseCacheData && bSuccess)
			{
				// fresh live rowset, don't filter it
				nSelectQueryRecordCount = -1;
				nSelectQueryStartIndex  = -1;
				aWhereFields            = null;
			}
			else 
			{
				// using query start,query count passed in
				nSelectQueryStartIndex  = nQueryStartIndex; 
				nSelectQueryRecordCount = nQueryRecordCount;
			}
			
			// A false bSuccess covers both non-live calls and failed live calls, and both read the
			// local "SessionN" table.
			if (!bSuccess)
			{
				// bTPCLive_UseFullRecords fills selectData's cache-data flag, which turns on the
				// per-row "rowindex" lookup, and nMaxRecId, when zero or more, replaces the start
				// row with a position computed from rec_id.
				pResultsSet = selectData(_getSessionTableName(nSessionIndex,false,null), aFields, aWhereFields, eAndOrType,
						                 aFieldMapping, nSelectQueryStartIndex, nSelectQueryRecordCount, false, bTPCLive_UseFullRecords,nMaxRecId);
			}
			else
			{	
				// have live data, read the results from the live table
				pResultsSet = selectData(_getSessionTableName(nSessionIndex,bLiveEnabled,sLiveGridId), aFields, aWhereFields, eAndOrType,
		                  		 	 	 aFieldMapping, nSelectQueryStartIndex, nSelectQueryRecordCount, false, bTPCLive_UseFullRecords,nMaxRecId);
			}
						
			// build and add table info
			if (pResultsSet != null)
			{
				JSONObject  jTableInfo  = new JSONObject();
				
				// currentoffset reports the start actually used, so it is -1 after a fresh live
				// fetch.
				jTableInfo.put("currentoffset", nSelectQueryStartIndex);
				jTableInfo.put("istpclive", bSuccess);
				jTableInfo.put("keydata", bContainsKeyFields);
				
				if(pTPCLiveResult != null)
				{
					// rowcount is added only when the server returned one (zero or more);
					// otherwise callers have only the rows in the rowset.
					if (pTPCLiveResult.getRowCount() >= 0)
					{
						// live call requesting rowcount, use server rowcount
						jTableInfo.put("rowcount",pTPCLiveResult.getRowCount());
					}
					if (pTPCLiveResult.getServerErrorOccurred())
					{
						jTableInfo.put("error",pTPCLiveResult.getMessage());
					}
				}
				
				pResultsSet.put("table",jTableInfo);
			}
		}
		catch(Exception exPos)
		{
			 Log.d(STR_LOG_TAG,"selectSessionData: Exception: " + exPos.getMessage());
		}
		finally
		{
			// Filters on the manager and the client are always cleared, so the next request
			// starting on the same objects begins without this call's filters.
			if (pTPCLiveSyncMgr != null)
			{
				pTPCLiveSyncMgr.clearAllSyncFilters();
			}
			
			if(pLiveClient != null)
			{
				pLiveClient.clearAllDBFilters();
				pLiveClient.clearAllSyncFilters();
			}
			
			// After a fresh live read without a grid id the staging table is emptied again; grid
			// reads keep their rows so a later usecachedata call can find their key data.
			if (bLiveEnabled)
			{
				if (!bTPCLive_UseCacheData)
				{
					if ("".equals(sLiveGridId))
					{
						// delete data from this grid from local db when finished (not using cache data)
						deleteAllSessionData(nSessionIndex, true, sLiveGridId);
					}
				}
			}
		}
		
		return pResultsSet;	
	}
	
	/**
	 * Same live or local choice as selectSessionData, but returns an open cursor that the caller
	 * owns and must close. Unlike the JSON version, the cache lookup runs only when where filters
	 * are given, no subscription id or server filters are set, and the sort clause is
	 * caller-supplied SQL text.
	 */
	public Cursor selectSessionData_getCursor(int nSessionIndex,JSONArray aFields,JSONArray aWhereFields,
            PTS_DBFilterField.eFilterType eAndOrType,String sSortClause,
            Integer nQueryStartIndex,Integer nQueryRecordCount,JSONObject pLiveOptions)
	{
		Boolean bLiveEnabled                = false;
		Boolean bTPCLive_UseCacheData       = false;
		Boolean bTPCLiveSuccess             = false;
		int nTPCLiveProfileId               = -1;
		int nResultSet                      = -1;
		String sLiveGridId                  = "";
	    TPC_SyncClient pLiveClient          = null;
	    TPC_LiveResult pStatus              = new TPC_LiveResult();
	    int nHostId                         = -1;
	    Cursor pRS                          = null;
			
	    try 
		{
			if (pLiveOptions != null && pLiveOptions.length() > 0)
			{
				// is this a live session?
				if (pLiveOptions.has("enabled"))
				{
					bLiveEnabled = pLiveOptions.getBoolean("enabled");
				}
				
				if (bLiveEnabled)
				{
					if (pLiveOptions.has("hostid"))
					{
						nHostId = pLiveOptions.getInt("hostid");
					}
					if (pLiveOptions.has("profileid"))
					{
						nTPCLiveProfileId = pLiveOptions.getInt("profileid");
					}
					if (pLiveOptions.has("usecachedata"))
					{
						bTPCLive_UseCacheData = pLiveOptions.getBoolean("usecachedata");
					}
					if (pLiveOptions.has("livegrid_id"))
					{
						sLiveGridId = pLiveOptions.getString("livegrid_id");
					}
				}
			}
			else
			{
				bLiveEnabled = false;
			}
			
			// using cache data?  if so, need to grab primary key from db (then continue)
			if (bLiveEnabled && bTPCLive_UseCacheData)
			{
				// using cache data, need to grab the primary key fields from our local db
				try
				{
					// get the primary key data
					String[] aFieldNames = new String[2];
					aFieldNames[0] = STR_FIELDNAME_RECID;
					aFieldNames[1] = STR_FIELDNAME_LIVEROW_KEYDATA;
					
					Vector<PTS_DBFilterField> aLiveWhere = _convertJSONWhereToVectorWhere(aWhereFields);
					if (aLiveWhere != null && aLiveWhere.size() > 0)   // no where on the call, results are not filtered
					{
						nResultSet = selectData(_getSessionTableName(nSessionIndex, bLiveEnabled, sLiveGridId),aFieldNames,aLiveWhere,PTS_DBFilterField.eFilterType.eftAnd);
					
						Cursor pRS1 = getResultSet(nResultSet);
						int nColIdx = -1;
						if (pRS1 != null)
						{
							pRS1.moveToFirst();
							nColIdx = pRS1.getColumnIndex(STR_FIELDNAME_LIVEROW_KEYDATA);
							String sTemp = pRS1.getString(nColIdx);
							if (sTemp != null)
							{
								// using loaded data instead of json data
								aWhereFields = new JSONArray(sTemp);
							}
							else
							{
								aWhereFields = null;
							}
						}
						else
						{
							aWhereFields = null;
						}
					}
					
					// key data loaded, request the live data using it
					bTPCLive_UseCacheData = false;
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"selectSessionData_getCursor(Live request) Exception: " + exPos.getMessage());
					bTPCLiveSuccess = false;
				}
				finally
				{
					// The check skips releaseResultSet when no cursor was stored, so remove is
					// never called with -1.
					if (nResultSet >= 0)
					{
						releaseResultSet(nResultSet);
					}
				}
			}
			
			// make sure the table exists
			createSessionTable(nSessionIndex,bLiveEnabled,sLiveGridId);
			
			if (bLiveEnabled && !bTPCLive_UseCacheData)
			{
				// not using local data, delete what we have before we continue
				deleteAllSessionData(nSessionIndex, true, sLiveGridId);
				
				try
				{
					// yes, connect to TPC server
					getTPCLiveSyncMgr();
					// filter for session
					int nProcessId = nSessionIndex+1;
					// get a TPC_SyncClient for this
					pLiveClient    = _getTPCLiveSyncClient(nHostId);
					if (pLiveClient != null)
					{
						// set offline options (filter)
						pLiveClient.setFilterType(eAndOrType);
						// set overrides fields
						pLiveClient.setSyncOverrideFields(nTPCLiveProfileId, nProcessId,aFields);
						// perform process
						pStatus = pLiveClient.selectLiveData(nSessionIndex,nTPCLiveProfileId,sLiveGridId,nQueryStartIndex,nQueryRecordCount);
						bTPCLiveSuccess = pStatus.getSuccess();
						pStatus.getContainsKeyFields();
						// clear override fields
						pLiveClient.getSyncOverrideFields().clear();
					}
				}
				catch(Exception exPos)
				{
					// live request failed, continue with the local data
				}
			}
			else
			{
				// cached rows are used when still using cache data
				bTPCLiveSuccess = bTPCLive_UseCacheData;
			}
			
			// given the live options that was passed in, determine what where fields and query record start/count options will be passed to the data-fetch db query
			Integer nSelectQueryStartIndex = 0;
			Integer nSelectQueryRecordCount = 0;
			if (bLiveEnabled && !bTPCLive_UseCacheData && bTPCLiveSuccess)
			{
				// fresh live rowset, don't filter it
				nSelectQueryRecordCount = -1;
				nSelectQueryStartIndex  = -1;
				aWhereFields            = null;
			}
			else 
			{
				// using query start,query count passed in
				nSelectQueryStartIndex  = nQueryStartIndex; 
				nSelectQueryRecordCount = nQueryRecordCount;
			}
	
			if (bTPCLiveSuccess)
			{
				// Start and count of -1 give no LIMIT, matching the fresh-live case above.
				pRS = selectData_GetCursor(_getSessionTableName(nSessionIndex,bLiveEnabled,sLiveGridId),aFields,aWhereFields,eAndOrType, sSortClause,
														 nSelectQueryStartIndex, nSelectQueryRecordCount,false);   
			}
			else
			{
				pRS = selectData_GetCursor(_getSessionTableName(nSessionIndex,false,null),aFields,aWhereFields,eAndOrType, sSortClause,
																nSelectQueryStartIndex, nSelectQueryRecordCount,false);   
			}
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"selectSessionData_getCursor: Exception: " + exPos.getMessage());
			pRS = null;
		}

		return pRS;	
	}
	
	// use the following value for an empty "notfound" value: DO_NOTHING
	public JSONObject selectData(String sTableName,JSONArray aSelectFields,JSONArray aWhereFields,
							 	 PTS_DBFilterField.eFilterType eOperationType, JSONArray aFieldMapping,
							 	 Integer nQueryStartIndex,Integer nQueryRecordCount,Boolean bLive, 
							 	 Boolean bTPCLive_UseCacheData, Integer nMaxCacheRecId)
	{
		JSONObject     pReturn   = null;
		SQLiteDatabase pDBWriter = null;
		Cursor         pRS	     = null;
		
		try
		{
			pDBWriter = _getDBWriter();
			
			// Live reads create the table from the select list through createTable, which skips
			// the first entry's name.
			if (bLive)
			{
				// create table in case we need it
				createTable(sTableName, aSelectFields);
			}
			else
			{
				// does the table even exist?
				if(!getSQLDatabase().doesTableExist(sTableName))
				{
					return null;
				}
			}
			
			// starting row of the fetch
			Integer nStartIndex = nQueryStartIndex;
			// With a maximum rec_id, the start row is the count of matching rows whose rec_id is
			// at most that value, minus one. With matches at rec_ids 3, 5 and 9 and a maximum of
			// 5, the count is 2, so the start is index 1, whatever start index was passed in.
			if (nMaxCacheRecId >= 0)
			{
				// building json with cached data, want to use everything up to current limit record id, so we maintain consistant view of the table
				String sWhere = _getSQLWhereClause(aWhereFields, eOperationType,false);	
				String sMaxRec = nMaxCacheRecId.toString();
				if (sWhere.length() > 0)
				{
					sWhere = sWhere + " AND ";
				}
				nStartIndex = this.getRecordCount(sTableName, sWhere + STR_FIELDNAME_RECID + "<=" + sMaxRec) - 1;   // 0 based index
			}
			
			// strings
			String sTemp = "";

			// field info
			String[] aSelectFieldNames = null;
			String[] aNotFoundTextOverrides = null;
			String[] aFoundValueOverrides = null;
			Boolean bHasFilledFoundOverrides = false;
			int[] aReturnFields = null;
			Integer nFieldCount = 0;
			
			// chunks of json created during field gathering process
			JSONObject pRecord      = null;
			
			if (aSelectFields != null)
			{
				nFieldCount = aSelectFields.length();
			}

			aSelectFieldNames   = new String[nFieldCount];
			aNotFoundTextOverrides = new String[nFieldCount];
			aFoundValueOverrides = new String[nFieldCount];
			aReturnFields = new int[nFieldCount];
			// gather fields to be selected from database
			for(Integer i=0; i<nFieldCount; i++)
			{
				pRecord = aSelectFields.getJSONObject(i);
				aSelectFieldNames[i] = pRecord.getString("name");
				
				// check to see if we have a notfound override
				if (pRecord.has("notfound"))
				{
					aNotFoundTextOverrides[i] = pRecord.getString("notfound");
					bHasFilledFoundOverrides = true;
				}
				// A staticfound value replaces the stored value in every returned row; notfound
				// values are used only when the query returns no rows.
				if (pRecord.has("staticfound"))
				{
					aFoundValueOverrides[i] = pRecord.getString("staticfound");
				}
				if (pRecord.has("returnfield"))
				{
					aReturnFields[i] = pRecord.getInt("returnfield");
				}
				else
				{
					aReturnFields[i] = -1;   // no return override, use normal counter
				}
			}
			
			// build where clause
			String sWhereClause = _getSQLWhereClause(aWhereFields, eOperationType,false);
			// build sort clause
			String sSortClause = _getSQLSortClause(aFieldMapping, false);
			Log.d(STR_LOG_TAG, "ORDER BY: " + sSortClause);
			
			String pLimit = null;
			
			// The limit uses SQLite's "offset, count" form: start 20 and count 10 return the 21st
			// to 30th rows; a negative start or count returns all rows.
			if (nStartIndex >= 0 && nQueryRecordCount >= 0)
			{
				// limit it
				pLimit = nStartIndex.toString() + ", " + nQueryRecordCount.toString();
			}
			pRS = pDBWriter.query(sTableName, aSelectFieldNames, sWhereClause, null, null, null,sSortClause,pLimit);
			
			// populate with all info
			pRS.moveToFirst();
			int nCount = pRS.getCount();
			
			// allocate array to hold string values
			String[] aValues = new String[nFieldCount];
			JSONObject pJSON = new JSONObject();
			// a failure while building the rows returns the result without a rowset
			pReturn = pJSON;
			JSONArray aSet = new JSONArray();
			
			// if records found
			if (nCount > 0)
			{		
				// iterate through rows
				for(int i2=0; i2<nCount; i2++)
				{
					// create array to store values
					JSONArray aTempValues = new JSONArray();
					
					// fill out array
					for(int i=0; i<nFieldCount; i++)
					{
						// add it as a JSON object so extra info can be added
						pRecord = new JSONObject();
						
						// The value is read by column name, while the reported name is the
						// cursor's column at position i, which follows the order of the
						// projection.
						aValues[i] = pRS.getString(pRS.getColumnIndex(aSelectFieldNames[i]));
						pRecord.put("name",pRS.getColumnName(i));

						// if using cache data to display results, build our rows list json with progressive row indexes as to the filtered results rowset
						if (bTPCLive_UseCacheData)
						{
							// For the rec_id column the code counts every row of the table with
							// rec_id at or below this one, so rec_ids 2, 4, 7 and current 4 give a
							// count of 2 and index 1. It then opens an unsorted full-table cursor
							// and checks that position: a matching rec_id reports 1, a different
							// one reports 0, and a missing position reports -1.
							String sColumnName = pRS.getColumnName(i);
							if (sColumnName.equals(STR_FIELDNAME_RECID))
							{
								// is this field rec_id?  if so, build row_index, so we can sync up after
								String sDbRowId = aValues[i];
								
								Vector<PTS_DBFilterField> aOrderTempWhere = new Vector<PTS_DBFilterField>();
								PTS_DBFilterField pTempFilter = new PTS_DBFilterField();
								pTempFilter.setName(STR_FIELDNAME_RECID);
								pTempFilter.setValue(sDbRowId);
								pTempFilter.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoLessThanOrEqual);
								aOrderTempWhere.add(pTempFilter);
								// query the db for the position of the current row
								int nRowIndex = getRecordCount(sTableName, aOrderTempWhere, PTS_DBFilterField.eFilterType.eftAnd) - 1;   // get 0 based index
								// is our current recid row at the given index?
								Cursor pRSDbRowCheck = pDBWriter.query(sTableName, aSelectFieldNames, null, null, null, null, null, null);
								if (pRSDbRowCheck.moveToPosition(nRowIndex))
								{
									int nRowId1 = pRSDbRowCheck.getInt(pRSDbRowCheck.getColumnIndex(STR_FIELDNAME_RECID));
									if (nRowId1 == Integer.parseInt(sDbRowId))
									{
										// valid row, have our index, so add to json
										pRecord.put("rowindex",nRowIndex);
									}
									else
									{
										// indicate dont' use it as we have a recid that doesn't equal db
										pRecord.put("rowindex",0);
									}
								}
								else
								{
									// return -1 as error (and won't be used anyway)
									pRecord.put("rowindex",-1);
								}
								pRSDbRowCheck.close();
							}
						}
						
						sTemp = aValues[i];
						
						// A stored null becomes "" so every object has a string value.
						if (aFoundValueOverrides[i] != null)
						{
							sTemp = aFoundValueOverrides[i];
						}
						else if (sTemp == null)
						{
							sTemp = "";
						}
						
						// if returning a special field index value, include it 
						if (aReturnFields[i] != -1)
						{
							pRecord.put("returnfield", aReturnFields[i]);
						}
						
						// add value
						pRecord.put("value", sTemp);
						
						// add record to set
						aTempValues.put(pRecord);
					}
					
					// add set to our set
					aSet.put(aTempValues);
					
					pRS.moveToNext();
				}	
			}
			else
			{
				// no results found
				// do defaults contain fill values, so we can write 1 empty result out to table?
				if (bHasFilledFoundOverrides)
				{
					// have not found value overrides, write empty result to table
					JSONArray aTempValues = new JSONArray();
					// fill out array
					for(int i=0; i<nFieldCount; i++)
					{
						// check for do nothing not found override setting
						if (aNotFoundTextOverrides[i] == null || !aNotFoundTextOverrides[i].equals("DO_NOTHING"))
						{
							pRecord = new JSONObject();
							pRecord.put("name",aSelectFieldNames[i]);
							
							sTemp = aNotFoundTextOverrides[i];
							if (sTemp == null)
							{
								sTemp = "";
							}
							
							// if returning a special field index value, include it 
							if (aReturnFields[i] != -1)
							{
								pRecord.put("returnfield", aReturnFields[i]);
							}
							
							pRecord.put("value", sTemp);
							
							// add record to set
							aTempValues.put(pRecord);
						}
					}
					
					// add the set to the result
					aSet.put(aTempValues);
				}
			}
			pJSON.put("rowset", aSet);
			pReturn = pJSON;
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"selectData(using JSON): Exception: " + exPos.getMessage());
		}
		finally
		{
			if(pRS != null)
			{
				pRS.close();
			}
			
			if (pDBWriter != null)
			{
				// close the db 
				_closeDBWriter();
			}
		}
		
		return pReturn;	
	}
	
	/**
	 * Builds the projection and the limit the same way as selectData, but passes the caller's sort
	 * text straight to the query and returns the cursor moved to its first row. A missing non-live
	 * table or an exception returns null; the writer is closed before returning.
	 */
	public Cursor selectData_GetCursor(String sTableName,JSONArray aSelectFields,JSONArray aWhereFields,
            PTS_DBFilterField.eFilterType eOperationType,String sSortClause,
            Integer nQueryStartIndex,Integer nQueryRecordCount,
            Boolean bLive)
	{
		SQLiteDatabase pDBWriter = null;
		Cursor         pRS	     = null;
		
		try
		{
			pDBWriter = _getDBWriter();
			
			if (bLive)
			{
				createTable(sTableName, aSelectFields);
			}
			else
			{
				// does the table even exist?
				if(!getSQLDatabase().doesTableExist(sTableName))
				{
					return null;
				}
			}
			
			// field info
			String[] aSelectFieldNames = null;
			Integer  nFieldCount = 0;
			
			if (aSelectFields != null)
			{
				nFieldCount = aSelectFields.length();
			}

			aSelectFieldNames   = new String[nFieldCount];
			// gather fields to be selected from database
			for(Integer i=0; i<nFieldCount; i++)
			{
				JSONObject pRecord = aSelectFields.getJSONObject(i);
				aSelectFieldNames[i] = pRecord.getString("name");
			}
			
			// build where clause
			String sTemp2 = _getSQLWhereClause(aWhereFields, eOperationType,false);
			
			// building string for limit clause
			String pLimit = null;

			if (nQueryStartIndex >= 0 && nQueryRecordCount >= 0)
			{
				// standard start and count
				pLimit = nQueryStartIndex.toString() + ", " + nQueryRecordCount.toString();
			}
			
			// now do query
			pRS = pDBWriter.query(sTableName, aSelectFieldNames, sTemp2, null, null, null,sSortClause,pLimit);
			pRS.moveToFirst();
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"selectData(using JSON): Exception: " + exPos.getMessage());
		}
		finally
		{
			if (pDBWriter != null)
			{
				// close the db 
				_closeDBWriter();
			}
		}
		
		return pRS;	
	}
	
	/**
	 * Returns the blob text stored for a session row and field, or "" when there is none or the
	 * query fails. The key id is spliced into the where text without quotes, so it is expected to
	 * be numeric text such as a rec_id.
	 */
	public String getBlobForKeyAndField(String sTableName,String sKeyId,int nFieldIndex)
	{
		String sTemp       = "";
		Cursor pTempCursor = null;
		SQLiteDatabase pDBWriter            = null;
		
		try
		{
			pDBWriter = _getDBWriter();
			sTemp = "";
			
			String[] aSelectFields = new String[1];
			String sWhereClause = STR_FIELDNAME_BLOBKEY + "=" + sKeyId + " AND " + STR_FIELDNAME_BLOBFIELDINDEX + "=" + nFieldIndex;
			aSelectFields[0] = STR_FIELDNAME_BLOB;
			
			pTempCursor = pDBWriter.query(sTableName, aSelectFields, sWhereClause,null, null, null,null,"0, 1");  // use a limit of 1 as we only want a single record
			
			if (pTempCursor.getCount() > 0)
			{
				pTempCursor.moveToFirst();
				sTemp = pTempCursor.getString(pTempCursor.getColumnIndex(aSelectFields[0]));
			}
			else
			{
				sTemp = "";
			}
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"getBlobForKey: Exception: " + exPos.getMessage());
		}
		finally
		{
			if(pTempCursor != null)
			{
				pTempCursor.close();
			}
			
			if(pDBWriter != null)
			{
				_closeDBWriter();
			}
		}
		
		return sTemp;
	}

	/**
	 * Counts rows through queryNumEntries: 0 when the table is missing, -1 on error. The where
	 * text is built without the keyword or table-qualified names, because queryNumEntries adds "
	 * where " itself.
	 */
	public Integer getRecordCount(String sTableName,Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eFilterType)
	{
		SQLiteDatabase pDBWriter = null;
		Integer nCount    = -1;
		
		try
		{
			pDBWriter = _getDBWriter();
			
			// does the table even exist?
			if(!this.doesTableExist(sTableName))
			{
				return 0;
			}
			
			nCount = (int)queryNumEntries(pDBWriter, sTableName, _getSQLWhereClause(aWhereFields, eFilterType, false,sTableName,false), null);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"getRecordCount(String,Vector): Exception: " + exPos.getMessage());
			nCount = -1;
		}
		finally
		{
			if(pDBWriter != null)
			{
				_closeDBWriter();
			}
		}
		
		return nCount;
	}
	
	public Integer getRecordCount(String sTableName,JSONArray aWhereFields,PTS_DBFilterField.eFilterType eFilterType)
	{
		SQLiteDatabase pDBWriter = null;
		Integer nCount    = -1;
		
		try
		{
			pDBWriter = _getDBWriter();
			
			// does the table even exist?
			if(!this.doesTableExist(sTableName))
			{
				return 0;
			}
			
			nCount = (int)queryNumEntries(pDBWriter, sTableName, _getSQLWhereClause(aWhereFields, eFilterType, false), null);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"getRecordCount(String,JSONArray): Exception: " + exPos.getMessage());
			nCount = -1;
		}
		finally
		{
			if(pDBWriter != null)
			{
				_closeDBWriter();
			}
		}
		
		return nCount;
	}
	
	/**
	 * The caller's where text is used exactly as given, so it must be valid SQL on its own.
	 */
	public Integer getRecordCount(String sTableName,String sWhere)
	{
		SQLiteDatabase pDBWriter = null;
		Integer nCount    = -1;
		
		try
		{
			pDBWriter = _getDBWriter();
			
			// does the table even exist?
			if(!this.doesTableExist(sTableName))
			{
				return 0;
			}
			
			nCount = (int)queryNumEntries(pDBWriter, sTableName, sWhere, null);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"getRecordCount(String,String): Exception: " + exPos.getMessage());
			nCount = -1;
		}
		finally
		{
			if(pDBWriter != null)
			{
				_closeDBWriter();
			}
		}
		
		return nCount;
	}
	
	/**
	 * Non-live counts come from the local table. Live counts ask the server with record-count
	 * updates switched on for that one call; if the count arrived, the value is what
	 * setLastLiveRecordCount last stored for this session and grid (0 if nothing was stored), and
	 * otherwise it falls back to the local table count.
	 */
	public Integer getSessionRecordCount(Integer nSessionIndex,JSONArray aWhereFields,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive,int nTPCLiveHostID,int nTPCLiveProfileID,String sLiveGridID)
	{
		Integer nCount = 0;
		
		try
		{
			// An exception on this path returns -1, while the live path below returns the default
			// 0 when it fails.
			if (!bLive)
			{
				return getRecordCount(_getSessionTableName(nSessionIndex,false,null),aWhereFields,eFilterType);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"getSessionRecordCount: " + _getSessionTableName(nSessionIndex,bLive,sLiveGridID) + "-Exception: " + exPos.getMessage());
			return -1;
		}
		
		try
		{
			// filter for session
			int nProcessId = nSessionIndex+1;
			
			this.getTPCLiveSyncMgr();  // make sure we have the server info
			TPC_SyncClient pLiveClient   = null; 
			Boolean bLiveCountReceived   = false;
			
			try
			{
				pLiveClient = _getTPCLiveSyncClient(nTPCLiveHostID);
				if (pLiveClient != null)
				{
					// get record count for live table
					pLiveClient.setSyncFilters(nTPCLiveProfileID, nProcessId,aWhereFields,PTS_DBFilterField.eFilterType.eftAnd);
					// set offline options (filter)
					pLiveClient.setFilterType(PTS_DBFilterField.eFilterType.eftAnd);
					pLiveClient.setRecordCountUpdateEnabled(true);
					bLiveCountReceived = pLiveClient.getLiveRecordCount(nSessionIndex, nTPCLiveProfileID,sLiveGridID);
					pLiveClient.setRecordCountUpdateEnabled(false);
				}
			}
			catch(Exception exPos)
			{
				Log.d(STR_LOG_TAG,"getSessionRecordCount: Exception: " + exPos.getMessage());
			}
			finally
			{
				if (pLiveClient != null)
				{
					pLiveClient.setRecordCountUpdateEnabled(false);
				}
			}
			
			if (bLiveCountReceived)
			{
				// use the count stored by the live request
				nCount = getLastLiveRecordCount(nSessionIndex, sLiveGridID);
			}
			else
			{
				nCount = getRecordCount(_getSessionTableName(nSessionIndex,false,null),aWhereFields,eFilterType);
			}
		}
		catch(Exception exPos)
		{
			// count not available, report the default
		}

		return nCount;
	}
	
	/**
	 * Each entry of aData is {name, value} with optional "blob" and "field_index". Entries whose
	 * blob flag is 0 or absent become plain column values. A flagged entry with content is queued
	 * as a blob row, and its column gets the marker "[*BLOB*]", or "[*blob*]" when empty. Returns
	 * the local row id, or for live posts 1 on success and -1 on failure.
	 */
	public long postSessionData(Integer nSessionIndex,JSONArray aData,Boolean bLive,int nTPCLiveHostID,int nTPCLiveProfileID,String sLiveGridID,Boolean bPostToLiveOnly,Boolean bLiveAppendFlag)
	{
		long                nRowIndex = -1;
		Vector<Vector<PTS_DBField>> aBlobData = new Vector<Vector<PTS_DBField>>(); 
		
		try
		{
			Vector<PTS_DBField> aRecord = null;
			
			ContentValues pRecordValues = new ContentValues();
			
			// iterate through array to populate db fields
			String sTemp = "";
			JSONObject pRecord = null;
			Integer nCount     = 0;
			
			if (aData != null)
			{
				nCount = aData.length();
			}
			
			for(Integer i=0; i<nCount; i++)
			{
				pRecord = aData.getJSONObject(i);
				if (pRecord != null)
				{
					if (pRecord.has(STR_FIELDNAME_BLOB))
					{
						// field is a blob field.  What we need to do with this is put the content into
						// the Blob table, then use the record-id for the Blob as the BlobKey field in the session table
						if (Integer.valueOf(pRecord.getInt(STR_FIELDNAME_BLOB)) == 0)
						{
							// not blob field, post what we have to content
							if (pRecord.has("name") && pRecord.has("value"))
							{
								sTemp = pRecord.getString("value");
								pRecordValues.put(pRecord.getString("name"), sTemp);
							}
						}
						else
						{
							// blob field, add data to blob table, then set the recid into the session.blobfieldkey 
							sTemp = "[*blob*]";
							
							if (pRecord.has("name") && pRecord.has("value") && pRecord.getString("value").length() > 0)
							{
								aRecord = new Vector<PTS_DBField>(); 
								
								PTS_DBField pField = new PTS_DBField();
								pField.setName(STR_FIELDNAME_BLOB);
								pField.setValue(pRecord.getString("value"));		
								aRecord.add(pField);
								
								pField = new PTS_DBField();
								pField.setName(STR_FIELDNAME_BLOBFIELDINDEX);
								pField.setValue(pRecord.getString(STR_FIELDNAME_BLOBFIELDINDEX));		
								aRecord.add(pField);
								
								pField = new PTS_DBField();
								pField.setName(STR_FIELDNAME_BLOBKEY);
								pField.setValue("");		
								aRecord.add(pField);
								
								aBlobData.add(aRecord);   // can't post yet, because primary key doesn't yet exist
								
								sTemp = "[*BLOB*]";
							}

							pRecordValues.put(pRecord.getString("name"), sTemp);
						}
					}
					else
					{
						// not blob field, post what we have to content
						if (pRecord.has("name") && pRecord.has("value"))
						{
							pRecordValues.put(pRecord.getString("name"), pRecord.getString("value"));
						}
					}
				}
			}
			// perform save 
			createSessionTable(nSessionIndex,bLive,sLiveGridID);   // make sure the session table exists
			// A live post marks the row INSERTED and empties this thread's live table first, so
			// after the insert that table holds only this row.
			if (bLive)
			{
				// set live status to inserted
				pRecordValues.put(STR_FIELDNAME_LIVEROWSTATE, STR_ROWSTATE_INSERTED);
				// delete all data from cache of this grid, since we're stilll in insert
				deleteAllSessionData(nSessionIndex,true,sLiveGridID);
			}
			
			nRowIndex = getSQLDatabase().doInsert(_getSessionTableName(nSessionIndex,bLive,sLiveGridID), pRecordValues);
			
			// update saved record data objects with new key and post to database
			createSessionBlobTable(nSessionIndex,bLive);   // make sure the session blob table exists
			// The blob rows can be written only now, because their key_id is the rec_id just
			// returned by the insert.
			nCount = aBlobData.size();
			// iterate through data
			Vector<PTS_DBField> aTempBlobData;
			for(int i22=0; i22<nCount; i22++)
			{	
				aTempBlobData = aBlobData.get(i22);
				if (aTempBlobData != null)
				{
					// iterate through fields and set our primary key value that we have now
					int nLoop2 = aTempBlobData.size();
					for(int i32=0; i32<nLoop2; i32++)
					{
						if (aTempBlobData.get(i32).getName().equals(STR_FIELDNAME_BLOBKEY))
						{
							aTempBlobData.get(i32).setValue(nRowIndex);
						}
					}
					
					// write to db
					postBlobData(nSessionIndex,aTempBlobData,bLive);
				}
			}
		
			// The live path runs only when the staging insert succeeded; a failed insert returns
			// -1 without a local fallback.
			if (nRowIndex >= 0 && bLive)
			{
				// this is a live session, post it to the live server
				try
				{
					TPC_SyncClient pLiveClient = _getTPCLiveSyncClient(nTPCLiveHostID);
					if (pLiveClient == null)
					{
						Log.d(STR_LOG_TAG,"Error initializing client for live post. client == null");
						nRowIndex = -1;
					}
					
					// grab session, configure as if from a full post
					TPC_SyncMgr pTPCLiveSyncMgr	 = this.getTPCLiveSyncMgr();  // make sure we have the server info
					if(pTPCLiveSyncMgr != null)
					{	
						TPC_SyncSession pSession = pTPCLiveSyncMgr.getSessionSyncMgr().getSessionByIndex(nSessionIndex);
						if (pSession != null)
						{
							// Every field of the session is included in the submit, and
							// bLiveAppendFlag decides whether the server appends the record when
							// it cannot find it.
							pSession.setAllFieldsIncludedInSubmit();
							pSession.setAppendIfNotFoundOnSubmit(bLiveAppendFlag);
						}
					}
					
					if (nRowIndex >= 0)
					{
						// set some values in client 
						pLiveClient.setTPCLiveGridID(sLiveGridID);
						// set fields for live processes
						pLiveClient.setLiveSyncFields(aData);
						// set output filters
						pLiveClient.clearAllSyncFilters();
						// perform SUBMIT DATA using live client (write-back to server bypassing other dbs)
						if (pLiveClient.postLiveData(nSessionIndex, nTPCLiveProfileID,bPostToLiveOnly))
						{
							// From here the return value is a success flag, not a row id;
							// doSendPendingRecords tests it with >= 0.
							nRowIndex = 1;  // successfully submitted
						}
						else
						{
							nRowIndex = -1;  // failure
						}
					}
					
					// clean this session out of the live table
					deleteAllSessionData(nSessionIndex,true,sLiveGridID);
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"postSessionData-Exception: " + exPos.getMessage());
					nRowIndex = -1;
				}
				
				// The fallback insert reuses pRecordValues, which still holds RowState INSERTED,
				// so the local copy is one of the rows doSendPendingRecords sends later. Its blob
				// rows get the new local rec_id as their key.
				if (nRowIndex < 0 && !bPostToLiveOnly)
				{
					// if live processing failed, and we're doing a live post in addition to db post, fall back to offline db post
					createSessionTable(nSessionIndex,false,null);   // make sure the session table exists
					nRowIndex = getSQLDatabase().doInsert(_getSessionTableName(nSessionIndex,false,null), pRecordValues);
					createSessionBlobTable(nSessionIndex,false);   // make sure the session blob table exists
					nCount = aBlobData.size();
					for(int i22=0; i22<nCount; i22++)
					{	
						aTempBlobData = aBlobData.get(i22);
						if (aTempBlobData != null)
						{
							// iterate through fields and set our primary key value that we have now
							int nLoop2 = aTempBlobData.size();
							for(int i32=0; i32<nLoop2; i32++)
							{
								if (aTempBlobData.get(i32).getName().equals(STR_FIELDNAME_BLOBKEY))
								{
									aTempBlobData.get(i32).setValue(nRowIndex);
								}
							}
							
							// write to db
							postBlobData(nSessionIndex,aTempBlobData,false);
						}
					}
				}
			}
	
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postSessionData: Exception: " + exPos.getMessage());
			nRowIndex = -1;
		}
		
		return nRowIndex;
	}
	
	/**
	 * Builds "INSERT INTO <blob table> (name1,name2) VALUES ('v1','v2')" from {name,value}
	 * entries: column names go in as given and values are quoted by sqlEscapeString. rowIndex is
	 * never reassigned after -1, so the return value does not report success.
	 */
	public long postBlobData(Integer nSessionIndex,JSONArray aData,Boolean bLive)
	{
		long rowIndex     = -1;
		String sSQL       = "";
		String sValuesSQL = "";
		JSONObject pRecord = null;
		Integer nCount     = 0;

		try
		{
			sSQL = "INSERT INTO " + _getSessionBlobTableName(nSessionIndex,bLive) + " ";
			Boolean bFirst = true;
			
			if (aData != null)
			{
				nCount = aData.length();
			}
			
			for(Integer i=0; i<nCount; i++)
			{
				pRecord = aData.getJSONObject(i);
				if (pRecord != null)
				{
					// build sql
					if (!bFirst)
					{
						sSQL += ",";
						sValuesSQL += ",";
					}
					else
					{
						sSQL += "(";
						sValuesSQL += "(";
					}
					// build columns list
					sSQL += pRecord.getString("name");
					// build values list
					sValuesSQL += DatabaseUtils.sqlEscapeString(pRecord.getString("value"));
					// not first
					bFirst = false;
				}
			}
			
			if (nCount > 0)
			{
				sSQL += ")";
				sValuesSQL += ")";
			}
			
			// put sql together
			sSQL += " VALUES ";
			sSQL += sValuesSQL;
			getSQLDatabase().doSQL(sSQL);
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postBlobData: Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}
	
	/**
	 * Inserts one Users row from {name,value} pairs; entries missing either key are skipped, and a
	 * later duplicate name overwrites an earlier one in the ContentValues.
	 */
	public long postUserData(JSONArray aData)
	{
		long rowIndex     = -1;
		JSONObject pRecord = null;
		Integer nCount     = 0;
		
		try
		{
			ContentValues pRecordValues = new ContentValues();
			
			if (aData != null)
			{
				nCount = aData.length();
			}
			
			for(Integer i=0; i<nCount; i++)
			{
				pRecord = aData.getJSONObject(i);
				if (pRecord != null)
				{
					if (pRecord.has("name") && pRecord.has("value"))
					{
						pRecordValues.put(pRecord.getString("name"), pRecord.getString("value"));
					}
				}
			}
			
			rowIndex = getSQLDatabase().doInsert(_getUsersTableName(), pRecordValues);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postAppStateData: Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}
	
	/**
	 * Same as postUserData, but inserts into the AppState table.
	 */
	public long postAppStateData(JSONArray aData)
	{
		long rowIndex     = -1;
		JSONObject pRecord = null;
		Integer nCount     = 0;
		
		try
		{
			ContentValues pRecordValues = new ContentValues();
			
			if (aData != null)
			{
				nCount = aData.length();
			}
			
			for(Integer i=0; i<nCount; i++)
			{
				pRecord = aData.getJSONObject(i);
				if (pRecord != null)
				{
					if (pRecord.has("name") && pRecord.has("value"))
					{
						pRecordValues.put(pRecord.getString("name"), pRecord.getString("value"));
					}
				}
			}
			
			rowIndex = getSQLDatabase().doInsert(_getAppStateTableName(), pRecordValues);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postAppStateData: Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}

	public long postSessionData(Integer nSessionIndex,Vector<PTS_DBField> aRecord,Boolean bLive,String sLiveGridId)
	{
		long rowIndex = -1;
		
		try
		{
			rowIndex = postData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),aRecord);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postSessionData(Integer nSessionIndex,Vector vFieldData): Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}
	
	public long postDropDownData(Integer nSessionIndex,Integer nFieldIndex,Vector<PTS_DBField> aRecord,Boolean bLive)
	{
		long rowIndex = -1;
		
		try
		{
			rowIndex = postData(_getSessionDropDownTableName(nSessionIndex,nFieldIndex,bLive),aRecord);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postDropDownData(Integer nSessionIndex,Vector vFieldData): Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}
	
	public Boolean postBlobData(Integer nSessionIndex,Vector<PTS_DBField> aRecord,Boolean bLive)
	{
		Boolean bSuccess = false;
		
		try
		{
			long rowIndex = postData(_getSessionBlobTableName(nSessionIndex,bLive),aRecord);
			
			if (rowIndex != -1)
			{
				bSuccess = true;
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postBlobData(Integer nSessionIndex,Vector vFieldData): Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Inserts one row from the fields' names and string values; null fields are skipped, a
	 * repeated name keeps the last value, and -1 comes back on failure.
	 */
	public long postData(String sTableName,Vector<PTS_DBField> aRecord)
	{
		long rowIndex = -1;
		
		try
		{
			ContentValues pRecordValues = new ContentValues();
			
			String sTemp       = "";
			String sFieldValue = "";
			
			for(PTS_DBField pField:aRecord)
			{
				// empty field?
				if (pField == null)
				{
					continue;
				}
				
				sTemp = pField.getName();
				sFieldValue = pField.getValue();
				pRecordValues.put(sTemp, sFieldValue);
			}
			// perform save 
			rowIndex = getSQLDatabase().doInsert(sTableName, pRecordValues);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postData(String sTablename,Vector vFieldData): Exception: " + exPos.getMessage());
			rowIndex = -1;
		}
		
		return rowIndex;
	}
	
	// all records of the session are tagged as needing to be synced
	public boolean flagRecordsForSync(int nSessionIndex,Vector<PTS_DBFilterField> aWhereFields) 
	{
		boolean bSuccess = false;

		try 
		{
			JSONArray jArray = new JSONArray();
			JSONObject jGeneric = null;
			
			jGeneric = new JSONObject();
			jGeneric.put("name",STR_FIELDNAME_SYNCFLAG);
			jGeneric.put("value", STR_SYNCFLAG_SYNC);
			
			jArray.put(jGeneric);
				
			if(aWhereFields != null && aWhereFields.size() > 0)
			{
				JSONArray jArray1 = new JSONArray();
				
				JSONObject jGeneric1 = new JSONObject();
				jGeneric1.put("name",STR_FIELDNAME_SYNCFLAG);
				jGeneric1.put("value", STR_SYNCFLAG_DONOTSYNC);
				
				jArray1.put(jGeneric1);
			}
			
			bSuccess = this.updateData(_getSessionTableName(nSessionIndex, false, ""), jArray, null, PTS_DBFilterField.eFilterType.eftAnd,false);
		} 
		catch (JSONException jEx) 
		{

		}

		return bSuccess;
	}
	
	/**
	 * Resends locally kept INSERTED or EDITED rows to the live server one at a time, marks each
	 * sent row SUCCESS, and then deletes all SUCCESS rows. Returns true when auto-send is off or
	 * the pass ran, and false only when the local session table does not exist.
	 */
	public Boolean doSendPendingRecords(int nSessionIndex,int nTPCLiveHostID,int nTPCLiveProfileID)
	{
		SQLiteDatabase pDBWriter = null;
		Cursor  pRS              = null;
		String  sTable           = "";
		int     nCount           = 0;
		
		try
		{
			if (!getTPCLiveSyncMgr().getAutoSendRecsOnReconnect())
			{
				// indicates we don't want to send these at all, so return true to caller without processing
				return true;
			}

			pDBWriter = _getDBWriter();
			
			sTable = _getSessionTableName(nSessionIndex,false,null);
			
			if(!getSQLDatabase().doesTableExist(sTable))
			{
				// no session table to send from
				return false;
			}
			
			// The filter text is built by concatenation with fixed constant values, so no escaping
			// is needed here.
			pRS = pDBWriter.query(sTable, null, STR_FIELDNAME_LIVEROWSTATE+"='"+STR_ROWSTATE_INSERTED+"' OR "+ STR_FIELDNAME_LIVEROWSTATE+"='"+STR_ROWSTATE_EDITED+"'",
					                    null, null, null, null, null);
			
			if (pRS != null)
			{
				nCount = pRS.getCount();
			}
				
			if (nCount > 0)
			{
				TPC_SyncSession pSession            = null;
				
				try
				{
					// grab this session, all of its fields are submitted
					TPC_SyncMgr pTPCLiveSyncMgr = this.getTPCLiveSyncMgr();
					if (pTPCLiveSyncMgr != null)
					{
						pSession = pTPCLiveSyncMgr.getSessionSyncMgr().getSessionByIndex(nSessionIndex);
						if (pSession != null)
						{
							// Every session field is included, so each resend carries all of the
							// row's fields.
							pSession.setAllFieldsIncludedInSubmit();
						}
					}
					
					pRS.moveToFirst();
					// loop through data
					for(int i=0; i<nCount; i++)
					{
						JSONArray pData = new JSONArray();
						String sRecId = pRS.getString(pRS.getColumnIndex(STR_FIELDNAME_RECID));
						
						// create json array for this record (rec_id column followed by the session data fields)
						for(int i2=0; i2<=INT_DB_MAX_SESSIONFIELDS; i2++)
						{
							// Column positions 0 to 100 follow the layout made by
							// createSessionTable: position 0 is rec_id and is skipped by name, and
							// position 1 (Field1) gets field_index 0, position 100 (Field100)
							// field_index 99.
							if (!pRS.getColumnName(i2).equals(STR_FIELDNAME_RECID))
							{
								JSONObject pField = new JSONObject();
								pField.put("name", pRS.getColumnName(i2));
								pField.put("field_index", i2 - 1);

								String sTemp = pRS.getString(pRS.getColumnIndex(pRS.getColumnName(i2)));
								
								if (sTemp == null)
								{
									sTemp = "";
								}
								
								// is the selected column a BLOB field?
								int nIsBlob = 0;
								// Fields the session types as signature or image get their content
								// from the local blob table, looked up by this row's rec_id and
								// field index, and are flagged with blob=1.
								PTS_TPDBField pField2 = (pSession != null) ? pSession.getFieldByFieldIndex(i2 - 1) : null;
								if (pField2 != null)
								{
									if (pField2.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftSignature || pField2.getTPFieldType() == PTS_TPDBField.eTPDBFieldType.ftImage)
									{
										// get blob data for this record and this field index into the field.value
										pField.put("value", getBlobForKeyAndField(_getSessionBlobTableName(nSessionIndex, false), sRecId, i2 - 1));
										nIsBlob = 1;
									}
									else
									{
										pField.put("value", sTemp);
									}
								}
								else
								{
									pField.put("value", sTemp);
								}

								pField.put(STR_FIELDNAME_BLOB, nIsBlob);  
								pData.put(pField);
							}
						}

						Boolean bSuccessfullyPosted = false;
						String sRowState = pRS.getString(pRS.getColumnIndex(STR_FIELDNAME_LIVEROWSTATE));
						
						if (sRowState.equals(STR_ROWSTATE_INSERTED))
						{
							// sending insert data 
					    	bSuccessfullyPosted = postSessionData(nSessionIndex,pData,true,nTPCLiveHostID,nTPCLiveProfileID,null,true,false) >= 0;
						}
						else if (sRowState.equals(STR_ROWSTATE_EDITED))
						{
							// Edited rows are matched on the server through the key data saved
							// with them, which is parsed back into a where array.
							String sJSON = pRS.getString(pRS.getColumnIndex(STR_FIELDNAME_LIVEROW_KEYDATA));
							
							JSONArray pKeyFields = new JSONArray(sJSON);
							
							bSuccessfullyPosted = updateSessionData(nSessionIndex,pData,pKeyFields,PTS_DBFilterField.eFilterType.eftAnd,true,nTPCLiveHostID,nTPCLiveProfileID,null,true,false,false);
						}
					    
						// mark as success
						if (bSuccessfullyPosted)
						{
							// indicate we've successfully sent this record to the server
							JSONObject pStatus = new JSONObject();
							pStatus.put("name", STR_FIELDNAME_LIVEROWSTATE);
							pStatus.put("value", STR_ROWSTATE_SUCCESS);
							pData.put(pStatus);
							
							JSONArray aRecIdWhere = new JSONArray();
							JSONObject pRecIdField = new JSONObject();
							pRecIdField.put("name", STR_FIELDNAME_RECID);
							pRecIdField.put("value", sRecId);
							aRecIdWhere.put(pRecIdField);
							
							// write the status to the local record
							updateSessionData(nSessionIndex,pData,aRecIdWhere,PTS_DBFilterField.eFilterType.eftAnd,false,-1,-1,null,false,false,false);
						}
						
						pRS.moveToNext();
					}
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"doSendPendingRecords(): Exception during insert/update of pending records: " + exPos.getMessage());
				}
				
				// The delete runs in its own try, so rows already marked SUCCESS are removed even
				// when the send loop stopped part way.
				try
				{
					// now remove all successfully sent records
					Vector<PTS_DBFilterField> aStatusWhere = new Vector<PTS_DBFilterField>();
					PTS_DBFilterField pTempFilter = new PTS_DBFilterField();
					pTempFilter.setName(STR_FIELDNAME_LIVEROWSTATE);
					pTempFilter.setValue(STR_ROWSTATE_SUCCESS);
					aStatusWhere.add(pTempFilter);
					
					deleteData(sTable,aStatusWhere,PTS_DBFilterField.eFilterType.eftAnd);
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"doSendPendingRecords(): Exception during delete of successfully sent records: " + exPos.getMessage());
				}
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"doSendPendingRecords(): Exception: " + exPos.getMessage());	
		}
		finally
		{
			if (pRS != null)
			{
				pRS.close();
			}

			if (pDBWriter != null)
			{
				_closeDBWriter();
			}
		}
		
		return true;
	}
	
	/**
	 * Deletes every row of the given table, then, only if that succeeded, every row of the
	 * session's blob table (live or local by bLive).
	 */
	public Boolean deleteAllSessionData(int nSessionIndex,String sTable,Boolean bLive)
	{
		Boolean bSuccess = false;
		
		try
		{
			bSuccess = deleteData(sTable,(Vector<PTS_DBFilterField>)null,PTS_DBFilterField.eFilterType.eftAnd);
			if (bSuccess)
			{
				// blob data cleanup
				bSuccess = deleteSessionBlobData(nSessionIndex,null,PTS_DBFilterField.eFilterType.eftAnd,bLive,true);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteAllSessionData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	public Boolean deleteAllSessionData(Integer nSessionIndex,Boolean bLive,String sLiveGridId)
	{
		Boolean bSuccess = false;
		
		try
		{
			bSuccess = deleteData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),(Vector<PTS_DBFilterField>)null,PTS_DBFilterField.eFilterType.eftAnd);
			if (bSuccess)
			{
				// blob data cleanup
				bSuccess = deleteSessionBlobData(nSessionIndex,null,PTS_DBFilterField.eFilterType.eftAnd,bLive,true);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteAllSessionData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * With bUseTPCLive_Server the delete is sent to the server; otherwise it runs locally on
	 * SessionN and Session_Blob, because bSuccess, still false, is passed as the live flag.
	 */
	public Boolean deleteSessionData(Integer nSessionIndex,JSONArray aWhereFields,PTS_DBFilterField.eFilterType eAndOrType,Boolean bLive,Boolean bUseTPCLive_Server,int nLiveHostID,int nLiveProfileID,String sLiveGridId)
	{
		Boolean bSuccess = false;
		try
		{
			
			if (bUseTPCLive_Server)
			{
				TPC_SyncMgr pTPCLiveSyncMgr = this.getTPCLiveSyncMgr();
				
				// filter for session
				int nProcessId      = nSessionIndex+1;
				TPC_SyncClient pLiveClient = null;
				JSONArray aKeyWhere                   = null;
				Vector<PTS_DBFilterField> aWhereVector = null;
				try
				{
					if (pTPCLiveSyncMgr != null)
					{
						// In cache mode the row's stored key data replaces the caller's where
						// list, both as server sync filters and as the client's DB filters.
						if (bLive)
						{
							// using cache, load the key data of the record
							int nResultSet = -1;
							try
							{
								// get the primary key data
								String[] aFieldNames = new String[2];
								aFieldNames[0] = STR_FIELDNAME_RECID;
								aFieldNames[1] = STR_FIELDNAME_LIVEROW_KEYDATA;
								
								Vector<PTS_DBFilterField> aLiveWhere = _convertJSONWhereToVectorWhere(aWhereFields);
								nResultSet = selectData(_getSessionTableName(nSessionIndex, bUseTPCLive_Server, sLiveGridId),aFieldNames,aLiveWhere,PTS_DBFilterField.eFilterType.eftAnd);
								Cursor pRS = getResultSet(nResultSet);
								int nColIdx = -1;
								if (pRS != null)
								{
									pRS.moveToFirst();
									nColIdx = pRS.getColumnIndex(STR_FIELDNAME_LIVEROW_KEYDATA);
									String sTemp = pRS.getString(nColIdx);
									if (sTemp != null)
									{
										// using loaded data instead of json data
										aKeyWhere = new JSONArray(sTemp);
										
										aWhereVector = _convertJSONWhereToVectorWhere(aKeyWhere);
										
										// filter for requested fields
										pTPCLiveSyncMgr.setSyncFilters(nLiveProfileID, nProcessId,aKeyWhere,eAndOrType);
									}
								}
							}
							catch(Exception exPos)
							{
								Log.d(STR_LOG_TAG,"deleteSessionData(live delete): Exception:" + exPos.getMessage());
							}
							finally
							{
								if (nResultSet >= 0)
								{			            
									releaseResultSet(nResultSet);
									nResultSet = -1;
								}
							}
						}
						else
						{
							// not using cached data for a local delete, must rely on provided where
							if (aWhereFields != null && aWhereFields.length() > 0)
							{
								// where fields provided, use provided
								// filter for requested fields
								pTPCLiveSyncMgr.clearAllSyncFilters();
								pTPCLiveSyncMgr.setSyncFilters(nLiveProfileID, nProcessId,aWhereFields,eAndOrType);
							}
							else
							{
								// filter for requested fields
								TPC_SyncFilter pFilter = new TPC_SyncFilter();
								pFilter.setProfileId(nLiveProfileID);
								pFilter.setProcessId(nProcessId);
								pFilter.setFieldIndex(-1);
								pFilter.setValue("");
								pTPCLiveSyncMgr.addSyncFilterToList(pFilter);
							}	
						}
					}
					
					// connect to specified server
					pLiveClient = this._getTPCLiveSyncClient(nLiveHostID);
					
					// filter fields
					if (aKeyWhere != null)
					{
						// filter for requested fields
						pLiveClient.setSyncFilters(nLiveProfileID, nProcessId,aKeyWhere,eAndOrType);
					}
					// If no client could be had, the call on it throws, the exception is logged,
					// and bSuccess stays false.
					pLiveClient.setDBFilters(aWhereVector);
					bSuccess = pLiveClient.deleteLiveData(nSessionIndex,nLiveProfileID,sLiveGridId);
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"deleteSessionData: Exception: " + exPos.getMessage());
				}
				finally
				{
					pTPCLiveSyncMgr.clearAllSyncFilters();
					if (pLiveClient != null)
					{
						pLiveClient.clearAllDBFilters();
					}
				}
			}
			else
			{				
				Vector<PTS_DBFilterField> aWhere            = _convertJSONWhereToVectorWhere(aWhereFields);
	
				bSuccess = deleteSessionData(nSessionIndex, aWhere,eAndOrType,bSuccess,null);
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteSessionData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	// NOTE: this is for local deletes only at the moment
	public Boolean deleteBlobData(Integer nSessionIndex,JSONArray aWhereFields,PTS_DBFilterField.eFilterType eAndOrType,Boolean bLive)
	{
		Boolean bSuccess = false;
		
		try
		{
			Vector<PTS_DBFilterField> aWhere            = _convertJSONWhereToVectorWhere(aWhereFields);
	
			bSuccess = deleteSessionBlobData(nSessionIndex, aWhere,eAndOrType,bLive,bSuccess);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteBlobData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	public Boolean deleteUserData()
	{
		Boolean bSuccess = false;
		
		try
		{
			bSuccess = deleteData(_getUsersTableName(),(Vector<PTS_DBFilterField>)null,PTS_DBFilterField.eFilterType.eftAnd);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteUserData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}

	public Boolean deleteData(String sTableName,JSONArray aWhere,PTS_DBFilterField.eFilterType eFilterType)
	{
		Boolean bSuccess = false;
		
		try
		{
			bSuccess = deleteData(sTableName, _convertJSONWhereToVectorWhere(aWhere),eFilterType);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"deleteData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Makes sure the session table exists, deletes its matching rows, then makes sure the blob
	 * table exists and calls deleteSessionBlobData with the same filters and bUseLive true, so
	 * inside the join those filters are qualified with the session table name.
	 */
	public Boolean deleteSessionData(Integer nSessionIndex,Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive,String sLiveGridId)
	{
		Boolean bSuccess = false;
		
		try
		{
			createSessionTable(nSessionIndex,bLive,sLiveGridId);
			
			bSuccess = deleteData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),aWhere,eFilterType);
			if (bSuccess)
			{
				// delete blob data for session 
				createSessionBlobTable(nSessionIndex,bLive);   // make sure the session blob table exists
				bSuccess = deleteSessionBlobData(nSessionIndex,aWhere,eFilterType,bLive,true);
			}
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"deleteSessionData(Integer nSessionIndex,Vector vFieldData): Excpetion: " + exPos.getMessage());
		}

		return bSuccess;
	}
	
	/**
	 * A missing blob table counts as success. A null or empty where list deletes every blob row of
	 * the session. Otherwise the delete reads: DELETE FROM blob WHERE blob.key_id IN (SELECT
	 * session.rec_id FROM session INNER JOIN blob ON session.rec_id = blob.key_id WHERE filters).
	 * The method reports success after any run that does not throw.
	 */
	public Boolean deleteSessionBlobData(Integer nSessionIndex,Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive,Boolean bUseLive)
	{
		Boolean bSuccess = false;
	
		try
		{
			String sTable = _getSessionBlobTableName(nSessionIndex,bLive);
			
			if (!doesTableExist(sTable))
			{
				Log.d(STR_LOG_TAG,"deleteSessionBlobData: Blob table does not exist, blob fields may not be setup. ");
				return true;   // table does not exist, treat as success and keep going
			}
			
			if (aWhere == null || aWhere.isEmpty())
			{
				// just do normal delete, no join
				bSuccess = deleteData(sTable,aWhere,eFilterType);
			}
			else
			{
				// delete with join against the session table
				String sDeleteSQL = "";
				
				// The session table name is built without a grid id, so for live sessions it is
				// this thread's "SessionN_Live_<thread>" table.
				String sSessionTable = _getSessionTableName(nSessionIndex,bLive,null);
				if (!getSQLDatabase().doesTableExist(sTable))
				{
					// no blob table
					return true;
				}
				
				// build delete clause
				sDeleteSQL = "DELETE FROM " + sTable + " WHERE " + sTable + ".key_id in (SELECT " + sSessionTable + ".rec_id FROM " + sSessionTable + " INNER JOIN " + sTable + " ON (" + sSessionTable + ".rec_id = " + sTable+ ".key_id) ";
				// add on where clause
				if (aWhere != null)
				{
					String sLiveTable = "";
					// bUseLive selects the table whose name qualifies the filter fields: the
					// session table when true, the blob table when false.
					if(bUseLive)
					{
						sLiveTable = sSessionTable;
					}
					else
					{
						sLiveTable = sTable;
					}
					
					sDeleteSQL = sDeleteSQL + _getSQLWhereClause(aWhere,eFilterType,true,sLiveTable,true);
					sDeleteSQL += ")";
				}
				
				bSuccess = doSqlCommand(sDeleteSQL);

			}

			bSuccess = true;  // don't fail out if blob clean up doesn't work, it's clean up
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"deleteBlobData(Integer nSessionIndex,Vector vFieldData): Exception: " + exPos.getMessage());
		}

		return bSuccess;
	}
	
	public Boolean deleteDropDownData(Integer nSessionIndex,Integer nFieldIndex,Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive)
	{
		Boolean bSuccess = false;
		
		try
		{
			if (!bSuccess)
			{
				bSuccess = deleteData(_getSessionDropDownTableName(nSessionIndex, nFieldIndex, bLive),aWhere,eFilterType);
			}
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"deleteData(Integer nSessionIndex,Vector vFieldData): Exception: " + exPos.getMessage());
		}

		return bSuccess;
	}

	/**
	 * A missing table counts as success. A null or empty where list adds no WHERE, so every row is
	 * deleted. bSuccess, still false, is passed as the qualifying flag, so field names are not
	 * prefixed with the table name.
	 */
	public Boolean deleteData(String sTableName,Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType)
	{
		Boolean bSuccess = false;
	
		try
		{
			// does the table even exist?
			if(!doesTableExist(sTableName))
			{
				return true;   // table does not exist, treat as success and keep going
			}
			
			// build delete statement
			String sDeleteSQL  = "";
			String sDeleteSQL1 = "";
			
			sDeleteSQL = "DELETE FROM " + sTableName;
			// add where clause
			if (aWhere != null)
			{
				sDeleteSQL1 = 	_getSQLWhereClause(aWhere,eFilterType,true,sTableName,bSuccess);
				sDeleteSQL += sDeleteSQL1;
			}
			
			bSuccess = doSqlCommand(sDeleteSQL);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"deleteData(String sTableName,Vector vFieldData): Exception: " + exPos.getMessage());
		}

		return bSuccess;
	}
	
	public Boolean deleteData(String sTableName)
	{
		Boolean bSuccess = false;
	
		try
		{
			// does the table even exist?
			if(!doesTableExist(sTableName))
			{
				return true;   // table does not exist, treat as success and keep going
			}
			
			// build delete statement
			String sDeleteSQL  = "";
			
			sDeleteSQL = "DELETE FROM " + sTableName;
			
			bSuccess = doSqlCommand(sDeleteSQL);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"deleteData(String sTableName): Exception: " + exPos.getMessage());
		}

		return bSuccess;
	}


	public Boolean doSqlCommand(String sSQL)
	{
		Boolean bSuccess = false;
			
		try
		{
			Log.d(STR_LOG_TAG, "doSqlCommand(String sSQLCommand): SQL: " + sSQL);
			
			bSuccess = this.getSQLDatabase().doSQL(sSQL);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG, "doSqlCommand(String sSQLCommand): Exception: " + exPos.getMessage());
		}

		return bSuccess;
	}
	
	/**
	 * Returns the single value the helper's raw query gives back, or "" on exception.
	 */
	public String executeCustomSql(String sSQL)
	{
		String sResult = "";
		
		try
		{
			sResult = this.getSQLDatabase().doRawSqlSingleFieldReturn(sSQL);
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG, "executeCustomSql(String sSQLCommand): Exception: " + exPos.getMessage());
			sResult = "";
		}

		return sResult;
	}
	
	/**
	 * Converts each JSON object to a PTS_DBField and the where array to filters. When bLive is
	 * set, a RowState field is added here, and the vector overload also appends its own RowState
	 * assignment.
	 */
	public Boolean updateData(String sTableName,JSONArray aData,JSONArray aWhere,PTS_DBFilterField.eFilterType eFilterType,boolean bLive)
	{
		Boolean bSuccess             = false;
		PTS_DBField pField           = null;
		Vector<PTS_DBField> aFields  = new Vector<PTS_DBField>();
		JSONObject pJSON            = null;
		
		try
		{
			Integer nLoop = aData.length();
			for(Integer i=0; i<nLoop; i++)
			{
				pJSON = aData.getJSONObject(i);
				if (pJSON != null)
				{
					pField = new PTS_DBField(pJSON);
					aFields.add(pField);
				}
			}
			// is this a live session?
			if(bLive)
			{
				aFields.add(new PTS_DBField(STR_FIELDNAME_LIVEROWSTATE,PTS_DBField.eDBFieldType.ftString,false,""));
			}
			Vector<PTS_DBFilterField> aFilter = _convertJSONWhereToVectorWhere(aWhere);
			bSuccess = updateData(sTableName,aFields,aFilter,eFilterType,bLive);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"updateData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Prepares a session update: every session field is first excluded from the submit, and then
	 * each field being updated that has a session field at its field_index is included again. Live
	 * calls replace the manager's sync filters with aWhere. Blob-flagged entries become queued
	 * blob records, and their column gets a marker value in place of the content.
	 */
	public Boolean updateSessionData(Integer nSessionIndex,JSONArray aData,JSONArray aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive,int nTPCLiveHostID,int nTCPLiveProfileId,String sLiveGridId,Boolean bTPCLive_UseCacheData,Boolean bPostToLiveOnly,Boolean bAppend)
	{
		Boolean bSuccess                           = false;
		TPC_SyncMgr          pTPCLiveSyncMgr       = null;
		TPC_SyncSession pSession                   = null;
		PTS_TPDBField        pSessionField         = null;
		PTS_DBField          pField                = null;
		PTS_DBField          pBlobFieldLink        = null;
		Vector<PTS_DBField>  aTempBlobData         = null;
		JSONObject           pJSON                 = null;
		Vector<PTS_DBField>  aFields               = new Vector<PTS_DBField>();
		Vector<Vector<PTS_DBField>> aBlobFields = new Vector<Vector<PTS_DBField>>();
		
		try
		{
			Integer nLoop = aData.length();
			
			pTPCLiveSyncMgr = this.getTPCLiveSyncMgr();
			
			if (pTPCLiveSyncMgr != null)
			{
				// get session info for processing related to this specific session, rather than global options
				pSession = pTPCLiveSyncMgr.getSessionSyncMgr().getSessionByIndex(nSessionIndex);
				// exclude all fields, the fields being updated are included below
				if (pSession != null)
				{
					pSession.setAllFieldsExcludedInSubmit();
					pSession.setAppendIfNotFoundOnSubmit(bAppend);
				}
				
				// filter for session
		 		if (bLive)
				{
			 		int nProcessId = nSessionIndex+1;
			 		
					// manage our filter
					pTPCLiveSyncMgr.clearAllSyncFilters();
					
					pTPCLiveSyncMgr.setSyncFilters(nTCPLiveProfileId, nProcessId,aWhere,eFilterType);
				}
			}
			
			for(int i22=0; i22<nLoop; i22++)
			{
				pJSON = aData.getJSONObject(i22);
				if (pJSON != null)
				{
					
					if (pJSON.has(STR_FIELDNAME_BLOB))
					{
						// field is a blob field.  What we need to do with this is put the content into
						// the Blob table but also save the link from session field to the blob table's primary key
						if (Integer.valueOf(pJSON.getInt(STR_FIELDNAME_BLOB)) == 0)
						{
							// regular field data
							pField = new PTS_DBField(pJSON);
							aFields.add(pField);
							
							pSessionField = (pSession != null) ? pSession.getFieldByFieldIndex(pField.getFieldIndex()) : null;
							if (pSessionField != null)
							{
								pSessionField.setIncludeInSubmit(true);
							}
						}
						else
						{
							// blob field, add data to blob table, then set the recid into the session.blobfieldkey (flag field)
							String sTemp = "[*blob*]";   // this indicator that something is in blob table, even if it is currently empty
							
							// A blob-flagged entry missing "name" or "value" is dropped
							// completely: it adds neither a column nor a blob record.
							if (pJSON.has("name") && pJSON.has("value"))
							{
								if (pJSON.getString("value").length() > 0)
								{
									sTemp = "[*BLOB*]";
								}
								
								aTempBlobData = new Vector<PTS_DBField>();
								
								// save blob data
								pField = new PTS_DBField();
								pField.setName(STR_FIELDNAME_BLOBFIELDINDEX);
								pField.setValue(pJSON.getString(STR_FIELDNAME_BLOBFIELDINDEX));
								aTempBlobData.add(pField);
								
								pField = new PTS_DBField();
								pField.setName(STR_FIELDNAME_BLOB);
								pField.setValue(pJSON.getString("value"));
								aTempBlobData.add(pField);
								// insert to cache
								aBlobFields.add(aTempBlobData);
								
								// cache field link to the blob field
								pBlobFieldLink = new PTS_DBField(pJSON);
								pBlobFieldLink.setValue(sTemp);   // replace real object with dummy marker value
								aFields.add(pBlobFieldLink);
								pSessionField = (pSession != null) ? pSession.getFieldByFieldIndex(pBlobFieldLink.getFieldIndex()) : null;
								if (pSessionField != null)
								{
									pSessionField.setIncludeInSubmit(true);
								}
							}
						}
					}
					else
					{
						// regular field data
						pField = new PTS_DBField(pJSON);
						if (pSession != null)
						{
							pSessionField = pSession.getFieldByFieldIndex(pField.getFieldIndex());
							if (pSessionField != null)
							{
								pSessionField.setIncludeInSubmit(true);
							}
						}
						
						aFields.add(pField);
					}
				}
			}

			Vector<PTS_DBFilterField> aFilter = _convertJSONWhereToVectorWhere(aWhere);	
			
			// write update to server
			bSuccess = updateSessionData(nSessionIndex,aFields,aFilter,eFilterType,bLive,nTPCLiveHostID,nTCPLiveProfileId,sLiveGridId,aBlobFields,bTPCLive_UseCacheData,bPostToLiveOnly);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"updateSessionData: Exception: " + exPos.getMessage());
			exPos.printStackTrace();
			bSuccess = false;
		}
		finally
		{
			// The manager's sync filters are cleared even on failure, so they do not leak into the
			// next call.
			if (pTPCLiveSyncMgr != null)
			{
			  pTPCLiveSyncMgr.clearAllSyncFilters();
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * Writes an update locally, and for live sessions to the server. Cache mode inserts aData as a
	 * new row in this thread's live table with no grid id instead of updating. Live-only mode
	 * inserts into the grid's live table first, so its rec_id can key the blob rows, and then runs
	 * the update. A live failure outside cache mode keeps the change locally for
	 * doSendPendingRecords.
	 */
	public Boolean updateSessionData(Integer nSessionIndex,Vector<PTS_DBField> aData, Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive,int nTPCLiveHostID,int nTCPLiveProfileId,String sLiveGridId,Vector<Vector<PTS_DBField>> aBlobData,Boolean bTPCLive_UseCacheData,Boolean bPostToLiveOnly)
	{
		Boolean bSuccess             = false;
		long    nPostedRecId         = -1;
		
		try
		{
			if (bTPCLive_UseCacheData)
			{
				// posting to cache only, intended to be used for synchronizing cache with the live data, not full transmissions
				String sTableName = _getSessionTableName(nSessionIndex, true,"");
				bSuccess = postData(sTableName, aData) >= 0;
			}
			else
			{
				if (bPostToLiveOnly)
				{
					// posting to live only, keep the record in the live table
					String sTableName = _getSessionTableName(nSessionIndex,true,sLiveGridId);
					nPostedRecId = postData(sTableName, aData);
				}
				
				bSuccess = updateData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),aData,aWhere,eFilterType,bLive);
			}
			
			if(bSuccess)
			{
				Boolean bBlobDeleteCall = false;
					
				// handle blob data
				if(aBlobData != null && aWhere.size() > 0)
				{
					int nLoop33 = aBlobData.size();
					
					if (nLoop33 > 0)
					{
						// build blob table name and create if necessary
						createSessionBlobTable(nSessionIndex,bLive);   // make sure the session blob table exists
						Vector<PTS_DBFilterField> aTempWhere = new Vector<PTS_DBFilterField>();
						// grab first block of data (need it to get filter info for us)
						Vector<PTS_DBField> aTempBlobData = aBlobData.get(0);
						// does our blob data already carry a key id?
						Boolean bHasKeyId = false;
						if (aTempBlobData != null)
						{
							for(int i32=0; i32<aTempBlobData.size(); i32++)
							{
								PTS_DBField pTempField = aTempBlobData.get(i32);
								if (pTempField != null && pTempField.getName().equals(STR_FIELDNAME_BLOBKEY))
								{
									bHasKeyId = true;
									break;
								}
							}
						}

						PTS_DBFilterField pKeyIdFilter = new PTS_DBFilterField();
						pKeyIdFilter.setName(STR_FIELDNAME_BLOBKEY);
						pKeyIdFilter.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);

						// get the current main table record id
						int nKeyId = selectRecIdForWhereList(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),aWhere,eFilterType);
						
						if (nKeyId < 0)
						{
							// doesn't have a local record, use the record id posted to the live table
							nKeyId = (int)nPostedRecId;
						}
						pKeyIdFilter.setValue(nKeyId);
						
						PTS_DBFilterField pBlobFieldIdFilter = new PTS_DBFilterField();
						pBlobFieldIdFilter.setName(STR_FIELDNAME_BLOBFIELDINDEX);
						pBlobFieldIdFilter.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
						
						aTempWhere.add(pKeyIdFilter);
						aTempWhere.add(pBlobFieldIdFilter);
						
						for(int i=0; i<nLoop33; i++)
						{
							Vector<PTS_DBField> aTempRecord = aBlobData.get(i);
							// is this a valid block?
							if (aTempRecord != null)
							{
								int nLoop2 = aTempRecord.size();
								for(int i2=0; i2<nLoop2; i2++)
								{
									PTS_DBField pRecord = aTempRecord.get(i2);
									if (pRecord != null)
									{
										// if its blobfieldindex, set the filter on our field index filter  
										if(pRecord.getName().equals(STR_FIELDNAME_BLOBFIELDINDEX))
										{
											// The field_index filter object is shared and reset
											// for each record, so the count below looks up key_id
											// plus this record's field index.
											pBlobFieldIdFilter.setValue(pRecord.getValue());
										}
										else if (pRecord.getName().equals(STR_FIELDNAME_BLOBKEY) && !bHasKeyId)
										{
											pRecord.setValue(nKeyId);
										}
									}
								}
								
								PTS_DBField pTempField = new PTS_DBField();
								pTempField.setName(STR_FIELDNAME_BLOBKEY);
								pTempField.setValue(nKeyId);
								// key_id is always appended to the record as well, so the insert
								// or update carries the key even when it was not already present.
								aTempRecord.add(pTempField);
								
								// insert or update existing key data
								if(getRecordCount(_getSessionBlobTableName(nSessionIndex,bLive), aTempWhere,eFilterType) <= 0)
								{
									bSuccess = postBlobData(nSessionIndex,aTempRecord,bLive);
								}
								else
								{
									bSuccess = updateBlobData(nSessionIndex,aTempRecord,aTempWhere,eFilterType,bLive);
								}
							}
						}
					}
					else
					{
						// no blob data, but if we've updated, let's clean up any blob data that might exist
						bBlobDeleteCall = true;
					}
				}
				else
				{
					// no blob data, but if we've updated, let's clean up any blob data that might exist
					bBlobDeleteCall = true;
				}
				
				if(bBlobDeleteCall)
				{
					PTS_DBFilterField pBlobFilter1 = new PTS_DBFilterField();
					pBlobFilter1.setName(STR_FIELDNAME_BLOBKEY);
					pBlobFilter1.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
					// Without blob data, blob rows keyed by the value of the first where filter
					// are deleted, with bUseLive false so the filters refer to blob table columns.
					pBlobFilter1.setValue(aWhere.get(0).getValue());
					
					PTS_DBFilterField pBlobFilter2 = new PTS_DBFilterField();
					pBlobFilter2.setName(STR_FIELDNAME_BLOBFIELDINDEX);
					pBlobFilter2.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
					
					Vector<PTS_DBFilterField> aFilters = new Vector<PTS_DBFilterField>();
					aFilters.add(pBlobFilter1);
					aFilters.add(pBlobFilter2);
					
					// delete blob data for this keyid
					deleteSessionBlobData(nSessionIndex,aFilters,eFilterType,bLive,false);
				}
				
			} // end-if(bSuccess) for main write and for blob write and prep
			
			// Non-live updates and failed writes end here; only successful live writes continue to
			// the server.
			if (!bSuccess || !bLive)
			{
				return bSuccess;
			}
		}
		catch(Exception exPos)
		{
			return false;
		}
		
		// live session, send the update to the live server
		TPC_SyncMgr    pTPCLiveSyncMgr = getTPCLiveSyncMgr();
		TPC_SyncClient pClient         = null;
		Boolean        bLiveSuccess    = false;
		
		try
		{
			pClient = _getTPCLiveSyncClient(nTPCLiveHostID);
			int nProcessId = nSessionIndex+1;
			if (pClient != null)
			{
				// The client's DB and sync filters are reset to aWhere before it sends the changed
				// fields.
				pClient.clearAllDBFilters();
				pClient.setLiveSyncFields(aData);
				pClient.setDBFilters(aWhere);
				pClient.setSyncFilters(nTCPLiveProfileId, nProcessId, aWhere, eFilterType);
			}
			else
			{
				bSuccess = false;
			}
			
			if (bSuccess)
			{
				pClient.setSessionMgr(getTPCLiveSyncMgr().getSessionSyncMgr());
				bSuccess = pClient.updateLiveData(nSessionIndex, nTCPLiveProfileId, sLiveGridId, bTPCLive_UseCacheData);
			}
			
			bLiveSuccess = bSuccess;
			
			// The row is looked up again in the live table; with saved key data a new local row
			// marked EDITED and carrying that key data is inserted, and aData itself gets both
			// fields appended. Without key data the local table is updated in place, and that
			// result becomes the return value.
			if (!bLiveSuccess && !bTPCLive_UseCacheData)
			{
				// live update failed, keep the record locally so it is sent later
				int nResultSet = -1;
				try
				{
					nResultSet = selectData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId), null, aWhere, PTS_DBFilterField.eFilterType.eftAnd);
					Cursor pRS = getResultSet(nResultSet);
					if (pRS != null)
					{
						pRS.getColumnCount();
						if (pRS.getCount() > 1)
						{
							Log.d(STR_LOG_TAG,"More than 1 row found during update post for offline doSendPendingRecords.  Updating only first row.");
						}
						
						if (pRS.moveToFirst())
						{
							String sKeyData = pRS.getString(pRS.getColumnIndex(STR_FIELDNAME_LIVEROW_KEYDATA));
							if (sKeyData != null)
							{
								// save as edited record with its key data
								PTS_DBField pStateField = new PTS_DBField();
								pStateField.setName(STR_FIELDNAME_LIVEROWSTATE);
								pStateField.setValue(STR_ROWSTATE_EDITED);
								PTS_DBField pKeyDataField = new PTS_DBField();
								pKeyDataField.setName(STR_FIELDNAME_LIVEROW_KEYDATA);
								pKeyDataField.setValue(sKeyData);
								aData.add(pStateField);
								aData.add(pKeyDataField);
								
								postSessionData(nSessionIndex, aData, false, "");
							}
							else
							{
								bLiveSuccess = updateData(_getSessionTableName(nSessionIndex,false,sLiveGridId),aData,aWhere,eFilterType,false);
							}
						}
					}
				}
				catch(Exception exPos)
				{
					Log.d(STR_LOG_TAG,"Unexpected exception posting live data to local for later send- Exception: " + exPos.getMessage());
				}
				finally
				{
					if (nResultSet >= 0)
					{
						releaseResultSet(nResultSet);
					}
				}
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"postSessionData-Exception: " + exPos.getMessage());
			bLiveSuccess = false;
		}
		
		// Filters are cleared and this thread's live table is emptied after every live attempt,
		// successful or not.
		try
		{
			pClient.clearAllDBFilters();
			if (pTPCLiveSyncMgr != null)
			{
				pTPCLiveSyncMgr.clearAllSyncFilters();
			}
			deleteAllSessionData(nSessionIndex, true, sLiveGridId);
		}
		catch(Exception exPos)
		{
			return false;
		}
		
		return bLiveSuccess;
	}
	
	public Boolean updateBlobData(Integer nSessionIndex,JSONArray aData,JSONArray aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive)
	{
		Boolean bSuccess             = false;
		PTS_DBField pField           = null;
		Vector<PTS_DBField> aFields  = new Vector<PTS_DBField>();
		JSONObject pJSON            = null;
		
		try
		{
			Integer nLoop = aData.length();
			for(Integer i=0; i<nLoop; i++)
			{
				pJSON = aData.getJSONObject(i);
				if (pJSON != null)
				{
					pField = new PTS_DBField(pJSON);
					aFields.add(pField);
				}
			}
			
			Vector<PTS_DBFilterField> aFilter = _convertJSONWhereToVectorWhere(aWhere);
			bSuccess = updateBlobData(nSessionIndex,aFields,aFilter,eFilterType,bLive);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"updateBlobData: Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Updates the session's blob table with live off, so no RowState assignment is added.
	 */
	public Boolean updateBlobData(Integer nSessionIndex,Vector<PTS_DBField> aData, Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive)
	{
		Boolean bSuccess             = false;
		
		try
		{
			String sTableName = _getSessionBlobTableName(nSessionIndex,bLive);
			bSuccess = updateData(sTableName,aData,aWhere,eFilterType,false);
		}
		catch(Exception exPos)
		{
			bSuccess = false;
		}
		
		return bSuccess;
	}
	

	public Boolean updateDropDownData(Integer nSessionIndex,Integer nFieldIndex,Vector<PTS_DBField> aData, Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,Boolean bLive)
	{
		Boolean bSuccess             = false;
		
		try
		{
			bSuccess = updateData(_getSessionDropDownTableName(nSessionIndex,nFieldIndex,bLive),aData,aWhere,eFilterType,false);
		}
		catch(Exception exPos)
		{
			bSuccess = false;
		}
		
		return bSuccess;
	}

	/**
	 * Builds "UPDATE t SET a='x',b='y' WHERE ...", with live updates adding RowState='EDITED'.
	 * Values are quoted by sqlEscapeString, so O'Neil becomes 'O''Neil', while field names go in
	 * as given. A null or empty where list updates every row of the table.
	 */
	public Boolean updateData(String sTableName,Vector<PTS_DBField> aData, Vector<PTS_DBFilterField> aWhere,PTS_DBFilterField.eFilterType eFilterType,boolean bLive)
	{
		Boolean bSuccess             = false;
		
		try
		{			
			// build update statement
			String sUpdateSQL  = "";
			
			sUpdateSQL = "UPDATE ";
			
			sUpdateSQL = sUpdateSQL + sTableName + " SET ";
			String sTemp = "";
			Boolean bFirst = true;
			Iterator<PTS_DBField> i      = null;
			PTS_DBField           pField = null;
			
			// build fields 
			i = aData.iterator();
			if(i != null)
			{
				while(i.hasNext())
				{
					pField = i.next();
					if (pField == null)
					{
						continue;
					}
					
					if(!bFirst)
					{
						sTemp = sTemp + ",";
					}
					
					sTemp = sTemp + pField.getName() + "=";
					sTemp = sTemp + DatabaseUtils.sqlEscapeString(pField.getValue());
					bFirst = false;
				}
			}
			
			// is this a live session?
			if(bLive)
			{
				sTemp += "," + STR_FIELDNAME_LIVEROWSTATE + "=";
				sTemp = sTemp + DatabaseUtils.sqlEscapeString(STR_ROWSTATE_EDITED);
			}
			
			// add where clause
			String sUpdateSQL1 = _getSQLWhereClause(aWhere,eFilterType,true,sTableName,bSuccess);
			sUpdateSQL = sUpdateSQL + sTemp + sUpdateSQL1;
			
			Log.d(STR_LOG_TAG,"UPDATE DATA: " + sUpdateSQL);

			Boolean bResult = getSQLDatabase().doSQL(sUpdateSQL);
			Log.d(STR_LOG_TAG,"UPDATE DATA result: " + bResult.toString());
			
			bSuccess = bResult;
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"updateData(String sTablename...): Exception: " + exPos.getMessage());
		}
		
		return bSuccess;
	}
	
	/**
	 * Each entry is {field, order, datatype?}; a "Number" datatype casts the field so that "10"
	 * sorts after "9". Entries
	 * [{field:"Field2",order:"DESC",datatype:"Number"},{field:"Field1",order:"ASC"}] give
	 * "CAST(Field2 AS NUMBER) DESC, Field1 ASC". An exception gives "", which means no ordering.
	 */
	private String _getSQLSortClause(JSONArray aSortFields,Boolean bUseClause)
	{
		String sWhere = "";
		Integer nLoop  = 0;
		JSONObject pField = null;
		String sTemp      = "";
		
		try
		{
			if (aSortFields != null)
			{
				nLoop = aSortFields.length();
			}
			
			if (nLoop <= 0)
			{
				return "";
			}
			else
			{
				if (bUseClause)
				{
					sWhere = " ORDER BY ";
				}
			}
		
			Boolean bFirst = true;
			for(Integer i=0; i<nLoop; i++)
			{
				pField = aSortFields.getJSONObject(i);
				
				if (!bFirst)
				{
					sTemp         += ", ";
				}
				
				if (pField.has("datatype"))
				{
					// is this a number field?
					if (pField.getString("datatype").equalsIgnoreCase("Number"))
					{
						// number, build sort clause using sql language 
						sTemp += "CAST(" + pField.getString("field") + " AS NUMBER) " + pField.getString("order");
					}
					else
					{
						// not a number field
						sTemp += pField.getString("field") + " " + pField.getString("order");
					}
				}
				else
				{
					// no field info
					sTemp += pField.getString("field") + " " + pField.getString("order");
				}
				
				bFirst = false;
			}
			
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_getSQLSortClause(JSON): Exception: " + exPos.getMessage());
			sWhere = "";
			sTemp = "";
		}
		
		sWhere += sTemp;
		
		return sWhere;
	}
	
	/**
	 * Each entry is {name, value, operator?}, where operator defaults to "=" and entries are
	 * joined by AND, or by OR for eftOr. An entry without "value" makes getString throw, and the
	 * whole clause comes back as "", which means no filter at all.
	 */
	private String _getSQLWhereClause(JSONArray aWhereFields,PTS_DBFilterField.eFilterType eFilterType,Boolean bUseClause)
	{
		String sWhere = "";
		Integer nLoop  = 0;
		JSONObject pField = null;
		String sTemp      = "";
		
		try
		{
			if (aWhereFields != null)
			{
				nLoop = aWhereFields.length();
			}
			
			if (nLoop <= 0)
			{
				return "";
			}
			else
			{
				if (bUseClause)
				{
					sWhere = " WHERE ";
				}
			}
			
			String sOperator = " AND ";
			// are we delimiting for AND or OR?
			if(eFilterType == PTS_DBFilterField.eFilterType.eftOr)
			{
				// use OR as operator
				sOperator = " OR ";
			}
		
			String sFilterOperator;
			Boolean bFirst = true;
			for(Integer i=0; i<nLoop; i++)
			{
				pField = aWhereFields.getJSONObject(i);
				
				if (!bFirst)
				{
					sTemp         += sOperator;
				}
				
				// operator used in this where statement?
				if (pField.has("operator"))
				{
					sFilterOperator = pField.getString("operator");
				}
				else
				{
					// no, default = eFilterOperator.efoEqual;
					sFilterOperator = "=";
				}
				// check to see if we will have to append an is null or is not null on the contining section
				String sValue = "";
				int nValueLength  = 0;
				Boolean bAddNotNull = false;
				Boolean bAddIsNull  = false;

				sValue = pField.getString("value");
				if (sValue != null)
				{
					nValueLength = sValue.length();
				}
				
				// Null-aware rewrites: f <> 'x' becomes (f <> 'x' OR f IS NULL); f <> '' becomes
				// (f <> '' AND f IS NOT NULL); f = '' becomes (f = '' OR f IS NULL). Any other
				// operator text is placed in the SQL as given.
				if ((sFilterOperator.equalsIgnoreCase("<>") && nValueLength > 0) || (sFilterOperator.equalsIgnoreCase("!=") && nValueLength > 0))
				{
					// xxx<>"" will catch only values that have values inside them, so must add or field is null to catch empty and null columns
					bAddIsNull = true;
				}
				else if ((sFilterOperator.equalsIgnoreCase("<>") && nValueLength <= 0) || (sFilterOperator.equalsIgnoreCase("!=") && nValueLength <= 0))
				{
					// xxx<>"" must exclude the null columns as well
					bAddNotNull = true;
				}
				else if (sFilterOperator.equalsIgnoreCase("="))
				{
					// "xxx = ''" also matches null columns
					if (nValueLength <= 0)
					{
						bAddIsNull = true;
					}
				}
				
				if (bAddIsNull || bAddNotNull)
				{
					sTemp += "(";
				}
				
				// use db field map 
				String sField = pField.getString("name");
				sTemp = sTemp + sField + " " + sFilterOperator + " ";
				sTemp = sTemp + DatabaseUtils.sqlEscapeString(sValue);
				
				if (bAddIsNull)
				{
					sTemp += " OR " + sField + " IS NULL)";
				}
				else if(bAddNotNull)
				{
					sTemp += " AND " + sField + " IS NOT NULL)";
				}
				
				
				bFirst = false;
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_getSQLWhereClause(JSON): Exception: " + exPos.getMessage());
			sWhere = "";
			sTemp = "";
		}
		
		sWhere += sTemp;
		
		return sWhere;
	}
	
	/**
	 * Filters fall into two groups: plain filters joined by the AND or OR operator and wrapped in
	 * one pair of parentheses, and filters flagged to AND with all others, each wrapped in its own
	 * parentheses. A plain, B plain and C flagged, with OR, give "(A = 'x' OR B = 'y') AND  (C =
	 * 'z')", where = is the operator's toSQLString text.
	 */
	private String _getSQLWhereClause(Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eFilterType,Boolean bUseClause,String sTableName,Boolean bUseTableNamesForFields)
	{
		String sWhere         = "";
		String sStraightANDs  = "";   // filters joined by the AND/OR operator
		String sChunkedANDs   = "";   // filters ANDed with all other filters
		
		if (aWhereFields == null)
		{
			return "";
		}
		
		try
		{
			if (aWhereFields.size() <= 0)
			{
				return "";
			}

			String sOperator = " AND ";
			// are we delimiting for AND or OR?
			if(eFilterType == PTS_DBFilterField.eFilterType.eftOr)
			{
				// use OR as operator
				sOperator = " OR ";
			}
			
			// qualify field names with the table name?
			String sSQLOutputFieldName = "";
			// Qualifying with the table name matters in deleteSessionBlobData, where the join has
			// both tables in scope.
			if (bUseTableNamesForFields)
			{
				sSQLOutputFieldName = sTableName + ".";
			}
			
			Boolean bFirst = true;
			Iterator<PTS_DBFilterField> i = aWhereFields.iterator();
			PTS_DBFilterField pField = null;
			
			while(i.hasNext())
			{
				pField = i.next();
				
				if (pField == null)
				{
					continue;
				}
				
				// group and with all results
				if (pField.getAndWithAllOtherFilters())
				{
					sChunkedANDs += " (";
				}

				String sCondition = "";
				if (!bFirst && !pField.getAndWithAllOtherFilters())
				{
					sCondition = sOperator;
				}
				
				// get field info
				String sFieldName = pField.getName();
				PTS_DBFilterField.eFilterOperator eFilterOperator = pField.getFilterOperator();
				String sFilterValue = "";
				if (pField.getValue() != null)
				{
					sFilterValue = pField.getValue(); 
				}
				int nValueLength = sFilterValue.length();
				
				// xxx<>"" will catch only values that have values inside them, so must add or field is null to catch empty and null columns
				Boolean bHasIsNull  = (eFilterOperator == PTS_DBFilterField.eFilterOperator.efoNotEqual && nValueLength > 0)
						|| (eFilterOperator == PTS_DBFilterField.eFilterOperator.efoEqual && nValueLength <= 0);
				Boolean bHasNotNull = (eFilterOperator == PTS_DBFilterField.eFilterOperator.efoNotEqual && nValueLength <= 0);
				
				if (bHasIsNull || bHasNotNull)
				{
					// add paren to wrap our comparisons
					sCondition += "(";
				}

				// build sql comparison text
				sCondition += sSQLOutputFieldName + sFieldName + " " + PTS_DBFilterField.eFilterOperator.toSQLString(eFilterOperator) + " " + DatabaseUtils.sqlEscapeString(sFilterValue);
				
				if (bHasIsNull)
				{
					sCondition += " OR " + sSQLOutputFieldName + sFieldName + " IS NULL)";
				}
				else if(bHasNotNull)
				{
					sCondition += " AND " + sSQLOutputFieldName + sFieldName + " IS NOT NULL)";
				}
				
				if (!pField.getAndWithAllOtherFilters())
				{
					sStraightANDs += sCondition;
				}
				else
				{
					sChunkedANDs += sCondition + ")";
				}
				
				bFirst         = false;
			}
			
			Boolean bHasStraightANDs = false;
			if (!bFirst && sStraightANDs.length() > 0)
			{
				sStraightANDs = "(" + sStraightANDs + ")";
				bHasStraightANDs = true;
			}
			
			sWhere = sStraightANDs + (bHasStraightANDs && sChunkedANDs.length() > 0 ? " AND " + sChunkedANDs : sChunkedANDs);
			
			if (bUseClause)
			{
				sWhere     = " WHERE " + sWhere;
			}
		}
		catch(Exception exPos)
		{
			// An exception in the loop returns "", because sWhere is only assigned after the loop,
			// so the statement runs unfiltered.
			Log.e(STR_LOG_TAG,"_getSQLWhereClause: Exception: " + exPos.getMessage(),exPos);
		}
		
		return sWhere;
	}
	
	/**
	 * If the helper throws, the previously stored writer is returned, which may be null.
	 */
	private SQLiteDatabase _getDBWriter()
	{
		try
		{
			m_pDBWriter = getSQLDatabase().getPTSDBWriter();
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_getDBWriter: Exception: " + exPos.getMessage());
		}
		
		return m_pDBWriter;
	}
	
	private void _closeDBWriter()
	{
		getSQLDatabase().closePTSDBWriter();
	}
	
	/**
	 * nColumns 3 gives "INSERT INTO t (field1,field2,field3) values (?,?,?)"; SQLite column names
	 * ignore case, so these address Field1 to Field3. The writer is left open for the caller, who
	 * binds values to the returned statement and runs it.
	 */
	public SQLiteStatement getCompiledInsertStatement(String sTableName,int nColumns)
	{
		SQLiteDatabase m_db = null;
		m_db = _getDBWriter();		
		String sSQLInsertStatement = "INSERT INTO " + sTableName + " (";
		for(int n = 1; n < nColumns + 1; n++){
			if(n > 1)
				sSQLInsertStatement += ",";
			sSQLInsertStatement += "field" + n;
		}
		sSQLInsertStatement += ") values (";
		for(int n = 0; n < nColumns; n++){
			if(n > 0)
				sSQLInsertStatement += ",";
			sSQLInsertStatement += "?";
		}
		sSQLInsertStatement += ")";
		Log.d(STR_LOG_TAG,"getCompiledInsertStatement:: " + sSQLInsertStatement);
		
		return m_db.compileStatement(sSQLInsertStatement);
	}
	
	/**
	 * Columns are named by position: 0 is DisplayValue, 1 FilterValue, 2 DBValue, so values must
	 * be bound in that order; nColumns 2 gives "(DisplayValue,FilterValue) values (?,?)".
	 */
	public SQLiteStatement getCompiledInsertStatement_ForDropDown(String sTableName,int nColumns)
	{
		SQLiteDatabase m_db = null;
		m_db = _getDBWriter();		
		String sSQLInsertStatement = "INSERT INTO " + sTableName + " (";
		for(int n = 0; n < nColumns; n++){
			if(n > 0)
				sSQLInsertStatement += ",";
			if (n == 0)
			{
				// display value
				sSQLInsertStatement += STR_FIELDNAME_DISPLAYVALUE;
			}
			else if (n == 1)
			{
				// set filter value
				sSQLInsertStatement += STR_FIELDNAME_FILTERVALUE1;
			}
			else if (n == 2)
			{
				// db value
				sSQLInsertStatement += STR_FIELDNAME_DBVALUE;
			}
		}
		sSQLInsertStatement += ") values (";
		for(int n = 0; n < nColumns; n++){
			if(n > 0)
				sSQLInsertStatement += ",";
			sSQLInsertStatement += "?";
		}
		sSQLInsertStatement += ")";
		Log.d(STR_LOG_TAG,"getCompiledInsertStatement:: " + sSQLInsertStatement);
		return m_db.compileStatement(sSQLInsertStatement);
	}

	
	public void startTransaction()
	{
		try
		{
			_getDBWriter().beginTransaction();
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"commitTransaction: Exception: " + exPos.getMessage());
		}
	}
	
	/**
	 * Marks the transaction successful and ends it, so changes since startTransaction are
	 * committed.
	 */
	public void commitTransaction()
	{
		try
		{
			_getDBWriter().setTransactionSuccessful();
			_getDBWriter().endTransaction();
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"commitTransaction: Exception: " + exPos.getMessage());
		}
	}
	
	/**
	 * Runs the query, stores the cursor in the result-set list and returns its index, or -1 if it
	 * failed. The writer stays open for the cursor; the caller must pass the index to
	 * releaseResultSet to close both. A null field array selects all columns.
	 */
	public int selectData(String sTableName,String[] aSelectFields,Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eOperationType)
	{
		Boolean bSuccess        = false;
		SQLiteDatabase pDBWriter = null;
		Cursor pRS	            = null;
		int nIndex              = -1;		// index of the result set, -1 when not stored
		
		try
		{
			pDBWriter = _getDBWriter();
						
			pRS = pDBWriter.query(sTableName, aSelectFields, _getSQLWhereClause(aWhereFields, eOperationType,false,sTableName,bSuccess), null, null, null, null,null);
			if (_getResultSets() != null)
			{
				boolean bTemp = _getResultSets().add(pRS);
				if(bTemp)
				{
					nIndex = _getResultSets().size() - 1;			// it is added successfully so return the index of the result
				}
					
			}
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"selectData(using vectors): Exception: " + exPos.getMessage());
			nIndex = -1;
		}

		return nIndex;	
	}
	
	/**
	 * Returns the rec_id of the first matching row in the query's unsorted order; with no match,
	 * getInt on the empty cursor throws and -1 comes back.
	 */
	public int selectRecIdForWhereList(String sTableName,Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eOperationType)
	{
		Boolean bSuccess        = false;
		SQLiteDatabase pDBWriter = null;
		Cursor pRS	            = null;
		String[] aSelectFields  = new String[1];
		int nIndex              = -1;		// rec_id of the first matching record
		
		try
		{
			pDBWriter = _getDBWriter();
			aSelectFields[0] = STR_FIELDNAME_RECID;
			
			pRS = pDBWriter.query(sTableName, aSelectFields, _getSQLWhereClause(aWhereFields, eOperationType,false,sTableName,bSuccess), null, null, null, null,null);
			
			if(pRS != null)
			{
				pRS.moveToFirst();
				nIndex = pRS.getInt(0);
				pRS.close();
			}
			
			this._closeDBWriter();
		}
		catch (Exception exPos) 
		{
			Log.d(STR_LOG_TAG,"selectData(using vectors): Exception: " + exPos.getMessage());
			nIndex = -1;
		}

		return nIndex;	
	}
	
	public int selectSessionData(Integer nSessionIndex,String[] aSelectFields,Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eOperationType,Boolean bLive,String sLiveGridId)
	{
		int nResultSet = -1;
		
		try
		{
			nResultSet = selectData(_getSessionTableName(nSessionIndex,bLive,sLiveGridId),aSelectFields,aWhereFields,eOperationType);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"selectSessionData(nSession,aSelectFields,vWhereFields,eAndOrType: Exception: " + exPos.getMessage());
			nResultSet = -1;
		}
		
		return nResultSet;
	}
	
	public int selectSessionDropDownData(Integer nSessionIndex,Integer nFieldIndex,String[] aSelectFields,Vector<PTS_DBFilterField> aWhereFields,PTS_DBFilterField.eFilterType eOperationType,Boolean bLive)
	{
		int nResultSet = -1;
		
		try
		{
			nResultSet = selectData(_getSessionDropDownTableName(nSessionIndex,nFieldIndex,bLive),aSelectFields,aWhereFields,eOperationType);
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"selectSessionData(nSession,aSelectFields,vWhereFields,eAndOrType: Exception: " + exPos.getMessage());
			nResultSet = -1;
		}
		
		return nResultSet;
	}
	
	/**
	 * Builds "select count(*) from t", adding " where " plus the clause when that is not empty,
	 * and returns the single long result of the query.
	 */
	public static long queryNumEntries(SQLiteDatabase db, String sTable, String sWhereClause, String[] aSelectionArgs) 
	{
		long nCount = -1;
		String sValue = "";
			
		sValue = "select count(*) from " + sTable;
		if (!TextUtils.isEmpty(sWhereClause)) 
		{
			sValue += " where " + sWhereClause;
		}
				
		nCount = DatabaseUtils.longForQuery(db, sValue, aSelectionArgs);


		return nCount;
	}
	
	/**
	 * Returns null for a null or empty array; if a conversion throws part way, the filters built
	 * so far are returned.
	 */
	private Vector<PTS_DBFilterField> _convertJSONWhereToVectorWhere(JSONArray aWhere)
	{
		Vector<PTS_DBFilterField> aReturn = null;
		
		try
		{
			if (aWhere != null)
			{
				if (aWhere.length() > 0)
				{
					PTS_DBFilterField pField = null;
					JSONObject pRawField  = null;
					Integer nLoop = 0;
					
					nLoop = aWhere.length();
					
					if (nLoop > 0)
					{
						aReturn = new Vector<PTS_DBFilterField>();
					}
					
					for(int i2=0; i2<nLoop; i2++)
					{
						pRawField = aWhere.getJSONObject(i2);
						if (pRawField != null)
						{
							pField = new PTS_DBFilterField(pRawField);
							aReturn.add(pField);
						}
					}
				}
			}
		}
		catch(Exception exPos)
		{
			Log.d(STR_LOG_TAG,"_convertJSONWhereToVectorWhere: Exception: " + exPos.getMessage());
		}
		
		return aReturn;
	}
	
	public int getCursorForRecId(int nSession,JSONArray aQueryFields,JSONArray aQueryWhere,PTS_DBFilterField.eFilterType eAndOrOperationType,JSONObject pDatabaseOperationOptions)
	{
		return -1;
	}

}
