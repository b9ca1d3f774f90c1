/*
 * Drives a reader through the v4 protocol classes for UHF tags over a serial or Bluetooth link,
 * retrying tag, read, write and sensor calls until they succeed or the shared timeout passes. Port
 * name, timeout, mask, interface type and page are static GlobalParameters fields, so setting them
 * here also changes them for RFIDFunctions_LEGIC. identify hands out EPC codes one at a time from
 * a per-instance queue, and getSensorData builds on identify. Reader mode lives in reader EEPROM,
 * written by setReaderMode and read back by getReaderMode.
 */
package de.renrator.functions;

import android.content.Context;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.communication.ANDBT;
import de.renrator.communication.ANDSER;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.subfunctions.ISO18000_6_v4;
import de.renrator.functions.subfunctions.Reader_v4;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.RFIDFunctionsInterface;
import de.renrator.protocols.Protocol_v4;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.ReaderIDInfo;
import de.renrator.utils.ReaderModeInfo;
import de.renrator.utils.ReaderModesEnum;

import java.util.ArrayList;
import java.util.List;

public class RFIDFunctions_v4 implements RFIDFunctionsInterface {
	public static Protocol_v4 mProtocol_v4 = new Protocol_v4();

	private CommunicationInterface commInterface;
	private boolean initialized = false;
	/**
	 * EPC codes from one inventory that identify has not yet returned; only identify removes
	 * entries, one per call.
	 */
	private List<byte[]> pendingCodes = new ArrayList<byte[]>();

	public RFIDFunctions_v4(CommunicationInterface commHandle) {
		commInterface = commHandle;
	}

	public RFIDFunctions_v4(Context context, int connectionType) {
		if (connectionType == 0)
			commInterface = new ANDSER(context);

		if (connectionType == 2)
			commInterface = new ANDBT();

		// Sets the global interface type to 868, the only value the data methods act on; 1356
		// makes them throw.
		setInterfaceType(868);
	}

	@Override
	public void initialize() {
		if (commInterface != null) {
			commInterface.connect(GlobalParameters.mPortName);
			initialized = true;
		}
	}

	@Override
	public void terminate() {
		if (commInterface != null) {
			commInterface.disconnect();
			initialized = false;
		}
	}

	@Override
	public CommunicationInterface getCommunicationHandle() {
		return commInterface;
	}

	@Override
	public boolean isConnected() {
		if (commInterface == null || !initialized)
			return false;

		return commInterface.isConnected();
	}

	@Override
	public boolean isConnecting() {
		if (commInterface == null || !initialized)
			return false;

		return commInterface.isConnecting();
	}

	@Override
	public void setPortName(String port) {
		GlobalParameters.mPortName = port;
	}
	
	@Override
	public String getPortName() {
		return GlobalParameters.mPortName;
	}

	@Override
	public int getTimeout() {
		return GlobalParameters.mFunctionsTimeout;
	}

	@Override
	public void setTimeout(int timeout) {
		GlobalParameters.mFunctionsTimeout = timeout;
	}

	@Override
	public long getSystemMask() {
		return GlobalParameters.mSystemMask;
	}

	@Override
	public void setSystemMask(long systemMask) {
		GlobalParameters.mSystemMask = systemMask;
	}

	@Override
	public int getInterfaceType() {
		return GlobalParameters.mInterfaceType;
	}

	@Override
	public void setInterfaceType(int interfaceType) {
		GlobalParameters.mInterfaceType = interfaceType;
	}

	@Override
	public void setPage(int page) {
		GlobalParameters.mPage = page;
	}

	@Override
	public int getPage() {
		return GlobalParameters.mPage;
	}

	@Override
	public String getTagParameters() {
		return null;
	}

	@Override
	public byte[] identify() throws MssException {
		long startTime = System.currentTimeMillis();
		long nowTime;

		do {
			nowTime = System.currentTimeMillis();

			// Checked on every pass; a value other than 1356 or 868 skips the query, so the loop
			// idles until the deadline and returns null.
			if (GlobalParameters.mInterfaceType == 1356)
				throw new WrongParameterException("HF not supported in v4 Protocol");

			// now read UHF tags:
			if (GlobalParameters.mInterfaceType == 868) {
				// Queued codes are served without querying the reader. Example: an inventory
				// yielding A, B, C returns A now, B and C on the next two calls, and only the
				// fourth call queries again.
				if (pendingCodes.size() > 0) {
					byte[] ret = pendingCodes.get(0);
					pendingCodes.remove(0);
					return ret;
				} else {
					pendingCodes.addAll(ISO18000_6_v4.readEPCCodes(commInterface));

					if (pendingCodes.size() > 0) {
						byte[] ret = pendingCodes.get(0);
						pendingCodes.remove(0);
						return ret;
					}
				}
			}
		} while ((nowTime - startTime) < GlobalParameters.mFunctionsTimeout);

		return null;
	}

