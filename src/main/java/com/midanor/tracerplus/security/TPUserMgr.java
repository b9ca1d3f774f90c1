/*
 * Keeps the app's user list and checks logins against a TPCom web login service, a local users
 * table, or both. `initialize` reads a `users.tac` XML file from the app's external files folder.
 * If the file imports, its users replace every row of the users table and the file is deleted.
 * `validateUser` may first post the credentials to the login URL, which keeps any returned "key"
 * as a bearer token. It may then look the user up in the local table to attach a session mask. The
 * instance listens to the application's activity lifecycle, and when the activity named
 * `MainActivity` finishes or is destroyed it posts a logout with that token on a background
 * thread.
 */
package com.midanor.tracerplus.security;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.renvovia.pts.data.PTS_DBField;
import com.renvovia.pts.data.PTS_DBFilterField;
import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.midanor.lib.general.PTS_GenLib;
import com.midanor.lib.general.PTS_SingleMediaScanner;
import com.midanor.tracerplus.oem.TP_OEM;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.cordova.CordovaInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Log out of TPCom account when app is closed.
 */

//======================================================================================================================
public class TPUserMgr implements Application.ActivityLifecycleCallbacks {

  /**
   * Selects which login checks `validateUser` runs: only `StaticList` and `SourceSession` go on to
   * the local users table after the optional TPCom call.
   */
  public enum ePTS_AuthenticationType {StaticList, SourceSession, AzureAD;
    /**
     * Maps a stored integer to a constant by position: 0 gives `StaticList`, 1 gives
     * `SourceSession` and 2 gives `AzureAD`.
     */
    public static ePTS_AuthenticationType fromInt(int val) {
      switch (val) {
        case 0: return StaticList;
        case 1: return SourceSession;
        case 2: return AzureAD;
      }
      // Any other value, such as -1 or 7, falls back to `StaticList`.
      return StaticList;
    }
  }

  private CordovaInterface m_pContext = null;

  /**
   * Holds the parsed users file. It is replaced on each successful parse in `_initXmlDocument` and
   * cleared when the file does not exist.
   */
  private org.w3c.dom.Document m_pXmlDocument = null;
  /**
   * Set by `initializeUsers`, and read again by `removeUsersFile` to delete the same file.
   */
  private String m_sXmlFileNameWithPath = null;

  private String m_sTpComAccountId = "";
  private String m_sTpComTeamId = "";
  private String m_sTpVersion = "";
  private String m_sOsType = "";
  private String m_sOsVersion = "";
  private String m_sDeviceId = "";
  private String m_sAppName = "";
  private String m_sUserAgent = "";
  /**
   * Holds the "key" from the last login response. It is emptied at the start of every login
   * attempt and on its failure, and `logoutFromTpCom` sends nothing while it is empty.
   */
  private String m_sLastBearerToken = "";
  /**
   * Gates both the TPCom login call in `validateUser` and the logout in `logoutFromTpCom`.
   */
  private boolean m_bLoginToTpcomAccount = false;
  /**
   * Also chooses whether an offline fallback result reports the device id or the typed username as
   * "username".
   */
  private boolean m_bLoginToTpcomWithDevId = false; // either uses username / password or deviceid
  /**
   * When false, `validateUser` skips the local table and returns only the TPCom result, which is
   * null if TPCom login is also off.
   */
  private boolean m_bProjectLoginsEnabled = true;
  /**
   * When false, a failed TPCom call is turned into an offline success instead of the failure JSON.
   */
  private boolean m_bTPComLoginRequired = true;

  private String m_sTpComUrl_Login = URL_TPCOM_LOGIN;
  /**
   * Empty until `setTpComLogoutUrl` is called, so until then `new URL` throws in `logoutFromTpCom`
   * and the logout is silently skipped.
   */
  private String m_sTpComUrl_Logout = "";

  private ePTS_AuthenticationType m_eAuthType = ePTS_AuthenticationType.StaticList;
  private boolean m_bExternalAuthentication = false;
  private String m_sExternalAuthId = "";

  private PTS_MsalMgr m_pMsalMgr = null;


