/*
 * Drives an ELM-style OBD-II adapter over a Bluetooth link (PTS_BTClient) using the pires OBD
 * command library, and caches what it reads for display. initializeScanTool must run first: it
 * connects and sends the reset, echo-off, line-feed-off and auto-protocol setup commands in that
 * order. getStats then runs the query helpers in a fixed chain, and each helper writes its result
 * into the DataStore, ready-status and fault-code fields. The public getters only read those
 * cached fields, so they return whatever the last query (or the field default) left there.
 */
package com.midanor.io.obd;

import android.util.Log;

import com.github.pires.obd.commands.control.DtcNumberCommand;
import com.github.pires.obd.commands.control.ModuleVoltageCommand;
import com.github.pires.obd.commands.control.TroubleCodesCommand;
import com.github.pires.obd.commands.control.VinCommand;
import com.github.pires.obd.commands.engine.RPMCommand;
import com.github.pires.obd.commands.protocol.EchoOffCommand;
import com.github.pires.obd.commands.protocol.LineFeedOffCommand;
import com.github.pires.obd.commands.protocol.Obd2CompatibleCommand;
import com.github.pires.obd.commands.protocol.ObdResetCommand;
import com.github.pires.obd.commands.protocol.SelectProtocolCommand;
import com.github.pires.obd.enums.ObdProtocols;
import com.github.pires.obd.exceptions.ResponseException;
import com.midanor.io.PTS_BTClient;

import java.util.ArrayList;

/**
 * Not synchronized; the query helpers and getters share plain instance fields, so calls are
 * expected to come from one thread at a time.
 */
public class PTS_OBD2ScanTool
{
	static String STR_LOG_TAG = "PTS_OBD2ScanTool";
	/**
	 * getIsEngineRunning needs RPM strictly above this value, so exactly 250 counts as not
	 * running.
	 */
	static int INT_MIN_RPM_ENGINE_RUNNING = 250;

	/**
	 * Created lazily by initializeScanTool and reused on later calls; until then any query hits a
	 * NullPointerException, which its catch turns into a failure result.
	 */
	private PTS_BTClient m_pBTClient = null;
	/**
	 * Reflects only whether the Bluetooth connect succeeded, not whether the adapter setup
	 * commands after it worked.
	 */
	public boolean m_bConnected = false;

	protected ArrayList<Integer> m_pBuffer = null; // Raw integer values from scan tool
	private int[] bufferUse = {2, 3, 4, 5, 6, 9, 10, 11, 12, 13, 16, 17, 18, 19, 20, 23, 24, 25, 26, 27, 30, 31, 32, 33, 34}; 

	// DataStore
	private boolean m_bIsOBD2Compatible = false;
	/**
	 * Besides a real reading this holds sentinel values: -2 when the streams are missing, -3 after
	 * an unexpected exception, and 0 when the adapter answered with a ResponseException.
	 */
	private double m_dVoltage = 0;
	/**
	 * Uses the same sentinels as m_dVoltage (-2, -3, 0 on ResponseException), so any negative
	 * value means no real reading.
	 */
	private int m_nRPM = 0;
	/**
	 * An empty string stands for every failure case (streams missing, no data, exception), so
	 * callers cannot tell those apart from the VIN alone.
	 */
	private String m_sVIN = "";
	private Boolean m_bMILStatus = false;
	/**
	 * Taken from the same DtcNumberCommand response as the MIL flag, in _queryReadyStats.
	 */
	private int m_nDTCCount = 0;

	// Ready Status
	private String m_sReadyString_MisFire = "N/A";
	/**
	 * Each ready string is "N/A" when the monitor is unsupported, "R" when it is complete, and "N"
	 * when it is supported but incomplete.
	 */
	private String m_sReadyString_Fuel = "N/A";
	private String m_sReadyString_Components = "N/A";
	private String m_sReadyString_Catalyst = "N/A";
	private String m_sReadyString_Heatcat = "N/A";
	private String m_sReadyString_Evap = "N/A";
	private String m_sReadyString_Air = "N/A";
	private String m_sReadyString_ACRefrig = "N/A";
	private String m_sReadyString_O2Sense = "N/A";
	private String m_sReadyString_O2Heater = "N/A";
	private String m_sReadyString_EGR = "N/A";

	// Fault codes
	private String m_sTroubleCodes = "";
	
