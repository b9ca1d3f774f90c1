/*
 * Drives a LEGIC reader over a serial or Bluetooth link, polling the RF systems enabled in the
 * system mask until one answers or a time limit passes. Port name, timeout, mask, interface type,
 * page and last tag type live in static GlobalParameters fields, so every instance,
 * RFIDFunctions_v4 included, reads and overwrites the same values. initialize connects with the
 * stored port name, so call setPortName first. identify stores the detected tag type, and
 * getTagParameters and getTagMaxLength read it back. readBytes and writeBytes retry LEGIC_FS and
 * then ISO15693 access until a limit that grows with data length.
 */
package de.renrator.functions;

import android.content.Context;

import de.renrator.TELID.TELIDSensorInfo;
import de.renrator.communication.ANDBT;
import de.renrator.communication.ANDSER;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.subfunctions.ISO14443A_LEGIC;
import de.renrator.functions.subfunctions.ISO14443B_LEGIC;
import de.renrator.functions.subfunctions.ISO15693_LEGIC;
import de.renrator.functions.subfunctions.LEGIC_FS_LEGIC;
import de.renrator.functions.subfunctions.LEGIC_RF_LEGIC;
import de.renrator.functions.subfunctions.Reader_LEGIC;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.interfaces.RFIDFunctionsInterface;
import de.renrator.protocols.Protocol_LEGIC;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.HelperFunctions;
import de.renrator.utils.ReaderIDInfo;
import de.renrator.utils.ReaderModeInfo;
import de.renrator.utils.ReaderModesEnum;
import de.renrator.utils.TagParameters;

import java.util.ArrayList;

public class RFIDFunctions_LEGIC implements RFIDFunctionsInterface {
	public static Protocol_LEGIC mProtocol_LEGIC = new Protocol_LEGIC();

	private CommunicationInterface commInterface;
	private boolean initialized = false;

	public RFIDFunctions_LEGIC(CommunicationInterface commHandle) {
		commInterface = commHandle;
	}

	/**
	 * Type 0 builds a serial link and 2 a Bluetooth link; any other value leaves commInterface
	 * null, so initialize and terminate do nothing and the connection queries return false. The
	 * global interface type is set to 1356 in every case.
	 */
	public RFIDFunctions_LEGIC(Context context, int connectionType) {
		if (connectionType == 0)
			commInterface = new ANDSER(context);

		if (connectionType == 2)
			commInterface = new ANDBT();

		setInterfaceType(1356);
	}

