/*
 * Stand-in for a renrator RFID reader (a device, not rebuilt) at the far end of ANDSER / ANDBT. It
 * keeps the transponders in its field (ISO15693 and ISO14443A tags with UID and blocks, UHF tags
 * with EPC, memory banks and a TELID temperature sensor) and answers the library's frames from
 * them: Protocol_3000 and Protocol_2000 (0x01 frames), Protocol_v4 (0x02 frames) and Protocol_LEGIC
 * (length-first frames, ISO15693 commands through the envelope command). A frame with a bad
 * checksum gets no answer. Result codes: 0 ok, 0x24 no tag, 0x01 unknown command, 0x02 wrong
 * parameter, 0x03 block locked.
 */
package de.renrator.communication;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReaderStandIn {

	public static final int ISO15693 = 1;
	public static final int ISO14443A = 2;
	public static final int UHF = 3;

	static final int RES_OK = 0x00;
	static final int RES_UNKNOWN_COMMAND = 0x01;
	static final int RES_WRONG_PARAMETER = 0x02;
	static final int RES_LOCKED = 0x03;
	static final int RES_NO_TAG = 0x24;

	/** One transponder in the reader's field. */
	public static class Transponder {
		public final int mSystem;
		/** UID as the library reports it (ISO15693: least significant byte first), or the EPC. */
		public final byte[] mUID;
		public final int mBlockSize;
		/** HF: the tag's blocks, one after the other. UHF: banks 0 to 3. */
		public final byte[][] mMemory;
		public final boolean[] mLocked;
		/** TELID sensor type 1 to 4 (0: none) and the temperature it measures. */
		public int mSensorType = 0;
		public double mTemperature = 0;

		public Transponder(int system, byte[] uid, int blockSize, int blockCount) {
			mSystem = system;
			mUID = uid.clone();
			mBlockSize = blockSize;
			if (system == UHF) {
				byte[] epcBank = new byte[4 + uid.length];
				epcBank[2] = (byte) ((uid.length / 2) << 3); // PC word: EPC length in words
				System.arraycopy(uid, 0, epcBank, 4, uid.length);
				mMemory = new byte[][]{new byte[8], epcBank, new byte[12], new byte[blockSize * blockCount]};
				mLocked = new boolean[0];
			} else {
				mMemory = new byte[][]{new byte[blockSize * blockCount]};
				mLocked = new boolean[blockCount];
			}
		}

		public byte[] getBlock(int block) {
			return Arrays.copyOfRange(mMemory[0], block * mBlockSize, (block + 1) * mBlockSize);
		}
	}

	private static final ReaderStandIn sDevice = new ReaderStandIn();

	public final List<Transponder> mField = new ArrayList<Transponder>();
	private final List<Transponder> mLastSearch = new ArrayList<Transponder>();
	private Transponder mSelected = null;
	private int mApplState = 0;

	public static ReaderStandIn get() {
		return sDevice;
	}

	public synchronized void reset() {
		mField.clear();
		mLastSearch.clear();
		mSelected = null;
	}

	public synchronized Transponder add(Transponder t) {
		mField.add(t);
		return t;
	}

	synchronized byte[] answer(byte[] f) {
		if (f.length >= 7 && f[0] == 0x02 && crcOk(f, false))
			return answerV4(f);
		if (f.length >= 5 && f[0] == 0x01 && crcOk(f, false) && (f[2] & 0xFF) == f.length - 5)
			return frame3000(answer3000(f[1] & 0xFF, Arrays.copyOfRange(f, 3, f.length - 2)), false);
		if (f.length >= 4 && f[0] == 0x01 && sum(f, f.length - 1) == f[f.length - 1])
			return frame3000(answer3000(f[1] & 0xFF, Arrays.copyOfRange(f, 3, f.length - 1)), true);
		if (f.length >= 4 && (f[0] & 0xFF) == f.length - 1 && crcOk(f, true))
			return answerLegic(f[1], Arrays.copyOfRange(f, 2, f.length - 2));
		return null;
	}

	// ---------------------------------------------------------------- 3000 / 2000

	private Transponder first(int system) {
		for (Transponder t : mField)
			if (t.mSystem == system)
				return t;
		return null;
	}

	/** Returns the result byte followed by the answer data. */
	private byte[] answer3000(int cmd, byte[] body) {
		switch (cmd) {
			case 0x21: // set option
				return result(RES_OK, null);
			case 0x20: // ISO15693 inventory
			case 0xC8: { // ISO14443A inventory
				Transponder t = first(cmd == 0x20 ? ISO15693 : ISO14443A);
				return t == null ? result(RES_NO_TAG, null) : result(RES_OK, t.mUID);
			}
			case 0x41: // ISO15693 read block
			case 0x61: // ISO15693 write block
			case 0x62: // ISO15693 lock block
				return blockCommand(first(ISO15693), cmd, body);
			case 0xC9: { // ISO14443A read: four pages from the given one, wrapping at the end
				Transponder t = first(ISO14443A);
				if (t == null)
					return result(RES_NO_TAG, null);
				int pages = t.mLocked.length;
				if (body.length != 1 || (body[0] & 0xFF) >= pages)
					return result(RES_WRONG_PARAMETER, null);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < 4; i++)
					out.write(t.getBlock(((body[0] & 0xFF) + i) % pages), 0, t.mBlockSize);
				return result(RES_OK, out.toByteArray());
			}
			case 0xCA: // ISO14443A write page
				return blockCommand(first(ISO14443A), 0x61, body);
			default:
				return result(RES_UNKNOWN_COMMAND, null);
		}
	}

	/** Read (0x41), write (0x61) or lock (0x62) one block; body is the block number, then data. */
	private byte[] blockCommand(Transponder t, int cmd, byte[] body) {
		if (t == null)
			return result(RES_NO_TAG, null);
		int block = body.length > 0 ? body[0] & 0xFF : -1;
		if (block < 0 || block >= t.mLocked.length)
			return result(RES_WRONG_PARAMETER, null);
		if (cmd == 0x41)
			return result(RES_OK, t.getBlock(block));
		if (t.mLocked[block])
			return result(RES_LOCKED, null);
		if (cmd == 0x62) {
			t.mLocked[block] = true;
			return result(RES_OK, null);
		}
		if (body.length != 1 + t.mBlockSize)
			return result(RES_WRONG_PARAMETER, null);
		System.arraycopy(body, 1, t.mMemory[0], block * t.mBlockSize, t.mBlockSize);
		return result(RES_OK, null);
	}

	private static byte[] frame3000(byte[] resultAndData, boolean additiveChecksum) {
		int n = resultAndData.length - 1;
		byte[] f = new byte[n + (additiveChecksum ? 4 : 5)];
		f[0] = 0x01;
		f[1] = resultAndData[0];
		f[2] = (byte) n;
		System.arraycopy(resultAndData, 1, f, 3, n);
		if (additiveChecksum)
			f[f.length - 1] = sum(f, f.length - 1);
		else
			putCrc(f, f.length - 2, false);
		return f;
	}

	// ---------------------------------------------------------------- v4

	private byte[] answerV4(byte[] f) {
		byte[] body = Arrays.copyOfRange(f, 5, f.length - 2);
		byte[] res = (f[4] == 0x30 && body.length >= 2) ? answerUhf(body[0] & 0xFF, Arrays.copyOfRange(body, 2, body.length))
				: result(RES_UNKNOWN_COMMAND, null);
		byte[] a = new byte[res.length + 6];
		a[0] = 0x02;
		a[1] = f[1];
		a[2] = (byte) ((res.length + 2) >> 8);
		a[3] = (byte) (res.length + 2);
		System.arraycopy(res, 0, a, 4, res.length);
		putCrc(a, a.length - 2, false);
		return a;
	}

	private Transponder uhfTag(byte[] epc) {
		for (Transponder t : mField)
			if (t.mSystem == UHF && Arrays.equals(t.mUID, epc))
				return t;
		return null;
	}

	private byte[] answerUhf(int sub, byte[] p) {
		switch (sub) {
			case 0x10: { // inventory
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int count = 0;
				for (Transponder t : mField) {
					if (t.mSystem != UHF)
						continue;
					out.write(t.mUID.length);
					out.write(t.mUID, 0, t.mUID.length);
					count++;
				}
				if (count == 0)
					return result(RES_NO_TAG, null);
				byte[] list = out.toByteArray();
				byte[] data = new byte[list.length + 1];
				data[0] = (byte) count;
				System.arraycopy(list, 0, data, 1, list.length);
				return result(RES_OK, data);
			}
			case 0x12: // read words: 01, bank, address (3 bytes), word count, EPC
			case 0x14: { // write word: 00, bank, address (3 bytes), 2 data bytes, EPC
				int fixed = sub == 0x12 ? 6 : 7;
				if (p.length < fixed)
					return result(RES_WRONG_PARAMETER, null);
				Transponder t = uhfTag(Arrays.copyOfRange(p, fixed, p.length));
				if (t == null)
					return result(RES_NO_TAG, null);
				int bank = p[1] & 0xFF;
				int start = (((p[2] & 0xFF) << 16) | ((p[3] & 0xFF) << 8) | (p[4] & 0xFF)) * 2;
				int len = sub == 0x12 ? (p[5] & 0xFF) * 2 : 2;
				if (bank > 3 || start + len > t.mMemory[bank].length)
					return result(RES_WRONG_PARAMETER, null);
				if (sub == 0x12)
					return result(RES_OK, Arrays.copyOfRange(t.mMemory[bank], start, start + len));
				System.arraycopy(p, 5, t.mMemory[bank], start, 2);
				return result(RES_OK, null);
			}
			case 0xB0: { // read temperature: 01, sensor type [, 00], EPC
				int fixed = (p.length > 1 && (p[1] == 2 || p[1] == 4)) ? 3 : 2;
				Transponder t = p.length < fixed ? null : uhfTag(Arrays.copyOfRange(p, fixed, p.length));
				if (t == null || t.mSensorType != p[1])
					return result(RES_NO_TAG, null);
				int raw = sensorRaw(t.mSensorType, t.mTemperature);
				return result(RES_OK, new byte[]{(byte) (raw >> 8), (byte) raw});
			}
			default:
				return result(RES_UNKNOWN_COMMAND, null);
		}
	}

	/** The raw 16-bit word a TELID sensor of the given type reports for a temperature. */
	private static int sensorRaw(int type, double temperature) {
		switch (type) {
			case 1: // quarter degrees, 9-bit two's complement
				return (int) Math.round(temperature * 4) & 0x1FF;
			case 2: // 10-bit linear, 0.18 degrees per step from -89.3
				return (int) Math.round((temperature + 89.3) / 0.18) & 0x3FF;
			case 3: // standard: 12-bit two's complement in 1/16 degrees, bits 15..4
				return ((int) Math.round(temperature * 16) & 0xFFF) << 4;
			default: // extended: 13-bit two's complement in 1/16 degrees, bits 15..3, bit 0 set
				return (((int) Math.round(temperature * 16) & 0x1FFF) << 3) | 1;
		}
	}

	// ---------------------------------------------------------------- LEGIC

	private byte[] answerLegic(byte cmd, byte[] body) {
		byte[] res;
		switch (cmd) {
			case 0: // application state
				mApplState = body.length > 0 ? body[0] : mApplState;
				res = result(RES_OK, new byte[]{(byte) mApplState});
				break;
			case 1: { // search transponders: mode 1 ISO15693 (UID sent most significant byte first), 2 ISO14443A
				int mode = body.length > 0 ? body[0] : 0;
				mLastSearch.clear();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(0);
				for (Transponder t : mField) {
					if ((mode == 1 && t.mSystem == ISO15693) || (mode == 2 && t.mSystem == ISO14443A)) {
						byte[] uid = t.mUID.clone();
						if (mode == 1)
							for (int i = 0; i < uid.length / 2; i++) {
								byte b = uid[i];
								uid[i] = uid[uid.length - 1 - i];
								uid[uid.length - 1 - i] = b;
							}
						out.write(uid.length);
						out.write(uid, 0, uid.length);
						mLastSearch.add(t);
					}
				}
				byte[] data = out.toByteArray();
				data[0] = (byte) mLastSearch.size();
				res = result(RES_OK, data);
				break;
			}
			case 2: { // select transponder: access mode, index from the last search, 2 more bytes
				int idx = body.length == 4 ? body[1] : -1;
				mSelected = idx >= 0 && idx < mLastSearch.size() ? mLastSearch.get(idx) : null;
				res = result(mSelected != null ? RES_OK : RES_NO_TAG, null);
				break;
			}
			case 8: // envelope: length, then an ISO15693 telegram for the selected transponder
				if (body.length < 6 || (body[0] & 0xFF) != body.length - 1)
					res = result(RES_WRONG_PARAMETER, null);
				else if (mSelected == null || mSelected.mSystem != ISO15693 || !isoCrcOk(Arrays.copyOfRange(body, 1, body.length)))
					res = result(RES_NO_TAG, null);
				else
					res = result(RES_OK, iso15693Telegram(Arrays.copyOfRange(body, 1, body.length)));
				break;
			default:
				res = result(RES_UNKNOWN_COMMAND, null);
		}
		// length, command, result, data, CRC high byte, CRC low byte
		byte[] a = new byte[res.length + 4];
		a[0] = (byte) (a.length - 1);
		a[1] = cmd;
		System.arraycopy(res, 0, a, 2, res.length);
		putCrc(a, a.length - 2, true);
		return a;
	}

	/**
	 * Runs an ISO15693 request (flags, command, [8 UID bytes when the address flag 0x20 is set,]
	 * block [, data], CRC) on the selected tag and returns status byte 0 (the tag answered)
	 * followed by the tag's response (flags, data, CRC). Commands: 0x20 read single block, 0x21
	 * write single block, 0x22 lock block.
	 */
	private byte[] iso15693Telegram(byte[] t) {
		int from = (t[0] & 0x20) != 0 ? 10 : 2;
		int cmd = t.length < from + 3 ? 0 : t[1] == 0x20 ? 0x41 : t[1] == 0x21 ? 0x61 : t[1] == 0x22 ? 0x62 : 0;
		byte[] r = cmd == 0 ? result(RES_UNKNOWN_COMMAND, null)
				: blockCommand(mSelected, cmd, Arrays.copyOfRange(t, from, t.length - 2));
		// response: status byte 0, then flags 0 and the data, or flags 1 and an error code; then CRC
		byte[] out = r[0] == RES_OK ? new byte[r.length + 3] : new byte[]{0, 1, (byte) (r[0] == RES_LOCKED ? 0x12 : 0x10), 0, 0};
		if (r[0] == RES_OK)
			System.arraycopy(r, 1, out, 2, r.length - 1);
		int crc = ~crc16(Arrays.copyOfRange(out, 1, out.length), out.length - 3) & 0xFFFF;
		out[out.length - 2] = (byte) crc;
		out[out.length - 1] = (byte) (crc >> 8);
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static byte[] result(int res, byte[] data) {
		byte[] r = new byte[1 + (data == null ? 0 : data.length)];
		r[0] = (byte) res;
		if (data != null)
			System.arraycopy(data, 0, r, 1, data.length);
		return r;
	}

	private static int crc16(byte[] f, int len) {
		int crc = 0xFFFF;
		for (int i = 0; i < len; i++) {
			crc ^= f[i] & 0xFF;
			for (int j = 0; j < 8; j++)
				crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
		}
		return crc;
	}

	/** CRC over all but the last two bytes; low byte first, or high byte first for LEGIC. */
	private static boolean crcOk(byte[] f, boolean highFirst) {
		int crc = crc16(f, f.length - 2);
		byte lo = f[highFirst ? f.length - 1 : f.length - 2];
		byte hi = f[highFirst ? f.length - 2 : f.length - 1];
		return lo == (byte) crc && hi == (byte) (crc >> 8);
	}

	private static void putCrc(byte[] f, int at, boolean highFirst) {
		int crc = crc16(f, at);
		f[highFirst ? at + 1 : at] = (byte) crc;
		f[highFirst ? at : at + 1] = (byte) (crc >> 8);
	}

	/** ISO15693 CRC: the same CRC inverted, low byte first. */
	private static boolean isoCrcOk(byte[] t) {
		int crc = ~crc16(t, t.length - 2) & 0xFFFF;
		return t[t.length - 2] == (byte) crc && t[t.length - 1] == (byte) (crc >> 8);
	}

	private static byte sum(byte[] f, int len) {
		byte s = 0;
		for (int i = 0; i < len; i++)
			s += f[i];
		return s;
	}
}
