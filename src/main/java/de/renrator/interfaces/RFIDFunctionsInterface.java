/*
 * Declares the reader-level API: transport settings (interface type, port name, timeout), the
 * initialize and terminate calls, tag options (protocol type, page, system mask, reader mode), and
 * tag operations such as identify, readBytes, writeBytes, getSensorData and receiveOutputData.
 * Most tag operations can throw MssException, while getCommunicationHandle exposes the underlying
 * CommunicationInterface for raw byte access.
 */
package de.renrator.interfaces;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.exceptions.MssException;
import de.renrator.utils.ReaderIDInfo;
import de.renrator.utils.ReaderModeInfo;
import de.renrator.utils.ReaderModesEnum;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public interface RFIDFunctionsInterface 
{
	public int						getInterfaceType();
	public String					getPortName();
	public int						getTimeout();
	public boolean					isConnected();
	public boolean					isConnecting();
	public void						initialize();
	public void						terminate();
	public void						setInterfaceType(int interfaceType);
	public void						setPortName(String portName);
	public void						setTimeout(int timeout);
	public ReaderIDInfo				readReaderID();
	public CommunicationInterface	getCommunicationHandle();
	public ReaderModeInfo			getReaderMode() throws MssException;
	public int						getProtocolType();
	public int						getPage();
	public int						getTagMaxLength();
	public void 					setSystemMask(long mask);
	public long						getSystemMask();
	public byte[]					identify() throws MssException;
	public void						setProtocolType(int type);
	public boolean					setReaderMode(ReaderModesEnum readerMode) throws MssException;
	/**
	 * Both memory calls address a tag by uid and a start offset; the write carries a secLocked
	 * flag and returns a boolean, while readBytes returns the bytes read.
	 */
	public boolean					writeBytes(byte[] uid, int startOffset, byte[] data, boolean secLocked) throws MssException;
	public byte[]					readBytes(byte[] uid, int startOffset, int length) throws MssException;
	public void						setPage(int page);
	public TELIDSensorInfo			getSensorData(int sensorNumber) throws MssException;
	public boolean					setAutoOff(int timeout);
	public String					getTagParameters();
	public byte[]					receiveOutputData() throws MssException;
	public byte[]					receiveOutputData(boolean useLong) throws MssException;
}
