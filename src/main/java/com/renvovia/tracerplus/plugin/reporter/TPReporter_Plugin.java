/*
 * Exposes report printing and messaging to a Cordova web app. execute routes the "init", "print"
 * and "message" actions to tasks on Cordova's thread pool. Each print or message task builds a
 * fresh report formatter and reads its settings from a positional JSON array. It then queries rows
 * from a session or a named table, renders them, and sends the text to a TCP/IP or Bluetooth
 * printer or hands it to email or SMS. The formatter, sender kind, printer connection type and
 * message type live in instance fields that each task overwrites, and a static callback context
 * carries later message events back to JavaScript.
 */
package com.renvovia.tracerplus.plugin.reporter;

import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.renvovia.pts.tracerplus.reporting.PTS_ReportFormat;
import com.renvovia.pts.tracerplus.reporting.PTS_ReportFormat_Message;
import com.renvovia.pts.tracerplus.reporting.PTS_iReportSendEvent;
import com.midanor.io.PTS_BTClient;
import com.midanor.io.PTS_SocketClient;
import com.midanor.lib.general.PTS_GenLib;
import com.midanor.tpconnect.TPC_SyncMgr;
import com.midanor.tracerplus.plugin.device.PTS_Device;
import com.midanor.tracerplus.plugin.device.TPDevice_Plugin;
import com.midanor.tracerplus.plugin.device.peripheral.PTS_DevicePeripheral_BTPrinter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own report-send listener, but HandleReportEvent below takes no action on the events
 * it receives.
 */
public class TPReporter_Plugin extends CordovaPlugin implements PTS_iReportSendEvent {
    static String STR_LOG_TAG = "TPReporter_Plugin";
    /**
     * Sender kinds stored in m_nDeviceType; they decide whether settings come from the printer or
     * the message object, and where the rendered text goes.
     */
    static int INT_REPORT_SENDER_PRINT   = 0x00;
    static int INT_REPORT_SENDER_MESSAGE = 0x01;

    /**
     * Keys read from the objects of the positional request array. STR_JSON_TYPE is the filter join
     * type inside the where object, while STR_JSON_MSGTYPE shares the same text but is read from
     * the message object.
     */
    static String STR_JSON_TABLE           = "table";
    static String STR_JSON_NAME            = "name";
    static String STR_JSON_CREATE          = "create";
    static String STR_JSON_FIELDS          = "fields";
    static String STR_JSON_WHERE           = "where";
    static String STR_JSON_LIMITS          = "limits";
    static String STR_JSON_OFFSET          = "offset";
    static String STR_JSON_LIMIT           = "limit";
    static String STR_JSON_SORT            = "sort";
    static String STR_JSON_FIELD           = "field";
    static String STR_JSON_ORDER           = "order";
    static String STR_JSON_TYPE            = "type";

    /**
     * Keys of the printer and message objects; both branches read "systemfolder" and "report" and
     * join them into the template path.
     */
    static String STR_JSON_PRINTER         = "printer";
    static String STR_JSON_SYSFOLDER       = "systemfolder";
    static String STR_JSON_REPORT          = "report";
    static String STR_JSON_IP              = "ipaddr";
    static String STR_JSON_PORT            = "port";
    static String STR_JSON_CONNTYPE        = "conntype";
    static String STR_JSON_BTPAIRNAME      = "btpairname";
    static String STR_JSON_REGISTERED      = "registered";

    static String STR_JSON_MESSAGE         = "message";
    static String STR_JSON_MSGTYPE         = "type";
    static String STR_JSON_ACCOUNT         = "account";
    static String STR_JSON_RECIPIENTS      = "recipients";
    static String STR_JSON_ASATTACHMENT    = "asattachment";
    static String STR_JSON_ATTACHMENTFILENAME = "attchfilename";
    static String STR_JSON_SUBJECT         = "subject";
    static String STR_JSON_TPCLIVE         = "tpclive";
    static String STR_JSON_SIDX            = "sessionindex";

    /**
     * Key and value of the only event posted on the message callback, sent from onActivityResult.
     */
    static String STR_JSON_EVENT           = "EVENT";
    static String STR_JSON_EVENT_ACTION    = "MESSAGE SENT";

    /**
     * Static callback for message events, set by each "message" action. Because it is static, the
     * latest registration across all instances receives every event, and while it is null events
     * are dropped.
     */
    private static CallbackContext m_cmCallbackContext;

    /**
     * Action names are compared case-insensitively in execute, so "PRINT" and "print" both match.
     */
    static String STR_PLUGINACTION_INIT     = "init";
    static String STR_PLUGIN_COMMAND_PRINT  = "print";
    static String STR_PLUGIN_COMMAND_MSG    = "message";

    /**
     * Created lazily by getTPDatabase on first use and reused after that, so read it through that
     * getter rather than directly.
     */
    public PTS_TPDB m_pTPDatabase = null;

    /**
     * Printer connection codes matched against the request's "conntype". Only TCPIP and BT have
     * send branches, so RS232 or any other code renders the report but transmits nothing.
     */
    static int INT_CONNTYPE_RS232  = 0x00;
    static int INT_CONNTYPE_TCPIP  = 0x01;
    static int INT_CONNTYPE_BT     = 0x02;

    /**
     * Message type codes; email is matched exactly and every other value takes the SMS path.
     */
    static int INT_MSGTYPE_EMAIL   = 0x00;
    static int INT_MSGTYPE_SMS     = 0x01;

