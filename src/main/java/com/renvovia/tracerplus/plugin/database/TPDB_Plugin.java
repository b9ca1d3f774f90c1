/*
 * Bridges a Cordova web layer to a local database, a user manager and a file importer/exporter.
 * execute matches the action string, and the chosen _plugin* method queues a Runnable on Cordova's
 * thread pool. The Runnable unpacks a positional JSON array (table, fields, where, limits, sort,
 * live info) into arguments for PTS_TPDB, TPUserMgr or PTS_ImporterExporter, then answers through
 * the CallbackContext. Those three helpers are created lazily, kept in instance fields and shared
 * by every worker thread; only the database getter takes m_lock. The init action loads device,
 * live-sync, session-table and user settings from the app's JSON.
 */
package com.renvovia.tracerplus.plugin.database;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_ImporterExporter;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.midanor.tpconnect.TPC_SyncMgr;
import com.midanor.tracerplus.security.TPUserMgr;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin instance whose cached helper objects are reused by every action. Because each
 * action runs on a pool thread, several requests can use these fields at the same time.
 */
public class TPDB_Plugin extends CordovaPlugin {
    static String STR_LOG_TAG = "TPDB_Plugin";

    /**
     * Action names that execute compares with equalsIgnoreCase, so "Select" and "select" reach the
     * same handler.
     */
    static String STR_PLUGINACTION_INIT = "init";
    static String STR_PLUGINACTION_POST = "post";
    static String STR_PLUGINACTION_UPDATE = "update";
    static String STR_PLUGINACTION_SELECT = "select";
    static String STR_PLUGINACTION_DELETE = "delete";
    static String STR_PLUGINACTION_RECCOUNT = "recordcount";
    static String STR_PLUGINACTION_GETTABLENAME = "getTableName";
    static String STR_PLUGINACTION_RECID = "nextrecid";
    static String STR_PLUGINACTION_VALIDATEUSER = "validateuser";
    static String STR_PLUGINACTION_IMPORT = "import";
    static String STR_PLUGINACTION_EXPORT = "export";
    static String STR_PLUGINACTION_LIVESTATUS = "getconnectionstatus";
    static String STR_PLUGINACTION_CLOSELIVECONNECTION = "closeliveconnection";
    static String STR_PLUGINACTION_EXECUTESQL = "executeSql";
    static String STR_PLUGINACTION_REFRESHDEVICEMGR = "refreshdevicemgr";
    static String STR_PLUGINACTION_PROMPTMSAL = "msal_login";
    static String STR_PLUGINACTION_MSAL_LOGOUT = "msal_logout";

    /**
     * Keys read from the optional tpclive object of post, update, delete and record-count
     * requests. Host and profile ids are read with getString and then Integer.parseInt, so a value
     * that does not parse as an integer throws and fails the request.
     */
    static String STR_JSON_LIVEGRIDID = "livegrid_id";
    static String STR_JSON_SUBID = "subscriptionid";
    static String STR_JSON_HOSTID = "hostid";
    static String STR_JSON_PROFILEID = "profileid";
    static String STR_JSON_AUTOSENDRECS = "autosendrecsonreconnect";

    /**
     * Keys of the positional request objects, for example {"table":{...}}, {"fields":[...]},
     * {"where":[...],"type":n} and {"limits":{...}}.
     */
    static String STR_JSON_TABLE = "table";
    static String STR_JSON_FIELDS = "fields";
    static String STR_JSON_WHERE = "where";
    static String STR_JSON_TYPE = "type";
    static String STR_JSON_LIMITS = "limits";
    static String STR_JSON_LIMIT = "limit";
    static String STR_JSON_OFFSET = "offset";
    static String STR_JSON_REQUESTEDRECID = "req_recid";
    static String STR_JSON_SORT = "sort";
    static String STR_JSON_NAME = "name";
    static String STR_JSON_SESSIONINDEX = "sessionindex";
    static String STR_JSON_SESSIONDATA = "sessiondata";
    static String STR_JSON_BLOBDATA = "blobdata";
    static String STR_JSON_APPSTATEDATA = "appstatedata";
    static String STR_JSON_TPCLIVE = "tpclive";
    static String STR_JSON_APPENDIFNOTFOUND = "appendifnotfound";
    static String STR_JSON_RETURNROWINDEX = "returnrowindex";
    static String STR_JSON_CREATE = "create";
    static String STR_JSON_RECUPDATEENABLED = "recordupdateenabled";
    static String STR_JSON_ENABLED = "enabled";
    static String STR_JSON_TPCCONFIG = "tpcconfig";
    static String STR_JSON_SESSIONS = "sessions";
    static String STR_JSON_SESSION = "session";
    static String STR_JSON_CURROFFSET = "currentoffset";
    static String STR_JSON_BYKEY = "bykey";
    static String STR_JSON_USER = "user";
    static String STR_JSON_TPCOMURL_LOGIN = "tpcomurl_login";
    static String STR_JSON_TPCOMURL_LOGOUT = "tpcomurl_logout";
    static String STR_JSON_USERNAME = "username";
    static String STR_JSON_PASSWORD = "password";
    static String STR_JSON_USERAGENT = "useragent";
    static String STR_JSON_TEAMID = "teamid";
    static String STR_JSON_ACCOUNTID = "accountid";
    static String STR_JSON_DEVICEID = "deviceid";
    static String STR_JSON_PROJLOGINENABLED = "projectloginsenabled";
    static String STR_JSON_LOGINTOTPACCOUNT = "logintotpcomaccount";
    static String STR_JSON_LOGINREQD = "tpcomloginrequired";
    static String STR_JSON_LOGINWITHDEVID = "loginwithdeviceid";
    static String STR_JSON_REGISTERED = "registered";
    static String STR_JSON_RESPECTFILTERFORDELETE = "respectfilterfordelete";
    static String STR_JSON_IMPORTDATA = "importdata";
    static String STR_JSON_AUTOIMPORT = "autoimport";
    static String STR_JSON_ARCHIVE = "archive";
    static String STR_JSON_CUSTOMFILE = "customfile";
    static String STR_JSON_DELIMITER = "delimiter";
    static String STR_JSON_LOGINAUTHTYPE = "loginauthtype";
    static String STR_JSON_EXTERNALAUTH = "externalauth";
    static String STR_JSON_EXTERNALAUTHID = "externalauthid";
    static String STR_JSON_FIELDINDEX = "fieldindex";
    static String STR_JSON_FILENAME = "filename";
    static String STR_JSON_EXPORTDATA = "exportdata";
    static String STR_JSON_APPENDTOEXISTING = "appendtoexisting";
    static String STR_JSON_FIELDNAMESINHEADER = "fieldnamesinheader";
    static String STR_JSON_DELETEAFTEREXPORT = "deleteafterexport";
    static String STR_JSON_FILEFORMAT = "fileformat";
    static String STR_JSON_CUSTOMPATH = "custompath";
    static String STR_JSON_WRAPINQUOTES = "wrapinquotes";

    /**
     * The format strings take one-based indexes. Session index 0 gives S01_data_auto.txt, and
     * session 0 with field 2 gives S01F03.txt. The session-import entry is used as a regular
     * expression rather than a literal name.
     */
    protected static String STR_FORMATTER_AUTODDIMPORT_FILENAME = "S%02dF%02d_auto.txt";
    protected static String STR_FORMATTER_DDIMPORT_FILENAME = "S%02dF%02d.txt";
    protected static String STR_FORMATTER_AUTOSESSIONIMPORT_FILENAME = "S%02d_data_auto.txt";
    protected static String STR_FORMATTER_SESSIONIMPORT_FILENAME = "S%02d_data.*";
    protected static String STR_FORMATTER_SESSIONEXPORT_FILENAME_NOEXT = "S%02d_data";
    protected static String STR_FORMATTER_SESSIONEXPORT_EXT_HTML = ".html";
    protected static String STR_FORMATTER_SESSIONEXPORT_EXT_XML = ".xml";
    protected static String STR_FORMATTER_SESSIONEXPORT_EXT_TXT = ".txt";

    /**
     * Row cap set on the importer/exporter when an import request says it is not registered.
     * Registered requests set -1 instead.
     */
    protected static int INT_TRIAL_MAXROWS = 5;

    /**
     * Shared by every action and created on first use by getTPDatabase. _initSessionTables reads
     * this field directly, which relies on _initDB having called getTPDatabase first.
     */
    public PTS_TPDB m_pTPDatabase = null;
    public TPUserMgr m_pUserMgr = null;
    /**
     * One instance serves both import and export. Delimiter, archive, quoting, format, append and
     * row-cap settings are set on it per request and stay until another request changes them.
     */
    public PTS_ImporterExporter m_pImporterExporter = null;
    /**
     * Guards only the lazy creation in getTPDatabase.
     */
    ReentrantLock m_lock = new ReentrantLock();

    /**
     * Creates the database wrapper on first call while holding m_lock, so concurrent pool threads
     * see one instance. The finally block releases the lock even when the constructor throws, and
     * that exception then reaches the caller.
     */
    public PTS_TPDB getTPDatabase()
    {
        try
        {
            m_lock.lock();

            if (m_pTPDatabase == null)
            {
                m_pTPDatabase = new PTS_TPDB(cordova);
            }
        }
        finally
        {
            m_lock.unlock();
        }

        return m_pTPDatabase;
    }

    /**
     * Lazily creates the user manager and returns the same instance after that. _initDB calls
     * initialize on it and copies device values into it. _validateUser sets login options on it
     * before validating.
     */
    public TPUserMgr getTPUserMgr()
    {
        if (m_pUserMgr == null)
        {
            m_pUserMgr = new TPUserMgr(cordova);
        }
        return m_pUserMgr;
    }

