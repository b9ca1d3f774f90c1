package de.renrator.functions;

import android.content.Context;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.communication.ANDBT;
import de.renrator.communication.ANDSER;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.subfunctions.ISO14443A_3000;
import de.renrator.functions.subfunctions.ISO14443B_3000;
import de.renrator.functions.subfunctions.ISO15693_3000;
import de.renrator.functions.subfunctions.PICO_3000;
import de.renrator.functions.subfunctions.Reader_3000;
import de.renrator.functions.subfunctions.Reader_v4;
import de.renrator.functions.subfunctions.iID_G_3000;
import de.renrator.functions.subfunctions.iID_L_3000;
import de.renrator.functions.subfunctions.iID_N_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.RFIDFunctionsInterface;
import de.renrator.protocols.Protocol_3000;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.HelperFunctions;
import de.renrator.utils.ReaderIDInfo;
import de.renrator.utils.ReaderModeInfo;
import de.renrator.utils.ReaderModesEnum;
import de.renrator.utils.TagParameters;

/**
 * The 3000 protocol driver. It tries each tag system enabled in GlobalParameters.mSystemMask in a
 * fixed order, until one answers or the timeout ends.
 */
public class RFIDFunctions_3000 implements RFIDFunctionsInterface {
 
	private CommunicationInterface communication;
	private boolean initialized = false;
	public static Protocol_3000 mProtocol_3000 = new Protocol_3000();

	//---------------------- HELPER FUNCTIONS ----------------------
	/**
	 * Constructor
	 * @param communication the communication interface to use
	 */
	public RFIDFunctions_3000(CommunicationInterface communication){
		this.communication = communication; 
	}

	/**
	 * Constructor
	 * @param interfaceType Type of the interface to use: 0 uses ANDSER, 2 uses ANDBT.
	 */
	public RFIDFunctions_3000(Context context, int interfaceType){
		if (interfaceType == 0)
			communication = new ANDSER(context); 
		if (interfaceType == 2)
			communication = new ANDBT();
		// Sets the global interface type to 1356, which also changes it for every other instance.
		setInterfaceType(1356);
	}
	
