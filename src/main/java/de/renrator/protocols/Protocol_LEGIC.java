/*
 * Builds and parses frames that start with a length byte counting all following bytes and end with
 * a CRC-16 stored high byte first. The CRC uses the reflected 0x8408 polynomial with start value
 * 0xFFFF over every byte before it. Command frames carry the command at index 1, while replies are
 * read with the result byte at index 2 and data from index 3. sendAndReceive writes, reads with
 * the write status and decodes the reply.
 */
package de.renrator.protocols;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.ProtocolInterface;
import de.renrator.utils.CommandAnswerInfo;

public class Protocol_LEGIC implements ProtocolInterface {

	@Override
	public byte[] getCommandToSend(byte command, byte[] parameter, byte[] commandExtensionByte, byte[] data) {

		// length counts the length and command bytes plus the optional parts; the array adds the
		// two CRC bytes. Example: command 0x10 with parameter {0x05} gives length 3 and the 5-byte
		// frame 04 10 05 followed by the CRC high and low byte.
		int length = 2;
		if (parameter != null) {
			length = length + parameter.length;
		}
		if (commandExtensionByte != null) {
			length = length + commandExtensionByte.length;
		}
		if (data != null) {
			length = length + data.length;
		}

		// Command mit Parametern erstellen
		byte[] commandExtension = new byte[length + 2];
		commandExtension[1] = command; // Command-Byte

		int index = 2; // Beginn nach Command
		if (parameter != null) {
			for (byte parameterByte : parameter) {
				commandExtension[index] = parameterByte;
				index++;
			}
		}

		// CommandExtensionByte
		if (commandExtensionByte != null) {
			for (byte commandExtByte : commandExtensionByte) {
				commandExtension[index] = commandExtByte;
				index++;
			}
		}

		// data
		if (data != null) {
			for (byte element : data) {
				commandExtension[index] = element;
				index++;
			}
		}

		// Längenbyte
		commandExtension[0] = (byte) (length + 1); // Gesamtlänge ohne das Längenbyte selbst

		// Checksumme
		int crc = 65535;
		// The loop covers index 0, so the length byte must be set first; the range 0 to length-1
		// stops just before the two CRC bytes.
		for (int i = 0; i < length; i++) {
			crc ^= (commandExtension[i] & 0xff);
			for (int j = 0; j < 8; j++) {
				if ((crc & 1) != 0)
					crc = (crc >> 1) ^ 0x8408;
				else
					crc >>= 1;
			}
		}

		// niederwertiges Byte zuletzt
		commandExtension[length + 1] = (byte) crc;
		commandExtension[length] = (byte) (crc >> 8);

		return commandExtension;
	}

	@Override
	public int getResultByte(byte[] result) {
		if (this.checkCRC(result)) {
			return result[2] & 0xFF;
		} else {
			return 63; // ungültige Prüfsumme
		}
	}

	@Override
	public byte[] getDataBytes(byte[] result) {
		byte[] retArray = null;
		if (this.checkCRC(result) && result.length > 0) {
			// result[0] counts every byte after itself, and 4 of those are the bytes at index 1
			// and 2 plus the two CRC bytes. Example: a 6-byte reply starting with 0x05 gives 1
			// data byte at index 3, and 1 <= 6 - 5 passes.
			int length = (result[0] & 0xFF) - 4;
			if (length >= 0 && length <= result.length - 5) {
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
	public CommandAnswerInfo sendAndReceive(CommunicationInterface myCommInterface, byte[] byteArrayToSend)
			throws MssException {

		try {
			byte writeStatus = myCommInterface.write(byteArrayToSend, byteArrayToSend.length);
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

		// Checksumme
		int crc = 65535;
		for (int i = 0; i < (byteArray.length - 2); i++) {
			crc ^= (byteArray[i] & 0xff);
			for (int j = 0; j < 8; j++) {
				if ((crc & 1) != 0)
					crc = (crc >> 1) ^ 0x8408;
				else
					crc >>= 1;
			}
		}

		// Byte order mirrors getCommandToSend: the low CRC byte is last, the high byte just before
		// it.
		if ((byte) crc != byteArray[byteArray.length - 1]) {
			return false;
		}

		return (byte) (crc >> 8) == byteArray[byteArray.length - 2];

	}

}
