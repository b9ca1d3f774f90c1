package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.TagParameters;

/**
 * Static helpers that drive ISO14443A tags through the 3000 reader protocol; every call is one
 * request/response round trip on the given interface.
 */
public class ISO14443A_3000
{
	
	/**
	 * Performs an inventory.<br>
	 * @param pcCI 		CommunicationInterface 
	 * @return 			Returns the first UID found.
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	*/
	public static byte[] readUID(CommunicationInterface pcCI) throws MssException
	{
		byte[] digiRes1 = null;
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xC8, null, null, null);

		try
		{
			// A CommunicationException from write or read is swallowed here and turned into null,
			// so the caller always sees a CommunicationException thrown at the end instead.
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e) {e.printStackTrace(); digiRes1 = null;}
		
		if(digiRes1 != null)
		{			
			// Result 0 means success, result 36 is treated as "no tag / no data" and mapped to
			// null, and any other result becomes a ReaderErrorException carrying that code.
			if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 0)
			{
				// This global tag type is what readBytes and writeBytes later use to look up block
				// length, maximum length and block offset, so it must be set before those run.
				GlobalParameters.mTagType = 0xF7;		//Set the TagType Binary-Information
				return RFIDFunctions_3000.mProtocol_3000.getDataBytes(digiRes1);
			}
			else
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 36)
					return null;
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1));
			}
		}
		throw new CommunicationException();
	}
	
	
	/**
	 * Reads one block of the ISO14443A-Tag.
	 * @param pcCI 		CommunicationInterface 
	 * @param pidBlock 	IsoAddress
	 * @return The block read.
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static byte[] readBlock(CommunicationInterface pcCI, byte pidBlock) throws MssException
	{
		byte[] digiRes1 = null;
		// The block number travels as a single byte, so block addresses above 255 cannot be
		// expressed here.
		byte[] digiCmd1 = new byte[]{pidBlock};
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xC9, null, digiCmd1, null);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e) {e.printStackTrace(); digiRes1 = null;}
		
		if(digiRes1 != null)
		{						
			if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 0)
			{
				return RFIDFunctions_3000.mProtocol_3000.getDataBytes(digiRes1);
			}
			else
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 36)
					return null;
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1));
			}
		}
		throw new CommunicationException();
	}
	
	
	/**
	 * Writes one block of the ISO14443A-Tag.
	 * @param pcCI 			 CommunicationInterface 
	 * @param pidBlock 	 	 IsoAddress
	 * @param pidData		 Data to write to the block
	 * @return True if successful.
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static boolean writeBlock(CommunicationInterface pcCI, byte pidBlock, byte[] pidData) throws MssException
	{
		byte[] digiRes1 = null;
		byte[] digiCmd1 = new byte[]{pidBlock};
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xCA, null, digiCmd1, pidData);

		try	
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e) {e.printStackTrace(); digiRes1 = null;}
		
		if(digiRes1 != null)
		{						
			if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 0)
			{
				return true;
			}
			else
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 36)
					return false;
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1));
			}
		}
		throw new CommunicationException();
	}
	
	/**
	 * Reads a sequence of bytes of the selected Tag.<br>
	 * If you use this function "Read Sequence of Bytes" all given "ISO14443A-Tag"s will be used!.<br>
	 * To execute a "Read Sequence of Bytes" command you need an UID. If you have more Tags with
	 * UID's we can't help you.
	 * @param pcCI 			CommunicationInterface 
	 * @param pcSelUID 		UID of the selected Tag
	 * @param pciAddress 	Offset in Bytes (0..n)
	 * @param pciLength 	Number of bytes to read
	 * @return 				The byte sequence (null if failed)
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static byte[] readBytes(CommunicationInterface pcCI, byte[] pcSelUID, int pciAddress, int pciLength) throws MssException
	{
		// The result buffer is sized from the requested length before clamping, so a request
		// longer than the tag maximum returns trailing zero bytes.
		byte[] digiData = new byte[pciLength];
		// The tag in the field is re-inventoried first; null (result 36) aborts the read, and a
		// UID that differs in length or any byte throws WrongParameterException.
		byte[] responseUID = readUID(pcCI);
		
		if(responseUID == null)
			return null;
		else
		{
			if(!(pcSelUID.length == responseUID.length)) throw new WrongParameterException("Wrong UID");
			for(int i=0; i<pcSelUID.length; i++)
				if(!(pcSelUID[i] == responseUID[i])) throw new WrongParameterException("Wrong UID");
		}
		
		TagParameters digiParam = new TagParameters(GlobalParameters.mTagType);		//Satz der zum Tagtype passenden Eckwerte holen	
		
		
		if(pciLength > digiParam._imaxlength)
			pciLength = digiParam._imaxlength;
		
		int digiBytes2Skip = 0;
		
		// The read path steps through units of four blocks (block length shifted left by two),
		// unlike writeBytes, which uses single blocks; with a block length of 4 an address of 21
		// gives a unit of 16, skips 5 bytes and starts at unit 1 plus the tag offset.
		if(pciAddress%(digiParam._iblocklength<<2) != 0)
  		    digiBytes2Skip = pciAddress % (digiParam._iblocklength<<2) ;
		
		int idBlock = ((pciAddress/((digiParam._iblocklength)<<2))+digiParam._offset); 
		
		int idIndex = 0;
		byte[] bByteArray;
		
		do
		{
		    bByteArray = readBlock(pcCI, (byte)idBlock);
		    
		    if(bByteArray == null) return null;
		    
			for(byte bIndex : bByteArray)
			{
				if(digiBytes2Skip > 0)
				{
					digiBytes2Skip--;
				}
				else
				{
					// Bytes past the requested length in the last block are counted but not
					// stored, which ends the loop once idIndex reaches pciLength.
					if(idIndex < pciLength)
						digiData[idIndex] = bIndex;
					idIndex++;
				}	
			}
			idBlock++;
		}
		while(idIndex < pciLength);
		
		return digiData;
	}
	
	/**
	 * Writes a sequence of bytes of the selected Tag.<br>
	 * If you use this function "Write Sequence of Bytes" all given "ISO14443A-Tag"s will be used!.<br>
	 * To execute a "Write Sequence of Bytes" command you need an UID. If you have more Tags with
	 * UID's we can't help you.
	 * 
	 * @param pcCI 			CommunicationInterface 
	 * @param pcSelUID 		UID of the selected Tag
	 * @param pciAddress 	Offset in Bytes (0..n)
	 * @param pcData 		The byte sequence to write
	 * @param pbLock 		Locking is not supported, must be false
	 * @return 				True if successful
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static boolean writeBytes(CommunicationInterface pcCI, byte[] pcSelUID, int pciAddress, byte[] pcData, boolean pbLock) throws MssException
	{
		// Locking is rejected before any radio traffic takes place.
		if(pbLock) throw new WrongParameterException("Lock not supported.");
		
		int idLength = pcData.length;
		byte[] responseUID = readUID(pcCI);
		
		if(responseUID == null)
			return false;
		else
		{
			if(!(pcSelUID.length == responseUID.length)) throw new WrongParameterException("Wrong UID");
			for(int i=0; i<pcSelUID.length; i++)
				if(!(pcSelUID[i] == responseUID[i])) throw new WrongParameterException("Wrong UID");
		}
		
		TagParameters digiParam = new TagParameters(GlobalParameters.mTagType);		//Satz der zum Tagtype passenden Eckwerte holen	
		
		
		if(idLength > digiParam._imaxlength)
			idLength = digiParam._imaxlength;
		
		
		/*
		 * Erster Block nicht Blockrichtig?
		 */
		if(pciAddress%(digiParam._iblocklength) != 0)
		{
  		   // A misaligned start is rounded down to the block boundary and the bytes in front are
  		   // read back, so writing whole blocks keeps them unchanged; for a block length of 4 and
  		   // an address of 6 this reads 2 bytes from address 4.
  		   int idAddressReal = pciAddress/digiParam._iblocklength;
  		   idAddressReal *= digiParam._iblocklength;
  		   
  		   
  		   // This nested readBytes repeats the UID check, so a tag swapped in meanwhile throws
  		   // WrongParameterException.
  		   byte[] bRead = readBytes(pcCI, pcSelUID, idAddressReal, pciAddress-idAddressReal);
  		   if(bRead != null)
  		   {
	  		   byte[] bTemp = new byte[pcData.length+bRead.length];
	  		   System.arraycopy(bRead, 0, bTemp, 0, bRead.length);
	  		   System.arraycopy(pcData, 0, bTemp, bRead.length, pcData.length);
	  		   
	  		   pciAddress = idAddressReal;
	  		   idLength = bTemp.length;
	  		   pcData = bTemp;
  		   }
  		   else
  			   return false;
		}

		
		/*
		 * Letzter Block nicht Blockrichtig?
		 */
		if(idLength%digiParam._iblocklength != 0)
		{
  		   // The tail is padded up to the next block boundary with the current tag contents; with
  		   // 6 bytes and a block length of 4 it reads 2 bytes at address plus 6 and writes 8
  		   // bytes.
  		   int idAddressReal = (idLength/digiParam._iblocklength)+1;
  		   idAddressReal *= digiParam._iblocklength;
  		   
		   byte[] bRead = readBytes(pcCI, pcSelUID, idLength+pciAddress, idAddressReal-idLength);
  		   if(bRead != null)
  		   {
	  		   byte[] bTemp = new byte[idAddressReal];
	  		   
	  		   System.arraycopy(pcData, 0, bTemp, 0, pcData.length);
	  		   System.arraycopy(bRead, 0, bTemp, pcData.length, bRead.length);
	  		   
	  		   pcData = bTemp;
	  		   idLength = idAddressReal;
	  		   
  		   }
  		   else
  			   return false;
		}
		
		int idBlock = ((pciAddress/(digiParam._iblocklength))+digiParam._offset); 
		
		int idIndex = 0;
		byte[] bByteArray = new byte[digiParam._iblocklength];
		
		do
		{
			for(int idCount=0; idCount < digiParam._iblocklength; idCount++)
			{
				// Any position beyond pcData is filled with zero; after both alignment steps,
				// pcData normally already fills whole blocks.
				if(idIndex < pcData.length)
					bByteArray[idCount] = pcData[idIndex];
				else
					bByteArray[idCount] = 0;
				idIndex++;
			}
			// Stops at the first block the reader reports as result 36; blocks written before it
			// stay written.
			if(!writeBlock(pcCI, (byte)idBlock, bByteArray)) return false;
			idBlock++;
		}
		while(idIndex < idLength);
		
		return true;
	}

}
