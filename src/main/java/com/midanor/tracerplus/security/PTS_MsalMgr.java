/*
 * Signs a user in through an MSAL single-account client, reads the user's Microsoft Graph profile
 * with the access token, and reports an authorization result to a Cordova plugin caller. A login
 * creates the client from a raw config resource and loads the current account. It then gets a
 * token silently or asks the user interactively, and each success starts a background thread for
 * the Graph request. The Graph JSON, or an error object, then goes to
 * _handleAuthorizationComplete, which decides authorization from the account's roles claim. The
 * client, account, token and the caller's callback context are fields shared across these
 * asynchronous callbacks, and logout reuses the same client.
 */
package com.midanor.tracerplus.security;

import android.util.Log;

import android.app.Activity;

import com.microsoft.identity.client.AuthenticationCallback;
import com.microsoft.identity.client.IAccount;
import com.microsoft.identity.client.IAuthenticationResult;
import com.microsoft.identity.client.IPublicClientApplication;
import com.microsoft.identity.client.ISingleAccountPublicClientApplication;
import com.microsoft.identity.client.PublicClientApplication;
import com.microsoft.identity.client.SilentAuthenticationCallback;
import com.microsoft.identity.client.exception.MsalClientException;
import com.microsoft.identity.client.exception.MsalException;
import com.microsoft.identity.client.exception.MsalServiceException;
import com.microsoft.identity.client.exception.MsalUiRequiredException;
import com.midanor.tracerplus.pluginlib.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class PTS_MsalMgr {

    private static  String STR_LOG_TAG = PTS_MsalMgr.class.getSimpleName();
    /**
     * The Graph request runs GET on this profile endpoint for the account that owns the token.
     */
    private static  String URL_MS_GRAPH = "https://graph.microsoft.com/v1.0/me/";
    /**
     * Keys of the JSON object sent back to the plugin caller; _handleAuthorizationComplete fills
     * in only those the incoming object lacks.
     */
    private static  String JSON_RESULT_ISAUTHORIZED = "isauthorized";
    private static  String JSON_RESULT_USERNAME = "username";
    private static  String JSON_RESULT_TENANTID = "tenantid";
    private static  String JSON_RESULT_MESSAGE  = "message";

    private static  String MSAL_ROLES = "roles";
    /**
     * An account whose roles claim list contains exactly this string is marked authorized.
     */
    private static  String AZURE_AD_TP_APP_ROLE_USER = "3";
    private static  String AZURE_AD_TP_APP_ROLE_ADMIN = "2";

    private Activity m_pContext = null;
    /**
     * Stored by promptForMsalLogin and used by every later callback of that flow, so a second
     * login before the first finishes redirects the first flow's result to the newer caller.
     */
    private CallbackContext m_pMsalCallbackContext;
    /**
     * Null until a creation listener stores the client; login replaces it on every call and logout
     * creates one only when it is still null.
     */
    private ISingleAccountPublicClientApplication m_pMSALClientApp;
    private IAccount m_pAccount;
    /**
     * Written by a success callback just before the Graph thread starts, and read on that thread.
     */
    private String m_sAccessToken;

    public PTS_MsalMgr(Activity context) {
        this.m_pContext = context;
    }

    /**
     * True only means the login request was started without throwing; the real outcome arrives
     * later through pContext.
     */
    public boolean login(CallbackContext pContext) {

        boolean bSuccess = false;
        try {
            promptForMsalLogin(pContext);
            bSuccess = true;
        }
        catch (Exception ex) {

        }
        return bSuccess;
    }

    /**
     * Returns true once sign-out has started. When no client exists yet, one is created first.
     */
    public boolean logout(CallbackContext pContext) {

        boolean bSuccess = false;

        try {
            _logoutFromMsal(pContext);
            bSuccess = true;
        } catch (Exception e) {

        }
        return bSuccess;
    }


    /**
     * Used for both the silent and the interactive token requests; user.read is the scope that
     * lets the token read the Graph profile.
     */
    private String[] getScope() {
        String[] aScope = {"user.read", "openid"};
        return aScope;
    }

    /**
     * Each call builds a new client from the config resource, so every login repeats account
     * lookup before any token request.
     */
    public void promptForMsalLogin(CallbackContext pContext) {
        try {
            m_pMsalCallbackContext = pContext;
            PublicClientApplication.createSingleAccountPublicClientApplication(m_pContext, R.raw.auth_config_single_account,
                    new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                        @Override
                        public void onCreated(ISingleAccountPublicClientApplication application) {
                            m_pMSALClientApp = application;
                            loadAccount();
                        }

                        @Override
                        public void onError(MsalException exception) {
                            Log.d(STR_LOG_TAG, "Authentication failed: " + exception.toString());
                            // Clearing the account sends the error down the invalid-account
                            // branch: isauthorized becomes false, the exception text stays as the
                            // message, and no username or tenant is added.
                            m_pAccount = null;
                            JSONObject jsonError = new JSONObject();
                            try {
                                jsonError.put(JSON_RESULT_MESSAGE, exception.toString());
                                _handleAuthorizationComplete(jsonError);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }catch (Exception e){
            Log.d(STR_LOG_TAG, "Authentication failed: " + e.toString());
        }
    }

    private void loadAccount() {
        // A call before the client exists does nothing and no result reaches the caller.
        if (m_pMSALClientApp == null) {
            return;
        }

        m_pMSALClientApp.getCurrentAccountAsync(new ISingleAccountPublicClientApplication.CurrentAccountCallback() {

            @Override
            public void onAccountLoaded(IAccount activeAccount) {
                m_pAccount = activeAccount;
                // A cached account gets a silent token at its own authority; with none, the user
                // signs in interactively with no login hint.
                if(m_pAccount!=null){
                    m_pMSALClientApp.acquireTokenSilentAsync(getScope(), m_pAccount.getAuthority(), getAuthSilentCallback());
                }else {
                    m_pMSALClientApp.signIn(m_pContext,null,getScope(),getAuthInteractiveCallback());
                }
            }

            @Override
            public void onAccountChanged(IAccount priorAccount, IAccount currentAccount) {
            }

            @Override
            public void onError(MsalException exception) {
                // Any failure to read the current account falls back to interactive sign-in.
                m_pMSALClientApp.signIn(m_pContext,null,getScope(),getAuthInteractiveCallback());
            }
        });
    }

    /* Callback used for silent acquireToken calls */
    private SilentAuthenticationCallback getAuthSilentCallback() {
        return new SilentAuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                m_pAccount = authenticationResult.getAccount();
                m_sAccessToken = authenticationResult.getAccessToken();
                // Runs the blocking HTTP call off the thread that delivered the MSAL callback.
                new Thread(m_runGraphRequest).start();
            }

            @Override
            public void onError(MsalException exception) {
                Log.d(STR_LOG_TAG, "Authentication failed: MsalException: " + exception.getMessage());
                // Any silent failure falls back to an interactive token request; the subtype
                // checks below take no action.
                if(m_pMSALClientApp!=null){
                    m_pMSALClientApp.acquireToken(m_pContext, getScope(), getAuthInteractiveCallback());
                }
                if (exception instanceof MsalClientException) {
                } else if (exception instanceof MsalServiceException) {
                } else if (exception instanceof MsalUiRequiredException) {
                }
            }

        };
    }
    /**
     * Reads the signed-in user's profile with the bearer token and forwards the JSON to the
     * authorization check. Any failure, including non-2xx responses or bad JSON, is logged and
     * reported to the plugin caller as not authorized.
     */
    Runnable m_runGraphRequest = new Runnable() {
        @Override
        public void run() {
            try {
                URL url = new URL(URL_MS_GRAPH);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                // Uses the token saved by whichever success callback started this thread.
                urlConnection.setRequestProperty("Authorization", String.format("Bearer %s", m_sAccessToken));
                urlConnection.setRequestMethod("GET");
                // The 10000 ms limit covers connecting only; reading the body uses the
                // connection's default.
                urlConnection.setConnectTimeout(10000);
                urlConnection.connect();
                urlConnection.getResponseMessage();
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String inputLine;
                StringBuilder response = new StringBuilder();
                // Lines are joined without separators, which does not change how the JSON parses.
                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine);
                }
                String sJson = response.toString();
                Log.d(STR_LOG_TAG, "callGraphAPI: Result: " + sJson);
                // The Graph profile has no isauthorized key, so the roles claim alone decides the
                // outcome for this object.
                JSONObject jsonAuthorization = new JSONObject(sJson);
                _handleAuthorizationComplete(jsonAuthorization);
            } catch (Exception e) {
                try{
                    Log.d(STR_LOG_TAG, "callGraphAPI: Exception: " + e.getMessage());
                    JSONObject jsonError = new JSONObject();
                    // Setting isauthorized to false here keeps the roles check from turning a
                    // failed request into an authorized result.
                    jsonError.put(JSON_RESULT_ISAUTHORIZED, false);
                    jsonError.put(JSON_RESULT_MESSAGE, e.toString());
                    _handleAuthorizationComplete(jsonError);
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }
        }
    };

    private AuthenticationCallback getAuthInteractiveCallback() {
        return new AuthenticationCallback() {

            @Override
            public void onSuccess(IAuthenticationResult authenticationResult) {
                m_pAccount = authenticationResult.getAccount();
                m_sAccessToken = authenticationResult.getAccessToken();
                // Same hand-off as the silent path, so both token sources end in one Graph request
                // and one result.
                new Thread(m_runGraphRequest).start();
            }

            @Override
            public void onError(MsalException exception) {
                // A failed interactive login reaches the caller as OK with an empty string, not as
                // an authorization object.
                m_pMsalCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, ""));
                Log.d(STR_LOG_TAG, "getAuthInteractiveCallback - Authentication failed: " + exception.getMessage());
                if (exception instanceof MsalClientException) {
                    Log.d(STR_LOG_TAG, "getAuthInteractiveCallback - MsalClientException: " + exception.getMessage());
                } else if (exception instanceof MsalServiceException) {
                    Log.d(STR_LOG_TAG, "getAuthInteractiveCallback - MsalServiceException: " + exception.getMessage());
                }

            }

            @Override
            public void onCancel() {
                Log.d(STR_LOG_TAG, "getAuthInteractiveCallback - User cancelled login.");
                if( m_pMsalCallbackContext!=null) {

                    // Cancellation is the only path here that reports ERROR status, which lets the
                    // caller tell it apart from a failure.
                    m_pMsalCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ""));
                }


            }
        };
    }
    /**
     * Merges the account's role and identity into the given object, keeping every key already
     * present. Example: a Graph profile with roles ["3"] yields isauthorized true plus username
     * and tenantid. Roles ["2"] yield false with "Valid app role of user not found." The error
     * object from the Graph thread keeps its false and its message, and only gains username and
     * tenantid.
     */
    private void _handleAuthorizationComplete(JSONObject jsonAuthorization) {
        try {
            boolean bHasAppRole = false;

            if (m_pAccount != null ) {
                if( m_pAccount.getClaims()!=null) {
                    Map<String, ?> claims = m_pAccount.getClaims();
                    if(claims != null && claims.containsKey(MSAL_ROLES)) {
                        // If the roles claim is not a List the cast throws, the outer catch logs
                        // it, and the caller receives nothing.
                        List roles = (List) claims.get(MSAL_ROLES);
                        if (roles.contains(AZURE_AD_TP_APP_ROLE_USER)) {
                            bHasAppRole = true;
                        }
                    }
                }
                if (!jsonAuthorization.has(JSON_RESULT_ISAUTHORIZED)) {
                    jsonAuthorization.put(JSON_RESULT_ISAUTHORIZED, bHasAppRole);
                }
                if(!bHasAppRole){
                    if (!jsonAuthorization.has(JSON_RESULT_MESSAGE)) {
                        jsonAuthorization.put(JSON_RESULT_MESSAGE,"Valid app role of user not found.");
                    }
                }
            } else {
                if (!jsonAuthorization.has(JSON_RESULT_ISAUTHORIZED)) {
                    jsonAuthorization.put(JSON_RESULT_ISAUTHORIZED, false);
                }
                if (!jsonAuthorization.has(JSON_RESULT_MESSAGE)) {
                    jsonAuthorization.put(JSON_RESULT_MESSAGE,"Invalid account.");
                }
            }

            if (!jsonAuthorization.has(JSON_RESULT_USERNAME) && m_pAccount != null) {
                jsonAuthorization.put(JSON_RESULT_USERNAME, m_pAccount.getUsername());
            }

            if (!jsonAuthorization.has(JSON_RESULT_TENANTID) && m_pAccount != null) {
                jsonAuthorization.put(JSON_RESULT_TENANTID, m_pAccount.getTenantId());
            }
            // Status is OK whatever the outcome; the caller must read isauthorized to learn the
            // result.
            m_pMsalCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jsonAuthorization));
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "_handleAuthorizationComplete: " + e.getMessage());
        }
    }

    /**
     * Every branch answers pContext directly, so logout does not depend on m_pMsalCallbackContext.
     */
    private void _logoutFromMsal(CallbackContext pContext) {
        try {
            // Logging out before any login creates the client first, then signs out.
            if (m_pMSALClientApp == null) {
                PublicClientApplication.createSingleAccountPublicClientApplication(m_pContext, R.raw.auth_config_single_account,
                        new IPublicClientApplication.ISingleAccountApplicationCreatedListener() {
                            @Override
                            public void onCreated(ISingleAccountPublicClientApplication application) {
                                m_pMSALClientApp = application;
                                // Calls itself again now that the client exists, so this second
                                // pass goes straight to signOut.
                                _logoutFromMsal(pContext);
                            }

                            @Override
                            public void onError(MsalException exception) {
                                pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                            }
                        });
                return;
            }
            m_pMSALClientApp.signOut(new ISingleAccountPublicClientApplication.SignOutCallback() {

                @Override
                public void onSignOut() {
                    // Drops the cached account so nothing after sign-out reports the previous
                    // user's name or tenant.
                    m_pAccount = null;
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }

                @Override
                public void onError(MsalException exception) {
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
            });
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, "_logoutFromMsal: " + e.getMessage());
        }
    }
}