	/**
	 * Returns true only if initialize, connect and all four setup commands succeed. Each setup
	 * step runs only when the one before it succeeded, so a failed reset skips echo-off and the
	 * rest.
	 */
	public boolean initializeScanTool(String sBTMAC)
	{
		boolean bRetVal = false;

		try
		{
			// Reusing an existing client means a second call re-initializes the same object rather
			// than creating a new one.
			if (m_pBTClient==null) { m_pBTClient = new PTS_BTClient(); }

			bRetVal = m_pBTClient.initialize(sBTMAC);
			// Connect is attempted only after initialize succeeds, so a bad MAC leaves bRetVal
			// false and no setup commands are sent.
			if (bRetVal) { bRetVal = m_pBTClient.connect(true); }

			// Set before the setup commands run, so this can be true while the method still
			// returns false because a setup command failed.
			m_bConnected = bRetVal;

			if (bRetVal)
			{
				// The reset must come first; echo and line-feed settings sent before it would be
				// cleared by the reset.
				bRetVal = _sendResetCommand();
				if (bRetVal) {bRetVal = _sendEchoOffCommand();}
				if (bRetVal) {bRetVal = _sendLineFeedOffCommand();}
				// AUTO lets the adapter search for the vehicle's protocol instead of forcing one.
				if (bRetVal) {bRetVal = _sendSelectProtocolCommand();}
			}

			// Reached on every path that does not throw, including a failed connect, so the buffer
			// is replaced with an empty list each time.
			m_pBuffer = new ArrayList<Integer>();
		}
		catch (Exception pE) { Log.d(STR_LOG_TAG, "::initializeScanTool: " + pE.getMessage()); bRetVal = false; }

		return bRetVal; // success
	}

	/**
	 * Returns true when no client exists yet. m_bConnected is cleared only if disconnect returns
	 * without throwing.
	 */
	public boolean shutDownScanTool()
	{
		boolean bRetVal = false;

		try
		{
			if (m_pBTClient!=null) { m_pBTClient.disconnect(); m_bConnected = false; }
			bRetVal = true;
		}
		catch(Exception pE) { Log.d(STR_LOG_TAG, "::shutDownScanTool: " + pE.getMessage()); }

		return bRetVal;
	}

	/**
	 * Runs the queries in order: voltage, RPM, VIN, readiness, trouble codes, then OBD-II support.
	 * The chain stops at the first failure, so later fields keep the values from the previous
	 * successful run.
	 */
	public Boolean getStats()
	{
		Boolean bSuccess = false;

		try
		{
			// Voltage goes first, so with no client or no streams the whole chain stops here with
			// voltage at -3 or -2.
			bSuccess = _queryVoltage();
			if (bSuccess)
			{
				bSuccess = _queryRPM();
				if (bSuccess)
				{
					bSuccess = _queryVIN();
					if (bSuccess)
					{
						bSuccess = _queryReadyStats();
						if (bSuccess)
						{
							bSuccess = _queryTroubleCodes();
							if (bSuccess) { bSuccess = _queryOBD2Support(); }
						}
					}

				}

			}
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::getStats-Exception: " + ex.getMessage());
		}

		return bSuccess;
	}

	/**
	 * A ResponseException (for example a NO DATA reply) is treated as success with a value of 0,
	 * so getStats continues. Missing streams (-2) or any other exception (-3) return false and
	 * stop the chain.
	 */
	private Boolean _queryVoltage()
	{
		Boolean bSuccess = false;

		Boolean bGotExpectedResult = false;

		this.m_dVoltage = -1; // Reset Voltage so we know we did NOT get an answer
		try
		{
			if (m_pBTClient.getInputStream() != null && m_pBTClient.getOutputStream() != null)
			{
				ModuleVoltageCommand pVCmd = new ModuleVoltageCommand();
				pVCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				m_dVoltage = pVCmd.getVoltage();
				bGotExpectedResult = true;
				bSuccess = true;
			}
			else { this.m_dVoltage = -2; } // -2 = Device connected but comms not started
		}
		catch(ResponseException ex)
		{
			// We do not consider No Data Expected as a failure here.
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryVoltage- Response Exception(NODATA?): " + ex.getMessage());
			this.m_dVoltage = 0;
			bSuccess = true;
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::getVoltage-Exception: " + ex.getMessage());
			this.m_dVoltage = -3; // Had exception, so voltage is bogus
		}

		return bSuccess;

	}

