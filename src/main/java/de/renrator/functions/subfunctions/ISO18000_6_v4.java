/*
 * Sends UHF commands through the shared RFIDFunctions_v4.mProtocol_v4 framer with address byte
 * 0x30, hands each frame to IFace.write and reads the answer with IFace.read. Result byte 0 means
 * success, 0x24 becomes null or false, and other codes throw ReaderErrorException. A null answer,
 * or a CommunicationException that was caught, ends in a new CommunicationException. readBytes and
 * writeBytes first check that the EPC is in the current inventory, then turn byte offsets into
 * 16-bit word addresses for readWords and writeWord. readTemperature keeps the static sensorType
 * across calls so that sensor 0 cycles through sensor types 1 to 4.
 */
package de.renrator.functions.subfunctions;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_v4;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.protocoldefinitions.CMDList_v4;
import de.renrator.protocoldefinitions.StdParams_v4;

import java.util.ArrayList;
import java.util.List;

public class ISO18000_6_v4 {
	
	// next sensor type tried when readTemperature is called with sensor 0
	private static byte sensorType = 1;

	/**
	 * Function for inventory. Returns one up to n EPC codes.
	 * 
	 * @return List of EPC codes.
	 * @throws MssException
	 */
	public static List<byte[]> readEPCCodes(CommunicationInterface IFace) throws MssException{
		// The answer is a tag count byte followed by that many entries, each a length byte and
		// then that many EPC bytes; for example {2, 2, a, b, 3, c, d, e} yields two EPCs of 2 and
		// 3 bytes.
		ArrayList<byte[]> tblSeals = new ArrayList<byte[]>();
		int iactual = 1;
		byte[] bReadBytes = readEPCCodes_Bytes(IFace);
	
		if(bReadBytes != null){
			int inotag=bReadBytes[0];
			
			for(int iaktpos = 0; iaktpos < inotag; iaktpos++){
				
				// If the data is shorter than its length bytes claim, the index runs past the end,
				// and the loop stops while keeping the EPCs parsed so far.
				try{
					byte away = bReadBytes[iactual];
					byte[] bUIDONLY = new byte[away]; 
	
					for(int i=0; i < away; i++){
						bUIDONLY[i] = bReadBytes[i+iactual+1];
					}
					tblSeals.add(bUIDONLY);
					iactual += (bReadBytes[iactual]+1);
				}
				catch(Exception e){
					e.printStackTrace();
					break;
				}
			
			}
		}
		return tblSeals;
	}
	
