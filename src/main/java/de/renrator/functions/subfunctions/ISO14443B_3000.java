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
 * Static helpers for ISO14443B tags on the 3000 reader protocol; block access works through zones
 * and page offsets.
 */
public class ISO14443B_3000
{
	/**
	 * Bits of the pbFlag parameter; a set bit means that step is already done and gets skipped, so
	 * 255 skips all three setup steps.
	 */
	private static byte autoOffFlag		= 0x01;
	private static byte activateFlag	= 0x02;
	private static byte activeZoneFlag	= 0x04;
	
	
	/**
	 * Auto-off time sent to the reader when the auto-off bit in pbFlag is clear.
	 */
	private static byte autoOffTime		= 37;
	
	/**
	 * Activate one Tag in the RF field.
	 * @param pcCI 	CommunicationInterface 
	 * @return boolean	result
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static boolean activate(CommunicationInterface pcCI) throws MssException
	{
		byte[] digiRes1 = null;
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xCC, null, null, null);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e)
		{e.printStackTrace(); digiRes1 = null;}
		
		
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
	 * Selects the active zone of the Tag used to read/write data.
	 * @param pcCI 			CommunicationInterface 
	 * @param pidActiveZone	Zone to select
	 * @return 			     boolean Result
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static boolean setActiveZone(CommunicationInterface pcCI, int pidActiveZone) throws MssException
	{
		byte[] digiRes1 = null;
		// The zone is truncated to one byte.
		byte[] digiCmd1 = new byte[]{(byte)pidActiveZone};
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xCD, null, digiCmd1, null);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e)
		{e.printStackTrace(); digiRes1 = null;}
		
		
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
	 * Inventory for ISO14443B Cards.
	 * @param pcCI 	CommunicationInterface 
	 * @return First Tag UID that has been found (null if Tag not found)
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static byte[] readUID(CommunicationInterface pcCI) throws MssException
	{
		byte[] digiRes1 = null;
		
		// A single zero parameter byte is sent with the inventory command.
		byte[] digiCmd1 = new byte[]{0x00};
		
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xCB, null, digiCmd1, null);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e)
		{e.printStackTrace(); digiRes1 = null;}
		
		
		if(digiRes1 != null)
		{						
			if(RFIDFunctions_3000.mProtocol_3000.getResultByte(digiRes1) == 0)
			{
				GlobalParameters.mTagType = 0xFA;		//Set the TagType Binary-Information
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
	 *  Reads a block of the ISO14443B-Tag.
	 * @param pcCI 			 CommunicationInterface 
	 * @param pciZone 		 Active Zone
	 * @param pciPageOffset  Offset of the first Page
	 * @param pbFlag 		 State of the Tag: 01-AutoOff|02-Tag activated|04-Active-Zone  
	 * 						 e.g. 3 -> AutoOff-Tag already activated
	 * @param idTXPtype		 Tag-Type Parameter
	 * @param bcaOffSet		 Receive Offset Parameter
	 * @param pcReceived     Additional Receive Data
	 * @return               The data blocks read
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */	
	public static byte[] readBlock32(CommunicationInterface pcCI, int pciZone, int pciPageOffset, int pbFlag, int idTXPtype, byte bcaOffSet, byte[] pcReceived) throws MssException
	{	
		// Setup runs in a fixed order: auto-off, then activation, then zone selection. The
		// activate result is ignored, while a failed zone selection aborts with null.
		if((pbFlag&autoOffFlag) == 0)
			Reader_3000.setAutoOff(pcCI, autoOffTime);
		
		if((pbFlag&activateFlag) == 0)
			activate(pcCI);
		
		if(((pbFlag&activeZoneFlag)==0))
			if(!setActiveZone(pcCI, pciZone))
				return null;

		byte[] digiRes1 = null;
		// Layout: tag type, receive offset, three zero bytes, zone, page offset; zone and page
		// offset are each truncated to one byte.
		byte[] digiCmd1 = new byte[]{(byte)idTXPtype, bcaOffSet, 0, 0, 0,(byte)pciZone,(byte)pciPageOffset};
		
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xD1, null, digiCmd1, null);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e)
		{e.printStackTrace(); digiRes1 = null;}
		
		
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
	 *  Writes a block of the ISO14443B-Tag.
	 * @param pcCI 			 CommunicationInterface 
	 * @param pciZone 		 Active Zone
	 * @param pciPageOffset  Offset of the first Page
	 * @param pbFlag 		 State of the Tag: 01-AutoOff|02-Tag activated|04-Active-Zone  
	 * 						 e.g. 3 -> AutoOff-Tag already activated
	 * @param idTXPType		 Tag-Type Parameter
	 * @param pcData		 Data to write to the block
	 * @param bcaOffSet		 Receive Offset Parameter
	 * @param pcReceived     Additional Receive Data
	 * @return boolean       True if succeded.

	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */	
	public static boolean writeBlock32(CommunicationInterface pcCI, int pciZone, int pciPageOffset, int pbFlag, int idTXPType, byte[] pcData, byte bcaOffSet, byte[] pcReceived) throws MssException
	{
		if((pbFlag&autoOffFlag) == 0)
			Reader_3000.setAutoOff(pcCI, autoOffTime);
		
		if((pbFlag&activateFlag) == 0)
			activate(pcCI);
		
		// A failed zone selection returns false before any data is sent.
		if(((pbFlag&activeZoneFlag)==0))
			if(!setActiveZone(pcCI, pciZone))
				return false;

		byte[] digiRes1 = null;
		byte[] digiCmd1 = new byte[]{(byte)idTXPType, bcaOffSet, 0, 0, 0,(byte)pciZone,(byte)pciPageOffset};
		
		digiRes1 = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)0xD0, null, digiCmd1, pcData);

		try
		{
			digiRes1 = pcCI.read(pcCI.write(digiRes1,digiRes1.length));
		}
		catch (CommunicationException e)
		{e.printStackTrace(); digiRes1 = null;}
		
		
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
	 *   Reads a block of the ISO14443B-Tag, addressed by a linear page offset.
	 * @param pcCI 			 CommunicationInterface 
	 * @param pciPageOffset  Linear offset of the first Page
	 * @param pbFlag 		 State of the Tag: 01-AutoOff|02-Tag activated|04-Active-Zone  
	 * 						 e.g. 3 -> AutoOff-Tag already activated
	 * @param idTXPtype		 Tag-Type Parameter
	 * @param bcaOffSet		 Receive Offset Parameter
	 * @param pcReceived     Additional Receive Data
	 * @return               The data blocks read.
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */	
	public static byte[] readLinear(CommunicationInterface pcCI, int pciPageOffset, int pbFlag, int idTXPtype, byte bcaOffSet, byte[] pcReceived) throws MssException
	{	
		// Zone is page times 32 divided by 480, which is page divided by 15, and the offset is the
		// page modulo 15; page 20 maps to zone 1, offset 5.
		int iZone = (pciPageOffset<<5)/480;
		int iOffSet = pciPageOffset % 15;
		
		return readBlock32(pcCI, iZone, iOffSet, pbFlag, idTXPtype, bcaOffSet, pcReceived);
	}
	

	/**
	 *  Writes a block of the ISO14443B-Tag, addressed by a linear page offset.
	 * @param pcCI 			 CommunicationInterface 
	 * @param pciPageOffset  Linear offset of the first Page
	 * @param pbFlag 		 State of the Tag: 01-AutoOff|02-Tag activated|04-Active-Zone  
	 * 						 e.g. 3 -> AutoOff-Tag already activated
	 * @param idTXPtype		 Tag-Type Parameter
	 * @param pcData		 Data to write to the block
	 * @param bcaOffSet		 Receive Offset Parameter
	 * @param pcReceived     Additional Receive Data
	 * @return boolean       True if succeded.
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */	
	public static boolean writeLinear(CommunicationInterface pcCI, int pciPageOffset, int pbFlag, int idTXPtype, byte[] pcData, byte bcaOffSet, byte[] pcReceived) throws MssException
	{
		int iZone = (pciPageOffset<<5)/480;
		int iOffSet = pciPageOffset % 15;
		
		return writeBlock32(pcCI, iZone, iOffSet, pbFlag, idTXPtype, pcData, bcaOffSet, pcReceived);
	}

	/**
	 * Reads a sequence of bytes of the selected Tag.<br>
	 * If you use this function "Read Sequence of Bytes" all given "ISO14443B-Tag"s will be used!.<br>
	 * To execute a "Read Sequence of Bytes" command you need an UID. If you have more Tags with
	 * UID's we can't help you.
	 * 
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
		// Sized before clamping to the tag maximum, so an over-long request gets trailing zeros.
		byte[] digiData = new byte[pciLength];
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
		
		// Unlike the A variant, reads step through single blocks, so the skip count is the address
		// modulo the block length.
		if(pciAddress%(digiParam._iblocklength) != 0)
  		    digiBytes2Skip = pciAddress % (digiParam._iblocklength) ;
		
		int idBlock = ((pciAddress/((digiParam._iblocklength)))+digiParam._offset); 
		
		int idIndex = 0;
		byte[] bByteArray;
		
		do
		{
		    // A flag of 255 skips auto-off, activation and zone selection, so the tag must already
		    // be active and in the matching zone.
		    bByteArray = readLinear(pcCI, idBlock, 255, 0, (byte)0, null);
		    
		    if(bByteArray == null) return null;
		    
			for(byte bIndex : bByteArray)
			{
				if(digiBytes2Skip > 0)
				{
					digiBytes2Skip--;
				}
				else
				{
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
	 * If you use this function "Write Sequence of Bytes" all given "ISO14443B-Tag"s will be used!.<br>
	 * To execute a "Write Sequence of Bytes" command you need an UID. If you have more Tags with
	 * UID's we can't help you.
	 * @param pcCI 			CommunicationInterface 
	 * @param pcSelUID 		UID of the selected Tag
	 * @param pciAddress 	Offset in Bytes (0..n)
	 * @param pcData 		The byte sequence to write
	 * @param pbLock		Not used
	 * @return 				True if successful
	 * 
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static boolean writeBytes(CommunicationInterface pcCI, byte[] pcSelUID, int pciAddress, byte[] pcData, boolean pbLock) throws MssException
	{
		// pbLock is ignored here, with no check.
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
  		   // Rounds a misaligned start down and prepends the existing bytes so that whole blocks
  		   // can be written.
  		   int idAddressReal = pciAddress/digiParam._iblocklength;
  		   idAddressReal *= digiParam._iblocklength;
  		   
  		   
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
  		   // Pads the tail up to a block boundary using the bytes currently on the tag.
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
				if(idIndex < pcData.length)
					bByteArray[idCount] = pcData[idIndex];
				else
					bByteArray[idCount] = 0;
				idIndex++;
			}
			
			// Written with flag 255, so no activation or zone selection happens between blocks;
			// the first block reported as result 36 stops the write.
			if(!writeLinear(pcCI, idBlock, 255, 0, bByteArray, (byte)0, null)) return false;
			idBlock++;
		}
		while(idIndex < idLength);
		
		return true;
	}
}