  private static String STR_LOG_TAG = "TPUserMgr";
  private static String STR_USERS_FILENAME = "users.tac";
  private static String XML_NODE_USERS = "users";
  private static String XML_NODE_USER = "user";
  private static String XML_ATTRIB_NAME = "name";
  private static String XML_ATTRIB_PASSWORD = "password";
  private static String XML_ATTRIB_SESSIONMASK = "sessionmask";

  /**
   * Fallback login result used when the TPCom call throws. It reports "result" as "false" and
   * carries an empty key.
   */
  private static String STR_JSON_CLEARREGISTRATION = "{\"result\":\"false\", \"message\":\"Login failed. Check network connection.\", \"key\":\"\", \"reg\":\"\"}";
  /**
   * The %s receives an already quoted JSON string, so no quotes surround it here; for the username
   * Ann the result is {"result":"success", "username":"Ann", "offline_login":true }.
   */
  private static String FMT_JSON_LOGIN_FAILED_BUTALLOWED = "{\"result\":\"success\", \"username\":%s, \"offline_login\":true }";

  private static String JSON_ATTRIB_USERNAME = "username";
  private static String JSON_ATTRIB_PASSWORD = "password";
  private static String JSON_ATTRIB_SESSIONMASK = "sessionmask";

  private static String URL_TPCOM_LOGIN = "https://subscriptions.example/core/login-json.php";
  /**
   * Form-encoded login body. The two %b slots print true or false, and the project fields are
   * always sent empty.
   */
  private static String FMT_LOGIN_POST_PARAMS = "username=%s&password=%s&accountid=%s&teamid=%s&product=%s&version=%s&deviceid=%s&os=%s&osversion=%s&loginwithdevid=%b&projname=&projrev=&productid=&externalauth=%b&externalauthid=%s";
  /**
   * The device id is URL-encoded before it is placed inside this JSON string.
   */
  private static String FMT_JSON_LOGOUT = "{\"deviceid\":\"%s\"}";

  //===============================================================================================
  public TPUserMgr(CordovaInterface pContext) {
    m_pContext = pContext;
    // Registering on the Application means callbacks arrive for every activity, so each handler
    // below filters by class name.
    m_pContext.getActivity().getApplication().registerActivityLifecycleCallbacks(this);
  }

  //===============================================================================================
  public void setLoginToTpComAccount(boolean bFlag) { m_bLoginToTpcomAccount = bFlag; }
  public void setLoginToTPComWithDeviceId(boolean bFlag){ m_bLoginToTpcomWithDevId = bFlag; }
  public void setIsExternalAuthentication(boolean bFlag){ m_bExternalAuthentication = bFlag; }
  public void setExternalAuthId(String sStr){ m_sExternalAuthId = sStr; }
  public void setAuthenticationType(ePTS_AuthenticationType eAuthType){ m_eAuthType = eAuthType; }

  public void setTpComAccountId(String sStr){ m_sTpComAccountId = sStr; }
  public void setTpComTeamId(String sStr){ m_sTpComTeamId = sStr; }
  public void setTpVersion(String sStr){ m_sTpVersion = sStr; }
  public void setOsType(String sStr){ m_sOsType = sStr; }
  public void setOsVersion(String sStr){ m_sOsVersion = sStr; }
  public void setDeviceId(String sStr){ m_sDeviceId = sStr; }

  public void setProjectLoginsEnabled(boolean bFlag){ m_bProjectLoginsEnabled = bFlag; }
  public void setTPComLoginRequired(boolean bFlag){ m_bTPComLoginRequired = bFlag; }

  public void setTpComLoginUrl(String sStr){ m_sTpComUrl_Login = sStr; }
  public void setTpComLogoutUrl(String sStr){ m_sTpComUrl_Logout = sStr; }

  public void setUserAgent(String sStr){ m_sUserAgent = sStr; }

  /**
   * Creates the helper on first use from the current activity, and later calls return that same
   * instance.
   */
  public PTS_MsalMgr getMslMgr()
  {
    if (m_pMsalMgr == null)
      m_pMsalMgr = new PTS_MsalMgr(m_pContext.getActivity());

    return m_pMsalMgr;
  }

  //===============================================================================================
  public boolean initialize() {
    // The app name must be set here before any login, because it is sent as the "product" field.
    m_sAppName = TP_OEM.getAppName(m_pContext);
    return initializeUsers();
  }