	private Boolean _queryRPM()
	{
		Boolean bSuccess = false;

		Boolean bGotExpectedResult = false;

		// Reset before querying so a stale RPM is never reported if the query path fails.
		m_nRPM = -1; // Indicates the call was unsuccessful

		try
		{
			if (m_pBTClient.getInputStream() != null && m_pBTClient.getOutputStream() != null)
			{
				RPMCommand pCmd = new RPMCommand();
				pCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				m_nRPM = pCmd.getRPM();
				bGotExpectedResult = true;
				bSuccess = true;
			}
			else { this.m_nRPM = -2; } // -2 = Device connected but comms not started
		}
		catch(ResponseException ex)
		{
			// We do not consider No Data Expected as a failure here.
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryRPM- Response Exception(NODATA?): " + ex.getMessage());
			// A no-data reply is stored as 0 RPM, which getIsEngineRunning reports as not running.
			m_nRPM = 0;
			bSuccess = true;
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryRPM-Exception: " + ex.getMessage());
			m_nRPM = -3; // Had exception, so RPM is bogus
		}
		return bSuccess;
	}

	/**
	 * Follows the same pattern as the voltage and RPM queries, but every failure leaves an empty
	 * string instead of a numeric sentinel.
	 */
	private Boolean _queryVIN()
	{
		Boolean bSuccess = false;

		Boolean bGotExpectedResult = false;

		try
		{
			m_sVIN = ""; // set empty answer

			if (m_pBTClient.getInputStream() != null && m_pBTClient.getOutputStream() != null)
			{
				VinCommand pVinCmd = new VinCommand();

				// VinCommand.reset is static, so it clears shared state in the command class for
				// every VinCommand, not only pVinCmd.
				VinCommand.reset(); // We are doing a new query, so make sure we have not previously failed at this

				pVinCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				m_sVIN = pVinCmd.getVIN();
				bGotExpectedResult = true;
				bSuccess = true;
			}
			else { this.m_sVIN = ""; } // specifying nothing indicates device offline or setup fault
		}
		catch(ResponseException ex)
		{
			// We do not consider No Data Expected as a failure here.
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryVIN- Response Exception(NODATA?): " + ex.getMessage());
			m_sVIN = "";
			bSuccess = true;
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryVIN- Unknown Exception: " + ex.getMessage());
			m_sVIN = ""; // Had exception, so VIN is bogus
		}
		return bSuccess;
	}

	/**
	 * A single DtcNumberCommand response supplies the MIL flag, the DTC count and all eleven
	 * readiness monitors. Missing streams still return true and leave every field unchanged. An
	 * exception partway through leaves the fields already assigned updated and the rest at their
	 * previous values.
	 */
	private Boolean _queryReadyStats()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;
		
		try
		{
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				DtcNumberCommand pDTCNCmd = new DtcNumberCommand();
				pDTCNCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());

				m_bMILStatus = pDTCNCmd.getMilOn();
				m_nDTCCount = pDTCNCmd.getTotalAvailableCodes();

				// Each monitor is reset to "N/A" before its supported check, so a monitor that
				// stops being supported cannot keep an old "R" or "N".
				m_sReadyString_MisFire = "N/A";
				if (pDTCNCmd.isReadinessSupported_MisFire())
				{
					if (pDTCNCmd.isReadinessComplete_MisFire()) { m_sReadyString_MisFire = "R"; } 
					else { m_sReadyString_MisFire = "N"; }
				}

				m_sReadyString_Fuel = "N/A";
				if (pDTCNCmd.isReadinessSupported_Fuel())
				{
					if (pDTCNCmd.isReadinessComplete_Fuel()) { m_sReadyString_Fuel = "R"; } 
					else { m_sReadyString_Fuel = "N"; }
				}

				m_sReadyString_Components = "N/A";
				if (pDTCNCmd.isReadinessSupported_Components())
				{
					if (pDTCNCmd.isReadinessComplete_Components()) { m_sReadyString_Components = "R"; } 
					else { m_sReadyString_Components = "N"; }
				}

				m_sReadyString_Catalyst = "N/A";
				if (pDTCNCmd.isReadinessSupported_Catalyst())
				{
					if (pDTCNCmd.isReadinessComplete_Catalyst()) { m_sReadyString_Catalyst = "R"; } 
					else { m_sReadyString_Catalyst = "N"; }
				}

