package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.ReaderIDInfo;

import java.util.ArrayList;

public class Reader_3000 {
	
	/**
	 * Reads the reader-ID/Serial number.
	 * 
	 * @param cIntern_p communication interface
	 * @return reader ID as {@link ReaderIDInfo} object
	 * @throws MssException
	 */
	public static ReaderIDInfo readReaderID (CommunicationInterface cIntern_p) throws MssException
	{
		// Command 0xF6 carries no payload.
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xF6, null, null, null);
		byte[] fReceive;
		try {
			// The value returned by write is passed to read to fetch the matching reply. A null
			// reply, or a CommunicationException that is only printed, both end in the
			// CommunicationException thrown below.
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				// A nonzero result byte from the reader is raised as ReaderErrorException and is
				// not caught here.
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return new ReaderIDInfo(RFIDFunctions_3000.mProtocol_3000.getDataBytes(fReceive));
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * This function sets different reader options to support different chip types.
	 * With 255 as tag type the currently selected tag type is used.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param ucTagType_p tag type for which to set the reader
	 * @return true if optional value flag is set
	 * @throws MssException
	 */
	public static boolean setOption (CommunicationInterface cIntern_p, int ucTagType_p) throws MssException
	{
		byte[] fData = new byte[1];
		
		// 255 means "use the currently selected tag type from GlobalParameters".
		if (ucTagType_p == 255)
			ucTagType_p = GlobalParameters.mTagType;
			
		// Each tag type maps to one option byte. Types not listed fall back to 0x01, as do 7, 251
		// and 252.
		if (ucTagType_p == 4)
			fData[0] = 0;
		else if (ucTagType_p == 5)
			fData[0] = (byte) 0xA0;
		else if (ucTagType_p == 7)
			fData[0] = 0x01;
		else if (ucTagType_p == 22)
			fData[0] = (byte) 0x81;
		else if (ucTagType_p == 54)
			fData[0] = 0x41;
		else if (ucTagType_p == 245)
			fData[0] = 0x10;
		else if (ucTagType_p == 251)
			fData[0] = 0x01;
		else if (ucTagType_p == 252)
			fData[0] = 0x01;
		else if (ucTagType_p == 212 || ucTagType_p == 213)
			fData[0] = 0x00;
		else if (ucTagType_p == 214 || ucTagType_p == 215 || ucTagType_p == 216)
			fData[0] = 0x02;
		else
			fData[0] = 0x01;
		
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0x21, null, fData, null);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return true;
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
		
	/**
	 * Sets reader option value. With -1 the value is derived from the currently selected tag type.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param ucTagType_p option value for reader
	 * @return true if settings were accepted by the reader
	 * @throws MssException
	 */
	public static boolean setOption (CommunicationInterface cIntern_p, byte ucTagType_p) throws MssException
	{
		byte[] fData = new byte[1];
		fData[0] = ucTagType_p;
		// -1 (0xFF) asks for the byte to be derived from the selected tag type, as in the int
		// overload. Any other value is sent unchanged.
		if (ucTagType_p == -1)
		{
			switch (GlobalParameters.mTagType)
			{	
				case 4: fData[0] = 0;
						break;
				
				case 5: fData[0] = (byte) 0xA0;
						break;
				
				case 7: fData[0] = 0x01;
						break;
				
				case 22: fData[0] = (byte) 0x81;
						 break;
				
				case 54: fData[0] = 0x41;
						 break;
				
				case 245: fData[0] = 0x10;
						  break;
				
				case 251:
				case 252: fData[0] = 0x01;
						  break;

				case 212:
				case 213: fData[0] = 0x00;
						  break;

				case 214:
				case 215:
				case 216: fData[0] = 0x02;
						  break;
	
				default: fData[0] = 0x01;
			}
		}
		
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0x21, null, fData, null);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return true;
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Sets the auto-off parameter of the reader.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAutoOffTimer_p the auto off parameter to set
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean setAutoOff (CommunicationInterface cIntern_p, int iAutoOffTimer_p) throws MssException
	{
		// Only the low 8 bits of the int are kept. Example: 300 is sent as 44.
		return setAutoOff(cIntern_p, (byte)iAutoOffTimer_p);
	}
	
	/**
	 * Sets the auto-off parameter of the reader.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param ucAutoOffTimer_p the auto off parameter to set
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean setAutoOff (CommunicationInterface cIntern_p, byte ucAutoOffTimer_p) throws MssException
	{
		byte[] fData = new byte[1];
		fData[0] = ucAutoOffTimer_p;
			
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xF5, null, fData, null);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return true;
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Writes one byte to the data-EEPROM of the reader.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address of the byte to write (24 bit)
	 * @param ucData_p Byte to write
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean writeEEPROM (CommunicationInterface cIntern_p, int iAddress_p, byte ucData_p) throws MssException
	{
		byte[] fData = new byte[1];
		fData[0] = ucData_p;
		// An address with any bit set above the low 8 (within 24 bits) uses the 3-byte address
		// command. Otherwise the short 1-byte address form is sent. Bits above 23 are ignored by
		// this test.
		if ((iAddress_p & 0xffff00) != 0)
		{
			byte[] fAddr = new byte[3];
			// The address is packed big-endian into 3 bytes. Example: 0x012345 becomes 01 23 45.
			fAddr[0] = (byte)(iAddress_p >> 16);
			fAddr[1] = (byte)(iAddress_p >> 8);
			fAddr[2] = (byte)iAddress_p;
			
			byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xE2, null, fAddr, fData);
			byte[] fReceive;
			try {
				fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
				if (fReceive != null) {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
					return true;
				}			
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
		}
		else
		{
			byte[] fAddr = new byte[1];
			fAddr[0] = (byte)iAddress_p;
			
			byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xF9, null, fAddr, fData);
			byte[] fReceive;
			try {
				fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
				if (fReceive != null) {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
					return true;
				}			
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
		}
		throw new CommunicationException();
	}
	
	/**
	 * Writes bytes to the data-EEPROM of the reader, using a 24 bit address.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address to start writing to (24 bit)
	 * @param pData_p Bytes to write
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean writeEEPROM (CommunicationInterface cIntern_p, int iAddress_p, byte[] pData_p) throws MssException
	{
		byte[] fAddr = new byte[3];
		fAddr[0] = (byte)(iAddress_p >> 16);
		fAddr[1] = (byte)(iAddress_p >> 8);
		fAddr[2] = (byte)iAddress_p;
		
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xE2, null, fAddr, pData_p);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return true;
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Writes bytes to the data-EEPROM of the reader, split into blocks of 64 bytes.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address to start writing the bytes to (24 bit)
	 * @param pData_p Bytes to write to EEPROM
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean writeBytesEEPROM (CommunicationInterface cIntern_p, int iAddress_p, byte[] pData_p) throws MssException
	{
		ArrayList<Integer> iAddressArr = new ArrayList<Integer>();
		ArrayList<byte[]> pDataArr = new ArrayList<byte[]>();
		byte[] pBuffer;
		int iPos;
		int iAddr;
		
		iPos = 0;
		iAddr = iAddress_p;
		// An unaligned start first gets a head chunk that runs only up to the next 64-byte
		// boundary, so no later chunk crosses one. Example: address 100 with 50 bytes gives
		// boundary 128, so the head chunk is 28 bytes at 100.
		if (iAddress_p % 64 != 0)
		{
			// Next 64 byte boundary
			iAddr = ((iAddress_p / 64) + 1) * 64;
			
			iAddressArr.add(iAddress_p);
			// When the data ends before the boundary, the head chunk is the whole array and
			// nothing is left for the next step.
			if (pData_p.length > (iAddr - iAddress_p))
				pBuffer = new byte[iAddr-iAddress_p];
			else
				pBuffer = new byte[pData_p.length];
			System.arraycopy(pData_p, 0, pBuffer, 0, pBuffer.length);
			pDataArr.add(pBuffer);
			
			iPos += pBuffer.length;
		}
		
		// After the head chunk the address is always on a boundary. The rest is cut into 64-byte
		// chunks, with a shorter last one. Example: 100 bytes from 128 become 64 at 128 and 36 at
		// 192.
		if ((iPos < pData_p.length) && (iAddr % 64 == 0))
		{
			if ((pData_p.length - iPos) > 64)
			{
				while (iPos < pData_p.length)
				{
					iAddressArr.add(iAddr);
					
					if ((pData_p.length - iPos) > 64)
						pBuffer = new byte[64];
					else
						pBuffer = new byte[pData_p.length - iPos];
					System.arraycopy(pData_p, iPos, pBuffer, 0, pBuffer.length);
					pDataArr.add(pBuffer);
					
					iPos += pBuffer.length;
					iAddr += pBuffer.length;
				}
			}
			else
			{
				pBuffer = new byte[pData_p.length-iPos];
				System.arraycopy(pData_p, iPos, pBuffer, 0, pBuffer.length);
				iAddressArr.add(iAddr);
				pDataArr.add(pBuffer);
			}
		}

		// Each chunk address must pair with exactly one buffer. The write loop below depends on
		// both lists having the same length.
		if (pDataArr.size() != iAddressArr.size())
			throw new MssException("Error in implementation!");
		
		// Chunks are sent in address order. The first failure stops the loop, so chunks that were
		// already written stay written.
		for (int x=0; x < iAddressArr.size(); ++x)
		{
			if (Reader_3000.writeEEPROM(cIntern_p, iAddressArr.get(x), pDataArr.get(x)) != true) return false;
		}
		
		return true;
	}
	
	/**
	 * Reads one byte from the data-EEPROM of the reader.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address of one byte to read (24 bit)
	 * @return byte read from EEPROM
	 * @throws MssException
	 */
	public static byte readEEPROM (CommunicationInterface cIntern_p, int iAddress_p) throws MssException
	{			
		// This follows the same split as the single-byte write: addresses above 0xFF use the
		// 4-byte form (3 address bytes plus a count of 1), the rest use the 1-byte form.
		if ((iAddress_p & 0xffff00) != 0)
		{
			byte[] fAddr = new byte[4];
			fAddr[0] = (byte)(iAddress_p >> 16);
			fAddr[1] = (byte)(iAddress_p >> 8);
			fAddr[2] = (byte)iAddress_p;
			fAddr[3] = 1;
			
			byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xE3, null, fAddr, null);
			byte[] fReceive;
			try {
				fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
				if (fReceive != null) {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(fReceive)[0];
				}			
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
		}
		else
		{
			byte[] fAddr = new byte[1];
			fAddr[0] = (byte)iAddress_p;
			
			byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xFA, null, fAddr, null);
			byte[] fReceive;
			try {
				fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
				if (fReceive != null) {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(fReceive)[0];
				}			
			} catch (CommunicationException e) {
				e.printStackTrace();
			}
		}
		throw new CommunicationException();
	}
	
