/*
 * Builds and parses frames laid out as 0x01, command, body length, body and a one-byte additive
 * checksum. sendAndReceive writes a frame, passes the write status to read, and turns the reply
 * into a CommandAnswerInfo through getResultByte and getDataBytes, which each check the checksum
 * first. The class keeps no state.
 */
package de.renrator.protocols;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.ProtocolInterface;
import de.renrator.utils.CommandAnswerInfo;

public class Protocol_2000 implements ProtocolInterface{

	@Override
	public byte[] getCommandToSend(byte command, byte[] parameter,
			byte[] commandExtensionByte, byte[] data) {
		
		// Four fixed bytes (0x01, command, length, checksum) plus the optional parts, with null
		// parts counted as empty. Example: command 0x10 with parameter {0x05} gives the 5-byte
		// frame 01 10 01 05 17.
		int length = 4;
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
		
		// Set before the checksum loop because the sum covers index 2; the cast keeps only the low
		// 8 bits, so a body over 255 bytes wraps.
		commandExtension[2] = (byte) (length-4); //-1 = Prüfsummenbyte, -3 = Extensionbyte, Commandbyte und Längenbyte
			
		//Checksumme
		byte crc = 0;
		// Byte addition wraps modulo 256, so the checksum is the low byte of the sum of every byte
		// before it.
		for (int i = 0; i < commandExtension.length - 1 ; i++) {
			crc += commandExtension[i];
		}
		commandExtension[commandExtension.length -1] = crc;
		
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
		// The declared body length must fit between the 3 header bytes and the checksum byte;
		// otherwise null is returned.
		if(this.checkCRC(result) && result.length > 3){
			int length = result[2] & 0xFF;
			if(length <= result.length - 4){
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

		// Reached when read returns null or when a CommunicationException was caught and printed;
		// the thrown exception is new and carries none of the caught one's details.
		throw new CommunicationException();
	}

	@Override
	public boolean checkCRC(byte[] byteArray) {
		byte crc = 0;
		// An empty array throws ArrayIndexOutOfBoundsException; a one-byte array passes only if
		// that byte is 0.
		for (int i = 0; i < byteArray.length - 1; i++) {
			crc += byteArray[i];
		}
		
		return crc == byteArray[byteArray.length -1];
	}

}