				m_sReadyString_Heatcat = "N/A";
				if (pDTCNCmd.isReadinessSupported_HeatCat())
				{
					if (pDTCNCmd.isReadinessComplete_HeatCat()) { m_sReadyString_Heatcat = "R"; } 
					else { m_sReadyString_Heatcat = "N"; }
				}

				m_sReadyString_Evap = "N/A";
				if (pDTCNCmd.isReadinessSupported_Evap())
				{
					if (pDTCNCmd.isReadinessComplete_Evap()) { m_sReadyString_Evap = "R"; } 
					else { m_sReadyString_Evap = "N"; }
				}

				m_sReadyString_Air = "N/A";
				if (pDTCNCmd.isReadinessSupported_Air())
				{
					if (pDTCNCmd.isReadinessComplete_Air()) { m_sReadyString_Air = "R"; } 
					else { m_sReadyString_Air = "N"; }
				}

				m_sReadyString_ACRefrig = "N/A";
				if (pDTCNCmd.isReadinessSupported_ACRefrig())
				{
					if (pDTCNCmd.isReadinessComplete_ACRefrig()) { m_sReadyString_ACRefrig = "R"; } 
					else { m_sReadyString_ACRefrig = "N"; }
				}

				m_sReadyString_O2Sense = "N/A";
				if (pDTCNCmd.isReadinessSupported_O2Sense())
				{
					if (pDTCNCmd.isReadinessComplete_O2Sense()) { m_sReadyString_O2Sense = "R"; } 
					else { m_sReadyString_O2Sense = "N"; }
				}

				m_sReadyString_O2Heater = "N/A";
				if (pDTCNCmd.isReadinessSupported_O2Heater())
				{
					if (pDTCNCmd.isReadinessComplete_O2Heater()) { m_sReadyString_O2Heater = "R"; } 
					else { m_sReadyString_O2Heater = "N"; }
				}

				m_sReadyString_EGR = "N/A";
				if (pDTCNCmd.isReadinessSupported_EGR())
				{
					if (pDTCNCmd.isReadinessComplete_EGR()) { m_sReadyString_EGR = "R"; } 
					else { m_sReadyString_EGR = "N"; }
				}