    /**
     * Formatter for the request being processed. It is replaced at the start of each print or
     * message task and kept afterwards so _cleanup can reach its attachment list.
     */
    private PTS_ReportFormat m_pReport = null;
    /**
     * Read by _doSendReport to pick the settings object and the send path; each task sets it
     * before calling that method.
     */
    private int m_nDeviceType = INT_REPORT_SENDER_PRINT;
    /**
     * These defaults hold only until a request supplies "conntype" or "type". A value set by one
     * request persists into later requests that omit the key.
     */
    private int m_nPrinterConnType = INT_CONNTYPE_TCPIP;
    private int m_nMessageType = INT_MSGTYPE_EMAIL;

    /**
     * Returns the shared database helper, constructing it with the Cordova interface the first
     * time it is requested.
     */
    public PTS_TPDB getTPDatabase() {
        if (m_pTPDatabase == null)
            m_pTPDatabase = new PTS_TPDB(cordova);
        return m_pTPDatabase;
    }

    /**
     * Looks up the device plugin by its registered service name and asks it for the Bluetooth
     * printer peripheral. It returns null when the plugin, its device or the peripheral is absent,
     * and any exception (including a failed cast) is swallowed and also yields null. Callers then
     * open their own Bluetooth connection.
     */
    protected PTS_DevicePeripheral_BTPrinter getConnectedBTPeripheral() {
        PTS_DevicePeripheral_BTPrinter btPeripheral = null;
        try {
            TPDevice_Plugin plugin = (TPDevice_Plugin)(webView.getPluginManager().getPlugin("TPDevice_Plugin"));
            if (plugin != null ) {
                PTS_Device pTPDPlugin = plugin.getDevice();
                if (pTPDPlugin != null)
                    btPeripheral = pTPDPlugin.getBTPrinterPeripheral();
            }
        }
        catch(Exception ignored) {}
        return btPeripheral;
    }

    /**
     * Dispatches a JavaScript call; the work runs asynchronously, so the return value only tells
     * Cordova whether the action was recognised. Returning false for an unknown action lets
     * Cordova report an invalid action. Exceptions thrown during dispatch are sent as ERROR
     * results, yet the method still returns true.
     */
    @Override
    public boolean execute(final String strAction, final JSONArray jsonData, final CallbackContext pContext) {
        boolean blnReturn = true;
        try {
            // Initialize pluggin
            if (strAction.equalsIgnoreCase(STR_PLUGINACTION_INIT)) {
                this._pluginInit(jsonData,pContext);
            }
            else if (strAction.equalsIgnoreCase(STR_PLUGIN_COMMAND_PRINT)) {
                this._pluginPrint(jsonData,pContext);
            }
            // Message
            else if (strAction.equalsIgnoreCase(STR_PLUGIN_COMMAND_MSG)) {
                // Registration comes first: it stores this context as the message-event channel
                // and keeps it open with NO_RESULT. Both the ERROR a task may send and the later
                // sent event then reach the same JavaScript callback.
                this.registerMsgCallback(pContext);
                this._pluginMsg(jsonData,pContext);
            }
            else {
                Log.d(STR_LOG_TAG,"Invalid Command received.");
                blnReturn = false;
            }
        }
        catch(Exception e) {
            Log.d(STR_LOG_TAG, "TPReporter_Plugin.execute: Exception: " + e.getMessage());
            pContext.sendPluginResult(new  PluginResult(PluginResult.Status.ERROR,e.getMessage()));
        }
        return blnReturn;
    }

    /**
     * Cordova calls this when an activity started for this plugin returns. It ignores the request
     * code, result code and intent, and always posts {"EVENT":"MESSAGE SENT"} to the registered
     * message callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        JSONObject json = new JSONObject();
        try {
            json.put(STR_JSON_EVENT,STR_JSON_EVENT_ACTION);
        } catch (JSONException e) {
            return;
        }
        // sendJavascript drops the event if no message callback is registered.
        this.sendJavascript(json);
    }

    /**
     * Posts an OK result carrying the JSON to the stored message callback. keepCallback leaves
     * that callback open, so several events can arrive over one registration.
     */
    public static void sendJavascript(JSONObject json) {
        if (m_cmCallbackContext == null)
            return;

        PluginResult  pr =  new PluginResult(PluginResult.Status.OK, json);
        pr.setKeepCallback(true);
        m_cmCallbackContext.sendPluginResult(pr);
    }

    /**
     * Stores the context as the message channel and sends NO_RESULT with keepCallback, so
     * JavaScript keeps its callback alive without receiving a value yet. Returns false and sends
     * an error only if sending that placeholder throws.
     */
    public boolean registerMsgCallback(CallbackContext pContext) {
        try {
            this.m_cmCallbackContext = pContext;
            PluginResult pr =  new PluginResult(PluginResult.Status.NO_RESULT);
            pr.setKeepCallback(true);
            pContext.sendPluginResult(pr);
            return true;
        }
        catch(Exception e) {
            pContext.error(e.getMessage());
            return false;
        }
    }

    /**
     * Clears the message channel; sendJavascript then discards events until another "message"
     * action registers a new context.
     */
    protected void _unRegisterScanCallback() {
        m_cmCallbackContext = null;
    }

