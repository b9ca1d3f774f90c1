/*
 * Declares a byte-level connection: connect by a type string, write and read raw bytes, clear the
 * input buffer, set, clear and query the DTR and RTS lines, and read or change a timeout.
 */
package de.renrator.interfaces;

import de.renrator.exceptions.ReadException;
import de.renrator.exceptions.WriteException;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public interface CommunicationInterface 
{
	public static final String PEN = "PEN";
	public static final String POCKET = "POCKET";
	
	public void					connect(String connectionType);
	public boolean				isConnected();
	public boolean				isConnecting();
	public void					disconnect();
	public byte					write(byte[] data, int length) throws WriteException;
	/**
	 * The length is a signed byte, so one call can ask for at most 127 bytes; a cast such as
	 * (byte)200 arrives here as -56.
	 */
	public byte[]				read(byte length) throws ReadException;
	public void					clearInBuffer();
	public void					clearDTR();
	public void                 setRTS();
	public void					setDTR();
	public void					clearRTS();
	public boolean				isDTR();
	public boolean				isRTS();
	public int					getTimeout();
	public void					setTimeout(int timeout);
}
