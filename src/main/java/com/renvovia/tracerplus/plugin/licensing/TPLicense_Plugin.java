/*
 * Bridges JavaScript licensing calls to a TPDeviceMgr, which is created on the first call and then
 * kept for the life of the plugin. execute matches the action name to one handler, and each
 * handler runs on Cordova's thread pool and answers through the callback context. The argument
 * array's first element is itself an array of objects, read by position: index 0 holds the device
 * ID, 1 the operating mode, 2 the registration code and 4 the subscription ID. The device ID and
 * operating mode are cached once read. The registration code and subscription ID are read again on
 * every call that asks for them.
 */
package com.renvovia.tracerplus.plugin.licensing;

import android.util.Log;

import com.renvovia.pts.tracerplus.data.PTS_TPDB;
import com.midanor.tracerplus.licensing.TPDeviceMgr;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////////////////
public class TPLicense_Plugin extends CordovaPlugin
{
	// Member Variables //
	static String STR_LOG_TAG = "TPLicense_Plugin";
	
	/**
	 * Key looked up only in the object at index 4 of the inner argument array.
	 */
	static String JSON_ATTRIB_SUBID = "SubscriptionID";
	
	/**
	 * Built by getDeviceMgr on the first action, whatever it is, and then shared by every later
	 * action's background task.
	 */
	private TPDeviceMgr m_pDeviceMgr;
	/**
	 * Stays empty until a read succeeds; after that, getDeviceID returns this value without
	 * looking at new arguments.
	 */
	private String m_sDeviceID = "";
	private String m_sSubscriptionId = "";
	/**
	 * Cached like the device ID, so a later call with a different mode still sees the first mode
	 * that was read.
	 */
	private String m_sOpMode = "";
	/**
	 * Overwritten by each successful getRegCode; a failed read leaves the previous value in place.
	 */
	private String m_sRegCode = "";
	
	/**
	 * Compared exactly, with case, against the action string that Cordova passes to execute.
	 */
	static String ACTION_APPLYLICENSE = "ApplyLicense";
	static String ACTION_SETOPMODE = "SetOpMode";
	static String ACTION_ISLICENSED = "IsLicensed";
	static String ACTION_GETOPMODE = "GetOpMode";
	static String ACTION_GETREGSTATUS = "GetRegStatus";
	static String ACTION_UNREGISTER = "Unregister";
	
	
	
	// CTOR //
	// Default CTOR
	public TPLicense_Plugin()
	{
	}

	/**
	 * The subscription ID and device ID come from whichever call creates the manager; later calls
	 * reuse it and don't pass those arguments to it here.
	 */
	protected TPDeviceMgr getDeviceMgr( JSONArray jsonData )
	{
		if( m_pDeviceMgr == null )
		{
			m_pDeviceMgr = new TPDeviceMgr( cordova );			
			m_pDeviceMgr.setSubscriptionId( getSubscriptionId(jsonData) );
			m_pDeviceMgr.setDeviceID( getDeviceID(jsonData) );
		}
		
		return m_pDeviceMgr;
	}
	
	protected String getDeviceID( JSONArray jsonData )
	{
		// If jsonData is empty, jsonArray2 is null and the next line throws NullPointerException;
		// the catch logs it and "" is returned. A missing key or a non-array first element also
		// ends in the catch.
		if( m_sDeviceID.equals("") )
		{
			try
			{			
				JSONArray jsonArray2 = (jsonData.length()>0 ? (JSONArray)jsonData.get(0) : null);
				JSONObject jsonObject = jsonArray2.getJSONObject(0);
				
				if( jsonObject != null )
					m_sDeviceID = jsonObject.getString(PTS_TPDB.STR_FIELDNAME_DEVICEID);				
			}
			catch(Exception e)
			{
	        	Log.d(STR_LOG_TAG, "TPLicense_Plugin.getDeviceID: Exception: " + e.getMessage());
			}
		}
		
		return m_sDeviceID;
	}
	
	
	
	/**
	 * Not cached: when the object at index 4 has the key, each call replaces the stored value;
	 * otherwise the last value is returned. An inner array of 4 entries skips the read and keeps
	 * the old value.
	 */
	protected String getSubscriptionId( JSONArray jsonData )	
	{
		try
		{
			JSONArray jsonArray2 = (jsonData.length()>0 ? (JSONArray)jsonData.get(0) : null);
			JSONObject jsonObject = null;
			
			if( jsonArray2.length() >= 5 )
			{
				jsonObject = jsonArray2.getJSONObject(4);
				
				if( jsonObject != null && jsonObject.has( JSON_ATTRIB_SUBID ) )
					m_sSubscriptionId = jsonObject.getString(JSON_ATTRIB_SUBID); 				
			}
		}
		catch(Exception e)
		{
        	Log.d(STR_LOG_TAG, "TPLicense_Plugin.getSubscriptionId: Exception: " + e.getMessage());
		}
		
		return m_sSubscriptionId;
	}
	
	/**
	 * Same pattern as getDeviceID but reads index 1 and needs at least 2 inner entries.
	 */
	protected String getOpMode( JSONArray jsonData )
	{
		if( m_sOpMode.equals("") )
		{
			try
			{			
				JSONArray jsonArray2 = (jsonData.length()>0 ? (JSONArray)jsonData.get(0) : null);
				JSONObject jsonObject = null;
				
				if( jsonArray2.length()>=2 )
				{			
					jsonObject = jsonArray2.getJSONObject(1);
					
					if( jsonObject != null )
						m_sOpMode = jsonObject.getString(PTS_TPDB.STR_FIELDNAME_OPMODE);				
				}
			}
			catch(Exception e)
			{
	        	Log.d(STR_LOG_TAG, "TPLicense_Plugin.getOpMode: Exception: " + e.getMessage());
			}
		}
		
		return m_sOpMode;
	}

