package com.midanor.tpconnect.server;

import android.util.Log;

import com.midanor.tpconnect.messages.TPCMsg_Base;
import com.midanor.tpconnect.messages.TPCMsg_Error;
import com.midanor.tpconnect.messages.TPCMsg_Header;
import com.midanor.tpconnect.messages.TPCMsg_HeartBeat;
import com.midanor.tpconnect.messages.TPCMsg_OK;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Stand-in for the TPConnect server, the desktop program that devices sync with (not rebuilt
 * here). A small TCP server on 127.0.0.1 at the port it is given, speaking the project's own
 * com.midanor.tpconnect.messages protocol: each message is framed by a TPCMsg_Header, OK,
 * HeartBeat and Error are the project's classes, and the messages that the project only reads
 * (or only writes) are written (or read) here with the project's element names. It keeps its
 * tables and sync profiles in memory and computes every answer from them: login, begin sync,
 * the server-led data requests, data records and delete data of a sync, sync complete,
 * heartbeat, logout, and the live select, post, delete and record count requests.
 *
 * Setup: {"tables": {"0": [{"Field1": "A", "Field2": "10"}, ...]}, "profiles": {"3": [process, ...]}}
 * where a table is named by its session index and a process of a sync profile is
 * {"session": 0, "direction": "to_server" | "from_server", "fields": ["Field1", ...],
 *  "filters": [{"id": 1, "field": "Field2", "op": ">", "value": "15"}], "limit": {"start": 0, "count": 2},
 *  "overwrite": true, "delete_after": true}. A device's sync filter names a profile filter by its id
 * and gives its value; a live request's filters name fields (f_idx, one-based) themselves.
 */
public class TPC_ServerStandIn
{
	private static String STR_LOG_TAG = "TPC_ServerStandIn";
	private static String[] STR_OPERATORS = { "=", "<>", "LIKE", ">", ">=", "<", "<=" };
	/** Small, so that a sync of a few records already takes several DataRecords messages. */
	private static int INT_RECORDS_PER_MSG = 2;

	private final int m_nPort;
	private final Map<Integer, List<TreeMap<Integer, String>>> m_aTables = new HashMap<Integer, List<TreeMap<Integer, String>>>();
	private final JSONObject m_joProfiles;
	private final List<Socket> m_aConnections = new Vector<Socket>();
	private ServerSocket m_pServerSocket = null;

	public TPC_ServerStandIn(int nPort, JSONObject joSetup) throws Exception
	{
		m_nPort = nPort;
		JSONObject joTables = joSetup.optJSONObject("tables");
		for (Iterator<String> i = joTables == null ? new ArrayList<String>().iterator() : joTables.keys(); i.hasNext(); )
		{
			String sSession = i.next();
			JSONArray aRows = joTables.getJSONArray(sSession);
			for (int r = 0; r < aRows.length(); r++)
			{
				TreeMap<Integer, String> aRow = new TreeMap<Integer, String>();
				for (Iterator<String> k = aRows.getJSONObject(r).keys(); k.hasNext(); )
				{
					String sName = k.next();
					aRow.put(_fieldIndex(sName), aRows.getJSONObject(r).getString(sName));
				}
				_table(Integer.parseInt(sSession)).add(aRow);
			}
		}
		m_joProfiles = joSetup.has("profiles") ? joSetup.getJSONObject("profiles") : new JSONObject();
	}

