/*
 * A single shared logger that writes to the Android log and stores on/off flags for named log
 * settings. getLogger ignores its name and lazily creates one instance. The static reader given to
 * setRFIDReader serves reader-side log requests, so it must be set before getRfidReaderLogs or
 * setRfidReaderLog is called.
 */
package com.zebra.rfid.api3;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.MemoryHandler;

public class RFIDLogger {

	private static RFIDLogger instance;

	private Map<String, String> logConfigs = new HashMap<String, String>();

	private boolean debugLogsEnabled = false;
	
	public boolean mDebugLoggerState = false;
	public boolean mBufferedLogState = false;

	static RFIDReader reader;

	public void EnableDebugLogs(boolean enableLogs) {
		debugLogsEnabled = enableLogs?true:false;
	}

	public void addHandler(MemoryHandler bufferedHandler) {
	}

	/**
	 * Keys that were never set report "OFF".
	 */
	public String getLogConfig(String configItem) {
		if (logConfigs != null && logConfigs.containsKey(configItem)) {
			return logConfigs.get(configItem);
		} else {
			return "OFF";
		}
	}

	public void getRfidReaderLogs(String readerid, boolean saveLog) throws InvalidUsageException, OperationFailureException {
		reader.Config.getreaderlog(readerid,saveLog);
    }

	/**
	 * INFO messages are written under "RFIDAPI3info" only while debug logs are enabled. WARNING
	 * messages are always written under "RFIDAPI3Error", and other levels are dropped.
	 */
	public void log(Level level, String logOn) {
		if (logOn == null)
			return;
		if (debugLogsEnabled)
			if (level == Level.INFO)
				Log.d("RFIDAPI3info", logOn);
		if (level == Level.WARNING)
			Log.d("RFIDAPI3Error", logOn);
	}

	/**
	 * This overload and the datagram overload ignore the level and write the message, then the
	 * exception or datagram, under the error tag.
	 */
	public void log(Level level, String logOn, Exception ex) {
		if (logOn == null)
			return;
		Log.d("RFIDAPI3Error", logOn);
		Log.d("RFIDAPI3Error", ex.toString());
	}

	public void log(Level level, String logOn, String datagram) {
		if (logOn == null)
			return;
		Log.d("RFIDAPI3Error", logOn);
		Log.d("RFIDAPI3Error", datagram);
	}

	public static RFIDLogger getLogger(String name) {

		if (instance == null)
			instance = new RFIDLogger();

		return instance;

	}

	public void setLevel(Level all) {

	}

	public boolean setLogConfig(String para1, boolean para2) {

		if (logConfigs != null) {
			// Flags are stored as "ON" or "OFF", the same strings getLogConfig returns.
			String logConfig = para2 ? "ON" : "OFF";
			logConfigs.put(para1, logConfig);
		}
		return true;
	}

	public void setRFIDReader(RFIDReader reader) {
		RFIDLogger.reader = reader;
	}
	
	public void setRfidReaderLog(String readerid, boolean onOrOff) throws InvalidUsageException, OperationFailureException {
		reader.Config.setreaderlog(readerid,onOrOff);
	}

}
