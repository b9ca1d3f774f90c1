/*
 * Static wrappers that each send one command to an RFID reader and turn its reply into a Java
 * value. Every method follows the same path: it builds a parameter array, has the shared protocol
 * object RFIDFunctions_v4.mProtocol_v4 wrap it into a frame with getCommandToSend, writes the
 * frame, reads the reply, checks the reply's result byte and then decodes the data bytes. In the
 * parameter arrays built here, write and set requests begin with 0x00 and read and get requests
 * with 0x01. A nonzero result byte becomes a ReaderErrorException carrying that byte. A null
 * reply, or a CommunicationException during the exchange, ends in a new CommunicationException.
 */
package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_v4;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.protocoldefinitions.CMDList_v4;
import de.renrator.protocoldefinitions.StdParams_v4;
import de.renrator.utils.HardwareInfo;
import de.renrator.utils.ReaderIDInfo;

import java.util.Calendar;

/**
 * The class has no fields of its own. The communication interface is passed into every call, so
 * one interface can serve many calls, or different interfaces can reach different readers.
 */
public class Reader_v4 {

	/**
	 * Reader_GetReaderInformation
	 * 
	 * @param communicationInterface
	 * @return ReaderIDInfo
	 * @throws MssException
	 */
	public static ReaderIDInfo getReaderInformation(CommunicationInterface communicationInterface) throws MssException {
		// The standard GET parameters are sent with no data part. The whole data part of the reply
		// is handed to ReaderIDInfo, which does the decoding.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_GetReaderInformation, StdParams_v4.GET,
				null);
		try {
			// read is given whatever write returns, so the write always finishes before the read
			// starts. Both calls sit inside the try, so a communication failure in either one is
			// handled by the catch below.
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				// The result byte is checked before the data bytes are touched. A reply with a
				// nonzero result never reaches the ReaderIDInfo constructor, and the caller sees
				// only the reader's result code.
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return new ReaderIDInfo(RFIDFunctions_v4.mProtocol_v4.getDataBytes(response));
			}
		} catch (CommunicationException e) {
			// After the stack trace is printed, control falls through to the throw below. The
			// caller gets a new CommunicationException that does not carry the original one.
			e.printStackTrace();
		}
		// This throw is reached in two ways: when read returned null, or when the catch above ran.
		// A caller cannot tell the two cases apart.
		throw new CommunicationException();
	}

	/**
	 * Reader_RFState
	 * 
	 * @param communicationInterface
	 * @param isEnabled
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setRFState(CommunicationInterface communicationInterface, byte isEnabled) throws MssException {
		// The enable flag is sent exactly as given and is not range-checked, so any byte value
		// reaches the reader.
		byte[] mParams = new byte[] { 0x00, isEnabled };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_RFState, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_Power
	 * 
	 * @param communicationInterface
	 * @param power20or24MHz
	 * @param CwORnrlLevel
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setPower(CommunicationInterface communicationInterface, byte power20or24MHz, byte CwORnrlLevel) throws MssException {
		// Both power values are placed after the leading 0x00 in the order of the method's
		// parameters, and neither is checked here.
		byte[] mParams = new byte[] { 0x00, power20or24MHz, CwORnrlLevel };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_Power, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_Q
	 * 
	 * @param communicationInterface
	 * @param value
	 *            (at most 10)
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setQ(CommunicationInterface communicationInterface, byte value) throws MssException {
		// Only the upper bound is enforced, before anything is written. For example, 11 throws
		// WrongParameterException and no frame is sent, while 10 goes through.
		if (value > 10) {
			throw new WrongParameterException();
		}
		byte[] mParams = new byte[] { 0x00, value };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_Q, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_Q
	 * 
	 * @param communicationInterface
	 * @return byte
	 * @throws MssException
	 */
	public static byte getQ(CommunicationInterface communicationInterface) throws MssException {
		// This uses the same command code as setQ, but with GET parameters. The current value
		// comes back as the first data byte.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_Q, StdParams_v4.GET, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response)[0];
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_ConfigEEPROM (1 byte)
	 * 
	 * @param communicationInterface
	 * @param classID
	 * @param address
	 * @param data
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean writeEEPROM(CommunicationInterface communicationInterface, byte classID, int address, byte data) throws MssException {
		// The address is split into three bytes, most significant first. For example, 0x012345 is
		// sent as 0x01, 0x23, 0x45. Bits above bit 23 are dropped by the byte casts, so 0x1012345
		// is sent the same way as 0x012345.
		byte[] mParams = new byte[] { 0x00, classID, (byte) (address >> 16), (byte) (address >> 8), (byte) address };
		// The single byte is wrapped in a one-element array so it travels in the data part. The
		// frame is therefore identical to calling the array overload with a one-byte array.
		byte[] mData = new byte[] { data };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_ConfigEEPROM, mParams, mData);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_ConfigEEPROM (n bytes)
	 * 
	 * @param communicationInterface
	 * @param classID
	 * @param address
	 * @param data
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean writeEEPROM(CommunicationInterface communicationInterface, byte classID, int address, byte[] data) throws MssException {
		// The parameter layout matches the single-byte overload. The amount written is set only by
		// the length of the data array, because no count byte is placed in the parameters.
		byte[] mParams = new byte[] { 0x00, classID, (byte) (address >> 16), (byte) (address >> 8), (byte) address };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_ConfigEEPROM, mParams, data);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_ConfigEEPROM (1 byte)
	 * 
	 * @param communicationInterface
	 * @param classID
	 * @param address
	 * @return byte
	 * @throws MssException
	 */
	public static byte readEEPROM(CommunicationInterface communicationInterface, byte classID, int address) throws MssException {
		// A read request starts with 0x01 and ends with a count. Here the count is fixed at 0x01,
		// so one byte is requested and only the first data byte of the reply is returned.
		byte[] mParams = new byte[] { 0x01, classID, (byte) (address >> 16), (byte) (address >> 8), (byte) address, 0x01 };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_ConfigEEPROM, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response)[0];
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_ConfigEEPROM (n bytes)
	 * 
	 * @param communicationInterface
	 * @param classID
	 * @param address
	 * @param length
	 * @return byte[]
	 * @throws MssException
	 */
	public static byte[] readEEPROM(CommunicationInterface communicationInterface, byte classID, int address, byte length) throws MssException {
		// The caller's length fills the count position. The returned array is the reply's data
		// part as getDataBytes yields it, and it is not compared with the requested length.
		byte[] mParams = new byte[] { 0x01, classID, (byte) (address >> 16), (byte) (address >> 8), (byte) address, length };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_ConfigEEPROM, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response);
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_SoftReset
	 * 
	 * @param communicationInterface
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean softReset(CommunicationInterface communicationInterface) throws MssException {
		// The reset request uses the standard SET parameters with no data part. The method returns
		// true once the reply's result byte is 0.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_SoftReset, StdParams_v4.SET, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_GetHWInfo (flag 0x00)
	 * 
	 * @param communicationInterface
	 * @return HardwareInfo
	 * @throws MssException
	 */
	public static HardwareInfo getHardwareInformation(CommunicationInterface communicationInterface) throws MssException {
		// The second parameter byte selects which information the reader returns. 0x00 gives the
		// block decoded by HardwareInfo, and getSPCVersion sends the same command with 0x10
		// instead.
		byte[] mParams = new byte[] { 0x01, 0x00 };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_GetHardwareInformation, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return new HardwareInfo(RFIDFunctions_v4.mProtocol_v4.getDataBytes(response));
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_GetHWInfo - with flag 0x10 (SPC version)
	 * 
	 * @param communicationInterface
	 * @return first data byte of the response
	 * @throws MssException
	 */
	public static byte getSPCVersion(CommunicationInterface communicationInterface) throws MssException {
		byte[] mParams = new byte[] { 0x01, 0x10 };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_GetHardwareInformation, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				// Only the first data byte is returned. Any further bytes in the reply are
				// ignored, and an empty data part would make this index throw.
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response)[0];
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_DataMemory - write to MPC memory; address + data length must not
	 * exceed 0x7F
	 * 
	 * @param communicationInterface
	 * @param address
	 * @param data
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean writeMPCMemory(CommunicationInterface communicationInterface, int address, byte[] data) throws MssException {
		// The end of the write is checked, not just its start. For example, address 0x70 with 15
		// bytes gives 0x7F and is sent, while address 0x70 with 16 bytes gives 0x80 and is refused
		// without touching the interface.
		if ((data.length + address) <= 0x7F) {
			// The address uses the same three-byte split as the EEPROM methods. The final 0x00
			// sits where eraseMPCMemory puts its mode byte, and the bytes to write travel in the
			// data part.
			byte[] mParams = new byte[] { 0x00, (byte) (address >> 16), (byte) (address >> 8), (byte) address, 0x00 };
			byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_DataMemory, mParams, data);
			try {
				byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
				if (response != null) {
					if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
						throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
					}
					return true;
				}
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
			throw new CommunicationException();
		}
		// This throw is reached only when the length check above fails. Communication outcomes
		// inside the block leave through their own return or throw.
		throw new WrongParameterException("Address > 0x7F not allowed");
	}

	/**
	 * Reader_DataMemory - erase MPC memory
	 * 
	 * @param communicationInterface
	 * @param address
	 * @param mode
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean eraseMPCMemory(CommunicationInterface communicationInterface, int address, byte mode) throws MssException {
		if ((mode <= 0) && (mode > 2)) {
			throw new WrongParameterException();
		}
		// The mode byte takes the last parameter position, which writeMPCMemory fills with 0x00.
		// No data part is sent.
		byte[] mParams = new byte[] { 0x00, (byte) (address >> 16), (byte) (address >> 8), (byte) address, mode };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_DataMemory, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_DataMemory - read MPC memory
	 * 
	 * @param communicationInterface
	 * @param address
	 * @param length
	 * @return byte[]
	 * @throws MssException
	 */
	public static byte[] readMPCMemory(CommunicationInterface communicationInterface, int address, byte length) throws MssException {
		// The read flag 0x01 replaces the leading 0x00 used by the write and erase requests. The
		// requested length takes the last position, where those two methods put 0x00 or the mode.
		byte[] mParams = new byte[] { 0x01, (byte) (address >> 16), (byte) (address >> 8), (byte) address, length };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_DataMemory, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response);
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_Buzzer
	 * 
	 * @param communicationInterface
	 * @param repetitons
	 *            (0x00 = duration is not sent)
	 * @param duration
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setBuzzer(CommunicationInterface communicationInterface, byte repetitons, byte duration) throws MssException {
		byte[] mParams;
		// With zero repetitions the array has two bytes, so whatever value is passed as duration
		// is never sent.
		if (repetitons == 0x00) {
			mParams = new byte[] { 0x00, repetitons };
		} else {
			mParams = new byte[] { 0x00, repetitons, duration };
		}
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_Buzzer, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_LED
	 * 
	 * @param communicationInterface
	 * @param LedNr
	 * @param state
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setLed(CommunicationInterface communicationInterface, byte LedNr, byte state) throws MssException {
		// The LED number and state are sent as given after the leading 0x00. Neither is checked
		// here.
		byte[] mParams = new byte[] { 0x00, LedNr, state };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_LED, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_Display
	 * 
	 * @param communicationInterface
	 * @param CommandExtension
	 * @param Line
	 * @param Message
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setDisplay(CommunicationInterface communicationInterface, byte CommandExtension, byte Line, byte[] Message) throws MssException {
		byte[] mParams;
		// For extensions 1, 3, 4, 5 and 6 the message's length is read, so Message must not be
		// null there. The length byte keeps only the low 8 bits of the message length, so a
		// 300-byte message is announced as 44.
		if (CommandExtension == 4) {
			// extension 4 carries the message length before the message
			mParams = new byte[4 + Message.length];
			mParams[0] = 0x00;
			mParams[1] = CommandExtension;
			mParams[2] = Line;
			mParams[3] = (byte) Message.length;
			for (int i = 0; i < Message.length; i++) {
				mParams[4 + i] = Message[i];
			}
		} else if ((CommandExtension == 1) || (CommandExtension == 3)
				|| (CommandExtension == 5)
				|| (CommandExtension == 6)) {
			// Extensions 1, 3, 5 and 6 put the message directly after the line byte, with no
			// length byte. The array is therefore one byte shorter than for extension 4 with the
			// same message.
			mParams = new byte[3 + Message.length];
			mParams[0] = 0x00;
			mParams[1] = CommandExtension;
			mParams[2] = Line;
			for (int i = 0; i < Message.length; i++) {
				mParams[3 + i] = Message[i];
			}
		} else {
			// Every other extension sends four fixed bytes ending in 0x00 and never reads Message,
			// so a null message is accepted here.
			mParams = new byte[] { 0x00, CommandExtension, Line, 0x00 };
		}
		// The display text travels inside the parameter array, and the data part is null. This
		// differs from the EEPROM and MPC writes, which pass their bytes as data.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_Display, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_TimeDate
	 * 
	 * @param communicationInterface
	 * @param calendar
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean setDateTime(CommunicationInterface communicationInterface, Calendar calendar) throws MssException {
		Calendar.getInstance();
		// One byte per field: the year within its century (2024 is sent as 24), the month from 1
		// for January, then day, hour, minute and second.
		byte[] mParams = new byte[] { 0x00, (byte) (calendar.get(Calendar.YEAR) % 100), (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND) };
		// All six values are read from the passed Calendar in its own time zone, so the caller
		// decides which clock the reader is set to.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_TimeDate, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_StopScript
	 * 
	 * @param communicationInterface
	 * @return boolean
	 * @throws MssException
	 */
	public static boolean stopScript(CommunicationInterface communicationInterface) throws MssException {
		// Like softReset, this sends the standard SET parameters with no data part and reports
		// only success or a reader error.
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_StopScript, StdParams_v4.SET, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				return true;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	 * Reader_GetTrigger
	 * 
	 * @param communicationInterface
	 * @param triggerInputNr
	 * @return true if the first data byte of the response is 0
	 * @throws MssException
	 */
	public static boolean getTrigger(CommunicationInterface communicationInterface, byte triggerInputNr) throws MssException {
		byte[] mParams;
		// The read flag 0x01 is followed by the trigger input number, which is sent unchecked.
		mParams = new byte[] { 0x01, triggerInputNr };
		byte[] cmdBytes = RFIDFunctions_v4.mProtocol_v4.getCommandToSend((byte) 16, CMDList_v4.Reader_GetTrigger, mParams, null);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_v4.mProtocol_v4.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(response));
				}
				// Only the first data byte is looked at, and an empty data part would make this
				// index throw.
				return RFIDFunctions_v4.mProtocol_v4.getDataBytes(response)[0] == 0;
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

}
