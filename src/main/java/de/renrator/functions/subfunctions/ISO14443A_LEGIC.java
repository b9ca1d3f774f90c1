package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.GlobalParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory helpers for ISO14443A tags found through the LEGIC search command.
 */
public class ISO14443A_LEGIC
{	
	public static List<byte[]> readUIDs(CommunicationInterface pcCI) throws MssException 
	{
		List<byte[]> digiList = new ArrayList<byte[]>();
		byte[] digiBytes = readUIDs_Bytes(pcCI);
		
		
		if(digiBytes != null)
		{
			// The count is a signed byte, so values above 127 are negative and yield an empty
			// list.
			byte byteLength = digiBytes[0];
			
			int iIndex1 = 0, iIndex2 = 1;
			   
		   	try
		   	{
		   		while(iIndex1 < byteLength)
				{
					// Each entry is a length byte followed by that many UID bytes; a truncated
					// buffer throws inside the loop, and the catch keeps the UIDs parsed so far.
					byte[] bBlockTemp = new byte[digiBytes[iIndex2]];
					
					for(int i=0; i< bBlockTemp.length; i++)
						bBlockTemp[i] = digiBytes[i+iIndex2+1];
					
					digiList.add(bBlockTemp);
					iIndex2 += digiBytes[iIndex2] + 1;
					iIndex1++;
				}
			}
		   	catch(Exception e)
		   	{
		   		e.printStackTrace();
		   	}				
		}
		
		
		
		return digiList;
	}
	
	/**
	 * Performs an inventory
	 * 
	 * How the Bytes are arranged
	 * Number of Tags found (1 byte)
	 * [ UID Length (1 byte) ][ UID (x * bytes) ]
	 * |--------------------------------------------- n * times
	 *  
	 * @param pcCI 	CommunicationInterface 
	 * 
	 * @return Sequence of Bytes
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static byte[] readUIDs_Bytes(CommunicationInterface pcCI) throws MssException 
	{
		CommandAnswerInfo digiCAI = LEGIC_DIRECT.searchTxp(pcCI, ((byte)0x02));
		
		if(digiCAI.getResult() == 0x00)
		{
			// A leading zero count means no UIDs, returned as null rather than an empty buffer;
			// any result other than 0 also yields null.
			if(digiCAI.getData()[0] == 0x00)	//Keine UIDs im Speicher vorhanden
				return null;
			
			GlobalParameters.mTagType = 0xF7;		//Set the TagType Binary-Information
			return digiCAI.getData();
		}
		return null;
	}
}
