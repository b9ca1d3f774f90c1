/*
 * Declares the framing layer: getCommandToSend builds a frame from a command byte, a parameter and
 * two data parts, sendAndReceive passes a built frame over a CommunicationInterface and returns a
 * CommandAnswerInfo, and the other methods take data bytes, answer info, a result code or a CRC
 * check from a received buffer.
 */
package de.renrator.interfaces;

import de.renrator.exceptions.MssException;
import de.renrator.utils.CommandAnswerInfo;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public interface ProtocolInterface 
{
	public byte[]				getCommandToSend(byte command, byte[] parameter, byte[] data1, byte[] data2);
	public byte[]				getDataBytes(byte[] receivedBuffer);
	public CommandAnswerInfo	getAnswerInfo(byte[] receivedBuffer);
	public boolean				checkCRC(byte[] data);
	public CommandAnswerInfo	sendAndReceive(CommunicationInterface comm, byte[] CommandToSend) throws MssException;
	public int					getResultByte(byte[] receivedBuffer);
}