				bGotExpectedResult = true;
			}
			else { bGotExpectedResult = false; }
			// Reached whether or not the streams were present, so only an exception makes this
			// method report failure.
			bSuccess = true;
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryReadyStats-Exception: " + ex.getMessage());
			bSuccess = false;
		}
		return bSuccess;
	}

	/**
	 * The formatted result is stored even when the command flags an error reading codes, but
	 * success is reported only when no such error is flagged. Missing streams return false, which
	 * stops getStats before the OBD-II compatibility check.
	 */
	private Boolean _queryTroubleCodes()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			m_sTroubleCodes = ""; // We have not yet read any fault codes

			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				TroubleCodesCommand pFaultCmd = new TroubleCodesCommand();
				pFaultCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				m_sTroubleCodes = pFaultCmd.getFormattedResult();

				if (!pFaultCmd.isErrorReadingCodes()) { bSuccess = true; }
			}
			else { m_sTroubleCodes = ""; } // Serial Comms not activated, no faults available
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryTroubleCodes-Exception: " + ex.getMessage());
			m_sTroubleCodes = ""; // Fault, so we have no trouble codes
		}

		return bSuccess;
	}

	/**
	 * On missing streams or an exception, m_bIsOBD2Compatible keeps its previous value (false
	 * until the first successful read) and false is returned.
	 */
	private Boolean _queryOBD2Support()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				Obd2CompatibleCommand pOBD2Cmd = new Obd2CompatibleCommand();
				pOBD2Cmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				m_bIsOBD2Compatible = pOBD2Cmd.getIsCompatible(); 

				bGotExpectedResult = bSuccess = true;
			}
			else { bGotExpectedResult = false; } // Serial Comms not activated, compatibility unknown
		}
		catch(Exception ex)
		{
			Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_queryTroubleCodes-Exception: " + ex.getMessage());
			bSuccess = false; // Fault, so compatibility is unknown
		}

		return bSuccess;
	}

	/**
	 * Returns "true" or "false" as text.
	 */
	public String getOBD2Compatible() { return Boolean.valueOf(m_bIsOBD2Compatible).toString(); }

	/**
	 * Sentinels come through as text too, for example -3 becomes "-3.0" and a 12.6 reading becomes
	 * "12.6".
	 */
	public String getVoltage(){ return Double.valueOf(m_dVoltage).toString(); }

    public String getRPM() { return Integer.valueOf(m_nRPM).toString(); }

    /**
     * Because every sentinel is 0 or negative, failed reads always count as not running; for
     * example 800 RPM gives true.
     */
    public Boolean getIsEngineRunning() { return (m_nRPM > PTS_OBD2ScanTool.INT_MIN_RPM_ENGINE_RUNNING); }

    public String getVIN() { return m_sVIN; }

    public Boolean getMILStatus() { return m_bMILStatus; }    

    /**
     * Unboxes m_bMILStatus, which is false until _queryReadyStats has stored a value.
     */
    public String getMILStatus_As_YesNo() { return (m_bMILStatus) ? "Yes" : "No"; }

    public String getDTCCount() { return Integer.toString(m_nDTCCount); }

    public String getReadyString_MisFire() { return m_sReadyString_MisFire; }

    public String getReadyString_Fuel() { return m_sReadyString_Fuel; }

    public String getReadyString_Components() { return m_sReadyString_Components; }

    public String getReadyString_Catalyst() { return m_sReadyString_Catalyst; }

    public String getReadyString_HeatCat() { return m_sReadyString_Heatcat; }

    public String getReadyString_Evap() { return m_sReadyString_Evap; }

    public String getReadyString_Air() { return m_sReadyString_Air; }

    public String getReadyString_ACRefrig() { return m_sReadyString_ACRefrig; }

    public String getReadyString_O2Sense() { return m_sReadyString_O2Sense; }

    public String getReadyString_O2Heater() { return m_sReadyString_O2Heater; }

    public String getReadyString_EGR() { return m_sReadyString_EGR; }
    
    public String getTroubleCodes() { return m_sTroubleCodes; }
    
    ////////////// OBD SETUP SUPPORT ///////////////////////////////
	private Boolean _sendResetCommand()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			// With missing streams nothing is sent and false is returned, which stops the
			// remaining setup steps in initializeScanTool.
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				ObdResetCommand pResetCmd = new ObdResetCommand();
				pResetCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				bGotExpectedResult = true;
				bSuccess = true;
			}

		}
		catch(Exception ex) { Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_sendResetCommand-Exception: " + ex.getMessage()); }
		return bSuccess;
	}

	private Boolean _sendEchoOffCommand()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				// Turns off the adapter's echo of sent commands so later replies contain only the
				// response.
				EchoOffCommand pEchoOffCmd = new EchoOffCommand();
				pEchoOffCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				bGotExpectedResult = true;
				bSuccess = true;
			}

		}
		catch(Exception ex) { Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_sendEchoOffCommand-Exception: " + ex.getMessage()); }
		return bSuccess;
	}

	private Boolean _sendLineFeedOffCommand()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				// Turns off line feeds in the adapter's replies; this runs after echo-off in
				// initializeScanTool.
				LineFeedOffCommand pLineFeedOffCmd = new LineFeedOffCommand();
				pLineFeedOffCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				bGotExpectedResult = true;
				bSuccess = true;
			}

		}
		catch(Exception ex) { Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_sendEchoOffCommand-Exception: " + ex.getMessage()); }
		return bSuccess;
	}

	private Boolean _sendSelectProtocolCommand()
	{
		Boolean bSuccess = false;
		Boolean bGotExpectedResult = false;

		try
		{
			if (this.m_pBTClient.getInputStream() != null && this.m_pBTClient.getOutputStream() != null)
			{
				// Runs last in the setup sequence, after the reset and the echo and line-feed
				// settings.
				SelectProtocolCommand pSelectProtocolCmd = new SelectProtocolCommand(ObdProtocols.AUTO);
				pSelectProtocolCmd.run(m_pBTClient.getInputStream(), m_pBTClient.getOutputStream());
				bGotExpectedResult = true;
				bSuccess = true;
			}

		}
		catch(Exception ex) { Log.d(STR_LOG_TAG, "PTS_OBD2ScanTool::_sendEchoOffCommand-Exception: " + ex.getMessage()); }
		return bSuccess;
	}

}
