package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;

/**
 * Wrapper for the transparent command (code 125) of the 3000 protocol. The radio parameters and
 * mask go in the parameter block, and the TX bytes go in the data section.
 */
public class Transparent_3000 {

	/**
	 * Transparent command
	 * <ul>
	 * <li>Parameter: 6 bytes
	 * <ul>
	 * <li>0: Tr</li>
	 * <li>1: T2</li>
	 * <li>2: Modulation</li>
	 * <li>3: Q</li>
	 * <li>4: ecrc</li>
	 * <li>5: Mask Length</li>
	 * <li>6-n: Mask</li>
	 * </ul>
	 * </li>
	 * <li>Data: TX data</li>
	 * </ul>
	 * 
	 * @param communicationInterface
	 * @param Tr
	 * @param T2
	 * @param Modulation
	 * @param Q
	 * @param ecrc
	 * @param MaskLength
	 * @param MaskBytes
	 * @param TxDataBytes
	 * @return byte[]
	 * @throws MssException
	 */
	public static byte[] execute(CommunicationInterface communicationInterface, byte Tr, byte T2, byte Modulation, byte Q, byte ecrc, byte MaskLength, byte[] MaskBytes,
			byte[] TxDataBytes) throws MssException {
		byte[] cmdData;
		// The MaskLength byte is copied as given and is not checked against the size of MaskBytes.
		if (MaskBytes != null) {
			cmdData = new byte[6 + MaskBytes.length];
			cmdData[0] = Tr;
			cmdData[1] = T2;
			cmdData[2] = Modulation;
			cmdData[3] = Q;
			cmdData[4] = ecrc;
			cmdData[5] = MaskLength;
			System.arraycopy(MaskBytes, 0, cmdData, 6, MaskBytes.length);
		} else {
			// Without a mask the block is exactly the six fixed bytes, and MaskLength is still
			// sent.
			cmdData = new byte[] { Tr, T2, Modulation, Q, ecrc, MaskLength };
		}
		byte[] cmdBytes = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 125, null, cmdData, TxDataBytes);
		try {
			byte[] response = communicationInterface.read(communicationInterface.write(cmdBytes, cmdBytes.length));
			if (response != null) {
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(response) != 0) {
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
				}
				return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
			}
		} catch (CommunicationException e) {
			e.printStackTrace();
		}
		// The same rule applies here: a null reply or a caught communication error ends in a new
		// CommunicationException.
		throw new CommunicationException();
	}

	
}