	@Override
	public byte[] readBytes(byte[] uid, int offset, int length) throws MssException {
		long startTime = System.currentTimeMillis();
		long nowTime;

		byte[] ret;

		do {
			nowTime = System.currentTimeMillis();

			if (GlobalParameters.mInterfaceType == 1356)
				throw new WrongParameterException("HF not supported in v4 Protocol");

			// now read UHF tags:
			if (GlobalParameters.mInterfaceType == 868) {
				// The page comes from setPage, not from the arguments; writeBytes uses it the same
				// way.
				ret = ISO18000_6_v4.readBytes(commInterface, uid, GlobalParameters.mPage, offset, length);
				if (ret != null)
					return ret;
			}

		} while ((nowTime - startTime) < GlobalParameters.mFunctionsTimeout);
		return null;
	}

	@Override
	public boolean writeBytes(byte[] uid, int offset, byte[] datain, boolean isLastpage) throws MssException {
		long startTime = System.currentTimeMillis();
		long nowTime;

		boolean ret;

		do {
			nowTime = System.currentTimeMillis();

			if (GlobalParameters.mInterfaceType == 1356)
				throw new WrongParameterException("HF not supported in v4 Protocol");

			// now write to UHF tags:
			if (GlobalParameters.mInterfaceType == 868) {
				ret = ISO18000_6_v4.writeBytes(commInterface, uid, GlobalParameters.mPage, offset, datain, isLastpage);
				if (ret)
					return true;
			}
		} while ((nowTime - startTime) < GlobalParameters.mFunctionsTimeout);

		return false;
	}

	// **************** special v4-function ****************

	@Override
	public TELIDSensorInfo getSensorData(int offset) throws MssException {
		long startTime = System.currentTimeMillis();
		long nowTime;

		byte[] uid;
		TELIDSensorInfo ret;
		MssException ex = null;

		// Each pass calls identify, which has its own timeout loop and takes the next queued EPC,
		// so passes may address different tags and the whole call can outlast one timeout.
		do {
			nowTime = System.currentTimeMillis();

			uid = identify();
			if (uid != null) {
				try {
					// offset is narrowed to a byte, so 200 becomes -56.
					ret = ISO18000_6_v4.readTemperature(commInterface, (byte) offset, uid);
					if (ret != null)
						return ret;
					// A null reading clears an earlier exception, so only a failure on the latest
					// attempt is rethrown at the end.
					ex = null;
				} catch (MssException e) {
					ex = e;
					// With offset 0 failures are retried until the deadline; any other offset
					// fails at once.
					if (offset != 0)
						throw ex;
				}
			}
		} while ((nowTime - startTime) < GlobalParameters.mFunctionsTimeout);

		if (ex != null)
			throw ex;

		return null;
	}

	@Override
	public ReaderModeInfo getReaderMode() throws MssException {
		ReaderModeInfo rInfo;
		byte[] scriptBytes = null;

		// get if auto or manual:
		byte resAuto = Reader_v4.readEEPROM(commInterface, (byte) 0x00, 30);

		// read script bytes:
		scriptBytes = Reader_v4.readEEPROM(commInterface, (byte) 0x00, 4720, (byte) 0x10);

		// The byte read at 30 and the script bytes go unchanged into the result; reader errors
		// propagate as MssException.
		rInfo = new ReaderModeInfo(resAuto, scriptBytes);

		return rInfo;
	}

	@Override
	public boolean setReaderMode(ReaderModesEnum mode) throws MssException {
		boolean res = false;

		// SPC writes 1 to the entry getReaderMode reads; any other mode stops the script first and
		// writes 0 only if that stop succeeded, else returns false.
		switch (mode) {
			case SPC:
				res = Reader_v4.writeEEPROM(commInterface, (byte) 0x00, 30, (byte) 1);
				break;
			default:
				res = Reader_v4.stopScript(commInterface);

				if (res) {
					res = Reader_v4.writeEEPROM(commInterface, (byte) 0x00, 30, (byte) 0);
				}
				break;
		}

		return res;
	}

	@Override
	public byte[] receiveOutputData() throws MssException {
		byte[] dataBytes;
		// Discards buffered input first, so only a reply arriving after this call is seen; data
		// comes back only when the result byte is 0x00.
		commInterface.clearInBuffer();
		byte[] recReply = commInterface.read((byte) -1);

		if (recReply != null && mProtocol_v4.getResultByte(recReply) == 0x00) {
			dataBytes = mProtocol_v4.getDataBytes(recReply);
			return dataBytes;
		}

		return null;
	}

	@Override
	public byte[] receiveOutputData(boolean clear_inBuffer) throws MssException {
		byte[] dataBytes;

		// Passing false keeps bytes already buffered, so an earlier reply can still be picked up.
		if (clear_inBuffer)
			commInterface.clearInBuffer();

		byte[] recReply = commInterface.read((byte) -1);

		if (recReply != null && mProtocol_v4.getResultByte(recReply) == 0x00) {
			dataBytes = mProtocol_v4.getDataBytes(recReply);
			return dataBytes;
		}

		return null;
	}

	@Override
	public int getProtocolType() {
		// Fixed value; setProtocolType leaves it unchanged.
		return 4;
	}

	@Override
	public void setProtocolType(int mode) {

	}

	@Override
	public int getTagMaxLength() {
		return 0;
	}

	@Override
	public ReaderIDInfo readReaderID() {
		// Errors are printed and turned into a null result.
		try {
			return Reader_v4.getReaderInformation(commInterface);
		} catch (MssException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean setAutoOff(int delayTime) {
		return false;
	}
}
