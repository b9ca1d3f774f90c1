package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;

/**
 * Helper for the 3000-protocol reader that reads a transponder UID and records the detected tag
 * type in the shared GlobalParameters.
 */
public class LEGIC_3000 {
	
	/**
	 * Returns the UID bytes on success and null only when the reader answers with result 36; any
	 * other result code becomes a ReaderErrorException.
	 */
	public static byte[] readUID(CommunicationInterface ci) throws MssException {
		// build command
		byte[] closeCmd = RFIDFunctions_3000.mProtocol_3000.getCommandToSend ((byte) 113, null, null, null);
		// send the command and check if any tag on RF
		try {
			// The value returned by write is passed straight to read, so the answer is tied to
			// this particular send.
			byte[] receivedAnswer = ci.read(ci.write(closeCmd, closeCmd.length));
			// check if we received an answer
			if (receivedAnswer != null) {
				// check if the command was successful
				if (RFIDFunctions_3000.mProtocol_3000.getResultByte(receivedAnswer) == 0) {
					// set tag type and return the UID
					GlobalParameters.mTagType = 244;
					// mTagType is set only on success, so a failed or empty read leaves the
					// earlier tag type in place.
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(receivedAnswer);
				}else {
					// error occured -> return null if no tag on RF was found
					if (RFIDFunctions_3000.mProtocol_3000.getResultByte(receivedAnswer) == 36) {
						return null;
					}// all other errors are thrown as ReaderErrorException
					else {
						throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(receivedAnswer));
					}
				}
			}
		} catch (CommunicationException e) {
			// A communication failure is only printed here; execution then falls through to the
			// CommunicationException below, so callers still receive an exception.
			e.printStackTrace();
		}
		// no answer received
		throw new CommunicationException();
	}
}
