/*
 * Talks to an RFID reader module over a Communication link using two nested packet formats. The
 * outer frame is 0xFF, payload length, opcode, payload and a two-byte CRC; many operations also
 * carry an inner sub-command packet of a fixed ten-byte prefix, a 16-bit sub-command, data, an
 * additive checksum and 0xBB. Each operation builds its payload, wraps it with Build_ToSubOp_Cmds
 * and Build_ToOp_Cmds, and hands the frame to OptoBth, which writes it, waits in receiveMessage
 * for a reply with matching opcode, valid CRC and zero status, and decodes it into an
 * SLBDataCmdReturn. Register-style settings go through the shared ParamList map, which ParamSet
 * and ParamGet clear, refill with one address and serialize into 60-byte chunks, so those calls
 * must not overlap on one instance. Firmware loaders stream an image in 128-byte flash blocks
 * followed by a checksum command, and the nested tag and metadata classes parse inventory replies,
 * including RevdQuicklyInfo's parser for a stream of reply frames.
 */
package com.zenmelio;

import com.drarilor.inf.Communication;
import com.drarilor.inf.CommunicationException;
import com.honeywell.rfidservice.RfidFirmwareUpdateListener;
import com.honeywell.rfidservice.utils.Log;
import com.norrilin.DataEvent;
import com.norrilin.EventSourceObject;
import com.norrilin.Functional;
import com.norrilin.HardWareDetector;
import com.norrilin.OpFailedException;
import com.norrilin.Region;
import com.tool.log.LogD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds one Communication link and the ParamList scratch map; the no-argument constructor leaves
 * comm null, so comm must be assigned before any method that sends a frame.
 */
public class SLBthReader {
	/**
	 * Start-of-frame byte written at index 0 by both Build_ToOp_Cmds overloads; receiveMessage and
	 * RevdQuicklyInfo resynchronise on this same 0xFF value when reading replies.
	 */
	private byte HeaderCode = (byte) 0xFF;
	/**
	 * Terminator appended by Build_ToSubOp_Cmds after the additive checksum, closing each
	 * sub-command packet.
	 */
	private final byte Subendcode = (byte) 0xBB;
	/**
	 * Scratch map from register address to a string argument: ParamSet, ParamGet and their
	 * _oncemore variants clear it and put exactly one entry before the serializers read it, so an
	 * interleaved call on the same instance would replace the entry mid-operation.
	 */
	private Map<ADDRESS, String> ParamList = new HashMap<ADDRESS, String>();
	private final int maxregister = 10;
	int oncemore = 64;
	int interval = 220;
	/**
	 * Flash block size used by both firmware loaders; a full block gives a WRITEFLASH payload of 1
	 * + 4 + 1 + 128 = 134 bytes.
	 */
	int opbytecount = 128;

	private final byte Cmd_A = (byte) 0xAA;
	/**
	 * Sub-command code used by the antenna, region, frequency, reader-config, protocol and reset
	 * methods. As a short it is negative (-21952), but Build_ToSubOp_Cmds masks it back into the
	 * bytes 0xAA and 0x40.
	 */
	private final short Cmd_B = (short) 0xAA40;
	private final byte Subcmd_get = 0x00;
	private final byte Subcmd_set = 0x01;
	private final int defval = -1515890086;
	public Communication comm;

	/**
	 * Nibble lookup table for the 0x1021 polynomial used by calcCrc: entry k is XORed in when k is
	 * the nibble shifted out of the top of the register, so entry 1 is the polynomial itself.
	 */
	private static int crcTable[] = { 0x0000, 0x1021, 0x2042, 0x3063, 0x4084, 0x50a5, 0x60c6, 0x70e7, 0x8108, 0x9129,
			0xa14a, 0xb16b, 0xc18c, 0xd1ad, 0xe1ce, 0xf1ef };
	/**
	 * Capacity of TAGINFO.EmbededData; MAXEPCBYTESCNT below sizes TAGINFO.EpcId.
	 */
	private static final int MAXEMBDATALEN = 128;
	private static final int MAXEPCBYTESCNT = 62;

	/**
	 * 16-bit register addresses for module parameters; the serializers write value() as two
	 * big-endian bytes ahead of each 4-byte register value, and the multi-register parameters
	 * FREQUENCY, SELECT_FILTER_DATA and BLUE_NAME occupy consecutive addresses starting at their
	 * code.
	 */
	public enum ADDRESS {
		APP_SIGN(0x0400), WORK_MODE(0x0401), TIMEOUT(0x0402), SELECT_OPTION(0x0403), SELECT_ADDRESS(0x0404), SELECT_LENGTH(
				0x0405), SELECT_FILTER_DATA(0x0406), RFU(0x040E), XBUPDA(0x040F), POWER(0x0410), REGION(0x0411), RFU2(
						0x0412), FREQUENCY(0x0413), HIGH_RSSI(0x0445), SESSION(0x0446), TARGET(0x0447), SENDTIME(
								0x0448), Q_VALUE(0x0449), READ_BANK(0x044A), READ_ADDRESS(0x044B), READ_LENGTH(
										0x044C), READ_PASSWORD(0x044D), READ_MODE(0x0450), BLUE_NAME(0x0500);

		int code;

		private ADDRESS(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

		/**
		 * Reverse lookup from a numeric address; it overloads the compiler-generated
		 * valueOf(String) and returns null for any code not listed, which makes a switch on the
		 * result, as in SLBDataCmdReturn.GetValue, throw NullPointerException.
		 */
		public static ADDRESS valueOf(int code) {
			switch (code) {
			case 0x0400:
				return ADDRESS.APP_SIGN;
			case 0x0401:
				return ADDRESS.WORK_MODE;
			case 0x0402:
				return ADDRESS.TIMEOUT;
			case 0x0403:
				return ADDRESS.SELECT_OPTION;
			case 0x0404:
				return ADDRESS.SELECT_ADDRESS;
			case 0x0405:
				return ADDRESS.SELECT_LENGTH;
			case 0x0406:
				return ADDRESS.SELECT_FILTER_DATA;
			case 0x040E:
				return ADDRESS.RFU;
			case 0x040F:
				return ADDRESS.XBUPDA;
			case 0x0410:
				return ADDRESS.POWER;
			case 0x0411:
				return ADDRESS.REGION;
			case 0x0412:
				return ADDRESS.RFU2;
			case 0x0413:
				return ADDRESS.FREQUENCY;
			case 0x0445:
				return ADDRESS.HIGH_RSSI;
			case 0x0446:
				return ADDRESS.SESSION;
			case 0x0447:
				return ADDRESS.TARGET;
			case 0x0448:
				return ADDRESS.SENDTIME;
			case 0x0449:
				return ADDRESS.Q_VALUE;
			case 0x044A:
				return ADDRESS.READ_BANK;
			case 0x044B:
				return ADDRESS.READ_ADDRESS;
			case 0x044C:
				return ADDRESS.READ_LENGTH;
			case 0x044D:
				return ADDRESS.READ_PASSWORD;
			case 0x0450:
				return ADDRESS.READ_MODE;
			case 0x0500:
				return ADDRESS.BLUE_NAME;
			default:
				return null;
			}
		}

	}

	/**
	 * Additive checksum of the sub-command bytes: signed byte values are summed and only the low 8
	 * bits kept, which equals the unsigned sum modulo 256. For example 0xAA, 0x03, 0x04, 0x10 sum
	 * to 193, giving 0xC1. A null element throws on unboxing.
	 */
	private Byte GetSubcrc(Byte[] sdata) {
		int subcrc = 0;
		for (int i = 0; i < sdata.length; i++) {
			subcrc += sdata[i];
		}
		return (byte) (subcrc & 0x000000ff);
	}

	/**
	 * Computes the outer-frame CRC for an array laid out as header, length, opcode, payload and
	 * two empty CRC slots: the length and opcode bytes are fed first, then the payload bytes
	 * data[3] through data[length - 3] when the length byte is non-zero. The register starts at
	 * 0xFFFF and the result comes back high byte first, ready for the last two slots.
	 */
	private byte[] calcCRC(byte[] data) {
		byte[] sendbyte = new byte[2];

		short crc = (short) 0xFFFF;
		crc = calcCRC8(crc, data[1]);
		crc = calcCRC8(crc, data[2]);
		if (data[1] != 0) {
			for (int i = 0; i < data.length - 5; i++) {
				crc = calcCRC8(crc, data[i + 3]);
			}
		}
		sendbyte[0] = (byte) (((crc) & 0xFF00) >> 8);
		sendbyte[1] = (byte) ((crc) & 0x00FF);
		return sendbyte;
	}

	private byte[] calcReturnCRC(byte[] data) {
		byte[] sendbyte = new byte[2];

		short crc = (short) 0xFFFF;
		crc = calcCRC8(crc, data[1]);
		crc = calcCRC8(crc, data[2]);
		for (int i = 0; i < data.length - 3; i++) {
			crc = calcCRC8(crc, data[i + 3]);
		}
		sendbyte[0] = (byte) (((crc) & 0xFF00) >> 8);
		sendbyte[1] = (byte) ((crc) & 0x00FF);
		return sendbyte;
	}

	/**
	 * Advances the CRC register by one data byte, one bit at a time, most significant data bit
	 * first: each step records the register's top bit, shifts left, adds in the next data bit, and
	 * XORs in 0x1021 when the recorded bit was set.
	 */
	private short calcCRC8(short crc, byte data) {

		byte[] revSB = new byte[2];
		boolean[] isSB = new boolean[16];
		boolean common;
		// Mask selecting the current data bit; it walks 0x80, 0x40 and so on down to 0x01 over the
		// eight steps.
		byte responseByte = (byte) 0x80;
		for (int j = 0; j < 8; j++) {
			revSB[0] = (byte) (((crc) & 0xFF00) >> 8);
			revSB[1] = (byte) ((crc) & 0x00FF);

			// Unpacks the high byte into isSB[0..7] and the low byte into isSB[8..15], bit 0
			// first.
			for (int m = 0; m < 8; m++) {
				if (((revSB[0] >> m) & 1) == 1) {
					isSB[m] = true;
				} else {
					isSB[m] = false;
				}
			}

			for (int m = 8; m < 16; m++) {
				if (((revSB[1] >> (m - 8)) & 1) == 1) {
					isSB[m] = true;
				} else {
					isSB[m] = false;
				}
			}

			// Mirroring isSB[0..7] moves bit 7 of the high byte, which is the register's bit 15,
			// into isSB[0], the flag read below as the feedback bit.
			for (int m = 0; m <= 3; m++) {
				common = isSB[m];
				isSB[m] = isSB[(7 - m)];
				isSB[(7 - m)] = common;
			}

			for (int n = 8; n <= 11; n++) {
				common = isSB[n];
				isSB[n] = isSB[(23 - n)];
				isSB[(23 - n)] = common;
			}

			byte first = (byte) (isSB[0] ? 1 : 0);
			// The top bit must be captured before this shift discards it; the shift then frees bit
			// 0 for the incoming data bit.
			crc <<= 1;
			if ((byte) (data & responseByte) != 0) {
				crc += 1;
			}

			if (first != 0) {
				crc = (short) (crc ^ 0x1021);
			}
			// responseByte is a signed byte, so >> copies the sign bit: 0x80 becomes 0xC0 after
			// the shift, and masking with 0x7F turns it into the intended 0x40.
			responseByte >>= 1;
			responseByte &= 0x7F;
		}

		return crc;
	}

	/**
	 * Fixed ten-byte prefix placed at the start of each sub-command packet by Build_ToSubOp_Cmds;
	 * RevdQuicklyInfo recognises echoed sub-command replies by comparing incoming bytes with the
	 * first four of these values.
	 */
	private Byte[] getMTbytes() {
		Byte[] MT = new Byte[10];
		MT[0] = 0x4d;
		MT[1] = 0x6f;
		MT[2] = 0x64;
		MT[3] = 0x75;
		MT[4] = 0x6c;
		MT[5] = 0x65;
		MT[6] = 0x74;
		MT[7] = 0x65;
		MT[8] = 0x63;
		MT[9] = 0x68;
		return MT;
	}

	public SLBthReader() {

	}

	/**
	 * Stores the link used by every send and receive; nothing is sent here.
	 */
	public SLBthReader(Communication c) {
		comm = c;
	}

	/**
	 * Table-driven CRC over buf[start, start + len), starting from 0xFFFF and consuming each byte
	 * high nibble first; each step shifts the register left by four, ORs the nibble in and XORs
	 * the table entry chosen by the nibble shifted out. receiveMessage and CrcCheck apply it to
	 * the span from the length byte through the last payload byte.
	 */
	private static short calcCrc(byte[] buf, int start, int len) {
		int crc = 0xffff;

		for (int i = start; i < start + len; i++) {
			// The & 0xf after >> 4 removes the sign extension of negative bytes, so 0xA5
			// contributes the nibbles 0xA and 0x5.
			crc = (((crc << 4) | ((buf[i] >> 4) & 0xf)) ^ crcTable[crc >> 12]) & 0xffff;
			crc = (((crc << 4) | ((buf[i] >> 0) & 0xf)) ^ crcTable[crc >> 12]) & 0xffff;
		}
		return (short) crc;
	}

	/**
	 * Reads exactly two bytes as a big-endian short, for example {0x01, 0x20} gives 288; values
	 * with the top bit set come back negative, and any other array length throws.
	 */
	private short ReverseToShort(byte[] v) throws Exception {
		if (v.length != 2) {
			throw new Exception("ReverseToShort");
		}
		return (short) (((v[0] << 8) & 0x0000FF00) | (v[1] & 0x000000FF));
	}

	/**
	 * Reads one to four bytes as a big-endian unsigned value, masking each shifted byte so sign
	 * extension cannot leak into higher bits; the 3-byte frequency {0x0D, 0xBB, 0xA0} gives
	 * 0x0DBBA0 = 900000. A 4-byte input with the top bit set yields a negative int.
	 */
	private int ReverseToInt(byte[] v) throws Exception {
		if (v.length > 4 || v.length < 1) {
			throw new Exception("ReverseToInt");
		}

		int result = 0;

		for (int i = 0; i < v.length; i++) {
			result = ((v[i] << ((v.length - i - 1) * 8)) & (0x000000FF << ((v.length - i - 1) * 8))) | result;
		}
		return result;
	}

	/**
	 * Big-endian conversion of exactly four bytes; ResetSettings uses it to rebuild a value from
	 * two reply bytes preceded by two zeros.
	 */
	private int BytesToInt(byte[] sdata) throws Exception {
		if (sdata.length != 4) {
			throw new Exception("BytesToInt");
		}
		int result = ((sdata[0] << 24) & 0xFF000000) | ((sdata[1] << 16) & 0x00FF0000) | ((sdata[2] << 8) & 0x0000FF00)
				| ((sdata[3]) & 0x000000FF);
		return result;
	}

	/**
	 * Same conversion starting at index; throws unless four bytes are available from there, as
	 * when SLBTagsInvenInfo reads its 32-bit read address.
	 */
	private int BytesToInt(byte[] sdata, int index) throws Exception {
		if (sdata.length < index + 4) {
			throw new Exception("BytesToInt");
		}
		int result = ((sdata[index + 0] << 24) & 0xFF000000) | ((sdata[index + 1] << 16) & 0x00FF0000)
				| ((sdata[index + 2] << 8) & 0x0000FF00) | ((sdata[index + 3]) & 0x000000FF);
		return result;
	}

	/**
	 * Unboxes a Byte list into a primitive array in iteration order; a null element throws
	 * NullPointerException.
	 */
	public static byte[] CollectionTobyteArray(List<Byte> mbytedata) {
		Iterator<Byte> it = mbytedata.iterator();
		byte[] bbb = new byte[mbytedata.size()];
		int i = 0;
		while (it.hasNext()) {
			bbb[i] = it.next();
			i++;
		}
		return bbb;
	}

	/**
	 * Parses pairs of hex digits into bytes; an odd-length string drops its last character ("ABC"
	 * gives {0xAB}), and any pair Integer.parseInt rejects is reported as "Data Format error".
	 */
	public final byte[] hexstr_Bytes(String str) throws Exception {
		int len = str.length() / 2;
		byte[] hexbytes = new byte[len];
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			try {
				hexbytes[i] = (byte) (Integer.parseInt(str.substring(pos, pos + 2), 16));
			} catch (Exception ex) {
				throw new Exception("Data Format error");
			}
		}
		return hexbytes;
	}

	/**
	 * Formats bytes as uppercase hex, two characters each: {0x0A, 0xFF} gives "0AFF". Masking with
	 * 0xFF keeps negative bytes from printing as eight-digit values.
	 */
	public final String bytes_Hexstr(byte[] b) {
		StringBuffer result = new StringBuffer(b.length);
		String hex;

		for (int i = 0; i < b.length; i++) {
			hex = Integer.toHexString(b[i] & 0x000000FF);
			// Integer.toHexString returns a single digit below 0x10, so a leading zero keeps each
			// byte two characters wide.
			if (hex.length() < 2) {
				result.append(0);
			}
			result.append(hex.toUpperCase());
		}
		return result.toString();
	}