    /**
     * Lazily creates the shared importer/exporter used by both _importData and _exportData.
     */
    public PTS_ImporterExporter getDBImporterExporter()
    {
        if (m_pImporterExporter == null)
        {
            m_pImporterExporter = new PTS_ImporterExporter(cordova);
        }
        return m_pImporterExporter;
    }

    /**
     * Returns true for each recognised action, which tells Cordova a result will be sent later
     * from a pool thread. An unknown action returns false and sends nothing.
     */
    @Override
    public boolean execute(String action, final JSONArray data, final CallbackContext pContext)
    {
        // Stays true when the catch below runs, so a dispatch failure is reported through an ERROR
        // result rather than a false return.
        boolean bRet = true;
        try
        {
            //Init - Create Database Object, etc.
            if (action.equalsIgnoreCase(STR_PLUGINACTION_INIT))
            {
                _pluginInit(data, pContext);
            }
            //RefreshDeviceMgr - Trigger refresh of the device settings from the SQLite table
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_REFRESHDEVICEMGR))
            {
                _pluginRefreshDeviceMgr();
            }
            //Post - JSON Array of JSON Objects (table, fields, live info, tpclive).
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_POST))
            {
                _pluginPost(data, pContext);
            }
            //Update - JSON Array of JSON Objects (table, fields, where, tpclive).
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_UPDATE))
            {
                _pluginUpdate(data, pContext);
            }
            //Select - JSON Array of JSON Objects (table, fields, where, limits, sort, tpclive).
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_SELECT))
            {
                _pluginSelect(data, pContext);
            }
            //Delete - JSON Array of JSON Objects (table, where, tpclive).
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_DELETE))
            {
                _pluginDelete(data, pContext);
            }
            //RecordCount - JSON Array of JSON Objects (table, where, tpclive).
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_RECCOUNT))
            {
                _pluginRecCount(data, pContext);
            }
            //GetTableName
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_GETTABLENAME))
            {
                _pluginGetTableName(data, pContext);
            }
            //NextRecId
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_RECID))
            {
                _pluginRecId(data, pContext);
            }
            //LiveConnectionStatus
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_LIVESTATUS))
            {
                _pluginLiveStatus(pContext);
            }
            //CloseLiveConnection
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_CLOSELIVECONNECTION))
            {
                _pluginCloseLiveConnection(pContext);
            }
            //Validate User
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_VALIDATEUSER))
            {
                _pluginValidateUser(data, pContext);
            }
            //Prompt Msal Login
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_PROMPTMSAL))
            {
                _pluginDoMsalLogin(data, pContext);
            }
            //Logout of Msal Account
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_MSAL_LOGOUT))
            {
                _pluginDoMsalLogout(data, pContext);
            }
            //Import
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_IMPORT))
            {
                _pluginImport(data, pContext);
            }
            //Export
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_EXPORT))
            {
                _pluginExport(data, pContext);
            }
            else if (action.equalsIgnoreCase(STR_PLUGINACTION_EXECUTESQL))
            {
                _pluginExecuteSql(data, pContext);
            }
            else
            {
                Log.d(STR_LOG_TAG, "Invalid Command received.");
                bRet = false;
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "TPDB_Plugin.execute: Exception: " + ex.getMessage());

            pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
        }

        return bRet;
    }

    /**
     * Runs _initDB on the first argument, which must itself be a JSON array. On success it replies
     * OK with the constant 0, so the caller only learns that init finished. _initDB wraps any
     * failure in a RuntimeException, whose message is the wrapped exception's text; that message
     * is sent as ERROR.
     */
    private void _pluginInit(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                int nRecId = 0;

                try
                {
                    _initDB(jsonData.getJSONArray(0));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, nRecId));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginInit: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Asks the device manager to reload its settings from its SQLite table. Nothing is sent back
     * on the callback, success or failure, and exceptions are only logged.
     */
    private void _pluginRefreshDeviceMgr()
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    /* Force refresh from SQLite table */
                    getTPDatabase().getTPDeviceMgr().refreshSettingsFromDB();
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginRefreshDeviceMgr: Exception: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * _postJSONArray catches its own failures and returns -1. A failed post therefore arrives as
     * OK with -1. ERROR is sent only when argument 0 is missing or is not a JSON array, or when
     * sending fails.
     */
    private void _pluginPost(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                long nRecId = -1;

                try
                {
                    nRecId = _postJSONArray((JSONArray)jsonData.get(0));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, nRecId));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginPost: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * _updateJSONArray rethrows its failures, so they arrive here and are sent as ERROR with the
     * message. Success sends OK with no payload.
     */
    private void _pluginUpdate(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    _updateJSONArray((JSONArray)jsonData.get(0));
                    //TODO:: Return error on failure
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginUpdate: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Sends ERROR with no message when _selectJSONArray returns null or an empty object. That
     * method returns null for any exception it caught and when neither a table name nor a session
     * index was given.
     */
    private void _pluginSelect(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                JSONObject jsonResult = null;

                try
                {
                    jsonResult = _selectJSONArray((JSONArray)jsonData.get(0));

                    if (jsonResult != null && jsonResult.length() > 0)
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                    }
                    else
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginSelect: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Replies OK with true after _deleteJSONArray returns normally. Its failures are rethrown and
     * reach the ERROR branch.
     */
    private void _pluginDelete(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    _deleteJSONArray((JSONArray)jsonData.get(0));
                    //TODO:: Return error on failure
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, true));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginDelete: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Unlike the other handlers, this passes the whole argument array rather than element 0. The
     * record-count request is therefore [ {table}, {where}, {tpclive} ] at the top level. A caught
     * failure inside _getRecordCount yields -1, which is still sent as OK.
     */
    private void _pluginRecCount(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                int nRecCount = -1;

                try
                {
                    nRecCount = _getRecordCount(jsonData);
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, nRecCount));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginRecCount: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Replies with the session table name, or an empty string when the request has no session
     * index or could not be read.
     */
    private void _pluginGetTableName(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                String strTableName = "";

                try
                {
                    strTableName = _getTableName((JSONArray)jsonData.get(0));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, strTableName));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginGetTableName: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * The long from _getLastRecId is narrowed to int before sending. Its 0 (nothing to compute)
     * and -1 (failure) results are both sent as OK.
     */
    private void _pluginRecId(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                int nRecId = 0;

                try
                {
                    nRecId = (int)_getLastRecId((JSONArray)jsonData.get(0));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, nRecId));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginRecId: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Sends the live connection status object, or ERROR with no message when the status is null or
     * empty.
     */
    private void _pluginLiveStatus(final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                JSONObject jsonResult = null;

                try
                {
                    jsonResult = _getCurrentTPCLiveStatus();

                    if (jsonResult != null && jsonResult.length() > 0)
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                    }
                    else
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginLiveStatus: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Drops the live temporary tables before closing the live connections, the same order _initDB
     * uses. If either call throws, the exception is only logged and no result is sent.
     */
    private void _pluginCloseLiveConnection(final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    PTS_TPDB pTPDB = getTPDatabase();

                    if (pTPDB != null)
                    {
                        pTPDB.dropAllTPCLiveTempTables();
                        pTPDB.closeTPCLiveConnections();
                    }
                    else
                        Log.d(STR_LOG_TAG, "DJP: DB NULL");

                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginCloseLiveConnection: Exception: " + ex.getMessage());
                }
            }
        });
    }

    /**
     * A null result from _validateUser, which covers any exception while reading the request or
     * validating, is sent as OK with an empty string. The caller tells failure apart by the empty
     * payload.
     */
    private void _pluginValidateUser(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                JSONObject jsonResult = null;

                try
                {
                    jsonResult = _validateUser((JSONArray)jsonData.get(0));

                    if (jsonResult != null)
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                    else
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginValidateUser: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * On success this sends nothing itself. The CallbackContext is handed to the login call of the
     * object from getMslMgr. Only an exception thrown by that call produces an ERROR here.
     */
    private void _pluginDoMsalLogin(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {

                try
                {
                    getTPUserMgr().getMslMgr().login(pContext);
                } catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginPromptMsalLogin: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Mirrors the login handler: the context goes to logout, and only a thrown exception is
     * answered here.
     */
    private void _pluginDoMsalLogout(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {

                try
                {
                    getTPUserMgr().getMslMgr().logout(pContext);
                } catch (Exception ex) {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginDoMsalLogout: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));

                }
            }
        });
    }

    /**
     * Replies OK with {"filename": name} when the import reported success. Otherwise it replies OK
     * with an empty string, because _importData returns null on failure instead of throwing.
     */
    private void _pluginImport(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                JSONObject jsonResult = null;

                try
                {
                    jsonResult = _importData((JSONArray)jsonData.get(0));

                    if (jsonResult != null)
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                    else
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginImport: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Same reply pattern as import: a filename object on success, or an empty string when
     * _exportData returned null.
     */
    private void _pluginExport(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {
                JSONObject jsonResult = null;

                try
                {
                    jsonResult = _exportData((JSONArray)jsonData.get(0));

                    if (jsonResult != null)
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonResult));
                    else
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginExport: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Expects the init array as [deviceInfo, hostURLs, unused, sessions, liveInfo]. Live
     * connections are cleaned up first. Then the device manager is loaded, the live sync manager
     * gets its hosts, sessions and auto-send flag, session tables are created, and the user
     * manager is initialised and given device values. Any failure is wrapped and rethrown.
     */
    private void _initDB(JSONArray jsonData)
    {
        try
        {
            PTS_TPDB pTPDB = getTPDatabase();

            if (pTPDB != null)
            {
                //Cleanup the Live connections and drop the Live Temp Tables.
                pTPDB.dropAllTPCLiveTempTables();
                pTPDB.closeTPCLiveConnections();
            }

            // getJSONObject throws if index 0, 1, 3 or 4 is absent or not an object. Init then
            // aborts after the live cleanup above but before any settings are loaded. Index 2 is
            // never read.
            JSONObject jsonDeviceInfo = jsonData.getJSONObject(0);
            JSONObject jsonURLs = jsonData.getJSONObject(1);
            JSONObject jsonSessions = jsonData.getJSONObject(3);
            JSONObject jsonTPCLiveInfo = jsonData.getJSONObject(4);

            if (pTPDB != null)
            {
                pTPDB.getTPDeviceMgr().initFromJSON(jsonDeviceInfo);
            }

            TPC_SyncMgr pTPCLiveConnection = pTPDB.getTPCLiveSyncMgr();

            if(pTPCLiveConnection != null)
            {
                pTPCLiveConnection.initHostsFromJSON(jsonURLs);
                pTPCLiveConnection.setSyncSessionMgr(jsonSessions);

                if (jsonTPCLiveInfo != null)
                {
                    // The liveInfo object must contain tpcconfig, because getJSONObject throws
                    // otherwise and fails init.
                    JSONObject jsonTPCLiveConfig = jsonTPCLiveInfo.getJSONObject(TPDB_Plugin.STR_JSON_TPCCONFIG);

                    // Auto-send on reconnect defaults to true when tpcconfig has no
                    // autosendrecsonreconnect key.
                    boolean bAutoSendRecs = true;

                    if(jsonTPCLiveConfig.has(TPDB_Plugin.STR_JSON_AUTOSENDRECS))
                        bAutoSendRecs = jsonTPCLiveConfig.getBoolean(TPDB_Plugin.STR_JSON_AUTOSENDRECS);

                    pTPCLiveConnection.setAutoSendRecsOnReconnect(bAutoSendRecs);
                }
            }

            // Creates tables for the sessions listed in the same sessions object that was just
            // handed to the sync manager.
            _initSessionTables(jsonSessions);

            // initialize runs before the device values are copied in, so those setters act on the
            // initialised manager.
            getTPUserMgr().initialize();

            if (pTPDB != null)
            {
                // Copies the version, OS type, OS version and device id that initFromJSON loaded a
                // few lines above into the user manager.
                getTPUserMgr().setTpVersion(pTPDB.getTPDeviceMgr().getTPVersion());
                getTPUserMgr().setOsType(pTPDB.getTPDeviceMgr().getDeviceOSType());
                getTPUserMgr().setOsVersion(pTPDB.getTPDeviceMgr().getDeviceOSVersion());
                getTPUserMgr().setDeviceId(pTPDB.getTPDeviceMgr().getDeviceID());
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "Exception during DB Init: " + ex.getMessage());
            // Wrapping as unchecked lets the failure escape the Runnable's call and reach
            // _pluginInit's catch, which sends ERROR.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Expects {"sessions":[{"session":[{"sessionindex":n,...}]},...]} and reads only the first
     * object of each inner session array. A JSON error stops the loop at that entry; tables
     * created for earlier entries remain. The error is only logged, so init still succeeds. A
     * missing sessions key creates nothing.
     */
    private void _initSessionTables(JSONObject jsonSessions)
    {
        try
        {
            if (jsonSessions.has(STR_JSON_SESSIONS))
            {
                JSONArray jsonSessionsArray = jsonSessions.getJSONArray(STR_JSON_SESSIONS);

                int nCount = jsonSessionsArray.length();

                for (int nTableIndex = 0; nTableIndex < nCount; nTableIndex++)
                {
                    JSONObject jsonSession = jsonSessionsArray.getJSONObject(nTableIndex);
                    JSONArray jsonSessionArray = jsonSession.getJSONArray(STR_JSON_SESSION);
                    JSONObject jsonSessionInner = jsonSessionArray.getJSONObject(0);

                    int nSessionIndex = jsonSessionInner.getInt(STR_JSON_SESSIONINDEX);

                    //Create tables that do not exist for the session
                    m_pTPDatabase.createSessionTable(nSessionIndex, false, null);
                }
            }
        }
        catch (JSONException ex)
        {
            Log.d(STR_LOG_TAG, "_initSessionTables: " + ex.getMessage());
        }
    }

    /**
     * Takes the array [ {table}, {fields}, element 2, optional {tpclive} ]. Element 2 must be an
     * object, though its contents are unused, which lets _updateJSONArray pass its own array whose
     * element 2 is the where object. Routing: sessionindex plus sessiondata posts session data;
     * sessionindex plus blobdata creates the blob table and posts a blob; no sessionindex plus
     * appstatedata creates the app state table and posts state. Any other combination, or any
     * exception, returns -1.
     */
    private long _postJSONArray(JSONArray JSONArray)
    {
        long nRecId = -1;

        //JSON Object table, fields, live info, tpclive
        try
        {
            //Expected order
            JSONObject jsonTable = JSONArray.getJSONObject(0);
            JSONObject jsonFields = JSONArray.getJSONObject(1);
            JSONObject jsonLiveInfo = JSONArray.getJSONObject(2);


            JSONObject jsonTPCLive = null;
            // The length check handles a three-element request. A non-object at index 3 is
            // swallowed here and leaves all live settings at their defaults.
            try
            {
                if (JSONArray.length() >= 4)
                    jsonTPCLive = JSONArray.getJSONObject(3);
            }
            catch (Exception exTpcLive)
            {
                //TPCLive element not found
            }

            JSONObject jsonLiveInfoTPCLive = null;

            JSONObject jsonTableInfo = jsonTable.getJSONObject(STR_JSON_TABLE);
            JSONArray jsonFieldArray = jsonFields.getJSONArray(STR_JSON_FIELDS);

            // If element 3 exists but lacks a tpclive key, getJSONObject throws and the whole post
            // returns -1.
            if (jsonTPCLive != null)
                jsonLiveInfoTPCLive = jsonTPCLive.getJSONObject(STR_JSON_TPCLIVE);

            String strSubscriptionId = "";
            Boolean bLiveProject = false;
            int nHostId = -1;
            int nProfileId = -1;
            String strLiveGridId = "";

            // Live values are read only when the enabled key exists. Without it, host, profile,
            // grid id and subscription keep their defaults even if present. Boolean.parseBoolean
            // gives true only for "true" in any letter case.
            if ((jsonLiveInfoTPCLive != null) && jsonLiveInfoTPCLive.has(STR_JSON_ENABLED))
            {
                bLiveProject = Boolean.parseBoolean(jsonLiveInfoTPCLive.getString(STR_JSON_ENABLED));

                if (jsonLiveInfoTPCLive.has(STR_JSON_HOSTID))
                    nHostId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_HOSTID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_PROFILEID))
                    nProfileId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_PROFILEID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_LIVEGRIDID))
                    strLiveGridId = jsonLiveInfoTPCLive.getString(STR_JSON_LIVEGRIDID);

                if (jsonLiveInfoTPCLive.has(STR_JSON_SUBID))
                    strSubscriptionId = jsonLiveInfoTPCLive.getString(STR_JSON_SUBID);
            }

            // The subscription id is set on the shared database object on every post, with an
            // empty string when the request supplies none.
            PTS_TPDB pTPDB = getTPDatabase();
            pTPDB.setSubscriptionId(strSubscriptionId);

            if(jsonTableInfo.has(STR_JSON_SESSIONINDEX))
            {
                /* If SessionIndex Key exists:
                   1. Read AppendIfNotFound flag
                   2. Check for Session Data or Blob Data.
                  */
                //Read AppendIfNotFound flag
                boolean bAppendIfNotFound = false;

                // appendifnotfound defaults to false and is passed through to postSessionData.
                if(jsonTableInfo.has(STR_JSON_APPENDIFNOTFOUND))
                    bAppendIfNotFound = jsonTableInfo.getBoolean(STR_JSON_APPENDIFNOTFOUND);

                if (jsonTableInfo.has(STR_JSON_SESSIONDATA))
                {
                    // sessionindex is read as a string and parsed, so a value such as "2" selects
                    // session 2. The returned id becomes the OK payload.
                    nRecId = pTPDB.postSessionData(Integer.parseInt(jsonTableInfo.getString(STR_JSON_SESSIONINDEX)),
                                                   jsonFieldArray,
                                                   bLiveProject,
                                                   nHostId,
                                                   nProfileId,
                                                   strLiveGridId,
                                                   false,
                                                   bAppendIfNotFound);
                }
                else if (jsonTableInfo.has(STR_JSON_BLOBDATA))
                {
                    // The blob table is created first so that postBlobData has a table to insert
                    // into.
                    int nSessionIndex = Integer.parseInt(jsonTableInfo.getString(STR_JSON_SESSIONINDEX));

                    pTPDB.createSessionBlobTable(nSessionIndex, false);
                    nRecId = pTPDB.postBlobData(nSessionIndex, jsonFieldArray, false);
                }
            }
            else
            {
                if (jsonTableInfo.has(STR_JSON_APPSTATEDATA))
                {
                    //Create the App State table if it does not exist
                    pTPDB.createAppStateTable();
                    nRecId = pTPDB.postAppStateData(jsonFieldArray);
                }
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "Post Exception: " + ex.getMessage());
            nRecId = -1;
        }

        return nRecId;
    }

    /**
     * Takes [ {table}, {fields}, {where}, optional {tpclive} ]. It reads the table options and
     * live settings, creates the session table if a session index was given, and may switch to a
     * post when the where clause matches nothing. Otherwise it updates session, blob or app-state
     * data. Failures are logged and rethrown so _pluginUpdate reports ERROR.
     */
    private void _updateJSONArray(JSONArray jsonData)
    {
        //JSON Object table, fields, where, tpclive
        try
        {
            boolean bRowIndexFound = false;
            //Expected order
            JSONObject jsonTable = jsonData.getJSONObject(0);
            JSONObject jsonFields = jsonData.getJSONObject(1);
            JSONObject jsonWhere = jsonData.getJSONObject(2);


            JSONObject jsonTPCLive = null;
            try
            {
                if (jsonData.length() >= 4)
                    jsonTPCLive = jsonData.getJSONObject(3);
            }
            catch (Exception exTpcLive)
            {
                //TPCLive element not found
            }

            JSONObject jsonLiveInfoTPCLive = null;

            JSONObject jsonTableInfo = jsonTable.getJSONObject(STR_JSON_TABLE);
            JSONArray jsonFieldArray = jsonFields.getJSONArray(STR_JSON_FIELDS);
            JSONArray jsonWhereArray = jsonWhere.getJSONArray(STR_JSON_WHERE);
            // Where clauses combine with AND unless the where object carries type. That value is
            // parsed from a string and mapped with eFilterType.fromInt.
            PTS_DBFilterField.eFilterType eFilterType = PTS_DBFilterField.eFilterType.eftAnd;

            if(jsonWhere.has(STR_JSON_TYPE))
            {
                int nFilterType = Integer.parseInt(jsonWhere.getString(STR_JSON_TYPE));
                eFilterType = PTS_DBFilterField.eFilterType.fromInt(nFilterType);
            }

            if (jsonTPCLive != null)
            {
                jsonLiveInfoTPCLive = jsonTPCLive.getJSONObject(STR_JSON_TPCLIVE);
            }

            int nSessionIndex = -1;
            boolean bAppendIfNotFound = false;
            boolean bRecUpdateEnabled = false;
            String strTableName = "";
            String strSubscriptionId = "";
            Boolean bLiveProject = false;
            int nHostId = -1;
            int nProfileId = -1;
            String strLiveGridId = "";

            //Table Parameters
            if(jsonTableInfo.has(STR_JSON_SESSIONINDEX))
            {
                // Stays -1 when sessionindex is absent. -1 skips the table creation below and
                // sends the row count to the named-table branch.
                nSessionIndex = Integer.parseInt(jsonTableInfo.getString(STR_JSON_SESSIONINDEX));
            }
            if(jsonTableInfo.has(STR_JSON_APPENDIFNOTFOUND))
            {
                bAppendIfNotFound = jsonTableInfo.getBoolean(STR_JSON_APPENDIFNOTFOUND);
            }

            if(jsonTableInfo.has(STR_JSON_RECUPDATEENABLED))
                bRecUpdateEnabled = jsonTableInfo.getBoolean(STR_JSON_RECUPDATEENABLED);

            if(jsonTableInfo.has(STR_JSON_NAME))
            {
                strTableName = jsonTableInfo.getString(STR_JSON_NAME);
            }

            // As in _postJSONArray, live values are read only when the enabled key is present.
            if ((jsonLiveInfoTPCLive != null) && jsonLiveInfoTPCLive.has(STR_JSON_ENABLED))
            {
                bLiveProject = Boolean.parseBoolean(jsonLiveInfoTPCLive.getString(STR_JSON_ENABLED));

                if (jsonLiveInfoTPCLive.has(STR_JSON_HOSTID))
                    nHostId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_HOSTID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_PROFILEID))
                    nProfileId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_PROFILEID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_LIVEGRIDID))
                    strLiveGridId = jsonLiveInfoTPCLive.getString(STR_JSON_LIVEGRIDID);

                if (jsonLiveInfoTPCLive.has(STR_JSON_SUBID))
                    strSubscriptionId = jsonLiveInfoTPCLive.getString(STR_JSON_SUBID);
            }

            PTS_TPDB pTPDB = getTPDatabase();
            pTPDB.setSubscriptionId(strSubscriptionId);

            //Create Table if doesn't exist
            if (nSessionIndex >= 0)
            {
                // Creates the session table if it is missing, passing the live flag and grid id so
                // live tables are handled too.
                pTPDB.createSessionTable(nSessionIndex, bLiveProject, strLiveGridId);
            }

            //Record update applies when enabled for a live project.
            boolean bRecUpdateApplied = false;

            // The record-update path applies only when recordupdateenabled is set and the project
            // is live. In that case the append-if-not-found row count below is skipped and the
            // update runs directly.
            if (bRecUpdateEnabled && bLiveProject)
            {
                bRecUpdateApplied = true;
            }

            //If Append If Not Found is enabled, and Record Update was not applied, posts to table if update where YIELDS NO Rows
            if (bAppendIfNotFound && !bRecUpdateApplied)
            {
                int nRowCount = 0;

                //Get Record Count
                if (nSessionIndex >= 0)
                {
                    nRowCount = pTPDB.getSessionRecordCount(
                            nSessionIndex,
                            jsonWhereArray,
                            eFilterType,
                            bLiveProject,
                            nHostId,
                            nProfileId,
                            strLiveGridId);
                }
                else
                {
                    if ((strTableName.length() > 0) && (pTPDB.doesTableExist(strTableName)))
                    {
                        nRowCount = pTPDB.getRecordCount(
                                strTableName,
                                jsonWhereArray,
                                eFilterType);
                    }
                }

                if (nRowCount <= 0)
                {
                    //Post since update where yields no results
                    _postJSONArray(jsonData);
                    return;
                }
            }

            if (jsonTableInfo.has(STR_JSON_SESSIONDATA))
            {
                // Updates the session rows matched by the where array with the field values. The
                // live flag is passed in two argument positions, and the same append flag used
                // above is passed along.
                pTPDB.updateSessionData(
                        nSessionIndex,
                        jsonFieldArray,
                        jsonWhereArray,
                        eFilterType,
                        bLiveProject,
                        nHostId,
                        nProfileId,
                        strLiveGridId,
                        false,
                        bLiveProject,
                        bAppendIfNotFound);
            }
            else if (jsonTableInfo.has(STR_JSON_BLOBDATA))
            {
                // Ensures the blob table exists before updating matching blob rows.
                pTPDB.createSessionBlobTable(nSessionIndex, false);
                pTPDB.updateBlobData(
                        nSessionIndex,
                        jsonFieldArray,
                        jsonWhereArray,
                        eFilterType,
                        false);
            }
            else if (jsonTableInfo.has(STR_JSON_APPSTATEDATA))
            {
                // An app-state update needs a table name and does nothing without one. If
                // updateData reports false, the same fields are posted as a new state record, so
                // the call behaves as update-or-insert.
                if (strTableName.length() > 0)
                {
                    //Create the App State table if it does not exist
                    pTPDB.createAppStateTable();

                    boolean bResult = pTPDB.updateData(strTableName, jsonFieldArray, jsonWhereArray, eFilterType, false);

                    if (!bResult)
                    {
                        Log.d(STR_LOG_TAG, "State data update failed--Posting new record");
                        pTPDB.postAppStateData(jsonFieldArray);
                    }

                }
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_updateJSONArray: Exception: " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads up to six positional elements: table, fields, where, limits, sort and live info. Each
     * is read only if present, but the table info, where object and limits info are used later
     * without a null check. A request with fewer than four elements therefore ends in the catch
     * and returns null. A table name takes priority over a session index.
     */
    private JSONObject _selectJSONArray(JSONArray jsonData)
    {
        JSONObject jsonResult = null;

        //JSON Object table, fields, where, limits, sort, tpclive
        try
        {
            //Expected order
            JSONObject jsonTable = null;
            JSONObject jsonFields = null;
            JSONObject jsonWhere = null;
            JSONObject jsonLimits = null;
            JSONObject jsonSort = null;
            JSONObject jsonLiveInfo = null;
            JSONObject jsonLiveInfoTPCLive = null;

            if (jsonData.length() >= 1)
                jsonTable = jsonData.getJSONObject(0);

            if (jsonData.length() >= 2)
                jsonFields = jsonData.getJSONObject(1);

            if (jsonData.length() >= 3)
                jsonWhere = jsonData.getJSONObject(2);

            if (jsonData.length() >= 4)
                jsonLimits = jsonData.getJSONObject(3);

            if (jsonData.length() >= 5)
                jsonSort = jsonData.getJSONObject(4);

            if (jsonData.length() >= 6)
                jsonLiveInfo = jsonData.getJSONObject(5);

            JSONObject jsonTableInfo = null;

            if (jsonTable != null)
                jsonTableInfo = jsonTable.getJSONObject(STR_JSON_TABLE);

            int nSessionIndex = -1;

            // A sessionindex that is not an integer is logged and leaves -1, so a request that
            // also names a table still proceeds.
            try
            {
                if(jsonTableInfo.has(STR_JSON_SESSIONINDEX))
                    nSessionIndex = jsonTableInfo.getInt(STR_JSON_SESSIONINDEX);
            }
            catch (Exception ex)
            {
                Log.d(STR_LOG_TAG, "_selectJSONArray: Unexpected value for Session Index: Exception: " + ex.getMessage());
            }

            String strTableName = "";

            if (jsonTableInfo.has(STR_JSON_NAME))
            {
                strTableName = jsonTableInfo.getString(STR_JSON_NAME);
            }

            // create defaults to false and is passed only to the named-table select.
            // returnrowindex defaults to false and is used by both select paths.
            Boolean bCreate = false;

            if (jsonTableInfo.has(STR_JSON_CREATE))
            {
                bCreate = jsonTableInfo.getBoolean(STR_JSON_CREATE);
            }

            Boolean bReturnRowIndex = false;

            if(jsonTableInfo.has(STR_JSON_RETURNROWINDEX))
                bReturnRowIndex = jsonTableInfo.getBoolean(STR_JSON_RETURNROWINDEX);

            JSONArray jsonFieldArray = null;

            if(jsonFields != null)
                jsonFieldArray = jsonFields.getJSONArray(STR_JSON_FIELDS);

            JSONArray jsonWhereArray = null;

            if (jsonWhere != null)
                jsonWhereArray = jsonWhere.getJSONArray(STR_JSON_WHERE);

            // With no keys in limits, one row is returned starting at offset 0, and -1 is passed
            // as the requested record id. Each value is read as a string and parsed, so a
            // non-numeric value aborts the select with null.
            Integer nLimit = 1;
            Integer nOffset = 0;
            Integer nRequestedRecId = -1;

            JSONObject jsonLimitsInfo = null;

            if (jsonLimits != null)
                jsonLimitsInfo = jsonLimits.getJSONObject(STR_JSON_LIMITS);

            if (jsonLimitsInfo.has(STR_JSON_OFFSET))
                nOffset = Integer.parseInt(jsonLimitsInfo.getString(STR_JSON_OFFSET));

            if (jsonLimitsInfo.has(STR_JSON_LIMIT))
                nLimit = Integer.parseInt(jsonLimitsInfo.getString(STR_JSON_LIMIT));

            if (jsonLimitsInfo.has(STR_JSON_REQUESTEDRECID))
                nRequestedRecId = Integer.parseInt(jsonLimitsInfo.getString(STR_JSON_REQUESTEDRECID));

            JSONArray jsonSortArray = null;

            if(jsonSort != null && jsonSort.has(STR_JSON_SORT))
            {
                jsonSortArray = jsonSort.getJSONArray(STR_JSON_SORT);
            }

            PTS_DBFilterField.eFilterType eFilterType = PTS_DBFilterField.eFilterType.eftAnd;

            if (jsonWhere.has(STR_JSON_TYPE))
            {
                int nFilterType = Integer.parseInt(jsonWhere.getString(STR_JSON_TYPE));
                eFilterType = PTS_DBFilterField.eFilterType.fromInt(nFilterType);
            }

            // A live info element without a tpclive key is tolerated. The session select then
            // receives null live properties and the subscription id stays empty.
            if (jsonLiveInfo != null)
            {
                try
                {
                    jsonLiveInfoTPCLive = jsonLiveInfo.getJSONObject(STR_JSON_TPCLIVE);
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "_selectJSONArray: TPCLive properties not found in JSON element.");
                    jsonLiveInfoTPCLive = null;
                }
            }

            String strSubscriptionId = "";

            if(jsonLiveInfoTPCLive != null)
            {
                if(jsonLiveInfoTPCLive.has(STR_JSON_SUBID))
                    strSubscriptionId = jsonLiveInfoTPCLive.getString(STR_JSON_SUBID);
            }

            PTS_TPDB pDB = getTPDatabase();
            if( pDB != null )
            {
                pDB.setSubscriptionId(strSubscriptionId);

                // When both a name and a session index are supplied, the named-table select is
                // used and the live properties are not passed. Only the session select receives
                // them.
                if( strTableName.length() > 0 )
                {
                    jsonResult = pDB.selectData(strTableName, jsonFieldArray, jsonWhereArray, eFilterType, jsonSortArray, nOffset, nLimit, bCreate, bReturnRowIndex, nRequestedRecId);
                }
                else if( nSessionIndex >= 0 )
                {
                    jsonResult = pDB.selectSessionData(nSessionIndex, jsonFieldArray, jsonWhereArray, eFilterType, jsonSortArray, nOffset, nLimit, jsonLiveInfoTPCLive, bReturnRowIndex, nRequestedRecId);
                }
                else
                {
                    Log.d(STR_LOG_TAG, "_selectJSONArray: Unexpected result: Neither Session Index or Tablename supplied for SELECT request.");
                }

                // Adds {"table":{"currentoffset":n}} when the database result lacks a table key;
                // with offset 20 the caller gets currentoffset 20. This also makes an empty
                // non-null result non-empty, so _pluginSelect answers OK for it. A result that
                // already has a table key is left as it is.
                if (jsonResult != null && !jsonResult.has(STR_JSON_TABLE))
                {
                    //Return the current Offset
                    JSONObject jsonOffset = new JSONObject();
                    jsonOffset.put(STR_JSON_CURROFFSET, nOffset);

                    jsonResult.put(STR_JSON_TABLE, jsonOffset);
                }
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG,  "_selectJSONArray Exception: " + ex.getMessage());
        }

        return jsonResult;
    }

    /**
     * Takes [ {table}, element 1 (not read), {where}, optional {tpclive} ]. A table name takes
     * priority over a session index. Rows are always combined with AND, because the where object's
     * type key is not read here. Failures are logged and rethrown so _pluginDelete reports ERROR.
     */
    private void _deleteJSONArray(JSONArray JSONArray)
    {
        //JSON Object table, where, tpclive
        try
        {
            //Expected order
            JSONObject jsonTable = JSONArray.getJSONObject(0);
            JSONObject jsonWhere = JSONArray.getJSONObject(2);

            JSONObject jsonTPCLive = null;
            JSONObject jsonLiveInfoTPCLive = null;
            try
            {
                // There is no length check: on a three-element request getJSONObject(3) throws,
                // the exception is swallowed, and the delete proceeds without live settings.
                jsonTPCLive = JSONArray.getJSONObject(3);
            }
            catch (Exception exTpcLive)
            {
                //TPCLive element not found
            }

            JSONObject jsonTableInfo = jsonTable.getJSONObject(STR_JSON_TABLE);
            JSONArray jsonWhereArray = jsonWhere.getJSONArray(STR_JSON_WHERE);

            Boolean bLiveProject = false;

            if (jsonTPCLive != null)
            {
                jsonLiveInfoTPCLive = jsonTPCLive.getJSONObject(STR_JSON_TPCLIVE);
            }

            Integer nHostId = -1;
            Integer nProfileId = -1;
            String strLiveGridId = "";
            String strSubscriptionId = "";

            // Unlike post and update, each live key is read on its own, whether or not enabled is
            // present.
            if (jsonLiveInfoTPCLive != null)
            {
                if (jsonLiveInfoTPCLive.has(STR_JSON_ENABLED))
                    bLiveProject = Boolean.parseBoolean(jsonLiveInfoTPCLive.getString(STR_JSON_ENABLED));

                if (jsonLiveInfoTPCLive.has(STR_JSON_HOSTID))
                    nHostId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_HOSTID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_PROFILEID))
                    nProfileId = Integer.parseInt(jsonLiveInfoTPCLive.getString(STR_JSON_PROFILEID));

                if (jsonLiveInfoTPCLive.has(STR_JSON_LIVEGRIDID))
                    strLiveGridId = jsonLiveInfoTPCLive.getString(STR_JSON_LIVEGRIDID);

                if (jsonLiveInfoTPCLive.has(STR_JSON_SUBID))
                    strSubscriptionId = jsonLiveInfoTPCLive.getString(STR_JSON_SUBID);
            }

            Integer nRowIndex = -1;
            try
            {
                PTS_TPDB pTPDB = getTPDatabase();
                pTPDB.setSubscriptionId(strSubscriptionId);

                //Table Parameters
                if(jsonTableInfo.has(STR_JSON_NAME))
                {
                    //Table Name found- delete using Table Name
                    String strTableName = jsonTableInfo.getString(STR_JSON_NAME);

                    pTPDB.deleteData(strTableName, jsonWhereArray, PTS_DBFilterField.eFilterType.eftAnd);
                }
                else if(jsonTableInfo.has(STR_JSON_SESSIONINDEX))
                {
                    //Session Index found- delete using Session Index
                    Integer nSessionIndex = jsonTableInfo.getInt(STR_JSON_SESSIONINDEX);

                    // bykey defaults to false and is passed to deleteSessionData together with the
                    // live host, profile and grid values.
                    Boolean bByKey = false;

                    if(jsonTableInfo.has(STR_JSON_BYKEY))
                        bByKey = jsonTableInfo.getBoolean(STR_JSON_BYKEY);

                    pTPDB.deleteSessionData(nSessionIndex, jsonWhereArray, PTS_DBFilterField.eFilterType.eftAnd, bByKey, bLiveProject, nHostId, nProfileId, strLiveGridId);
                }
            }
            catch (Exception exJsonObject)
            {
                //Create the table named by Table Name if needed, then delete from it
                String strTableName = jsonTableInfo.getString(STR_JSON_NAME);

                PTS_TPDB pTPDB = getTPDatabase();
                pTPDB.setSubscriptionId(strSubscriptionId);
                pTPDB.createSessionTable(strTableName);
                pTPDB.deleteData(strTableName, jsonWhereArray, PTS_DBFilterField.eFilterType.eftAnd);
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_deleteJSONArray Exception: " + ex.getMessage());
            throw new RuntimeException(ex);
        }
    }

    /**
     * Reads the user object from element 0. tpcomurl_login, tpcomurl_logout, username, password,
     * useragent, teamid and accountid are required. Optional flags default to: project logins
     * true, login to account false, login required true, login with device id false, external auth
     * false, external auth id "", auth type -1. All values are stored on the shared user manager
     * before validateUser runs, so they persist for later calls. Returns that manager's result, or
     * null on any exception.
     */
    private JSONObject _validateUser(JSONArray jsonData)
    {
        try
        {
            int nArrayCount = jsonData.length();
            JSONObject jsonUserData = null;

            JSONObject jsonData1 = null;

            if (nArrayCount >= 1)
                jsonData1 = jsonData.getJSONObject(0);

            // With no first element, jsonUserData stays null. The first getString below then
            // throws, and the method returns null.
            if (jsonData1 != null)
                jsonUserData = jsonData1.getJSONObject(STR_JSON_USER);

            String strLoginUrl = jsonUserData.getString(STR_JSON_TPCOMURL_LOGIN);
            String strLogoutUrl = jsonUserData.getString(STR_JSON_TPCOMURL_LOGOUT);
            String strUsername = jsonUserData.getString(STR_JSON_USERNAME);
            String strPassword = jsonUserData.getString(STR_JSON_PASSWORD);
            String strUserAgent = jsonUserData.getString(STR_JSON_USERAGENT);
            String strTeamId = jsonUserData.getString(STR_JSON_TEAMID);
            String strAccountId = jsonUserData.getString(STR_JSON_ACCOUNTID);

            boolean bProjectEnabled = true;

            if (jsonUserData.has(STR_JSON_PROJLOGINENABLED))
            {
                bProjectEnabled = jsonUserData.getBoolean(STR_JSON_PROJLOGINENABLED);
            }

            boolean bTpAccount = false;

            if (jsonUserData.has(STR_JSON_LOGINTOTPACCOUNT))
            {
                bTpAccount = jsonUserData.getBoolean(STR_JSON_LOGINTOTPACCOUNT);
            }

            boolean bCheckForTpAccount = true;

            if(jsonUserData.has(STR_JSON_LOGINREQD))
                bCheckForTpAccount = jsonUserData.getBoolean(STR_JSON_LOGINREQD);

            boolean bLoginWithDeviceId = false;

            if (jsonUserData.has(STR_JSON_LOGINWITHDEVID))
            {
                bLoginWithDeviceId = jsonUserData.getBoolean(STR_JSON_LOGINWITHDEVID);
            }

            boolean bIsExternalAuthentication = false;
            if(jsonUserData.has(STR_JSON_EXTERNALAUTH))
                bIsExternalAuthentication = jsonUserData.getBoolean(STR_JSON_EXTERNALAUTH);

            String strExternalAuthenticationId = "";
            if(jsonUserData.has(STR_JSON_EXTERNALAUTHID))
                strExternalAuthenticationId = jsonUserData.getString(STR_JSON_EXTERNALAUTHID);

            // -1 is passed to ePTS_AuthenticationType.fromInt unchanged when loginauthtype is
            // absent.
            int preferedAuthenticationType = -1;
            if(jsonUserData.has(STR_JSON_LOGINAUTHTYPE))
                preferedAuthenticationType = jsonUserData.getInt(STR_JSON_LOGINAUTHTYPE);

            //Set user values
            getTPUserMgr().setLoginToTpComAccount(bTpAccount);
            getTPUserMgr().setTpComAccountId( strAccountId);
            getTPUserMgr().setTpComTeamId(strTeamId);
            getTPUserMgr().setProjectLoginsEnabled(bProjectEnabled);
            getTPUserMgr().setTPComLoginRequired(bCheckForTpAccount);
            getTPUserMgr().setTpComLoginUrl(strLoginUrl);
            getTPUserMgr().setTpComLogoutUrl(strLogoutUrl);
            getTPUserMgr().setLoginToTPComWithDeviceId(bLoginWithDeviceId);
            getTPUserMgr().setIsExternalAuthentication(bIsExternalAuthentication);
            getTPUserMgr().setExternalAuthId(strExternalAuthenticationId);
            getTPUserMgr().setUserAgent(strUserAgent);
            getTPUserMgr().setAuthenticationType(TPUserMgr.ePTS_AuthenticationType.fromInt(preferedAuthenticationType));

            return getTPUserMgr().validateUser(strUsername, strPassword);
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG,  "_validateUser Exception: " + ex.getMessage());
        }
        return null;
    }

    /**
     * Reads the importdata object. autoimport, archive, delimiter and sessionindex are required;
     * registered, customfile and fieldindex are optional. Without fieldindex it imports session
     * files into the session table; with it, one drop-down file goes into that field's drop-down
     * table. Returns {"filename": name} when the import reports success, and null on failure or
     * any exception.
     */
    private JSONObject _importData(JSONArray jsonData)
    {
        try
        {
            int nArrayCount = jsonData.length();

            JSONObject jsonData1 = null;

            if (nArrayCount >= 1)
            {
                jsonData1 = jsonData.getJSONObject(0);
            }

            JSONObject jsonImportData = null;

            if (jsonData1 != null)
            {
                jsonImportData = jsonData1.getJSONObject(STR_JSON_IMPORTDATA);
            }

            //Get Data from import JSONObject
            int nSessionIndex = -1;
            int nFieldIndex = -1;
            boolean bAutoImport;
            String strCustomFile = "";

            //Get parameter information
            bAutoImport = jsonImportData.getBoolean(STR_JSON_AUTOIMPORT);

            boolean bArchive;
            bArchive = jsonImportData.getBoolean(STR_JSON_ARCHIVE);

            boolean bRegistered = false;

            if(jsonImportData.has(STR_JSON_REGISTERED))
                bRegistered = jsonImportData.getBoolean(STR_JSON_REGISTERED);

            if(jsonImportData.has(STR_JSON_CUSTOMFILE))
                strCustomFile = jsonImportData.getString(STR_JSON_CUSTOMFILE);

            char cDelimiter;
            // The delimiter arrives as a JSON integer character code and is cast to char, so 9
            // becomes a tab and 44 a comma.
            cDelimiter = (char)jsonImportData.getInt(STR_JSON_DELIMITER);

            nSessionIndex = jsonImportData.getInt(STR_JSON_SESSIONINDEX);

            if(jsonImportData.has(STR_JSON_FIELDINDEX))
                nFieldIndex = jsonImportData.getInt(STR_JSON_FIELDINDEX);

            //Get REFERENCES TO Data Importer/Exporter
            PTS_ImporterExporter pImporterExporter = getDBImporterExporter();

            // Unregistered requests cap the rows at INT_TRIAL_MAXROWS; registered ones set -1.
            // _exportData never sets this value, so the shared instance keeps whatever the last
            // import set.
            if(bRegistered == false)
            {
                pImporterExporter.setMaxRowsToImportExport(INT_TRIAL_MAXROWS);
            }
            else if ( bRegistered == true)
            {
                pImporterExporter.setMaxRowsToImportExport(-1);
            }

            //Create Import directory if not exist
            File fImportPath = null;

            // The import folder is the app-specific external files directory plus the importer's
            // subfolder constant. getExternalFilesDir returns null when storage is unavailable;
            // the resulting exception makes this method return null.
            String strImportPath = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath() + PTS_ImporterExporter.STR_SUBDIR_FOLDERPATH_IMPORT;
            fImportPath = new File(strImportPath);

            // A folder that cannot be created ends the import with null. After a successful
            // creation a media-scan broadcast is sent for the new folder; a failure to send it is
            // only logged.
            if( !fImportPath.exists() )
            {
                if( !fImportPath.mkdirs() )
                {
                    Log.d(STR_LOG_TAG, "Failure creating dir: " + strImportPath);

                    return null;
                }
                else
                {
                    try
                    {
                        Uri uriDocuments = Uri.fromFile(fImportPath);

                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriDocuments);

                        cordova.getActivity().sendBroadcast(scanIntent);

                        Log.d(STR_LOG_TAG, "_importData - Refresh media.");
                    }
                    catch (Exception exBroadcast)
                    {
                        Log.d(STR_LOG_TAG, "_importData Broadcast Exception: " + exBroadcast.getMessage());
                    }

                }
            }

            //Determine filename and import
            boolean bRet = false;
            String strFileName = "";

            // Example: session index 0 gives the pattern S01_data.*, or S01_data_auto.txt with
            // autoimport. The name is matched as a case-insensitive regular expression, so
            // S01_data.* accepts any file whose name starts with S01_data, including
            // S01_data_auto.txt.
            if(nFieldIndex == -1)
            {
                strFileName = String.format(STR_FORMATTER_SESSIONIMPORT_FILENAME,(nSessionIndex + 1));

                if(bAutoImport)
                    strFileName = String.format(STR_FORMATTER_AUTOSESSIONIMPORT_FILENAME, (nSessionIndex + 1));

                String strImportFileName = strImportPath + strFileName;

                // The custom file is appended to the external storage root as plain text. It must
                // start with a path separator: "x.txt" on a root of /storage/emulated/0 gives
                // /storage/emulated/0x.txt, which fails the containment check below.
                if(strCustomFile.length() > 0)
                    strImportFileName = Environment.getExternalStorageDirectory() + strCustomFile;

                final String sFileMatch = strFileName;
                FilenameFilter sessionFilter = new FilenameFilter()
                {
                    @Override
                    public boolean accept(File dir, String name)
                    {
                        return name.matches("(?i:" + sFileMatch + ")");
                    }
                };

                // listFiles returns null when the folder cannot be listed. In that case the loop
                // below throws and the method returns null.
                File[] importFiles = fImportPath.listFiles(sessionFilter);
                String strTableName = PTS_TPDB._getSessionTableName(nSessionIndex, false, null);

                //Import to Session
                pImporterExporter.setArchiveAfterImport(bArchive);
                pImporterExporter.setDelimiter(cDelimiter);

                if (strCustomFile.length() > 0)
                {
                    // A custom file is imported only if its canonical path lies under the external
                    // storage root. Otherwise the import is skipped, bRet stays false, and the
                    // method returns null.
                    if (_isWithinDir(Environment.getExternalStorageDirectory(), new File(strImportFileName)))
                    {
                        bRet = pImporterExporter.importFromFile(strImportFileName, strTableName);
                    }
                    else
                    {
                        Log.d(STR_LOG_TAG, "_importData: Import file outside of external storage: " + strCustomFile);
                    }
                }
                else
                {
                    // Every matching file is imported into the same session table. bRet keeps only
                    // the last file's result, and no matching files leaves it false.
                    for (File importFile : importFiles)
                    {
                        bRet = pImporterExporter.importFromFile(importFile.getAbsolutePath(), strTableName);
                    }
                }
            }
            else
            {
                // Example: session index 1 and field index 0 give S02F01.txt, or S02F01_auto.txt
                // with autoimport. This exact path inside the import folder is used; no pattern
                // matching and no custom file.
                strFileName = String.format(STR_FORMATTER_DDIMPORT_FILENAME,(nSessionIndex + 1),(nFieldIndex + 1));

                if(bAutoImport)
                    strFileName = String.format(STR_FORMATTER_AUTODDIMPORT_FILENAME,(nSessionIndex + 1),(nFieldIndex + 1));

                String strImportFileName = strImportPath + strFileName;
                String strTableName = PTS_TPDB._getSessionDropDownTableName(nSessionIndex, nFieldIndex, false);

                //import from file using table name as target
                pImporterExporter.setArchiveAfterImport(bArchive);
                pImporterExporter.setDelimiter(cDelimiter);

                bRet = pImporterExporter.importDropDownFromFile(strImportFileName, strTableName);
            }

            //Provide return status whether import was successful
            JSONObject jsonResult = null;

            // The reported filename is strFileName as built above, which for a non-auto session
            // import is the pattern text such as S01_data.*. It is never the path of a matched or
            // custom file.
            if (bRet)
            {
                jsonResult = new JSONObject();
                jsonResult.put(STR_JSON_FILENAME, strFileName);
            }

            return jsonResult;
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_importData Exception: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Reads [ {exportdata}, optional {fields}, optional {where} ]. sessionindex, appendtoexisting,
     * fieldnamesinheader, deleteafterexport, respectfilterfordelete, wrapinquotes and fileformat
     * are required keys. It builds the file name and folder, checks both lie under the base
     * directory, creates the folder, and removes an old file unless appending. It then configures
     * the shared exporter, exports, optionally deletes the exported rows, and returns {"filename":
     * name}, or null on any failure.
     */
    private JSONObject _exportData(JSONArray jsonData)
    {
        try
        {
            JSONObject jsonData1 = null;
            JSONObject jsonData2 = null;
            JSONObject jsonData3 = null;

            if(jsonData.length() >= 1)
                jsonData1 = jsonData.getJSONObject(0);

            if(jsonData.length() >= 2)
                jsonData2 = jsonData.getJSONObject(1);

            if(jsonData.length() >= 3)
                jsonData3 = jsonData.getJSONObject(2);


            JSONObject jsonExportData = null;

            if (jsonData1 != null)
                jsonExportData = jsonData1.getJSONObject(STR_JSON_EXPORTDATA);

            //Get Data from json export element
            JSONArray jsonFields = null;
            JSONArray jsonWhereArray = null;

            if(jsonData2 != null)
                jsonFields = jsonData2.getJSONArray(STR_JSON_FIELDS);

            if(jsonData3 != null)
                jsonWhereArray = jsonData3.getJSONArray(STR_JSON_WHERE);


            //Get parameter information
            int nSessionIndex;
            nSessionIndex = jsonExportData.getInt(STR_JSON_SESSIONINDEX);

            boolean bAppend;
            bAppend = jsonExportData.getBoolean(STR_JSON_APPENDTOEXISTING);

            boolean bFieldNamesInHeader;
            bFieldNamesInHeader = jsonExportData.getBoolean(STR_JSON_FIELDNAMESINHEADER);

            boolean bDeleteAfterExport = jsonExportData.getBoolean(STR_JSON_DELETEAFTEREXPORT);

            boolean bRespectFilterOnDelete = jsonExportData.getBoolean(STR_JSON_RESPECTFILTERFORDELETE);

            boolean bWrapFieldInQuotes = jsonExportData.getBoolean(STR_JSON_WRAPINQUOTES);

            PTS_ImporterExporter.ePTS_FileFormat eFileFormat;
            eFileFormat = PTS_ImporterExporter.ePTS_FileFormat.eDelimited;


            // Default base name with a one-based index, for example session index 4 gives
            // S05_data. An extension is appended further down.
            String strFileName = String.format(STR_FORMATTER_SESSIONEXPORT_FILENAME_NOEXT,(nSessionIndex + 1));

            char cDelimiter;
            String strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;

            //Create output directory if not exist
            File fExportPath = null;

            File fExportBase = cordova.getActivity().getExternalFilesDir(null);
            String strExportPath = fExportBase.getAbsolutePath() + PTS_ImporterExporter.STR_SUBDIR_FOLDERPATH_EXPORT;

            boolean bNameContainsExtension = false;
            boolean bExplicitExtension = false;
            String strExplicitExtension = "";

            // A supplied name starting with a dot becomes the extension of the default name, so
            // ".csv" for session 4 gives S05_data.csv. Any other non-empty name replaces the whole
            // default name, extension included, in the step after the extension is chosen.
            if(jsonExportData.has(STR_JSON_FILENAME))
            {
                //Use Supplied Filename
                if (jsonExportData.getString(STR_JSON_FILENAME) != null && jsonExportData.getString(STR_JSON_FILENAME).length() > 0)
                {
                    String strSuppliedName = jsonExportData.getString(STR_JSON_FILENAME);

                    if(strSuppliedName.startsWith("."))
                    {
                        /* If filename starts with dot(.), use it as the extension of the default name */
                        bExplicitExtension = true;
                        strExplicitExtension = strSuppliedName;
                    }
                    else
                    {
                        bNameContainsExtension = true;
                    }
                }
            }

            // A custom path switches the base to the external storage root and appends the path as
            // plain text, so it needs a leading separator to land inside the root.
            if(jsonExportData.has(STR_JSON_CUSTOMPATH))
            {
                //Use Supplied Path
                if (jsonExportData.getString(STR_JSON_CUSTOMPATH) != null && jsonExportData.getString(STR_JSON_CUSTOMPATH).length() > 0)
                {
                    fExportBase = Environment.getExternalStorageDirectory();
                    strExportPath = Environment.getExternalStorageDirectory() + jsonExportData.getString(STR_JSON_CUSTOMPATH);
                }
            }

            // Format names are matched ignoring case. Tab gives a tab; Comma gives a comma and
            // forces quoting on; CommaNoQuotes gives a comma and keeps wrapinquotes as sent;
            // FixedWidth, Xml and Html set their file format with a comma delimiter; anything else
            // falls back to tab-delimited .txt. For example "xml" for session 0 with no filename
            // gives S01_data.xml.
            String strFileFormat = jsonExportData.getString(STR_JSON_FILEFORMAT);

            if(strFileFormat.equalsIgnoreCase("Tab"))
            {
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;
                cDelimiter = '\t';
            }
            else if(strFileFormat.equalsIgnoreCase("Comma"))
            {
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;
                cDelimiter = ',';

                /* Always use quotes for comma delimited files */
                bWrapFieldInQuotes = true;
            }
            else if(strFileFormat.equalsIgnoreCase("CommaNoQuotes"))
            {
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;
                cDelimiter = ',';
            }
            else if(strFileFormat.equalsIgnoreCase("FixedWidth"))
            {
                eFileFormat = PTS_ImporterExporter.ePTS_FileFormat.eFixedWidth;
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;
                cDelimiter = ',';
            }
            else if(strFileFormat.equalsIgnoreCase("Xml"))
            {
                eFileFormat = PTS_ImporterExporter.ePTS_FileFormat.eXml;
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_XML;
                cDelimiter = ',';
            }
            else if(strFileFormat.equalsIgnoreCase("Html"))
            {
                eFileFormat = PTS_ImporterExporter.ePTS_FileFormat.eHtml;
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_HTML;
                cDelimiter = ',';
            }
            else
            {
                strExtension = STR_FORMATTER_SESSIONEXPORT_EXT_TXT;
                cDelimiter = '\t';
            }

            // The extension is chosen before the full-name override below. A supplied name such as
            // out.csv therefore ends up as written, with no format extension added.
            if (bExplicitExtension)
            {
                //Use the extension supplied by the user
                strFileName += strExplicitExtension;
            }
            else
            {
                /* Use the extension based on file format as extension supplied by user was either blank or does not contain extension */
                strFileName += strExtension;
            }

            if (bNameContainsExtension)
            {
                strFileName = jsonExportData.getString(STR_JSON_FILENAME);
            }

            // Both the folder and the final file are canonicalised and must lie within
            // fExportBase, which is the app files directory, or the storage root when a custom
            // path was given. A name that resolves outside that base makes the method return null
            // before any folder is created or file touched.
            if (!_isWithinDir(fExportBase, new File(strExportPath)) || !_isWithinDir(fExportBase, new File(strExportPath + strFileName)))
            {
                Log.d(STR_LOG_TAG, "_exportData: Export file outside of base dir: " + strExportPath + strFileName);

                return null;
            }

            fExportPath = new File(strExportPath);

            // After creating the folder, a media-scan broadcast is sent for the external storage
            // root rather than the new folder. A failure to send it is only logged.
            if( !fExportPath.exists() )
            {
                if( !fExportPath.mkdirs())
                {
                    Log.d(STR_LOG_TAG, "Failure creating dir: " + strExportPath);

                    return null;
                }
                else
                {
                    try
                    {
                        //Request a media scan of external storage
                        Uri uri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        cordova.getActivity().sendBroadcast(i);
                    }
                    catch (Exception exBroadcast)
                    {
                        Log.d(STR_LOG_TAG, "_exportData Broadcast Exception: " + exBroadcast.getMessage());
                    }
                }
            }

            String strFullPath = strExportPath + strFileName;

            //If not append to existing
            if(!bAppend)
            {
                File fileName = new File(strFullPath);

                if(fileName.exists())
                    fileName.delete();
            }

            //Export
            PTS_ImporterExporter pExporter = getDBImporterExporter();

            pExporter.setDelimiter(cDelimiter);
            pExporter.setWrapInQuotes(bWrapFieldInQuotes);
            pExporter.setFileFormat(eFileFormat);
            pExporter.setAppendToExisting(bAppend);

            boolean bRet = pExporter.exportToFile(strFullPath, nSessionIndex, jsonFields, jsonWhereArray, bFieldNamesInHeader);

            // Rows are deleted only when the export reported success. The delete uses a newly
            // constructed PTS_TPDB rather than the shared instance. With respectfilterfordelete it
            // reuses the export's where array with AND; otherwise it passes a null where array.
            if(bRet && bDeleteAfterExport)
            {
                /* Session delete requested - */
                PTS_TPDB pDB = new PTS_TPDB(cordova);

                if(bRespectFilterOnDelete)
                {
                    /* DELETE with FILTER */
                    pDB.deleteSessionData(nSessionIndex, jsonWhereArray, PTS_DBFilterField.eFilterType.eftAnd, false, false, -1, -1, null);
                }
                else
                {
                    /* DELETE ALL */
                    pDB.deleteSessionData(nSessionIndex, null, PTS_DBFilterField.eFilterType.eftAnd, false, false, -1, -1, null);
                }
            }

            JSONObject jsonResult = null;

            // The returned filename is the final name without the folder path.
            if (bRet)
            {
                jsonResult = new JSONObject();
                jsonResult.put(STR_JSON_FILENAME, strFileName);
            }

            return jsonResult;
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_exportData Exception: " + ex.getMessage());
        }

        return null;
    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. A
     * separator is added to the base so that /a/bc is not taken as inside /a/b. The second test
     * accepts the base itself: /a/b plus a separator equals /a/b/. Canonicalisation can throw
     * IOException, which the callers' catch blocks turn into a null result.
     */
    private static boolean _isWithinDir(File fBaseDir, File fTarget) throws IOException
    {
        String strBase = fBaseDir.getCanonicalPath();
        String strTarget = fTarget.getCanonicalPath();

        if (!strBase.endsWith(File.separator))
            strBase += File.separator;

        return strTarget.startsWith(strBase) || (strTarget + File.separator).equals(strBase);
    }

    /**
     * Reads the "sql" key from the first argument object and returns the database's string result.
     * With no first element nothing runs and an empty string is sent as OK. A failure sends ERROR
     * and returns at once, so only one result is sent.
     */
    private void _pluginExecuteSql(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable()
        {
            public void run()
            {

                String strReturn = "";
                JSONObject jsonSqlData = null;

                try
                {
                    if (jsonData.length() >= 1)
                        jsonSqlData = jsonData.getJSONObject(0);

                    if(jsonSqlData != null )
                    {
                        //Parameters
                        String strSql = jsonSqlData.getString("sql");

                        PTS_TPDB pTPDB = getTPDatabase();
                        strReturn = pTPDB.executeCustomSql(strSql);
                    }
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "_pluginExecuteSql: Exception:: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                    return;
                }

                try
                {
                    // A null result from executeCustomSql is sent as an empty string, so the
                    // caller always gets a string payload on success.
                    if (strReturn != null)
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, strReturn));
                    }
                    else
                    {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                    }
                }
                catch (Exception ex)
                {
                    Log.d(STR_LOG_TAG, "TPDB_Plugin._pluginInit: Exception: " + ex.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
                }
            }
        });
    }

    /**
     * Takes the top-level array [ {table}, {where}, optional {tpclive} ], where the table object
     * must contain sessionindex. An empty array returns 0. A missing second element makes the type
     * lookup throw, giving -1. Live keys are read independently of enabled. Returns the filtered
     * session row count, or -1 after any caught exception.
     */
    private int _getRecordCount(JSONArray jsonData)
    {
        int nRet = -1;
        JSONObject jsonData1 = null;
        JSONObject jsonData2 = null;
        JSONObject jsonData3 = null;
        JSONArray jsonWhereArray = null;

        try
        {
            if(jsonData.length() >= 1)
                jsonData1 = jsonData.getJSONObject(0);

            if(jsonData1 == null)
                return 0;

            if(jsonData.length() >= 2)
                jsonData2 = jsonData.getJSONObject(1);

            if(jsonData.length() >= 3)
                jsonData3 = jsonData.getJSONObject(2);

            JSONObject jsonTable = jsonData1.getJSONObject(STR_JSON_TABLE);

            int nSessionIndex = -1;

            nSessionIndex = Integer.parseInt(jsonTable.getString(STR_JSON_SESSIONINDEX));

            if(jsonData2 != null)
                jsonWhereArray = jsonData2.getJSONArray(STR_JSON_WHERE);

            PTS_DBFilterField.eFilterType eFilterType = PTS_DBFilterField.eFilterType.eftAnd;

            if (jsonData2.has(STR_JSON_TYPE))
            {
                int nFilterType = Integer.parseInt(jsonData2.getString(STR_JSON_TYPE));
                eFilterType = PTS_DBFilterField.eFilterType.fromInt(nFilterType);
            }

            Boolean bLiveProjectEnabled = false;
            String strSubscriptionId = "";
            int nHostId = -1;
            int nProfileId = -1;
            String strLiveGridId = "";

            /* Get Live Project Info if available */
            if(jsonData3 != null)
            {
                // A third element without a tpclive key makes getJSONObject throw, and the count
                // becomes -1.
                JSONObject jsonTpcLive = jsonData3.getJSONObject(STR_JSON_TPCLIVE);

                if (jsonTpcLive != null)
                {
                    if (jsonTpcLive.has(STR_JSON_ENABLED))
                        bLiveProjectEnabled = Boolean.parseBoolean(jsonTpcLive.getString(STR_JSON_ENABLED));

                    if(jsonTpcLive.has(STR_JSON_HOSTID))
                        nHostId = Integer.parseInt(jsonTpcLive.getString(STR_JSON_HOSTID));

                    if(jsonTpcLive.has(STR_JSON_PROFILEID))
                        nProfileId = Integer.parseInt(jsonTpcLive.getString(STR_JSON_PROFILEID));

                    if(jsonTpcLive.has(STR_JSON_LIVEGRIDID))
                        strLiveGridId = jsonTpcLive.getString(STR_JSON_LIVEGRIDID);

                    if(jsonTpcLive.has(STR_JSON_SUBID))
                        strSubscriptionId = jsonTpcLive.getString(STR_JSON_SUBID);
                }
            }

            PTS_TPDB pTPDB = getTPDatabase();
            pTPDB.setSubscriptionId(strSubscriptionId);
            nRet = pTPDB.getSessionRecordCount(nSessionIndex, jsonWhereArray, eFilterType, bLiveProjectEnabled, nHostId, nProfileId, strLiveGridId);
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_getRecordCount: Exception:: " + ex.getMessage());
        }

        return nRet;
    }

    /**
     * Returns the session table name built by _getSessionTableName for the given sessionindex. It
     * returns an empty string when there is no first element, no sessionindex, or any exception.
     */
    private String _getTableName(JSONArray jsonData)
    {
        String strTable = "";
        JSONObject jsonData1 = null;

        try
        {
            Integer nSessionIndex = -1;

            if(jsonData.length() >= 1)
                jsonData1 = jsonData.getJSONObject(0);

            if(jsonData1 == null)
                return "";

            JSONObject jsonTable = jsonData1.getJSONObject(STR_JSON_TABLE);

            if(jsonTable == null)
                return "";

            if( jsonTable.has(STR_JSON_SESSIONINDEX))
            {
                nSessionIndex = Integer.parseInt(jsonTable.getString(STR_JSON_SESSIONINDEX));
                strTable = PTS_TPDB._getSessionTableName(nSessionIndex, false, null);
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_getTableName: Exception:: " + ex.getMessage());
        }

        return strTable;
    }

    /**
     * Example: {"table":{"sessionindex":"3","incrementamount":"5"}} calls getNextRecId(3, 5).
     * incrementamount defaults to 1. Returns 0 when there is no first element or no sessionindex,
     * and -1 when parsing or the database call throws.
     */
    private long _getLastRecId(JSONArray jsonData)
    {
        long nRet = -1;
        JSONObject jsonData1 = null;

        try
        {
            if(jsonData.length() >= 1)
                jsonData1 = jsonData.getJSONObject(0);

            if(jsonData1 == null)
                return 0;

            JSONObject jsonTable = jsonData1.getJSONObject(STR_JSON_TABLE);

            if(jsonTable == null)
                return 0;

            Integer nSessionIndex = -1;

            nRet = 0;

            if( jsonTable.has(STR_JSON_SESSIONINDEX))
            {
                nSessionIndex = Integer.parseInt(jsonTable.getString(STR_JSON_SESSIONINDEX));
                int nIncrementAmount = 1;

                if(jsonTable.has("incrementamount"))
                    nIncrementAmount = Integer.parseInt(jsonTable.getString("incrementamount"));

                nRet = getTPDatabase().getNextRecId(nSessionIndex, nIncrementAmount);
            }
        }
        catch (Exception ex)
        {
            nRet = -1;

            Log.d(STR_LOG_TAG, "_getLastRecId: Exception:: " + ex.getMessage());
        }

        return nRet;
    }

    /**
     * Returns the database's live connection status object, or null when the call throws.
     * _pluginLiveStatus turns a null into an ERROR reply.
     */
    private JSONObject _getCurrentTPCLiveStatus()
    {
        JSONObject jsonStatus = null;

        try
        {
            if (getTPDatabase() != null)
            {
                jsonStatus = getTPDatabase().getTPCLiveConnectionStatus();
            }
        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG, "_getCurrentTPCLiveStatus: Exception: " + ex.getMessage());
        }

        return jsonStatus;
    }
}
