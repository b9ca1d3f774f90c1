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
 * The class PICO_3000 provides functions for the communication with transponders using the 3000 protocol.
 *
 */
public class PICO_3000 {

	/**
	* static function readUID
	* @param cInterface The Communication interface.
	* @return The detected transponder's UID.
	* @throws MssException to forward occurred exceptions.
	*/
	public static byte[] readUID(CommunicationInterface cInterface) throws MssException {
		byte[] cmdfrm = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) -79, null, null, null);
		try {
			cmdfrm = cInterface.read(cInterface.write(cmdfrm, cmdfrm.length));
			if (cmdfrm != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 0) {
					byte[] retarr = RFIDFunctions_3000.mProtocol_3000.getDataBytes(cmdfrm);
					// Transponder Type:
					byte[] temp = readBlock(cInterface,(byte)0x00, (byte)0x01);
					// If the block read fails, no UID is returned and the method falls through to
					// throw a CommunicationException.
					if (temp != null) {
						if((GlobalParameters.mSystemMask & 0x200L) != 0) {
							if((temp[5] & 0x20) == 0) {
								GlobalParameters.mTagType = 18;
							}
							else {
								GlobalParameters.mTagType = 249;
							}
						}
						// If both system bits are set, this check runs last and decides the tag
						// type.
						if((GlobalParameters.mSystemMask & 8L) != 0) {
							if((temp[5] & 0x20) == 0) {
								GlobalParameters.mTagType = 243;
							}
							else {
								GlobalParameters.mTagType = 248;
							}
						}
						return retarr;
					}
				}
				else {
					// result 36: no transponder answered
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 36) {
						return null;
					}
					else {
						throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm));
					}
				}
			}
		}catch (CommunicationException e) {
			e.printStackTrace();
		}
		// A null answer or a caught CommunicationException both end up here, so the caller always
		// gets an exception rather than null.
		throw new CommunicationException();
	}
	
	/**
	* static function readBlock
	* @param cInterface The Communication interface.
	* @param uidndadr Specifies the flags byte.
	* @param adr Specifies the memory block to read.
	* @return The data read from the transponder's memory.
	* @throws MssException to forward occurred exceptions.
	*/
	public static byte[] readBlock(CommunicationInterface cInterface, byte uidndadr, byte adr) throws MssException {
		byte[] address = { uidndadr, adr };
		// For tag type 249, flag 0x08 is always added before the block is addressed.
		if ((GlobalParameters.mTagType == 249) && ((address[0] & 0x08) == 0)) {
			address[0] = (byte) (address[0] | (byte)0x08);
		}
		byte[] cmdfrm = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) -73, null, address, null);
		try {
			cmdfrm = cInterface.read(cInterface.write(cmdfrm, cmdfrm.length));
			if (cmdfrm != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 0) {
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(cmdfrm);
				}
				else {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 36) {
						return null;
					}
					else {
						throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm));
					}
				}
			}
		}catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}
	
	/**
	* static function writeBlock
	* @param cInterface The Communication interface.
	* @param uidndadr Specifies the flags byte.
	* @param adr Specifies the memory block to write.
	* @param data The data which should be written to the transponder's memory.
	* @return <i>true</i> if the write process was successful, otherwise <i>false</i>.
	* @throws MssException to forward occurred exceptions.
	*/
	public static boolean writeBlock(CommunicationInterface cInterface, byte uidndadr, byte adr, byte[] data) throws MssException {
		byte[] address = { uidndadr, adr };
		if((GlobalParameters.mTagType == 249) && ((address[0] & 0x08) == 0)) {
			address[0] = (byte) (address[0] | (byte)0x08);
		}
		byte[] cmdfrm = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) -74, null, address, data);
		try {
			cmdfrm = cInterface.read(cInterface.write(cmdfrm, cmdfrm.length));
			if (cmdfrm != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 0) {
					return true;
				}
				else {
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm) == 36) {
						return false;
					}
					else {
						throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(cmdfrm));
					}
				}
			}
		}catch (CommunicationException e) {
			e.printStackTrace();
		}
		throw new CommunicationException();
	}

	/**
	* Function readBytes reads a byte array of specified length from the specified address in the transponder's memory.
	* @param cInterface The Communication interface.
	* @param uid Specifies the transponder's UID.
	* @param address Specifies the start address to read.
	* @param length Specifies the number of bytes to read.
	* @return The data read from the transponder's memory.
	* @throws MssException to forward occurred exceptions.
	*/
	public static byte[] readBytes(CommunicationInterface cInterface, byte[] uid, int address, int length) throws MssException {
		// The result array is sized from the length requested, before it is capped to the tag
		// maximum; bytes past the cap stay 0.
		byte[] ret = new byte[length];
		byte[] tempUid = readUID(cInterface);
		if(tempUid != null) {
			if(uid.length != tempUid.length) {
				throw new WrongParameterException("Wrong UID");
			}
			else {
				for(int i = 0; i < uid.length; i++) {
					if(uid[i] != tempUid[i]) {
						throw new WrongParameterException("Wrong UID");
					}
				}
			}
			
			TagParameters tp = new TagParameters(GlobalParameters.mTagType);
			if(length > tp._imaxlength) {
				length = tp._imaxlength;
			}
			
			/* offset anz bytes ueberspringen die nicht um gelesen werden */
			int correct = 0;
			/* beginnen bytes nicht auf block grenze, dann die bytes davor im block ueberspringen */
			if ((address % tp._iblocklength) != 0) {
				correct = address % tp._iblocklength;
			}
			
			// Example: with a block length of 4, an offset of 0 and address 10, reading starts at
			// block 2 and skips 2 bytes (correct = 2).
			int blockAddress = (address / tp._iblocklength) + tp._offset;
			// das jeweils aktuelle byte:
			int bytes = 0;
			// eine variable um mehrere bloecke hinter einander zu lesen:
			byte idbyte = 0;
			byte[] buffer;
			
			do {
				// Block numbers above 255 set flag 0x40 and are sent as blockAddress - 256 + 3,
				// e.g. block 256 is sent as 3.
				if (blockAddress > 255) {
					// idbyte auf 0x40 stellen, wenn 0x40 zwar nicht gegeben, aber gebraucht wird:
					if((idbyte & 0x40) == 0) {
						idbyte = (byte) (idbyte | (byte)0x40);
					}
					buffer = readBlock(cInterface, idbyte, (byte)((blockAddress - 256) + 3));
				}
				else {
					// einen block auslesen bei umgebung mit nur 2 byte adressierung:
					buffer = readBlock(cInterface, idbyte, (byte)blockAddress);
				}
				if (buffer != null) {
					// Flag 0x10 is set after the first block read succeeds, and it stays set for
					// the following blocks.
					if((idbyte & 0x10) == 0) {
						idbyte = (byte) (idbyte | (byte)0x10);
					}
					for (byte buffbyte : buffer) {
						// correction muss sein, damit nicht irgenwelche daten, die hinter dem einen byte liegen, mitgelesen werden,
						// nachdem evtl. schon mit mitten in einem Block gestartet wurde!
						if(correct > 0) {
							correct--;
							// bytes doch nicht setzen, weil das gelesene byte nicht stimmt
						}
						else {
							if (bytes < length) {
								ret[bytes] = buffbyte;
							}
							bytes++;
						}
					}
					// naechsten block pruefen:
					blockAddress++;
				}
				// alles auf null setzen , damit trotz fehler das alte gelesene bestehen bleibt:
				else {   
					// A failure on the first block returns null. After that, the flags are cleared
					// and the same block is tried again without a limit, so a block that keeps
					// failing loops forever.
					if((idbyte & 0x10) == 0) {
						return null;
					}
					else {
						idbyte = 0x00;   
					}
				}
			} while (bytes < length);
		}
		else {
			return null;
		}
		return ret;
	}
	
	/**
	* Function writeBytes write data to the specified address in the transponder's memory.
	* @param cInterface The Communication interface.
	* @param uid Specifies the transponder's UID.
	* @param address Specifies the start address to write.
	* @param data The data which should be written to the transponder's memory.
	* @param lockflag Locking is not supported; throws an MssException if the flag is set.
	* @return <i>true</i> if the write process was successful, otherwise <i>false</i>.
	* @throws MssException to forward occurred exceptions.
	*/
	public static boolean writeBytes(CommunicationInterface cInterface, byte[] uid, int address, byte[] data, boolean lockflag) throws MssException {
		
		// The lock flag is checked before any radio traffic.
		if(lockflag) {
			throw new WrongParameterException("Lock not supported.");
		}
		
		int length = data.length;
		byte[] tempUid = readUID(cInterface);
		if(tempUid != null) {
			if(uid.length != tempUid.length) {
				throw new WrongParameterException("Wrong UID");
			}
			else {
				for(int i = 0; i < uid.length; i++) {
					if(uid[i] != tempUid[i]) {
						throw new WrongParameterException("Wrong UID");
					}
				}
			}
			
			TagParameters tp = new TagParameters(GlobalParameters.mTagType);
			if(length > tp._imaxlength) {
				length = tp._imaxlength;
			}
			
			// If the start is not on a block boundary, the bytes before it in the same block are
			// read back and put in front of the data. Example: with block length 4 and address 6,
			// bytes 4 and 5 are read and the write starts at 4.
			if((address % tp._iblocklength) != 0) {
				int tempaddr = (address / tp._iblocklength) * tp._iblocklength;
				byte[] firstpart = readBytes(cInterface, uid, tempaddr, (address - tempaddr));
				if(firstpart != null) {
					byte[] temparr = new byte[firstpart.length+data.length];
					System.arraycopy(firstpart, 0, temparr, 0, firstpart.length);
					System.arraycopy(data, 0, temparr, firstpart.length, data.length);
					address = tempaddr;
					data = temparr;
					length = data.length;
				}
				else {
					return false;
				}
			}
			
			// The tail is padded up to a whole block with the current contents of the tag, so
			// bytes after the data are written back unchanged.
			if((length % tp._iblocklength) != 0) {
				// Example: with block length 4 and length 6, extralength is 8, so 2 bytes are read
				// starting at address + 6.
				int extralength = (length/tp._iblocklength + 1) * tp._iblocklength;
				byte[] secondpart = readBytes(cInterface, uid, (address+length), (extralength-length));
				if(secondpart!=null) {
					byte[] temparr = new byte[extralength];
					System.arraycopy(data, 0, temparr, 0, data.length);
					System.arraycopy(secondpart, 0, temparr, data.length, secondpart.length);
					data = temparr;
					length = extralength;
				}
				else {
					return false;
				}
			}
			
			/* offset von adresse holen */
			int blockAddress=(address / tp._iblocklength) + tp._offset;
			// das zu benutzende byte:
			int bytes = 0;
			// anzahl der bytes in erfolgreich geschriebenen bloecken:
			int writtenBytes = 0;
			// die variable, in denen die bits fuers mehrfachbeschreiben gesetzt werden:
			byte idbyte = 0;
			// ein buffer um einen block zu beschreiben
			byte[] buffer = new byte[tp._iblocklength];
			// true wenn der block erfolgreich geschrieben wurde:
			boolean writesuccessful = true;

			// A failed block write is retried with the same buffer after the flags are cleared;
			// only a failure on the very first block returns false.
			do {
				// buffer nur neu fuellen, wenn der vorige block geschrieben wurde,
				// sonst denselben block noch einmal schreiben
				if (writesuccessful) {
					for (int buffbytes = 0; buffbytes < buffer.length; buffbytes++) {
						if (bytes < data.length) {
							buffer[buffbytes] = data[bytes];
						}
						else {
							buffer[buffbytes] = 0;
						}
						bytes++;
					}
				}

				// einen Block beschreiben...
				if (blockAddress > 255) {
					// idbyte auf 0x40 stellen, wenn 0x40 zwar nicht gegeben, aber gebraucht wird:
					if ((idbyte & 0x40) == 0) {
						idbyte = (byte) (idbyte | (byte)0x40);
					}
					writesuccessful = writeBlock(cInterface,idbyte, (byte)((blockAddress - 256) + 3), buffer);
				}
				else {
					// einen block beschreiben
					writesuccessful = writeBlock(cInterface,idbyte, (byte)blockAddress, buffer);
				}

				// buffer wurde geschrieben???
				if (writesuccessful) {
					if ((idbyte & 0x10) == 0) {
						idbyte = (byte) (idbyte | (byte)0x10);
					}
					// naechsten block beschreiben:
					blockAddress = blockAddress + 1;
					// alle erfolgreichen Bloecke zaehlen wegen offset:
					writtenBytes = bytes;
				}
				else {
					if((idbyte & 0x10) == 0) {
						// nein, irgendwas ging uebel...
						return false;
					}
					else {
						idbyte = 0x00;
					}
				}
			} while (writtenBytes < length);
		}
		else {
			return false;
		}
		return true;
	}
}
