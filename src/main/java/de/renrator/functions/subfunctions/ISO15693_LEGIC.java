package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.HelperFunctions;
import de.renrator.utils.TagParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps LEGIC transponder access through LEGIC_DIRECT; tag-specific frames depend on the global
 * GlobalParameters.mTagType.
 */
public class ISO15693_LEGIC {
	/**
	 * Function for inventory. Returns one up to n UID codes.
	 * @return List of UIDs (byte order inverted).
	 * @throws MssException 
	 */
	public static List<byte[]> readUIDs(CommunicationInterface IFace) throws MssException{
		ArrayList<byte[]> tblSeals = new ArrayList<byte[]>();
		int iactual = 1;
		byte[] bReadBytes = readUIDs_Bytes(IFace);

		if(bReadBytes != null){
			// First byte is the tag count; each entry after it is a length byte followed by that
			// many UID bytes.
			int inotag=bReadBytes[0];
			
			for(int iaktpos = 0; iaktpos < inotag; iaktpos++){
				
				try{
					byte away = bReadBytes[iactual];
					byte[] bUIDONLY = new byte[away]; 

					for(int i=0; i < away; i++){
						bUIDONLY[i] = bReadBytes[i+iactual+1];
					}
					tblSeals.add(HelperFunctions.getInverted(bUIDONLY));
					// Skips the length byte plus the UID, e.g. length 8 at index 1 moves the
					// cursor to index 10.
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
	 * Function for inventory. Returns one up to n UID codes.
	 * @return ReadBytes in API format, or null if no tag was found or the command failed
	 */
	public static byte[] readUIDs_Bytes(CommunicationInterface IFace) throws MssException{
		CommandAnswerInfo info = LEGIC_DIRECT.searchTxp(IFace, (byte)0x01);

		if(info.getResult() == 0){
			// A zero tag count is reported as null, the same as a failed search.
			if(info.getData()[0] == 0x00)
				return null;

			return info.getData();
		
		}
		return null;
	}
	

	/**
	 * 
	 * @param IFace Communication interface
	 * @param iBlockNumber Block to read
	 * @param bUID UID of tag to handle (used for tag type 245)
	 * @return SINGLE Block or null, if read failed. 
	 * @throws MssException
	 */
	public static byte[] readBlock(CommunicationInterface IFace, byte iBlockNumber, byte[] bUID) throws MssException{
		byte[] btosend = null;		

		switch (GlobalParameters.mTagType)
		{
		// Tag types 5 and 249 leave btosend null, so they end in WrongParameterException.
		case 5:
		case 249:
			break;

		case 22:
			btosend = new byte[(1+1+1+1+2)];

			btosend[0] = 0x03;		//CMD LEGIC
			btosend[1] = 0x23;
			btosend[2] = iBlockNumber;
			btosend[3] = (byte)(0x00);	//ADDR 0

			appendCrc(btosend);
			break;

		case 245:
			// Frame layout is command, sub-command, 8 UID bytes, block number, then two CRC bytes.
			btosend = new byte[(1+1+8+1+2)];
			btosend[0] = (byte)0x23;
			btosend[1] = (byte)(0x20);
			System.arraycopy(bUID, 0, btosend, 2, 8);
			btosend[10] = iBlockNumber;
			appendCrc(btosend);
			break;

		default:
			btosend = new byte[(1+1+1+2)];

			btosend[0] = 0x03;		//CMD LEGIC
			btosend[1] = 0x20;		//CMD LEGIC READ
			btosend[2] = iBlockNumber;

			appendCrc(btosend);
			break;

		}

		if(btosend == null)
			throw new WrongParameterException("Tag Type not supported");
		
		CommandAnswerInfo info = LEGIC_DIRECT.envelope(IFace, btosend);
		
		if(info.getResult() != 0)
			return null;

		byte[] bReturnBytes = info.getData();

		// The second answer byte is the status; the payload runs from index 2 and drops the last
		// two bytes.
		if(bReturnBytes[1] == 0){
			int length = (bReturnBytes.length-2-2);
			byte[] bOut = new byte[length];

			System.arraycopy(bReturnBytes, 2, bOut, 0, length);
			return bOut; 
		}
		return null;
	}
	
	/**
	 * 
	 * @param IFace Communication interface
	 * @param iBlockNumber Block to write
	 * @param bUID UID of tag to handle (used for tag type 245)
	 * @param bData Data to write, must be the length of one page
	 * @throws MssException 
	 */
	public static boolean writeBlock(CommunicationInterface IFace, byte iBlockNumber, byte[] bUID, byte[] bData) throws MssException
	{
		byte[] btosend = null;
		
		switch (GlobalParameters.mTagType)
		{
    		// Tag type 5 cannot be written and ends in WrongParameterException.
    		case 5:
    			break;
    			
    		case 245:
    			// bUID must hold at least 8 bytes or the copy throws.
    			btosend = new byte[(1+1+8+1+bData.length+2)];
    
    			btosend[0] = (byte)0x23;
    			btosend[1] = (byte)0x21;
    			System.arraycopy(bUID, 0, btosend, 2, 8);
    			btosend[10] = iBlockNumber;
    			for(int i=0; i < bData.length; i++){
    				btosend[i+11] = bData[i];
    			}
    			appendCrc(btosend);
    			break;
    
    		case 7:
    			btosend = new byte[3 + bData.length +2];
    			
    			btosend[0] = 0x43;
    			btosend[1] = 0x21;	// LEGIC CMD Write
    			btosend[2] = iBlockNumber;
    			
    			for(int i=0; i < bData.length; i++){
    				btosend[3+i] = bData[i];
    			}
    			appendCrc(btosend);
    			break;

    		default:
    			btosend = new byte[(1+1+1+bData.length+2)];
    
    			btosend[0] = 0x03;	// LEGIC CMD
    			btosend[1] = 0x21;	// LEGIC CMD Write
    			btosend[2] = iBlockNumber;
    
    			for(int i=0; i < bData.length; i++){
    				btosend[3+i] = bData[i];
    			}
    			appendCrc(btosend);
    			break;
		}
		if(btosend == null)
			throw new WrongParameterException("Tag Type not supported");
    
		CommandAnswerInfo info = LEGIC_DIRECT.envelope(IFace, btosend);
		
		if(info.getResult() != 0)
    		return false;
    
    	byte[] bReturn = info.getData();
    	// Only the first answer byte is checked for success.
    	if(bReturn[0] == 0x00)
    		return true; 
    	else
    		return false;
	}

	/**
	 * Blocks cannot be unlocked. 
	 * @param IFace Communication interface
	 * @param iBlockNumber Block to lock
	 * @param bUID UID of tag to handle (used for tag type 245)
	 */
	public static boolean lockBlock(CommunicationInterface IFace, byte iBlockNumber, byte[] bUID) throws MssException
	{
		byte[] btosend = null;
    
		if (GlobalParameters.mTagType == 245) {
			// Addressed like the 245 write, so only the tag with this UID locks the block.
			btosend = new byte[(1+1+8+1+2)];
			btosend[0] = (byte)0x23;
			btosend[1] = (byte)0x22;	// LEGIC CMD Lock
			System.arraycopy(bUID, 0, btosend, 2, 8);
			btosend[10] = iBlockNumber;
		} else {
			btosend = new byte[(1+1+1+2)];
			btosend[0] = 0x03;	// LEGIC CMD
			btosend[1] = 0x22;	// LEGIC CMD Lock
			btosend[2] = iBlockNumber;
		}
		appendCrc(btosend);
	
		CommandAnswerInfo info = LEGIC_DIRECT.envelope(IFace, btosend);

		if(info.getResult() != 0)
			return false;

		byte[] bReturn = info.getData();
		if(bReturn[0] == 0x00)
			return true; 
		else
			return false;
	}


	/**
	 * Calculates the CRC over all but the last two bytes and writes it into the last two bytes
	 */
	private static void appendCrc(byte[] data)
	{
		// CRC-16 with reflected polynomial 0x8408, start value 0xFFFF and a final inversion,
		// stored low byte first.
		int w_crc = 0xFFFF;
		int w_poly = 0x8408;

		for( int i= 0; i < (data.length-2); i++)
		{
			byte v_data = data[i];

			w_crc = w_crc ^ (v_data & 0xFF);

			for(int j = 0; j < 8; j++)
			{
				if (( w_crc & 0x0001) != 0)
				{
					w_crc = (w_crc >> 1) ^ w_poly;
				}
				else
				{
					w_crc = w_crc >> 1;
				}
			}
		}
		w_crc = (~w_crc) & 0xFFFF;

		data[data.length-2] = (byte)(w_crc & 0xFF);
		data[data.length-1] = (byte)((w_crc >> 8) & 0xFF);
	}
	
	
	/**
	 * Reads iBytes starting at byte iOffset, reading whole blocks and dropping the leading bytes
	 * before the offset.
	 */
	public static byte[] readBytes(CommunicationInterface IFace, byte[] UID, int iOffset, int iBytes) throws MssException{
		
		byte[] bReturn; 
		bReturn = new byte[iBytes];
		int iOffsetBuffer = 0;
		byte iUID = -1;
		
		//Check, if Label available & get TagIndex
		try{
			List<byte[]> tbl = readUIDs(IFace);
			if(tbl.size() == 0)
				return null;
			
			// The list index of the matching UID is the tag index used in selectTxp; the last
			// match wins.
			for(byte i = 0; i < tbl.size(); i++){
				if(HelperFunctions.compareBytes(UID, (byte[]) tbl.get(i))){
					iUID = i;
				}
			}
		}
		catch(Exception e){
			// tag index stays as found so far
		}
		if(iUID == -1)
			throw new WrongParameterException("Wrong UID");
		

		TagParameters _tp = new TagParameters(GlobalParameters.mTagType);

		// The result array was sized before clamping, so bytes past _imaxlength stay zero.
		if(iBytes > _tp._imaxlength)
			iBytes = _tp._imaxlength;
		
		if(iOffset % _tp._iblocklength != 0){
			// Example: block length 4 and offset 6 give block 1 and skip 2 bytes of it.
			iOffsetBuffer = iOffset % _tp._iblocklength;
		}
		
		int iBlockNumber = iOffset / _tp._iblocklength;
		
		// _offset shifts the logical block 0 to the tag's first user block.
		iBlockNumber += _tp._offset;

		//Aktivieren Label && Applikation
		if(LEGIC_DIRECT.selectTxp(IFace, (byte)0x01, iUID, (byte)0x01, (byte)0x00).getResult() != 0)
			return null;
		
		int iBytesRead = 0;
		
		//Bytes lesen
		do{
			byte[] byteBuff = readBlock(IFace, (byte)iBlockNumber, UID);
		
			if(byteBuff == null)
				return null;

			
			for(byte i:byteBuff){
				if(iOffsetBuffer > 0){
					iOffsetBuffer--;
				}
				else{
					if(iBytesRead < iBytes){
						bReturn[iBytesRead] = i;
					}
					iBytesRead++;
				}
			}
			iBlockNumber++;
			
		}while(iBytesRead < iBytes);
		
		// The application state is only reset after a full read; early null returns skip it.
		Reader_LEGIC.setApplState(IFace, (byte)0x02);
		return bReturn;

		
	}
	
	/**
	 * Writes bData at byte iOffset, padding to whole blocks with bytes read back from the tag so
	 * neighbours keep their values.
	 */
	public static boolean writeBytes(CommunicationInterface IFace, byte[] UID, int iOffset, byte[] bData, boolean bblock) throws MssException{
		
		int iBytes = bData.length;
		byte iUID = -1;
		
		//Check, if Label available & get TagIndex
		try{
			List<byte[]> tbl = readUIDs(IFace);
			if(tbl.size() == 0)
				return false;
			
			for(byte i = 0; i < tbl.size(); i++){
				if(HelperFunctions.compareBytes(UID, (byte[]) tbl.get(i))){
					iUID = i;
				}
			}
		}
		catch(Exception e){
			// tag index stays as found so far
		}
		if(iUID == -1)
			throw new WrongParameterException("Wrong UID");
		

		TagParameters _tp = new TagParameters(GlobalParameters.mTagType);

		if(iBytes > _tp._imaxlength)
			iBytes = _tp._imaxlength;
		
		if(iOffset % _tp._iblocklength != 0){
			//sonderfall
			//Erste bytes
			int iOffAct = (iOffset/_tp._iblocklength)*_tp._iblocklength;
			byte[] bFirst = readBytes(IFace, UID, iOffAct, iOffset-iOffAct);
			if(bFirst == null)
				return false;
			
			//bData = bFirst + bDataIn
			byte[] bAllBytes = new byte[bData.length+bFirst.length];
			
			System.arraycopy(bFirst, 0, bAllBytes, 0, bFirst.length);
			System.arraycopy(bData, 0, bAllBytes, bFirst.length, bData.length);
			
			iOffset = iOffAct;
			bData = bAllBytes;
			iBytes = bAllBytes.length;
		}
		
		if(iBytes%_tp._iblocklength != 0){
			//bData = bData + bLast
			int iLen = (((iBytes/_tp._iblocklength)+1) * _tp._iblocklength);
			byte[] bLast = readBytes(IFace, UID, iBytes+iOffset, iLen - iBytes);
			if(bLast == null)
				return false;
			
			byte[] bAllbytes = new byte[iLen];
			System.arraycopy(bData, 0, bAllbytes, 0, bData.length);
			System.arraycopy(bLast, 0, bAllbytes, bData.length, bLast.length);
			bData = bAllbytes;
			iBytes = bAllbytes.length;
		}
		
		
		//Check, if Label available & get TagIndex
		iUID = -1;
		try{
			List<byte[]> tbl = readUIDs(IFace);
			if(tbl.size() == 0)
				return false;
			
			for(byte i = 0; i < tbl.size(); i++){
				if(HelperFunctions.compareBytes(UID, (byte[]) tbl.get(i))){
					iUID = i;
				}
			}
		}
		catch(Exception e){
			// tag index stays as found so far
		}
		if(iUID == -1)
			throw new WrongParameterException("Wrong UID");


		
		//Activate Label + Application
		if(LEGIC_DIRECT.selectTxp(IFace, (byte)0x01, iUID, (byte)0x01, (byte)0x00).getResult() != 0)
		return false;
		
		int iBlockNumber = iOffset / _tp._iblocklength;
		iBlockNumber += _tp._offset;


		int iBytesWrite = 0;
		byte[] byteSet = new byte[_tp._iblocklength];
		
		do{
			
			for(int j=0; j < _tp._iblocklength; j++){

				// Any part of the last block past bData is filled with zeros.
				if(iBytesWrite < bData.length)
					byteSet[j] = bData[iBytesWrite];
				else
					byteSet[j] = 0x00;
				
				iBytesWrite++;
			}
							
			//Check writeBlock, and lock
			if(!writeBlock(IFace, (byte)(iBlockNumber), UID, byteSet))
				return false;
			
			// Lock results are ignored; a failed lock does not stop the write.
			if(bblock)
				lockBlock(IFace, (byte)(iBlockNumber), UID);
			
			iBlockNumber++;
		}while(iBytesWrite < iBytes);

		return true;

	}

}