	public void start() throws Exception
	{
		m_pServerSocket = new ServerSocket();
		m_pServerSocket.setReuseAddress(true);
		m_pServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), m_nPort));
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket pSocket = m_pServerSocket.accept();
						m_aConnections.add(pSocket);
						new Thread(new Runnable() { public void run() { _serve(pSocket); } }).start();
					}
				}
				catch (Exception ex)
				{
					Log.d(STR_LOG_TAG, "stopped: " + ex.getMessage());
				}
			}
		}).start();
	}

	public int getPort()
	{
		return m_pServerSocket.getLocalPort();
	}

	/** Connections still open (a live client keeps one while keep-alive is set). */
	public int getOpenConnections()
	{
		return m_aConnections.size();
	}

	public void stop()
	{
		try
		{
			m_pServerSocket.close();
			for (Socket pSocket : new ArrayList<Socket>(m_aConnections))
				pSocket.close();
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "stop: " + ex.getMessage());
		}
	}

	/** A table as the setup gives it: one object of FieldN values per record. */
	public synchronized JSONArray getTable(int nSession) throws Exception
	{
		JSONArray aRows = new JSONArray();
		for (TreeMap<Integer, String> aRow : _table(nSession))
		{
			JSONObject joRow = new JSONObject();
			for (Map.Entry<Integer, String> e : aRow.entrySet())
				joRow.put("Field" + (e.getKey() + 1), e.getValue());
			aRows.put(joRow);
		}
		return aRows;
	}

	/** All tables, named by session index as in the setup. */
	public synchronized JSONObject getTables() throws Exception
	{
		JSONObject joTables = new JSONObject();
		for (int nSession : m_aTables.keySet())
			joTables.put("" + nSession, getTable(nSession));
		return joTables;
	}

	private List<TreeMap<Integer, String>> _table(int nSession)
	{
		if (!m_aTables.containsKey(nSession))
			m_aTables.put(nSession, new ArrayList<TreeMap<Integer, String>>());
		return m_aTables.get(nSession);
	}

	private static int _fieldIndex(String sName)
	{
		return Integer.parseInt(sName.substring("Field".length())) - 1;
	}


	// ---------------------------------------------------------------------------------------
	// One connection
	// ---------------------------------------------------------------------------------------

	private void _serve(Socket pSocket)
	{
		try
		{
			Conn pConn = new Conn(pSocket);
			Node pNext;
			while ((pNext = pConn.read()) != null)
			{
				final Node pMsg = pNext;
				switch (pMsg.m_eID)
				{
					case eLoginRequest:
						pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eSystem, TPCMsg_Base.eTPC_MsgID.eLoginResponse, s -> {
							_text(s, "auth", "true");
							_text(s, "trial", "false");
							_text(s, "comment", "Welcome " + pMsg.find("client").attr("d_id"));
						}));
						break;
					case eLogout:
						pSocket.close();
						return;
					case eBeginSyncRequest:
						_sync(pConn, pMsg);
						break;
					case eLiveSelectRecords:
						_liveSelect(pConn, pMsg);
						break;
					case eLiveRecordCount:
						final int nCount = _count(pMsg);
						pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eLiveRecordCount, s -> _text(s, "ttlrecs", "" + nCount)));
						break;
					case ePostData:
						_livePost(pMsg);
						pConn.send(new TPCMsg_OK());
						break;
					case eDeleteData:
						if (_liveDelete(pMsg))
							pConn.send(new TPCMsg_OK());
						else
							pConn.send(_error("No record to delete is named."));
						break;
					case eHeartBeat:
						break;
					default:
						pConn.send(_error("Unexpected message " + pMsg.m_eID + "."));
				}
			}
		}
		catch (Exception ex)
		{
			Log.d(STR_LOG_TAG, "connection ended: " + ex.getMessage());
		}
		finally
		{
			m_aConnections.remove(pSocket);
			try { pSocket.close(); } catch (Exception ex) { }
		}
	}

	private synchronized int _count(Node pRequest)
	{
		return _select(_liveSession(pRequest), _requestFilters(pRequest, null), pRequest).size();
	}

	private static TPCMsg_Error _error(String sComment)
	{
		TPCMsg_Error pError = new TPCMsg_Error();
		pError.setErrorComment(sComment);
		return pError;
	}


	// ---------------------------------------------------------------------------------------
	// Full sync: the server leads, process by process
	// ---------------------------------------------------------------------------------------

	private void _sync(Conn pConn, Node pRequest) throws Exception
	{
		String sProfile = pRequest.find("prof_id").text();
		JSONArray aProcesses = m_joProfiles.optJSONArray(sProfile);
		if (aProcesses == null)
		{
			pConn.send(_error("Unknown sync profile " + sProfile + "."));
			return;
		}
		pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eSystem, TPCMsg_Base.eTPC_MsgID.eBeginSyncResponse, s -> _text(s, "proc_cnt", "" + aProcesses.length())));

		int nSent = 0, nReceived = 0;
		for (int p = 0; p < aProcesses.length(); p++)
		{
			JSONObject joProcess = aProcesses.getJSONObject(p);
			int nSession = joProcess.getInt("session");
			List<Filter> aFilters = _requestFilters(pRequest, joProcess);
			List<Integer> aFields = _fields(pRequest, joProcess, nSession);
			pConn.send(new TPCMsg_HeartBeat());
			if ("to_server".equals(joProcess.getString("direction")))
			{
				pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eRequestData, s -> {
					s.startTag(null, Msg.OPTS);
					_text(s, "syncdir", "1");
					_text(s, "syncut", "0");
					_options(s, nSession);
					_text(s, "rcnt_only", "false");
					_text(s, "recs_pmsg", "" + INT_RECORDS_PER_MSG);
					_fieldNames(s, aFields, false);
					_filterFields(s, aFilters, pRequest);
					s.endTag(null, Msg.OPTS);
				}));
				Node pResponse = pConn.read();
				if (pResponse == null || pResponse.m_eID != TPCMsg_Base.eTPC_MsgID.eResponseData)
					return;
				int nTotal = Integer.parseInt(pResponse.find("ttlrecs").text());
				for (int nGot = 0; nGot < nTotal; )
				{
					Node pRecords = pConn.read();
					if (pRecords == null || pRecords.m_eID != TPCMsg_Base.eTPC_MsgID.eDataRecords)
						return;
					nGot += _store(nSession, pRecords);
					pConn.send(new TPCMsg_OK());
				}
				nReceived += nTotal;
				if (joProcess.optBoolean("delete_after"))
				{
					pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eDeleteData, s -> {
						s.startTag(null, Msg.OPTS);
						_options(s, nSession);
						_filterFields(s, aFilters, pRequest);
						s.endTag(null, Msg.OPTS);
					}));
					if (!pConn.expectOK())
						return;
				}
			}
			else
			{
				boolean bOverwrite = joProcess.optBoolean("overwrite");
				pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eRequestData, s -> {
					s.startTag(null, Msg.OPTS);
					_text(s, "syncdir", "0");
					_text(s, "syncut", bOverwrite ? "1" : "0");
					_options(s, nSession);
					s.endTag(null, Msg.OPTS);
				}));
				if (!pConn.expectOK())
					return;
				List<TreeMap<Integer, String>> aRows;
				synchronized (this)
				{
					aRows = _select(nSession, aFilters, pRequest);
				}
				List<TreeMap<Integer, String>> aSent = _limit(aRows, pRequest, joProcess);
				if (!_sendRecords(pConn, nSession, aFields, aSent, aRows.size(), false))
					return;
				nSent += aSent.size();
			}
		}
		final String sResult = nReceived + " record(s) received, " + nSent + " sent.";
		pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eSyncComplete, s -> {
			s.startTag(null, "res");
			s.attribute(null, "success", "true");
			s.attribute(null, "witherrors", "false");
			s.text(sResult);
			s.endTag(null, "res");
		}));
	}

	/** Records of a DataRecords message: fields named in its flds, values in the same order. */
	private static List<TreeMap<Integer, String>> _records(Node pRecords)
	{
		List<Integer> aFields = new ArrayList<Integer>();
		for (Node pName : pRecords.find(Msg.FLDS).m_aKids)
			aFields.add(pName.attr(Msg.FIDX) != null ? Integer.parseInt(pName.attr(Msg.FIDX)) : _fieldIndex(pName.text()));
		List<TreeMap<Integer, String>> aRows = new ArrayList<TreeMap<Integer, String>>();
		for (Node pRec : pRecords.all(Msg.REC, new ArrayList<Node>()))
		{
			TreeMap<Integer, String> aRow = new TreeMap<Integer, String>();
			for (int f = 0; f < pRec.m_aKids.size() && f < aFields.size(); f++)
				aRow.put(aFields.get(f), pRec.m_aKids.get(f).text());
			aRows.add(aRow);
		}
		return aRows;
	}

	private synchronized int _store(int nSession, Node pRecords)
	{
		List<TreeMap<Integer, String>> aRows = _records(pRecords);
		_table(nSession).addAll(aRows);
		return aRows.size();
	}

	/** Sends rows in DataRecords messages of INT_RECORDS_PER_MSG, each acknowledged by OK. */
	private boolean _sendRecords(Conn pConn, int nSession, List<Integer> aFields, List<TreeMap<Integer, String>> aRows, int nTotal, boolean bKeys) throws Exception
	{
		for (int nFirst = 0; nFirst < aRows.size(); nFirst += INT_RECORDS_PER_MSG)
		{
			List<TreeMap<Integer, String>> aPart = aRows.subList(nFirst, Math.min(aRows.size(), nFirst + INT_RECORDS_PER_MSG));
			pConn.send(new Msg(TPCMsg_Base.eTPC_MsgType.eData, TPCMsg_Base.eTPC_MsgID.eDataRecords, s -> {
				s.startTag(null, Msg.OPTS);
				_options(s, nSession);
				_fieldNames(s, aFields, bKeys);
				s.startTag(null, Msg.RECS);
				s.attribute(null, "recsinmsg", "" + aPart.size());
				s.attribute(null, "rc", "" + nTotal);
				s.attribute(null, "apndnotfnd", "false");
				for (TreeMap<Integer, String> aRow : aPart)
				{
					s.startTag(null, Msg.REC);
					_values(s, aFields, aRow);
					if (bKeys)
					{
						s.startTag(null, "updatefields");
						_values(s, aFields, aRow);
						s.endTag(null, "updatefields");
					}
					s.endTag(null, Msg.REC);
				}
				s.endTag(null, Msg.RECS);
				s.endTag(null, Msg.OPTS);
			}));
			if (!bKeys && !pConn.expectOK())
				return false;
		}
		return true;
	}


	// ---------------------------------------------------------------------------------------
	// Live requests
	// ---------------------------------------------------------------------------------------

	private static int _liveSession(Node pRequest)
	{
		Node pSession = pRequest.find("s_idx");
		return pSession != null ? Integer.parseInt(pSession.text()) : Integer.parseInt(pRequest.find("proc_id").text()) - 1;
	}

	private void _liveSelect(Conn pConn, Node pRequest) throws Exception
	{
		int nSession = _liveSession(pRequest);
		List<TreeMap<Integer, String>> aRows;
		List<Integer> aFields;
		synchronized (this)
		{
			aRows = _select(nSession, _requestFilters(pRequest, null), pRequest);
			aFields = _fields(pRequest, new JSONObject(), nSession);
		}
		boolean bCount = pRequest.find("r_rc") != null;
		_sendRecords(pConn, nSession, aFields, _limit(aRows, pRequest, new JSONObject()), bCount ? aRows.size() : -1, true);
		pConn.send(new TPCMsg_OK());
	}

	/** Appends the posted record, or with "re" updates the records its filters name (appending when none is found and apndnotfnd is set). */
	private synchronized void _livePost(Node pPost)
	{
		int nSession = _liveSession(pPost);
		Node pFilters = pPost.find("filters");
		boolean bEdit = pPost.find("re") != null && pFilters != null;
		for (TreeMap<Integer, String> aRow : _records(pPost))
		{
			List<TreeMap<Integer, String>> aMatches = bEdit ? _select(nSession, _requestFilters(pPost, null), pPost) : new ArrayList<TreeMap<Integer, String>>();
			for (TreeMap<Integer, String> aMatch : aMatches)
				aMatch.putAll(aRow);
			if (!bEdit || (aMatches.isEmpty() && "true".equals(pFilters.attr("apndnotfnd"))))
				_table(nSession).add(aRow);
		}
	}

	private synchronized boolean _liveDelete(Node pRequest)
	{
		int nSession = _liveSession(pRequest);
		List<Filter> aFilters = _requestFilters(pRequest, null);
		if (aFilters.isEmpty())
			return false;
		_table(nSession).removeAll(_select(nSession, aFilters, pRequest));
		return true;
	}


	// ---------------------------------------------------------------------------------------
	// Filters, limits and fields
	// ---------------------------------------------------------------------------------------

	private static final class Filter
	{
		int m_nField;
		String m_sOp;
		String m_sValue;

		Filter(int nField, String sOp, String sValue)
		{
			m_nField = nField;
			m_sOp = sOp;
			m_sValue = sValue == null ? "" : sValue;
		}

		boolean matches(TreeMap<Integer, String> aRow)
		{
			String sValue = aRow.containsKey(m_nField) ? aRow.get(m_nField) : "";
			if (m_sOp.equals("LIKE"))
				return sValue.toLowerCase().matches(m_sValue.toLowerCase().replace("%", ".*").replace("_", "."));
			int nCmp;
			try
			{
				nCmp = Double.compare(Double.parseDouble(sValue), Double.parseDouble(m_sValue));
			}
			catch (NumberFormatException ex)
			{
				nCmp = sValue.compareTo(m_sValue);
			}
			switch (m_sOp)
			{
				case "<>": return nCmp != 0;
				case ">":  return nCmp > 0;
				case ">=": return nCmp >= 0;
				case "<":  return nCmp < 0;
				case "<=": return nCmp <= 0;
				default:   return nCmp == 0;
			}
		}
	}

	/**
	 * The filters of a request: one naming a profile filter by its id takes that filter's field
	 * and operator with the device's value; any other names its field itself (f_idx, one-based)
	 * and its operator. Profile filters that the device leaves out apply with their own value.
	 */
	private List<Filter> _requestFilters(Node pRequest, JSONObject joProcess)
	{
		List<Filter> aFilters = new ArrayList<Filter>();
		JSONArray aDefined = joProcess == null ? new JSONArray() : joProcess.optJSONArray("filters");
		Map<Integer, JSONObject> aById = new HashMap<Integer, JSONObject>();
		for (int i = 0; aDefined != null && i < aDefined.length(); i++)
			aById.put(aDefined.optJSONObject(i).optInt("id"), aDefined.optJSONObject(i));
		for (Node pFilter : pRequest.all("filter", new ArrayList<Node>()))
		{
			JSONObject joDefined = aById.remove(Integer.parseInt(pFilter.attr("flt_id")));
			if (joDefined != null)
				aFilters.add(new Filter(_fieldIndex(joDefined.optString("field")), joDefined.optString("op", "="), pFilter.text()));
			else if (Integer.parseInt(pFilter.attr("f_idx")) > 0)
				aFilters.add(new Filter(Integer.parseInt(pFilter.attr("f_idx")) - 1, STR_OPERATORS[Integer.parseInt(pFilter.attr("flt_op"))], pFilter.text()));
		}
		for (JSONObject joDefined : aById.values())
			if (joDefined.has("value"))
				aFilters.add(new Filter(_fieldIndex(joDefined.optString("field")), joDefined.optString("op", "="), joDefined.optString("value")));
		return aFilters;
	}

	private static boolean _isOr(Node pRequest)
	{
		Node pFilters = pRequest.find("filters");
		return pFilters != null && "1".equals(pFilters.attr("flt_type"));
	}

	private List<TreeMap<Integer, String>> _select(int nSession, List<Filter> aFilters, Node pRequest)
	{
		boolean bOr = _isOr(pRequest);
		List<TreeMap<Integer, String>> aRows = new ArrayList<TreeMap<Integer, String>>();
		for (TreeMap<Integer, String> aRow : _table(nSession))
		{
			boolean bMatch = !bOr || aFilters.isEmpty();
			for (Filter pFilter : aFilters)
				bMatch = bOr ? bMatch || pFilter.matches(aRow) : bMatch && pFilter.matches(aRow);
			if (bMatch)
				aRows.add(aRow);
		}
		return aRows;
	}

	/** The request's own limit (lm: sr, rc) or else the process's {"start", "count"}. */
	private static List<TreeMap<Integer, String>> _limit(List<TreeMap<Integer, String>> aRows, Node pRequest, JSONObject joProcess)
	{
		Node pLimit = pRequest.find("lm");
		JSONObject joLimit = joProcess.optJSONObject("limit");
		int nStart = pLimit != null ? Integer.parseInt(pLimit.attr("sr")) : joLimit != null ? joLimit.optInt("start") : 0;
		int nCount = pLimit != null ? Integer.parseInt(pLimit.attr("rc")) : joLimit != null ? joLimit.optInt("count") : aRows.size();
		nStart = Math.min(Math.max(nStart, 0), aRows.size());
		return new ArrayList<TreeMap<Integer, String>>(aRows.subList(nStart, Math.min(aRows.size(), nStart + Math.max(nCount, 0))));
	}

	/** The request's override fields, else the process's "fields", else every field the table holds. */
	private List<Integer> _fields(Node pRequest, JSONObject joProcess, int nSession)
	{
		List<Integer> aFields = new ArrayList<Integer>();
		Node pOverrides = pRequest.find("fld_ovrd");
		JSONArray aNamed = joProcess.optJSONArray("fields");
		if (pOverrides != null)
			for (Node pField : pOverrides.m_aKids)
				aFields.add(Integer.parseInt(pField.attr(Msg.FIDX)));
		else if (aNamed != null)
			for (int i = 0; i < aNamed.length(); i++)
				aFields.add(_fieldIndex(aNamed.optString(i)));
		else
		{
			TreeMap<Integer, String> aAll = new TreeMap<Integer, String>();
			for (TreeMap<Integer, String> aRow : _table(nSession))
				aAll.putAll(aRow);
			aFields.addAll(aAll.keySet());
		}
		return aFields;
	}


	// ---------------------------------------------------------------------------------------
	// Writing message bodies
	// ---------------------------------------------------------------------------------------

	private static void _text(XmlSerializer s, String sTag, String sText) throws Exception
	{
		s.startTag(null, sTag);
		s.text(sText);
		s.endTag(null, sTag);
	}

	private static void _options(XmlSerializer s, int nSession) throws Exception
	{
		_text(s, "dttype", "" + TPCMsg_Base.eTPC_TPDataTableType.edtSession.ordinal());
		_text(s, "s_idx", "" + nSession);
		_text(s, "dd_idx", "-1");
	}

	private static void _fieldNames(XmlSerializer s, List<Integer> aFields, boolean bKeys) throws Exception
	{
		s.startTag(null, Msg.FLDS);
		for (int nField : aFields)
		{
			s.startTag(null, Msg.FN);
			s.attribute(null, Msg.FIDX, "" + nField);
			if (bKeys)
				s.attribute(null, "key", "true");
			s.text("Field" + (nField + 1));
			s.endTag(null, Msg.FN);
		}
		s.endTag(null, Msg.FLDS);
	}

	private static void _values(XmlSerializer s, List<Integer> aFields, TreeMap<Integer, String> aRow) throws Exception
	{
		for (int nField : aFields)
		{
			s.startTag(null, Msg.FLD);
			s.attribute(null, Msg.FIDX, "" + nField);
			s.text(aRow.containsKey(nField) ? aRow.get(nField) : "");
			s.endTag(null, Msg.FLD);
		}
	}

	/** The filters as a DataRequest / DeleteData carries them (zero-based field, SQL operator). */
	private static void _filterFields(XmlSerializer s, List<Filter> aFilters, Node pRequest) throws Exception
	{
		if (aFilters.isEmpty())
			return;
		s.startTag(null, "filterfields");
		s.attribute(null, "filtertype", _isOr(pRequest) ? "OR" : "AND");
		for (Filter pFilter : aFilters)
		{
			s.startTag(null, "filterfield");
			s.attribute(null, Msg.FIDX, "" + pFilter.m_nField);
			s.attribute(null, "compareoperator", pFilter.m_sOp);
			s.attribute(null, "filtervalue", pFilter.m_sValue);
			s.endTag(null, "filterfield");
		}
		s.endTag(null, "filterfields");
	}


	// ---------------------------------------------------------------------------------------
	// Messages and framing
	// ---------------------------------------------------------------------------------------

	private interface Body
	{
		void write(XmlSerializer s) throws Exception;
	}

	/** A message this server writes or reads, built on the project's TPCMsg_Base. */
	private static final class Msg extends TPCMsg_Base
	{
		static final String OPTS = TPC_XML_ELE_OPTIONS, FLDS = TPC_XML_ELE_FIELDS, FN = TPC_XML_ELE_FIELDNAME, FLD = TPC_XML_ELE_FIELD,
				RECS = TPC_XML_ELE_RECORDS, REC = TPC_XML_ELE_RECORD, FIDX = TPC_XML_ATTRIB_FIELDINDEX;
		private Body m_pBody = null;

		Msg(eTPC_MsgType eType, eTPC_MsgID eID, Body pBody)
		{
			_setMsgType(eType);
			_setMsgID(eID);
			m_pBody = pBody;
		}

		@Override
		public Boolean createMsg() throws Exception
		{
			XmlSerializer s = _initAndCreateXMLMsgRootNode();
			s.startTag(null, TPC_XML_ELE_MSGDATA);
			m_pBody.write(s);
			s.endTag(null, TPC_XML_ELE_MSGDATA);
			s.endTag(null, TPC_XML_ELE_MSG);
			s.endDocument();
			s.flush();
			_getXmlOutputStream().close();
			_setRawMsg(_getXmlOutputStream());
			return true;
		}

		/** The element tree of a received message. */
		static Node parse(TPCMsg_Base.eTPC_MsgID eID, char[] aRaw) throws Exception
		{
			Msg pMsg = new Msg(TPCMsg_Base.eTPC_MsgType.eUnassigned, eID, null);
			pMsg.setRawMsg(aRaw);
			XmlPullParser xpp = pMsg._getPullParserForMsg();
			Node pRoot = new Node();
			pRoot.m_eID = eID;
			List<Node> aOpen = new ArrayList<Node>();
			aOpen.add(pRoot);
			for (int nEvent = xpp.getEventType(); nEvent != XmlPullParser.END_DOCUMENT; nEvent = xpp.next())
			{
				Node pTop = aOpen.get(aOpen.size() - 1);
				if (nEvent == XmlPullParser.START_TAG)
				{
					Node pNode = new Node();
					pNode.m_sName = xpp.getName();
					for (int a = 0; a < xpp.getAttributeCount(); a++)
						pNode.m_aAttribs.put(xpp.getAttributeName(a), xpp.getAttributeValue(a));
					pTop.m_aKids.add(pNode);
					aOpen.add(pNode);
				}
				else if (nEvent == XmlPullParser.END_TAG)
					aOpen.remove(aOpen.size() - 1);
				else if (nEvent == XmlPullParser.TEXT || nEvent == XmlPullParser.CDSECT)
					pTop.m_sText.append(xpp.getText());
			}
			return pRoot;
		}
	}

	private static final class Node
	{
		TPCMsg_Base.eTPC_MsgID m_eID;
		String m_sName = "";
		Map<String, String> m_aAttribs = new HashMap<String, String>();
		StringBuilder m_sText = new StringBuilder();
		List<Node> m_aKids = new ArrayList<Node>();

		String text()					{ return m_sText.toString(); }
		String attr(String sName)		{ return m_aAttribs.get(sName); }

		Node find(String sName)
		{
			for (Node pKid : m_aKids)
			{
				Node pFound = pKid.m_sName.equalsIgnoreCase(sName) ? pKid : pKid.find(sName);
				if (pFound != null)
					return pFound;
			}
			return null;
		}

		List<Node> all(String sName, List<Node> aFound)
		{
			for (Node pKid : m_aKids)
			{
				if (pKid.m_sName.equalsIgnoreCase(sName))
					aFound.add(pKid);
				pKid.all(sName, aFound);
			}
			return aFound;
		}
	}

	/** One client's socket: each message is a TPCMsg_Header followed by the message it announces. */
	private static final class Conn
	{
		private final Reader m_pIn;
		private final OutputStream m_pOut;

		Conn(Socket pSocket) throws Exception
		{
			m_pIn = new InputStreamReader(pSocket.getInputStream(), StandardCharsets.UTF_8);
			m_pOut = pSocket.getOutputStream();
		}

		private char[] _read(int nCount) throws Exception
		{
			char[] aBuf = new char[nCount];
			for (int nGot = 0; nGot < nCount; )
			{
				int nRead = m_pIn.read(aBuf, nGot, nCount - nGot);
				if (nRead < 0)
					return null;
				nGot += nRead;
			}
			return aBuf;
		}

		/** The next message (heartbeats skipped), or null when the client has gone. */
		Node read() throws Exception
		{
			while (true)
			{
				char[] aHeader = _read(TPCMsg_Header.INT_MSGHEADER_FIXEDLEN);
				if (aHeader == null)
					return null;
				TPCMsg_Header pHeader = new TPCMsg_Header();
				pHeader.setRawMsg(aHeader);
				if (!pHeader.processMsg())
					return null;
				char[] aMsg = _read(pHeader.getPendingMsgLen());
				if (aMsg == null)
					return null;
				if (pHeader.getPendingMsgID() != TPCMsg_Base.eTPC_MsgID.eHeartBeat)
					return Msg.parse(pHeader.getPendingMsgID(), aMsg);
			}
		}

		boolean expectOK() throws Exception
		{
			Node pReply = read();
			return pReply != null && pReply.m_eID == TPCMsg_Base.eTPC_MsgID.eOK;
		}

		void send(TPCMsg_Base pMsg) throws Exception
		{
			pMsg.createMsg();
			String sFrame = new String(pMsg.createHeaderMsg().getRawMsg()) + new String(pMsg.getRawMsg());
			m_pOut.write(sFrame.getBytes(StandardCharsets.UTF_8));
			m_pOut.flush();
		}
	}
}
