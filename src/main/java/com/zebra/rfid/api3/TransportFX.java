/*
 * A reader transport over an LLRP toolkit connection. Connect first drops any earlier connector,
 * then opens a new one to the given address and returns its result. ReConnect waits up to 500 ms
 * for a connection-attempt event and reconnects only when that event's status is 0. The remaining
 * transport operations do nothing or return null, 0 or false.
 */
package com.zebra.rfid.api3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.net.LLRPConnector;

public class TransportFX extends ReaderTransport
{
	public static final com.zebra.rfid.api3.RFIDLogger LOGGER = RFIDReader.LOGGER;
	private LLRPConnector connector;
	
	@Override
	public boolean Connect(String inAddress) {
		// Disconnecting first means a repeated Connect does not leave the previous connection
		// open.
		Disconnect();
		connector = new LLRPConnector(inAddress);
		return connector.connect();
	}

	@Override
	public void Disconnect() {
		if (connector != null) {
			connector.disconnect();
		}
	}

	@Override
	public boolean ReConnect() {
		
		LOGGER.log(Level.INFO,"ReConnect");
		try
		{
			// Needs a prior Connect, since it reads the handler of the current connector. If no
			// event arrives within 500 ms, poll returns null and nothing is done. The method
			// returns true in every case, including when interrupted.
			ConnectionAttemptEvent connectionEvent = (ConnectionAttemptEvent) this.connector
			.getHandler().getConnectionAttemptEventQueue().poll(500,
					TimeUnit.MILLISECONDS);
			
			// status 0 means the connection attempt succeeded
			if (connectionEvent != null) {
				if (connectionEvent.getStatus().intValue() == 0) {
					this.connector.reconnect();
					
				}
		}
		} catch (InterruptedException exception)
		{
		LOGGER.log(Level.WARNING,
		"Interrupted Exception occurred in connect", exception);
		LOGGER.log(Level.INFO,exception.getMessage());
		}

		return true;
	}

	@Override
	public ArrayList<String> GetAvailableReaders() {
		
		return null;
	}
	

	@Override
	public void switchMode() {
		
	}

	@Override
	public void setRfidPowerEnable(int state) {
		
	}
	
	@Override
	public void SetLedBlinkEnable(boolean isLedEnable){
		
	}

	@Override
	public int getRfidPowerEnable(){
	
		return 0;
	    
     }
		
	@Override
	public String getServiceConfig(String para1) {
		return null;
	}

	@Override
	public boolean setServiceConfig(String para1, String para2) {
		
		return false;
	}

	@Override
	public void LedBlink() {
		
	}

	@Override
	public boolean doFirmwareUpdate(String filePath, boolean backToBootImage) {
		return false;
	}

	@Override
	public void WriteData(String data) throws IOException {
	}

	@Override
	public void SetQueue(BlockingQueue<String> rxQ) {
	}

	@Override
	public String ReadData() {
		return null;

	}

	@Override
	public void DeInit() {
	}
}
