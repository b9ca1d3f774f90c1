/*
 * Builds and sends single reader commands through the LEGIC protocol object held in
 * RFIDFunctions_LEGIC.mProtocol_LEGIC. Each public static method packs its arguments into a small
 * parameter array and passes it to getCommandToSend, together with a one-byte command code and an
 * optional trailing payload array. It then hands the resulting frame, with the caller's
 * CommunicationInterface, to sendAndReceive on the same protocol object and returns its
 * CommandAnswerInfo unchanged. The class keeps no state of its own, and any MssException from
 * either call reaches the caller, since nothing here catches it. Multi-byte values taken from int
 * or long arguments are written most significant byte first.
 */
package de.renrator.functions.subfunctions;

import de.renrator.exceptions.MssException;
import de.renrator.functions.RFIDFunctions_LEGIC;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.CommandAnswerInfo;

public class LEGIC_DIRECT {
	
	/**
	 * Sends command code 0 with cardState as the only parameter byte and no payload. The answer is
	 * returned without being inspected, so the caller must check its result.
	 */
	public static CommandAnswerInfo applState(CommunicationInterface ci, byte cardState) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 0, null, new byte[] {cardState}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	/**
	 * Sends command code 1 with selectAddressMode as the single parameter byte. searchTxp2 builds
	 * the same one-byte parameter under code 23.
	 */
	public static CommandAnswerInfo searchTxp(CommunicationInterface ci, byte selectAddressMode) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 1, null, new byte[] {selectAddressMode}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	public static CommandAnswerInfo searchTxp2(CommunicationInterface ci, byte selectAddressMode) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 23, null, new byte[] {selectAddressMode}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	/**
	 * Packs accessMode, then a three-byte address given as separate msb, mid and lsb bytes in that
	 * order, under command code 2. selectTxp2 builds the identical four bytes under code 24.
	 */
	public static CommandAnswerInfo selectTxp(CommunicationInterface ci,byte accessMode, byte selectAddr_msb, byte selectAddr_mid,byte selectAddr_lsb) throws MssException {
		byte[] data = new byte[] {accessMode, selectAddr_msb,selectAddr_mid, selectAddr_lsb};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 2, null, data, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	public static CommandAnswerInfo selectTxp2(CommunicationInterface ci,byte accessMode, byte selectAddr_msb, byte selectAddr_mid,byte selectAddr_lsb) throws MssException {
		byte[] data = new byte[] {accessMode, selectAddr_msb,selectAddr_mid, selectAddr_lsb};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 24, null, data, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	public static CommandAnswerInfo searchSegment(CommunicationInterface ci, byte addrMode, byte segAddr, byte[] databytes) throws MssException {
		// The third byte carries the payload length and stays 0 when databytes is null, so a null
		// payload and an empty array both announce length 0. The cast keeps only the low 8 bits of
		// the length, so a 300-byte payload would announce 44.
		byte[] data = new byte[] {addrMode, segAddr, 0};
		if (databytes != null)
			data[2] = (byte) databytes.length;
		
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 3, null, data, databytes);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	/**
	 * Same layout and length handling as searchSegment; only the command code differs, 25 instead
	 * of 3.
	 */
	public static CommandAnswerInfo searchSegment2(CommunicationInterface ci, byte addrMode, byte segAddr, byte[] databytes) throws MssException {
		byte[] data = new byte[] {addrMode, segAddr, 0};
		if (databytes != null)
			data[2] = (byte) databytes.length;
		
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 25, null, data, databytes);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	/**
	 * Sends the key number as one parameter byte under code 28.
	 */
	public static CommandAnswerInfo selectUserKey(CommunicationInterface ci,byte userKeyNumber) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 28, null, new byte[] {userKeyNumber}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo switchFs(CommunicationInterface ci, byte fsAddrMode) throws MssException {
		// Sends fsAddrMode as one parameter byte under command code 34, with no payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 34, null, new byte[] {fsAddrMode}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo read(CommunicationInterface ci, int offset, byte databytesCount) throws MssException {
		// The offset is split into two bytes, high first, and any bits above 16 are dropped. For
		// example, offset 0x0123 gives 0x01, 0x23, and 0x10123 gives the same pair. databytesCount
		// follows unchanged as the third byte.
		byte[] data = new byte[] {(byte) (offset >> 8), (byte) offset, databytesCount};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 5, null, data, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo write(CommunicationInterface ci, int offset,byte[] databytes) throws MssException {
		// Uses the same offset layout as read, with the payload length as the third byte.
		// databytes must not be null because its length is read here, and lengths above 255 keep
		// only their low 8 bits.
		byte[] data = new byte[] {(byte) (offset >> 8), (byte) offset, (byte) databytes.length};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 4, null, data, databytes);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo makeCrc(CommunicationInterface ci, byte segAddr, int dbcOffset, int dbcLength, byte userKeyNumber) throws MssException {
		// Six parameter bytes: segment address, dbcOffset and dbcLength each as two bytes high
		// first, then the user key number. For example, segAddr 2, offset 0x0010, length 0x0020
		// and key 1 give 02 00 10 00 20 01.
		byte[] data = new byte[6];

		data [0] = segAddr;
		data [1] = (byte) (dbcOffset >> 8);
		data [2] = (byte) (dbcOffset);
		data [3] = (byte) (dbcLength >> 8);
		data [4] = (byte) (dbcLength);
		data [5] = userKeyNumber;
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 6, null, data, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	/**
	 * Builds exactly the makeCrc layout under code 7 instead of 6, so a change to one layout must
	 * be mirrored in the other.
	 */
	public static CommandAnswerInfo checkCrc(CommunicationInterface ci, byte segAddr, int dbcOffset, int dbcLength, byte userKeyNumber) throws MssException {
		byte[] data = new byte[6];

		data [0] = segAddr;
		data [1] = (byte) (dbcOffset >> 8);
		data [2] = (byte) (dbcOffset);
		data [3] = (byte) (dbcLength >> 8);
		data [4] = (byte) (dbcLength);
		data [5] = userKeyNumber;
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 7, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo readDcf(CommunicationInterface ci) throws MssException {
		// Sends code 30 with neither parameters nor payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 30, null, null, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo writeDcf(CommunicationInterface ci, int dcf) throws MssException {
		// Only the low 16 bits of dcf are sent, high byte first. For example, 0x1234 gives 12 34.
		byte[] data = new byte[] {(byte) (dcf >> 8), (byte) dcf};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 31, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo setIDB(CommunicationInterface ci, byte idbNumber, byte[] idbData) throws MssException {
		// The parameters are the block number and the length of idbData, and idbData itself goes
		// as the payload. A null idbData throws NullPointerException here, before anything is
		// sent.
		byte[] data = new byte[] {idbNumber, (byte) idbData.length};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 9, null, data, idbData);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo getIDB(CommunicationInterface ci, byte idbNumber) throws MssException {
		// Sends the block number alone under code 10, with no payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 10, null, new byte[] {idbNumber}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo setPort(CommunicationInterface ci, byte port, byte value) throws MssException {
		// Sends port and value as two parameter bytes in that order under code 11.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 11, null, new byte[] {port, value}, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo getPort(CommunicationInterface ci) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 12, null, null, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo setBuzzer(CommunicationInterface ci, int buzzerOnTime, int buzzerOffTime) throws MssException {
		// Each time is truncated to 16 bits and sent high byte first, on-time before off-time. For
		// example, 1000 and 250 become 03 E8 00 FA.
		byte[] data = new byte[] {(byte) (buzzerOnTime >> 8), (byte) buzzerOnTime, (byte) (buzzerOffTime >> 8), (byte) buzzerOffTime};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 13, null, data, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo setUserKey(CommunicationInterface ci,byte userKeyNumber, byte zoneFidLow, byte zoneFidHigh, byte[] userKey) throws MssException {
		// The zone bytes are placed low before high, in the order the caller passes them rather
		// than split from an int. userKey goes as the payload without a length parameter.
		byte[] data = new byte[] {userKeyNumber, zoneFidLow, zoneFidHigh};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 26, null, data, userKey);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo getUserKey(CommunicationInterface ci, byte userKeyNumber) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 27, null, new byte[] {userKeyNumber}, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	
	/**
	 * LEGIC Cash Mode - LEGIC MM operating mode sends NDEF message to LEGIC transponder
	 * @param CashTimeout  The time the reader indicates it can receive.
	 * @param CashMessage NDEF message to send
	 * @return answerInfo message.
	 * @throws MssException
	 */
	public static CommandAnswerInfo sendNdefMessage(CommunicationInterface ci, long CashTimeout, byte[] CashMessage)throws MssException{
		// Each mask is shifted before the AND because << binds tighter than &, so each term
		// isolates one byte and then shifts it down. The result is the low 32 bits of CashTimeout,
		// high byte first; for example, 500 (0x1F4) gives 00 00 01 F4. Any bits above 32 are
		// ignored.
		byte[] data = new byte[] {(byte) ((CashTimeout & 0xFFL << 8*3) >> 8*3), (byte) ((CashTimeout & 0xFFL << 8*2) >> 8*2), (byte) ((CashTimeout & 0xFFL << 8) >> 8), (byte) (CashTimeout & 0xFFL)};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 50, null, data, CashMessage);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);	
	}
	
	/**
	 * legic cash mode - LEGIC MM operating mode awaits transponder
	 * @return answerInfo message
	 * @throws MssException
	 */
	public static CommandAnswerInfo pollNdefMessage(CommunicationInterface ci) throws MssException {
		// Sends code 51 with neither parameters nor payload and returns the answer from this
		// single exchange.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 51, null, null, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	public static CommandAnswerInfo auth_A(CommunicationInterface ci) throws MssException {
		// Code -16 is 0xF0 as an unsigned byte. auth_A sends nothing else, while auth_B under 0xF1
		// carries encRndata only as the payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) -16, null, null, null);
		
		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo auth_B(CommunicationInterface ci, byte[] encRndata) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) -15, null, null, encRndata);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo encrypted(CommunicationInterface ci, byte[] encData) throws MssException {
		// Unlike auth_B, the payload length is also sent as a parameter byte, cut to its low 8
		// bits. encData must be non-null.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) -14, null, new byte[] {(byte) encData.length}, encData);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo authenticateTxp(CommunicationInterface ci, byte[] authTxpData) throws MssException {
		// authenticateTxp (code 32) and mifare (code 35) both send their array only as the
		// payload, with no length parameter built here.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 32, null, null, authTxpData);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo mifare(CommunicationInterface ci, byte[] mifareCommandTelegram) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 35, null, null, mifareCommandTelegram);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo envelope(CommunicationInterface ci, byte[] hostTelegram) throws MssException {
		// envelope adds the telegram length as a parameter byte. envelope_2 under code 33 sends
		// hostTelegram as the payload with no parameter.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 8, null, new byte[] {(byte) hostTelegram.length}, hostTelegram);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo envelope_2(CommunicationInterface ci, byte[] hostTelegram) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 33, null, null, hostTelegram);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo getInfo(CommunicationInterface ci, byte seGaNo, byte type) throws MssException {
		// Sends seGaNo and type as two parameter bytes under code 20.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 20, null, new byte[] {seGaNo, type}, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo setMasterDataTimeout(CommunicationInterface ci, byte timeout) throws MssException {
		// Sends the timeout as a single parameter byte under code 14.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 14, null, new byte[] {timeout}, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo addMasterData(CommunicationInterface ci, boolean useSegmentNumber, int segNumber) throws MssException {
		byte[] data;
		// With useSegmentNumber set, five bytes are sent: 0x01, 0x03 and the low 24 bits of
		// segNumber, high first, so 0x012345 gives 01 03 01 23 45. Otherwise only 00 00 is sent
		// and segNumber is ignored.
		if (useSegmentNumber)
			data = new byte[] {(byte)0x01, (byte)0x03, (byte) (segNumber >> 16), (byte) (segNumber >> 8), (byte) segNumber};
		else
			data = new byte[] {(byte)0x00, (byte)0x00};

		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 15, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo getMasterData(CommunicationInterface ci, byte mdbNumber, boolean getValue) throws MssException {
		byte[] data = new byte[2];
		data[0] = mdbNumber;
		// The flag is inverted on the wire: getValue true sends 0x00, and false sends 0x01.
		if (getValue)
			data[1] = (byte)0x00;
		else
			data[1] = (byte)0x01;

		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 16, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo clearMasterData(CommunicationInterface ci, byte mdbNumber) throws MssException {
		// clearMasterData (code 17) and removeSegment (code 22) each send a single identifying
		// byte with no payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 17, null, new byte[] {mdbNumber}, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo addSegment(CommunicationInterface ci, byte segAddr, byte[] segBody) throws MssException {
		// segBody is sent as the payload with no length parameter, unlike write and setIDB.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 21, null, new byte[] {segAddr}, segBody);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo removeSegment(CommunicationInterface ci, byte segAddr) throws MssException {
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 22, null, new byte[] {segAddr}, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo readAmpData(CommunicationInterface ci) throws MssException {
		// Sends code 18 with neither parameters nor payload.
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 18, null, null, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo writeAmpData(CommunicationInterface ci, boolean writeSegment, boolean useSegmentNumber, int segmentNumber) throws MssException {
		byte[] data;
		// The array size follows useSegmentNumber: six bytes when a segment number is added, three
		// otherwise. The branch below must match this size.
		if (useSegmentNumber)
			data = new byte[6];
		else 
			data = new byte[3];

		// writeSegment is inverted in the same way as getMasterData's flag: true sends 0x00, and
		// false sends 0x01.
		if (writeSegment)
			data[0] = (byte)0x00;
		else
			data[0] = (byte)0x01;

		// The remaining bytes repeat the addMasterData layout: 0x01, 0x03 and a 24-bit segment
		// number, or 00 00 when no segment number is used.
		if (useSegmentNumber) {
			data[1] = (byte)0x01;
			data[2] = (byte)0x03;
			data[3] = (byte) (segmentNumber >> 16);
			data[4] = (byte) (segmentNumber >> 8);
			data[5] = (byte) segmentNumber;
		} else {
			data[1] = (byte)0x00;
			data[2] = (byte)0x00;
		}

		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 19, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}

	public static CommandAnswerInfo configTxp(CommunicationInterface ci) throws MssException {
		// Always sends the fixed parameters 00 00 under code 29; the method has no arguments to
		// vary them.
		byte[] data = new byte[] {(byte)0x00, (byte)0x00};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 29, null, data, null);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
	
	/**
	 * LEGIC Cash Mode - LEGIC Cash telegram to transponder
	 * @param legicCashSecInfo SecInfo
	 * @param legicCashTelegramBytes LEGIC Cash telegram
	 * @return answerInfo message.
	 * @throws MssException
	 */
	public static CommandAnswerInfo legicCash(CommunicationInterface ci, byte legicCashSecInfo, byte[] legicCashTelegramBytes) throws MssException {
		// Sends the security info byte, then the telegram length cut to 8 bits, with the telegram
		// as the payload. A null telegram throws NullPointerException before sending.
		byte[] data = new byte[] {legicCashSecInfo,(byte)legicCashTelegramBytes.length};
		byte[] command = RFIDFunctions_LEGIC.mProtocol_LEGIC.getCommandToSend((byte) 36, null, data, legicCashTelegramBytes);

		return RFIDFunctions_LEGIC.mProtocol_LEGIC.sendAndReceive(ci, command);
	}
}