	/**
	 * Reads more bytes from data-EEPROM of the reader, using a 24 bit address.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address to start byte read (24 bit)
	 * @param ucLength_p The number of bytes to be read
	 * @return bytes read
	 * @throws MssException
	 */
	public static byte[] readEEPROM (CommunicationInterface cIntern_p, int iAddress_p, byte ucLength_p) throws MssException
	{
		byte[] fAddr = new byte[4];
		fAddr[0] = (byte)(iAddress_p >> 16);
		fAddr[1] = (byte)(iAddress_p >> 8);
		fAddr[2] = (byte)iAddress_p;
		// The length travels as one byte, so values above 127 passed as a Java byte still go out
		// as the unsigned byte 128 to 255.
		fAddr[3] = ucLength_p;
		
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xE3, null, fAddr, null);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return RFIDFunctions_3000.mProtocol_3000.getDataBytes(fReceive);
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * Reads bytes from the data-EEPROM of the reader, split into blocks of 64 bytes.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param iAddress_p Address to start reading the bytes from (24 bit)
	 * @param iLength_p length of data to be read
	 * @return bytes read from EEPROM
	 * @throws MssException
	 */
	public static byte[] readBytesEEPROM (CommunicationInterface cIntern_p, int iAddress_p, int iLength_p) throws MssException
	{
		ArrayList<Integer> iAddressArr = new ArrayList<Integer>();
		ArrayList<Byte> ucLengthArr = new ArrayList<Byte>();
		int iPos;
		int iAddr;
		byte[] pBuffer;
		
		// A zero or negative length is rejected before pResult is allocated.
		if (iLength_p <= 0)
			throw new WrongParameterException("Length of data to read should be > 0!");
		
		byte[] pResult = new byte[iLength_p];
		iPos = 0;
		iAddr = iAddress_p;
		// The chunk plan matches writeBytesEEPROM, so a head chunk always ends on a 64-byte
		// boundary. Every chunk length fits in one byte because no chunk is longer than 64.
		if (iAddress_p % 64 != 0)
		{
			// Next 64 byte boundary
			iAddr = ((iAddress_p / 64) + 1) * 64;
			while ((iAddr % 64) != 0) iAddr++;
			
			iAddressArr.add(iAddress_p);
			if (iLength_p > (iAddr - iAddress_p))
				ucLengthArr.add((byte)(iAddr - iAddress_p));
			else
				ucLengthArr.add((byte)iLength_p);
			// The head chunk is the only entry so far, so index 0 holds its length.
			iPos += ucLengthArr.get(0);
		}
		
		if ((iPos < iLength_p) && (iAddr % 64 == 0))
		{
			if ((iLength_p - iPos) > 64)
			{
				while (iPos < iLength_p)
				{
					iAddressArr.add(iAddr);
					
					if ((iLength_p - iPos) > 64)
					{
						ucLengthArr.add((byte)64);
						iPos += 64;
						iAddr += 64;
					}
					else
					{
						ucLengthArr.add((byte)(iLength_p - iPos));
						iPos += (iLength_p - iPos);
						// iPos was already advanced on the line above, so this adds 0 to iAddr.
						// The loop still ends because iPos reaches iLength_p.
						iAddr += (iLength_p - iPos);
					}
				}
			}
			else
			{
				iAddressArr.add(iAddr);
				ucLengthArr.add((byte)(iLength_p - iPos));
			}
		}

		if (ucLengthArr.size() != iAddressArr.size())
			throw new MssException("Error in implementation!");
		
		// Each reply is copied at the running offset. A reply longer than expected overflows
		// pResult and throws.
		iPos = 0;
		for (int x=0; x < iAddressArr.size(); ++x)
		{
			pBuffer = Reader_3000.readEEPROM(cIntern_p, iAddressArr.get(x), ucLengthArr.get(x));
			if (pBuffer == null)
				return null;
			
			System.arraycopy(pBuffer, 0, pResult, iPos, pBuffer.length);
			iPos += pBuffer.length;
		}
		
		return pResult;
	}
	
	/**
	 * Controls the reader LED.
	 * 
	 * @param cIntern_p {@link CommunicationInterface}
	 * @param ucLedControl_p LED control value
	 * @return true if successful
	 * @throws MssException
	 */
	public static boolean ledControl (CommunicationInterface cIntern_p, byte ucLedControl_p) throws MssException
	{
		byte[] fData = new byte[1];
		fData[0] = ucLedControl_p;
			
		byte[] fSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0xF4, null, fData, null);
		byte[] fReceive;
		try {
			fReceive = cIntern_p.read(cIntern_p.write(fSend, fSend.length));
			if (fReceive != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive) != 0) throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(fReceive));
				return true;
			}			
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
}