	@Override
	public void initialize() {
		if(communication!=null){
			communication.connect(GlobalParameters.mPortName);
			initialized = true;
		}
	}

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
	 * Sets the PortName
	 * @param pn the new PortName
	 */
	public void setPortName(String pn){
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
	 * Returns the type of the Protocol
	 * @return the protocol type, always 3 (3000 Protocol)
	 */
	public int getProtocolType(){
		// The value is fixed, so the global protocol type is neither read nor written here.
		return 3;
	}
	
	/**
	 * Has no effect; this class always uses the 3000 Protocol
	 * @param pt ignored
	 */
	public void setProtocolType(int pt){
	}

	//---------------------- NORMAL FUNCTIONS ----------------------
	/**
	 * Sets the autooff delay
	 * @param time autooff delay time
	 * @return returns true if everything was fine
	 */
	public boolean setAutoOff(int time){
		try {
			// A MssException is only printed; the caller sees false.
			return Reader_3000.setAutoOff(communication, time);
		} catch (MssException e) {
			e.printStackTrace();
		}
		return false;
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
	 * Returns the Description of the Tag
	 * @return the Description
	 */
	public String getTagParameters(){
		TagParameters pam;
		String text = null;
		byte[] uid = null;
		try {
			// An exception from identify is only printed and gives a null result.
			uid = identify();
		} catch (MssException e) {
			e.printStackTrace();
		}

		if (uid != null){
			// This depends on GlobalParameters.mTagType, which is assumed to have been set as a
			// side effect of the identify call.
			pam = new TagParameters(GlobalParameters.mTagType);	
			text = "UID: "+HelperFunctions.bytesToStr(uid)+"\n\n";
			text += pam.toString();
		}
		return text;
	}
	
	/**
	 * Returns the MaxLength of the TagType
	 * @return the MaxLength
	 */
	public int getTagMaxLength(){
		TagParameters pam;
		// This uses whatever tag type was last stored globally, with no fresh identify.
		pam = new TagParameters(GlobalParameters.mTagType);
		return pam._imaxlength;
	}
	
	
	/**
	 * Reads the ID information of the RFID Device
	 * @return the reader ID information, or null on error
	 */
	public ReaderIDInfo readReaderID(){
		try {
			return Reader_3000.readReaderID(communication);
		} catch (MssException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Interrogates the read range of a RFID transponder to use valid read data
	 * <br>The system to use can be determined with setSystemMask
	 * @return Bytearray with the identified transponders UID
	 * @throws MssException
	 */
	public byte[] identify() throws MssException {
		// Interface type 868 is always rejected here before any traffic.
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in 3000 Protocol");
		long startT = System.currentTimeMillis(); 
		long StopT;
		// Passes are always run at least once, so with a timeout of 0 each enabled system is still
		// tried once.
		do{    
			StopT = System.currentTimeMillis();
			//try to identify ISO15693
			if (((GlobalParameters.mSystemMask&1L)!=0)|((GlobalParameters.mSystemMask&0x10000000L)!=0)){
				byte[] result = ISO15693_3000.readUID(communication);
				if (result != null) return result;
			 }
			//try to identify iID L
			if ((GlobalParameters.mSystemMask&2L)!=0){
				byte[] result = iID_L_3000.readROC(communication);
				if (result != null) return result;
			 }
			//try to identify iID N
			if ((GlobalParameters.mSystemMask&0x10L)!=0){
				byte[] result = iID_N_3000.readROC(communication);
				if (result != null) return result;
			 }
			//try to identify 14443A
			if ((GlobalParameters.mSystemMask&0x100L)!=0){
				byte[] result = ISO14443A_3000.readUID(communication);
				if (result != null) return result;
			 }
			//try to identify PICO
			if (((GlobalParameters.mSystemMask&8L)!=0)
									|((GlobalParameters.mSystemMask&0x200L)!=0)){
				byte[] result = PICO_3000.readUID(communication);
				if (result != null) return result;
			 }
			//try to identify 14443B
			if ((GlobalParameters.mSystemMask&0x800L)!=0){
				byte[] result = ISO14443B_3000.readUID(communication);
				if (result != null) return result;
			}
		} while (StopT-startT<GlobalParameters.mFunctionsTimeout);
		return null;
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
	public byte[] readBytes(byte[] control, int offset, int length) throws MssException {
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in 3000 Protocol");
		// The deadline grows by 100 ms for every full 4 bytes: length 10 gives 10/4 = 2, so 200 ms
		// is added.
		long StopT = System.currentTimeMillis() + GlobalParameters.mFunctionsTimeout + (length/4*100);
		long startT;
		do{    
			startT = System.currentTimeMillis();
			//try to read ISO15693
			if ((GlobalParameters.mSystemMask&1L)!=0){
				byte[] result = ISO15693_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			}
			//try to read iID L
			if ((GlobalParameters.mSystemMask&2L)!=0){
				byte[] result = iID_L_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			 }
			//try to read iID G
			if ((GlobalParameters.mSystemMask&8L)!=0){
				byte[] result = iID_G_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			}
			//try to read PICO
			if ((GlobalParameters.mSystemMask&0x200L)!=0){
				byte[] result = PICO_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			 }
			//try to read 14443A
			if ((GlobalParameters.mSystemMask&0x100L)!=0){
				byte[] result = ISO14443A_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			 }
			//try to read 14443B
			if ((GlobalParameters.mSystemMask&0x800L)!=0){
				byte[] result = ISO14443B_3000.readBytes(communication, control, offset, length);
				if (result != null) return result;
			 }
			
			//try to read ISO15693 addressed (transparent)
			if ((GlobalParameters.mSystemMask&0x10000000L)!=0){
				byte[] result = ISO15693_3000.readBytesAddressed_transp(communication, control, offset, length);
				if (result != null) return result;
			 }
		} while (startT<StopT);
		return null;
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
	public boolean writeBytes(byte[] control, int offset, byte[] data, boolean wait) throws MssException {
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in 3000 Protocol");
		// A null data throws NullPointerException here; otherwise the extra time uses the same
		// 4-bytes-per-100-ms rule as readBytes.
		long StopT = System.currentTimeMillis() + GlobalParameters.mFunctionsTimeout + (data.length/4*100);
		long startT;
		do{    
			startT = System.currentTimeMillis();
			//try to write ISO15693
			if ((GlobalParameters.mSystemMask&1L)!=0){
				// Write tries stop at the first system that reports success, so only one tag type
				// is written.
				if (ISO15693_3000.writeBytes(communication, control, offset, data, wait)==true) return true;
			}
			//try to write iID G
			if ((GlobalParameters.mSystemMask&8L)!=0){
				if (iID_G_3000.writeBytes(communication, control, offset, data, wait)==true) return true;
			}
			//try to write PICO
			if ((GlobalParameters.mSystemMask&0x200L)!=0){
				if (PICO_3000.writeBytes(communication, control, offset, data, wait)==true) return true;
			 }
			//try to write 14443A
			if ((GlobalParameters.mSystemMask&0x100L)!=0){
				if (ISO14443A_3000.writeBytes(communication, control, offset, data, wait)==true) return true;
			 }
			//try to write 14443B
			if ((GlobalParameters.mSystemMask&0x800L)!=0){
				if (ISO14443B_3000.writeBytes(communication, control, offset, data, wait)==true) return true;
			 }
			//try to write ISO15693 addressed (transparent)
			if ((GlobalParameters.mSystemMask&0x10000000L)!=0){
				if (ISO15693_3000.writeBytesAddressed_transp(communication, control, offset, data, wait)==true) return true;
			 }
		} while (startT<StopT);
		return false;
	}

	
	/**
	 * Returns the sensor data from the specified Sensor
	 * @param sensor specified
	 * @return sensor data
	 * @throws MssException
	 */
	public TELIDSensorInfo getSensorData(int sensor) throws MssException{
		// These timestamps are unused, so the call is made once, with no retry loop.
		long startT = System.currentTimeMillis();
		long StopT = System.currentTimeMillis();
		// Always goes to the iID L sensor command whatever the system mask. Values outside the
		// byte range are cut to their low 8 bits.
		return iID_L_3000.getSensor(communication, (byte)sensor);
	}
	
	/**
	 * Returns the readermode
	 * @return ReaderModeInfo
	 */
	public ReaderModeInfo getReaderMode() throws MssException{
		// The mode is read from EEPROM address 30, the same byte that setReaderMode writes.
		byte mode = Reader_3000.readEEPROM(communication, 30);
		byte[] firmware = Reader_3000.readEEPROM(communication, 4720, (byte)16);
		return new ReaderModeInfo(mode, firmware);
	}
	
	/**
	 * Sets the readermode
	 * @return true if the mode was set
	 */
	public boolean setReaderMode(ReaderModesEnum mode) throws MssException{
		boolean success = true;
		switch (mode){
		case SPC:
			success = Reader_3000.writeEEPROM(communication, 30,(byte)1);
			break;	
		default:
			// Every mode other than SPC must first stop the script. Address 30 is cleared only if
			// that works, otherwise false is returned and the EEPROM is left unchanged.
			success = Reader_v4.stopScript(communication);
			if (success) success &= Reader_3000.writeEEPROM(communication, 30,(byte)0);
			break;
		}
		return success;
	}
	
	@Override
	public byte[] receiveOutputData(boolean clearInBuffer) throws MssException {
		byte[] answer = null;
		byte[] rawData;
		if (clearInBuffer)
			communication.clearInBuffer();
		rawData = communication.read((byte) -1);
		// Answers with a non-zero result byte are dropped as null, with no error raised.
		if ((rawData != null)&&(mProtocol_3000.getResultByte(rawData)==0x00)){
			answer = mProtocol_3000.getDataBytes(rawData);
		}
		return answer;
	}
	
	@Override
	public byte[] receiveOutputData() throws MssException {
		byte[] answer = null;
		byte[] rawData;
		communication.clearInBuffer();
		rawData = communication.read((byte) -1);
		if ((rawData != null)&&(mProtocol_3000.getResultByte(rawData)==0x00)){
			answer = mProtocol_3000.getDataBytes(rawData);
		}
		return answer;
	}
}
