package com.renvovia.tracerplus.plugin.tpcsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;
import android.view.WindowManager;

import com.midanor.io.PTS_TPCSyncCondition;
import com.midanor.lib.general.PTS_Dialog;
import com.midanor.tpconnect.TPC_SyncMgr;

import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;

public class TPCSync_Plugin extends CordovaPlugin
{
	static String STR_LOG_TAG = "TPCSync_Plugin";
	static String STR_PLUGINACTION_INIT = "init";
	static String STR_PLUGINACTION_REFRESHDEVICEMGR = "refreshdevicemgr";
	static String STR_PLUGINACTION_SYNC = "sync";
	static String STR_PLUGINACTION_SETHOSTPROPERTIES = "sethostproperties";
	
	// Config objects
	static String STR_JSON_TPCCONFIG = "tpcconfig";
	static String STR_JSON_SHOWFEEDBACK = "showfeedback";
	static String STR_JSON_AUTOCLOSETIME = "autoclosetime";
	static String STR_JSON_AUTOSENDRECS = "autosendrecsonreconnect";
	static String STR_JSON_ENABLEENCRYPTION = "enableencryption";
	
	// Sync Mgr
	static String STR_JSON_TPCHOSTID = "tpchostid";
	static String STR_JSON_TPCPROFILEID = "tpcprofileid";
	static String STR_JSON_HOSTID = "id";
	static String STR_JSON_HOSTADDR = "address";
	static String STR_JSON_HOSTPORT = "port";
	
	// Alert stuff...
	private PTS_Dialog m_pDialog = null;
	private boolean m_bShowSyncDialog = true;	// Show a dialog during the sync operation.
	private boolean m_bAutoSendRecsOnReconnect = true;
	private boolean m_bEnableEncryption = false;
	private int m_nAutoCloseTime = 5000;
	
	// We need to send events back to the syncmgr when it gets a notification
	// from the usb port that it needs to do a sync...
	BroadcastReceiver m_pNotificationReceiver;		
    
    // Sync Mgr
	private TPC_SyncMgr m_pSyncMgr = null;

    public boolean execute(final String action, final JSONArray jsonData, final CallbackContext pContext)
    {
		try
		{
			if(action.equalsIgnoreCase(STR_PLUGINACTION_INIT))
				_pluginInit(jsonData, pContext);
			else if(action.equalsIgnoreCase(STR_PLUGINACTION_REFRESHDEVICEMGR))
				_pluginRefreshDeviceMgr();
			else if(action.equalsIgnoreCase(STR_PLUGINACTION_SYNC))
				_pluginSync(jsonData, pContext);
			else if(action.equalsIgnoreCase(STR_PLUGINACTION_SETHOSTPROPERTIES))
				_pluginSetHostProperties(jsonData, pContext);
		}
		catch (Exception ex) 
		{
			Log.d(STR_LOG_TAG, "TPCSync_Plugin.execute: Exception: " + ex.getMessage());
			pContext.sendPluginResult(new PluginResult(Status.ERROR, ex.getMessage()));
		}
		// Always true, so Cordova never reports an unknown action; an unmatched action sends no
		// result, and the callback never fires.
		return true;
    }
    
    public void onDestroy()
    {
    	if(m_pNotificationReceiver != null)
    		webView.getContext().unregisterReceiver(m_pNotificationReceiver);  
     }
    
    ///
    ///	This method is called by the JS in the background, because it can potentially take a while...
    ///
    private void _pluginInit(final JSONArray jsonData, final CallbackContext pContext)
    {
		cordova.getThreadPool().execute(new Runnable() 
	    {
	        public void run() 
	        {
				try
				{
					// Errors here are only logged and no result is sent, so the JS callback does
					// not fire on failure.
					_initSyncMgr(jsonData.getJSONArray(0));
					pContext.sendPluginResult(new PluginResult(Status.OK));
			    }
		    	catch (Exception ex) 
		       {
					Log.d(STR_LOG_TAG, "TPCSync_Plugin._pluginInit: Exception: " + ex.getMessage());
			   }
		    }
	   });
    }
    
    private void _pluginSetHostProperties(final JSONArray jsonData, final CallbackContext pContext)
    {
		cordova.getThreadPool().execute(new Runnable() 
	    {
	        public void run() 
	        {
				try
				{
					_setSyncHostProperties(jsonData.getJSONObject(0));
					pContext.sendPluginResult(new PluginResult(Status.OK));
			    }
		    	catch (Exception ex) 
		       {
					Log.d(STR_LOG_TAG, "TPCSync_Plugin._pluginInit: Exception: " + ex.getMessage());
			   }
		    }
	   });
    }
    
