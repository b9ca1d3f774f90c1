/*
 * Keeps one TPConnect socket session through PTS_SocketClient and uses it for full syncs and live
 * record calls. The setters and the filter builders fill shared state: host, filters, override
 * fields and live fields. _login opens the socket through _connect and logs in, and _sendMsg and
 * _receiveMsg put a header in front of each message body. doSync logs in, starts the sync and
 * hands control to _runSyncConversation, which passes each server message to a handler until the
 * server reports completion; the connection is closed afterwards. The live calls all go through
 * _beginLive, which reuses a logged-in connection or logs in again, and _endLive, which closes the
 * connection unless keep-alive is set and clears the busy flag. Failures are reported through
 * m_sLastErrorMessage, which most paths also show on the dialog.
 */
package com.midanor.tpconnect;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.renvovia.pts.tracerplus.data.PTS_TPDBField;
import com.midanor.io.PTS_SocketClient;
import com.midanor.io.PTS_TCPHost;
import com.midanor.lib.general.PTS_Dialog;
import com.midanor.tpconnect.messages.TPCMsg_Base;
import com.midanor.tpconnect.messages.TPCMsg_BeginSyncRequest;
import com.midanor.tpconnect.messages.TPCMsg_BeginSyncResponse;
import com.midanor.tpconnect.messages.TPCMsg_DataRecords;
import com.midanor.tpconnect.messages.TPCMsg_DataRequest;
import com.midanor.tpconnect.messages.TPCMsg_DataResponse;
import com.midanor.tpconnect.messages.TPCMsg_DeleteData;
import com.midanor.tpconnect.messages.TPCMsg_Error;
import com.midanor.tpconnect.messages.TPCMsg_Header;
import com.midanor.tpconnect.messages.TPCMsg_HeartBeat;
import com.midanor.tpconnect.messages.TPCMsg_LiveDeleteRecord;
import com.midanor.tpconnect.messages.TPCMsg_LivePostRecord;
import com.midanor.tpconnect.messages.TPCMsg_LiveRecordCount;
import com.midanor.tpconnect.messages.TPCMsg_LiveSelectRecord;
import com.midanor.tpconnect.messages.TPCMsg_LoginRequest;
import com.midanor.tpconnect.messages.TPCMsg_LoginResponse;
import com.midanor.tpconnect.messages.TPCMsg_Logout;
import com.midanor.tpconnect.messages.TPCMsg_OK;
import com.midanor.tpconnect.messages.TPCMsg_SyncComplete;
import com.midanor.tracerplus.licensing.TPDeviceMgr;