	/**
	 * Formats len bytes starting at offset; it returns an empty string when len exceeds the whole
	 * array, while a range that starts late and runs past the end throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final String bytes_Hexstr(byte[] b, int offset, int len) {
		StringBuffer result = new StringBuffer(len);
		String hex;
		if (len > b.length) {
			return "";
		}
		for (int i = offset; i < (offset + len); i++) {
			hex = Integer.toHexString(b[i] & 0x000000FF);
			if (hex.length() < 2) {
				result.append(0);
			}
			result.append(hex.toUpperCase());
		}
		return result.toString();
	}

	/**
	 * Serializes the ParamList entries into register records of a 2-byte address plus a 4-byte
	 * big-endian value, then cuts the stream into 60-byte pieces for OEM_WRITE. The handled cases
	 * emit whole 6-byte records, so a full piece holds ten of them without splitting one. Numeric
	 * arguments go through Integer.parseInt and throw NumberFormatException on bad text.
	 */
	private List<Byte[]> GetParamlistWriteBytes() throws Exception {
		List<Byte[]> msgs = new ArrayList<Byte[]>();
		List<Byte> plist = new ArrayList<Byte>();

		if (this.ParamList.size() > 0) {
			for (java.util.Map.Entry<ADDRESS, String> entry : ParamList.entrySet()) {
				ADDRESS addr = entry.getKey();
				String sdata = ParamList.get(addr);

				// The address bytes go in before the switch, so the first record of a multi-record
				// parameter uses the parameter's own address.
				plist.add((byte) ((addr.value() & 0x0000FF00) >> 8));
				plist.add((byte) ((addr.value() & 0x000000FF)));
				switch (addr) {
				case BLUE_NAME: {
					// The first BLUE_NAME record carries 0xA5A5 in its top half and the name
					// length in its low half: a 7-character name gives A5 A5 00 07.
					byte[] len = IntToByteArray(0xA5A50000 | sdata.length());
					for (int i = 0; i < len.length; i++) {
						plist.add(len[i]);
					}
					// Only the first 16 characters fit in the four following registers.
					if (sdata.length() > 16) {
						sdata = sdata.substring(0, 16);
					}
					// Pads to a multiple of four by repeating the name's own leading characters:
					// "ABCDEFG" becomes "ABCDEFGA".
					if (sdata.length() % 4 != 0) {
						sdata = sdata + sdata.substring(0, 4 - sdata.length() % 4);
					}
					// Each group of four characters becomes one record at 0x0501, 0x0502 and so
					// on; the hex-string round trip just yields the low 8 bits of each char.
					for (int i = 0; i < sdata.length() / 4; i++) {
						plist.add((byte) ((addr.value() + 1 + i & 0x0000FF00) >> 8));
						plist.add((byte) ((addr.value() + 1 + i & 0x000000FF)));
						for (int j = 0; j < 4; j++) {
							plist.add(
									(byte) Integer.parseInt(Integer.toHexString(sdata.charAt(i * 4 + j) & 0xFF),
											16));
						}
					}
				}
					break;
				case FREQUENCY:
					// Accepts a comma- or space-separated list of decimal frequencies and writes
					// 50 records. The first value gets 0xA5 in its top byte as a presence marker,
					// so only 24 bits survive: 902750 = 0x000DC65E is sent as A5 0D C6 5E. Fifty
					// records make 300 bytes, or five chunks.
					String[] freqs = sdata.contains(",") ? sdata.split(",") : sdata.split(" ");
					byte[] value = IntToByteArray(Integer.parseInt(freqs[0]));
					value[0] = (byte) 0xa5;
					for (int i = 0; i < value.length; i++) {
						plist.add(value[i]);
					}

					// i runs from 1 to 49, so the last address is 0x0413 + 49 = 0x0444, just below
					// HIGH_RSSI; slots past the list are sent as zero without the marker, and
					// non-zero ones get it.
					for (int i = 1; i < 50; i++) {
						plist.add((byte) ((addr.value() + i & 0x0000FF00) >> 8));
						plist.add((byte) ((addr.value() + i & 0x000000FF)));
						int temp = 0;
						if (i < freqs.length) {
							temp = Integer.parseInt(freqs[i]);
						}

						byte[] v = IntToByteArray(temp);
						if (temp != 0) {
							v[0] = (byte) 0xa5;
						}
						for (int h = 0; h < v.length; h++) {
							plist.add(v[h]);
						}
					}

					break;
				// Right-pads the hex string with '0' to whole 4-byte words, so "ABC" becomes
				// "ABC00000", sent as AB C0 00 00. The first word uses the address added before
				// the switch and each later word is given address 0x0407.
				case SELECT_FILTER_DATA:
					if (sdata.length() % 8 != 0) {
						int len = 8 - sdata.length() % 8;
						for (int m = 0; m < len; m++) {
							sdata = sdata + "0";
						}
					}

					byte[] data = hexstr_Bytes(sdata);
					for (int i = 0; i < data.length / 4; i++) {
						if (i != 0) {
							plist.add((byte) ((addr.value() + 1 & 0x0000FF00) >> 8));
							plist.add((byte) ((addr.value() + 1 & 0x000000FF)));
						}
						plist.add(data[i * 4 + 0]);
						plist.add(data[i * 4 + 1]);
						plist.add(data[i * 4 + 2]);
						plist.add(data[i * 4 + 3]);
					}
					break;
				// -1 is sent as 0; any other Q is sent with bit 16 set, so 4 becomes 0x00010004.
				// SLBDataCmdReturn.GetValue reverses this, turning 0 back into -1.
				case Q_VALUE:
					value = IntToByteArray(Integer.parseInt(sdata) == -1 ? 0 : (Integer.parseInt(sdata) | (1 << 16)));
					for (int i = 0; i < value.length; i++) {
						plist.add(value[i]);
					}
					break;
				// Maps 0 and 1 to values with bit 16 set and 2 and 3 to values without it, with
				// bit 0 set for 1 and 3; SLBDataCmdReturn.GetValue decodes the same two bits back
				// to 0 to 3. Any other integer is sent unchanged.
				case TARGET:
					int icmd = Integer.parseInt(sdata);
					if (icmd == 0) {
						value = IntToByteArray(0x00010000);
						for (int i = 0; i < value.length; i++) {
							plist.add(value[i]);
						}
					} else if (icmd == 1) {
						value = IntToByteArray(0x00010001);
						for (int i = 0; i < value.length; i++) {
							plist.add(value[i]);
						}
					} else if (icmd == 2) {
						value = IntToByteArray(0x00000000);
						for (int i = 0; i < value.length; i++) {
							plist.add(value[i]);
						}
					} else if (icmd == 3) {
						value = IntToByteArray(0x00000001);
						for (int i = 0; i < value.length; i++) {
							plist.add(value[i]);
						}
					} else {
						value = IntToByteArray(icmd);
						for (int i = 0; i < value.length; i++) {
							plist.add(value[i]);
						}
					}
					break;
				// Single-register parameters: the decimal string becomes one 4-byte big-endian
				// value.
				case APP_SIGN:
				case WORK_MODE:
				case TIMEOUT:
				case SELECT_OPTION:
				case SELECT_ADDRESS:
				case SELECT_LENGTH:
				case POWER:
				case REGION:
				case HIGH_RSSI:
				case SESSION:
				case SENDTIME:
				case READ_BANK:
				case READ_ADDRESS:
				case READ_LENGTH:
				case READ_PASSWORD:
				case READ_MODE:
				case XBUPDA:
				case RFU:
					value = IntToByteArray(Integer.parseInt(sdata));
					for (int i = 0; i < value.length; i++) {
						plist.add(value[i]);
					}
					break;
				default:
					break;
				}
			}
		}

		Byte[] bs = new Byte[plist.size()];
		plist.toArray(bs);
		// Splits into 60-byte pieces; 66 bytes, for instance, give one full piece and a 6-byte
		// remainder, and an empty ParamList yields no pieces, so ParamSet then sends nothing and
		// returns true.
		int mlen = bs.length / 60;
		for (int i = 0; i < mlen; i++) {
			Byte[] chunk = new Byte[60];

			System.arraycopy(bs, i * 60, chunk, 0, 60);

			msgs.add(chunk);
		}

		if (bs.length % 60 != 0) {
			int yushu = bs.length % 60;
			Byte[] bdata = new Byte[yushu];
			System.arraycopy(bs, bs.length - yushu, bdata, 0, yushu);

			msgs.add(bdata);
		}
		return msgs;
	}

