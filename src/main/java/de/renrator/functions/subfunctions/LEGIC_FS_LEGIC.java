package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.HelperFunctions;

import java.util.ArrayList;

/**
 * Class LEGIC_FS_LEGIC contains functions for LEGIC Functional Support LEGIC RF UID.
 *
 */
public class LEGIC_FS_LEGIC {

	/**
	* static function findMatch
	* @param cInterface The Communication interface.
	* @param uid Specifies the UID of the LEGIC transponder to search for.
	* @return Returns a UidMatch instance containing the found type of the tag as well as its number inside the tag list,
	* a UidMatch with type and index -1 if tags were found but none matches the UID, or <i>null</i> if no tag was found.
	* @throws MssException to forward occurred exceptions.
	*/
	private static UidMatch findMatch(CommunicationInterface cInterface, byte[] uid) throws MssException {
		
		// One list holds the UIDs of the system being queried; it is cleared before each system,
		// so an index returned later counts only entries from the matching system.
		ArrayList<byte[]> uids = new ArrayList<byte[]>();
		// true once one of the other systems has been queried before LEGIC RF
		boolean otherSystemRead = false;
		// true once any UID has been found
		boolean uidsFound = false;
		
		// The two mask bits are joined with a non-short-circuit OR; either one enables the
		// ISO15693 query.
		if( (((GlobalParameters.mSystemMask & 1L) != 0) | ((GlobalParameters.mSystemMask & 0x10000000L) != 0)))
		{
			uids.addAll(ISO15693_LEGIC.readUIDs(cInterface));
			otherSystemRead = true;
			
			if(!uids.isEmpty()) {
				// The index is a byte, so with more than 127 UIDs in the list it wraps negative
				// and the loop never ends.
				for (byte a=0; a<uids.size(); a++) {
					if (HelperFunctions.compareBytes(uid, uids.get(a))) {
						return new UidMatch((byte)1, a);
					}
				}
				uidsFound = true;
			}
		}
		// Systems are queried in a fixed order (ISO15693, ISO14443A, ISO14443B, LEGIC RF); the
		// index stored in a UidMatch counts only entries of its own system.
		if((GlobalParameters.mSystemMask & 0x100L) != 0) {
			uids.clear();
			uids.addAll(ISO14443A_LEGIC.readUIDs(cInterface));
			otherSystemRead = true;
			
			if(!uids.isEmpty()) {
				for (byte a=0; a<uids.size(); a++) {
					if (HelperFunctions.compareBytes(uid, uids.get(a))) {
						return new UidMatch((byte)2, a);
					}
				}
				uidsFound = true;
			}
		}
		if((GlobalParameters.mSystemMask & 0x800L) != 0) {
			uids.clear();
			uids.addAll(ISO14443B_LEGIC.readUIDs(cInterface));
			otherSystemRead = true;
			
			if(!uids.isEmpty()) {
				for (byte a=0; a<uids.size(); a++) {
					if (HelperFunctions.compareBytes(uid, uids.get(a))) {
						return new UidMatch((byte)3, a);
					}
				}
				uidsFound = true;
			}
		}
		// LEGIC RF is queried last; if any other system was read first, the application state is
		// set to 2 before the LEGIC search.
		if((GlobalParameters.mSystemMask & 0x40L) != 0) {
			if (otherSystemRead) {
				Reader_LEGIC.setApplState(cInterface, (byte) 2);
			}
			uids.clear();
			uids.addAll(LEGIC_RF_LEGIC.readUIDs(cInterface));
			
			if(!uids.isEmpty()) {
				for (byte a=0; a<uids.size(); a++) {
					if (HelperFunctions.compareBytes(uid, uids.get(a))) {
						return new UidMatch((byte)0, a);
					}
				}
				uidsFound = true;
			}
		}
		
		// Tags were seen but none matched, so type and index are both -1; null means no tag
		// answered at all.
		if (uidsFound) {
			return new UidMatch((byte)-1, (byte)-1);
		}
		else {
			return null;
		}
	}

