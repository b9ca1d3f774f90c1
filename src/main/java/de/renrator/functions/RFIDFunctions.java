package de.renrator.functions;

import android.content.Context;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.communication.ANDBT;
import de.renrator.communication.ANDSER;
import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.RFIDFunctionsInterface;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.ReaderIDInfo;
import de.renrator.utils.ReaderModeInfo;
import de.renrator.utils.ReaderModesEnum;

/**
 * Sends each call to the 3000, v4 or LEGIC helper depending on GlobalParameters.mProtocolType (3,
 * 4 or 4098). Any other value returns null, false or 0 instead of throwing.
 */
public class RFIDFunctions implements RFIDFunctionsInterface {

	private CommunicationInterface communication;
	private boolean initialized = false;
	private RFIDFunctions_LEGIC functionsLegic;
	private RFIDFunctions_v4 functions4;
	private RFIDFunctions_3000 functions3000;

	//---------------------- HELPER FUNCTIONS ----------------------
	/**
	 * Constructor
	 * @param interfaceType Type of the interface to use: 0 uses ANDSER, 2 uses ANDBT.
	 */
	public RFIDFunctions(Context context, int interfaceType){
		// Any type other than 0 or 2 leaves communication null, so the helpers below get null.
		// Later calls that reach communication then fail.
		if (interfaceType == 0)
			communication = new ANDSER(context); 
		if (interfaceType == 2)
			communication = new ANDBT();
		// All three helpers share one communication object, so connecting here also connects them.
		functions3000 = new RFIDFunctions_3000(communication);
		functions4 = new RFIDFunctions_v4(communication);
		functionsLegic = new RFIDFunctions_LEGIC(communication);
	}

	@Override
	public void initialize() {
		if(communication!=null){
			// The port name is read when connect runs, so setPortName must be called before this
			// to take effect.
			communication.connect(GlobalParameters.mPortName);
			initialized = true;
		}
	}

	@Override
	public void terminate() {
		if(communication!=null){
			communication.disconnect();
			initialized = false;
		}
	}
	
	@Override
	public CommunicationInterface getCommunicationHandle() {
		return communication;
	}
	
	/**
	 * Reports false until initialize has run, even if the link is up.
	 */
	@Override
	public boolean isConnected() {
		if (communication != null && initialized)
			return communication.isConnected();
		return false;
	}
	
	@Override
	public boolean isConnecting() {
		if (communication != null && initialized)
			return communication.isConnecting();
		return false;
	}
	/**
	 * Sets the PortName
	 * @param pn the new PortName
	 */
	public void setPortName(String pn){
		// This is a static global, so it changes the port for every instance and helper.
		GlobalParameters.mPortName = pn;
	}

	/**
	 * Returns the active Portname
	 * @return the PortName
	 */
	public String getPortName(){
		return GlobalParameters.mPortName;
	}


	/**
	 * Sets the Timeout in (ms)
	 */
	public void setTimeout(int tout){
		GlobalParameters.mFunctionsTimeout = tout;
	}

	/**
	 * Returns the current Timeout
	 * @return the Timeout
	 */
	public int getTimeout(){
		return GlobalParameters.mFunctionsTimeout;
	}

	/**
	 * Sets the System used for commands as a bit mask
	 * @param system the new system
	 */
	public void setSystemMask(long system){
		GlobalParameters.mSystemMask = system;
	}

	/**
	 * Returns the systems used for commands
	 * @return system
	 */
	public long getSystemMask(){
		return GlobalParameters.mSystemMask;
	}

	/**
	 * Sets the type of the Interface to use
	 * @param interfaceType the type of the Interface
	 */
	public void setInterfaceType(int interfaceType){
		GlobalParameters.mInterfaceType = interfaceType;
	}

	/**
	 * Returns the type of the Interface
	 * @return the interface type
	 */
	public int getInterfaceType(){
		return GlobalParameters.mInterfaceType;
	}

	/**
	 * Sets the type of the Protocol
	 * <ul>
	 * <li>3: 3000 Protocol
	 * <li>4: V4 Protocol
	 * <li>4098: LEGIC Protocol
	 * </ul>
	 * @param protocolType the type of the Protocol
	 */
	public void setProtocolType(int protocolType){
		GlobalParameters.mProtocolType = protocolType;
	}

	/**
	 * Returns the type of the Protocol
	 * @return the protocol type
	 */
	public int getProtocolType(){
		return GlobalParameters.mProtocolType;
	}