	/**
	 * Reads index 2, so the inner array needs at least 3 entries.
	 */
	protected String getRegCode( JSONArray jsonData )	
	{
		try
		{
			JSONArray jsonArray2 = (jsonData.length()>0 ? (JSONArray)jsonData.get(0) : null);
			JSONObject jsonObject = null;
			
			if( jsonArray2.length()>=3 )
			{
				jsonObject = jsonArray2.getJSONObject(2);			
					
				if( jsonObject != null )
					m_sRegCode = jsonObject.getString(PTS_TPDB.STR_FIELDNAME_REGCODE);								
			}
		}
		catch(Exception e)
		{
        	Log.d(STR_LOG_TAG, "TPLicense_Plugin.getRegCode: Exception: " + e.getMessage());
		}
		
		return m_sRegCode;
	}
	
	
	
	// Plugin Entry Point //
	@Override
	public boolean execute(String action, JSONArray jsonData, final CallbackContext jsContext) 
	{
		// Only dispatch errors reach this catch, since each handler's real work runs later on
		// another thread with its own catch.
		try
		{			
			if( action.equals( ACTION_APPLYLICENSE ) )
				_pluginApplyLicense( jsonData, jsContext );
			
			else if( action.equals( ACTION_SETOPMODE ) )
				_pluginSetOpMode( jsonData, jsContext );
			
			else if( action.equals( ACTION_ISLICENSED ) )
				_pluginIsLicensed( jsonData, jsContext );
			
			else if( action.equals( ACTION_GETOPMODE ) )
				_pluginGetOpMode( jsonData, jsContext );			
			
			else if( action.equals( ACTION_GETREGSTATUS ) )
				_pluginRegStatus( jsonData, jsContext );
			
			else if( action.equals( ACTION_UNREGISTER ) )
				_pluginUnregister( jsonData, jsContext );
			
		} 
		catch(Exception e) 
		{
        	Log.d(STR_LOG_TAG, "TPLicense_Plugin.execute: Exception: " + e.getMessage());
			jsContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
		}
		
		// true is returned even for unknown actions, so Cordova raises no invalid-action error and
		// the JavaScript callback for them is never called.
		return true;
	}	
	
	/**
	 * Sets the mode, registration code and subscription ID before applyLicense, so the manager
	 * checks the values from this call. A false result is reported as an invalid registration
	 * code.
	 */
	private void _pluginApplyLicense( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{					
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					// An op mode of "1" parses to 1; an empty cached mode throws
					// NumberFormatException, which is sent back as an ERROR result.
					int nOperatingMode = Integer.parseInt(getOpMode(jsonData));
					
					pDeviceMgr.setOperatingMode(nOperatingMode);
					pDeviceMgr.setRegistrationCode( getRegCode(jsonData) );
					pDeviceMgr.setSubscriptionId( getSubscriptionId(jsonData) );
					
					if( pDeviceMgr.applyLicense() )
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK) );
					else
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR, "Invalid Registration Code.") );		        	
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginApplyLicense: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});
	}
	
	/**
	 * Changes only the operating mode and persists it with saveToDB; a false return becomes an
	 * ERROR result.
	 */
	private void _pluginSetOpMode( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{					
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					int nOperatingMode = Integer.parseInt(getOpMode(jsonData));
					
					pDeviceMgr.setOperatingMode(nOperatingMode);
					
					if( pDeviceMgr.saveToDB() )
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK) );
					else
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.ERROR, "Error saving Operating Mode.") );		        	
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginSetOpMode: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});
		
	}
	
	/**
	 * Both branches send OK with the boolean, so an unlicensed device is a normal result, not an
	 * error.
	 */
	private void _pluginIsLicensed( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					Boolean bIsLicensed = pDeviceMgr.isValidLicense();
					
					if( bIsLicensed )
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, bIsLicensed.booleanValue()) );
					else
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, bIsLicensed.booleanValue()) );		        	
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginIsLicensed: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});
		
	}
	
	
	/**
	 * The mode is derived by the manager from its registration code; jsonData is used only if this
	 * call creates the manager.
	 */
	private void _pluginGetOpMode( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					int modeFromRegCode = pDeviceMgr.getOperatingModeFromRegCode();
					
					// Only modes 0 and 1 are reported; anything else maps to -1
					if( modeFromRegCode == 1 || modeFromRegCode == 0 )
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, modeFromRegCode ) );
					else
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, -1) );
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginGetOpMode: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});		
	}
	
	/**
	 * A null status is still sent as OK, with -1 instead of an object, so callers must check the
	 * result's type.
	 */
	private void _pluginRegStatus( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					JSONObject jsonObject = pDeviceMgr.getRegistrationStatus();
					
					if( jsonObject != null )
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, jsonObject ) );
					else
						pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, -1) );		        	
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginGetRegStatus: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});		
	}
	
	private void _pluginUnregister( final JSONArray jsonData, final CallbackContext pContext )
	{
		cordova.getThreadPool().execute( new Runnable()
		{
			public void run()
			{
				try
				{
					TPDeviceMgr pDeviceMgr = getDeviceMgr(jsonData);
					// The boolean from unregister is always sent with OK status; only an exception
					// produces ERROR.
					Boolean bUnregistered = pDeviceMgr.unregister();
					pContext.sendPluginResult( new PluginResult(PluginResult.Status.OK, bUnregistered.booleanValue()) );		        	
				}
				catch( Exception e )
				{
		        	Log.d(STR_LOG_TAG, "TPLicense_Plugin._pluginUnregister: Exception: " + e.getMessage());
					pContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));			
				}
			}
		});		
	}
}
///////////////////////////////////////////////////////////////////////////////////////
