package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.GlobalParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * Class LEGIC_RF_LEGIC contains functions for LEGIC RF.
 *
 */
public class LEGIC_RF_LEGIC {

	/**
	* static function readUIDs
	* @param cInterface The Communication interface.
	* @return Returns a List of the detected LEGIC RF tag's UID.
	* @throws MssException to forward occurred exceptions.
	*/
	public static List<byte[]> readUIDs(CommunicationInterface cInterface) throws MssException {
		// An empty list is returned when no transponder is found.
		ArrayList<byte[]> uids = new ArrayList<byte[]>();
		
		byte[] retarr = readUIDs_Bytes(cInterface);
		if (retarr != null) {
			// Answer layout: a count byte, then for each UID a length byte followed by that many
			// UID bytes.
			int num = (int)(retarr[0]);
			// Position in line.
			int pos = 1;
			
			for(int j = 0; j<num; j++) {
				// A malformed answer, such as a negative length or a length past the array end,
				// stops parsing and returns the UIDs read so far.
				try {
					byte[] temp2 = new byte[retarr[pos]];
					for(int k = 0; k<temp2.length; k++) {
						temp2[k] = retarr[pos+k+1];
					}
					uids.add(temp2);
					pos += retarr[pos]+1;
				}catch(Exception e) {
					e.printStackTrace();
					return uids;
				}
			}
		}
		return uids;
	}
	
	/**
	* static function readUIDs_Bytes
	* @param cInterface The Communication interface.
	* @return Returns a byte[] containing all detected transponders in the fields reading range, or <i>null</i> if none was found.
	* @throws MssException to forward occurred exceptions.
	*/
	public static byte[] readUIDs_Bytes(CommunicationInterface cInterface) throws MssException {
		CommandAnswerInfo cai = LEGIC_DIRECT.searchTxp(cInterface, (byte) 0);
		
		if(cai.getResult() == 0) {
			// A count byte of 0 is treated the same as no transponder found.
			if(cai.getData()[0] != 0) {
				// The tag type is set as a side effect; later code that reads
				// GlobalParameters.mTagType depends on it.
				GlobalParameters.mTagType = 244;
				return cai.getData();
			}
		}
		
		return null;
	}
}