    /**
     * Runs initialisation off the web view thread. Data element 0 must be the settings array
     * passed to _initReporter, and the OK result carries the number 0.
     */
    private void _pluginInit(final JSONArray jsonData, final CallbackContext pContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    // Deletes the previous report's attachment files first, so files from earlier
                    // messages do not pile up between inits.
                    _cleanup();
                    _initReporter(jsonData.getJSONArray(0));
                    // _initReporter logs and swallows its own failures, so OK is sent even when
                    // part of the settings could not be applied. Only a missing or non-array
                    // element 0 reaches the catch below.
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
                }
                catch (Exception e) {
                    android.util.Log.d(STR_LOG_TAG, "TPReporter_Plugin._pluginInit: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
                    return;
                }
            }
        });
    }

    /**
     * Builds a print formatter, then renders and sends the report on the thread pool. Success
     * sends OK carrying true; when _doSendReport returns false, for example because the query
     * found no rows, a bare ERROR is sent.
     */
    private void _pluginPrint(final JSONArray jsonData, final CallbackContext pContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    m_pReport = new PTS_ReportFormat(cordova);
                    // getReporterPlugin is used because inside the anonymous Runnable "this"
                    // refers to the Runnable, not the plugin.
                    m_pReport.addReportSendEventListener(getReporterPlugin());
                    // Must be set before _doSendReport, which reads it to choose the printer
                    // settings and the printer send path.
                    m_nDeviceType = INT_REPORT_SENDER_PRINT;

                    Boolean blnPrinted = _doSendReport((JSONArray)jsonData.get(0));
                    if (blnPrinted) {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, blnPrinted));
                    }
                    else {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
                catch (Exception e) {
                    android.util.Log.d(STR_LOG_TAG, "TPReporter_Plugin._pluginPrint: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
                }
                
            }
        });
    }

    /**
     * Same flow as printing, but with the message formatter. Success sends nothing on this context
     * here; the only success signal is the event that onActivityResult later posts on the same,
     * already registered callback.
     */
    private void _pluginMsg(final JSONArray jsonData, final CallbackContext pContext) {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    m_pReport = new PTS_ReportFormat_Message(cordova);
                    m_pReport.addReportSendEventListener(getReporterPlugin());
                    m_nDeviceType = INT_REPORT_SENDER_MESSAGE;

                    Boolean blnSent = _doSendReport((JSONArray)jsonData.get(0));
                    if (!blnSent) {
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }
                catch (Exception e) {
                    android.util.Log.d(STR_LOG_TAG, "TPReporter_Plugin._pluginMsg: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR,e.getMessage()));
                }
            }
        });
    }

    /**
     * Applies the init settings: element 0 configures the device manager, element 1 the live-sync
     * hosts and element 3 the sync session, while element 2 is not read. Any exception, including
     * a missing element, is only logged.
     */
    private void _initReporter(JSONArray jsonArray) {
        try {
            PTS_TPDB pTPDB = this.getTPDatabase();

            // Device Manager
            JSONObject jsonDevice = jsonArray.getJSONObject(0);

            // TPCLive: hosts
            JSONObject jsonHosts = jsonArray.getJSONObject(1);

            // TPCLive: Sync Session Manager
            JSONObject jsonSessionSync = jsonArray.getJSONObject(3);

            if (pTPDB != null) {
                // Initialize device manager from params passed in from js.
                pTPDB.getTPDeviceMgr().initFromJSON(jsonDevice);
            }

            // When no sync manager is returned, the host and session settings are skipped.
            TPC_SyncMgr pSyncMgr = pTPDB.getTPCLiveSyncMgr();
            if (pSyncMgr != null) {
                // Initialize from params passed in from js.
                pSyncMgr.initHostsFromJSON(jsonHosts);

                // Set sync session data from params passed in from js.
                pSyncMgr.setSyncSessionMgr(jsonSessionSync);
            }
        }
        catch (Exception e){
            android.util.Log.d(STR_LOG_TAG, "TPReporterPlugin._initReporter: Exception: " + e.getMessage());
        }
    }

    /**
     * Reads the positional request array [table, printer, message, fields, where, limits, sort,
     * sessionSync], renders the report with the current formatter and dispatches it. Each element
     * wraps its settings under a key named in the constants. Returns true once output is rendered
     * and dispatched, and false on any exception or when a session or table query yields no rows.
     * The cursor opened here is closed in the finally block.
     */
    private Boolean _doSendReport(JSONArray jsonArray) {
        Boolean blnReturn = false;
        Cursor cmCursor = null;
        try {
            String strSysfolder = "";
            String strReport="";
            String strFieldTrans = "";
            String strBTPairName = "";
            int nPort = 0;
            String strIP = "";
            boolean blnRegistered = false;
            String strTableName = "";
            // -1 means no session, which sends the query to the table or field-list branch
            // instead.
            int nSidx = -1;
            String strRecipients = "";
            String strSubject = "";
            // Default name of the file written when "asattachment" is true and the message object
            // omits "attchfilename".
            String strAttachmentFileName = "message.txt";
            boolean blnAsAttachment = false;

            JSONObject jsonTable  = null;
            JSONObject jsonPrinter = null;
            JSONObject jsonMessage = null;
            JSONObject jsonFields = null;
            JSONObject jsonWhere = null;
            JSONObject jsonLimits = null;
            JSONObject jsonSort = null;
            JSONObject jsonSessionSync = null;
            JSONArray jsonFieldsFilter = null;
            JSONArray jsonWhereFilter = null;
            JSONArray jsonSortArray = null;

            Boolean blnCreate = false;
            // nLimits holds the row offset and nLimit the row count; without those keys the query
            // gets offset 0 and limit 1.
            Integer nLimits=0;
            Integer nLimit=1;
            PTS_DBFilterField.eFilterType eFilterType = null;

            // Missing trailing elements leave the matching objects null. An element that exists
            // but is not an object throws, which makes the method return false.
            if (jsonArray.length() >= 1)
                jsonTable = jsonArray.getJSONObject(0);

            if (jsonArray.length() >= 2)
                jsonPrinter = jsonArray.getJSONObject(1);

            if (jsonArray.length() >= 3)
                jsonMessage = jsonArray.getJSONObject(2);

            if (jsonArray.length() >= 4)
                jsonFields = jsonArray.getJSONObject(3);

            if (jsonArray.length() >= 5)
                jsonWhere = jsonArray.getJSONObject(4);

            if (jsonArray.length() >= 6)
                jsonLimits = jsonArray.getJSONObject(5);

            if (jsonArray.length() >= 7)
                jsonSort = jsonArray.getJSONObject(6);

            if (jsonArray.length() >= 8)
                jsonSessionSync = jsonArray.getJSONObject(7);

            // The session index and table name pick the data source below. A non-negative index
            // reads session data; otherwise a non-empty name reads that table; with neither, the
            // report is printed from the field list alone.
            JSONObject jsonTP = jsonTable != null ? jsonTable.getJSONObject(STR_JSON_TABLE) : null;
            try {
                // A non-integer "sessionindex" is treated like an absent one (-1) and only logged,
                // rather than failing the request.
                nSidx = jsonTP.has(STR_JSON_SIDX) ? jsonTP.getInt(STR_JSON_SIDX) : -1;
            }
            catch(Exception ex) {
                // Invalid session index.
                nSidx = -1;
                android.util.Log.d(STR_LOG_TAG, "TPReporterPlugin._doSendReport: Unexpected value for Session Index: Exception: " + ex.getMessage());
            }
            strTableName = jsonTP.has(STR_JSON_NAME) ? jsonTP.getString(STR_JSON_NAME) : "";
            // "create" is passed only to the table query, never to the session query.
            blnCreate = jsonTP.has(STR_JSON_CREATE) ? jsonTP.getBoolean(STR_JSON_CREATE) : false;

            // Only the branch for the current sender kind is read, so printer settings are ignored
            // for messages and message settings for prints.
            if (m_nDeviceType == INT_REPORT_SENDER_PRINT) {
                // Get System Folder
                JSONObject jPrinter = jsonPrinter != null ? jsonPrinter.getJSONObject(STR_JSON_PRINTER) : null;

                strSysfolder = jPrinter.has(STR_JSON_SYSFOLDER) ? jPrinter.getString(STR_JSON_SYSFOLDER) : "";

                // Get Report
                strReport = jPrinter.has(STR_JSON_REPORT) ? jPrinter.getString(STR_JSON_REPORT) : "";

                // Connection Mode: TCPIP = 1, BT = 2
                if (jPrinter.has(STR_JSON_CONNTYPE)) {
                    // "conntype" overwrites the field here, and the value stays for later requests
                    // that leave it out.
                    m_nPrinterConnType = jPrinter.getInt(STR_JSON_CONNTYPE);
                }

                // IP address
                strIP = jPrinter.has(STR_JSON_IP) ?  jPrinter.getString(STR_JSON_IP) : "";

                // Port
                if (jPrinter.has(STR_JSON_PORT)) {
                    // A port that is not an integer falls back to 0 instead of failing the
                    // request.
                    try {
                        nPort = jPrinter.getInt(STR_JSON_PORT);
                    }
                    catch(Exception ignored) {
                        nPort = 0;
                    }
                }

                // Pair name
                strBTPairName = jPrinter.has(STR_JSON_BTPAIRNAME) ? jPrinter.getString(STR_JSON_BTPAIRNAME) : "";

                // Registered
                blnRegistered = jPrinter.has(STR_JSON_REGISTERED) ? jPrinter.getBoolean(STR_JSON_REGISTERED) : false;

                // The template path is the app's external files directory followed directly by
                // systemfolder and report, with no separators added, so the separators must be in
                // those strings. For example, "/ext/files" + "/sys/" + "inv.rpt" gives
                // "/ext/files/sys/inv.rpt".
                strFieldTrans = strSysfolder + strReport;
                strFieldTrans = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath() + strFieldTrans;
            }
            else if (m_nDeviceType == INT_REPORT_SENDER_MESSAGE) {
                // Get Message object
                JSONObject jMessage = jsonMessage != null ? jsonMessage.getJSONObject(STR_JSON_MESSAGE) : null;

                // Get System Folder
                strSysfolder = jMessage.has(STR_JSON_SYSFOLDER) ? jMessage.getString(STR_JSON_SYSFOLDER) : "";

                // Get Report
                strReport = jMessage.has(STR_JSON_REPORT) ? jMessage.getString(STR_JSON_REPORT) : "";

                // Message Type: Email = 0, SMS = 1
                if (jMessage.has(STR_JSON_MSGTYPE)) {
                    // Email is 0; any other value later routes the report to SMS.
                    m_nMessageType = jMessage.getInt(STR_JSON_MSGTYPE);
                }

                // Email account
                if (jMessage.has(STR_JSON_ACCOUNT)) {
                    jMessage.getString(STR_JSON_ACCOUNT);
                }

                // Recipients
                strRecipients = jMessage.has(STR_JSON_RECIPIENTS) ? jMessage.getString(STR_JSON_RECIPIENTS) : "";

                // As Attachment
                blnAsAttachment = jMessage.has(STR_JSON_ASATTACHMENT) ? jMessage.getBoolean(STR_JSON_ASATTACHMENT) : false;

                // Attachment File Name
                strAttachmentFileName = jMessage.has(STR_JSON_ATTACHMENTFILENAME) ? jMessage.getString(STR_JSON_ATTACHMENTFILENAME) : "message.txt";

                // Subject
                strSubject = jMessage.has(STR_JSON_SUBJECT) ? jMessage.getString(STR_JSON_SUBJECT) : "";

                // Registered
                blnRegistered = jMessage.has(STR_JSON_REGISTERED) ? jMessage.getBoolean(STR_JSON_REGISTERED) : false;

                // Built the same way as the printer template path, from the message object's
                // folder and report.
                strFieldTrans = strSysfolder + strReport;
                strFieldTrans = cordova.getActivity().getExternalFilesDir(null).getAbsolutePath() + strFieldTrans;
            }

            // Set filter field list
            if (jsonFields != null) {
                jsonFieldsFilter = jsonFields.getJSONArray(STR_JSON_FIELDS);
                // The formatter is given the field list before filters or printing, so it can set
                // up binary-field attachments. The same list is then passed to the query or to
                // field-list printing.
                m_pReport.initBinaryFieldAttachments(jsonFieldsFilter);
            }

            // set where
            if (jsonWhere != null)
                jsonWhereFilter = jsonWhere.getJSONArray(STR_JSON_WHERE);

            // Set limits
            if (jsonLimits  != null)
                jsonLimits = jsonLimits.getJSONObject(STR_JSON_LIMITS);

            // Offset and limit are read as text and parsed, so a non-numeric value throws
            // NumberFormatException and the whole request returns false.
            if (jsonLimits.has(STR_JSON_OFFSET)) {
                nLimits = Integer.parseInt(jsonLimits.getString(STR_JSON_OFFSET));
            }

            if (jsonLimits.has(STR_JSON_LIMIT)) {
                nLimit = Integer.parseInt(jsonLimits.getString(STR_JSON_LIMIT));
            }

            // Set Sort
            if (jsonSort != null) {
                // Only the first entry of the "sort" array is used; a missing or malformed array
                // drops sorting instead of failing.
                try {
                    jsonSortArray = jsonSort.getJSONArray(STR_JSON_SORT);
                    jsonSort = jsonSortArray != null && jsonSortArray.length() > 0 ? jsonSortArray.getJSONObject(0) : null;
                }
                catch (Exception ignored) {
                    jsonSort = null;
                }
            }
            String strSort = "";

            eFilterType = PTS_DBFilterField.eFilterType.eftAnd;
            // Builds the order clause from field and order; for example
            // {"field":"qty","order":"DESC"} gives "qty DESC". An empty string means no explicit
            // order.
            if (jsonSort != null) {
                if (jsonSort.has(STR_JSON_FIELD)) {
                    strSort = strSort + jsonSort.getString(STR_JSON_FIELD);
                }
                if (jsonSort.has(STR_JSON_ORDER)) {
                    strSort += " " + jsonSort.getString(STR_JSON_ORDER);
                }
            }

            // The join type defaults to AND and is replaced by the where object's "type" code,
            // parsed from text. The formatter's own filters can override it again below.
            if (jsonWhere.has(STR_JSON_TYPE)) {
                eFilterType = PTS_DBFilterField.eFilterType.fromInt(Integer.parseInt(jsonWhere.getString(STR_JSON_TYPE)));
            }

            JSONObject jsonTPCLive = null;
            boolean blnTPCLiveEnabled = false;
            // TPCLive settings are optional. When they are missing or malformed, live mode is off
            // and a null live object goes to the session query.
            if (jsonSessionSync != null) {
                try {
                    jsonTPCLive = jsonSessionSync.getJSONObject(STR_JSON_TPCLIVE);
                    if (jsonTPCLive != null)
                        blnTPCLiveEnabled = jsonTPCLive.has("enabled") ? jsonTPCLive.getBoolean("enabled") : false;
                }
                catch (Exception ignored) {
                    android.util.Log.d(STR_LOG_TAG, "TPReporterPlugin._doSendReport: TPCLive properties not found in JSON element.");
                    jsonTPCLive = null;
                    blnTPCLiveEnabled = false;
                }
            }

            // The session index and live flag together select the blob table the formatter reads
            // from.
            m_pReport.setBlobTableName(PTS_TPDB._getSessionBlobTableName(nSidx,blnTPCLiveEnabled));
            // Requests not marked registered put the formatter in trial mode.
            m_pReport.setTrialMode(!blnRegistered);

            PTS_TPDB pTPDB = this.getTPDatabase();
            if (pTPDB != null) {
                if (nSidx >= 0) {
                    JSONArray jsonFilters = jsonWhereFilter;
                    // processFilters reads the template at strFieldTrans. When it yields filters,
                    // those filters and their join type replace the request's, and a non-empty
                    // request where array is combined with them via concatArray.
                    if (m_pReport.processFilters(strFieldTrans) && m_pReport.getJSONFilters() != null) {
                        jsonFilters = m_pReport.getJSONFilters();
                        eFilterType = m_pReport.m_eFilterType;
                        if (jsonWhereFilter != null && jsonWhereFilter.length() > 0)
                            jsonFilters = PTS_GenLib.concatArray(jsonWhereFilter,jsonFilters);
                        else if (jsonFilters == null) {
                            jsonFilters = jsonWhereFilter;
                        }
                    }
                    cmCursor = pTPDB.selectSessionData_getCursor(nSidx, jsonFieldsFilter, jsonFilters, eFilterType, strSort, nLimits, nLimit, jsonTPCLive);
                    // isAfterLast is true for an empty cursor, so a query with no rows skips
                    // sending and leaves the result false.
                    if (!cmCursor.isAfterLast()) {
                        // print renders the rows into the formatter's output buffer, which every
                        // send path below reads through getReportOutput.
                        m_pReport.print(strFieldTrans, cmCursor);

                        // Determine if we need to encode message
                        String strEncodingToUse = "";
                        // An encoding is applied only when the formatter asks for one; an empty
                        // string keeps the sender's default.
                        if (m_pReport.getDoEncode()){
                            strEncodingToUse = m_pReport.getEncodingToUse();
                        }

                        if (m_nDeviceType == INT_REPORT_SENDER_PRINT) {
                            // The TCP/IP path opens a socket client to the request's address and
                            // port, sends the whole rendered text once and disconnects.
                            if (m_nPrinterConnType == INT_CONNTYPE_TCPIP) {
                                // Handle Sending the data out to a network printer
                                PTS_SocketClient cmSocket = new PTS_SocketClient();
                                cmSocket.setHostAddress(strIP);
                                cmSocket.setHostPort(nPort);

                                // encode message if needed
                                if (!strEncodingToUse.equals("")) {
                                    cmSocket.setEncodingToUse(strEncodingToUse);
                                }
                                cmSocket.sendData(m_pReport.getReportOutput().toString());
                                cmSocket.disconnect();
                            }
                            else if (m_nPrinterConnType == INT_CONNTYPE_BT) {
                                // Handle Sending the data out to a bt printer.
                                // Check if there is a connected peripheral.
                                PTS_DevicePeripheral_BTPrinter pPeripheral = getConnectedBTPeripheral();
                                // A peripheral already connected through the device plugin is
                                // reused unless it is marked pair-only. Otherwise a one-off
                                // Bluetooth client is opened by pair name.
                                if (pPeripheral != null && !pPeripheral.getPairOnly())  {
                                    pPeripheral.sendData(m_pReport.getReportOutput().toString());
                                }
                                else {
                                    PTS_BTClient cmPrinter = new PTS_BTClient();
                                    Boolean blnPaired = false;
                                    blnPaired = cmPrinter.initialize(strBTPairName);
                                    if (blnPaired) {
                                        blnPaired = cmPrinter.connect(false);
                                    }
                                    // Data goes out only when both the pairing lookup and the
                                    // connection succeed; disconnect runs in either case.
                                    if (blnPaired) {
                                        // encode message if needed
                                        if (!strEncodingToUse.equals("")) {
                                            cmPrinter.setEncodingToUse(strEncodingToUse);
                                        }
                                        cmPrinter.sendData(m_pReport.getReportOutput().toString());
                                    }
                                    cmPrinter.disconnect();
                                }
                            }
                        }
                        else if (m_nDeviceType == INT_REPORT_SENDER_MESSAGE) {
                            if (m_nMessageType == INT_MSGTYPE_EMAIL) {
                                // Recipients and subject found by the message formatter take
                                // precedence; the request's values are used only when the
                                // formatter returns an empty string.
                                String strEmailTo = !"".equals(((PTS_ReportFormat_Message)m_pReport).getRecipients()) ?
                                        ((PTS_ReportFormat_Message)m_pReport).getRecipients() : strRecipients;

                                String strEmailSubject = !"".equals(((PTS_ReportFormat_Message)m_pReport).getSubject()) ?
                                        ((PTS_ReportFormat_Message)m_pReport).getSubject() : strSubject;

                                String strEmailMsg = m_pReport.getReportOutput().toString();
                                String strTmpFileName;
                                // With asattachment, the rendered text is written to a file in the
                                // formatter's temp folder and added to its attachment list, and
                                // the body is emptied so the text travels only as the file.
                                // _cleanup deletes that file on the next init.
                                if (blnAsAttachment) {
                                    strTmpFileName = m_pReport.getAttachmentTempFolder() + strAttachmentFileName;
                                    // _getAttachmentFile throws IOException when the name would
                                    // resolve outside the temp folder, which fails the request
                                    // before anything is written.
                                    BufferedWriter out = new BufferedWriter(new FileWriter(_getAttachmentFile(m_pReport.getAttachmentTempFolder(), strAttachmentFileName)));
                                    out.write(m_pReport.getReportOutput().toString());
                                    out.flush();
                                    out.close();
                                    m_pReport.addAttachmentToList(strTmpFileName);
                                    strEmailMsg = "";
                                }

                                // Passes this plugin to the email helper together with the
                                // formatter's whole attachment list.
                                PTS_GenLib.sendEmail(cordova, strEmailTo, strEmailSubject, strEmailMsg, m_pReport.getAttachmentList(), this);
                            }
                            else {
                                // SMS sends the rendered text as the body to the request's
                                // recipients; the formatter's recipients are not consulted on this
                                // path.
                                Log.d(STR_LOG_TAG, "Sending SMS");
                                PTS_GenLib.sendSms(cordova, strRecipients, m_pReport.getReportOutput().toString(), this);
                            }
                        }
                        Log.d(STR_LOG_TAG,"Generated Report: " + m_pReport.getReportOutput().toString());
                        // The result is set after dispatch, whatever the sender did with the text.
                        blnReturn = true;
                    }
                }
                else if (strTableName.length() > 0) {
                    // Unlike the session branch, template filters are consulted only when the
                    // request's where array is empty, and then they replace it outright, along
                    // with the join type.
                    if (jsonWhereFilter.length() <= 0) {
                        if (m_pReport.processFilters(strFieldTrans))
                            if (m_pReport.getJSONFilters() != null) {
                                jsonWhereFilter = m_pReport.getJSONFilters();
                                eFilterType = m_pReport.m_eFilterType;
                            }
                    }

                    // blnCreate is passed to the table query; the send steps that follow mirror
                    // the session branch.
                    cmCursor = pTPDB.selectData_GetCursor(strTableName, jsonFieldsFilter, jsonWhereFilter, eFilterType, strSort, nLimits, nLimit, blnCreate);
                    // An empty result here also skips sending and leaves the result false.
                    if (!cmCursor.isAfterLast()) {
                        m_pReport.print(strFieldTrans, cmCursor);

                        // Determine if we need to encode message
                        String strEncodingToUse = "";
                        if (m_pReport.getDoEncode()){
                            strEncodingToUse = m_pReport.getEncodingToUse();
                        }

                        if (m_nDeviceType == INT_REPORT_SENDER_PRINT) {
                            if (m_nPrinterConnType == INT_CONNTYPE_TCPIP) {
                                // Handle Sending the data to a network printer.
                                PTS_SocketClient cmSocket = new PTS_SocketClient();
                                cmSocket.setHostAddress(strIP);
                                cmSocket.setHostPort(nPort);

                                // encode message if needed
                                if (!strEncodingToUse.equals("")) {
                                    cmSocket.setEncodingToUse(strEncodingToUse);
                                }
                                cmSocket.sendData(m_pReport.getReportOutput().toString());
                                cmSocket.disconnect();
                            }
                            else if (m_nPrinterConnType == INT_CONNTYPE_BT) {
                                // Handle Sending the data to a bt printer.
                                // Check if there is a connected peripheral.
                                PTS_DevicePeripheral_BTPrinter pPeripheral = getConnectedBTPeripheral();
                                if (pPeripheral != null && !pPeripheral.getPairOnly())  {
                                    pPeripheral.sendData(m_pReport.getReportOutput().toString());
                                }
                                else {
                                    PTS_BTClient cmPrinter = new PTS_BTClient();
                                    Boolean blnPaired = false;
                                    blnPaired = cmPrinter.initialize(strBTPairName);
                                    if (blnPaired) {
                                        blnPaired = cmPrinter.connect(false);
                                    }
                                    if (blnPaired) {
                                        // encode message if needed
                                        if (!strEncodingToUse.equals("")) {
                                            cmPrinter.setEncodingToUse(strEncodingToUse);
                                        }
                                        cmPrinter.sendData(m_pReport.getReportOutput().toString());
                                    }
                                    cmPrinter.disconnect();
                                }
                            }
                        }
                        else if (m_nDeviceType == INT_REPORT_SENDER_MESSAGE) {
                            if (m_nMessageType == INT_MSGTYPE_EMAIL) {
                                String strEmailTo = !"".equals(((PTS_ReportFormat_Message)m_pReport).getRecipients()) ?
                                        ((PTS_ReportFormat_Message)m_pReport).getRecipients() : strRecipients;

                                String strEmailSubject = !"".equals(((PTS_ReportFormat_Message)m_pReport).getSubject()) ?
                                        ((PTS_ReportFormat_Message)m_pReport).getSubject() : strSubject;

                                String strEmailMsg = m_pReport.getReportOutput().toString();
                                String strTmpFileName;
                                if (blnAsAttachment) {
                                    strTmpFileName = m_pReport.getAttachmentTempFolder() + strAttachmentFileName;
                                    BufferedWriter out = new BufferedWriter(new FileWriter(_getAttachmentFile(m_pReport.getAttachmentTempFolder(), strAttachmentFileName)));
                                    out.write(m_pReport.getReportOutput().toString());
                                    out.flush();
                                    out.close();
                                    m_pReport.addAttachmentToList(strTmpFileName);
                                    strEmailMsg = "";
                                }

                                PTS_GenLib.sendEmail(cordova, strEmailTo, strEmailSubject, strEmailMsg, m_pReport.getAttachmentList(), this);
                            }
                            else {
                                Log.d(STR_LOG_TAG, "Sending SMS");
                                PTS_GenLib.sendSms(cordova, strRecipients, m_pReport.getReportOutput().toString(), this);
                            }
                        }
                        // Same success rule as the session branch, but without logging the output.
                        blnReturn = true;
                    }
                }
                else {
                    // No session and no table: print using the field list only.
                    m_pReport.print(strFieldTrans, jsonFieldsFilter);

                    // Determine if we need to encode message
                    String strEncodingToUse = "";
                    // print here takes the field list instead of a cursor, and there is no row
                    // check, so this branch returns true unless an exception occurs.
                    if (m_pReport.getDoEncode()){
                        strEncodingToUse = m_pReport.getEncodingToUse();
                    }

                    if (m_nDeviceType == INT_REPORT_SENDER_PRINT) {
                        if (m_nPrinterConnType == INT_CONNTYPE_TCPIP) {
                            // Handle Sending the data to a network printer.
                            PTS_SocketClient cmSocket = new PTS_SocketClient();
                            cmSocket.setHostAddress(strIP);
                            cmSocket.setHostPort(nPort);

                            // encode message if needed
                            if (!strEncodingToUse.equals("")) {
                                cmSocket.setEncodingToUse(strEncodingToUse);
                            }
                            cmSocket.sendData(m_pReport.getReportOutput().toString());
                            cmSocket.disconnect();
                        }
                        else if (m_nPrinterConnType == INT_CONNTYPE_BT) {
                            // Handle Sending the data to a bt printer.
                            // Check if there is a connected peripheral.
                            PTS_DevicePeripheral_BTPrinter pPeripheral = getConnectedBTPeripheral();
                            if (pPeripheral != null && !pPeripheral.getPairOnly())  {
                                pPeripheral.sendData(m_pReport.getReportOutput().toString());
                            }
                            else {
                                PTS_BTClient cmPrinter = new PTS_BTClient();
                                Boolean blnPaired = false;
                                blnPaired = cmPrinter.initialize(strBTPairName);
                                if (blnPaired) {
                                    blnPaired = cmPrinter.connect(false);
                                }
                                if (blnPaired) {
                                    // encode message if needed
                                    if (!strEncodingToUse.equals("")) {
                                        cmPrinter.setEncodingToUse(strEncodingToUse);
                                    }
                                    cmPrinter.sendData(m_pReport.getReportOutput().toString());
                                }
                                cmPrinter.disconnect();
                            }
                        }
                    }
                    else if (m_nDeviceType == INT_REPORT_SENDER_MESSAGE) {
                        if (m_nMessageType == INT_MSGTYPE_EMAIL) {
                            String strEmailTo = !"".equals(((PTS_ReportFormat_Message)m_pReport).getRecipients()) ?
                                    ((PTS_ReportFormat_Message)m_pReport).getRecipients() : strRecipients;

                            String strEmailSubject = !"".equals(((PTS_ReportFormat_Message)m_pReport).getSubject()) ?
                                    ((PTS_ReportFormat_Message)m_pReport).getSubject() : strSubject;

                            String strEmailMsg = m_pReport.getReportOutput().toString();
                            String strTmpFileName;
                            if (blnAsAttachment) {
                                strTmpFileName = m_pReport.getAttachmentTempFolder() + strAttachmentFileName;
                                BufferedWriter out = new BufferedWriter(new FileWriter(_getAttachmentFile(m_pReport.getAttachmentTempFolder(), strAttachmentFileName)));
                                out.write(m_pReport.getReportOutput().toString());
                                out.flush();
                                out.close();
                                m_pReport.addAttachmentToList(strTmpFileName);
                                strEmailMsg = "";
                            }

                            PTS_GenLib.sendEmail(cordova, strEmailTo, strEmailSubject, strEmailMsg, m_pReport.getAttachmentList(), this);
                        }
                        else {
                            Log.d(STR_LOG_TAG, "Sending SMS");
                            PTS_GenLib.sendSms(cordova, strRecipients, m_pReport.getReportOutput().toString(), this);
                        }
                    }
                    Log.d(STR_LOG_TAG, "Generated Report: " + m_pReport.getReportOutput().toString());
                    blnReturn = true;
                }
            }
        }
        catch (Exception e){
            // Any failure, including absent request objects or parse errors, is logged and turned
            // into false, which the print and message tasks report as ERROR.
            android.util.Log.d(STR_LOG_TAG, "TPReporterPlugin._doSendReport Exception: " + e.getMessage());
        }
        finally {
            // Runs even after exceptions; the field-list branch never opens a cursor, hence the
            // null check.
            if (cmCursor != null) {
                cmCursor.close();
            }
        }
        return blnReturn;
    }

    /**
     * Required by the listener interface; formatter events are received and ignored.
     */
    @Override
    public void HandleReportEvent(PTS_ReportFormat.ePTS_ReportEvent eReportEvent) {
    }

    /**
     * Deletes every existing file named in the current formatter's attachment list, and does
     * nothing before the first print or message. Exceptions are logged, not thrown, so init
     * continues.
     */
    private void _cleanup() {
        if (m_pReport == null)
            return;

        String strAttachmentPath;
        File fileAttachment;
        Vector<String> vecAttachmentList = null;
        try {
            vecAttachmentList = m_pReport.getAttachmentList();
            if (vecAttachmentList != null) {
                int nSize =  vecAttachmentList.size();
                for (int i=0; i < nSize; i++) {
                    strAttachmentPath =  vecAttachmentList.get(i);
                    fileAttachment = new File(strAttachmentPath);
                    if (fileAttachment.exists())
                        fileAttachment.delete();
                }
            }
        }
        catch (Exception e) {
            android.util.Log.d(STR_LOG_TAG, "TPReporter_Plugin._cleanup: Exception: " + e.getMessage());
        }
    }

    /**
     * Lets the anonymous Runnables in this class refer to the plugin instance itself.
     */
    protected TPReporter_Plugin getReporterPlugin() {
        return this;
    }

    /**
     * Builds the attachment file from folder + name and uses canonical paths to check that it lies
     * under the folder, throwing IOException otherwise. When the folder does not end with a
     * separator, the name joins the folder's last segment, so the check uses the folder's parent
     * instead.
     */
    private static File _getAttachmentFile(String strFolder, String strFileName) throws IOException {
        File fileBase = new File(strFolder).getCanonicalFile();
        // For example, folder "/tmp/att" with name "r.txt" gives "/tmp/attr.txt", which sits in
        // "/tmp", so "/tmp" becomes the base.
        if (!strFolder.isEmpty() && !strFolder.endsWith(File.separator))
            fileBase = fileBase.getParentFile();
        // The returned File keeps the path without canonicalising it, matching the string the
        // caller adds to the attachment list.
        File fileAttachment = new File(strFolder + strFileName);
        File fileParent = fileAttachment.getCanonicalFile().getParentFile();
        // Walks up from the file's canonical parent until it meets the base. With folder
        // "/tmp/att/", the name "r.txt" matches at once, while "../x.txt" resolves to
        // "/tmp/x.txt", climbs past "/tmp" to the root and ends at null.
        while (fileParent != null && !fileParent.equals(fileBase))
            fileParent = fileParent.getParentFile();
        // A base with no parent, which happens when a folder without a trailing separator resolves
        // to the filesystem root, is rejected as well.
        if (fileBase == null || fileParent == null)
            throw new IOException("Invalid attachment file name: " + strFileName);
        return fileAttachment;
    }
}
