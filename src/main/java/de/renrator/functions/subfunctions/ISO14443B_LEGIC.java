package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.GlobalParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Inventory helpers for ISO14443B tags found through the LEGIC search command.
 */
public class ISO14443B_LEGIC
{
	/**
	 * Performs an inventory
	 * 
	 * @return List of UID-Bytes (empty if no UID was found)
	 * @throws MssException This Exception is the base <b>(!)</b> for all other exceptions. <br> if something went wrong the api will catch it 
	 * and throw a more detailed exception in this case.
	 */
	public static List<byte[]> readUIDs(CommunicationInterface pcCI) throws MssException 
	{
		List<byte[]> digiList = new ArrayList<byte[]>();
		byte[] digiBytes = readUIDs_Bytes(pcCI);
		
		
		if(digiBytes != null)
		{
			// The signed count byte makes counts above 127 negative, which gives an empty list.
			byte byteLength = digiBytes[0];
		
			int iIndex1 = 0, iIndex2 = 1;
			
		   	try
		   	{
		   		while(iIndex1 < byteLength)
				{
					// Entries are a length byte followed by that many UID bytes; malformed data
					// throws, and the catch returns the UIDs parsed so far.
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
		CommandAnswerInfo digiCAI = LEGIC_DIRECT.searchTxp(pcCI, ((byte)0x03));
		
		if(digiCAI.getResult() == 0x00)
		{
			// A zero count yields null; any non-zero result also yields null.
			if(digiCAI.getData()[0] == 0x00)	//Keine UIDs im Speicher vorhanden
				return null;
			
			// Sets the global tag type used by later byte-level reads and writes.
			GlobalParameters.mTagType = 0xFA;		//Set the TagType Binary-Information
			return digiCAI.getData();
		}
		return null;
	}
}
