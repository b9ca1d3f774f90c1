/*
 * Gives a Cordova web layer small native helpers: the JavaScript side calls execute with an action
 * string, which is matched against the ACTION_ constants and routed to one private handler. The
 * handlers move their work onto Cordova's thread pool or the activity's UI thread and report
 * through the CallbackContext, so execute returns before any result is sent. Directory setup
 * chains three steps: move data from the old shared external folder into the app-specific external
 * folder, create the system directory, then queue the data-directory task. Sound playback keeps a
 * ten-slot ringtone ring buffer and one lazily built tone generator across calls.
 */
package com.renvovia.tracerplus.plugin.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.midanor.lib.general.PTS_GenLib;
import com.midanor.tracerplus.oem.TP_OEM;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

public class TPHelpers_Plugin extends CordovaPlugin
{
    /**
     * Action names are compared in execute with exact, case-sensitive equals, so each must match
     * the string the JavaScript side passes.
     */
    static String ACTION_GET_VERSION_NAME = "GetVersionName";
    static String ACTION_GET_BUILD_NUMBER = "GetBuildNum";
    static String ACTION_GETSTORAGEDIRECTORY = "GetStorageDirectory";
    static String ACTION_CREATESYSTEMDIRECTORY = "CreateSystemDirectory";
    static String ACTION_HIDE_KEYBOARD = "HideKeyboard";
    static String ACTION_PLAYSOUND = "PlayBufferedSound";
    static String ACTION_PLAYTONE = "PlayTone";
    static String ACTION_LAUNCHAPP = "launchapp";
    static String ACTION_LONG_TOAST = "longtoast";
    static String ACTION_SHORT_TOAST = "shorttoast";
    static String STR_LOG_TAG = "TPHelpers_Plugin"; //Name of Plugin.
    /**
     * Key read from the first argument object when launching, so the expected arguments look like
     * [{"cmd": "<uri>"}].
     */
    static final String STR_LAUNCH_URL_CMD = "cmd";
    /**
     * Allocated with INT_MAX_SOUNDS slots on the first buffered-sound call; each slot keeps its
     * own Ringtone, so repeated calls can overlap sounds until a slot is reused.
     */
    Ringtone m_pBufferredNotificationSounds[] = null;
    ToneGenerator m_pToneGenerator = null;
    /**
     * Size of the ring buffer and the value at which the slot index wraps back to zero.
     */
    static int INT_MAX_SOUNDS = 10;
    /**
     * Next slot to play; it is read and advanced only inside the UI-thread runnable, like the
     * sound array itself.
     */
    int m_nCurrentSoundIndex = 0;



    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext)
    {
        // Returning true tells Cordova the action was taken; the real result reaches the caller
        // later through callbackContext, mostly from a pool or UI thread.
        boolean blnRet = true;
        try
        {
            if (action.equals(ACTION_GET_VERSION_NAME))
            {
                _pluginGetVersionName(callbackContext);
            }
            else if (action.equals(ACTION_LONG_TOAST))
            {
                _pluginLongToast(args, callbackContext);
            }
            else if (action.equals(ACTION_SHORT_TOAST))
            {
                _pluginShortToast(args, callbackContext);
            }
            else if (action.equals(ACTION_GETSTORAGEDIRECTORY))
            {
                _pluginGetStorageDir(callbackContext);
            }
            else if (action.equals(ACTION_CREATESYSTEMDIRECTORY))
            {
                _pluginCreateTPSystemDirectory(callbackContext);
            }
            else if (action.equals(ACTION_GET_BUILD_NUMBER))
            {
                _pluginGetBuildNum(callbackContext);
            }
            else if (action.equals(ACTION_HIDE_KEYBOARD))
            {
                _pluginHideKeyboard(callbackContext);
            }
            else if (action.equals(ACTION_PLAYSOUND))
            {
                _pluginPlayBufferedSound(callbackContext);
            }
            else if (action.equals(ACTION_PLAYTONE)) {
                _pluginPlayTone(callbackContext);
            }
            else if (action.equals(ACTION_LAUNCHAPP))
            {
                _pluginLaunchApp(args,callbackContext);
            }
        }
        catch (Exception e)
        {
            // Catches only exceptions thrown while a handler is being started, for example before
            // its task is queued; failures inside a queued task are caught and reported by that
            // task.
            Log.d(STR_LOG_TAG, STR_LOG_TAG + ".execute: Exception: " + e.getMessage());
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
        }
        return blnRet;
    }

    private void _pluginGetBuildNum(final CallbackContext pContext)
    {
        // The package lookup runs on a pool thread so the WebView thread that called execute is
        // not held up.
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    PackageManager pManager = cordova.getActivity().getPackageManager();
                    // Looks up the app's own package; flags 0 asks for no optional sections, which
                    // is enough for the version fields.
                    PackageInfo pInfo = pManager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
                    int nBuildNum = pInfo.versionCode;
                    // The result is an integer, not a string, so the JavaScript callback receives
                    // a number.
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, nBuildNum));
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetBuildNum: NameNotFoundException Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }

    private void _pluginGetVersionName(final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    PackageManager pManager = cordova.getActivity().getPackageManager();
                    PackageInfo pInfo = pManager.getPackageInfo(cordova.getActivity().getPackageName(), 0);
                    String sVersionLetter = pInfo.versionName;
                    int nBuildNum = pInfo.versionCode;
                    // Joins name and code, e.g. versionName "3.1" with versionCode 45 gives
                    // "3.1.45".
                    sVersionLetter = sVersionLetter + "." + nBuildNum;
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sVersionLetter));
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetVersionName: NameNotFoundException Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }

    private void _pluginLongToast(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    // The first argument must itself be a JSON array; anything else throws
                    // ClassCastException here and is reported as ERROR.
                    longToast((JSONArray)jsonData.get(0));
                    // longToast catches its own parse errors and queues the toast on the UI
                    // thread, so OK is sent even when no text was found and before the toast
                    // appears.
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "Toast complete"));
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginLongToast: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }

    private void _pluginShortToast(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    shortToast((JSONArray)jsonData.get(0));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "Toast complete"));
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginShortToast: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }

    private void _pluginLaunchApp(final JSONArray jsonData, final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    Activity pactivity = cordova.getActivity();
                    // Reads the URI from the "cmd" field of the first argument object; a missing
                    // object or key throws a JSONException that is reported as ERROR.
                    String url = jsonData.getJSONObject(0).getString(STR_LAUNCH_URL_CMD);
                    // If no installed activity handles this URI, startActivity throws
                    // ActivityNotFoundException, which the catch turns into an ERROR result.
                    pactivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "App complete"));
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginShortToast: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }


    private void _pluginGetStorageDir(final CallbackContext pContext)
    {
        cordova.getThreadPool().execute(new Runnable(){
            public void run()
            {
                try
                {
                    Activity pactivity = cordova.getActivity();
                    // This is the app's internal files directory, not the external one used by the
                    // directory setup below.
                    File file = pactivity.getFilesDir();
                    String sFileName = file.getAbsolutePath();
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, sFileName));
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetStorageDir: Exception: " + e.getMessage());
                    pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                }
            }
        });
    }

    public void _upgradeExternalStorageToScoped(Activity pActivity) {
        try {

            // The old location is the shared external storage root plus the app sub-directory plus
            // the major version, joined as plain strings, so the helper values must supply their
            // own separators.
            String sFileNameUnprotected = Environment.getExternalStorageDirectory() + TP_OEM.getAppSubDirectoryNoVersion(cordova) + PTS_GenLib.getAppMajorVersion(cordova);
            // App-specific directory on external storage; the old tree is copied into its root.
            File fileProtected = pActivity.getExternalFilesDir(null);
            String sFileNameProtected = fileProtected.getAbsolutePath();

            // The scoped system directory serves as a marker that data already lives in the new
            // location.
            String sFileNameSystemDataHold = fileProtected.getAbsolutePath() + TP_OEM.getAppSubDirectorySystemInfoSystem(cordova);
            File fileOldDirectory = new File(sFileNameUnprotected);
            File fileNewDirectory = new File(sFileNameProtected);
            File fileSystemInfoDirectory = new File(sFileNameSystemDataHold);

            // The copy runs while the old external directory still exists under its old name;
            // it is renamed only after a successful copy, so a later run skips it once the move
            // is done. Where the old directory cannot be renamed away, the copy runs only until
            // the scoped system directory exists, so newer scoped files are not overwritten again.
            if (fileOldDirectory != null && fileOldDirectory.exists()
                    && (!fileSystemInfoDirectory.exists() || fileOldDirectory.getParentFile().canWrite())) {
                try {
                    // Copies the whole old tree into the new root; on IOException the rename below
                    // is skipped, so a later run tries again under the same condition.
                    PTS_GenLib.copyDirectory(fileOldDirectory, fileNewDirectory);

                    String sFileNameUnprotectedArchived = sFileNameUnprotected + "_Archived";

                    // Renaming to the archived name keeps the old data but stops
                    // fileOldDirectory.exists() from matching on later runs.
                    fileOldDirectory.renameTo(new File(sFileNameUnprotectedArchived));
                } catch (IOException e) {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetStorageDir: Exception: " + e.getMessage());
                }
            }
        } catch (Exception e) {
            Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetStorageDir: Exception: " + e.getMessage());
        }
    }

    public void _pluginCreateTPSystemDirectory(final CallbackContext pContext)
    {
        final Activity pActivity = cordova.getActivity();
        // The path is built on the calling thread before the task is queued; the task only uses
        // the finished string.
        final String sFilePath = pActivity.getExternalFilesDir(null) + TP_OEM.getAppSubDirectorySystemInfoSystem(cordova);
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                File file = null;
                try {
                    //Upgrade any external storage directories.
                    _upgradeExternalStorageToScoped(cordova.getActivity());

                    file = new File(sFilePath);
                    // exists is checked first because mkdirs returns false for a directory that
                    // already exists; a real failure is only logged.
                    if (!file.exists() && !file.mkdirs()) {
                        Log.d(STR_LOG_TAG, "Failure creating system directory");
                    }
                } catch (Exception e) {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetStorageDir: Exception: " + e.getMessage());
                } finally {
                    //Fire off media scanner.
                    try {
                        // Because the finally runs after the try, OK is sent even when the
                        // directory could not be created; only an exception from the broadcast or
                        // the follow-up call stops it.
                        if (file != null) {
                            Uri uri = Uri.fromFile(file);
                            // Asks the system media scanner to index the path so it shows up to
                            // other apps and connected hosts.
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            pActivity.sendBroadcast(mediaScanIntent);

                            // Queues another pool task and returns at once, so the caller may get
                            // OK before that task has run.
                            _pluginCreateTPDataDirectory(pContext);
                            Log.d(STR_LOG_TAG, "_pluginCreateTPSystemDirectory - Refresh media.");
                        }
                        pContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                    } catch (Exception e) {
                        Log.d(STR_LOG_TAG, "_pluginCreateTPSystemDirectory Exception: " + e.getMessage());
                    }
                }
            }
        });
    }

    public void _pluginCreateTPDataDirectory(final CallbackContext context) {
        final Activity pActivity = cordova.getActivity();
        // Builds the same system path as the method above, from the app-specific external files
        // directory.
        final String sFilePath = pActivity.getExternalFilesDir(null) + TP_OEM.getAppSubDirectorySystemInfoSystem(cordova);
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                File file = null;
                try {
                    file = new File(sFilePath);
                    // Same check as above: mkdirs is tried only when the path does not exist yet,
                    // and failure is only logged.
                    if (file == null || (!file.exists() && !file.mkdirs())) {
                        Log.d(STR_LOG_TAG, "Failure creating system directory");
                    }
                } catch (Exception e) {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginGetStorageDir: Exception: " + e.getMessage());
                } finally {
                    //Fire off media scanner.
                    if (file != null) {
                        try {
                            Uri uri = Uri.fromFile(file);
                            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            pActivity.sendBroadcast(mediaScanIntent);
                            Log.d(STR_LOG_TAG, "_pluginCreateTPSystemDirectory - Refresh media.");
                        } catch (Exception e) {
                            Log.d(STR_LOG_TAG, "_pluginCreateTPSystemDirectory Exception: " + e.getMessage());
                        }
                    }
                }
            }
        });
        return;
    }

    private void _pluginHideKeyboard(final CallbackContext pContext)
    {
        // Focus and the input method must be handled on the UI thread, so the work is posted
        // there.
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    InputMethodManager localInputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When no view has focus, getCurrentFocus returns null, the call throws, and
                    // the catch reports it as an error.
                    IBinder localIBinder = activity.getCurrentFocus().getWindowToken();
                    // Flags 0 hide the keyboard whether it was opened implicitly or explicitly.
                    localInputMethodManager.hideSoftInputFromWindow(localIBinder, 0);
                    pContext.success();
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginHideKeyboard: Exception: " + e.getMessage());
                    pContext.error(e.getMessage());
                }
            }
        });
    }

    private void _pluginPlayBufferedSound(final CallbackContext pContext)
    {
        final Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // Wraps the slot index; after ten calls (slots 0 to 9) the eleventh call finds
                    // 10, resets to 0 and reuses slot 0.
                    if(m_nCurrentSoundIndex >= INT_MAX_SOUNDS){
                        m_nCurrentSoundIndex = 0;
                    }
                    if(m_pBufferredNotificationSounds == null){
                        m_pBufferredNotificationSounds = new Ringtone[INT_MAX_SOUNDS];
                    }
                    // Each slot is built once, from the device's default notification sound URI,
                    // and then reused on every later pass.
                    if(m_pBufferredNotificationSounds[m_nCurrentSoundIndex] == null){
                        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        m_pBufferredNotificationSounds[m_nCurrentSoundIndex] = RingtoneManager.getRingtone(activity.getBaseContext(), uri);
                    }
                    // A slot still playing from its last use is stopped so play starts the sound
                    // from the beginning.
                    if(m_pBufferredNotificationSounds[m_nCurrentSoundIndex].isPlaying()){
                        m_pBufferredNotificationSounds[m_nCurrentSoundIndex].stop();
                    }
                    m_pBufferredNotificationSounds[m_nCurrentSoundIndex].play();
                    // Advancing after play spreads consecutive calls across different Ringtone
                    // objects, so a quick burst does not cut off the sound just started.
                    m_nCurrentSoundIndex++;
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginHideKeyboard: Exception: " + e.getMessage());
                    pContext.error(e.getMessage());
                }
            }
        });
    }

    private void _pluginPlayTone(final CallbackContext pContext){
        Activity activity = this.cordova.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                try
                {
                    if(m_pToneGenerator == null){
                        // Created once and reused; DTMF stream at volume 100, the top of
                        // ToneGenerator's 0 to 100 range.
                        m_pToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 100);
                    }
                    m_pToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
                }
                catch (Exception e)
                {
                    Log.d(STR_LOG_TAG, STR_LOG_TAG + "._pluginPlayTone: Exception: " + e.getMessage());
                    pContext.error(e.getMessage());
                }
            }
        });
    }

    private void shortToast(JSONArray jsonData) {
        try {
            Activity pActivity = this.cordova.getActivity();
            // Expects arguments shaped like [{"toast": {"text": "..."}}]; parsing happens on the
            // calling pool thread before anything is posted.
            String sMessage = jsonData.getJSONObject(0).getJSONObject("toast").getString("text");

            // With no activity attached, nothing is shown and no error is raised.
            if (pActivity != null) {

                // Toasts must be shown from the UI thread, so only the display step is posted
                // there.
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty message shows no toast at all.
                        if (sMessage != null && sMessage.length() > 0) {
                            Toast.makeText(pActivity, sMessage, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            // Parse and lookup failures are logged and not rethrown, so the caller still reports
            // success.
            Log.d(STR_LOG_TAG,"PTS_Dialog constructor exception: " + ex.getMessage());
        }
    }

    private void longToast( JSONArray jsonData) {
        try {
            Activity pActivity = this.cordova.getActivity();
            // Same parsing and posting as shortToast; only the display length differs.
            String sMessage = jsonData.getJSONObject(0).getJSONObject("toast").getString("text");

            if (pActivity != null) {

                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (sMessage != null && sMessage.length() > 0) {
                            // LENGTH_LONG keeps the message on screen longer than the short
                            // variant.
                            Toast.makeText(pActivity, sMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

        }
        catch (Exception ex)
        {
            Log.d(STR_LOG_TAG,"PTS_Dialog constructor exception: " + ex.getMessage());
        }
    }
}