	/**
	* Function readBytes reads a byte array of specified length from the specified address in the LEGIC RF LEGIC RF transponder's memory.
	* @param cInterface The Communication interface.
	* @param uid Specifies the UID of the LEGIC transponder to read.
	* @param address Specifies the start address to read.
	* @param length Specifies the number of bytes to read.
	* @return The data read from the LEGIC RF LEGIC RF transponder's memory.
	* @throws MssException to forward occurred exceptions.
	*/
	public static byte[] readBytes(CommunicationInterface cInterface, byte[] uid, int address, int length) throws MssException {
		
		// The length is cast to a byte for the read command, so it is capped at 0x7f to stay
		// positive.
		if (length > 0x7f) {
			throw new WrongParameterException("Length is too big");
		}
		else {
			UidMatch tl = findMatch(cInterface, uid);
			
			if (tl == null) {
				return null;
			}
			else {
				if (tl.index == -1) {
					// The application state is reset to 2 before throwing, so the reader is not
					// left in the selected state.
					Reader_LEGIC.setApplState(cInterface, (byte) 2);
					throw new WrongParameterException("Wrong UID");
				}
				else {
					// Selecting the transponder must succeed before the segment search on the
					// configured page; both must return 0 before any read.
					if(LEGIC_DIRECT.selectTxp(cInterface, tl.type, tl.index, (byte) 0, (byte) 0).getResult() == 0 &&
							LEGIC_DIRECT.searchSegment(cInterface, (byte) GlobalParameters.mPage, (byte) 0, null).getResult() == 0) {
						CommandAnswerInfo cai = LEGIC_DIRECT.read(cInterface, address, (byte) length);
						Reader_LEGIC.setApplState(cInterface, (byte) 2);
						if(cai.getResult() == 0) {
							// The first data byte of the answer is dropped and only the rest is
							// returned, e.g. a 5-byte answer yields 4 data bytes.
							byte[] ret = new byte[cai.getData().length -1];
							System.arraycopy(cai.getData(), 1, ret, 0, ret.length);
							return ret;
						}
						else {
							Reader_LEGIC.setApplState(cInterface, (byte) 2);
							return null;
						}
					}
					else {
						Reader_LEGIC.setApplState(cInterface, (byte) 2);
						return null;
					}
				}
			}
		}
	}

	/**
	* Function writeBytes write data to the specified address in the LEGIC RF LEGIC RF transponder's memory.
	* @param cInterface The Communication interface.
	* @param uid Specifies the UID of the LEGIC transponder to write.
	* @param address Specifies the start address to write.
	* @param data The data which should be written to the transponder's memory.
	* @return <i>true</i> if the write process was successful, otherwise <i>false</i>.
	* @throws MssException to forward occurred exceptions.
	*/
	public static boolean writeBytes(CommunicationInterface cInterface, byte[] uid, int address, byte[] data) throws MssException {
		
		// Writes allow up to 0xff bytes, while reads allow only 0x7f.
		if (data.length > 0xff) {
			throw new WrongParameterException("Too many bytes");
		}
		else {
			UidMatch tl = findMatch(cInterface, uid);
			
			if (tl == null) {
				return false;
			}
			else {
				if (tl.index == -1) {
					Reader_LEGIC.setApplState(cInterface, (byte) 2);
					throw new WrongParameterException("Wrong UID");
				}
				else {
					if(LEGIC_DIRECT.selectTxp(cInterface, tl.type, tl.index, (byte) 0, (byte) 0).getResult() == 0 &&
							LEGIC_DIRECT.searchSegment(cInterface, (byte) GlobalParameters.mPage, (byte) 0, null).getResult() == 0) {
						// The state is always reset to 2 after the write, whether it succeeded or
						// failed.
						CommandAnswerInfo cai = LEGIC_DIRECT.write(cInterface, address, data);
						Reader_LEGIC.setApplState(cInterface, (byte) 2);
						if(cai.getResult() == 0) {
							return true;
						}
						else {
							Reader_LEGIC.setApplState(cInterface, (byte) 2);
							return false;
						}
					}
					else {
						Reader_LEGIC.setApplState(cInterface, (byte) 2);
						return false;
					}
				}
			}
		}
	}
	
	/**
	 * This class is used to transport all parameters that are necessary for tag addressing.
	 *
	 */
	final static class UidMatch {
		/**
		 * type is 0 for LEGIC RF, 1 for ISO15693, 2 for ISO14443A, 3 for ISO14443B, or -1 when no
		 * UID matched.
		 */
		byte type;
		byte index;
		
		public UidMatch(byte type, byte index) {
			this.type = type;
			this.index = index;
		}
	}
}
