/*
 * Builds and parses frames laid out as start byte 0x02, sequence number, a two-byte big-endian
 * length, command, body and a CRC-16 stored low byte first. The CRC is the reflected 0x8408 form
 * with start value 0xFFFF over every byte before it. Each getCommandToSend call advances
 * sequenceNumber, so an instance carries state from one frame to the next. Replies are decoded
 * through getResultByte and getDataBytes, which each verify the CRC first.
 */
package de.renrator.protocols;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.ProtocolInterface;
import de.renrator.utils.CommandAnswerInfo;

public class Protocol_v4 implements ProtocolInterface{

	/**
	 * Advanced before use, so the first frame carries 17; after 254 it wraps to 16, keeping the
	 * sent value in 16..254.
	 */
	private int sequenceNumber = 16;
	
	@Override
	public byte[] getCommandToSend(byte command, byte[] parameter, byte[] commandExtensionByte, byte[] data) {
		int length = 7; // 5 Header-Bytes + 2 Prüfsummenbytes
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
		commandExtension[0] = 0x02; //start der Übertragung
		
		this.sequenceNumber++;
		if (this.sequenceNumber == 255) {
			this.sequenceNumber = 16;
		}
		if (this.sequenceNumber < 16) {
			this.sequenceNumber = 16;
		}
		commandExtension[1] = (byte) this.sequenceNumber; //Sequence Number
		
		// The length field counts the command byte, body and two CRC bytes, that is total length
		// minus 4. Example: a bare command gives a 7-byte frame with length 00 03; a 2-byte body
		// gives 9 bytes and 00 05.
		commandExtension[2] = (byte)((length-4)>>8); //length höherwertiges Byte
		commandExtension[3] = (byte) (length-4); //length niederwertiges Byte
		
		commandExtension[4] = command; //Command-Byte
		
		//body
		int index = 5; //Beginn des Bodys -> start-Byte + sequence number + length + Command-Byte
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
		
		//Checksumme
		int crc = 65535;            
		// Covers the start byte through the last body byte, so the sequence number and length
		// field are protected too.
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
			return result[4] & 0xFF;
		}else {
			return 63; // ungültige Prüfsumme
		}
	}

	@Override
	public byte[] getDataBytes(byte[] result) {
		byte[] retArray = null;
		if(this.checkCRC(result) && result.length > 3){
			// The length field minus 3 (command byte and two CRC bytes) is the body length, which
			// must fit between the 5 header bytes and 2 CRC bytes. Example: a 9-byte reply with
			// length 00 05 yields 2 data bytes from index 5, and 2 <= 9 - 7 passes.
			int length = ((result[2] & 0xFF) << 8) + (result[3] & 0xFF) - 3;
			if(length >= 0 && length <= result.length - 7){
				retArray = new byte[length];
				System.arraycopy(result, 5, retArray, 0, length);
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
