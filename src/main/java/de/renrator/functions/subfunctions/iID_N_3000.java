/*
 * Sends the reader one parameterless command and returns the tag's data bytes, recording the tag
 * type in shared global state on success.
 */
package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;

public class iID_N_3000
{
	public static byte[] readROC(CommunicationInterface mInterface) throws MssException
	{
		byte[] send = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte) 0x8C, null, null, null);
		try
		{
			byte[] response = mInterface.read(mInterface.write(send, send.length));
			if(response != null)
			{
				if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0)
				{
					// Set only on result 0; readBytes and writeBytes in iID_L_3000 build
					// TagParameters from this shared value.
					GlobalParameters.mTagType = 0xF2;
					return RFIDFunctions_3000.mProtocol_3000.getDataBytes(response);
				}
				else if(RFIDFunctions_3000.mProtocol_3000.getResultByte(response) == 0x24)
					return null;//kein Tag da
				else
					throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(response));
			}
		}
		catch (CommunicationException e)
		{
			e.printStackTrace();
		}
		// A null response and a caught CommunicationException both end here with a new
		// CommunicationException.
		throw new CommunicationException();
	}
}