	/** 
	 * Function for inventory. Returns one up to n EPC codes.
	 * @return ReadBytes in API format, or null if no tag was found
	 */
	public static byte[] readEPCCodes_Bytes(CommunicationInterface IFace) throws MssException{
		
		// A GET with no payload and no EPC addresses all tags in the field.
		byte[] cmd = RFIDFunctions_v4.mProtocol_v4.getCommandToSend(
				(byte)0x30,
				CMDList_v4.UHF_ReadEPC,
				StdParams_v4.GET, null);		
		
		try{
			byte[] read = IFace.read(IFace.write(cmd, cmd.length));
		
			if(read != null){
				if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0)
					return RFIDFunctions_v4.mProtocol_v4.getDataBytes(read);
				
				else if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0x24){
					return null;
				}
				else{
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(read));
				}
			}
		}
		catch (CommunicationException e) {e.printStackTrace();
		}
		// Reached when the reader gives no answer, or after a CommunicationException was printed.
		throw new CommunicationException();
	}
	
	/**
	 * 
	 * @return Read words or null, if read failed. 
	 * @throws MssException
	 */
	public static byte[] readWords(CommunicationInterface IFace, int iBank, int iBlock, int iWords, byte[] UID) throws MssException{
		byte[] btosend = null;		

		// Payload layout: 0x01, bank, 3-byte big-endian word address, word count; for example
		// iBlock 0x012345 is sent as 01 23 45, and iWords is cut to its low byte.
		btosend = new byte[6];
		btosend[0] = 0x01;
		btosend[1] = (byte)iBank;
		btosend[2] = (byte)(iBlock >> 16);
		btosend[3] = (byte)(iBlock >> 8);
		btosend[4] = (byte)iBlock;
		btosend[5] = (byte)(iWords);
		
	
		byte[] cmd = RFIDFunctions_v4.mProtocol_v4.getCommandToSend(
				(byte)0x30,
				CMDList_v4.UHF_ReadWords,
				btosend, UID);		
		
		try{
			byte[] read = IFace.read(IFace.write(cmd, cmd.length));
		
			if(read != null){
				if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0)
					return RFIDFunctions_v4.mProtocol_v4.getDataBytes(read);
				
				else if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0x24){
					return null;
				}
				else{
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(read));
				}
			}
		}
		
		catch (CommunicationException e) {e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	 * 
	 * @param IFace Communication interface
	 * @param iBank Memory bank
	 * @param iBlock Word address to write
	 * @param bData Data to write, one word (2 bytes)
	 * @param UID EPC of tag to handle
	 * @throws MssException 
	 */
	public static boolean writeWord(CommunicationInterface IFace, int iBank, int iBlock, byte[] bData, byte[] UID) throws MssException
	{
		byte[] btosend = null;
		
		// Payload layout: 0x00, bank, 3-byte big-endian word address, then the two data bytes;
		// bData needs at least two bytes, and any bytes after them are not sent.
		btosend = new byte[7];
		btosend[0] = 0x00;
		btosend[1] = (byte)iBank;
		btosend[2] = (byte)(iBlock >> 16);
		btosend[3] = (byte)(iBlock >> 8);
		btosend[4] = (byte)iBlock;
		btosend[5] = bData[0];
		btosend[6] = bData[1];
		

		byte[] cmd = RFIDFunctions_v4.mProtocol_v4.getCommandToSend(
				(byte)0x30,
				CMDList_v4.UHF_WriteWord,
				btosend, UID);		
		
		try{
			byte[] read = IFace.read(IFace.write(cmd, cmd.length));
					
			if(read != null){
				if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0){
					return true;
				}
				else if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0x24){
					return false;
				}
				else{
					throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(read));
				}
			}
		}
		
		catch (CommunicationException e) {e.printStackTrace();
		}
		throw new CommunicationException();
	}


	/**
	 * 
	 * @param IFace Communication interface
	 * @param iSensor sensor to read, 0 tries the sensor types in turn
	 * @param UID EPC of tag to read temperature
	 * @return TELIDSensorInfo with the temperature value in "°C", or null.
	 * @throws WrongParameterException Measurement error OR sensor answer not matching the request.
	 */
	public static TELIDSensorInfo readTemperature(CommunicationInterface IFace, byte iSensor, byte[] UID) throws MssException{

		// Sensor 0 tries the type stored in sensorType; a null result or an exception moves it
		// 1→2→3→4→1 for the next call, while a success keeps it.
		if(iSensor == 0){
			try{
				TELIDSensorInfo ret = readTemperature(IFace, sensorType, UID);
				if(ret == null){
					sensorType++;
					if(sensorType > 4)
						sensorType = 1;
				}
				return ret;
			}
			catch(MssException e){
				sensorType++;
				if(sensorType > 4)
					sensorType = 1;
				throw e;
			}
		}
		
		byte[] btosend = null;
		
		// Sensors 2 and 4 get a trailing zero byte in the payload; any other number returns null
		// without contacting the reader.
		switch(iSensor){
			case 1:
				//s1
				btosend = new byte[]{1, iSensor};
				break;
				
			case 2:
				//s2
				btosend = new byte[]{1, iSensor, 0};
				break;
				
			case 3:
				//s3
				btosend = new byte[]{1, iSensor};
				break;

			case 4:
				//s4
				btosend = new byte[]{1, iSensor, 0};
				break;
				
			default:
				return null;
				
		}

		byte[] cmd = 
				RFIDFunctions_v4.mProtocol_v4.getCommandToSend(
				(byte)0x30,
				CMDList_v4.UHF_ReadTemperature,
				btosend, UID);		
		
				try{
					byte[] read = IFace.read(IFace.write(cmd, cmd.length));
					
					if(read != null){
						if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0){
							TELIDSensorInfo ret = new TELIDSensorInfo();
							ret.setIDBytes(UID);
							
							double dvalue = 99d;
							byte[] bSens = RFIDFunctions_v4.mProtocol_v4.getDataBytes(read);
							
							// The first two data bytes form a big-endian 16-bit raw value.
							long lSensor = ((long)(bSens[0]&0xFF)) 	<< 8L;
							lSensor 	|=  ((long)(bSens[1]&0xFF));
							long lVorz, lSensorOrig;
							switch(iSensor){
								//s1
								case 1:
	
									// Sensor 1 uses a 9-bit two's complement value in quarter
									// degrees; raw 0x064 gives 25 + 0.25*0 = 25.0, and raw 0x1FC
									// is extended to -4, negated to 4 and gives -1.0.
									if (lSensor == 0x100) 
										throw new WrongParameterException("Measurement error from sensor");
	
									if ((lSensor & 0x8000) != 0x0) 
										throw new WrongParameterException("Measurement error from sensor");
	
									lVorz = 1L;
									if ((lSensor & 0x100) > 0) {
										lVorz = -1L;
										lSensor = lSensor | 0xFFFFFFFFFFFFFE00L;
										lSensor = ~lSensor + 1L;
									}
	
									lSensor = lSensor & 0x1FF;
	
									dvalue = 0.25 * (lSensor & 0x3) +
											(lSensor / 4L);
	
									dvalue *= lVorz;
	
									break;
	
								//s2
								case 2:
	
									// Sensor 2 is linear on the low 10 bits; raw 500 gives
									// 0.18*500 - 89.3 = 0.7.
									lSensor &= 0x3FF;
									dvalue = (0.18 * lSensor) + (-89.3);
									break;
	
								//s3
								case 3:
	
									// Sensor 3 needs bit 0 clear and holds a 12-bit two's
									// complement value in bits 4-15 at 1/16 degree; raw 0x0190
									// gives 25*0.0625 = 1.5625, and raw 0xFFF0 gives 2047-2048 =
									// -1, so -0.0625.
									if((lSensor&0x1) != 0x0)
										throw new WrongParameterException("Requested STANDARD. Received EXTENDED");
	
									lSensorOrig = lSensor;
	
									lSensor >>= 4;
	
									if ((lSensorOrig & 0x8000) != 0x0) {
										lSensor &= 0x7FF;
										lSensor -= 2048;
									}
	
									dvalue = (0.0625 * lSensor);
	
									break;
	
								//s4
								case 4:
	
									// Sensor 4 needs bit 0 set and holds a 13-bit two's complement
									// value in bits 3-15 at 1/16 degree; raw 0x00C9 gives
									// 25*0.0625 = 1.5625.
									if((lSensor&0x1) != 0x1)
										throw new WrongParameterException("Requested EXTENDED. Received STANDARD");
	
									lSensorOrig = lSensor;
	
									lSensor >>= 3;
	
									if ((lSensorOrig & 0x8000) != 0x0) {
										lSensor &= 0xFFF;
										lSensor -= 4096;
									}
	
									dvalue = (0.0625 * lSensor);
	
									break;
	
								default:
									throw new WrongParameterException("Sensor not supported");
							}
	
							// The cast to int cuts toward zero at one decimal, so 1.5625 becomes
							// 1.5 and -0.0625 becomes 0.0; the unit is the degree sign followed by
							// C.
							ret.addSensorValue("T = ", ((int)(dvalue*10))/10d, "" + (char)0x00B0 + "C");
							
							return ret;
							
						}
						else if(RFIDFunctions_v4.mProtocol_v4.getResultByte(read) == 0x24){
							return null;
						}
						else{
							throw new ReaderErrorException(RFIDFunctions_v4.mProtocol_v4.getResultByte(read));
						}
							
					}
				}
				catch (CommunicationException e) {e.printStackTrace();}
				throw new CommunicationException();
	}

	
	public static byte[] readBytes(CommunicationInterface IFace, byte[] UID, int iBank, int iBlock, int iBytes) throws MssException{
		byte[] bReturn; 
		bReturn = new byte[iBytes];
		int iblockAct = 0;
	
		//check, if labels active
		boolean bFoundLabel = false;
		// Compares each inventoried EPC with UID byte by byte and throws if none matches; nothing
		// is read before this check passes.
		for(byte[] bUIDS : ISO18000_6_v4.readEPCCodes(IFace)){
			if(bUIDS.length == UID.length){
				bFoundLabel = true;
				for(int i=0; i < bUIDS.length; i++){
					if(bUIDS[i] != UID[i])
						bFoundLabel = false;
				}
				if(bFoundLabel)
					break;
			}
		}
		if(!bFoundLabel)
			throw new WrongParameterException("Wrong EPC");
	
			
		//odd byte offset: the first byte read belongs to the preceding word and is skipped
		iblockAct = iBlock % 2;
		
		// iBlock is a byte offset: the word address is iBlock/2, and an odd offset reads one extra
		// leading byte that is skipped later.
		int iReadBytes = iBytes;
		if(iblockAct != 0)
			iReadBytes = iBytes + 1;
		
		// One readWords call with the word count rounded up; for example iBlock 3 and iBytes 4
		// give 5 bytes, 3 words from word 1, the first byte skipped, the next 4 copied and the
		// last dropped.
		if(iBytes <= 64){
			
			//<=64:
			int iRead = iReadBytes / 2;
			if(iReadBytes % 2 != 0)
				iRead++;
			
			byte[] byteBuff = ISO18000_6_v4.readWords(IFace, iBank, iBlock/2, iRead, UID);
			
			if(byteBuff == null)
				return null;
			
			int iBytesRead = 0;
			
			// Bytes past iBytes are counted but not stored, which drops the padding byte that word
			// rounding can add.
			for(byte i:byteBuff){
				if(iblockAct > 0){
					iblockAct--;
				}
				else{
					if(iBytesRead < iBytes){
						bReturn[iBytesRead] = i;
					}
					iBytesRead++;
				}
			}
		}
		else{
			//>64: read in chunks of 32 words
			int iChunks = iReadBytes / 64;
			if(iReadBytes % 64 != 0)
				iChunks++;

			int iWordAddress = iBlock/2;
			int iBytesRead = 0;
			
			for(int iAktBlock = 0; iAktBlock < (iChunks-1); iAktBlock++){
				byte[] byteBuff = ISO18000_6_v4.readWords(IFace, iBank, iWordAddress, 32, UID);							
				
				if(byteBuff == null)
					return null;
				
				// iblockAct is shared across chunks, so only the first byte of the whole read is
				// skipped.
				for(byte i:byteBuff){
					if(iblockAct > 0){
						iblockAct--;
					}
					else{
						if(iBytesRead < iBytes){
							bReturn[iBytesRead] = i;
						}
						iBytesRead++;
					}
				}
				iWordAddress += 32;
			}
			// The last read covers what the full chunks left, rounded up to whole words.
			int iBytesToRead = iReadBytes - ((iChunks-1)*64);
			int iReadActBytes = iBytesToRead / 2; 
			
			if(iBytesToRead % 2 != 0)
				iReadActBytes++;
		
			byte[] byteBuff = ISO18000_6_v4.readWords(IFace, iBank, iWordAddress, iReadActBytes, UID);
			
			if(byteBuff == null)
				return null;
			for(byte i:byteBuff){
				if(iblockAct > 0){
					iblockAct--;
				}
				else{
					if(iBytesRead < iBytes){
						bReturn[iBytesRead] = i;
					}
					iBytesRead++;
				}
			}
		}
		
		return bReturn;
		
	}
	
	
	public static boolean writeBytes(CommunicationInterface IFace, byte[] UID, int iBank, int iBlock, byte[] bData, boolean bblock) throws MssException{
		// Throws before any inventory or radio command when locking is asked for.
		if(bblock)
			throw new WrongParameterException("Lock not supported.");
		
		int iBytes = bData.length;

		//check, if labels active
		boolean bFoundLabel = false;
		for(byte[] bUIDS : ISO18000_6_v4.readEPCCodes(IFace)){
			if(bUIDS.length == UID.length){
				bFoundLabel = true;
				for(int i=0; i < bUIDS.length; i++){
					if(bUIDS[i] != UID[i])
						bFoundLabel = false;
				}
				if(bFoundLabel)
					break;
			}
		}
		if(!bFoundLabel)
			throw new WrongParameterException("Wrong EPC");
		
		//bei ungerader Adresse: alten Block auslesen und voranstellen
		if(iBlock % 2 != 0){
			// Rounds the odd offset down to even and reads the one byte before it, to be written
			// back unchanged; iBlock 5 with 3 bytes becomes 4 bytes from offset 4.
			int iOffAct = (iBlock/2)<<1;
			byte[] bFirst = readBytes(IFace, UID, iBank, iOffAct, iBlock-iOffAct);
			if(bFirst == null)
				return false;
			
			//bData = bFirst + bDataIn
			byte[] bAllBytes = new byte[bData.length+bFirst.length];
			
			System.arraycopy(bFirst, 0, bAllBytes, 0, bFirst.length);
			System.arraycopy(bData, 0, bAllBytes, bFirst.length, bData.length);
			
			iBlock = iOffAct;
			bData = bAllBytes;
			iBytes = bAllBytes.length;
		}
		
		// Pads an odd length with the tag's next byte; offset 4 with 3 bytes reads 1 byte at
		// offset 7 and writes 4 bytes.
		if(iBytes%2 != 0){
			int iLen = (((iBytes/2)+1)<<1);
			byte[] bLast = readBytes(IFace, UID, iBank, iBytes+iBlock, iLen-iBytes);
			if(bLast == null)
				return false;
			
			byte[] bAllbytes = new byte[iLen];
			System.arraycopy(bData, 0, bAllbytes, 0, bData.length);
			System.arraycopy(bLast, 0, bAllbytes, bData.length, bLast.length);
			bData = bAllbytes;
			iBytes = bAllbytes.length;
		}
		
		// The data now starts on an even offset and has an even length, so it maps onto whole
		// words from here on.
		iBlock = iBlock/2;
			
		int iBytesWrite = 0;
		byte[] byteSet = new byte[2];
		
		// Writes one word per call and stops at the first failed write, so earlier words stay
		// written; empty bData still writes one zero word, because the do-while runs once.
		do{
			for(int j=0; j<2; j++){
				if(iBytesWrite < bData.length)
					byteSet[j] = bData[iBytesWrite];
				else
					byteSet[j] = ((byte)0x00);
				
				iBytesWrite++;
			}
								
			//write word
			if(!writeWord(IFace, iBank, iBlock, byteSet, UID)){
				//error in writing
				return false;
			}
				
			iBlock++;
			
		}while(iBytesWrite < iBytes);
		
		return true;
	}
	
}