	//---------------------- NORMAL FUNCTIONS ----------------------
	/**
	 * Sets the autooff delay
	 * @param time autooff delay time
	 * @return returns true if everything was fine
	 */
	public boolean setAutoOff(int time){
		// Reads the global protocol type on each call, so a switch of protocol applies at once to
		// every instance.
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.setAutoOff(time);
		case 4:
			return functions4.setAutoOff(time);	
		case 4098:
			return functionsLegic.setAutoOff(time);
		default:
			return false;
		}
	}
	
	/**
	 * Sets the page for read and write commands
	 * @param page the new page
	 */
	public void setPage(int page){
		GlobalParameters.mPage = page;
	}

	/**
	 * Returns the active Page
	 * @return the Page
	 */
	public int getPage(){
		return GlobalParameters.mPage;
	}
	 
	/**
	 * Returns the parameters of the TagType
	 * @return string with the parameters
	 */
	public String getTagParameters(){
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.getTagParameters();
		case 4:
			return functions4.getTagParameters();	
		case 4098:
			return functionsLegic.getTagParameters();
		default:
			return null;
		}
	}

	/**
	 * Returns the MaxLength of the TagType
	 * @return the MaxLength
	 */
	public int getTagMaxLength(){
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.getTagMaxLength();
		case 4:
			return functions4.getTagMaxLength();	
		case 4098:
			return functionsLegic.getTagMaxLength();
		default:
			return 0;
		}
	}
	
	/**
	 * Reads the ID information of the RFID Device
	 * @return the reader ID information, or null
	 */
	public ReaderIDInfo readReaderID(){
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.readReaderID();
		case 4:
			return functions4.readReaderID();	
		case 4098:
			return functionsLegic.readReaderID();
			default:
				return null;
		}
	}

	/**
	 * Interrogates the read range of a RFID transponder to use valid read data
	 * <br>The system to use can be determined with setSystemMask
	 * @return Bytearray with the identified transponders UID
	 * @throws MssException
	 */
	public byte[] identify() throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.identify();
		case 4:
			return functions4.identify();	
		case 4098:
			return functionsLegic.identify();
			default:
				return null;
		}
	}
	
	/**
	 * Reads a number of Bytes from a Tag. The offset represents the block number if it is a block
	 * oriented system or the address if it is not.
	 * @param control passed through to the tag specific read command
	 * @param offset from the first block
	 * @param length the number of bytes to read
	 * @return data as Bytearray
	 * @throws MssException
	 */
	public byte[] readBytes(byte[] control, int offset, int length) throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.readBytes(control, offset, length);
		case 4:
			return functions4.readBytes(control, offset, length);	
		case 4098:
			return functionsLegic.readBytes(control, offset, length);
			default:
				return null;
		}
	}
	
	/**
	 * Writes a number of Bytes to a Tag. The offset represents the block number if it is a block
	 * oriented system or the address if it is not.
	 * @param control passed through to the tag specific write command
	 * @param offset from the first block
	 * @param data to write
	 * @param wait wait for response from the hardware
	 * @return true if all bytes where written
	 * @throws MssException
	 */
	public boolean writeBytes(byte[] control, int offset, byte[] data, boolean wait) throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.writeBytes(control, offset, data, wait);
		case 4:
			return functions4.writeBytes(control, offset, data, wait);	
		case 4098:
			return functionsLegic.writeBytes(control, offset, data, wait);
			default:
				return false;
		}
	}

	
	/**
	 * Returns the sensor data from the specified Sensor
	 * @param sensor specified
	 * @return sensor data
	 * @throws MssException
	 */
	public TELIDSensorInfo getSensorData(int sensor) throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.getSensorData(sensor);
		case 4:
			return functions4.getSensorData(sensor);	
		case 4098:
			return functionsLegic.getSensorData(sensor);
			default:
				return null;
		}
	}
	
	/**
	 * Returns the readermode
	 * @return ReaderMode
	 */
	public ReaderModeInfo getReaderMode() throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.getReaderMode();
		case 4:
			return functions4.getReaderMode();	
		case 4098:
			return functionsLegic.getReaderMode();
			default:
				return null;
		}
	}
	
	/**
	 * Sets the readermode
	 * @return true if the mode was set
	 */
	public boolean setReaderMode(ReaderModesEnum mode) throws MssException{
		switch (GlobalParameters.mProtocolType){
		case 3:
			return functions3000.setReaderMode(mode);
		case 4:
			return functions4.setReaderMode(mode);	
		case 4098:
			return functionsLegic.setReaderMode(mode);
			default:
				return false;
		}
	}
	
	@Override
	public byte[] receiveOutputData() throws MssException {
		byte[] answer = null;
		byte[] rawData;
		communication.clearInBuffer();
		// Any input already buffered is cleared first, so only frames arriving after the call are
		// seen.
		rawData = communication.read((byte) -1);
		if (rawData != null){
			// first byte tells which protocol produced the frame
			switch (rawData[0]){
			case 1:
			    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(rawData)==0x00)
			    		answer = RFIDFunctions_3000.mProtocol_3000.getDataBytes(rawData);
				break;
			case 2:
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(rawData)==0x00)
		    		answer = RFIDFunctions_v4.mProtocol_v4.getDataBytes(rawData);
				break;
			// Every first byte other than 1 or 2 is decoded as LEGIC.
			default:
				// A result byte other than 0x00 is treated as failure and yields null, not an
				// exception.
				if (RFIDFunctions_LEGIC.mProtocol_LEGIC.getResultByte(rawData)==0x00)
		    		answer = RFIDFunctions_LEGIC.mProtocol_LEGIC.getDataBytes(rawData);
			}
		}
		return answer;
	}

	@Override
	public byte[] receiveOutputData(boolean clearInBuffer) throws MssException {
		byte[] answer = null;
		byte[] rawData;
		if (clearInBuffer)
			communication.clearInBuffer();
		rawData = communication.read((byte) -1);
		if (rawData != null){
			// first byte tells which protocol produced the frame
			switch (rawData[0]){
			case 1:
			    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(rawData)==0x00)
			    		answer = RFIDFunctions_3000.mProtocol_3000.getDataBytes(rawData);
				break;
			case 2:
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(rawData)==0x00)
		    		answer = RFIDFunctions_v4.mProtocol_v4.getDataBytes(rawData);
				break;
			default:
				if (RFIDFunctions_LEGIC.mProtocol_LEGIC.getResultByte(rawData)==0x00)
		    		answer = RFIDFunctions_LEGIC.mProtocol_LEGIC.getDataBytes(rawData);
			}
		}
		return answer;
	}
}
