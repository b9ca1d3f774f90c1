/*
 * Answers JavaScript actions with branding and feature settings read from Android string
 * resources, and copies bundled project files from the app's assets into external app storage.
 * execute matches the action string and calls one private handler, which replies through the
 * callback it is given. On API 23 and later, the init action first checks for write-storage
 * permission. If it has to ask, the callback waits in m_pCallback and the copy resumes in
 * onRequestPermissionResult. The copy compares a deploy key file in each asset folder with the one
 * already on disk, and it replaces the on-disk files only when the keys differ.
 */
package com.midanor.tracerplus.oem;

import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import com.midanor.tracerplus.oem.tpoem_plugin.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TP_OEM  extends CordovaPlugin 
{
    /**
     * Action names are matched case-sensitively with equals in execute, so the JavaScript side
     * must send these exact strings.
     */
    public static String ACTION_OEM_INIT_PROJ                      = "initoemproject";

    public static String ACTION_OEM_GET_APPNAME             		= "getappname";
    public static String ACTION_OEM_GET_COMPANYNAME         		= "getcompanyname";
    public static String ACTION_OEM_GET_WEBSITEURL          		= "getwebsiteurl";
    public static String ACTION_OEM_GET_SUPPORT_EMAIL       		= "getsupportemail";
    public static String ACTION_OEM_GET_TPC_SYNCPORT              	= "gettpcsyncport";
    public static String ACTION_OEM_GET_PROJECT_REVISION            = "getprojectrevision";
    public static String ACTION_OEM_GET_DIR_SYSINFOSYS             = "getdirsysinfosys";

    public static String ACTION_OEM_GET_DISPLAY_REVISION            = "getdisplayrevision";
    public static String ACTION_OEM_GET_DISPLAY_OPERATINGMODE       = "getdisplayoperatingmode";
    public static String ACTION_OEM_GET_DISPLAY_TRYITBUTTONS        = "getdisplaytryitbuttons";
    public static String ACTION_OEM_GET_DISPLAY_COPYRIGHTS          = "getdisplaycopyrights";
    public static String ACTION_OEM_GET_DISPLAY_HELP                = "getdisplayhelp";

    public static String ACTION_OEM_GET_DISABLE_MAIL                = "getdisablemail";
    public static String ACTION_OEM_GET_DISABLE_PRINT               = "getdisableprint";
    
    public static String ACTION_OEM_GET_CREATORID               	= "getcreatorid";
    public static String ACTION_OEM_GET_DISPLAY_POWERED_BY          = "getdisplaypoweredby";

    public static String ACTION_OEM_GET_ISSITEOEM      				= "getissiteoem";
    public static String ACTION_OEM_GET_ALLOWSILENTFAIL           	= "getallowsilentfail";
    public static String ACTION_OEM_GET_SITEOEMPRODKEY  			= "getsiteoemproductkey";
    public static String ACTION_OEM_GET_SUBSCRIPTIONURL  			= "getsubscriptionurl";
    public static String ACTION_OEM_GET_ALLOWTRIAL  	        	= "getallowtrial";
    public static String ACTION_OEM_GET_ALLOWPERPETUAL  	        = "getallowperpetual";
    
    /**
     * Holds the callback of an init request that is waiting on the permission prompt; it is set
     * only on that path and read back in onRequestPermissionResult.
     */
    private CallbackContext m_pCallback;
    public static String   STR_LOG_TAG = "TP_OEM";
    /**
     * Set in initialize and passed to the asset helpers; the resource getters use the inherited
     * cordova field instead, which super.initialize sets to the same object.
     */
    private CordovaInterface    m_pContext = null;

    /**
     * The proj folder is copied to the system-info directory and proj_data to the for-import
     * directory.
     */
    private static String   ASSETS_PROJ_RESOURCES_DIR   = "proj";
    private static String   ASSETS_PROJ_DATA_DIR        = "proj_data";

    /**
     * Name of the key file expected inside each asset folder. It is also copied out with the other
     * files, so after a copy the on-disk key matches the asset key, and the next run can skip the
     * copy.
     */
    private static String OEM_DEPLOY_KEY_FILENAME 		= "dep_dtkey";

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) 
    {
        super.initialize(cordova, webView);
        // Kept so that the permission callback, which receives no CordovaInterface, can still
        // reach the activity and its assets.
        m_pContext = cordova;
    }
    
	@Override
	public void onRequestPermissionResult(int requestCode, String[] permissions, 
	                                          int[] grantResults) throws JSONException 
	{
		// Request code 1 is the code passed to requestPermissions in _plugin_initOemProject, and
		// other codes are ignored. The steps below repeat that method's copy and then answer the
		// waiting callback.
		if(requestCode == 1)
	    {
	        // Copy files to storage
	        if(_getAssetsExistForDir(m_pContext, ASSETS_PROJ_RESOURCES_DIR))
	        {
	        	_streamFilesToDisk(m_pContext, ASSETS_PROJ_RESOURCES_DIR,
                              _getSysInfoDir(m_pContext));
	        }
	        
	        if(_getAssetsExistForDir(m_pContext, ASSETS_PROJ_DATA_DIR))
	        {
	            _streamFilesToDisk(m_pContext,ASSETS_PROJ_DATA_DIR, 
                               _getForImportDir(m_pContext));
	        }
	        // Uses the stored callback because it belongs to the JavaScript request that triggered
	        // the permission prompt.
	        m_pCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
	    }
	}

    private boolean _getAssetsExistForDir(CordovaInterface pContext, 
                                               String dirName)
    {
        boolean boRet = false;
        try 
        {
            // list returns the names of entries directly under dirName. An empty array or any
            // exception leaves the result false, so the caller skips that folder.
            String[] strAssets = pContext.getActivity().getAssets().list(dirName);
            if(strAssets.length != 0)
                boRet = true;
        }
        catch (Exception e) {}
        
        return boRet;
    }
    
    /**
     * Builds the full external path of the system-info directory and creates it if it is missing.
     * The result ends with a separator, so file names can be appended directly.
     */
    private String _getSysInfoDir(CordovaInterface pContext)
    {
    	String strSysInfoDir = _getDirSysInfoSys(pContext);
        strSysInfoDir = _checkDirExists(strSysInfoDir);
        
        return strSysInfoDir;
    }

    private String _getForImportDir(CordovaInterface pContext)
    {
        String strForImportDir = "";

        strForImportDir = _getDirSysDataForImport(pContext);
        strForImportDir = _checkDirExists(strForImportDir);

        return strForImportDir;
    }

    private String _getDirSysInfoSys(CordovaInterface pContext)
    {
        return _getDirFromResource(R.string.subdir_systeminfo_system);
    }

    private String _getDirSysDataForImport(CordovaInterface pContext)
    {
        return _getDirFromResource(R.string.subdir_data_forimport);
    }

    /**
     * Appending File.separator is what lets callers join a file name straight onto the result, for
     * example the directory name plus dep_dtkey.
     */
    private String _getDirFromResource(int resourceString)
    {
        String strSysInfoDir = cordova.getActivity().getString(resourceString) + File.separator;
        return strSysInfoDir;
    }

    // App sub directory name with the major version appended when version info is displayed
    private String _getSysSubDirVersionCorrect()
    {
        String strAppVersionDirNoVersion = cordova.getActivity().getString(R.string.subdir_tracerplus_noversion);
        boolean boDisplayVersionInfo = getDisplayVersionInfo(cordova);
        String strVersion = "";
        if(boDisplayVersionInfo)
        {
	        try 
	        {
	            strVersion = cordova.getActivity().getPackageManager().
	            				getPackageInfo(cordova.getActivity().getPackageName(),0).
	            				versionName;
	            // Keeps only the major part of the version. For versionName 5.2.1, indexOf gives 1
	            // and substring(0,1) gives 5, so the result is the base name followed by 5. A
	            // version with no dot, or one that starts with a dot, is kept whole.
	            int verBeg = strVersion.indexOf(".");
	            if(verBeg >= 1)
	                strVersion = strVersion.substring(0,verBeg);
	        } 
	        catch (PackageManager.NameNotFoundException e) 
	        {
	            // A lookup failure leaves strVersion empty, so only the plain base name is
	            // returned.
	            Log.d(STR_LOG_TAG, e.getMessage());
	        }
        }
        strVersion = strAppVersionDirNoVersion + strVersion;
        return strVersion;
    }

    private String _checkDirExists(String strDir)
    {
        String strDirRet = "";
        try
        {
            // The relative name is appended as text to the external files directory path with no
            // separator in between, so strDir must begin with its own separator for the two to
            // join into a proper path.
            strDirRet = cordova.getActivity().getExternalFilesDir(null) + 
            		strDir;
            File pDir = new File(strDirRet);
            // mkdirs also creates any missing parent directories. Its boolean result is not
            // checked, so the path is returned whether or not creation succeeded.
            if(!pDir.exists())
                pDir.mkdirs();
        }
        catch(Exception e)
        {
            Log.d(STR_LOG_TAG, e.getMessage());
        }

        return strDirRet;
    }
    
    /**
     * Copies each file listed directly under the asset folder into strFilesDirectory, which must
     * end with a separator. The key check decides whether the existing files are kept untouched or
     * the folder is emptied before copying. Any exception is logged and ends the copy at that
     * point, including a missing dep_dtkey asset, which makes open throw before anything is
     * copied.
     */
    private void _streamFilesToDisk(CordovaInterface pContext,
                                    String strDirTypeSubDir,
                                    String strFilesDirectory)
    {
        try
        {
            AssetManager pAssets = pContext.getActivity().getAssets();
            String[] files = pAssets.list(strDirTypeSubDir);
            // An empty asset folder returns before the key check, leaving the target directory
            // unchanged.
            if(files.length == 0)
                return;
            else
            {
                // If the deployed key is unchanged keep the existing files, otherwise throw them out and go with ours
                String strOemKeyAssetFullPath = strDirTypeSubDir + File.separator + OEM_DEPLOY_KEY_FILENAME;
                String strOemKeyFullPath = strFilesDirectory + OEM_DEPLOY_KEY_FILENAME;
                
                InputStream pInAssetsKeyStream = pAssets.open(strOemKeyAssetFullPath);
                File pInOEMKeyFile = new File(strOemKeyFullPath);

                // Matching keys mean this deployment is already on disk, so the existing files are
                // kept, including any that were changed since they were copied.
                if( _checkExistingDeployKey(pInAssetsKeyStream,pInOEMKeyFile))
                	return;

                //Delete Existing Files
                _deleteExistingProjectFiles(strFilesDirectory);
            }

            // The key asset is in this list too, so it is written beside the project files and
            // becomes the existing key for the next run.
            for(String curFile : files)
            {
                String strCurFileAssetFullPath = strDirTypeSubDir + File.separator + curFile;
                String strCurFileFullPath = strFilesDirectory + curFile;

                InputStream pIn = pAssets.open(strCurFileAssetFullPath);
                File pOut = new File(strCurFileFullPath);
                _copyFile(pIn, pOut);
            }
        }
        catch(Exception e)
        {
            Log.d(STR_LOG_TAG, e.getMessage());
        }
    }

    /**
     * Returns true only when the on-disk key file exists and its first line equals the whole asset
     * content, which the \A delimiter reads as one token. For example, an on-disk line abc matches
     * an asset that holds exactly abc. An asset of abc plus a newline does not match, because
     * readLine drops the line end but the Scanner token keeps it.
     */
    private boolean _checkExistingDeployKey(InputStream pNewKeyData,File pOemKeyFile) throws IOException
    {

        boolean isSame = false;
        BufferedReader br = null;
        Scanner scanner=null;

        try
        {

        	// With no key on disk, the caller empties the folder and copies everything.
        	if(!pOemKeyFile.exists())
        		return false;
        	
            br = new BufferedReader(new FileReader(pOemKeyFile));
            String existingKey = br.readLine(); //existing OEM Key

            //Convert pNewKeyData To String To Compare
            scanner = new Scanner(pNewKeyData).useDelimiter("\\A");
            String newKey = scanner.next();

            // An empty existing file makes readLine return null, and an empty asset makes next()
            // throw. Both cases land in the catch and return false, which forces a fresh copy.
            isSame = existingKey.equals(newKey);
        }
        catch (Exception e)
        {
            Log.d(STR_LOG_TAG, e.getMessage());
        }
        finally
        {
            if(br!=null)
                br.close();
            // Closing the scanner also closes the asset stream that it wraps.
            if(scanner!=null)
                scanner.close();
        }
        return isSame;
    }

    /**
     * Deletes only the direct entries of the directory. File.delete returns false for a non-empty
     * subdirectory, so nested content stays.
     */
    private void _deleteExistingProjectFiles(String strProjectDir)
    {
        File pProjectDir = new File(strProjectDir);
        if(!pProjectDir.exists())
            return;
        File[] pProjFileList = pProjectDir.listFiles();
        for(File pExistingFile:pProjFileList)
        {
            pExistingFile.delete();
        }
    }

    /**
     * Streams pIn into pOut in 1024-byte chunks and replaces any earlier content, because
     * FileOutputStream opens without append. Both streams are closed in finally, so the caller
     * gives up ownership of pIn.
     */
    private void _copyFile(InputStream pIn, File pOut) throws IOException
    {
        OutputStream pOutStr = null;
        try
        {
        	if(!pOut.exists())
        		pOut.createNewFile();
        	
        	 pOutStr= new FileOutputStream(pOut);
        	
        	byte[] buffer = new byte[1024];
        	int read = pIn.read(buffer);
        	// The loop stops when read returns -1 at the end of the stream; a zero-byte read would
        	// also stop it.
        	while(read > 0)
        	{
        		pOutStr.write(buffer, 0, read);
                read = pIn.read(buffer);   
        	}
           
        }
        catch (Exception e)
        {
        	Log.d(STR_LOG_TAG, e.getMessage());
        }
        finally
        {
        	if(pIn != null)
        		pIn.close();
        		
        	if(pOutStr != null)
        		pOutStr.close();
        }
    }

    /**
     * Boolean.parseBoolean returns true only for the text true in any letter case, so any other
     * resource value reads as false. The flag handlers below rely on the same rule.
     */
    public static boolean getDisplayVersionInfo(CordovaInterface pAct)
    {
        return Boolean.parseBoolean(pAct.getActivity().getString(R.string.display_version_info));
    }
    public static String getCreatorID(CordovaInterface pAct)
    {
        return pAct.getActivity().getString(R.string.creator_id);
    }
    public static String getAppDBName(CordovaInterface pAct)
    {
    	return  pAct.getActivity().getString(R.string.db_name);
    }

    public static String getExportRootElementName(CordovaInterface pAct)
    {
    	return pAct.getActivity().getString(R.string.export_root_element_name);
    }
    public static String getAppSubDirectoryNoVersion(CordovaInterface pAct)
    {
        return pAct.getActivity().getString(R.string.subdir_tracerplus_noversion);
    }
    public static String getAppSubDirectorySystemInfoSystem(CordovaInterface pAct)
    {
        return pAct.getActivity().getString(R.string.subdir_systeminfo_system);
    }
    public static String getAppSubDirectoryDataForImport(CordovaInterface pAct)
    {
        return pAct.getActivity().getString(R.string.subdir_data_forimport);
    }
    
    /**
     * True when either resource reads true. For example, oem_no_reg_required false with
     * allowsilentfail true still gives true.
     */
    public static boolean getOemNoRegRequired(CordovaInterface pAct)
    {
        return Boolean.parseBoolean(pAct.getActivity().getString(R.string.oem_no_reg_required)) || 
        		Boolean.parseBoolean(pAct.getActivity().getString(R.string.allowsilentfail));
    }
    
    public static String getAppName(CordovaInterface pAct)
    {
        return pAct.getActivity().getString(R.string.oem_app_name);
    }
    
    /**
     * These index into permissions: 1 is the write entry and 0 is the read entry.
     */
    private static int PERM_WRITE = 1;
    private static int PERM_READ = 0;

    /**
     * Both storage permissions are requested together, though only the write permission is checked
     * before asking.
     */
    public static String[] permissions = { 
    	"android.permission.READ_EXTERNAL_STORAGE",
    	"android.permission.WRITE_EXTERNAL_STORAGE" 
    }; 


    // Dispatches the requested action to its handler
    @Override
    public boolean execute(String pAction, JSONArray pArgs, CallbackContext pCallback) 
    {
            // Stays false only when a handler or an argument access throws. An action that matches
            // none of the strings still reaches boRet = true and returns true without sending any
            // result.
            boolean boRet = false;
    		try
    		{
    			if(pAction.equals(ACTION_OEM_INIT_PROJ))    			
    			{
    			    _plugin_initOemProject(pCallback);
    			}    			
    			else if(pAction.equals(ACTION_OEM_GET_APPNAME))    			
    			{
    			    _plugin_getAppName(pCallback);
    			}
    			else if (pAction.equals(ACTION_OEM_GET_COMPANYNAME))
    			{
    			    _plugin_getCompanyName(pCallback);
    			}
    			else if (pAction.equals(ACTION_OEM_GET_WEBSITEURL))
    			{
    			    _plugin_getWebsiteURL(pCallback);
    			}
    			else if (pAction.equals(ACTION_OEM_GET_SUPPORT_EMAIL))
    			{
    			    _plugin_getSupportEmail(pCallback);
    			}    			
    			else if (pAction.equals(ACTION_OEM_GET_TPC_SYNCPORT))
    			{
    			    _plugin_getTPCSyncPort(pCallback);
    			}    			
    			else if (pAction.equals(ACTION_OEM_GET_PROJECT_REVISION))
    			{
    			    _plugin_getProjectRevision(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DIR_SYSINFOSYS))
    			{
    			    _plugin_getDirSysInfoSys(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_REVISION))
    			{
    			    _plugin_getDisplayRevision(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_OPERATINGMODE))
    			{
    			    _plugin_getDisplayOperatingMode(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_TRYITBUTTONS))
    			{
    			    _plugin_getDisplayTryItButtons(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_COPYRIGHTS))
    			{
    			    _plugin_getDisplayCopyrights(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_HELP))
    			{
    			    _plugin_getDisplayHelp(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISABLE_MAIL))
    			{
    			    _plugin_getDisableMail(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISABLE_PRINT))
    			{
    			    _plugin_getDisablePrint(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_CREATORID))
    			{
    			    _plugin_getCreatorID(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_DISPLAY_POWERED_BY))
    			{
    			    _plugin_getDisplayPoweredBy(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_ISSITEOEM))
    			{
    			    _plugin_getIsSiteOem(pCallback);
    			}    			 			
    			else if (pAction.equals(ACTION_OEM_GET_ALLOWSILENTFAIL))
    			{
    			    _plugin_getAllowSilentFail(pCallback);
    			}    			
    			else if (pAction.equals(ACTION_OEM_GET_SITEOEMPRODKEY))
    			{
    				// The first argument must itself be a JSON array. Any other type throws
    				// ClassCastException, which the catch below handles, so execute returns false.
    				_plugin_getSiteOemProductKey((JSONArray)pArgs.get(0),pCallback);
    			}    			
    			else if (pAction.equals(ACTION_OEM_GET_SUBSCRIPTIONURL))
    			{
    				_plugin_getSubscriptionUrl(pCallback);
    			}    			
    			else if (pAction.equals(ACTION_OEM_GET_ALLOWTRIAL))
    			{
    				_plugin_getAllowTrial(pCallback);
    			}
    			else if (pAction.equals(ACTION_OEM_GET_ALLOWPERPETUAL))
    			{
    	 			_plugin_getAllowPerpetual(pCallback);
    			}
    			
    			boRet = true;
    		}
    		catch(Exception e)
    		{
    			// Handler exceptions are logged and reported only by returning false; no result is
    			// sent on the callback here.
    			LOG.d(STR_LOG_TAG, e.getMessage());
    		}
    		return boRet;
    }
    
    /**
     * If the write permission is missing, this method stores the callback and returns, and
     * onRequestPermissionResult finishes the same steps. Otherwise the copy runs at once, and OK
     * is sent afterwards even if the copy logged an error, because _streamFilesToDisk catches its
     * own exceptions.
     */
    private void _plugin_initOemProject(CallbackContext pCallback)
    {
    	// Make sure we have permission to write to storage
        if (Build.VERSION.SDK_INT >= 23) 
        {           
            if (!PermissionHelper.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) 
            {
            	m_pCallback = pCallback;
            	PermissionHelper.requestPermissions(this, 1, permissions);
                return;
            }
        }

        // proj is handled before proj_data. Each folder carries its own key, so one can be
        // refreshed while the other is kept.
        if(_getAssetsExistForDir(m_pContext, ASSETS_PROJ_RESOURCES_DIR))
        {
        	_streamFilesToDisk(m_pContext, ASSETS_PROJ_RESOURCES_DIR, 
                          _getSysInfoDir(m_pContext));
        }
        if(_getAssetsExistForDir(m_pContext, ASSETS_PROJ_DATA_DIR))
        {
        	_streamFilesToDisk(m_pContext, ASSETS_PROJ_DATA_DIR, 
                          _getForImportDir(m_pContext));
        }
        pCallback.sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }
    
    private void _plugin_getAppName(CallbackContext pCallback)
    {
    	String appName = cordova.getActivity().getString(R.string.oem_app_name);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appName);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getCompanyName(CallbackContext pCallback)
    {
    	String appName = cordova.getActivity().getString(R.string.company_name);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appName);
         pCallback.sendPluginResult(result);		
    }
 
    private void _plugin_getWebsiteURL(CallbackContext pCallback)
    {
    	String appName = cordova.getActivity().getString(R.string.website_url);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appName);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getSupportEmail(CallbackContext pCallback)
    {
    	String appName = cordova.getActivity().getString(R.string.support_email);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appName);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getTPCSyncPort(CallbackContext pCallback)
    {
        // Fallback used when tpc_sync_port does not parse as an integer. The port is sent as a
        // JSON number, not a string.
        int portNumber = 4403;
        try
        {
            String strPortNumber = cordova.getActivity().getString(R.string.tpc_sync_port);
            portNumber = Integer.parseInt(strPortNumber);
        }
        catch (NumberFormatException ex)
        {
        }
        PluginResult result = new PluginResult(PluginResult.Status.OK,portNumber);
        pCallback.sendPluginResult(result);
    }

    private void _plugin_getProjectRevision(CallbackContext pCallback)
    {
    	String appName = cordova.getActivity().getString(R.string.project_revision);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appName);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDirSysInfoSys(CallbackContext pCallback)
    {
    	// Sends the relative subdirectory name with its trailing separator, not the full external
    	// path built by _getSysInfoDir, and does not create the directory.
    	String strSysInfoDir = _getDirSysInfoSys(cordova);
		PluginResult result = new PluginResult(PluginResult.Status.OK,strSysInfoDir);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDisplayRevision(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_revision));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getDisplayOperatingMode(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_operating_mode));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDisplayTryItButtons(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_tryit_buttons));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDisplayCopyrights(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_copyrights));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDisplayHelp(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_help));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getDisableMail(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.disable_mail));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getDisablePrint(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.disable_print));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getCreatorID(CallbackContext pCallback)
    {
    	String strCreatorID = getCreatorID(cordova);
		PluginResult result = new PluginResult(PluginResult.Status.OK,strCreatorID);
         pCallback.sendPluginResult(result);		
    }

    private void _plugin_getDisplayPoweredBy(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.display_powered_by));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }    
    
    private void _plugin_getIsSiteOem(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.is_site_oem));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }    

    private void _plugin_getAllowSilentFail(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.allowsilentfail));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getSubscriptionUrl(CallbackContext pCallback)
    {
    	String appname = cordova.getActivity().getString(R.string.subscription_url);
		PluginResult result = new PluginResult(PluginResult.Status.OK,appname);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getAllowTrial(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.allow_trial));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }
    
    private void _plugin_getAllowPerpetual(CallbackContext pCallback)
    {
    	boolean boValue = Boolean.parseBoolean(cordova.getActivity().getString(R.string.allow_perpetual));
		PluginResult result = new PluginResult(PluginResult.Status.OK,boValue);
         pCallback.sendPluginResult(result);		
    }     
    
    /**
     * Produces two lowercase hex digits per byte, high nibble first. Masking with 0xf0 before the
     * unsigned shift keeps the sign-extended bits of negative bytes out of the top nibble. For
     * example, 0xA3 gives nibbles 10 and 3, which become a3.
     */
    private String toHexString ( byte[ ] a ) {
    	   StringBuffer sb = new StringBuffer ( );
    	   /*
    	    * Iterate over array
    	    */
    	   for ( int i = 0; i < a.length; i ++ ) {
    	    /*
    	     * Get top nibble (mask, then shift 4)
    	     */
    	    byte b = ( byte ) ( ( a[ i ] & 0xf0 ) >>> 4 );
    	    /*
    	     * Get bottom nibble
    	     */
    	    byte b2 = ( byte ) ( a[ i ] & 0x0f );
    	    /*
    	     * Get character corresponding to value of top nibble
    	     */
    	    if ( b < 10 ) {
    	     sb.append ( ( char ) ( '0' + b ) );
    	    } else {
    	     // Nibble values 10 to 15 map to a to f; for example, 'a' + 12 - 10 gives 'c'.
    	     sb.append ( ( char ) ( 'a' + b - 10 ) );
    	    }
    	    /*
    	     * Get character corresponding to value of bottom nibble
    	     */
    	    if ( b2 < 10 ) {
    	     sb.append ( ( char ) ( '0' + b2 ) );
    	    } else {
    	     sb.append ( ( char ) ( 'a' + b2 - 10 ) );
    	    }
    	   }
    	   return sb.toString ( );
    }
    
    /**
     * Builds a 32-character lowercase hex MD5 of the device id followed by creator_id. The caller
     * passes an array whose first element is an object with a deviceid field.
     */
    private void _plugin_getSiteOemProductKey(JSONArray pData,CallbackContext pCallback)
    {
   		String strDevUpgradeCode = "";
    	try
		{
			JSONObject pDevID = pData.getJSONObject(0);
			
			String strDevID = pDevID.getString("deviceid");
			strDevID += cordova.getActivity().getString(R.string.creator_id);
			
			try 
			{
				MessageDigest m = MessageDigest.getInstance( "MD5" );
	         
		        try 
				{
					// For ASCII text, the character count passed as the length equals the number
					// of encoded bytes.
					m.update( strDevID.getBytes( "US-ASCII" ), 0, strDevID.length( ) );
				} 
				catch (UnsupportedEncodingException e) 
				{
					e.printStackTrace();
				}
		         
		        // MD5 yields 16 bytes, which toHexString turns into 32 characters.
		        byte[ ] s = m.digest( );
				strDevUpgradeCode = toHexString(s);
			} 
			catch (NoSuchAlgorithmException e) 
			{
				e.printStackTrace();
				strDevUpgradeCode = "";
			}

	    	// The result is OK even when MD5 was unavailable, in which case the key sent is empty.
	    	PluginResult result = new PluginResult(PluginResult.Status.OK,strDevUpgradeCode);
	         pCallback.sendPluginResult(result);		

		}
		catch (JSONException e) 
		{
			e.printStackTrace();
	    	// A failed JSON lookup, such as no object at index 0 or no deviceid field, ends here
	    	// with an ERROR result that carries no message.
	    	pCallback.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
		}
    }    

}
