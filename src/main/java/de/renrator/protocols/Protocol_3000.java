/*
 * Builds and parses frames laid out as 0x01, command, body length, body and a two-byte CRC-16
 * stored low byte first. The CRC is the reflected form with polynomial 0x8408 and start value
 * 0xFFFF, with no final inversion, computed over every byte before it. sendAndReceive writes a
 * frame, feeds the write status to read, and maps the reply through getResultByte and
 * getDataBytes, which each verify the CRC first.
 */
package de.renrator.protocols;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.ProtocolInterface;
import de.renrator.utils.CommandAnswerInfo;

public class Protocol_3000 implements ProtocolInterface{

	@Override	
	public byte[] getCommandToSend(byte command, byte[] parameter,
			byte[] commandExtensionByte, byte[] data) {
		
		// Five fixed bytes (0x01, command, length, two CRC bytes) plus the optional parts.
		// Example: a bare command 0x10 gives 01 10 00 followed by the two CRC bytes.
		int length = 5;
		if(parameter != null){
			length += parameter.length;
		}
		if(commandExtensionByte != null){
			length += commandExtensionByte.length;
		}
		if(data != null){
			length += data.length;
		}
		
		byte[] commandExtension = new byte[length];
		commandExtension[0] = 0x01; //Extension-Byte
		commandExtension[1] = command; //Command-Byte
		
		//Body
		int index = 3; //Beginn des Bodys -> length + Extension-Byte + CMD-Byte
		if(parameter != null){
			for (byte bodyByte : parameter) {
				commandExtension[index] = bodyByte;
				index++;
			}
		}
		
		//CommandExtensionByte
		if(commandExtensionByte != null){
			for (byte commandExtByte : commandExtensionByte) {
				commandExtension[index] = commandExtByte;
				index++;
			}
		}
		
		//data
		if(data != null){
			for (byte dataByte : data) {
				commandExtension[index] = dataByte;
				index++;
			}
		}
		
		// Written before the CRC loop since index 2 is covered by the CRC; only the low 8 bits of
		// the body length survive the cast.
		commandExtension[2] = (byte) (length-5); //-2 = Prüfsummenbytes, -3 = Extensionbyte, Commandbyte und Längenbyte
		
		
		//Checksumme
		int crc = 65535;            
		// The register never exceeds 16 bits: it starts at 0xFFFF, XORs in one unsigned byte and
		// shifts right, and 0x8408 fits in 16 bits, so crc >> 8 yields the high byte.
		for (int i = 0; i < (length-2); i++) {
		    crc ^= (commandExtension[i] & 0xff);        
		    for (int j = 0; j < 8; j++) {
		        if ((crc & 1) != 0)
		            crc = (crc >> 1) ^ 0x8408;
		        else
		            crc >>= 1;
		    }       
		}
		
		commandExtension[length-2] = (byte) crc;
		commandExtension[length-1] = (byte) (crc >> 8);
		
		return commandExtension;
	}

	@Override
	public int getResultByte(byte[] result) {
		if(this.checkCRC(result)){
			return result[1] & 0xFF;
		}else {
			return 63; // ungültige Prüfsumme
		}
	}

	@Override
	public byte[] getDataBytes(byte[] result) {
		byte[] retArray = null;
		// The declared body length must fit between the 3 header bytes and the 2 CRC bytes;
		// otherwise null is returned.
		if(this.checkCRC(result) && result.length > 3){
			int length = result[2] & 0xFF;
			if(length <= result.length - 5){
				retArray = new byte[length];
				System.arraycopy(result, 3, retArray, 0, length);
			}
		}
		
		return retArray;
	}

	@Override
	public CommandAnswerInfo getAnswerInfo(byte[] receivedBytes) {
		return new CommandAnswerInfo(this.getResultByte(receivedBytes), this.getDataBytes(receivedBytes));
	}

	@Override
	public CommandAnswerInfo sendAndReceive(
			CommunicationInterface myCommInterface, byte[] byteArrayToSend)
			throws MssException {

		try {
			byte writeStatus = myCommInterface.write(byteArrayToSend,
					byteArrayToSend.length);
			// Antwort holen
			byte[] readByteArray = myCommInterface.read(writeStatus);

			if (readByteArray != null) {
				return new CommandAnswerInfo(this.getResultByte(readByteArray), this.getDataBytes(readByteArray));
			}
		} catch (CommunicationException e) {
			// Fehler bei read oder write
			e.printStackTrace();
		}

		throw new CommunicationException();
	}

	@Override
	public boolean checkCRC(byte[] byteArray) {
		
		//Checksumme
		int crc = 65535;            
		// Arrays shorter than 2 bytes throw ArrayIndexOutOfBoundsException at the comparison
		// below.
		for (int i = 0; i < (byteArray.length-2); i++) {
		    crc ^= (byteArray[i] & 0xff);        
		    for (int j = 0; j < 8; j++) {
		        if ((crc & 1) != 0)
		            crc = (crc >> 1) ^ 0x8408;
		        else
		            crc >>= 1;
		    }       
		}
		
		if((byte) crc != byteArray[byteArray.length-2]){
			return false;
		}
		
		return (byte) (crc >> 8) == byteArray[byteArray.length-1];
		
	}

}