    ///
    ///	This method is called by the JS in the background, because it can potentially take a while...
    ///
    private void _pluginRefreshDeviceMgr()
    {
		cordova.getThreadPool().execute(new Runnable() 
	    {
	        public void run() 
	        {
				try
				{
					// This action sends no plugin result either way.
					getSyncMgr().getTPDeviceMgr().refreshSettingsFromDB();
			    }
		    	catch (Exception ex) 
		       {
					Log.d(STR_LOG_TAG, "TPCSync_Plugin._pluginRefreshDeviceMgr: Exception: " + ex.getMessage());
			   }
		    }
	   });
    }
    
    ///
    ///	This method is called by the JS in the background, because it can potentially take a while...
    ///
    private void _pluginSync(final JSONArray jsonData, final CallbackContext pContext)
    {
		cordova.getThreadPool().execute(new Runnable() 
	    {
	        public void run() 
	        {
				try
				{
					// Create Sync Mgr Dialog...
					m_pDialog = new PTS_Dialog(cordova);
					m_pDialog.setTitle("Syncing...");
					m_pDialog.setMessage("");
					m_pDialog.setAutoCloseTime(m_nAutoCloseTime);
					// The dialog is always built so the manager has one to use; it is only shown
					// when feedback is enabled.
					if(m_bShowSyncDialog)
						m_pDialog.show();
					
					Boolean bSuccess = false;
					// Element 0 is itself an array of the sync arguments that _doSync reads by
					// position.
					JSONArray jsonArray = (JSONArray)jsonData.get(0);
					
					// Keep the screen on during the sync
					boolean m_bTurnScreenOnAfterSync = false;
					try{
					   // The flag is added only when it was not already set, and this boolean
					   // records that, so the clear after the sync removes only a flag this method
					   // added and leaves one the app set itself.
					   m_bTurnScreenOnAfterSync = ((cordova.getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0);
					   if(m_bTurnScreenOnAfterSync){
							// Window flags are changed on the UI thread; this runnable is queued
							// and may run after the sync below has started.
							cordova.getActivity().runOnUiThread(new Runnable() 
					        {
					            public void run() 
					            {
					            	cordova.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					            }
					        });
					   }
					}catch(Exception e){}

					try
					{
						bSuccess = _doSync(jsonArray);
					}
					catch(Exception ex)
					{
						Log.d(STR_LOG_TAG, "TPCSync_Plugin._doSync exception: " + ex.getMessage());
					}
					
					// Let the screen turn off again
					if(m_bTurnScreenOnAfterSync){
						try{
								cordova.getActivity().runOnUiThread(new Runnable() 
						        {
						            public void run() 
						            {
						            	cordova.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						            }
						        });
						}catch(Exception e){}
					}					
					
					// A false result, including one from a caught sync exception, goes back as a
					// plain error with no message.
					if(bSuccess)
						pContext.sendPluginResult(new PluginResult(Status.OK));
					else
						pContext.sendPluginResult(new PluginResult(Status.ERROR));
			    }
		    	catch (Exception ex) 
		       {
					Log.d(STR_LOG_TAG, "TPCSync_Plugin._pluginSync: Exception: " + ex.getMessage());
					pContext.sendPluginResult(new PluginResult(Status.ERROR, ex.getMessage()));
			   }
		    }
	   });
    }
    
    public TPC_SyncMgr getSyncMgr()
    {
    	try
		{
			// The manager is created lazily and then reused; if construction throws, this returns
			// null and the next call tries again.
			if(m_pSyncMgr == null)
				m_pSyncMgr = new TPC_SyncMgr(cordova);
    	}
    	catch(Exception ex)
    	{
    		m_pSyncMgr = null;
    		Log.d(STR_LOG_TAG, "Error creating Sync Mgr: " + ex.getMessage());
    	}
    	return m_pSyncMgr;
    }
    
    ///
    ///	Here we setup a listener to task the device to see if it received an usb connection from the desktop, if
    ///	true, then it will start a sync...
    ///
    private void _initUsbConnectionReceiver()
    {
    	final TPC_SyncMgr pTmpSyncMgr = getSyncMgr();
    	
	    IntentFilter iNotificationFilter = new IntentFilter();
	    iNotificationFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	    
	    // The receiver is registered once for the plugin's life, even if init is called again;
	    // onDestroy unregisters it.
	    if(m_pNotificationReceiver == null)
	    {
			// Create Sync Mgr listener...
			m_pNotificationReceiver = new BroadcastReceiver()
			{
				@Override
			    public void onReceive(Context context, Intent intent)
			    {
					// EXTRA_PLUGGED is 0 on battery, BATTERY_PLUGGED_USB or BATTERY_PLUGGED_AC
					// when charging, and -1 here if the extra is absent, which falls through the
					// switch and changes nothing.
					int nUsbState = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
					
					switch(nUsbState)
					{
					// Battery broadcasts repeat while plugged in, so the performed flag limits a
					// USB session to one sync until an unplug (case 0) resets it.
					case BatteryManager.BATTERY_PLUGGED_USB:
						// If we've already done a usb sync, just return
						if(pTmpSyncMgr.getUsbSyncPerformed())
							return;
						
						// Otherwise, set that a usb sync has been performed and sync up
						pTmpSyncMgr.setUsbSyncPerformed(true);
						// onReceive runs on the main thread, so the sync requests run on a
						// separate thread to keep the receiver from blocking.
						Thread thread = new Thread()
						{
						    @Override
						    public void run()
						    {
						    	int i;
						    	PTS_TPCSyncCondition pTmpCondition;
						    	
						    	if(pTmpSyncMgr != null)
						    	{
						    		Vector<PTS_TPCSyncCondition> pConditions = pTmpSyncMgr.getSyncConditionsList();
						    		if(pConditions != null && pConditions.size() > 0)
						    		{
						    			int nCount = pConditions.size();
						    			for(i = 0; i < nCount; i++)
						    			{
						    				pTmpCondition = pConditions.get(i);
						    				// Only notification-type conditions start a sync; each
						    				// matching condition runs its own request in turn,
						    				// with a fresh dialog, against its own host and
						    				// profile.
						    				if(pTmpCondition != null && pTmpCondition.getType() == PTS_TPCSyncCondition.eTPC_SyncConditionType.eNotification)
						    				{
						    		        	// Create Sync Mgr Dialog...
						    					m_pDialog = new PTS_Dialog(cordova);
						    					m_pDialog.setTitle("Syncing...");
						    					m_pDialog.setMessage("");
						    					m_pDialog.setAutoCloseTime(m_nAutoCloseTime);
						    					if(m_bShowSyncDialog)
						    						m_pDialog.show();
						    					
						    					pTmpSyncMgr.setDialog(m_pDialog);
						    					pTmpSyncMgr.doSyncRequest(pTmpCondition.getHostId(), pTmpCondition.getProfileId(), -1);
						    				}
						    			}
						    		}
						    	}
						    }
						};
						thread.start();
						break;
					// AC power is ignored and does not reset the performed flag; only an unplug
					// does.
					case BatteryManager.BATTERY_PLUGGED_AC:
						break;
					case 0:
						pTmpSyncMgr.setUsbSyncPerformed(false);
					}
			    }
			};
			webView.getContext().registerReceiver(m_pNotificationReceiver, iNotificationFilter);  
	    }
    }
	  
	///
	///	This method is called to actually initialize the Sync mgr, it is called from
	///	pluginInit, but done in a thread safe manner
	///
	private void _initSyncMgr(JSONArray jsonArray)
	{
		try 
		{
			// The init array is positional: device manager, hosts, security profiles, session
			// properties, TPC config, USB conditions. A missing index throws and skips all later
			// setup.
			JSONObject deviceMgr = jsonArray.getJSONObject(0);					
			JSONObject hostsList = jsonArray.getJSONObject(1);
			JSONObject securityProfilesList = jsonArray.getJSONObject(2);
			JSONObject sessionProperties = jsonArray.getJSONObject(3);
			JSONObject tpcConfigObj = jsonArray.getJSONObject(4);
			JSONObject usbConditionsObj = jsonArray.getJSONObject(5);
			
			// Init Sync Mgr...
			TPC_SyncMgr pTmpSyncMgr = getSyncMgr();
			if(pTmpSyncMgr != null)
			{
				pTmpSyncMgr.getTPDeviceMgr().initFromJSON(deviceMgr);	// Init Device Mgr
				pTmpSyncMgr.initHostsFromJSON(hostsList);				// Init Hosts
				pTmpSyncMgr.setSyncSessionMgr(sessionProperties);		// Init Sync Session
			}			
			
			// Apply the TPC config options...
			if(tpcConfigObj != null)
			{
				
				JSONObject tpcConfigs = tpcConfigObj.getJSONObject(STR_JSON_TPCCONFIG);
				
				// Whether or not to show a dialog during sync.
				if(tpcConfigs.has(STR_JSON_SHOWFEEDBACK))
					m_bShowSyncDialog = tpcConfigs.getBoolean(STR_JSON_SHOWFEEDBACK);
				
				// The time to pause while showing feedback
				if(tpcConfigs.has(STR_JSON_AUTOCLOSETIME))
					m_nAutoCloseTime = (tpcConfigs.getInt(STR_JSON_AUTOCLOSETIME) * 1000);
				
				// Whether or not to automatically send not sent expansion records when
				// a device is reconnected...
				if(tpcConfigs.has(STR_JSON_AUTOSENDRECS))
				{
					m_bAutoSendRecsOnReconnect = tpcConfigs.getBoolean(STR_JSON_AUTOSENDRECS);
					if(pTmpSyncMgr != null)
						pTmpSyncMgr.setAutoSendRecsOnReconnect(m_bAutoSendRecsOnReconnect);
				}
				
				// Whether or not to enable encryption when communicating w/ server.
				if(tpcConfigs.has(STR_JSON_ENABLEENCRYPTION))
				{
					m_bEnableEncryption = tpcConfigs.getBoolean(STR_JSON_ENABLEENCRYPTION);
					if(pTmpSyncMgr != null)
						pTmpSyncMgr.setEnableEncryption(m_bEnableEncryption);
				}
			}
			
			// Set the conditions to match usb connections to...and
			// add the usb connection listener...
			if(usbConditionsObj != null)
			{
				// The manager is not null-checked here as it is above; a failure is caught and
				// logged below.
				pTmpSyncMgr.initConditionsFromJSON(usbConditionsObj);
				
				_initUsbConnectionReceiver();
			}
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "Error during _initSyncMgr: " + ex.getMessage());	
		}
	}

