package com.uk.tsl.rfid.asciiprotocol.device;

import com.uk.tsl.utils.Observable;

import java.util.ArrayList;

/**
 * Transport to a single device. type() and id() together identify it, and Reader keeps at most one
 * transport of each type.
 */
public interface IAsciiTransport
{
	/**
	 * @return The type of the transport
	 */
	public TransportType type();

	/**
	 * @return The unique id to identify the transport
	 */
	public String id();

	/**
	 * Emits the lines received from the transport. No recognition of the type of the received line is made.
	 */
	public Observable<ArrayList<String>> linesReceivedEvent();

	/**
	 * @return The current connection status
	 */
	public ConnectionStatus connectionStatus();

	/**
	 * Requests that the connection is opened
	 * 
	 * @return true if the open request was accepted
	 */
	public boolean connect();

	/**
	 * Requests that the connection is closed
	 */
	public void disconnect();

	/**
	 * Writes a line to the device
	 * 
	 * @param line
	 *            the line to write
	 */
	public void writeLine(String line);

	/**
	 * @return Short name for display
	 */
	public String getDisplayName();

	/**
	 * @return Additional information line for display to the user
	 */
	public String getDisplayInfoLine();

}