	/**
	 * Waits up to timeout milliseconds for a reply, polling every 20 ms: it reads the seven bytes
	 * of an empty frame, slides the window to the first 0xFF it finds, reads the payload named by
	 * the length byte, and checks CRC, opcode and status. The frame ends up as FF, length, opcode,
	 * 16-bit status, payload, CRC high and CRC low. Synchronized so two callers cannot interleave
	 * reads here.
	 */
	private synchronized void receiveMessage(int timeout, Message_bt reply, int opcode) throws ReaderException {
		boolean foundff = false;
		long cmdstart = System.currentTimeMillis();
		while (System.currentTimeMillis() - cmdstart < timeout) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				// Seven bytes is the size of a frame with no payload, so the length byte and
				// status are available after this read.
				comm.Comm_Read(reply.data, 0, 7);
			} catch (CommunicationException ex) {
				throw new ReaderCommException(ex.GetMessage());
			}
			Log.d("honRfid",
					"FirmwareLoad_5300 bytes_Hexstr dataA:" + String.format("%02x", (byte) (reply.data[0] & 0xFF)));
			if ((byte) (reply.data[0] & 0xFF) == (byte) 0xff) {
				foundff = true;
				break;
			} else {
				// An 0xFF at offset k inside the window is moved to index 0 and k fresh bytes are
				// read to refill the seven; with 0xFF at index 2, bytes 2 to 6 move to 0 to 4 and
				// two bytes are read into 5 and 6. Only indexes 1 to 5 are examined.
				int foundStuff = 1;
				while(foundStuff < 6) {
					Log.e("honRfid","FirmwareLoad_5300 bytes_Hexstr data:" + String.format("%02x", reply.data[foundStuff]));
					if(reply.data[foundStuff] == (byte)0xff) {
						System.arraycopy(reply.data, foundStuff, reply.data, 0, 7 - foundStuff);
						try {
							comm.Comm_Read(reply.data,7-foundStuff, foundStuff);
						} catch (CommunicationException ex) {
							throw new ReaderCommException(ex.GetMessage());
						}
						foundff = true;
						break;
					}
					foundStuff++;
				}
				if(foundff){
					break;
				}
			}
		}
		// No header within the timeout: pending input is cleared through Comm_Clear before the
		// failure is reported.
		if (!foundff) {
			comm.Comm_Clear();
			throw new ReaderCommException(String.format("No FF Found"));
		}

		// The length byte counts only the payload; the remaining len bytes go to index 7 onward,
		// after the seven bytes already held, so the whole frame is 7 + len bytes.
		int len = (int) (reply.data[1] & 0x000000ff);
		if (len != 0) {
			try {
				comm.Comm_Read(reply.data, 7, len);
			} catch (CommunicationException ex) {
				throw new ReaderCommException(ex.GetMessage());
			}
		}

		// The CRC covers indexes 1 through 4 + len, that is length, opcode, status and payload,
		// and must match the two bytes that follow, high byte first.
		short crc = calcCrc(reply.data, 1, 4 + len);
		if (reply.data[5 + len] != (byte) ((crc >> 8) & 0x000000ff) || reply.data[6 + len] != (byte) (crc & 0xff)) {
			throw new ReaderCommException(String.format(
					"Reader failed crc check.  Message crc %x %x" + " data crc %x %x", reply.data[5 + len],
					reply.data[6 + len], (crc >> 8) & 0x000000ff, crc & 0xff));
		}

		// The reply opcode must equal the command's opcode, although 47 is accepted in its place.
		if (reply.data[2] != (byte) opcode && reply.data[2] != 47) {
			throw new ReaderCommException(String.format(
					"Device was reset externally." + "  Response opcode (%02x) did not match command (%02x)", opcode,
					reply.data[2]));
		}
		// A status with 0x7F in its high byte is treated as a fatal assert: the payload then holds
		// a 32-bit value at index 5 and text from index 9, both put into the exception. Any other
		// non-zero status becomes a ReaderCodeException, so a caller that gets a message back has
		// a zero status.
		int status = reply.getu16at(3);
		if ((status & 0x7f00) == 0x7f00) {
			int address = reply.getu32at(5);
			throw new ReaderFatalException(String.format("Reader assert 0x%x at %s:%d", status,
					new String(reply.data, 9, len - 4), address));
		}
		if (status != 0) {
			throw new ReaderCodeException(status);
		}
		// Marks the payload as data[5, len + 5) for Message_bt readers.
		reply.writeIndex = ((int) (reply.data[1] & 0x000000ff)) + 5 ;
		reply.readIndex = 5;
	}

	private void AddAllADDRESS() {
		this.ParamList.clear();
		this.ParamList.put(ADDRESS.APP_SIGN, "1");
		this.ParamList.put(ADDRESS.WORK_MODE, "1");
		this.ParamList.put(ADDRESS.TIMEOUT, "1");
		this.ParamList.put(ADDRESS.SELECT_OPTION, "1");
		this.ParamList.put(ADDRESS.SELECT_ADDRESS, "1");
		this.ParamList.put(ADDRESS.SELECT_LENGTH, "1");
		this.ParamList.put(ADDRESS.SELECT_FILTER_DATA, "8");
		this.ParamList.put(ADDRESS.POWER, "1");
		this.ParamList.put(ADDRESS.REGION, "1");
		this.ParamList.put(ADDRESS.FREQUENCY, "50");
		this.ParamList.put(ADDRESS.HIGH_RSSI, "1");
		this.ParamList.put(ADDRESS.SESSION, "1");
		this.ParamList.put(ADDRESS.TARGET, "1");
		this.ParamList.put(ADDRESS.SENDTIME, "1");
		this.ParamList.put(ADDRESS.Q_VALUE, "1");
		this.ParamList.put(ADDRESS.READ_BANK, "1");
		this.ParamList.put(ADDRESS.READ_ADDRESS, "1");
		this.ParamList.put(ADDRESS.READ_LENGTH, "1");
		this.ParamList.put(ADDRESS.READ_PASSWORD, "1");
	}

	/**
	 * Builds the register address list for OEM_READ: the ParamList value is read as a count of
	 * consecutive registers for FREQUENCY, SELECT_FILTER_DATA and BLUE_NAME, while the listed
	 * single-register addresses contribute one address whatever their count. Addresses are two
	 * bytes each, so a 60-byte piece holds 30; ParamGet's count of 50 for FREQUENCY gives 100
	 * bytes, sent as 60 and 40.
	 */
	private List<Byte[]> GetParamlistReadBytes() throws Exception {
		List<Byte[]> msgs = new ArrayList<Byte[]>();
		List<Byte> plist = new ArrayList<Byte>();
		if (this.ParamList.size() > 0) {
			for (java.util.Map.Entry<ADDRESS, String> entry : ParamList.entrySet()) {
				ADDRESS addr = entry.getKey();
				int sdata = Integer.parseInt(ParamList.get(addr));
				switch (addr) {
				// With 50 registers this reads 0x0413 through 0x0444, the block
				// GetParamlistWriteBytes writes.
				case FREQUENCY:
					for (int i = 0; i < sdata; i++) {
						plist.add((byte) ((ADDRESS.FREQUENCY.value() + i & 0x0000FF00) >> 8));
						plist.add((byte) ((ADDRESS.FREQUENCY.value() + i & 0x000000FF)));
					}

					break;
				// ParamGet asks for 8 registers here, 0x0406 through 0x040D, stopping just below
				// RFU.
				case SELECT_FILTER_DATA:
					for (int i = 0; i < sdata; i++) {
						plist.add((byte) ((ADDRESS.SELECT_FILTER_DATA.value() + i & 0x0000FF00) >> 8));
						plist.add((byte) ((ADDRESS.SELECT_FILTER_DATA.value() + i & 0x000000FF)));
					}
					break;
				// ParamGet asks for 5 registers, 0x0500 through 0x0504: the length record plus the
				// four that hold up to 16 name characters.
				case BLUE_NAME:
					for (int i = 0; i < sdata; i++) {
						plist.add((byte) ((ADDRESS.BLUE_NAME.value() + i & 0x0000FF00) >> 8));
						plist.add((byte) ((ADDRESS.BLUE_NAME.value() + i & 0x000000FF)));
					}
					break;

				case APP_SIGN:
				case WORK_MODE:
				case TIMEOUT:
				case SELECT_OPTION:
				case SELECT_ADDRESS:
				case SELECT_LENGTH:
				case POWER:
				case REGION:
				case HIGH_RSSI:
				case SESSION:
				case TARGET:
				case SENDTIME:
				case Q_VALUE:
				case READ_BANK:
				case READ_ADDRESS:
				case READ_LENGTH:
				case READ_PASSWORD:
				case READ_MODE:
				case XBUPDA:
				case RFU:
					plist.add((byte) ((addr.value() & 0x0000FF00) >> 8));
					plist.add((byte) ((addr.value() & 0x000000FF)));
					break;
				default:
					break;
				}
			}
		}

		Byte[] bs = new Byte[plist.size()];
		plist.toArray(bs);

		int mlen = bs.length / 60;
		for (int i = 0; i < mlen; i++) {
			Byte[] chunk = new Byte[60];
			System.arraycopy(bs, i * 60, chunk, 0, 60);
			msgs.add(chunk);
		}

		if (bs.length % 60 != 0) {
			int yushu = bs.length % 60;
			Byte[] bdata = new Byte[yushu];
			System.arraycopy(bs, bs.length - yushu, bdata, 0, yushu);

			msgs.add(bdata);
		}
		return msgs;
	}

	/**
	 * Builds a sub-command packet: the ten-byte prefix, subcmd as two big-endian bytes, the data,
	 * an additive checksum over the subcmd and data only, and 0xBB. The result is n + 14 bytes for
	 * n data bytes and callers pass it as the payload of an outer frame.
	 */
	private Byte[] Build_ToSubOp_Cmds(int subcmd, Byte[] data) {

		List<Byte> bolist = new ArrayList<Byte>();
		List<Byte> packet = new ArrayList<Byte>();
		bolist.add((byte) ((subcmd & 0x0000FF00) >> 8));
		bolist.add((byte) ((subcmd & 0x000000FF)));
		bolist.addAll(Arrays.asList(data));
		// The checksum is taken before it and the terminator are appended, so neither is included
		// in its own sum.
		Byte[] second = new Byte[bolist.size()];
		bolist.toArray(second);
		bolist.add(GetSubcrc(second));
		bolist.add(Subendcode);

		packet.addAll(Arrays.asList(getMTbytes()));
		packet.addAll(bolist);

		Byte[] mcmds = new Byte[packet.size()];
		packet.toArray(mcmds);
		return mcmds;

	}

	/**
	 * Wraps a payload in an outer frame: header, payload length, opcode, payload and a two-byte
	 * CRC, n + 5 bytes in all. The length is cast to a byte, so it is meaningful only for payloads
	 * up to 255 bytes; a full firmware block is 134.
	 */
	private byte[] Build_ToOp_Cmds(int cmdcode, Byte[] data) {
		byte[] datas = new byte[data.length + 5];
		datas[0] = HeaderCode;
		datas[1] = (byte) data.length;
		datas[2] = (byte) cmdcode;
		for (int i = 0; i < data.length; i++) {
			datas[i + 3] = data[i];
		}
		// calcCRC reads the length and opcode from indexes 1 and 2, which is why they are written
		// before it runs.
		byte[] crc = calcCRC(datas);
		datas[datas.length - 2] = crc[0];
		datas[datas.length - 1] = crc[1];
		return datas;
	}

	/**
	 * Public entry point that frames an arbitrary payload without sending it.
	 */
	public byte[] Build_CustomCmds(int cmdcode, Byte[] data) {
		return Build_ToOp_Cmds(cmdcode, data);
	}

	/**
	 * Public entry point that builds a sub-command packet without framing or sending it.
	 */
	public Byte[] Build_CustomSubCmds(int subcmd, Byte[] data) {
		return Build_ToSubOp_Cmds(subcmd, data);
	}

	/**
	 * Five-byte frame with no payload, used for bootloader and program-switch commands: FF 00, the
	 * opcode and the CRC of the length and opcode.
	 */
	private byte[] Build_ToOp_Cmds(int cmdcode) {
		byte[] datas = new byte[5];
		datas[0] = HeaderCode;
		datas[1] = 0;
		datas[2] = (byte) cmdcode;
		byte[] crc = calcCRC(datas);
		datas[3] = crc[0];
		datas[4] = crc[1];
		return datas;
	}

	/**
	 * With defaultset false, reads APP_SIGN, keeps bytes 16 and 17 of the reply payload as the low
	 * half of a new value and writes that back, clearing the high half; with defaultset true it
	 * writes 0. Any exception, including a failed read, makes it return false instead of
	 * propagating.
	 */
	public boolean ResetSettings(boolean defaultset) {
		boolean reVal = false;
		if (!defaultset) {
			try {
				SLBDataCmdReturn bdcr = ParamGet(SLBthReader.ADDRESS.APP_SIGN);
				if (bdcr.Status() == 0

				)

				{
					byte[] rdata = bdcr.Data();
					byte[] bsig = new byte[4];
					bsig[0] = 0;
					bsig[1] = 0;
					// SLBDataCmdReturn.GetValue reads a register value from payload bytes 14 to
					// 17, so bytes 16 and 17 are its low 16 bits.
					bsig[2] = rdata[16];
					bsig[3] = rdata[17];
					int appsig = BytesToInt(bsig);
					reVal = ParamSet(SLBthReader.ADDRESS.APP_SIGN, String.format("%d", appsig));
				}
			} catch (Exception e) {
				return reVal;
			}

		} else {
			try {
				reVal = ParamSet(SLBthReader.ADDRESS.APP_SIGN, "0");
			} catch (Exception e) {
				return reVal;
			}
		}

		return reVal;
	}

	/**
	 * Writes one parameter: the argument string is serialized by GetParamlistWriteBytes and each
	 * 60-byte piece goes out as an OEM_WRITE sub-command inside an SLRMO_OP frame, waiting for
	 * each reply before sending the next. Returns true once every piece is acknowledged; a
	 * non-zero reply status is raised by receiveMessage as a ReaderCodeException before this
	 * method sees it.
	 */
	public boolean ParamSet(SLBthReader.ADDRESS address, String data) throws Exception {
		ParamList.clear();
		ParamList.put(address, data);
		List<Byte[]> mbs = GetParamlistWriteBytes();
		SLBDataCmdReturn rdcr;

		for (int i = 0; i < mbs.size(); i++) {
			Byte[] sdtcmd = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.OEM_WRITE.value(), mbs.get(i));
			byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sdtcmd);
			rdcr = new SLBDataCmdReturn();
			rdcr = OptoBth(dad);
			if (rdcr.Status() == 0) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends one frame and waits up to 3000 ms for the reply, expecting the opcode found in byte 2
	 * of the sent frame; the 256-byte receive buffer is then decoded by SLBDataCmdReturn.GetData.
	 */
	private SLBDataCmdReturn OptoBth(byte[] dad) throws CommunicationException, ReaderException {
		SLBDataCmdReturn rdcr = new SLBDataCmdReturn();
		comm.Comm_Write(dad, 0, dad.length);
		Message_bt message = new Message_bt();
		receiveMessage(3000, message, dad[2] & 0xFF);
		rdcr.GetData(message.data);
		return rdcr;
	}

	/**
	 * Same exchange as OptoBth, but decodes into the caller's DataCmdReturn_inf implementation and
	 * returns that same object.
	 */
	protected DataCmdReturn_inf OptoBth_Comm(DataCmdReturn_inf rdcr, byte[] dad) throws CommunicationException, ReaderException {
		comm.Comm_Write(dad, 0, dad.length);
		Message_bt message = new Message_bt();
		receiveMessage(3000, message, dad[2] & 0xFF);
		rdcr.GetData(message.data);
		return rdcr;
	}

	/**
	 * Reads one parameter: the register count (50 for FREQUENCY, 8 for SELECT_FILTER_DATA, 5 for
	 * BLUE_NAME, 1 otherwise) becomes address lists sent as OEM_READ pieces. The first reply
	 * becomes the result and the payloads of later replies are appended to it whole, so a
	 * multi-piece read returns one concatenated payload.
	 */
	public SLBDataCmdReturn ParamGet(SLBthReader.ADDRESS address) throws Exception {

		ParamList.clear();
		if (address == ADDRESS.FREQUENCY) {
			ParamList.put(address, "50");
		} else if (address == ADDRESS.SELECT_FILTER_DATA) {
			ParamList.put(address, "8");
		} else if (address == ADDRESS.BLUE_NAME) {
			ParamList.put(address, "5");
		} else {
			ParamList.put(address, "1");
		}
		SLBDataCmdReturn rdcr = new SLBDataCmdReturn();
		SLBDataCmdReturn back = new SLBDataCmdReturn();
		List<Byte[]> mbs = GetParamlistReadBytes();
		for (int i = 0; i < mbs.size(); i++) {
			Byte[] sdtcmd = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.OEM_READ.value(), mbs.get(i));
			byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sdtcmd);
			back = OptoBth(dad);
			if (i == 0) {
				rdcr = back;
			} else {
				rdcr.AddData(back.Data());
			}
			if (back.Status() == 0) {
				continue;
			} else {
				return back;
			}
		}
		return rdcr;

	}

	/**
	 * Same write sequence as ParamSet, except that after each reply it resets oncemore to 64 and
	 * interval to 0 through SetOnceMoreInterval.
	 */
	public boolean ParamSet_oncemore(SLBthReader.ADDRESS address, String data) throws Exception {
		ParamList.clear();
		ParamList.put(address, data);
		List<Byte[]> mbs = GetParamlistWriteBytes();
		SLBDataCmdReturn rdcr;

		for (int i = 0; i < mbs.size(); i++) {
			Byte[] sdtcmd = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.OEM_WRITE.value(), mbs.get(i));
			byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sdtcmd);
			rdcr = OptoBth(dad);
			SetOnceMoreInterval(64, 0);
			if (rdcr.Status() == 0) {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Same read sequence as ParamGet, with oncemore and interval reset after each reply; for a
	 * single piece it returns that reply itself.
	 */
	public SLBDataCmdReturn ParamGet_oncemore(SLBthReader.ADDRESS address) throws Exception {
		ParamList.clear();
		if (address == ADDRESS.FREQUENCY) {
			ParamList.put(address, "50");
		} else if (address == ADDRESS.SELECT_FILTER_DATA) {
			ParamList.put(address, "8");
		} else if (address == ADDRESS.BLUE_NAME) {
			ParamList.put(address, "5");
		} else {
			ParamList.put(address, "1");
		}
		SLBDataCmdReturn rdcr = new SLBDataCmdReturn();
		SLBDataCmdReturn back = new SLBDataCmdReturn();

		List<Byte[]> mbs = GetParamlistReadBytes();
		for (int i = 0; i < mbs.size(); i++) {
			Byte[] sdtcmd = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.OEM_READ.value(), mbs.get(i));
			byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sdtcmd);
			back = OptoBth(dad);
			SetOnceMoreInterval(64, 0);
			if (i == 0) {
				rdcr = back;
			} else {
				rdcr.AddData(back.Data());
			}
			if (back.Status() == 0) {
				continue;
			} else {
				return back;
			}
		}
		if (mbs.size() > 1) {
			return rdcr;
		} else {
			return back;
		}
	}

	public void SetOnceMoreInterval(int oncemore, int interval) {
		this.oncemore = oncemore;
		this.interval = interval;
	}

	/**
	 * Updates module firmware from the file at the given path: switches the module into its
	 * bootloader, writes the image in 128-byte WRITEFLASH blocks at consecutive flash addresses,
	 * sends a CHECKFIRMWARE checksum over the whole image, waits five seconds and sends
	 * CarrytoProgram. Progress goes to updatapsubject as a fraction and to onProgressListener as a
	 * whole percentage. With a listener, a block or checksum failure is reported through
	 * onUpdateFailed and the method returns; without one the exception propagates.
	 */
	public void FirmwareLoad_slrmodule(String strHardWareVersion, EventSourceObject updatapsubject, HardWareDetector.Module_Type moduleType, RfidFirmwareUpdateListener onProgressListener) throws Exception {
		File file = new File(strHardWareVersion);
		byte[] buffer = null;
		InputStream in = new FileInputStream(file);
		SLBDataCmdReturn rdcr = new SLBDataCmdReturn();
		// The bootloader command carries no payload; if it fails, the stream is closed before the
		// exception is rethrown.
		byte[] up = Build_ToOp_Cmds(SLBCmdCodeE.BOOTLOADER.value());
		try {
			rdcr = OptoBth(up);
			if (rdcr.Status() != 0) {
				in.close();
				throw new Exception("无法执行到bootloader");
			}
		} catch (Exception e) {
			in.close();
			throw e;
		}

		int len = -1;
		try {
			// The image length is taken from available() before any byte is read, and sizes both
			// the progress fraction and the checksum buffer.
			len = in.available();
		} catch (IOException e) {
			throw e;
		}

		buffer = new byte[len];
		int remain = len;
		byte[] sdata = null;
		int blockLen = 0;
		int flg;
		// Flash start address depends on the module: 0x08003000 for MODOULE_SLR5300 and 0x00104000
		// otherwise.
		int address=moduleType== HardWareDetector.Module_Type.MODOULE_SLR5300?0x08003000 :0x00104000;
		int lastProgress = 0;
		while (remain > 0) {
			try {
				flg = 0;
				// Full blocks are 128 bytes, and the block that ends exactly at the file's end
				// gets flag 0xFF. A 300-byte file goes out as 128, 128 and a final 44 flagged
				// 0xFF, while a 256-byte file flags its second block.
				if (remain >= opbytecount) {
					sdata = new byte[opbytecount];
					in.read(sdata, 0, opbytecount);
					blockLen = opbytecount;
					if (remain == opbytecount) {
						flg = (byte) 0xFF;
					}
				} else {
					sdata = new byte[remain];
					in.read(sdata, 0, remain);
					// A short final block must be a whole number of 32-bit words, because
					// SLBthWriteFlashSendData sends the length as length / 4.
					if (remain % 4 != 0) {
						Log.e("honRfid", "!!!!!!!! Firmware file length exception");
						throw new Exception("File length exception!");
					}
					blockLen = remain;
					flg = (byte) 0xFF;
				}
				SLBthWriteFlashSendData flashBlock = new SLBthWriteFlashSendData(flg, address, sdata);
				up = Build_ToOp_Cmds(SLBCmdCodeE.WRITEFLASH.value(), flashBlock.To_CmdData());

				Log.d("honRfid", "FirmwareLoad_5300 bytes_Hexstr: " + bytes_Hexstr(up));
				rdcr = OptoBth(up);
				if (rdcr.Status() != 0) {
					Log.e("honRfid", "!!!!!!!! Failed to read firmware file.");
					throw new Exception("Failed to update firmware: " + String.valueOf(rdcr.Status()));
				}
				// Address and remaining count advance together so the next block lands right after
				// this one.
				address += blockLen;
				remain -= blockLen;

				// 134230016 and 1064960 are the two start addresses in decimal, so this is the
				// fraction of the image written: after two blocks of a 300-byte file, 256 / 300 is
				// about 0.853.
				updatapsubject.notifies(new DataEvent((float) ((address - (moduleType == HardWareDetector.Module_Type.MODOULE_SLR5300 ? 134230016 : 1064960)) * 1.0 / len)));

				if (onProgressListener != null) {
					// The listener sees the same fraction as an integer percentage (85 in that
					// example) and is called only when the value changes.
					int progress = (int) ((address - (moduleType == HardWareDetector.Module_Type.MODOULE_SLR5300 ? 134230016 : 1064960)) * 100f / len);
					if (progress != lastProgress) {
						onProgressListener.onProgressChanged(progress);
						lastProgress = progress;
					}
				}

			} catch (Exception e) {
				Log.e("honRfid", "!!!!!!!! Firmware update failed!");
				e.printStackTrace();

				if (onProgressListener != null) {
					onProgressListener.onUpdateFailed();
				} else {
					throw e;
				}

				return;
			}
		}

		in.close();

		// The file is reopened to read the whole image again for the checksum, since the first
		// stream has been consumed.
		file = new File(strHardWareVersion);
		in = new FileInputStream(file);
		try {
			in.read(buffer, 0, len);

			// The checksum command carries the start address, the length in words and four
			// per-column byte sums computed by SLBCheckFlashSendData.
			SLBCheckFlashSendData dt = new SLBCheckFlashSendData(moduleType == HardWareDetector.Module_Type.MODOULE_SLR5300 ? 134230016 : 1064960, buffer);
			up = Build_ToOp_Cmds(SLBCmdCodeE.CHECKFIRMWARE.value(), dt.To_CmdData());
			rdcr = OptoBth(up);
			if (rdcr.Status() != 0) {
				Log.e("honRfid", "!!!!!!!! Firmware update checksum failed!");
				if (onProgressListener != null) {
					onProgressListener.onUpdateFailed();
				} else {
					throw new Exception("Firmware update checksum failed!");
				}
				return;
			}
			// Waits five seconds after the checksum is accepted before asking the module to run
			// the program.
			Thread.sleep(5000);
			up = Build_ToOp_Cmds(SLBCmdCodeE.CarrytoProgram.value());
			rdcr = OptoBth(up);
			Log.e("honRfid", "\n======== Update finish successful ========\n");
			updatapsubject.notifies(new DataEvent("Update finish:successful"));

			if (onProgressListener != null) {
				onProgressListener.onUpdateFinished();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Update sequence with a fixed flash start of 0x08003000: it writes APP_SIGN as 0, enters the
	 * bootloader, pauses 500 ms, writes 128-byte blocks, verifies with CHECKFIRMWARE, waits five
	 * seconds and sends BOOLOADORAPP. A block failure closes the stream and propagates, and
	 * progress goes only to updatapsubject.
	 */
	public void FirmwareLoad_5104(String strHardWareVersion, EventSourceObject updatapsubject) throws Exception {
		File file = new File(strHardWareVersion);
		byte[] buffer = null;
		InputStream in = new FileInputStream(file);
		int len = -1;

		try {
			len = in.available();
		} catch (IOException e) {
			throw e;
		}
		buffer = new byte[len];

		SLBDataCmdReturn rdcr = new SLBDataCmdReturn();
		ParamSet(ADDRESS.APP_SIGN, "0");
		byte[] up = Build_ToOp_Cmds(SLBCmdCodeE.BOOTLOADER.value());
		try {
			rdcr = OptoBth(up);
			if (rdcr.Status() != 0) {
				in.close();
				throw new Exception("无法执行到bootloader");
			}
		} catch (Exception e) {
			in.close();
			throw e;
		}

		Thread.sleep(500);

		int remain = len;
		byte[] sdata = null;
		int blockLen = 0;
		int flg;
		int address = 134230016;
		while (remain > 0) {
			try {
				flg = 0;
				if (remain >= opbytecount) {
					sdata = new byte[opbytecount];
					in.read(sdata, 0, opbytecount);
					blockLen = opbytecount;
					if (remain == opbytecount) {
						flg = (byte) 0xFF;
					}
				} else {
					sdata = new byte[remain];
					in.read(sdata, 0, remain);
					if (remain % 4 != 0) {
						throw new Exception("升级文件长度错误");
					}
					blockLen = remain;
					flg = (byte) 0xFF;
				}
				SLBthWriteFlashSendData flashBlock = new SLBthWriteFlashSendData(flg, address, sdata);

				up = Build_ToOp_Cmds(SLBCmdCodeE.WRITEFLASH.value(), flashBlock.To_CmdData());
				rdcr = OptoBth(up);
				if (rdcr.Status() != 0) {
					throw new Exception("写升级文件失败 error:" + String.valueOf(rdcr.Status()));
				}
				remain -= blockLen;
				address += blockLen;

				// 134230016 is 0x08003000, so this reports the fraction of the image written so
				// far.
				updatapsubject.notifies(new DataEvent((float) ((address - 134230016) * 1.0 / len)));
			} catch (Exception e) {
				in.close();
				throw e;
			}
		}

		in.close();
		file = new File(strHardWareVersion);
		in = new FileInputStream(file);
		try {
			in.read(buffer, 0, len);
			SLBCheckFlashSendData dt = new SLBCheckFlashSendData(134230016, buffer);
			up = Build_ToOp_Cmds(SLBCmdCodeE.CHECKFIRMWARE.value(), dt.To_CmdData());
			rdcr = OptoBth(up);
			if (rdcr.Status() != 0) {
				in.close();
				throw new Exception("校验升级文件失败");
			}

		} finally {
			in.close();
		}

		Thread.sleep(5000);
		up = Build_ToOp_Cmds(SLBCmdCodeE.BOOLOADORAPP.value());
		rdcr = OptoBth(up);
		updatapsubject.notifies(new DataEvent("Update finish:successful"));
	}

	/**
	 * Stops a continuous read with an empty QuicklyStop sub-command. With isbhw true the frame is
	 * only written and no reply is awaited; with false the reply is read through OptoBth. The
	 * running flag is cleared in the finally block, so it is reset even when sending fails.
	 */
	public void AsyncStopReading__(boolean isbhw) throws ReaderException {
		Byte[] sc = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.QuicklyStop.value(), new Byte[] {});
		byte[] sendbyte = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sc);
		SLBDataCmdReturn rdcr = null;
		try {
			if (isbhw) {
				comm.Comm_Write(sendbyte, 0, sendbyte.length);
			}
			if (isbhw == false) {
				rdcr = new SLBDataCmdReturn();
				rdcr = OptoBth(sendbyte);
			}
		} catch (CommunicationException ex) {
			throw new ReaderException(ex.GetMessage());
		} finally {
			m_IsAsyncReading = false;
		}
		if (!isbhw && rdcr != null && rdcr.Status() != 0) {
			throw new ReaderException(String.format("ErrorCode:%x(16) %d(10)", rdcr.status, rdcr.status));
		}
	}

	/**
	 * Set after a start command is written and cleared by AsyncStopReading__; it keeps a second
	 * start from being sent while one is active.
	 */
	boolean m_IsAsyncReading;

	/**
	 * Starts continuous reading without waiting for a reply: the payload is the 16-bit read
	 * option, the antenna byte, the 16-bit antmu value and then the three filter lists copied as
	 * given, sent as a QuicklyRead sub-command. RevdQuicklyInfo recognises the echoed QuicklyRead
	 * and QuicklyStop sub-commands and tag records in such a stream. A null list throws
	 * NullPointerException before anything is written.
	 */
	public void AsyncStartReading__(short readoption, byte anntenas, short antmu, List<Byte> epcfilter, List<Byte> taidfilter, List<Byte> userfainfo)
			throws ReaderException {
		if (m_IsAsyncReading) {
			throw new ReaderException("MT_OP_EXECING");
		}

		List<Byte> datalist = new ArrayList<Byte>();
		datalist.add((byte) ((readoption & 0xFF00) >> 8));
		datalist.add((byte) (readoption & 0x00FF));
		datalist.add(anntenas);
		datalist.add((byte) ((antmu & 0xFF00) >> 8));
		datalist.add((byte) (antmu & 0x00FF));
		datalist.addAll(epcfilter);
		datalist.addAll(taidfilter);
		datalist.addAll(userfainfo);

		Byte[] sendbyte1 = new Byte[datalist.size()];

		datalist.toArray(sendbyte1);

		Byte[] sc = Build_ToSubOp_Cmds(SLBSUBCmdCodeE.QuicklyRead.value(), sendbyte1);
		byte[] sendbyte = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(), sc);
		try {
			comm.Comm_Write(sendbyte, 0, sendbyte.length);


		} catch (CommunicationException ex) {
			throw new ReaderException(ex.GetMessage());
		}
		// The flag is set only after the write succeeds, so a failed write leaves a retry
		// possible.
		m_IsAsyncReading = true;
	}


	/**
	 * Decodes the reply payload of a 0xAA40 request: byte 12, where the Get_ methods put the
	 * sub-code in their requests, selects the case and the value starts at byte 14. For several
	 * sub-codes a 0x5A at byte 14 is returned as the Integer 0x5A, the same byte the setters send
	 * to reset. A sub-code not in SubCmdCodeE makes valueOf return null and the switch throw
	 * NullPointerException.
	 */
	protected Object GetValue(byte[] bases) {
		Object rObject = null;
		SubCmdCodeE subcode = SubCmdCodeE.valueOf(bases[12] & 0xff);
		int i = 0, j = 0;
		switch (subcode) {
		case FRENQENCY: {
			if (bases[14] == (byte) 0x5A) {
				rObject = 0x5A;
				break;
			} else if (bases[14] == (byte) 0x01) {
				int value = ((bases[15] << 24) & 0xff000000) | ((bases[16] << 16) & 0x00ff0000)
						| ((bases[17] << 8) & 0x0000ff00) | (bases[18] & 0x000000ff);
				rObject = value;
			} else {
				// Otherwise each 4-byte group from byte 14 to the end is a big-endian frequency,
				// so the payload length after byte 14 must be a multiple of four.
				List<Integer> freqs = new ArrayList<Integer>();
				for (i = 14; i < bases.length; i += 4) {
					int value = ((bases[i + 0] << 24) & 0xff000000) | ((bases[i + 1] << 16) & 0x00ff0000)
							| ((bases[i + 2] << 8) & 0x0000ff00) | (bases[i + 3] & 0x000000ff);
					freqs.add(value);
				}
				int[] tempf = new int[freqs.size()];

				for (j = 0; j < freqs.size(); j++) {
					tempf[j] = freqs.get(j);
				}
				rObject = tempf;
			}
		}
			break;
		case ANTNPOWER:
			if (bases[14] == (byte) 0x5A) {
				rObject = new short[] { 0x5A, 0x00, 0x00, 0x00 };
			} else {
				short[] sobject = null;
				// The number of bytes after byte 14 selects the layout. From 24 to 59 bytes: one
				// leading byte and then 7-byte records of antenna id, power, time and read count,
				// four records filling seventeen shorts.
				if (bases.length - 14 >= 6 * 4 && bases.length - 14 < 10 * 6) {
					sobject = new short[1 + 4 * 4];
					sobject[0] = (short) bases[14];
					i = 1;
					j = 15;
					do {
						sobject[i++] = (short) bases[j++];
						sobject[i++] = (short) (((bases[j] & 0xff) << 8) | (bases[j + 1] & 0xff));
						sobject[i++] = (short) (((bases[j + 2] & 0xff) << 8) | (bases[j + 3] & 0xff));
						sobject[i++] = (short) (((bases[j + 4] & 0xff) << 8) | (bases[j + 5] & 0xff));
						j += 6;
						// After three records, Set_Ant_Power_Time has sent four antennas in the id
						// order 1, 3, 2, 4, which this swap undoes.
						if (i == 13) {
							// exchange the values of the second and third antenna entry
							short temp = sobject[6];
							sobject[6] = sobject[10];
							sobject[10] = temp;
							temp = sobject[7];
							sobject[7] = sobject[11];
							sobject[11] = temp;
							temp = sobject[8];
							sobject[8] = sobject[12];
							sobject[12] = temp;
						}
					} while (j < bases.length);
					rObject = sobject;
				} else if (bases.length - 14 >= 60 && bases.length - 14 < 100) {
					sobject = new short[4 + 8 * 4];

					sobject[0] = (short) bases[14];
					sobject[1] = (short) bases[15];
					sobject[2] = (short) bases[16];
					sobject[3] = (short) bases[17];
					i = 4;
					j = 18;
					do {
						sobject[i++] = (short) bases[j++];
						sobject[i++] = (short) (((bases[j] & 0xff) << 8) | (bases[j + 1] & 0xff));
						sobject[i++] = (short) (((bases[j + 2] & 0xff) << 8) | (bases[j + 3] & 0xff));
						sobject[i++] = (short) (((bases[j + 4] & 0xff) << 8) | (bases[j + 5] & 0xff));
						j += 6;
					} while (j < bases.length);
					rObject = sobject;
				} else if (bases.length - 14 >= 116) {
					sobject = new short[4 + 16 * 4];

					sobject[0] = (short) bases[14];
					sobject[1] = (short) bases[15];
					sobject[2] = (short) bases[16];
					sobject[3] = (short) bases[17];
					i = 4;
					j = 18;
					do {
						sobject[i++] = (short) bases[j++];
						sobject[i++] = (short) (((bases[j] & 0xff) << 8) | (bases[j + 1] & 0xff));
						sobject[i++] = (short) (((bases[j + 2] & 0xff) << 8) | (bases[j + 3] & 0xff));
						sobject[i++] = (short) (((bases[j + 4] & 0xff) << 8) | (bases[j + 5] & 0xff));
						j += 6;
					} while (j < bases.length);
					rObject = sobject;
				} else {
					sobject = new short[4];
					sobject[0] = (short) bases[17];

					sobject[1] = (short) (((bases[18] & 0xff) << 8) | (bases[19] & 0xff));
					sobject[2] = (short) (((bases[20] & 0xff) << 8) | (bases[21] & 0xff));
					sobject[3] = (short) (((bases[22] & 0xff) << 8) | (bases[23] & 0xff));
					rObject = sobject;
				}
			}
			break;
		// A 0x01 selector returns the byte at 16 as a signed int; any other selector besides 0x5A
		// leaves the result null.
		case READERCONFIG:
			if ((bases[14] & 0xff) == 0x5A) {
				rObject = 0x5A;
				break;
			} else if (bases[14] == (byte) 0x01) {
				rObject = (int) bases[16];
			}
			break;
		// The baud rate is the big-endian int in bytes 14 to 17.
		case BAUDRATE:
			rObject = (int) (((bases[14] & 0xff) << 24) | ((bases[15] & 0xff) << 16) | ((bases[16] & 0xff) << 8)
					| ((bases[17] & 0xff) << 0));
			break;
		// Selector 0x05 is followed by the parameter type at byte 15 and its value from byte 16.
		case PROTOCOL:
			if (bases[14] == (byte) 0x5A) {
				rObject = 0x5A;
				break;
			} else if (bases[14] == (byte) 0x05)
			{
				switch (Param_Protocol.valueOf(bases[15])) {
				case Gen2_Session:
					rObject = (int) bases[16];
					break;
				// Reverses Set_ProtocolConfig: with flag byte 16 set, byte 17 gives 0 or 1; with
				// it clear, byte 17 gives 2 when zero and 3 otherwise.
				case Gen2_Target:
					if (bases[16] == (byte) 0x00) {
						if (bases[17] == (byte) 0x00) {
							rObject = 2;
						} else {
							rObject = 3;
						}
					} else {
						if (bases[17] == (byte) 0x00) {
							rObject = 0;
						} else {
							rObject = 1;
						}
					}
					break;
				case Gen2_M:
					rObject = (int) (bases[16] & 0xFF);
					break;
				// A zero flag means Q was sent as -1; otherwise the unsigned byte 17 is the Q
				// value.
				case Gen2_Q:
					if (bases[16] == (byte) 0x00) {
						rObject = -1;
					} else {
						rObject = bases[17] & 0xFF;
					}
					break;
				default:
					break;
				}
			}
			break;
		// Region codes not listed here decode as OPEN, and 0x5A decodes as NA.
		case REGION:
			Region.RegionE regione = Region.RegionE.OPEN;
			if (bases[14] == (byte) 0x01) {
				regione = Region.RegionE.NA;
			} else if (bases[14] == (byte) 0x06) {
				regione = Region.RegionE.China;
			} else if (bases[14] == (byte) 0x08) {
				regione = Region.RegionE.Europe3;
			} else if (bases[14] == (byte) 0x0A) {
				regione = Region.RegionE.China2;
			} else if (bases[14] == (byte) 0x5A) {
				regione = Region.RegionE.NA;
			} else if (bases[14] == (byte) 0x03) {
				regione = Region.RegionE.Korea;
			} else if (bases[14] == (byte) 0x05) {
				regione = Region.RegionE.Unknown;
			} else if (bases[14] == (byte) 0x04) {
				regione = Region.RegionE.IN;
			}

			rObject = regione;
			break;
		// True only when the four bytes equal -1515890086, the value Set_AutoApp sends for autoapp
		// true.
		case RUNTOAPP:
			int value = ((bases[14] << 24) & 0xFF000000) | ((bases[15] << 16) & 0x00FF0000)
					| ((bases[16] << 8) & 0x0000FF00) | (bases[17] & 0x000000FF);
			if (value == -1515890086) {
				rObject = true;
			} else
				rObject = false;
			break;
		default:
			break;
		}
		return rObject;
	}

	/**
	 * Sends the RUNTOAPP code 4 as the 16-bit sub-command with set flag 1 and either -1515890086
	 * or 0 as Functional.Int_To_bytes encodes it. A non-zero reply status is thrown by
	 * receiveMessage before the check here.
	 */
	public boolean Set_AutoApp(boolean autoapp) throws CommunicationException, ReaderException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) 1);
		byte[] temp = Functional.Int_To_bytes(autoapp ? -1515890086 : 0);
		for (int i =0 ; i < temp.length; i++) {
			byv.add(temp[i]);
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(SubCmdCodeE.RUNTOAPP.value(),
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
        Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 11");
		if (rdcr != null ) {
			if (rdcr.Status() == 0){
				return true;
			} else {
				return false;
			}
		}
		else return false;
	}

	/**
	 * Queries the same setting with flag 0 and returns GetValue's decoding of the reply cast to
	 * Boolean.
	 */
	public  boolean Get_AutoApp() throws CommunicationException, ReaderException, OpFailedException{
		boolean rnb = true;
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) 0);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(SubCmdCodeE.RUNTOAPP.value(),
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 12");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} else {
			rnb = (Boolean) GetValue(rdcr.Data());
		}
		return rnb;

	}


	/**
	 * Sends the BAUDRATE code 6 as the 16-bit sub-command with flag 1 and the rate as
	 * Functional.Int_To_bytes encodes it.
	 */
	public boolean Set_Baudrate(int baudRate) throws CommunicationException,
			ReaderException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) 1);
		byte[] temp = Functional.Int_To_bytes(baudRate);
		for (int i =0 ; i < temp.length; i++) {
			byv.add(temp[i]);
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(SubCmdCodeE.BAUDRATE.value(),
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 3");
		if (rdcr != null) {
			if (rdcr.Status() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Reads the baud rate with flag 0; the Integer from GetValue is unboxed into the result.
	 */
	public int Get_Baudrate() throws CommunicationException, ReaderException,
			OpFailedException {
		int rnb = 0;
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) 0);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(SubCmdCodeE.BAUDRATE.value(),
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 14");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} else {
			rnb = (Integer) GetValue(rdcr.Data());
		}
		return rnb;
	}

	/**
	 * Builds the 0x91 antenna payload: sub-code, set flag, then either 0x5A to reset or a length
	 * byte, 0x91, 4 and one record per antenna of the id followed by power, time and read count as
	 * Functional.short_To_bytes encodes them. times and readcounts need at least as many entries
	 * as powers.
	 */
	public void Set_Ant_Power_Time(short[] powers, short[] times,short[] readcounts, boolean reset)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.ANTNPOWER.value());
			byv.add((byte) 1);
		if (reset) {
			byv.add((byte) 0X5A);
		} else {
			byv.add((byte) 0);
			byv.add((byte) 0x91);
			byv.add((byte) 4);
			for (int i = 0; i < powers.length; i++) {
				// With exactly four antennas the ids go out as 1, 3, 2, 4; any other count uses i
				// + 1.
				if (i == 1 && powers.length == 4) {
					byv.add((byte) (i + 2));
				} else if (i == 2 && powers.length == 4) {
					byv.add((byte) (i));
				} else{
					byv.add((byte) (i + 1));
				}

				byte[] temp = Functional.short_To_bytes(powers[i]);
				for (int j =0 ; j < temp.length; j++) {
					byv.add(temp[j]);
				}
				temp = Functional.short_To_bytes(times[i]);
				for (int j =0 ; j < temp.length; j++) {
					byv.add(temp[j]);
				}
				temp = Functional.short_To_bytes(readcounts[i]);
				for (int j =0 ; j < temp.length; j++) {
					byv.add(temp[j]);
				}
			}
			// Fills the placeholder at index 2 with the count of bytes after index 3, that is the
			// 0x04 byte and all records.
			byv.set(2, (byte) (byv.size() - 4));
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
        Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 5");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 
	}

	/**
	 * Reads the antenna table with sub-code 0x91 and flag 0 and returns GetValue's short array,
	 * whose layout depends on the reply length.
	 */
	public short[] Get_Ant_Power_Time()
			throws OpFailedException, CommunicationException,
			ReaderException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.ANTNPOWER.value());
		byv.add((byte) 0);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 16");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		}
		return (short[]) GetValue(rdcr.Data());

	}

	/**
	 * Sends one of six prebuilt frames with opcode 0x9B that differ only in byte 5 (0x10 to 0x15)
	 * and in their last byte; the CRC bytes are stored, not computed, so editing a frame means
	 * recomputing them with calcCRC. A region of 6 or more sends nothing and a negative one throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setWorkProfile(int region) throws CommunicationException,
			ReaderException, OpFailedException {
		SLBDataCmdReturn rdcr = null;


		byte[][] cmds = { { (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x10, (byte) 0xDE, (byte) 0xF8 },
				{ (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x11, (byte) 0xDE, (byte) 0xF9 },
				{ (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x12, (byte) 0xDE, (byte) 0xFA },
				{ (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x13, (byte) 0xDE, (byte) 0xFB },
				{ (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x14, (byte) 0xDE, (byte) 0xFC },
				{ (byte) 0xFF, 0x03, (byte) 0x9B, 0x05, 0x02, 0x15, (byte) 0xDE, (byte) 0xFD } };

		if (region < cmds.length) {
			rdcr = OptoBth(cmds[region]);
			if (rdcr.Status() != 0) {
				throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
						rdcr.status);
			}
		}
	}

	/**
	 * Sends a fixed query frame with opcode 0x6B and maps byte 2 of the reply payload: 0x10 to
	 * 0x15 give profile 0 to 5 from the low nibble (0x14 gives 4), while 0x02 or anything else
	 * gives -1.
	 */
	public int getWorkProfile() throws OpFailedException,
			CommunicationException, ReaderException {
		SLBDataCmdReturn rdcr1 = null;

		byte[] cmds = { (byte) 0xFF, 0x02, 0x6B, 0x05, 0x02, 0x3A, 0x6D };
		rdcr1 = OptoBth(cmds);
		int switchid = 0;
		if (rdcr1.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr1.status);
		}
		if (rdcr1.Data()[2] == 0x02) {
			switchid = -1;
		} else if (rdcr1.Data()[2] == 0x10) {
			switchid = 0;
		} else if (rdcr1.Data()[2] == 0x11) {
			switchid = 1;
		} else if (rdcr1.Data()[2] == 0x12) {
			switchid = 2;
		} else if (rdcr1.Data()[2] >= 0x10 && rdcr1.Data()[2] <= 0x15) {
			switchid = rdcr1.Data()[2] & 0x0F;
		} else {
			Log.e("honRfid", "Invalid profile id.");
			switchid = -1;
		}

		return switchid;

	}

	/**
	 * Builds the 0x91 payload for port selection: a length byte, 0x91, 2 and each port written
	 * twice. On MODOULE_SLR1100 ports 2 and 3 trade places, so {1, 2} goes out as 01 01 03 03 with
	 * a length of 5.
	 */
	public void Set_Ant_Port(int[] antports, boolean reset, HardWareDetector.Module_Type modele)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.ANTNPOWER.value());
		byv.add((byte) 1);
		if (reset) {
			byv.add((byte) 0X5A);
		} else {
			byv.add((byte) 0);
			byv.add((byte) 0x91);
			byv.add((byte) 2);
			for (int i = 0; i < antports.length; i++) {
				if ((antports[i]) == 2 && modele == HardWareDetector.Module_Type.MODOULE_SLR1100) {
					byv.add((byte) 3);
					byv.add((byte) 3);
				} else if ((antports[i]) == 3 && modele == HardWareDetector.Module_Type.MODOULE_SLR1100) {
					byv.add((byte) 2);
					byv.add((byte) 2);
				} else {
					byv.add((byte) antports[i]);
					byv.add((byte) antports[i]);
				}
			}
			byv.set(2, (byte) (byv.size() - 4));
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 17");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 
	}

	/**
	 * Reads the region with sub-code 0x97 and flag 0; GetValue turns the code into a
	 * Region.RegionE.
	 */
	public Object Get_Region() throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.REGION.value());
		byv.add((byte) 0);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1k");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		}
		return GetValue(rdcr.Data());
	}

	/**
	 * Sends sub-code 0x97 with flag 1 and either 0x5A to reset or the code
	 * SerialReader.regionToCodeMap gives for the matching Reader.Region; regions without a branch
	 * fall back to the NA code.
	 */
	public void Set_Region(Region.RegionE region, boolean reset)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.REGION.value());
		byv.add((byte) 1);
		if (reset) {
			byv.add((byte) 0X5A);
		} else

		{
			if (region == Region.RegionE.NA) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.NA).intValue()));
			} else if (region == Region.RegionE.China) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.PRC).intValue()));
			} else if (region == Region.RegionE.Europe3) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.EU3).intValue()));
			} else if (region == Region.RegionE.China2) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.PRC2).intValue()));
			} else if (region == Region.RegionE.Korea) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.KR).intValue()));
			} else if (region == Region.RegionE.IN) {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.IN).intValue()));
			}
			else {
				byv.add((byte) (SerialReader.regionToCodeMap.get(Reader.Region.NA).intValue()));
			}
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1j");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Sends sub-code 0x95 with flag 1, then either 0x5A to reset or a byte count, 0x95 and each
	 * frequency as Functional.Int_To_bytes encodes it. Three frequencies give a count of 12; the
	 * count is cast to a byte, so it wraps above 63 frequencies.
	 */
	public void Set_Frenqency(int[] freqs, boolean reset)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.FRENQENCY.value());
		byv.add((byte) 1);

		if (reset) {
			byv.add((byte) 0X5A);
		} else

		{
			byv.add((byte) (freqs.length * 4));
			byv.add((byte) 0x95);
			for (int i = 0; i < freqs.length; i++) {
				byte[] temp = Functional.Int_To_bytes(freqs[i]);
				for (int j =0; j < temp.length; j++) {
					byv.add(temp[j]);
				}
			}
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1i");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Reads the frequency list; when GetValue returns an Integer, the 0x5A marker or a single
	 * value, an empty array is returned instead.
	 */
	public int[] Get_Frenqency() throws CommunicationException,
			ReaderException, OpFailedException {

		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.FRENQENCY.value());
		byv.add((byte) 0);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1h");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		}
		Object obj = GetValue(rdcr.Data());
		
		if(obj instanceof Integer)
		{
			return new int[] {};
		}
		else return (int[]) obj;
	}

	/**
	 * Sets the hop time with count 5, covering the selector byte 1 and the 4-byte time; 0x5A
	 * resets it.
	 */
	public void Set_Frenqency_time(int hopTime, boolean reset)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.FRENQENCY.value());
		byv.add((byte) 1);

		if (reset) {
			byv.add((byte) 0X5A);
		} else

		{
			byv.add((byte) 5);
			byv.add((byte) 0x95);
			byv.add((byte) 1);
			byte[] temp = Functional.Int_To_bytes(hopTime);
			for (int j = 0; j < temp.length; j++) {
				byv.add(temp[j]);
			}
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1g");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Reads the hop time with selector 1; a 0x5A reply is reported as -1.
	 */
	public int Get_Frenqency_time() throws CommunicationException,
			ReaderException, OpFailedException {
		int rnb = 0;
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.FRENQENCY.value());
		byv.add((byte) 0);
		byv.add((byte) 1);
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1f");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} else {
			rnb = (Integer) GetValue(rdcr.Data());
		}
		if (rnb == 0x5A) {
			return -1;
		} else {
			return rnb;
		}

	}

	/**
	 * Sends sub-code 0x9A with flag 1, a count of 1, the parameter code and the low byte of val;
	 * reset sends 0x5A instead.
	 */
	public void Set_ReaderConfig(Param_ReaderConf confParam, int val,
			boolean reset) throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.READERCONFIG.value());
		byv.add((byte) 1);

		if (reset) {
			byv.add((byte) 0X5A);
		} else

		{
			byv.add((byte) 1);

			byv.add((byte) (confParam.value()));
			byv.add((byte) (val));
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1e");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Queries one reader-config parameter; GetValue's integer is returned as it is, including
	 * 0x5A.
	 */
	public int Get_ReaderConfig(Param_ReaderConf confParam)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.READERCONFIG.value());
		byv.add((byte) 0);
		byv.add((byte) 1);
		byv.add((byte) (confParam.value()));
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1d");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		}

		int rnb = (Integer) GetValue(rdcr.Data());
		if (rnb == 0x5A) {
			return 0x5A;
		} else {
			return rnb;
		}

	}

	/**
	 * Sends sub-code 0x9B with flag 1, selector 5 and the type code, then a type-specific value:
	 * Session and M send one byte; Q sends 00 for -1 or 01 and the value; Target sends 01 and the
	 * value for 0 or 1, 00 00 for 2 and 00 01 otherwise. GetValue's PROTOCOL case decodes the same
	 * encoding.
	 */
	public void Set_ProtocolConfig(Param_Protocol type, int val, boolean reset)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.PROTOCOL.value());
		byv.add((byte) 1);

		if (reset) {
			byv.add((byte) 0X5A);
		} else

		{
			byv.add((byte) 5);
			byv.add((byte) type.value());
			switch (type) {
			case Gen2_M:
			case Gen2_Session: {
				byv.add((byte) val);
			}
				break;
			case Gen2_Q: {
				if (val == -1) {
					byv.add((byte) 0x00);
				} else {
					byv.add((byte) 0x01);
					byv.add((byte) val);
				}
			}
				break;
			case Gen2_Target: {
				if (val == 0 || val == 1) {
					byv.add((byte) 0x01);
					byv.add((byte) val);
				} else {
					byv.add((byte) 0x00);
					if (val == 2) {
						byv.add((byte) 0x00);
					} else {
						byv.add((byte) 0x01);
					}
				}

			}
				break;
			default:
				break;
			}
		}
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1c");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Queries one protocol parameter with selector 5; the result is GetValue's integer, including
	 * -1 for a disabled Q.
	 */
	public Object Get_ProtocolConfig(Param_Protocol type)
			throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.PROTOCOL.value());
		byv.add((byte) 0);
		byv.add((byte) 5);
		byv.add((byte) type.value());
		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1b");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} else {
			int rnb = (Integer) GetValue(rdcr.Data());
			if (rnb == 0x5A) {
				return 0x5A;
			} else {
				return rnb;
			}
		}
	}

	/**
	 * Sends sub-code 0xAA with the set flag and no further data.
	 */
	public void Set_default() throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.RESET.value());
		byv.add((byte) 1);

		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		Log.e("honRfid", "receiveMessage rdcr=OptoBth(dad) 1a");
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		} 

	}

	/**
	 * Sends the same sub-code 0xAA payload as Set_default, without logging.
	 */
	public void ReadyToUpdate() throws CommunicationException, ReaderException,
			OpFailedException {
		SLBDataCmdReturn rdcr = null;
		List<Byte> byv = new ArrayList<Byte>();
		byv.add((byte) SubCmdCodeE.RESET.value());
		byv.add((byte) 1);

		Byte[] sdtcmd = Build_ToSubOp_Cmds(Cmd_B,
				byv.toArray(new Byte[byv.size()]));
		byte[] dad = Build_ToOp_Cmds(SLBCmdCodeE.SLRMO_OP.value(),sdtcmd);

		rdcr = OptoBth(dad);
		if (rdcr.Status() != 0) {
			throw new OpFailedException(com.norrilin.ReaderException.ERROR.OPFAILED_EORROR,
					rdcr.status);
		}

	}

	/**
	 * Big-endian split of an int: 0x000DC65E gives 00 0D C6 5E.
	 */
	private byte[] IntToByteArray(int value) {

		return new byte[]{
				(byte)((value >> 24) & 0xFF),
				(byte)((value >> 16) & 0xFF),
				(byte)((value >> 8) & 0xFF),
				(byte)(value & 0xFF)
		};
	}

	/**
	 * Reader-config parameter codes placed after the count byte by Set_ReaderConfig and
	 * Get_ReaderConfig.
	 */
	public enum Param_ReaderConf {
		Antenna_Identifier(0), Transmit_Mode(1), Maximum_EPC_Length(2), GPIO_Antenna_Switch(
				3), Check_Antenna_Connection(4), Record_highest_RSSI(6), TagData_Identifier(
						8);

		int code;

		private Param_ReaderConf(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

	}

	/**
	 * Protocol parameter codes sent after selector 5; valueOf maps a reply byte back and returns
	 * null for unknown codes.
	 */
	public enum Param_Protocol {
		Gen2_Session(0), Gen2_Target(1), Gen2_M(2), Gen2_Q(18);

		int code;

		private Param_Protocol(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

		public static Param_Protocol valueOf(int code) {
			switch (code) {
			case 0:
				return Param_Protocol.Gen2_Session;
			case 1:
				return Param_Protocol.Gen2_Target;
			case 2:
				return Param_Protocol.Gen2_M;
			case 18:
				return Param_Protocol.Gen2_Q;
			default:
				return null;
			}
		}

	}

	/**
	 * One-byte sub-codes placed first in the 0xAA40 payload and read back from payload byte 12 by
	 * GetValue; RUNTOAPP and BAUDRATE are also used directly as 16-bit sub-command codes.
	 */
	public enum SubCmdCodeE {
		RUNTOAPP(4), BAUDRATE(6), ANTNPOWER(0X91), FRENQENCY(0X95), REGION(
				0X97), READERCONFIG(0X9A), PROTOCOL(0X9B), RESET(0XAA), READYUPDATE(
						0XAB);
		int code;

		private SubCmdCodeE(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

		public static SubCmdCodeE valueOf(int code) {
			switch (code) {
			case 0X04:
				return SubCmdCodeE.RUNTOAPP;
			case 6:
				return SubCmdCodeE.BAUDRATE;
			case 0X91:
				return SubCmdCodeE.ANTNPOWER;
			case 0X95:
				return SubCmdCodeE.FRENQENCY;
			case 0X97:
				return SubCmdCodeE.REGION;
			case 0X9A:
				return SubCmdCodeE.READERCONFIG;
			case 0X9B:
				return SubCmdCodeE.PROTOCOL;
			case 0XAA:
				return SubCmdCodeE.RESET;
			case 0XAB:
				return SubCmdCodeE.READYUPDATE;
			default:
				return null;
			}
		}

	}

	/**
	 * 16-bit sub-command codes passed to Build_ToSubOp_Cmds; valueOf knows only the three OEM
	 * codes and returns null for the rest.
	 */
	public enum SLBSUBCmdCodeE {
		OEM_FORMAT(0xAA2A), OEM_WRITE(0xAA02), OEM_READ(0xAA03), QuicklyRead(
				0xAA48), QuicklyStop(0xAA49), KUNRUI_ChangeAreaPwd(0xAAE8),KUNRUI_ChangeAreaLock(0xAAE9),KUNRUI_ChangeAreaLockwithoutPwd(0xAAEA);

		int code;

		private SLBSUBCmdCodeE(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

		public static SLBSUBCmdCodeE valueOf(int code) {
			switch (code) {
			case 0xAA02:
				return SLBSUBCmdCodeE.OEM_WRITE;
			case 0xAA03:
				return SLBSUBCmdCodeE.OEM_READ;
			case 0xAA2A:
				return SLBSUBCmdCodeE.OEM_FORMAT;
			default:
				return null;
			}
		}

	}

	/**
	 * Outer-frame opcodes; receiveMessage compares the reply opcode against the one sent.
	 */
	public enum SLBCmdCodeE {
		SLRMO_OP(0xAA), BOOTLOADER(0x09), WRITEFLASH(0x01), READFLASH(0x02), CarrytoProgram(
				0x04), CHECKFIRMWARE(0x08), BOOLOADORAPP(0x0C);

		int code;

		private SLBCmdCodeE(int _code) {
			this.code = _code;
		}

		public int value() {
			return this.code;
		}

		public static SLBCmdCodeE valueOf(int code) {
			switch (code) {
			case 0xAA:
				return SLBCmdCodeE.SLRMO_OP;
			default:
				return null;
			}
		}

	}

	public enum StatusE {
		OK(0x00000000), LEN_ERR(0x0100), INVAILDCMD(0x0101), INVAILDPAM(
				0x0105), INVAILDBAUD(0x010A), INVAILDREGION(0x010B), CRC_ERR(
						0x0200), FLASH_ERR(0x0302), NOFOUND(0x0400), PRO_ERR(
								0x0402), USUALLY_ERR(0x040A), LENGTH_ERR(0x040B), INVAILDKILLPWD(
										0x040C), GEN2OTHER_ERR(0x0420), MEMORY_OVERRUN_BAD_PC(
												0x0423), MEM_LOCKED(0x0424), INSUFFICIENT_POWER(
														0x042B), NON_SPECIFIC_ERR(0x042F), UNKNOWN_ERR(0x0430), INVALIED_FREQUENCY(
																0x0500), TIMP_ERR(0x0504), HIGH_RETURN_LOSS(
																		0x0505), UNKNOW_ERR(
																				0x7f00), OEM_FORMAT_FAILED(
																						0xaa2a), OEM_WRITE_FAILED(
																								0xaa02), OEM_READ_FAILED(
																										0xaa03), TEST_FAILED(
																												0xaa04), GROSS_GAIN_FAILED(
																														0xaa1b), CMD_AA24_FAILED(
																																0xaa24), CMD_AA27_FAILED(
																																		0xaa27), CMD_AA2C_FAILED(
																																				0xaa2C), MAC_WRITE_FAILED(
																																						0xaa2E), MAC_READ_FAILED(
																																								0xaa2F), MAC_TIMER_FAILED(
																																										0xFF01), MAC_OEM_INIT_FAILED(
																																												0xFF02), CMD_FF03_FAILED(
																																														0xFF03), CMD_FF04_FAILED(
																																																0xFF04), CMD_FF05_FAILED(
																																																		0xFF05), CMD_FF06_FAILED(
																																																				0xFF06), CMD_FF07_FAILED(
																																																						0xFF07), CMD_FF08_FAILED(
																																																								0xFF08), GPIO_SET_ERR(
																																																										0xFF09), QM100_INIT_FAILED(
																																																												0xFF0A), CMD_FF0B_FAILED(
																																																														0xFF0B), CMD_FF0C_FAILED(
																																																																0xFF0C), CMD_FF0D_FAILED(
																																																																		0xFF0D), CMD_FF0E_FAILED(
																																																																				0xFF0E);

		static Map<Integer, StatusE> hash = new HashMap<Integer, StatusE>();
		int value;

		private StatusE(int _value) {
			this.value = _value;
		}

		public int value() {
			return this.value;
		}

		private static void initEnumHash() {
			for (StatusE element : StatusE.values()) {
				hash.put(element.value, element);
			}
		}

		/**
		 * Builds the value map on first use and returns null for codes not in the enum.
		 */
		public static StatusE getEnumItem(int code) {
			if (hash.size() == 0) {
				initEnumHash();
			}
			return hash.get(code);
		}

	}

	/**
	 * Payload of one WRITEFLASH block: flag byte, 4-byte big-endian address, length in 32-bit
	 * words and the raw bytes. A 128-byte block gives a word count of 32 and 134 bytes in all.
	 */
	private class SLBthWriteFlashSendData {

		byte writeflag;
		int writeaddress;
		int writelength;
		byte[] data;

		public SLBthWriteFlashSendData(int _writeflag, int _writeaddress, byte[] _data) {
			this.writeaddress = _writeaddress;
			this.writeflag = (byte) _writeflag;
			this.writelength = _data.length / 4;
			this.data = _data;
		}

		public Byte[] To_CmdData() {
			List<Byte> slist = new ArrayList<Byte>();
			slist.add(this.writeflag);
			byte[] WriteAddress = IntToByteArray(this.writeaddress);
			for (int i = 0; i < 4; i++) {
				slist.add(WriteAddress[i]);
			}
			slist.add((byte) (this.writelength));
			for (int i = 0; i < this.data.length; i++) {
				slist.add(this.data[i]);
			}
			Byte[] mby = new Byte[slist.size()];
			slist.toArray(mby);
			return mby;
		}
	};

	/**
	 * Payload for CHECKFIRMWARE: a 4-byte start address, the image length in words and a 4-byte
	 * checksum made of four column sums.
	 */
	private class SLBCheckFlashSendData {

		int paddress;
		int plength;
		int data1;
		int data2;
		int data3;
		int data4;
		byte[] crc;

		public SLBCheckFlashSendData(int _paddress, byte[] _data) throws Exception {
			if ((_data.length / 4) < 0 && (_data.length / 4) > 32) {
				throw new Exception("长度不对");
			}
			this.plength = _data.length / 4;
			this.paddress = _paddress;
			// Byte i is added to the sum for column i % 4; keeping the low 8 bits of each sum
			// makes signed and unsigned addition agree. For the image 01 02 03 04 05 06 07 08 the
			// checksum is 06 08 0A 0C and the word count is 2.
			for (int i = 0; i < _data.length; i++) {
				if (i % 4 == 0) {
					this.data1 += _data[i];

				} else if (i % 4 == 1) {
					this.data2 += _data[i];
				} else if (i % 4 == 2) {
					this.data3 += _data[i];
				} else if (i % 4 == 3) {
					this.data4 += _data[i];
				}
			}
			this.crc = new byte[4];
			this.crc[0] = (byte) (this.data1 & 0xFF);
			this.crc[1] = (byte) (this.data2 & 0xFF);
			this.crc[2] = (byte) (this.data3 & 0xFF);
			this.crc[3] = (byte) (this.data4 & 0xFF);
		}

		/**
		 * Twelve bytes: address, word count, then the four column sums.
		 */
		public Byte[] To_CmdData() {
			List<Byte> slist = new ArrayList<Byte>();

			byte[] WriteAddress = IntToByteArray(this.paddress);
			for (int i = 0; i < 4; i++) {
				slist.add(WriteAddress[i]);
			}
			byte[] wl = IntToByteArray(this.plength);
			for (int i = 0; i < 4; i++) {
				slist.add(wl[i]);
			}
			for (int i = 0; i < 4; i++) {
				slist.add(this.crc[i]);
			}

			Byte[] mby = new Byte[slist.size()];
			slist.toArray(mby);
			return mby;
		}
	};

	/**
	 * Receive buffer with separate read and write cursors; receiveMessage fills it from index 0
	 * and then sets readIndex and writeIndex around the payload. The default size is 256 bytes.
	 */
	static class Message_bt {
		byte[] data;

		int writeIndex;
		int readIndex;

		Message_bt() {
			this(256);
		}

		Message_bt(int bytes) {
			data = new byte[bytes];
			writeIndex = 2;
		}

		void setu8(int val) {
			data[writeIndex++] = (byte) (val & 0xff);
		}

		void setu16(int val) {
			data[writeIndex++] = (byte) ((val >> 8) & 0xff);
			data[writeIndex++] = (byte) ((val >> 0) & 0xff);
		}

		void setu32(int val) {
			data[writeIndex++] = (byte) ((val >> 24) & 0xff);
			data[writeIndex++] = (byte) ((val >> 16) & 0xff);
			data[writeIndex++] = (byte) ((val >> 8) & 0xff);
			data[writeIndex++] = (byte) ((val >> 0) & 0xff);
		}

		void setbytes(byte[] val) {
			if (val != null) {
				setbytes(val, 0, val.length);
			}
		}

		void setbytes(byte[] val, int off, int len) {
			System.arraycopy(val, off, data, writeIndex, len);
			writeIndex += len;
		}

		int getu8() {
			return getu8at(readIndex++);
		}

		int getu16() {
			int ret = getu16at(readIndex);
			readIndex += 2;
			return ret;
		}

		int getu24() {
			int ret = getu24at(readIndex);
			readIndex += 3;
			return ret;
		}

		int getu32() {
			int ret = getu32at(readIndex);
			readIndex += 4;
			return ret;
		}

		void getbytes(byte[] buffer, int len) {
			System.arraycopy(data, readIndex, buffer, 0, len);
			readIndex += len;
		}

		int getu8at(int index) {
			return (data[index] & 0xff);
		}

		/**
		 * Big-endian 16-bit read; receiveMessage uses it for the status at index 3.
		 */
		int getu16at(int index) {
			return ((data[index] & 0xff) << 8) | ((data[index + 1] & 0xff) << 0);
		}

		int getu24at(int index) {
			return ((data[index + 0] & 0xff) << 0) | ((data[index] & 0xff) << 16) | ((data[index + 1] & 0xff) << 8);
		}

		/**
		 * Big-endian 32-bit read; the terms are listed out of order, but OR makes the order
		 * irrelevant.
		 */
		int getu32at(int index) {
			return ((data[index + 3] & 0xff) << 0) | ((data[index] & 0xff) << 24) | ((data[index + 1] & 0xff) << 16)
					| ((data[index + 2] & 0xff) << 8);
		}

	}

	/**
	 * Decodes the low eight bits of a metadata flag word into per-field presence flags and the
	 * byte count of the metadata that precedes each EPC. Field sizes in bit order are read count
	 * 1, RSSI 1, antenna 1, frequency 3, time 4, RFU 2, PRO 1 and EMD length 2.
	 */
	private class SLBMetadataFlag {
		int metadatalength;
		int metadataflag;

		public int MetaDataLenth() {
			return this.metadatalength;
		}

		boolean tagreadcount;

		public boolean TagReadDataCount() {
			return this.tagreadcount;
		}

		boolean rssi;

		public boolean Rssi() {
			return this.rssi;
		}

		boolean antenaid;

		public boolean AntennaID() {
			return this.antenaid;
		}

		boolean frequency;

		public boolean Frequency() {
			return this.frequency;
		}

		boolean time;

		public boolean Time() {
			return this.time;
		}

		boolean rfu;

		public boolean RFU() {
			return this.rfu;
		}

		boolean pro;

		public boolean PRO() {
			return this.pro;
		}

		boolean emd;

		public boolean EMD() {
			return this.emd;
		}

		/**
		 * Bits above 7 are not examined. Flag 0x0007 gives 3 bytes and 0x0017 gives 7.
		 */
		private void Sign_MetaH() {
			int rdata = 0;
			this.metadatalength = 0;
			for (int i = 0; i < 8; i++) {
				rdata = (1 << i) & this.metadataflag;
				switch (i) {
				case 0: {
					if (rdata > 0) {
						this.tagreadcount = true;
						this.metadatalength += 1;
					} else {
						this.tagreadcount = false;
					}
				}
					break;
				case 1: {
					if (rdata > 0) {
						this.rssi = true;
						this.metadatalength += 1;
					} else {
						this.rssi = false;
					}
				}
					break;
				case 2: {
					if (rdata > 0) {
						this.antenaid = true;
						this.metadatalength += 1;
					} else {
						this.antenaid = false;
					}
				}
					break;
				case 3: {
					if (rdata > 0) {
						this.frequency = true;
						this.metadatalength += 3;
					} else {
						this.frequency = false;
					}
				}
					break;
				case 4: {
					if (rdata > 0) {
						this.time = true;
						this.metadatalength += 4;
					} else {
						this.time = false;
					}
				}
					break;
				case 5: {
					if (rdata > 0) {
						this.rfu = true;
						this.metadatalength += 2;
					} else {
						this.rfu = false;
					}
				}
					break;
				case 6: {
					if (rdata > 0) {
						this.pro = true;
						this.metadatalength += 1;
					} else {
						this.pro = false;
					}
				}
					break;
				case 7: {
					if (rdata > 0) {
						this.emd = true;
						// Only the 2-byte EMD bit length is counted here; callers add the EMD data
						// bytes after reading that length from the last two metadata bytes.
						this.metadatalength += 2;
					} else {
						this.emd = false;
					}
				}
					break;
				default:
					break;
				}
			}
		}

		public SLBMetadataFlag(int _metadataflag) {
			this.metadataflag = _metadataflag;
			Sign_MetaH();

		}

		/**
		 * Reads the flag as a big-endian short; sign extension only affects bits above 7, which
		 * Sign_MetaH ignores.
		 */
		public SLBMetadataFlag(byte[] data) throws Exception {
			this.metadataflag = (int) ReverseToShort(data);
			Sign_MetaH();
		}

		/**
		 * Re-encodes the flag word as two big-endian bytes.
		 */
		public byte[] To_CmdData() {
			byte[] data = new byte[2];
			data[1] = (byte) (this.metadataflag & 0x000000FF);
			data[0] = (byte) ((this.metadataflag & 0x0000FF00) >> 8);
			return data;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] data = To_CmdData();
			Byte[] mbys = new Byte[data.length];
			for (int i = 0; i < data.length; i++) {
				mbys[i] = data[i];
			}
			return mbys;
		}
	}

	/**
	 * Holder for the metadata fields SLBTaginfo extracts; fields stay null or zero when their flag
	 * is off.
	 */
	private class SLBTagMeta {
		public byte[] timebyte;

		public byte[] frequencybyte;
		public byte[] tagreadcountbyte;
		public byte rssi;
		public byte antennaid;
		public byte[] rfubyte;

		public byte[] probyte;

		public byte[] emdbyte;

		public SLBTagMeta(byte[] _frequencybyte, byte[] _tagreadcountbyte, byte _rssi, byte _antennaid) {
			this.frequencybyte = _frequencybyte;
			this.tagreadcountbyte = _tagreadcountbyte;
			this.rssi = _rssi;
			this.antennaid = _antennaid;
		}

		public SLBTagMeta() {
		}
	}

	/**
	 * One tag record split into PC, EPC and tag CRC plus optional metadata; accessors return 0 or
	 * an empty array when a field is absent.
	 */
	public class SLBTaginfo {

		int tagidlength;

		public byte[] EMD() {
			if (this.slbtm != null) {
				if (this.slbtm.emdbyte != null) {
					return this.slbtm.emdbyte;
				}
			}
			return new byte[] {};

		}

		public short CRC() {
			if (this.tagcrcbyte != null) {
				return (short) (((this.tagcrcbyte[0] & 0x000000ff) << 8) | (this.tagcrcbyte[1] & 0x000000ff));
			} else {
				return 0;
			}
		}

		public short PC() {
			if (this.pcbyte != null) {
				return (short) (((this.pcbyte[0] & 0x000000ff) << 8) | (this.pcbyte[1] & 0x000000ff));
			} else {
				return 0;
			}
		}

		byte[] pcbyte;

		public byte[] PCb() {
			return this.pcbyte;
		}

		byte[] tagidbyte;

		public byte[] CRCb() {
			return this.tagcrcbyte;
		}

		byte[] tagcrcbyte;

		public int Frequency() throws Exception {
			if (this.slbtm != null) {
				if (this.slbtm.frequencybyte != null) {
					return ReverseToInt(this.slbtm.frequencybyte);
				}
			}
			return 0;
		}

		public int AntennaId() {
			if (this.slbtm != null) {
				return this.slbtm.antennaid;
			}
			return 0;
		}

		public int Rssi() {
			if (this.slbtm != null) {
				return this.slbtm.rssi;
			}
			return 0;
		}

		public int EPCLength() {
			return this.tagidlength;
		}

		public byte[] EPC() {
			return this.tagidbyte;
		}

		public int TagReadCount() {
			if (this.slbtm != null) {
				if (this.slbtm.tagreadcountbyte != null) {
					return this.slbtm.tagreadcountbyte[0];
				}
			}
			return 0;
		}

		public int Timestamp() throws Exception {
			if (this.slbtm != null) {
				if (this.slbtm.timebyte != null) {
					return ReverseToInt(this.slbtm.timebyte);
				}
			}
			return 0;
		}

		SLBTagMeta slbtm;

		/**
		 * tagdtinfo holds PC (2 bytes), EPC and CRC (2 bytes), and eipclength is the total of all
		 * three: with 16 the EPC is the 12 bytes at 2 to 13 and the CRC sits at 14 and 15.
		 */
		public SLBTaginfo(byte[] tagdtinfo, int eipclength) {
			this.slbtm = new SLBTagMeta();
			this.tagidlength = eipclength - 4;
			this.pcbyte = new byte[2];
			System.arraycopy(tagdtinfo, 0, this.pcbyte, 0, 2);

			this.tagidbyte = new byte[this.tagidlength];
			System.arraycopy(tagdtinfo, 2, this.tagidbyte, 0, this.tagidlength);
			this.tagcrcbyte = new byte[2];
			System.arraycopy(tagdtinfo, this.tagidlength + 2, this.tagcrcbyte, 0, 2);

		}

		/**
		 * Also consumes metainfo in flag-bit order, advancing hv by each present field's size, so
		 * the byte layout must match SLBMetadataFlag's order.
		 */
		public SLBTaginfo(byte[] tagdtinfo, int eipclength, byte[] metainfo, SLBMetadataFlag mf) throws Exception {
			this.slbtm = new SLBTagMeta();
			this.tagidlength = eipclength - 4;
			this.pcbyte = new byte[2];
			System.arraycopy(tagdtinfo, 0, this.pcbyte, 0, 2);

			this.tagidbyte = new byte[this.tagidlength];
			System.arraycopy(tagdtinfo, 2, this.tagidbyte, 0, this.tagidlength);
			this.tagcrcbyte = new byte[2];
			System.arraycopy(tagdtinfo, this.tagidlength + 2, this.tagcrcbyte, 0, 2);
			int hv = 0;

			if (mf.TagReadDataCount()) {
				this.slbtm.tagreadcountbyte = new byte[1];
				System.arraycopy(metainfo, 0, this.slbtm.tagreadcountbyte, 0, 1);
				hv += 1;
			}
			if (mf.Rssi()) {
				this.slbtm.rssi = metainfo[hv++];
			}
			if (mf.AntennaID()) {
				// Only the low four bits of the antenna byte are kept.
				this.slbtm.antennaid = (byte) (metainfo[hv++] & 0x0f);
			}
			if (mf.Frequency()) {
				this.slbtm.frequencybyte = new byte[3];
				System.arraycopy(metainfo, hv, this.slbtm.frequencybyte, 0, 3);
				hv += 3;
			}
			if (mf.Time()) {
				this.slbtm.timebyte = new byte[4];
				System.arraycopy(metainfo, hv, this.slbtm.timebyte, 0, 4);
				hv += 4;
			}
			if (mf.RFU()) {
				this.slbtm.rfubyte = new byte[2];
				System.arraycopy(metainfo, hv, this.slbtm.rfubyte, 0, 2);
				hv += 2;
			}
			if (mf.PRO()) {
				this.slbtm.probyte = new byte[1];
				slbtm.probyte[0] = metainfo[hv++];
			}
			if (mf.EMD()) {
				byte[] emdlenbyte = new byte[2];
				System.arraycopy(metainfo, hv, emdlenbyte, 0, 2);
				// The EMD length is given in bits and converted to bytes; the data starts right
				// after the 2-byte length, so metainfo must already include those bytes.
				int emdbytelen = (int) ReverseToShort(emdlenbyte) / 8;
				hv += 2;
				if (emdbytelen > 0) {
					this.slbtm.emdbyte = new byte[emdbytelen];
					System.arraycopy(metainfo, hv, this.slbtm.emdbyte, 0, emdbytelen);
				}
			}
		}
	}

	/**
	 * Holder for the metadata fields R902Taginfo extracts.
	 */
	public class R902TagMeta {

		public byte[] frequencybyte;
		public byte[] tagreadcountbyte;
		public byte rssi;
		public byte antennaid;

		public R902TagMeta(byte[] _frequencybyte, byte[] _tagreadcountbyte, byte _rssi, byte _antennaid) {
			this.frequencybyte = _frequencybyte;
			this.tagreadcountbyte = _tagreadcountbyte;
			this.rssi = _rssi;
			this.antennaid = _antennaid;
		}

		public R902TagMeta() {
		}
	};

	/**
	 * Parses an inventory reply laid out as a 2-byte metadata flag, a last-packet byte, a tag
	 * count and then per tag the metadata bytes, a 2-byte EPC length and that many bytes of PC,
	 * EPC and CRC.
	 */
	public class R902TagsInvenInfo {

		boolean sendlast;

		public boolean SendLast() {
			return this.sendlast;
		}

		R902Taginfo[] stag;

		public R902Taginfo getTag(int n) {
			if (n > this.stag.length) {
				return null;
			}
			return this.stag[n];
		}

		public int Count() {
			return this.stag.length;
		}

		R902MetadataFlag r902mf;

		public R902TagsInvenInfo(byte[] tag) throws Exception {
			try {
				byte[] bmf = new byte[2];
				System.arraycopy(tag, 0, bmf, 0, 2);
				this.r902mf = new R902MetadataFlag(bmf);

				if (tag[2] == 0x00) {
					this.sendlast = false;
				} else {
					this.sendlast = true;
				}

				int stagposition = 2 + 2;
				this.stag = new R902Taginfo[tag[3]];
				if (this.stag.length > 0) {
					int hasreadlen = stagposition;
					for (int i = 0; i < this.stag.length; i++) {
						int pos = hasreadlen;
						int curlen = this.r902mf.MetaDataLenth();
						byte[] metataglenbyte = new byte[curlen];
						System.arraycopy(tag, pos, metataglenbyte, 0, metataglenbyte.length);
						pos += metataglenbyte.length;

						byte[] epclenbyte = new byte[2];
						System.arraycopy(tag, pos, epclenbyte, 0, epclenbyte.length);
						pos += epclenbyte.length;
						short epclength = ReverseToShort(epclenbyte);

						byte[] epcbuff = new byte[epclength];
						System.arraycopy(tag, pos, epcbuff, 0, epcbuff.length);
						pos += epcbuff.length;

						stag[i] = new R902Taginfo(epcbuff, epclength, metataglenbyte, r902mf);


						hasreadlen = pos;
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * One tag from that reply; frequency and read count are decoded into ints when it is built.
	 */
	public class R902Taginfo {
		R902TagMeta r902tm;
		int tagidlength;
		byte[] pcbyte;
		byte[] tagidbyte;
		byte[] tagcrcbyte;
		int tagreadcount;
		int frequcency;

		public short CRC() {
			return (short) (((this.tagcrcbyte[0] & 0x000000ff) << 8) | (this.tagcrcbyte[1] & 0x000000ff));
		}

		public short PC() {
			return (short) (((this.pcbyte[0] & 0x000000ff) << 8) | (this.pcbyte[1] & 0x000000ff));
		}

		public int Frequency() {
			return this.frequcency;
		}

		public int AntennaId() {
			return this.r902tm.antennaid;
		}

		public int Rssi() {
			return this.r902tm.rssi;
		}

		public int EPCLength() {
			return this.tagidlength;
		}

		public byte[] EPC() {
			return this.tagidbyte;
		}

		public int TagReadCount() {
			return this.tagreadcount;
		}

		public R902Taginfo(byte[] tagdtinfo, int eipclength) {
			this.r902tm = new R902TagMeta();
			this.tagidlength = eipclength - 4;
			this.pcbyte = new byte[2];
			System.arraycopy(tagdtinfo, 0, this.pcbyte, 0, 2);

			this.tagidbyte = new byte[this.tagidlength];
			System.arraycopy(tagdtinfo, 2, this.tagidbyte, 0, this.tagidlength);
			this.tagcrcbyte = new byte[2];
			System.arraycopy(tagdtinfo, this.tagidlength + 2, this.tagcrcbyte, 0, 2);
		}

		/**
		 * Metadata order is read count (2 bytes), RSSI, antenna and a 4-byte frequency; hv starts
		 * at 2 to step over the count and drops to 0 when the count is absent.
		 */
		public R902Taginfo(byte[] tagdtinfo, int eipclength, byte[] metainfo, R902MetadataFlag mf) throws Exception {
			this.r902tm = new R902TagMeta();
			this.tagidlength = eipclength - 4;
			int hv = 2;
			this.pcbyte = new byte[2];
			System.arraycopy(tagdtinfo, 0, this.pcbyte, 0, 2);

			this.tagidbyte = new byte[this.tagidlength];
			System.arraycopy(tagdtinfo, 2, this.tagidbyte, 0, this.tagidlength);
			this.tagcrcbyte = new byte[2];
			System.arraycopy(tagdtinfo, this.tagidlength + 2, this.tagcrcbyte, 0, 2);

			if (mf.TagReadDataCount()) {
				this.r902tm.tagreadcountbyte = new byte[2];
				System.arraycopy(metainfo, 0, this.r902tm.tagreadcountbyte, 0, 2);
				this.tagreadcount = ReverseToShort(this.r902tm.tagreadcountbyte);
			} else {
				hv = 0;
			}
			if (mf.Rssi()) {
				this.r902tm.rssi = metainfo[hv++];
			}
			if (mf.AntennaID()) {
				this.r902tm.antennaid = metainfo[hv++];
			}
			if (mf.Frequency()) {
				this.r902tm.frequencybyte = new byte[4];
				System.arraycopy(metainfo, hv, this.r902tm.frequencybyte, 0, 4);
				this.frequcency = ReverseToInt(this.r902tm.frequencybyte);
			}
		}
	}

	/**
	 * Variant of the metadata flag: bits 3, 2, 1 and 0 select frequency (4 bytes), antenna (1),
	 * RSSI (1) and read count (2), so flag 0x000F gives 8 bytes.
	 */
	public class R902MetadataFlag {
		boolean antenaid;
		boolean frequency;
		int metadatalength;
		boolean rssi;
		boolean tagreadcount;
		int metadataflag;

		public int MetaDataLenth() {
			return this.metadatalength;
		}

		public boolean TagReadDataCount() {
			return this.tagreadcount;
		}

		public boolean Rssi() {
			return this.rssi;
		}

		public boolean AntennaID() {
			return this.antenaid;
		}

		public boolean Frequency() {
			return this.frequency;
		}

		private void Sign_MetaH() {
			int rdata = 0;
			this.metadatalength = 0;
			for (int i = 0; i < 4; i++) {
				// 8 >> i tests bit 3 first and bit 0 last.
				rdata = (8 >> i) & this.metadataflag;
				switch (i) {
				case 0: {
					if (rdata > 0) {
						this.frequency = true;
						this.metadatalength += 4;
					} else {
						this.frequency = false;
					}
				}
					break;
				case 1: {
					if (rdata > 0) {
						this.antenaid = true;
						this.metadatalength += 1;
					} else {
						this.antenaid = false;
					}
				}
					break;
				case 2: {
					if (rdata > 0) {
						this.rssi = true;
						this.metadatalength += 1;
					} else {
						this.rssi = false;
					}
				}
					break;
				case 3: {
					if (rdata > 0) {
						this.tagreadcount = true;
						this.metadatalength += 2;
					} else {
						this.tagreadcount = false;
					}
				}
					break;
				default:
					break;
				}
			}
		}

		public R902MetadataFlag(int _metadataflag) {
			this.metadataflag = _metadataflag;
			Sign_MetaH();
		}

		public R902MetadataFlag(byte[] data) throws Exception {
			this.metadataflag = (int) ReverseToShort(data);
			Sign_MetaH();
		}

		public byte[] To_CmdData() {
			byte[] data = new byte[2];
			data[1] = (byte) (this.metadataflag & 0x000000FF);
			data[0] = (byte) ((this.metadataflag & 0x0000FF00) >> 8);
			return data;
		}

		public Byte[] To_CmdData_Byte() {
			byte[] data = To_CmdData();
			Byte[] mbys = new Byte[data.length];
			for (int i = 0; i < data.length; i++) {
				mbys[i] = data[i];
			}
			return mbys;
		}
	}

	/**
	 * Parses an inventory reply: a 2-byte metadata flag, a read-option byte, and then either tag
	 * records (option 0) or a tag memory read result.
	 */
	public class SLBTagsInvenInfo {
		boolean sendlast;

		SLBMetadataFlag slbmf;

		public int ReadOption() {
			return this.readoption;
		}

		int readoption;

		public SLBTaginfo getTag(int n) {
			if (n > this.stag.length) {
				return null;
			}
			return this.stag[n];
		}

		public byte[] ReadPc() {
			return this.readpc;
		}

		public byte[] ReadEpc() {
			return this.readepc;
		}

		public byte[] ReadData() {
			return this.readdata;
		}

		public int Count() {
			return this.stag.length;
		}

		int readaddress;
		int readlen;
		byte[] readpc;
		byte[] readepc;
		byte[] readdata;
		SLBTaginfo[] stag;

		public SLBTagsInvenInfo(byte[] tag) throws Exception {
			try {
				int stagposition = 0;
				byte[] bmf = new byte[2];
				System.arraycopy(tag, stagposition, bmf, 0, 2);
				stagposition = stagposition + 2;
				this.slbmf = new SLBMetadataFlag(bmf);

				this.readoption = tag[stagposition];
				stagposition++;
				if (this.readoption == 0x00) {

					// Option 0: a count byte, then per tag its metadata with EMD data when
					// flagged, a 2-byte EPC bit length and the PC, EPC and CRC bytes.
					this.stag = new SLBTaginfo[tag[stagposition]];
					if (this.stag.length > 0) {
						int hasreadlen = stagposition + 1;
						for (int i = 0; i < this.stag.length; i++) {
							int pos = hasreadlen;
							int curlen = 0;
							short emdBitLength = 0;
							if (this.slbmf.EMD()) {
								byte[] emdbytes = new byte[2];
								// The EMD bit length sits in the last two bytes of the fixed
								// metadata because EMD is the highest flag bit and is parsed last.
								System.arraycopy(tag, pos + this.slbmf.metadatalength - 2, emdbytes, 0, 2);
								emdBitLength = ReverseToShort(emdbytes);
							}
							curlen = this.slbmf.MetaDataLenth() + (emdBitLength / 8);
							byte[] metataglen = new byte[curlen];
							System.arraycopy(tag, pos, metataglen, 0, metataglen.length);
							pos += metataglen.length;

							byte[] epclenbyte = new byte[2];
							System.arraycopy(tag, pos, epclenbyte, 0, 2);
							pos += 2;
							// Converts the bit length to a byte count: 128 bits give (128 - 32) /
							// 8 + 4 = 16 bytes, that is PC, a 12-byte EPC and CRC.
							int epclength = (ReverseToShort(epclenbyte) - 32) / 8 + 4;

							byte[] epcbuff = new byte[epclength];
							System.arraycopy(tag, pos, epcbuff, 0, epcbuff.length);
							pos += epcbuff.length;

							this.stag[i] = new SLBTaginfo(epcbuff, epclength, metataglen, this.slbmf);


							hasreadlen = pos;
						}
					}
				} else {

					// Other options carry a 4-byte read address, the read length in 16-bit words
					// and a count; the first tag's fields are parsed into readpc, readepc and
					// readdata, with the EPC length byte covering PC and EPC.
					this.readaddress = BytesToInt(tag, stagposition);
					stagposition = stagposition + 4;
					this.readlen = tag[stagposition];
					stagposition = stagposition + 1;
					this.stag = new SLBTaginfo[tag[stagposition]];
					if (this.stag.length > 0) {
						stagposition++;
						int pos = stagposition;
						int curlen = this.slbmf.MetaDataLenth();
						byte[] metataglen = new byte[curlen];
						System.arraycopy(tag, pos, metataglen, 0, metataglen.length);
						pos += metataglen.length;
						int epclength = tag[pos] - 2;
						pos += 1;
						this.readpc = new byte[2];
						this.readepc = new byte[epclength];
						System.arraycopy(tag, pos, this.readpc, 0, 2);
						pos += 2;
						System.arraycopy(tag, pos, this.readepc, 0, this.readepc.length);
						pos += this.readepc.length;
						this.readdata = new byte[this.readlen * 2];
						System.arraycopy(tag, pos, this.readdata, 0, this.readlen * 2);

					}
				}

			} catch (Exception e) {
				throw e;
			}
		}
	}

	/**
	 * Decoding target for OptoBth_Comm, which passes the received buffer to GetData.
	 */
	public interface DataCmdReturn_inf {

		Object GetValue();

		void GetData(byte[] datas);

	}

	/**
	 * Decoded reply frame: header, payload length, command, 16-bit status and payload; status
	 * stays -1 until GetData runs.
	 */
	public class SLBDataCmdReturn {
		private byte[] data;
		private int command;
		private int headercode;

		public int HeaderCode() {
			return this.headercode;
		}

		private int status = -1;

		public int Status() {
			return this.status;
		}

		private int datalength;

		public int Command() {
			return this.command;
		}

		public int DataLength() {
			return this.datalength;
		}

		public byte[] Data() {
			return this.data;
		}

		private byte[] cmdcrc;

		/**
		 * Decodes a parameter value from a register-read payload: the address is taken from bytes
		 * 12 and 13, and records of a 2-byte address plus a 4-byte value follow from byte 12, so
		 * register k's value starts at 14 + 6k. Returns null when status is not zero.
		 */
		public Object GetValue() throws Exception {
			Object rObject = null;
			if (this.status != 0x00) {
				return rObject;
			}

			ADDRESS addr = ADDRESS.valueOf((int) ((this.data[12] << 8) | this.data[13]));
			int i = 0, j = 0;
			switch (addr) {
			// Up to 50 frequency records; those whose top value byte is the 0xA5 marker contribute
			// their low 24 bits, matching GetParamlistWriteBytes.
			case FREQUENCY: {
				List<Integer> freqs = new ArrayList<Integer>();
				for (i = 1; i <= 50; i++) {

					if ((this.data[14 + (i - 1) * 6] & 0xFF) == 0xA5) {
						int value = (int) (((this.data[15 + (i - 1) * 6] & 0xFF) << 16)
								| ((this.data[16 + (i - 1) * 6] & 0xFF) << 8) | (this.data[17 + (i - 1) * 6] & 0xFF));
						freqs.add(value);
					}
				}
				Integer[] stobject = new Integer[freqs.size()];
				stobject = freqs.toArray(stobject);
				rObject = stobject;
			}
				break;
			// Takes the four value bytes of (length - 12) / 6 records and returns them as one
			// uppercase hex string; eight registers give 64 characters.
			case SELECT_FILTER_DATA: {
				int len = (int) ((this.data.length - 12) / 6);
				List<Byte> bbb = new ArrayList<Byte>();
				for (j = 1; j <= len; j++) {
					bbb.add(this.data[14 + (j - 1) * 6 + 0]);
					bbb.add(this.data[14 + (j - 1) * 6 + 1]);
					bbb.add(this.data[14 + (j - 1) * 6 + 2]);
					bbb.add(this.data[14 + (j - 1) * 6 + 3]);

				}
				Byte[] bbbb = new Byte[bbb.size()];
				bbb.toArray(bbbb);
				byte[] bdata = new byte[bbbb.length];
				for (i = 0; i < bdata.length; i++) {
					bdata[i] = bbbb[i];
				}

				rObject = bytes_Hexstr(bdata);
			}
				break;
			// 0 means Q disabled and becomes -1; otherwise the low byte is the Q value, reversing
			// the write-side bit-16 encoding.
			case Q_VALUE: {
				int q_data = (int) ((this.data[14] << 24) | (this.data[15] << 16) | (this.data[16] << 8)
						| (this.data[17]));
				rObject = (q_data == 0 ? -1 : (q_data & 0xFF));
			}
				break;
			case TARGET: {

				int target = (int) ((this.data[14] << 24) | (this.data[15] << 16) | (this.data[16] << 8)
						| (this.data[17]));
				int tmodel = 0;
				// Bit 16 and bit 0 decode 0x00010000 to 0, 0x00010001 to 1, 0 to 2 and 0x00000001
				// to 3.
				if ((target & 0x00010000) != 0) {
					if ((target & 0x00000001) == 0) {
						tmodel = 0;
					} else {
						tmodel = 1;
					}
				} else {
					if ((target & 0x00000001) != 0) {
						tmodel = 3;
					} else {
						tmodel = 2;
					}
				}
				rObject = tmodel;
			}
				break;
			case BLUE_NAME: {
				// The name length is the low half of the first record's value; characters come
				// from the value bytes of the next four records, at 20 to 23, 26 to 29, 32 to 35
				// and 38 to 41, so at most 16 are returned.
				int bleLens = (int) (((this.data[16] & 0xff) << 8) | this.data[17] & 0xff);
				List<Byte> bbb = new ArrayList<Byte>();
				for (i = 0; i < bleLens; i++) {
					if (i >= 0 && i < 4) {
						bbb.add(this.data[20 + i]);
					} else if (i >= 4 && i < 8) {
						bbb.add(this.data[22 + i]);
					} else if (i >= 8 && i < 12) {
						bbb.add(this.data[24 + i]);
					} else if (i >= 12 && i < 16) {
						bbb.add(this.data[26 + i]);
					}
				}
				Byte[] bbbb = new Byte[bbb.size()];
				bbb.toArray(bbbb);
				byte[] bdata = new byte[bbbb.length];
				for (i = 0; i < bdata.length; i++) {
					bdata[i] = bbbb[i];
				}
				rObject = bdata;
			}
				break;
			case APP_SIGN:
			case WORK_MODE:
			case TIMEOUT:
			case SELECT_OPTION:
			case SELECT_ADDRESS:
			case SELECT_LENGTH:
			case POWER:
			case REGION:
			case HIGH_RSSI:
			case SESSION:
			case SENDTIME:
			case READ_BANK:
			case READ_ADDRESS:
			case READ_LENGTH:
			case READ_PASSWORD:
			case READ_MODE:
			case XBUPDA:
			case RFU:
			default:
				// Single-register values are the big-endian int in bytes 14 to 17.
				int value = (int) ((this.data[14] << 24) | (this.data[15] << 16) | (this.data[16] << 8)
						| ((this.data[17]) & 0xFF));
				rObject = value;
				break;
			}
			return rObject;

		}

		/**
		 * Replaces data with the old payload followed by ByteList; either may be null.
		 */
		void AddData(byte[] ByteList) {
			List<Byte> mlist = new ArrayList<Byte>();
			if (this.data != null) {
				for (int j = 0; j < this.data.length; j++) {
					mlist.add(this.data[j]);
				}
			}
			if (ByteList != null) {
				for (int i = 0; i < ByteList.length; i++) {
					mlist.add(ByteList[i]);
				}
			}
			this.data = new byte[mlist.size()];
			for (int k = 0; k < mlist.size(); k++) {
				this.data[k] = mlist.get(k);
			}

		}

		/**
		 * Parses a frame from the start of datas: length at 1, command at 2, status from bytes 3
		 * and 4, and the payload copied from index 5.
		 */
		public void GetData(byte[] datas) {
			this.cmdcrc = new byte[2];
			this.headercode = datas[0];
			this.datalength = (int) (datas[1] & 0x000000ff);
			this.command = datas[2];
			this.status = (int) ((datas[3] << 8) | (datas[4]));
			this.data = new byte[this.datalength];
			System.arraycopy(datas, 5, this.data, 0, this.datalength);
			this.cmdcrc[0] = datas[datas.length - 2];
			this.cmdcrc[1] = datas[datas.length - 1];
		}

		/**
		 * Variant for frames with a one-byte status at 3 and the payload from index 4.
		 */
		public void GetData_mt100(byte[] datas) {
			this.cmdcrc = new byte[2];
			this.headercode = datas[0];
			this.datalength = (int) (datas[1] & 0x000000ff);
			this.command = datas[2];
			this.status = (int) (datas[3]);
			this.data = new byte[this.datalength];
			System.arraycopy(datas, 4, this.data, 0, this.datalength);
			this.cmdcrc[0] = datas[datas.length - 2];
			this.cmdcrc[1] = datas[datas.length - 1];
		}
	}

	/**
	 * Decoded reply frame with the same layout as SLBDataCmdReturn.
	 */
	public class DataCmdReturn {
		private byte[] data;
		private int command;
		private int headercode;

		public int HeaderCode() {
			return this.headercode;
		}

		private int status;

		public int Status() {
			return this.status;
		}

		private int datalength;

		public int DataLength() {
			return this.datalength;
		}

		public byte[] Data() {
			return this.data;
		}

		private byte[] cmdcrc;

		public void GetData(byte[] datas) {
			this.cmdcrc = new byte[2];
			this.headercode = datas[0];
			this.datalength = (int) (datas[1] & 0x000000ff);
			this.command = datas[2];
			this.status = (int) ((datas[3] << 8) | (datas[4]));
			this.data = new byte[this.datalength];
			System.arraycopy(datas, 5, this.data, 0, this.datalength);
			this.cmdcrc[0] = datas[datas.length - 2];
			this.cmdcrc[1] = datas[datas.length - 1];
		}
	}

	/**
	 * Interprets data from a continuous read: either a single record given as bytes, or a stream
	 * of reply frames held in a SerialReader.Message. Errors are stored in isex and rex instead of
	 * being thrown, and parsed tags are exposed through Count and getTag.
	 */
	public class RevdQuicklyInfo {
		boolean isex;

		boolean heartbeat;

		boolean istaginfo;
		short subcmd;

		boolean isstarted;

		boolean isstopped;

		Exception rex;

		SLBTaginfo[] stag;

		public int Count() {
			if (this.stag == null || this.stag.length == 0) {
				return 0;
			}
			return this.stag.length;
		}


		public SLBTaginfo getTag(int n) {
			if (this.stag == null) {
				return null;
			}
			if (n > this.stag.length) {
				return null;
			}
			return this.stag[n];
		}

		SLBMetadataFlag slbmf;

		/**
		 * A record starting with the characters M, o, d, u is an echoed sub-command whose code
		 * sits at bytes 10 and 11; one starting with X, T, S, J is a heartbeat; anything else is
		 * one tag record of metadata flag, metadata, a 1-byte length covering PC, EPC and CRC, and
		 * those bytes.
		 */
		public RevdQuicklyInfo(byte[] tag) throws Exception {
			this.isex = false;
			this.heartbeat = false;
			this.istaginfo = false;
			try {
				if (tag[0] == 'M' && tag[1] == 'o' && tag[2] == 'd' && tag[3] == 'u') {
					this.subcmd = (short) (((tag[10] & 0x000000ff) << 8) | (tag[11]));
					return;
				} else if (tag[0] == 'X' && tag[1] == 'T' && tag[2] == 'S' && tag[3] == 'J') {
					this.heartbeat = true;
					return;
				}
				this.istaginfo = true;
				byte[] bmf = new byte[2];
				System.arraycopy(tag, 0, bmf, 0, bmf.length);

				this.slbmf = new SLBMetadataFlag(bmf);

				this.stag = new SLBTaginfo[1];
				if (this.stag.length > 0) {
					int pos = 2;
					for (int i = 0; i < this.stag.length; i++) {
						short emdBitLength = 0;
						if (this.slbmf.emd) {
							byte[] emdbytes = new byte[2];
							System.arraycopy(tag, pos + this.slbmf.metadatalength - 2, emdbytes, 0, 2);
							emdBitLength = ReverseToShort(emdbytes);
						}
						int curlen = this.slbmf.MetaDataLenth() + (emdBitLength / 8);
						byte[] metataglen = new byte[curlen];
						System.arraycopy(tag, pos, metataglen, 0, metataglen.length);
						pos += metataglen.length;

						byte eps = tag[pos];
						int epclength = eps;
						pos++;

						byte[] epcbuff = new byte[epclength];
						System.arraycopy(tag, pos, epcbuff, 0, epcbuff.length);
						pos += epcbuff.length;

						this.stag[i] = new SLBTaginfo(epcbuff, epclength, metataglen, this.slbmf);
					}

				}


			} catch (Exception ex) {
				this.isex = true;
				this.rex = ex;
			}
		}

		/**
		 * Checks the CRC of the frame whose length byte is at pos: it covers the length byte,
		 * opcode, status and len payload bytes, and the two CRC bytes follow, high first.
		 */
		private void CrcCheck(SerialReader.Message msg, int pos, int len) throws Exception {
			short crc = calcCrc(msg.data, pos, len + 4);

			if (msg.data[pos + len + 4] != (byte) ((crc >> 8) & 0xFF)
					|| msg.data[pos + len + 5] != (byte) (crc & 0xFF)) {
				LogD.LOGD("crc failed pos :" + pos + " len:" + (len + 7) + " check data:"
						+ bytes_Hexstr(msg.data, pos - 1, len + 7));
				throw new ReaderCommException(
						String.format("failed crc check.  Message crc 0x%X%X data crc 0x%X%X", msg.data[pos + len + 4],
								msg.data[pos + len + 5], (crc >> 8) & 0xFF, (crc & 0xFF)));
			}
		}


		/**
		 * Walks the buffer from readIndex to writeIndex one frame at a time, resynchronising on
		 * 0xFF. Complete frames are checked for status and classified as echoed sub-commands,
		 * which set isstarted or isstopped, heartbeats, or tag records, which are collected. An
		 * incomplete trailing frame is moved to the start of the buffer and parsing returns so
		 * more bytes can be appended.
		 */
		public RevdQuicklyInfo(SerialReader.Message msg) throws ReaderException {

			String TM2 = " ";
			List<SLBTaginfo> sltaglist = new ArrayList<SLBTaginfo>();

			int pos = msg.readIndex;
			LogD.LOGD("readindex:" + msg.readIndex + "  writeIndex:" + msg.writeIndex);
			this.isex = false;
			this.heartbeat = false;
			this.istaginfo = false;
			try {
				while (pos < msg.writeIndex) {
					String TM = "st pos:" + pos;

					boolean sofFound = false;
					// Skips leading bytes up to the next 0xFF; if none is found the no-header
					// branch below handles it.
					if (msg.data[pos] != (byte) 0xFF) {
						for (int i = pos + 1; i < msg.writeIndex; i++) {
							if (msg.data[i] == (byte) 0xFF) {
								msg.readIndex = i;
								LogD.LOGD("FF is not first,pos is " + msg.readIndex + " but at:" + i);
								pos = i;
								sofFound = true;
								break;
							}
						}
					} else {
						sofFound = true;
					}
					if (sofFound) {
						boolean lengthMissing = true;
						// pos moves past the 0xFF and then past the length byte; sofPos keeps the
						// position of the length byte for CRC checks.
						if (pos < msg.writeIndex) {
							pos++;
							lengthMissing = false;
						}
						int sofPos = 0;
						int length = 0;
						if (pos < msg.writeIndex) {
							sofPos = pos;
							length = (msg.data[pos++] & 0x000000FF);
						} else {
							lengthMissing = true;
						}

						// pos is now just after the length byte, so writeIndex - pos + 2 counts
						// bytes from the 0xFF onward, and a frame needs length + 7 of them: with
						// 0xFF at 0, pos 2 and writeIndex 20, a frame with length 13 fits exactly.
						if ((length + 7) <= (msg.writeIndex - pos + 2) && !lengthMissing) {
							int scmd = (int) (msg.data[pos++] & 0x000000FF);
							int statusPos = pos;
							// In tolerant mode the CRC is checked before parsing and a bad frame
							// is skipped, unless ErrisOverAllow returns true, in which case the
							// CRC exception propagates.
							if (msg.ErrisAllowdata_v) {
								// look for the start of a following frame (FF, length, AA) inside this one
								int scan = sofPos + 1;
								boolean nextFrameFound = false;
								while (scan < sofPos + (length + 7)) {
									if ((msg.data[scan] & 0xFF) == 0xFF && scan + 2 < sofPos + (length + 7)
											&& (msg.data[scan + 2] & 0xFF) == 0xAA) {
										nextFrameFound = true;
										break;
									}
									scan++;
								}
								if (!nextFrameFound) {
									scan = 0;
								}

								boolean crcPassed = false;
								try {
									CrcCheck(msg, sofPos, length);
									crcPassed = true;
								} catch (Exception ex) {
									if (msg.ErrisOverAllow()) {
										LogD.LOGD("errdata too many 2++++++++++++++");
										throw ex;
									}
								}

								if (!crcPassed) {
									if (nextFrameFound) {
										LogD.LOGD("pass the errdata1:"
												+ bytes_Hexstr(msg.data, sofPos - 1, scan - sofPos + 1) + " and go on");
									} else {
										// With no next header inside the frame, the skip position
										// is derived from the declared length instead.
										length += 5;
										scan = statusPos + length;
										LogD.LOGD("pass the errdata2:"
												+ bytes_Hexstr(msg.data, sofPos - 1, scan - sofPos + 1) + " and go on");
									}
									pos = scan;
									continue;
								}
							}

							int revdaddress = msg.getu16at(pos);
							pos = pos + 2;

							// Frames are accepted when the opcode is 0xAA or the status is zero; a
							// 0x7Fxx status is fatal and any other non-zero status becomes a
							// ReaderCodeException, which ends parsing.
							if (scmd == ((int) (SLBCmdCodeE.SLRMO_OP.value() & 0xFF)) || revdaddress == 0x0000) {
								if ((revdaddress & 0x7F00) == 0x7F00)
								{
									LogD.LOGD("7FXX 7FXX pos:" + (pos - 2) + "=" + String.format("%x", revdaddress));
									throw new ReaderFatalException(
											String.format("Reader assert 0x%x", revdaddress));
								} else if (revdaddress != 0x0000) {
									LogD.LOGD("!TM_SUCCESS pos:" + (pos - 2) + "="
											+ String.format("%x", revdaddress));
									throw new ReaderCodeException(revdaddress);
								} else {
									// A payload beginning with the same four values as the
									// sub-command prefix is an echoed sub-command: the ten prefix
									// bytes are skipped, the 16-bit code is read, and the code and
									// the two bytes after it are stepped over.
									if (msg.data[pos] == 0x4D && msg.data[pos + 1] == 0x6F
											&& msg.data[pos + 2] == 0x64 && msg.data[pos + 3] == 0x75) {
										pos = pos + 10;
										this.subcmd = (short) (((msg.data[pos] & 0x000000ff) << 8)
												| (msg.data[pos + 1]));
										pos = pos + 2 + 2;
										if (!msg.ErrisAllowdata_v) {
											CrcCheck(msg, sofPos, length);
										}

										// QuicklyRead marks the stream started and QuicklyStop
										// marks it stopped; either way parsing continues with the
										// next frame.
										if ((this.subcmd
												& 0x0000FFFF) == (SLBSUBCmdCodeE.QuicklyRead.value()
														& 0x0000FFFF)) {
											this.isstarted = true;
											continue;

										} else if ((this.subcmd
												& 0x0000FFFF) == (SLBSUBCmdCodeE.QuicklyStop.value()
														& 0x0000FFFF)) {
											this.isstopped = true;
										}
										continue;

									} else if (msg.data[pos] == (byte) 'X' && msg.data[pos + 1] == 0x54
											&& msg.data[pos + 2] == 0x53 && msg.data[pos + 3] == 0x4A) {
										// The pointer moves eight bytes past the start of the
										// heartbeat payload before the CRC check.
										this.heartbeat = true;
										pos = pos + 6;

										if ((msg.data[pos - 2] & 0x70) != 0) {
											pos += 0;
										}
										pos = pos + 2;

										if (!msg.ErrisAllowdata_v) {
											CrcCheck(msg, sofPos, length);
										}

										continue;
									}
								}

								short emdBitLength = 0;


								// Tag frame: a 2-byte metadata flag, metadata with optional EMD
								// data, a 1-byte length of PC, EPC and CRC, those bytes, and then
								// the two frame CRC bytes stepped over.
								byte[] bmfs = new byte[2];
								System.arraycopy(msg.data, pos, bmfs, 0, 2);
								pos = pos + 2;
								slbmf = new SLBMetadataFlag(bmfs);
								if (slbmf.emd) {
									byte[] emdbytes = new byte[2];
									System.arraycopy(msg.data, pos + slbmf.metadatalength - 2, emdbytes, 0, 2);
									emdBitLength = ReverseToShort(emdbytes);
								}

								int curlen = slbmf.MetaDataLenth() + (emdBitLength / 8);
								byte[] metataglen = new byte[curlen];
								System.arraycopy(msg.data, pos, metataglen, 0, metataglen.length);
								pos += metataglen.length;
								// A record cut off by the end of the buffer stops the loop; the
								// partial tag is not added.
								if (pos >= msg.writeIndex) {
									break;
								}
								byte eps = msg.data[pos++];
								int epclength = eps;
								byte[] epcbuff = new byte[epclength];
								System.arraycopy(msg.data, pos, epcbuff, 0, epcbuff.length);
								SLBTaginfo taginfo = new SLBTaginfo(epcbuff, epclength, metataglen, slbmf);

								pos += epclength;
								if (pos >= msg.writeIndex) {
									break;
								}
								pos = pos + 2;
								if (!msg.ErrisAllowdata_v) {
									CrcCheck(msg, sofPos, length);
								}

								sltaglist.add(taginfo);
								istaginfo = true;
							} else {
								throw new ReaderCodeException(revdaddress);
							}
						} else {
							// An incomplete frame that has waited past msg.timeout since msg.start
							// is reported as an error; otherwise the tags found so far are
							// published.
							if ((System.currentTimeMillis() - msg.start) > msg.timeout) {
								LogD.LOGD("length not enough and time out");
								throw new ReaderException("length not enough and time out");
							}
							if (istaginfo) {
								this.stag = new SLBTaginfo[sltaglist.size()];
								sltaglist.toArray(this.stag);
								LogD.LOGD("get tag:" + stag.length);
							}
							// keep the incomplete frame at the start of the buffer
							if (pos > 2) {
								// When the length byte was read, pos - 2 is that frame's 0xFF, so
								// the copy keeps the header and everything after it.
								System.arraycopy(msg.data, pos - 2, msg.data, 0, msg.writeIndex - pos + 2);
								msg.readIndex = 0;
								msg.writeIndex = msg.writeIndex - pos + 2;
								LogD.LOGD("move rest bytes first rdx:" + msg.readIndex + "  wdx:" + msg.writeIndex + " "
										+ bytes_Hexstr(msg.data, 0, msg.writeIndex));
							}
							return;
						}
					} else {
						// No header anywhere in the rest: tolerant mode discards the buffer while
						// errors are still allowed; otherwise a buffer of all zero bytes gets its
						// own message and anything else is reported as No FF Found.
						if (msg.ErrisAllowdata_v) {
							if (!msg.ErrisOverAllow()) {
								msg.writeIndex = 0;
								msg.readIndex = 0;
								LogD.LOGD("errdata pass no sof found");
								return;
							} else {
								LogD.LOGD("errdata too many 1++++++++++++");
							}

						}
						int all = 0;
						for (int m = 0; m < msg.writeIndex; m++) {
							all += msg.data[m] & 0xFF;
						}

						TM += "=" + Functional.byte_HexString(msg.data[pos]);

						LogD.LOGD("" + TM + " sofFound not");
						if (all == 0) {
							throw new ReaderCommException(String.format("blue set happend error，reboot"));
						}
						throw new ReaderCommException(String.format("No FF Found"));
					}
				}

				// After the loop, a fully consumed buffer resets both cursors; otherwise readIndex
				// marks where parsing stopped.
				if (pos >= msg.writeIndex) {
					msg.writeIndex = 0;
					msg.readIndex = 0;
				} else {
					msg.readIndex = pos;
					msg.writeIndex -= msg.readIndex;
				}
				this.stag = new SLBTaginfo[sltaglist.size()];
				sltaglist.toArray(this.stag);
				LogD.LOGD("ok tag:" + stag.length);
			} catch (ReaderException ex) {

				LogD.LOGD("A1-- " + ex.getMessage());
				// Recovery keys on exception message text, so the CRC and length-timeout messages
				// must keep these phrases: a CRC failure leaves readIndex at the failing position
				// and a length timeout empties the buffer.
				if (ex.getMessage().contains("failed crc check")) {
					msg.readIndex = pos;
				}
				if (ex.getMessage().contains("length not enough")) {
					msg.writeIndex = 0;
					msg.readIndex = 0;
				}
				if (istaginfo) {
					this.stag = new SLBTaginfo[sltaglist.size()];
					sltaglist.toArray(this.stag);

				}


				LogD.LOGD_long("revd data:" + bytes_Hexstr(msg.data, 0, msg.writeIndex));

				this.isex = true;
				this.rex = ex;

			} catch (Exception ex) {
				StackTraceElement[] stackTrace = ex.getStackTrace();
				for (int j = 0; j < stackTrace.length; j++) {
					TM2 += stackTrace[j].toString() + "\r\n";
				}
				LogD.LOGD("A2-- " + ex.getMessage() + TM2);

				LogD.LOGD_long("revd data:" + bytes_Hexstr(msg.data, 0, msg.writeIndex));

				this.isex = true;
				this.rex = ex;
			}

		}

		private Exception ReaderException(String s) {
			return null;
		}

	}

	/**
	 * Flat tag record with fixed-size EPC and embedded-data buffers; clone() is Object's shallow
	 * copy, so the clone shares these arrays with the original.
	 */
	public class TAGINFO implements Cloneable {
		public TagProtocol protocol;
		public int Frequency;
		public int Phase;
		public int TimeStamp;
		public byte[] Res = new byte[2];
		public byte[] PC = new byte[2];
		public byte[] CRC = new byte[2];
		public byte AntennaID;
		public int ReadCnt;
		public int RSSI;
		public short Epclen;
		public byte[] EpcId = new byte[MAXEPCBYTESCNT];
		public short EmbededDatalen;
		public byte[] EmbededData = new byte[MAXEMBDATALEN];

		@Override
		public Object clone() {
			try {
				return (TAGINFO) super.clone();
			} catch (CloneNotSupportedException e) {
				return null;
			}
		}
	}

}