	///
	///	This method is called to actually do the sync...
	///
	private Boolean _doSync(JSONArray jsonArray)
	{
		int nHostIndex;
		int nProfileIndex;
		Boolean bRtn = false;
		JSONObject pTmpArray = null;
		JSONObject pSystemProperties = null;
		JSONObject pSessionProperties = null;
		JSONObject pSyncFilters = null;
		
		if(jsonArray == null)
			return bRtn;
		
		try 
		{
			// Get parameters...
			pTmpArray = jsonArray.getJSONObject(0);
			// Host and profile entries are required and read by position; a missing one throws and
			// the sync reports failure.
			nHostIndex = pTmpArray.getInt(STR_JSON_TPCHOSTID);
			pTmpArray = jsonArray.getJSONObject(1);
			nProfileIndex = pTmpArray.getInt(STR_JSON_TPCPROFILEID);
			
			// Entries 2 to 4 are optional and stay null when absent, and null is passed on to the
			// manager as is.
			if(jsonArray.length() > 2)
				pSystemProperties = jsonArray.getJSONObject(2);
			
			if(jsonArray.length() > 3)
				pSessionProperties = jsonArray.getJSONObject(3);
			
			if(jsonArray.length() > 4)
				pSyncFilters = jsonArray.getJSONObject(4);
			
			// Refresh Device Mgr settings from DB...
			getSyncMgr().getTPDeviceMgr().refreshSettingsFromDB();
			
			// Init Sync Mgr w/ passed in settings...
			TPC_SyncMgr pTmpSyncMgr = getSyncMgr();
			if(pTmpSyncMgr != null)
			{
				// Set the feedback dialog...
				pTmpSyncMgr.setDialog(m_pDialog);
				
				// Set any system properties that were passed in...
				pTmpSyncMgr.setSyncSystemProps(pSystemProperties);
				// Set any session properties that were passed in...
				pTmpSyncMgr.setSyncSessionMgr(pSessionProperties);
				// Set any filters that were passed in...
				pTmpSyncMgr.setSyncFilters(pSyncFilters);
				// Set the subscription id from the device mgr
				pTmpSyncMgr.setSubscriptionId(getSyncMgr().getTPDeviceMgr().getSubscriptionId());
								
				// Now, do the sync
				bRtn = pTmpSyncMgr.doSyncRequest(nHostIndex, nProfileIndex, -1);
			}
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "_doSync: Exception: " + ex.getMessage());					
		}
		return bRtn;
	}
	
	private void _setSyncHostProperties(JSONObject pSyncProperties)
	{
		int nHostIndex;
		int nPort;
		String strAddress;
		
		try 
		{
			TPC_SyncMgr pTmpSyncMgr = getSyncMgr();
			if(pSyncProperties != null && pTmpSyncMgr != null)
			{
				// Missing keys are sent as an empty address and -1 for host and port, so the
				// manager receives every value even when the JS omits some.
				strAddress = "";
				nHostIndex = -1;
				nPort = -1;
				
				// Get parameters...
				if(pSyncProperties.has(STR_JSON_HOSTID))
					nHostIndex = pSyncProperties.getInt(STR_JSON_HOSTID);
				if(pSyncProperties.has(STR_JSON_HOSTADDR))
					strAddress = pSyncProperties.getString(STR_JSON_HOSTADDR);
				if(pSyncProperties.has(STR_JSON_HOSTPORT))
					nPort = pSyncProperties.getInt(STR_JSON_HOSTPORT);
				
				pTmpSyncMgr.setHostProperties(nHostIndex, strAddress, nPort);
			}
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "Error during _initSyncMgr: " + ex.getMessage());	
		}
	}
}