  //===============================================================================================
  public boolean initializeUsers() {
    try {
      // Throws if `getExternalFilesDir` returns null, which the catch below turns into a false
      // result.
      m_sXmlFileNameWithPath = m_pContext.getActivity().getExternalFilesDir(null).getAbsolutePath() + "/systeminfo/system/" + STR_USERS_FILENAME;
      // The import returns false when the file is missing, so a missing file leaves the table
      // untouched and still yields true. The file is deleted only after a successful import.
      if (_importUsersFile())
        removeUsersFile();
    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "initializeUsers: Exception: " + e.getMessage());
      return false;
    }
    return true;

  }

  //===============================================================================================
  public JSONObject validateUser(String sUsername, String sPassword) {
    try {
      JSONObject oParams = null;

      JSONObject oFromTPCom = null;
      if (m_bLoginToTpcomAccount) {
        oFromTPCom = _isValidUserAndPassword_FromTPCom(sUsername, sPassword);
      }

      // Example: with project logins enabled and type `AzureAD`, the TPCom result is returned as
      // is and the local table is never read.
      if (!m_bProjectLoginsEnabled || (m_eAuthType != ePTS_AuthenticationType.StaticList && m_eAuthType != ePTS_AuthenticationType.SourceSession)) {
        return oFromTPCom;
      }

      // The TPCom result, which may be null, is passed on so the local lookup can decide whether
      // the password must match.
      oParams = _isValidUserAndPassword(sUsername, sPassword, oFromTPCom);

      return oParams;
    } catch (Exception e) {
      return null;
    }
  }

  //===============================================================================================
  private String _getSessionMaskFromLoginResult(JSONObject oParams)
  {
    // Returns the "sessionmask" string from a login result, or null when the object is null, has
    // no such key, or reading it throws.
    String sSessionMask = null;
    if (oParams == null)
      return null;

    try {
      if (oParams.has(JSON_ATTRIB_SESSIONMASK))
        sSessionMask = oParams.getString(JSON_ATTRIB_SESSIONMASK);
    } catch (Exception ex) {}

    return sSessionMask;
  }

  //===============================================================================================
  //PRIVATE
  //===============================================================================================
  private boolean _importUsersFile() {
    // A missing or unparsable file gives null here, and the existing users are then kept.
    m_pXmlDocument = _initXmlDocument();
    if (m_pXmlDocument == null)
      return false;

    try {
      Node pUsersElement = m_pXmlDocument.getDocumentElement();
      if (pUsersElement == null)
        return false;

      String sRootName = pUsersElement.getNodeName();
      // The root element name is compared without regard to case, so <Users> is also accepted.
      if (!sRootName.equalsIgnoreCase(XML_NODE_USERS))
        return false;

      // The table is emptied before the children are read, so a file whose <users> element has no
      // child nodes still wipes every user and then reports failure.
      _deleteAllExistingUsers();

      if (!_processElement_Users(pUsersElement))
        return false;

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_importUsersFile: Exception: " + e.getMessage());
      return false;
    }

    return true;
  }

  //===============================================================================================
  private void removeUsersFile() {
    try {
      // `File.delete` returns false instead of throwing when it fails, and that result is ignored
      // here.
      File myFile = new File(m_sXmlFileNameWithPath);
      myFile.delete();

      // Let the media scanner pick up the removed file.
      PTS_SingleMediaScanner pSingleMediaScanner = new PTS_SingleMediaScanner(m_pContext.getActivity().getApplicationContext(), myFile);
      // Asks the media scanner to rescan the external storage root, so the removed file stops
      // showing to connected hosts.
      m_pContext.getActivity().sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "archiveUsersFile: Exception: " + e.getMessage());
    }
  }

  //===============================================================================================
  private boolean _processElement_Users(Node pNode) {
    if (pNode == null)
      return false;

    String sNodeName = pNode.getNodeName();
    if (!sNodeName.equalsIgnoreCase(XML_NODE_USERS))
      return false;

    try {
      // The child nodes include whitespace text nodes, which `_processElement_User` rejects by
      // name, so they are skipped.
      NodeList pElements = pNode.getChildNodes();
      if (pElements == null || pElements.getLength() <= 0)
        return false;

      for (int i = 0; i < pElements.getLength(); i++) {
        Node pChildNode = pElements.item(i);
        // A child that fails is skipped and does not stop the loop, so the method returns true
        // even if no user was inserted.
        _processElement_User(pChildNode);
      }

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_processElement_Users: Exception: " + e.getMessage());
      return false;
    }

    return true;
  }

  //===============================================================================================
  private boolean _processElement_User(Node pNode) {
    if (pNode == null)
      return false;

    String sNodeName = pNode.getNodeName();
    if (!sNodeName.equalsIgnoreCase(XML_NODE_USER))
      return false;

    try {
      if (pNode.getAttributes() == null || pNode.getAttributes().getLength() < 0)
        return false;

      Node pAttribNodeName = pNode.getAttributes().getNamedItem(XML_ATTRIB_NAME);
      Node pAttribNodePassword = pNode.getAttributes().getNamedItem(XML_ATTRIB_PASSWORD);
      Node pAttribNodeSessionMask = pNode.getAttributes().getNamedItem(XML_ATTRIB_SESSIONMASK);

      // A <user> element missing any of `name`, `password` or `sessionmask` is not inserted.
      if (pAttribNodeName == null || pAttribNodePassword == null || pAttribNodeSessionMask == null)
        return false;

      _insertUser(pAttribNodeName.getNodeValue(), pAttribNodePassword.getNodeValue(), pAttribNodeSessionMask.getNodeValue());

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_processElement_User: Exception: " + e.getMessage());
      return false;
    }

    return true;
  }

  //===============================================================================================
  protected org.w3c.dom.Document _initXmlDocument() {
    try {
      File fXmlFile = new File(m_sXmlFileNameWithPath);
      // Leaves `m_pXmlDocument` null so callers see that no users file is present.
      if (!fXmlFile.exists()) {
        m_pXmlDocument = null;
        return null;
      }

      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder;
      dBuilder = dbFactory.newDocumentBuilder();
      m_pXmlDocument = dBuilder.parse(fXmlFile);
      // Normalizing merges adjacent text nodes before the tree is walked.
      m_pXmlDocument.getDocumentElement().normalize();

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_initXmlDocument: Exception: " + e.getMessage());
    }

    return m_pXmlDocument;

  }

  //===============================================================================================
  //===============================================================================================
  private Boolean _insertUser(String sUsername, String sPassword, String sSessionMask) {
    Boolean bSuccess = false;

    try {
      Vector<PTS_DBField> vtData = null;

      // Each insert opens its own database helper and creates the users table if it is missing.
      PTS_TPDB pTPDB = new PTS_TPDB(m_pContext);
      if (!pTPDB.createUsersTable())
        return bSuccess;

      vtData = new Vector<PTS_DBField>();

      PTS_DBField pDBField_Username = new PTS_DBField();
      pDBField_Username.setName(PTS_TPDB.STR_FIELDNAME_USERNAME);
      pDBField_Username.setValue(sUsername);
      vtData.add(pDBField_Username);

      PTS_DBField pDBField_Password = new PTS_DBField();
      pDBField_Password.setName(PTS_TPDB.STR_FIELDNAME_PASSWORD);
      pDBField_Password.setValue(sPassword);
      vtData.add(pDBField_Password);

      PTS_DBField pDBField_Sessionmask = new PTS_DBField();
      pDBField_Sessionmask.setName(PTS_TPDB.STR_FIELDNAME_SESSIONMASK);
      pDBField_Sessionmask.setValue(sSessionMask);
      vtData.add(pDBField_Sessionmask);

      // `postData` is treated as returning -1 on failure; any other value counts as a new row.
      long nLastId = pTPDB.postData(PTS_TPDB.STR_TABLENAME_USERS, vtData);
      bSuccess = nLastId != -1;

      if (!bSuccess)
        Log.d(STR_LOG_TAG, "Error saving user to DB.");
      else
        Log.d(STR_LOG_TAG, "User posted successfully");

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_insertUser: Exception: " + e.getMessage());
    }

    return bSuccess;
  }

  //===============================================================================================
  private boolean _deleteAllExistingUsers() {
    Boolean bSuccess = false;

    try {

      PTS_TPDB pTPDB = new PTS_TPDB(m_pContext);
      // `bSuccess` is whatever `deleteUserData` reports; an exception leaves it false.
      bSuccess = pTPDB.deleteUserData();
      Log.d(STR_LOG_TAG, "Users deleted");

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "_deleteAllExistingUsers: Exception: " + e.getMessage());
    }

    return bSuccess;
  }

  //===============================================================================================
  private JSONObject _isValidUserAndPassword(String sUsername, String sPassword, JSONObject jsonPriorAuth) {

    // All local checks go through the users table; the prior TPCom result only changes which
    // filters apply and what is returned.
    return _isValidUserAndPassword_FromFile(sUsername, sPassword, jsonPriorAuth);

  }

  //===============================================================================================
  private JSONObject _isValidUserAndPassword_FromTPCom(String sUsername, String sPassword)
  {
    // Each text value is URL-encoded, and the booleans are formatted by %b as true or false.
    String sPostParams =  String.format(FMT_LOGIN_POST_PARAMS, PTS_GenLib.getUrlEncoded(sUsername),
                                                                                PTS_GenLib.getUrlEncoded(sPassword),
                                                                                PTS_GenLib.getUrlEncoded(m_sTpComAccountId),
                                                                                PTS_GenLib.getUrlEncoded(m_sTpComTeamId),
                                                                                PTS_GenLib.getUrlEncoded(m_sAppName),
                                                                                PTS_GenLib.getUrlEncoded(m_sTpVersion),
                                                                                PTS_GenLib.getUrlEncoded(m_sDeviceId),
                                                                                PTS_GenLib.getUrlEncoded(m_sOsType),
                                                                                PTS_GenLib.getUrlEncoded(m_sOsVersion),
                                                                                m_bLoginToTpcomWithDevId,
                                                                                m_bExternalAuthentication,
                                                                                PTS_GenLib.getUrlEncoded(m_sExternalAuthId));

    JSONObject oRet = null;
    // Cleared before the request, so a failed login never leaves an older token in place for
    // logout.
    m_sLastBearerToken = "";

    try {
      URL url = new URL(m_sTpComUrl_Login);
      HttpURLConnection pConnection = (HttpURLConnection) url.openConnection();
      pConnection.setRequestProperty("User-Agent", m_sUserAgent);
      pConnection.setRequestMethod("POST");
      // This timeout covers only establishing the connection.
      pConnection.setConnectTimeout(10000); //set timeout to 10 seconds

      OutputStream pOutputStream = new BufferedOutputStream(pConnection.getOutputStream());
      BufferedWriter pWriter = new BufferedWriter(new OutputStreamWriter(pOutputStream, "UTF-8"));
      pWriter.write(sPostParams);

      pWriter.flush();
      pWriter.close();
      pOutputStream.close();

      pConnection.connect();
      // Reading the response message makes the request complete before the body is read.
      pConnection.getResponseMessage();

      // `HttpURLConnection` throws here for HTTP error statuses, which sends an error reply into
      // the fallback path below.
      BufferedReader pReader = new BufferedReader(new InputStreamReader(pConnection.getInputStream()));
      StringBuilder pResultBuilder = new StringBuilder();
      String sLine = null;
      while ((sLine = pReader.readLine()) != null) {
        pResultBuilder.append(sLine);
      }

      String sResult = pResultBuilder.toString();
      Log.d(STR_LOG_TAG, "_isValidUserAndPassword_FromTPCom: Result received");
      oRet = new JSONObject(sResult);
      // The bearer token is kept only when the response has a "key" field, even if its result is a
      // failure.
      if (oRet.has("key"))
        m_sLastBearerToken = oRet.getString("key");

    } catch (Exception e) {
      try {
        m_sLastBearerToken = "";
        // Any failure, whether network, HTTP status or a body that is not JSON, starts from the
        // result "false" response.
        oRet = new JSONObject(STR_JSON_CLEARREGISTRATION);
        String sResponse = STR_JSON_CLEARREGISTRATION;

        if (m_bTPComLoginRequired == false) {
          //We failed to connect to subscriptions; local logins are allowed in that case.
          if (m_bLoginToTpcomWithDevId == true) {
            //If they're using device ids for this, send back success using the device id.
            sResponse = String.format(FMT_JSON_LOGIN_FAILED_BUTALLOWED, JSONObject.quote(m_sDeviceId));
          } else {
            //otherwise, send back success using the username they entered.
            sResponse = String.format(FMT_JSON_LOGIN_FAILED_BUTALLOWED, JSONObject.quote(sUsername));
          }

          //In the process of passing that info to the mobile app, we need the
          //generated json string to be a json object.
          oRet = new JSONObject(sResponse);
        }
      } catch (JSONException ex) {
        Log.d(STR_LOG_TAG, "_isValidUserAndPassword_FromTPCom: Exception: " + ex.getMessage());
      }
      // The original exception message is printed to standard output after the fallback has been
      // chosen.
      System.out.println( e.getMessage() );
    }

    return oRet;
  }

  //===============================================================================================
  private JSONObject _isValidUserAndPassword_FromFile(String sUsername, String sPassword, JSONObject jsonPriorAuth) {

    PTS_TPDB pTPDB = null;
    Cursor pCursor = null;
    int nResultSetId = -1;
    JSONObject oRet = null;

    try {
      pTPDB = new PTS_TPDB(m_pContext);
      if (!pTPDB.createUsersTable())
        return null;

      String[] asFields = new String[]{PTS_TPDB.STR_FIELDNAME_USERNAME,
                                       PTS_TPDB.STR_FIELDNAME_PASSWORD,
                                       PTS_TPDB.STR_FIELDNAME_SESSIONMASK};

      // Filters are joined with AND, so a row must match the username and, when added, the
      // password as well.
      Vector<PTS_DBFilterField> vtData = new Vector<PTS_DBFilterField>();

      PTS_DBFilterField pDBField_Username = new PTS_DBFilterField();
      pDBField_Username.setName(PTS_TPDB.STR_FIELDNAME_USERNAME);
      pDBField_Username.setValue(sUsername);
      pDBField_Username.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
      vtData.add(pDBField_Username);

      //We don't need to filter on password, if we already passed authentication via tpcom.
      if (jsonPriorAuth == null || !"success".equals(jsonPriorAuth.optString("result")) || jsonPriorAuth.optBoolean("offline_login")) {
        // Example: a prior result with "result" of "success" and no "offline_login" skips this
        // filter, while an offline success or a failed TPCom result still requires the password to
        // match.
        PTS_DBFilterField pDBField_Password = new PTS_DBFilterField();
        pDBField_Password.setName(PTS_TPDB.STR_FIELDNAME_PASSWORD);
        pDBField_Password.setValue(sPassword);
        pDBField_Password.setFilterOperator(PTS_DBFilterField.eFilterOperator.efoEqual);
        vtData.add(pDBField_Password);
      }

      // The result set id is kept so the finally block can release it on every path.
      nResultSetId = pTPDB.selectData(PTS_TPDB.STR_TABLENAME_USERS, asFields, vtData, PTS_DBFilterField.eFilterType.eftAnd);
      pCursor = pTPDB.getResultSet(nResultSetId);

      if (!pCursor.moveToFirst()) {
          return null;
      }

      int iColIdx = pCursor.getColumnIndex(PTS_TPDB.STR_FIELDNAME_SESSIONMASK);
      String sSessionMask = pCursor.getString(iColIdx);

      //Prior authentication on tpcom bypasses use of a username/password on the local authentication file,
      //but there is a need to retrieve the sessionmask to maintain the proper permissions.
      if (jsonPriorAuth != null && sSessionMask != null) {
        // The caller's prior object is changed in place and returned with the local session mask
        // added; its other fields, including "result", stay as they were.
        oRet = jsonPriorAuth;
        try {
          oRet.put( JSON_ATTRIB_SESSIONMASK, sSessionMask );
        } catch (JSONException e) {
          e.printStackTrace();
        }
      } else {
        // Reached when there was no prior result or the row's mask is null; the typed username and
        // password are echoed back with the mask.
        oRet = new JSONObject();
        oRet.put(JSON_ATTRIB_USERNAME, sUsername);
        oRet.put(JSON_ATTRIB_PASSWORD, sPassword);
        oRet.put(JSON_ATTRIB_SESSIONMASK, sSessionMask);
      }


      Log.d(STR_LOG_TAG, "User selected successfully");
    } catch (Exception e) {
      oRet = null;
      Log.d(STR_LOG_TAG, "_isValidUserAndPassword: Exception: " + e.getMessage());
    } finally {
      // Releases the result set even after an early return. If the select was never reached, the
      // id is still -1.
      if (pTPDB != null)
        pTPDB.releaseResultSet(nResultSetId);
    }

    return oRet;

  }

  //===============================================================================================
  public void logoutFromTpCom()
  {
    try {
      // No logout is sent unless TPCom login is on and a login stored a token.
      if (!m_bLoginToTpcomAccount)
        return;

      if (m_sLastBearerToken.isEmpty())
        return;

      // The body is JSON such as {"deviceid":"abc"}, with the id URL-encoded inside the string.
      String sPostParams = String.format(FMT_JSON_LOGOUT, PTS_GenLib.getUrlEncoded(m_sDeviceId));
      URL url = new URL(m_sTpComUrl_Logout);
      HttpURLConnection pConnection = (HttpURLConnection) url.openConnection();
      // The token from the last login response is sent as a bearer credential.
      String authorizationField = String.format("Bearer %s", m_sLastBearerToken);
      Log.d(STR_LOG_TAG, "USER MGR logoutFromTpCom...4.");
      pConnection.setRequestProperty("User-Agent", m_sUserAgent);
      pConnection.setRequestProperty("Authorization", authorizationField);
      pConnection.setRequestMethod("POST");
      pConnection.setConnectTimeout(10000); //set timeout to 10 seconds

      OutputStream pOutputStream = new BufferedOutputStream(pConnection.getOutputStream());
      BufferedWriter pWriter = new BufferedWriter(new OutputStreamWriter(pOutputStream, "UTF-8"));
      pWriter.write(sPostParams);

      pWriter.flush();
      pWriter.close();
      pOutputStream.close();

      Log.d(STR_LOG_TAG, "USER MGR logoutFromTpCom...5.");
      pConnection.connect();
      Log.d(STR_LOG_TAG, "USER MGR logoutFromTpCom...6.");
      // The exchange runs to completion here; any failure is ignored by the empty catch.
      pConnection.getResponseMessage();

      // Drain the response; its content is not used.
      BufferedReader pReader = new BufferedReader(new InputStreamReader(pConnection.getInputStream()));
      // Drain the reply body.
      while (pReader.readLine() != null) {
      }

    } catch (Exception e) {
    }
  }

  //====================================================
  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

  }

  //====================================================
  @Override
  public void onActivityResumed(Activity activity) {
  }

  //====================================================
  @Override
  public void onActivityPaused(Activity activity) {
    try {
      // Only the main activity is acted on; for it, pausing currently does nothing further.
      if (!activity.getClass().getSimpleName().equals("MainActivity"))
      return;

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "onDestroy: Exception: " + e.getMessage());
    }
  }

  //====================================================
  @Override
  public void onActivityStopped(Activity activity) {
    try {
      if (!activity.getClass().getSimpleName().equals("MainActivity"))
        return;

      // A stop while finishing means the app is closing. The logout runs on its own thread because
      // Android rejects network calls on the main thread.
      if (activity.isFinishing())
        new Thread(this::logoutFromTpCom).start();

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "onDestroy: Exception: " + e.getMessage());
    }
  }

  //====================================================
  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  //====================================================
  @Override
  public void onActivityDestroyed(Activity activity) {
    try {
      // Destruction of the main activity also logs out, even when `onActivityStopped` has already
      // started a logout, because the token is not cleared afterwards.
      if (!activity.getClass().getSimpleName().equals("MainActivity"))
        return;

        // The logout thread keeps a reference to this instance, so it can finish after the
        // callbacks are unregistered.
        new Thread(this::logoutFromTpCom).start();
        // This manager belongs to the destroyed activity; a new one is made for the next.
        activity.getApplication().unregisterActivityLifecycleCallbacks(this);

    } catch (Exception e) {
      Log.d(STR_LOG_TAG, "onDestroy: Exception: " + e.getMessage());
    }
  }

}