import java.util.Vector;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to a TPConnect server over one socket, for a full sync (doSync) and for the live record
 * calls of PTS_TPDB.
 *
 * Every message goes out as a TPCMsg_Header (fixed length) followed by the message it describes.
 * A connection starts with LoginRequest, answered by LoginResponse (auth) or Error.
 *
 * Sync: BeginSyncRequest is answered by BeginSyncResponse; then the server leads, and the client
 * answers until SyncComplete or Error:
 * - RequestData to the server (syncdir 1): the client answers with DataResponse (fields and the
 *   record count of the table under the request's filters) and, unless only the count was asked
 *   for, DataRecords messages of up to recs_pmsg records, each acknowledged by OK.
 * - RequestData from the server (syncdir 0): an overwrite (syncut 1) empties the local table; the
 *   client answers OK.
 * - DataRecords: written to the local tables, answered by OK.
 * - DeleteData: the matching local records are deleted, answered by OK.
 * - HeartBeat needs no answer.
 * The client ends with Logout.
 *
 * Live: LiveSelectRecord is answered by DataRecords messages (written to the session's live
 * table) closed by OK; LiveRecordCount by LiveRecordCount (ttlrecs); a LivePostRecord
 * (insert, or update when it carries the record's key filters) and a LiveDeleteRecord by OK.
 * Error answers any request it refuses. A live connection stays open while keep-alive is set.
 */
public class TPC_SyncClient
{
	private static String STR_LOG_TAG = "TPC_SyncClient";

	/**
	 * Seconds allowed to open the socket; _connect gives this value to the socket client before
	 * connecting.
	 */
	private static int INT_CONNECT_TIMEOUT_SECS = 5;
	/**
	 * Read timeout in seconds, multiplied by 1000 for setSoTimeout once connected; a login reply
	 * with a positive comm read timeout replaces it.
	 */
	private static int INT_DEFAULT_READ_TIMEOUT_SECS = 30;

	private CordovaInterface m_pContext = null;
	private PTS_Dialog m_pDialog = null;
	private TPDeviceMgr m_pDeviceMgr = null;
	/**
	 * Created on first use by getSessionMgr; the session definitions supply table lookups and
	 * field types to the handlers and message objects.
	 */
	private TPC_SyncSessionMgr m_pSessionMgr = null;
	/**
	 * Stays null for a full sync until _getTPDatabase opens one; getLiveRecordCount reads this
	 * field directly, so it stores counts only in a database given through setTPDatabase or
	 * already opened.
	 */
	private PTS_TPDB m_pTPDatabase = null;
	private PTS_TCPHost m_pTCPSyncHost = null;
	/**
	 * Non-null only between a successful _connect and fullyShutDownConnection; without it _sendMsg
	 * returns false and _receiveMsg returns null.
	 */
	private PTS_SocketClient m_pConnection = null;

	private String m_sHostAddress = null;
	private int m_nHostPort = 0;
	/**
	 * When empty, the login takes the device manager's subscription id instead.
	 */
	private String m_sSubscriptionId = "";
	private boolean m_bEncryptionEnabled = false;
	/**
	 * Sent with the login request; _endLive and doLoginForTPCLiveStatus read it to decide whether
	 * the connection stays open after a call.
	 */
	private boolean m_bKeepAlive = false;
	/**
	 * Nothing here sets it to true; the sync and live calls set it to false when they finish,
	 * whatever their result.
	 */
	private boolean m_bIsBusy = false;
	/**
	 * Set only after an authorized login reply; isConnectionActive needs it, so an open socket
	 * that is not logged in counts as inactive.
	 */
	private boolean m_bLoggedIn = false;
	private boolean m_bRecordCountUpdateEnabled = false;
	/**
	 * Cleared at the start of doSync and of each live call; _setReplyError and
	 * _runSyncConversation check whether it is empty when they choose what to record.
	 */
	private String m_sLastErrorMessage = "";

	/**
	 * Sent in BeginSyncRequest along with the process id; both stay -1 until set.
	 */
	private int m_nSyncProfileID = -1;
	private int m_nSyncProcessID = -1;
	private String m_sTPCLiveGridID = "";
	/**
	 * Tells how filters combine; setSyncFilters replaces it, and _sendLiveRecord and
	 * deleteLiveData also apply it to the DB filters.
	 */
	private PTS_DBFilterField.eFilterType m_eFilterType = PTS_DBFilterField.eFilterType.eftAnd;
	/**
	 * Server-side filters sent with BeginSyncRequest and the live requests. setSyncFilters(Vector)
	 * stores the caller's vector itself, while the other setSyncFilters forms refill this vector
	 * in place.
	 */
	private Vector<TPC_SyncFilter> m_aSyncFilters = new Vector<TPC_SyncFilter>();
	/**
	 * Cleared and refilled in place by setSyncOverrideFields; doSync attaches them only when there
	 * is at least one.
	 */
	private Vector<TPC_SyncOverrideField> m_aSyncOverrideFields = new Vector<TPC_SyncOverrideField>();
	/**
	 * Local filters on the live table: _sendLiveRecord uses them to pick the row it sends, and
	 * deleteLiveData uses them to remove the row after the server agrees.
	 */
	private Vector<PTS_DBFilterField> m_aDBFilters = new Vector<PTS_DBFilterField>();
	/**
	 * Session data fields that have a known index; _sendLiveRecord sends their names and indexes,
	 * and also their values when the live table has no matching row.
	 */
	private Vector<PTS_DBField> m_aLiveSyncFields = new Vector<PTS_DBField>();


	/**
	 * Plain accessors that never touch the socket: host, port, subscription, encryption and the
	 * keep-alive request are read the next time _login runs.
	 */
	public void setContext(CordovaInterface pContext)				{ m_pContext = pContext; }
	public void setDialog(PTS_Dialog pDialog)						{ m_pDialog = pDialog; }
	public void setTPDeviceMgr(TPDeviceMgr pDeviceMgr)				{ m_pDeviceMgr = pDeviceMgr; }
	public void setSessionMgr(TPC_SyncSessionMgr pSessionMgr)		{ m_pSessionMgr = pSessionMgr; }
	public void setTPDatabase(PTS_TPDB pTPDatabase)					{ m_pTPDatabase = pTPDatabase; }
	public void setTCPSyncHost(PTS_TCPHost pHost)					{ m_pTCPSyncHost = pHost; }
	public void setHostAddress(String sHostAddress)					{ m_sHostAddress = sHostAddress; }
	public String getHostAddress()									{ return m_sHostAddress; }
	public void setHostPort(int nHostPort)							{ m_nHostPort = nHostPort; }
	public int getHostPort()										{ return m_nHostPort; }
	public void setSubscriptionId(String sSubscriptionId)			{ m_sSubscriptionId = sSubscriptionId; }
	public void setEncryptionEnabled(boolean bVal)					{ m_bEncryptionEnabled = bVal; }
	public void setKeepAlive(boolean bVal)							{ m_bKeepAlive = bVal; }
	public boolean getKeepAlive()									{ return m_bKeepAlive; }
	public void setIsBusy(boolean bVal)								{ m_bIsBusy = bVal; }
	public boolean getIsBusy()										{ return m_bIsBusy; }
	public void setRecordCountUpdateEnabled(boolean bVal)			{ m_bRecordCountUpdateEnabled = bVal; }
	public String getLastErrorMessage()								{ return m_sLastErrorMessage; }
	public void setSyncProfileID(int nProfileID)					{ m_nSyncProfileID = nProfileID; }
	public void setSyncProcessID(int nProcessID)					{ m_nSyncProcessID = nProcessID; }
	public void setTPCLiveGridID(String sGridID)					{ m_sTPCLiveGridID = sGridID; }
	public void setFilterType(PTS_DBFilterField.eFilterType eType)	{ m_eFilterType = eType; }
	public Vector<TPC_SyncOverrideField> getSyncOverrideFields()	{ return m_aSyncOverrideFields; }
	public void clearAllSyncFilters()								{ m_aSyncFilters.clear(); }
	public void clearAllDBFilters()									{ m_aDBFilters.clear(); }

	/**
	 * Creates an empty manager when none was set, so the handlers, messages and filter helpers all
	 * share one instance.
	 */
	public TPC_SyncSessionMgr getSessionMgr()
	{
		if (m_pSessionMgr == null)
			m_pSessionMgr = new TPC_SyncSessionMgr();
		return m_pSessionMgr;
	}

	/**
	 * Built with the context set at that moment, which is null if setContext has not been called
	 * yet.
	 */
	public TPDeviceMgr getTPDeviceMgr()
	{
		if (m_pDeviceMgr == null)
			m_pDeviceMgr = new TPDeviceMgr(m_pContext);
		return m_pDeviceMgr;
	}

	/**
	 * A full sync has no database handed in; it opens the app's own.
	 */
	private PTS_TPDB _getTPDatabase()
	{
		// Opened at most once and kept, so later sync and live calls reuse the same instance.
		if (m_pTPDatabase == null)
			m_pTPDatabase = new PTS_TPDB(m_pContext);
		return m_pTPDatabase;
	}

	public void setSyncFilters(Vector<TPC_SyncFilter> aFilters)
	{
		// Stores the caller's vector, not a copy, so later in-place clears and refills here also
		// change the caller's list; null becomes an empty list.
		m_aSyncFilters = (aFilters != null) ? aFilters : new Vector<TPC_SyncFilter>();
	}

	/**
	 * One filter per where item, read the way TPC_SyncMgr reads them (f_idx raised by one). The
	 * list is refilled in place, so a client sharing its manager's list keeps sharing it.
	 */
	public void setSyncFilters(int nProfileId, int nProcessId, JSONArray aWhere, PTS_DBFilterField.eFilterType eType)
	{
		Vector<PTS_DBFilterField> aFields = new Vector<PTS_DBFilterField>();
		// An item that fails to parse ends the loop, but the items parsed before it are still
		// applied, because the conversion below runs after the catch.
		try
		{
			for (int i = 0; aWhere != null && i < aWhere.length(); i++)
			{
				JSONObject joItem = aWhere.getJSONObject(i);
				PTS_DBFilterField pField = new PTS_DBFilterField(joItem);
				// A missing f_idx gives -1, which the conversion raises to field index 0; a
				// missing operator means "=".
				pField.setFieldIndex(joItem.has("f_idx") ? joItem.getInt("f_idx") : -1);
				pField.setFilterOperator(joItem.has("operator") ? joItem.getString("operator") : "=");
				aFields.add(pField);
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "setSyncFilters(json): Exception: " + ex.getMessage());
		}
		setSyncFilters(nProfileId, nProcessId, aFields, eType);
	}

	public void setSyncFilters(int nProfileId, int nProcessId, Vector<PTS_DBFilterField> aWhere, PTS_DBFilterField.eFilterType eType)
	{
		// One TPC_SyncFilter per non-null field, with the index raised by one (f_idx 2 becomes 3),
		// a null value sent as empty text and the operator in its trimmed SQL form.
		Vector<TPC_SyncFilter> aFilters = new Vector<TPC_SyncFilter>();
		for (int i = 0; aWhere != null && i < aWhere.size(); i++)
		{
			PTS_DBFilterField pField = aWhere.get(i);
			if (pField == null)
				continue;

			TPC_SyncFilter pFilter = new TPC_SyncFilter();
			pFilter.setFilterId(-1);
			pFilter.setProfileId(nProfileId);
			pFilter.setProcessId(nProcessId);
			pFilter.setFieldIndex(pField.getFieldIndex() + 1);
			pFilter.setValue(pField.getValue() == null ? "" : pField.getValue());
			pFilter.setOperator(PTS_DBFilterField.eFilterOperator.toSQLString(pField.getFilterOperator()).trim());
			aFilters.add(pFilter);
		}
		// The old filters are cleared only after the new list is complete, and the filter type
		// changes together with them, so a request never pairs new filters with the old
		// combination.
		m_aSyncFilters.clear();
		m_aSyncFilters.addAll(aFilters);
		m_eFilterType = eType;
	}

	public void setDBFilters(Vector<PTS_DBFilterField> aFilters)
	{
		m_aDBFilters = (aFilters != null) ? aFilters : new Vector<PTS_DBFilterField>();
	}

	/**
	 * The session data fields among the selected fields (named Field1..FieldN) are asked for by
	 * name.
	 */
	public void setSyncOverrideFields(int nProfileId, int nProcessId, JSONArray aFields)
	{
		// If an item throws, for example one without a name, the fields added before it stay.
		m_aSyncOverrideFields.clear();
		try
		{
			for (int i = 0; aFields != null && i < aFields.length(); i++)
			{
				String sName = aFields.getJSONObject(i).getString("name");
				// Only session data field names pass, for example Field3 gives index 2; any other
				// column is skipped.
				int nFieldIndex = _getSessionFieldIndex(sName);
				if (nFieldIndex < 0)
					continue;

				TPC_SyncOverrideField pField = new TPC_SyncOverrideField();
				pField.setProfileId(nProfileId);
				pField.setProcessId(nProcessId);
				pField.setFieldIndex(nFieldIndex);
				pField.setFieldName(sName);
				// The session is looked up by process id minus one (process 1 is session index 0);
				// if the session or field is not found, the override is sent without a field type.
				PTS_TPDBField pSessionField = _getSessionField(nProcessId - 1, nFieldIndex);
				if (pSessionField != null)
					pField.setFieldType(pSessionField.getTPFieldType());
				m_aSyncOverrideFields.add(pField);
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "setSyncOverrideFields: Exception: " + ex.getMessage());
		}
	}

	public void setLiveSyncFields(JSONArray aData)
	{
		// Turns each item into a PTS_DBField and leaves the filtering to the Vector form.
		Vector<PTS_DBField> aFields = new Vector<PTS_DBField>();
		for (int i = 0; aData != null && i < aData.length(); i++)
			aFields.add(new PTS_DBField(aData.optJSONObject(i)));
		setLiveSyncFields(aFields);
	}

	public void setLiveSyncFields(Vector<PTS_DBField> aData)
	{
		// A new vector each time, so the caller's list keeps its members, but the field objects
		// are shared and may get their index filled in below.
		m_aLiveSyncFields = new Vector<PTS_DBField>();
		for (int i = 0; aData != null && i < aData.size(); i++)
		{
			PTS_DBField pField = aData.get(i);
			// Only named session data fields are kept. A field with a negative index takes the
			// index its name implies, for example Field5 gets 4, while an index already set is
			// kept even if it differs from the name.
			if (pField == null || pField.getName() == null || _getSessionFieldIndex(pField.getName()) < 0)
				continue;
			if (pField.getFieldIndex() < 0)
				pField.setFieldIndex(_getSessionFieldIndex(pField.getName()));
			m_aLiveSyncFields.add(pField);
		}
	}

	/**
	 * Zero-based index of a session data column (Field1 is 0), or -1 for any other column.
	 */
	private static int _getSessionFieldIndex(String sName)
	{
		// Field12 gives 11; Field0 gives -1, the same as a name that does not match. A tail that
		// is empty or not a number, such as FieldX, also gives -1 through the caught exception.
		String sPrefix = PTS_TPDB.STR_FIELDNAME_SESSIONDATAFIELDPREFIX;
		try
		{
			if (sName != null && sName.startsWith(sPrefix))
				return Integer.parseInt(sName.substring(sPrefix.length())) - 1;
		}
		catch (NumberFormatException ex)
		{
		}
		return -1;
	}

	private PTS_TPDBField _getSessionField(int nSessionIndex, int nFieldIndex)
	{
		// nSessionIndex is zero-based; callers pass the process id minus one.
		TPC_SyncSession pSession = getSessionMgr().getSessionByIndex(nSessionIndex);
		return (pSession == null) ? null : pSession.getFieldByFieldIndex(nFieldIndex);
	}

	private void _setLastError(String sMessage)
	{
		// Each error is stored, logged and shown, so the dialog text matches getLastErrorMessage.
		m_sLastErrorMessage = sMessage;
		Log.d(STR_LOG_TAG, sMessage);
		_setDialogMessage(sMessage);
	}

	private void _setDialogMessage(String sMessage)
	{
		if (m_pDialog != null)
			m_pDialog.setMessage(sMessage);
	}


	// ---------------------------------------------------------------------------------------
	// Connection
	// ---------------------------------------------------------------------------------------

	public boolean isConnectionActive()
	{
		// Needs a completed login as well as an open socket. A Java socket still reports
		// isConnected after it is closed, so isClosed must be checked too.
		return m_bLoggedIn && m_pConnection != null && m_pConnection.getSocket().isConnected()
				&& !m_pConnection.getSocket().isClosed();
	}

	public void fullyShutDownConnection()
	{
		// Logout is sent only on a logged-in, open socket. Errors from logging out or
		// disconnecting are only logged, and the state below is reset either way, so the method
		// can be called again, or with no connection at all.
		try
		{
			if (isConnectionActive())
				_sendMsg(new TPCMsg_Logout());
			if (m_pConnection != null)
				m_pConnection.disconnect();
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "fullyShutDownConnection: Exception: " + ex.getMessage());
		}
		m_pConnection = null;
		m_bLoggedIn = false;
	}

	private boolean _connect()
	{
		// Fails before any socket is created, so m_pConnection is not set by this path.
		if (m_sHostAddress == null || m_sHostAddress.length() == 0)
		{
			_setLastError("No TPConnect host is set.");
			return false;
		}

		m_pConnection = new PTS_SocketClient();
		m_pConnection.setHostAddress(m_sHostAddress);
		m_pConnection.setHostPort(m_nHostPort);
		m_pConnection.setTimeout_Secs(INT_CONNECT_TIMEOUT_SECS);
		_setDialogMessage("Connecting to " + m_sHostAddress + ":" + m_nHostPort + "...");
		try
		{
			if (m_pConnection.connect(true))
			{
				// The read timeout can be set only once the socket exists; a login reply may
				// replace it later.
				m_pConnection.getSocket().setSoTimeout(INT_DEFAULT_READ_TIMEOUT_SECS * 1000);
				if (m_pTCPSyncHost != null)
					m_pTCPSyncHost.setCurrentlyConnected(true);
				return true;
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_connect: Exception: " + ex.getMessage());
		}
		// Every failed attempt, whether it threw or connect returned false, ends here: the partial
		// connection is closed and dropped so later checks see no connection.
		m_pConnection.disconnect();
		m_pConnection = null;
		_setLastError("Unable to connect to " + m_sHostAddress + ":" + m_nHostPort + ".");
		return false;
	}

	/**
	 * Connects and logs in; a refused login leaves the connection closed.
	 */
	private boolean _login(boolean bIsLive)
	{
		// Drops any previous connection first, logging out if it was active, so each login starts
		// on a new socket.
		fullyShutDownConnection();
		if (!_connect())
			return false;

		TPDeviceMgr pDeviceMgr = getTPDeviceMgr();
		TPCMsg_LoginRequest pRequest = new TPCMsg_LoginRequest();
		pRequest.setDeviceID(pDeviceMgr.getDeviceID());
		// A subscription id set on this client is used first; a null or empty one falls back to
		// the device manager's.
		pRequest.setSubscriptionId(m_sSubscriptionId != null && m_sSubscriptionId.length() > 0 ? m_sSubscriptionId : pDeviceMgr.getSubscriptionId());
		pRequest.setDeviceRegistrationCode(pDeviceMgr.getRegistrationCode());
		pRequest.setDeviceManuf(pDeviceMgr.getDeviceManuf());
		pRequest.setDeviceModel(pDeviceMgr.getDeviceModel());
		pRequest.setDeviceOSType(pDeviceMgr.getDeviceOSType());
		pRequest.setDeviceOSVersion(pDeviceMgr.getDeviceOSVersion());
		pRequest.setDeviceScreenWidth(pDeviceMgr.getDeviceScreenW());
		pRequest.setDeviceScreenHeight(pDeviceMgr.getDeviceScreenH());
		pRequest.setDeviceTPVersion(pDeviceMgr.getTPVersion());
		pRequest.setKeepAliveRequest(m_bKeepAlive);
		pRequest.setIsTPCLive(bIsLive);
		pRequest.setEncryptionEnabled(m_bEncryptionEnabled);

		// A failed send skips the read and leaves the reply null, which _setReplyError reports as
		// no reply if no error was recorded before.
		TPCMsg_Base pReply = _sendMsg(pRequest) ? _receiveMsg() : null;
		if (pReply instanceof TPCMsg_LoginResponse && ((TPCMsg_LoginResponse)pReply).processMsg())
		{
			TPCMsg_LoginResponse pResponse = (TPCMsg_LoginResponse)pReply;
			if (pResponse.getAuthorized())
			{
				try
				{
					// The server's read timeout in seconds; 0 or less keeps the 30 s set by
					// _connect, and failing to apply it does not fail the login.
					if (pResponse.getCommReadTimeout() > 0)
						m_pConnection.getSocket().setSoTimeout(pResponse.getCommReadTimeout() * 1000);
				}
				catch (Exception ex)
				{
					Log.d(STR_LOG_TAG, "_login: Exception: " + ex.getMessage());
				}
				String sKey = pResponse.getEncryptionKey();
				// The socket is encrypted only when this client asked for encryption and the
				// server sent a non-empty key; otherwise the session continues without encryption.
				if (m_bEncryptionEnabled && sKey != null && sKey.length() > 0)
				{
					m_pConnection.setEncryptionKey(sKey);
					m_pConnection.setEncryptionEnabled(true);
				}
				m_bLoggedIn = true;
				return true;
			}
			// An unauthorized reply stores the server's comment as the error, or a generic text
			// when there is no comment.
			_setLastError(pResponse.getComment() != null ? pResponse.getComment() : "Login refused by the server.");
		}
		else
			_setReplyError(pReply, "Login failed.");

		// Each failed login path reaches this point, so m_pConnection is null when false is
		// returned.
		fullyShutDownConnection();
		return false;
	}

	public boolean doLoginForTPCLiveStatus()
	{
		// Logs in as a live client only to check the server; the connection stays open only when
		// keep-alive is set.
		boolean bRet = _login(true);
		if (bRet && !m_bKeepAlive)
			fullyShutDownConnection();
		setIsBusy(false);
		return bRet;
	}

	private boolean _sendMsg(TPCMsg_Base pMsg)
	{
		try
		{
			// createMsg results are not used: several messages report false after building.
			pMsg.createMsg();
			TPCMsg_Header pHeader = pMsg.createHeaderMsg();
			// The header goes first and the body second, each turned into a String from its raw
			// message. The body is not sent if the header send fails, and false comes back when
			// there is no connection or either raw message is missing.
			return m_pConnection != null && pMsg.getRawMsg() != null && pHeader.getRawMsg() != null
					&& m_pConnection.sendData(new String(pHeader.getRawMsg()))
					&& m_pConnection.sendData(new String(pMsg.getRawMsg()));
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_sendMsg: Exception: " + ex.getMessage());
		}
		return false;
	}

	private char[] _readChars(int nCount)
	{
		int nRead = m_pConnection.receiveData(nCount);
		// A short read returns null instead of a partial buffer, so the caller never parses an
		// incomplete header or body.
		if (nRead < nCount)
			return null;
		return m_pConnection.readBuffer(nRead);
	}

	/**
	 * Reads a header and the message it announces; null when nothing (complete) arrives in time.
	 */
	private TPCMsg_Base _receiveMsg()
	{
		try
		{
			if (m_pConnection == null)
				return null;
			// The fixed-length header gives the length and id of the body that follows; a header
			// that does not parse ends the read with null.
			char[] aHeader = _readChars(TPCMsg_Header.INT_MSGHEADER_FIXEDLEN);
			if (aHeader == null)
				return null;
			TPCMsg_Header pHeader = new TPCMsg_Header();
			pHeader.setRawMsg(aHeader);
			if (!pHeader.processMsg())
				return null;
			char[] aMsg = _readChars(pHeader.getPendingMsgLen());
			if (aMsg == null)
				return null;

			TPCMsg_Base pMsg;
			// Ids not listed here become a plain TPCMsg_Base, which every caller treats as an
			// unexpected reply.
			switch (pHeader.getPendingMsgID())
			{
				case eError:				pMsg = new TPCMsg_Error(); break;
				case eOK:					pMsg = new TPCMsg_OK(); break;
				case eHeartBeat:			pMsg = new TPCMsg_HeartBeat(); break;
				case eLoginResponse:		pMsg = new TPCMsg_LoginResponse(); break;
				case eLogout:				pMsg = new TPCMsg_Logout(); break;
				case eBeginSyncResponse:	pMsg = new TPCMsg_BeginSyncResponse(); break;
				case eRequestData:			pMsg = new TPCMsg_DataRequest(); break;
				case eDataRecords:			pMsg = new TPCMsg_DataRecords(); break;
				case eDeleteData:			pMsg = new TPCMsg_DeleteData(); break;
				case eSyncComplete:			pMsg = new TPCMsg_SyncComplete(); break;
				case eLiveRecordCount:		pMsg = new TPCMsg_LiveRecordCount(); break;
				default:					pMsg = new TPCMsg_Base(); break;
			}
			// Messages come back unparsed; callers run processMsg on the types whose fields they
			// read.
			pMsg.setRawMsg(aMsg);
			pMsg.setTrueLen(aMsg.length);
			return pMsg;
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "_receiveMsg: Exception: " + ex.getMessage());
		}
		return null;
	}

	/**
	 * Records why a reply was not the one expected.
	 */
	private void _setReplyError(TPCMsg_Base pReply, String sDefault)
	{
		// An Error reply that parses gives its own comment. A missing reply adds "No reply from
		// the server." only when no error was recorded before; otherwise only the default text is
		// stored, replacing any earlier message.
		if (pReply instanceof TPCMsg_Error && ((TPCMsg_Error)pReply).processMsg() && ((TPCMsg_Error)pReply).getErrorComment() != null)
			_setLastError(((TPCMsg_Error)pReply).getErrorComment());
		else if (pReply == null && m_sLastErrorMessage.length() == 0)
			_setLastError(sDefault + " No reply from the server.");
		else
			_setLastError(sDefault);
	}

	private boolean _expectOK()
	{
		// Anything other than OK, including no reply at all, is a failure and is recorded through
		// _setReplyError.
		TPCMsg_Base pReply = _receiveMsg();
		if (pReply instanceof TPCMsg_OK)
			return true;
		_setReplyError(pReply, "The server did not accept the request.");
		return false;
	}


	// ---------------------------------------------------------------------------------------
	// Full sync
	// ---------------------------------------------------------------------------------------

	public Boolean doSync()
	{
		boolean bRet = false;
		// Cleared first so that _setReplyError can tell a new missing reply apart from an earlier
		// failure.
		m_sLastErrorMessage = "";
		try
		{
			if (_login(false))
			{
				TPCMsg_BeginSyncRequest pRequest = new TPCMsg_BeginSyncRequest();
				pRequest.setProfileID(m_nSyncProfileID);
				pRequest.setProcessID(m_nSyncProcessID);
				pRequest.setSyncFilters(m_aSyncFilters);
				pRequest.setFilterType(m_eFilterType);
				// Overrides are attached only when there are some; the filters are sent even when
				// the list is empty.
				if (m_aSyncOverrideFields.size() > 0)
					pRequest.setSyncOverrideFields(m_aSyncOverrideFields);

				TPCMsg_Base pReply = _sendMsg(pRequest) ? _receiveMsg() : null;
				if (pReply instanceof TPCMsg_BeginSyncResponse && ((TPCMsg_BeginSyncResponse)pReply).processMsg())
				{
					_setDialogMessage("Syncing " + ((TPCMsg_BeginSyncResponse)pReply).getSyncProcessCount() + " process(es)...");
					bRet = _runSyncConversation();
				}
				else
					_setReplyError(pReply, "The server did not start the sync.");
			}
		}
		catch (Exception ex)
		{
			_setLastError("Sync failed: " + ex.getMessage());
			bRet = false;
		}
		finally
		{
			// Runs on success, failure and exception: it logs out if still logged in, drops the
			// socket and clears the busy flag before the dialog is updated.
			fullyShutDownConnection();
			setIsBusy(false);
		}
		if (bRet)
			_setDialogMessage("Sync complete.");
		// The dialog closes after the auto close time that the plugin set, or at once on Done.
		if (m_pDialog != null)
		{
			m_pDialog.setDoneButtonCaption("Done");
			m_pDialog.dismiss_delayed();
		}
		return bRet;
	}

	private boolean _runSyncConversation()
	{
		// Answers the server's requests one at a time: each pass reads one message, answers it
		// fully, then loops. The cancel flag is checked only between messages.
		while (true)
		{
			if (m_pDialog != null && m_pDialog.getIsCancelled())
			{
				_setLastError("Sync cancelled.");
				return false;
			}

			// A null, whether from no reply in time or a bad header, reaches the
			// unexpected-message branch below and ends the sync.
			TPCMsg_Base pMsg = _receiveMsg();
			if (pMsg instanceof TPCMsg_SyncComplete)
			{
				TPCMsg_SyncComplete pComplete = (TPCMsg_SyncComplete)pMsg;
				pComplete.processMsg();
				if (pComplete.getSyncResultString() != null)
					_setDialogMessage(pComplete.getSyncResultString());
				// The sync succeeds only when the server's result is TRUE; a null or false result
				// fails it, after any result text has been shown.
				return Boolean.TRUE.equals(pComplete.getSyncSuccessful());
			}
			else if (pMsg instanceof TPCMsg_HeartBeat)
				continue;

			boolean bOk;
			if (pMsg instanceof TPCMsg_DataRequest)
				bOk = _handleDataRequest((TPCMsg_DataRequest)pMsg);
			else if (pMsg instanceof TPCMsg_DataRecords)
				bOk = _handleDataRecords((TPCMsg_DataRecords)pMsg, false) && _sendMsg(new TPCMsg_OK());
			else if (pMsg instanceof TPCMsg_DeleteData)
				bOk = _handleDeleteData((TPCMsg_DeleteData)pMsg) && _sendMsg(new TPCMsg_OK());
			else
			{
				_setReplyError(pMsg, "Unexpected message from the server.");
				return false;
			}

			// After a local failure the client sends an Error carrying the last message and stops
			// without waiting for a reply; doSync then logs out.
			if (!bOk)
			{
				if (m_sLastErrorMessage.length() == 0)
					_setLastError("Sync failed.");
				TPCMsg_Error pError = new TPCMsg_Error();
				pError.setErrorComment(m_sLastErrorMessage);
				_sendMsg(pError);
				return false;
			}
		}
	}

	private String _getTableName(TPCMsg_Base.eTPC_TPDataTableType eType, int nSessionIndex, int nDDIndex)
	{
		// Drop-down data has its own table for each drop-down; every other table type maps to the
		// session's main table. The false flag gives the synced table, while the live calls pass
		// true with a grid id.
		if (eType == TPCMsg_Base.eTPC_TPDataTableType.edtDropDown)
			return PTS_TPDB._getSessionDropDownTableName(nSessionIndex, nDDIndex, false);
		return PTS_TPDB._getSessionTableName(nSessionIndex, false, null);
	}

	private boolean _handleDataRequest(TPCMsg_DataRequest pRequest)
	{
		// The session manager is given to the request before processMsg parses it; a request that
		// does not parse fails the sync.
		pRequest.setSyncSession(getSessionMgr());
		if (!pRequest.processMsg())
			return false;

		PTS_TPDB pDB = _getTPDatabase();
		String sTable = _getTableName(pRequest.getTPDataTableType(), pRequest.getSessionIndex(), pRequest.getDropDownIndex());

		if (pRequest.getSyncDirection() == TPCMsg_Base.eTPC_SyncDirection.esdFromServer)
		{
			// A request from the server only prepares the table: an overwrite empties it if it
			// exists, any other update type keeps it, and the records arrive later as DataRecords.
			if (pRequest.getSyncUpdateType() == TPCMsg_Base.eTPC_SyncUpdateType.eutOverwrite && pDB.doesTableExist(sTable))
				pDB.deleteData(sTable);
			return _sendMsg(new TPCMsg_OK());
		}

		_setDialogMessage("Sending " + sTable + "...");
		int nResultSet = -1;
		try
		{
			Cursor pRS = null;
			if (pDB.doesTableExist(sTable))
			{
				// An empty filter list is passed as null rather than as an empty list.
				Vector<PTS_DBFilterField> aFilters = pRequest.getDataFilters().size() > 0 ? pRequest.getDataFilters() : null;
				nResultSet = pDB.selectData(sTable, null, aFilters, pRequest.getDataFilterType());
				pRS = pDB.getResultSet(nResultSet);
			}
			// A table that does not exist locally is answered with a count of 0 and no records.
			int nTotal = (pRS != null) ? pRS.getCount() : 0;
			// A records-per-message of 0 or less means one message for everything: 250 rows give
			// 250 per message, and an empty table still gets 1, so the response never carries 0.
			int nPerMsg = pRequest.getRecordsPerMsg() > 0 ? pRequest.getRecordsPerMsg() : Math.max(nTotal, 1);

			TPCMsg_DataResponse pResponse = new TPCMsg_DataResponse();
			pResponse.setTPDataTableType(pRequest.getTPDataTableType());
			pResponse.setSessionIndex(pRequest.getSessionIndex());
			pResponse.setDropDownIndex(pRequest.getDropDownIndex());
			pResponse.setRecordCountOnly(pRequest.getRecordCountOnly());
			pResponse.setTotalRecordsCount(nTotal);
			pResponse.setRecordsPerMsg(nPerMsg);
			pResponse.setSyncFields(pRequest.getSyncFields());
			if (!_sendMsg(pResponse))
				return false;

			// Count-only requests and empty results end after the response; moveToFirst puts the
			// cursor on the row the first DataRecords message starts from.
			if (pRequest.getRecordCountOnly() || pRS == null || !pRS.moveToFirst())
				return true;

			// All the messages share the cursor, so the loop ends only when building the messages
			// has moved the cursor past the last row; each message waits for the server's OK
			// before the next one.
			while (!pRS.isAfterLast())
			{
				TPCMsg_DataRecords pRecords = new TPCMsg_DataRecords();
				pRecords.setTPDataTableType(pRequest.getTPDataTableType());
				pRecords.setSessionIndex(pRequest.getSessionIndex());
				pRecords.setDropDownIndex(pRequest.getDropDownIndex());
				pRecords.setTotalRecordsCount(nTotal);
				pRecords.setRecordsPerMsg(nPerMsg);
				pRecords.setSyncFields(pRequest.getSyncFields());
				pRecords.setSyncSessionMgr(getSessionMgr());
				pRecords.setTPDatabase(pDB);
				pRecords.setDBResultSet(pRS);
				if (!_sendMsg(pRecords) || !_expectOK())
					return false;
			}
			return true;
		}
		finally
		{
			// The result set is released on every exit, including a failed send or an exception.
			if (nResultSet >= 0)
				pDB.releaseResultSet(nResultSet);
		}
	}

	private boolean _handleDataRecords(TPCMsg_DataRecords pRecords, boolean bLive)
	{
		// The message stores its own records using the database, sessions and dialog given here;
		// with bLive and the grid id it writes to that grid's live table.
		pRecords.setTPDatabase(_getTPDatabase());
		pRecords.setSyncSessionMgr(getSessionMgr());
		pRecords.setDialog(m_pDialog);
		pRecords.setIsTPCLiveSync(bLive);
		pRecords.setTPCLiveGridID(m_sTPCLiveGridID);
		if (pRecords.processMsg())
			return true;
		_setLastError("Unable to store the records received.");
		return false;
	}

	private boolean _handleDeleteData(TPCMsg_DeleteData pDelete)
	{
		if (!pDelete.processMsg())
			return false;
		PTS_TPDB pDB = _getTPDatabase();
		String sTable = _getTableName(pDelete.getTPDataTableType(), pDelete.getSessionIndex(), pDelete.getDropDownIndex());
		// A delete for a table that does not exist locally counts as done; empty filters are
		// passed as null, as in _handleDataRequest.
		if (!pDB.doesTableExist(sTable))
			return true;
		return pDB.deleteData(sTable, pDelete.getDataFilters().size() > 0 ? pDelete.getDataFilters() : null, pDelete.getDataFilterType());
	}


	// ---------------------------------------------------------------------------------------
	// Live calls
	// ---------------------------------------------------------------------------------------

	private boolean _beginLive()
	{
		m_sLastErrorMessage = "";
		// Reuses a logged-in connection when there is one; otherwise it logs in again as a live
		// client.
		return isConnectionActive() || _login(true);
	}

	private void _endLive()
	{
		if (!m_bKeepAlive)
			fullyShutDownConnection();
		setIsBusy(false);
	}

	public TPC_LiveResult selectLiveData(int nSessionIndex, int nProfileID, String sGridID, int nStartIndex, int nRecordCount)
	{
		TPC_LiveResult pResult = new TPC_LiveResult();
		try
		{
			// Stored before login so that _handleDataRecords writes to this grid's live table; it
			// stays set, and postLiveData later uses it.
			m_sTPCLiveGridID = sGridID;
			if (!_beginLive())
				return pResult;

			TPCMsg_LiveSelectRecord pRequest = new TPCMsg_LiveSelectRecord();
			pRequest.setProfileID(nProfileID);
			// Process ids are session indexes plus one.
			pRequest.setProcessID(nSessionIndex + 1);
			pRequest.setSessionIndex(nSessionIndex);
			pRequest.setSyncFilters(m_aSyncFilters);
			pRequest.setFilterType(m_eFilterType);
			pRequest.setSyncOverrideFields(m_aSyncOverrideFields);
			// A positive record count asks for one page, starting at nStartIndex (a negative start
			// becomes 0), and asks for the total count as well; 0 or less asks for all records.
			if (nRecordCount > 0)
			{
				pRequest.addSyncLimit(nProfileID, nSessionIndex + 1, Math.max(nStartIndex, 0), nRecordCount);
				pRequest.setRequestRecCount(true);
			}
			if (!_sendMsg(pRequest))
			{
				_setLastError("Unable to send the live request.");
				return pResult;
			}

			while (true)
			{
				TPCMsg_Base pReply = _receiveMsg();
				if (pReply instanceof TPCMsg_DataRecords)
				{
					TPCMsg_DataRecords pRecords = (TPCMsg_DataRecords)pReply;
					if (!_handleDataRecords(pRecords, true))
						break;
					// Update filters on a received batch mark the result as holding key fields.
					if (pRecords.getUpdateFilters().size() > 0)
						pResult.setContainsKeyFields(true);
					// Only paged requests take a row count, and only from a message with a
					// non-negative total; the last batch's value wins.
					if (nRecordCount > 0 && pRecords.getTotalRecordsCount() >= 0)
						pResult.setRowCount(pRecords.getTotalRecordsCount());
				}
				else if (pReply instanceof TPCMsg_OK)
				{
					pResult.setSuccess(true);
					break;
				}
				else
				{
					_setReplyError(pReply, "Live select failed.");
					// A refusal from the server is flagged apart from a lost or unexpected reply.
					pResult.setServerErrorOccurred(pReply instanceof TPCMsg_Error);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			_setLastError("selectLiveData: " + ex.getMessage());
		}
		finally
		{
			// The message is filled in on success too, when it is empty. A failed select closes
			// the connection even with keep-alive set, so the next live call logs in again.
			pResult.setMessage(m_sLastErrorMessage);
			if (!pResult.getSuccess())
				fullyShutDownConnection();
			_endLive();
		}
		return pResult;
	}

	public Boolean getLiveRecordCount(int nSessionIndex, int nProfileID, String sGridID)
	{
		boolean bRet = false;
		try
		{
			if (!_beginLive())
				return false;

			TPCMsg_LiveRecordCount pRequest = new TPCMsg_LiveRecordCount();
			pRequest.setProfileID(nProfileID);
			pRequest.setProcessID(nSessionIndex + 1);
			pRequest.setSessionIndex(nSessionIndex);
			pRequest.setSyncFilters(m_aSyncFilters);
			pRequest.setFilterType(m_eFilterType);

			TPCMsg_Base pReply = _sendMsg(pRequest) ? _receiveMsg() : null;
			// A negative count from the server counts as a failure, just like a missing or
			// unexpected reply.
			if (pReply instanceof TPCMsg_LiveRecordCount && ((TPCMsg_LiveRecordCount)pReply).processMsg() && ((TPCMsg_LiveRecordCount)pReply).getResult() >= 0)
			{
				// The count is stored only when updates are enabled and a database is already
				// held; this method does not open one.
				if (m_bRecordCountUpdateEnabled && m_pTPDatabase != null)
					m_pTPDatabase.setLastLiveRecordCount(nSessionIndex, sGridID, ((TPCMsg_LiveRecordCount)pReply).getResult());
				bRet = true;
			}
			else
				_setReplyError(pReply, "Live record count failed.");
		}
		catch (Exception ex)
		{
			_setLastError("getLiveRecordCount: " + ex.getMessage());
		}
		finally
		{
			// A count's filters serve this count only: the list is its manager's, and a later
			// live delete sends what the list holds.
			m_aSyncFilters.clear();
			// As in the other live calls, a failure closes the connection even when keep-alive is
			// set.
			if (!bRet)
				fullyShutDownConnection();
			_endLive();
		}
		return bRet;
	}

	public boolean postLiveData(int nSessionIndex, int nProfileID, Boolean bPostToLiveOnly)
	{
		// Posts a new record to the grid of the last live select.
		return _sendLiveRecord(nSessionIndex, nProfileID, m_sTPCLiveGridID, false);
	}

	public Boolean updateLiveData(int nSessionIndex, int nProfileID, String sGridID, Boolean bUseCacheData)
	{
		// The same post, with the editing flag set and the grid id given by the caller.
		return _sendLiveRecord(nSessionIndex, nProfileID, sGridID, true);
	}

	/**
	 * Sends the record held in the session's live table (the rows matching the DB filters), or the
	 * live sync field values when that table holds none.
	 */
	private boolean _sendLiveRecord(int nSessionIndex, int nProfileID, String sGridID, boolean bIsEdit)
	{
		boolean bRet = false;
		int nResultSet = -1;
		Cursor pRS = null;
		PTS_TPDB pDB = _getTPDatabase();
		try
		{
			if (!_beginLive())
				return false;

			// The live table of this session and grid, not the synced session table.
			String sTable = PTS_TPDB._getSessionTableName(nSessionIndex, true, sGridID);
			if (pDB.doesTableExist(sTable))
			{
				nResultSet = pDB.selectData(sTable, null, m_aDBFilters.size() > 0 ? m_aDBFilters : null, m_eFilterType);
				pRS = pDB.getResultSet(nResultSet);
			}
			// When there is no live table or no matching row, a one-row cursor built from the live
			// sync field values is used instead, so the post has a current row either way.
			if (pRS == null || !pRS.moveToFirst())
			{
				pRS = _getLiveSyncFieldsCursor();
				pRS.moveToFirst();
			}

			// Only names and indexes are copied; the values come from the cursor, so one field
			// list works for both the table row and the built row.
			Vector<PTS_DBField> aFields = new Vector<PTS_DBField>();
			for (PTS_DBField pLiveField : m_aLiveSyncFields)
			{
				PTS_DBField pField = new PTS_DBField();
				pField.setName(pLiveField.getName());
				pField.setFieldIndex(pLiveField.getFieldIndex());
				aFields.add(pField);
			}

			TPC_SyncSession pSession = getSessionMgr().getSessionByIndex(nSessionIndex);
			TPCMsg_LivePostRecord pPost = new TPCMsg_LivePostRecord();
			pPost.setProfileID(nProfileID);
			pPost.setProcessID(nSessionIndex + 1);
			pPost.setSessionIndex(nSessionIndex);
			pPost.setTPCLiveGridID(sGridID);
			pPost.setIsEditingRecord(bIsEdit);
			// Append-if-not-found follows the session's setting; it is off when the session is
			// unknown or the setting is null.
			pPost.setAppendIfNotFound(pSession != null && Boolean.TRUE.equals(pSession.getAppendIfNotFoundOnSubmit()));
			pPost.setSyncFilters(m_aSyncFilters);
			pPost.setFilterType(m_eFilterType);
			pPost.setSyncFields(aFields);
			pPost.setSyncSessionMgr(getSessionMgr());
			pPost.setTPDatabase(pDB);
			// Sent as a single-record message over the positioned cursor.
			pPost.setRecordsPerMsg(1);
			pPost.setDBResultSet(pRS);

			bRet = _sendMsg(pPost) && _expectOK();
		}
		catch (Exception ex)
		{
			_setLastError("Live post failed: " + ex.getMessage());
		}
		finally
		{
			// Only a result set taken from the database is released; the built MatrixCursor has no
			// result set id.
			if (nResultSet >= 0)
				pDB.releaseResultSet(nResultSet);
			if (!bRet)
				fullyShutDownConnection();
			_endLive();
		}
		return bRet;
	}

	private Cursor _getLiveSyncFieldsCursor()
	{
		// The column names and the single row's values come from the live sync fields in the same
		// order, so column i holds field i's value; with no fields the cursor holds one empty row.
		String[] aNames = new String[m_aLiveSyncFields.size()];
		Object[] aValues = new Object[aNames.length];
		for (int i = 0; i < aNames.length; i++)
		{
			aNames[i] = m_aLiveSyncFields.get(i).getName();
			aValues[i] = m_aLiveSyncFields.get(i).getValue();
		}
		MatrixCursor pCursor = new MatrixCursor(aNames);
		pCursor.addRow(aValues);
		return pCursor;
	}

	public Boolean deleteLiveData(int nSessionIndex, int nProfileID, String sGridID)
	{
		boolean bRet = false;
		try
		{
			if (!_beginLive())
				return false;

			TPCMsg_LiveDeleteRecord pRequest = new TPCMsg_LiveDeleteRecord();
			pRequest.setProfileID(nProfileID);
			pRequest.setProcessID(nSessionIndex + 1);
			pRequest.setSessionIndex(nSessionIndex);
			// The server finds the record by the sync filters, while the local live row is removed
			// by the DB filters; the caller sets the two lists separately.
			pRequest.setSyncFilters(m_aSyncFilters);
			pRequest.setFilterType(m_eFilterType);
			bRet = _sendMsg(pRequest) && _expectOK();

			// The deleted record leaves the live table as well.
			if (bRet && m_aDBFilters.size() > 0)
				_getTPDatabase().deleteSessionData(nSessionIndex, m_aDBFilters, m_eFilterType, true, sGridID);
		}
		catch (Exception ex)
		{
			_setLastError("deleteLiveData: " + ex.getMessage());
		}
		finally
		{
			// A failure closes the connection even when keep-alive is set, so the next live call
			// logs in again.
			if (!bRet)
				fullyShutDownConnection();
			_endLive();
		}
		return bRet;
	}
}