	@Override
	public void initialize() {
		if (commInterface != null) {
			commInterface.connect(GlobalParameters.mPortName);
			// Set only once connect returns; isConnected and isConnecting report false until then.
			initialized = true;
		}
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
	public void setPortName(String port) {
		GlobalParameters.mPortName = port;
	}
	
	@Override
	public String getPortName() {
		return GlobalParameters.mPortName;
	}

	@Override
	public void setTimeout(int timeout) {
		GlobalParameters.mFunctionsTimeout = timeout;
	}

	@Override
	public int getTimeout() {
		return GlobalParameters.mFunctionsTimeout;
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
		// Returns null when identify finds no tag in time or throws, and the exception is only
		// printed; a found tag yields its UID as text followed by the parameters for the tag type
		// identify just stored.
		String out = null;
		byte[] tmp = null;

		try {
			tmp = identify();
		} catch (MssException e) {
			e.printStackTrace();
		}

		if (tmp != null) {
			TagParameters tParams = new TagParameters(GlobalParameters.mTagType);
			out = "UID: " + HelperFunctions.bytesToStr(tmp) + "\n\n" + tParams.toString();
		}

		return out;
	}

	@Override
	public int getTagMaxLength() {
		// Reads the tag type stored by the last successful identify, so call identify first.
		TagParameters tParams = new TagParameters(GlobalParameters.mTagType);
		return tParams._imaxlength;
	}

	@Override
	public ReaderIDInfo readReaderID() {
		try {
			return Reader_LEGIC.readReaderID(commInterface);
		} catch (MssException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public byte[] identify() throws MssException {
		// Rejected before any reader traffic when the shared interface type holds 868, the value
		// this class reports as UHF.
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in LEGIC Protocol");

		long startTime = System.currentTimeMillis();
		long nowTime;
		byte[] resCode = null;
		ArrayList<byte[]> tmpCodes = new ArrayList<byte[]>();

		// resetLEGIC records an empty LEGIC query, so the next non-LEGIC query first sends
		// setApplState(2); resetOthers does the reverse. Example with mask bits 1 and 0x40: pass
		// one queries ISO15693 without a reset, resets before LEGIC, then sets resetLEGIC; pass
		// two resets before ISO15693.
		boolean resetLEGIC = false;
		boolean resetOthers = false;

		// A do-while, so one pass over the enabled systems runs even with a timeout of zero;
		// nowTime is taken at the start of a pass, so the last pass can finish after the deadline.
		do {
			nowTime = System.currentTimeMillis();
			// A block is reached only when every enabled block before it found nothing, so get(0)
			// is always the first UID from the current system.
			tmpCodes.clear();

			// if ISO15693 in Mask was set:
			if ((GlobalParameters.mSystemMask & 1L) != 0 || (GlobalParameters.mSystemMask & 0x10000000L) != 0) {
				if (resetLEGIC) {
					Reader_LEGIC.setApplState(commInterface, (byte) 2);
					resetLEGIC = false;
				}
				tmpCodes.addAll(ISO15693_LEGIC.readUIDs(commInterface));

				if (!tmpCodes.isEmpty())
					resCode = tmpCodes.get(0);

				if (resCode != null) {
					// Only here is the tag type derived from the UID; the other systems store a
					// fixed code.
					GlobalParameters.mTagType = TagParameters.identifyTagISOType(resCode, false);
					break;
				}

				resetOthers = true;
			}

			// if ISO14443A in Mask was set:
			if ((GlobalParameters.mSystemMask & 0x100L) != 0) {
				if (resetLEGIC) {
					Reader_LEGIC.setApplState(commInterface, (byte) 2);
					resetLEGIC = false;
				}
				tmpCodes.addAll(ISO14443A_LEGIC.readUIDs(commInterface));

				if (!tmpCodes.isEmpty())
					resCode = tmpCodes.get(0);

				if (resCode != null) {
					GlobalParameters.mTagType = 247;
					break;
				}

				resetOthers = true;
			}

			// if ISO14443B in Mask was set:
			if ((GlobalParameters.mSystemMask & 0x800L) != 0) {
				if (resetLEGIC) {
					Reader_LEGIC.setApplState(commInterface, (byte) 2);
					resetLEGIC = false;
				}
				tmpCodes.addAll(ISO14443B_LEGIC.readUIDs(commInterface));

				if (!tmpCodes.isEmpty())
					resCode = tmpCodes.get(0);

				if (resCode != null) {
					GlobalParameters.mTagType = 250;
					break;
				}

				resetOthers = true;
			}

			// if LEGIC in Mask was set:
			if ((GlobalParameters.mSystemMask & 0x40L) != 0) {
				if (resetOthers) {
					Reader_LEGIC.setApplState(commInterface, (byte) 2);
					resetOthers = false;
				}
				tmpCodes.addAll(LEGIC_RF_LEGIC.readUIDs(commInterface));

				if (!tmpCodes.isEmpty())
					resCode = tmpCodes.get(0);

				if (resCode != null) {
					GlobalParameters.mTagType = 244;
					break;
				}

				resetLEGIC = true;
			}
		} while ((nowTime - startTime) < GlobalParameters.mFunctionsTimeout);

		// Runs after both a break and a timeout; an exception from a query skips it.
		Reader_LEGIC.setApplState(commInterface, (byte) 2);

		return resCode;
	}

	@Override
	public byte[] readBytes(byte[] uid, int offset, int length) throws MssException {
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in LEGIC Protocol");

		byte[] data;
		long startTime = System.currentTimeMillis();
		long nowTime;

		// Example: timeout 1000 ms and length 16 give 1000 + (16/4)*100 = 1400 ms; integer
		// division adds nothing for lengths below 4.
		int timeout = (int) (GlobalParameters.mFunctionsTimeout + (length / 4) * 100);

		// On each pass LEGIC_FS is tried before ISO15693, and a null from either means try again;
		// with neither mask bit set the loop runs until the deadline and returns null.
		do {
			nowTime = System.currentTimeMillis();

			// first try LEGIC_FS if enabled in mask:
			if ((GlobalParameters.mSystemMask & 0x40000000L) != 0) {
				data = LEGIC_FS_LEGIC.readBytes(commInterface, uid, offset, length);

				if (data != null)
					return data;
			}

			// now read ISO15693 tags if enabled in mask:
			if ((GlobalParameters.mSystemMask & 1L) != 0 || (GlobalParameters.mSystemMask & 0x10000000L) != 0) {
				data = ISO15693_LEGIC.readBytes(commInterface, uid, offset, length);

				if (data != null)
					return data;
			}

		} while (nowTime < startTime + timeout);

		return null;
	}

	@Override
	public boolean writeBytes(byte[] uid, int offset, byte[] datain, boolean isLastpage) throws MssException {
		if (GlobalParameters.mInterfaceType == 868)
			throw new WrongParameterException("UHF not supported in LEGIC Protocol");

		long startTime = System.currentTimeMillis();
		long nowTime;

		boolean ret;
		// datain must be non-null; its length scales the limit as in readBytes, and isLastpage
		// reaches only the ISO15693 write.
		int timeout = (int) (GlobalParameters.mFunctionsTimeout + (datain.length / 4) * 100);

		do {
			nowTime = System.currentTimeMillis();

			// first try LEGIC_FS if enabled in mask:
			if ((GlobalParameters.mSystemMask & 0x40000000L) != 0) {
				ret = LEGIC_FS_LEGIC.writeBytes(commInterface, uid, offset, datain);

				if (ret)
					return true;
			}

			// now write ISO15693 tags if enabled in mask:
			if ((GlobalParameters.mSystemMask & 1L) != 0 || (GlobalParameters.mSystemMask & 0x10000000L) != 0) {
				ret = ISO15693_LEGIC.writeBytes(commInterface, uid, offset, datain, isLastpage);

				if (ret)
					return true;
			}

		} while (nowTime < startTime + timeout);

		return false;
	}

	// **************** special LEGIC-function ****************

	@Override
	public TELIDSensorInfo getSensorData(int offset) throws MssException {
		// The methods from here on return fixed values: no sensor data, mode 0 with no script,
		// false for setting modes and auto-off, null output, and protocol code 4098 that
		// setProtocolType leaves unchanged.
		return null;
	}

	@Override
	public ReaderModeInfo getReaderMode() throws MssException {
		ReaderModeInfo rInfo = new ReaderModeInfo((byte) 0x00, null);
		return rInfo;
	}

	@Override
	public boolean setReaderMode(ReaderModesEnum mode) throws MssException {
		return false;
	}

	@Override
	public int getProtocolType() {
		return 4098;
	}

	@Override
	public void setProtocolType(int mode) {

	}

	@Override
	public byte[] receiveOutputData() throws MssException {
		return null;
	}

	@Override

	public byte[] receiveOutputData(boolean clear_inBuffer) throws MssException {
		return null;
	}

	@Override
	public boolean setAutoOff(int delayTime) {
		return false;
	}
}
