/*
 * Handles one EEPROM layout and converts it to and from FT_EEPROM_4233HPQ. The constructor detects
 * the chip from word 12, which sets eepromSize and chipType. readEeprom reads every word and
 * decodes them into per-channel (AL, AH, BL, BH) flags, drive settings and strings. programEeprom
 * does the reverse: it builds a fresh word image from the object's fields and writes it with a
 * trailing checksum. getUserAreaSize finds the free words that sit after the strings and before
 * the checksum; readBytes and writeBytes use that region. writeBytes reads the current image
 * first, changes only the user words, then rewrites the whole image so the checksum stays valid.
 */
package com.ftdi.j2xx;

class HpqEepromController extends EepromController {

	/**
	 * Word 12 is where programEeprom stores chipType, so a programmed part reports its own
	 * signature here.
	 */
	HpqEepromController(FT_Device ftDev) throws D2xxManager.D2xxException {
		super(ftDev);
		detectChipType((byte) 12);
	}

	@Override
	FT_EEPROM readEeprom() {
		int i;

		/* Variable to hold eeprom contents */
		FT_EEPROM_4233HPQ eeprom = new FT_EEPROM_4233HPQ();
		/* Words read from the eeprom */
		int[] readWords = new int[eepromSize];

		// With no EEPROM the caller gets an object holding only field defaults, not null.
		if (eepromAbsent)
			return eeprom;

		// Word 0 has one VCP bit per channel, at bits 3, 7, 11 and 15; each D2XX flag is set to
		// the opposite of its VCP flag.
		try {
			/* Read the complete EEPROM */
			for (i = 0; i < eepromSize; i++)
				readWords[i] = readWord((short) i);

			/* Load VCP flags */
			eeprom.AL_LoadVCP = (((short) (readWords[0] & 0x0008) >> 3) == 1) ? true
					: false;
			eeprom.AL_LoadD2XX = eeprom.AL_LoadVCP ? false : true;

			eeprom.BL_LoadVCP = (((short) (readWords[0] & 0x0080) >> 7) == 1) ? true
					: false;
			eeprom.BL_LoadD2XX = eeprom.BL_LoadVCP ? false : true;

			eeprom.AH_LoadVCP = (((short) (readWords[0] & 0x0800) >> 11) == 1) ? true
					: false;
			eeprom.AH_LoadD2XX = eeprom.AH_LoadVCP ? false : true;

			eeprom.BH_LoadVCP = ((short) ((readWords[0] & 0x8000) >> 15) == 1) ? true
					: false;
			eeprom.BH_LoadD2XX = eeprom.BH_LoadVCP ? false : true;

			eeprom.VendorId = (short) readWords[EEPROM_VENDOR_ID];

			eeprom.ProductId = (short) readWords[EEPROM_PRODUCT_ID];

			/* Read the Config descriptor */
			decodeConfigWord(eeprom, readWords[EEPROM_CONFIG]);

			/* Read the flags */
			decodeFlags(eeprom, readWords[EEPROM_ADV_FEATURES]);

			// Bits 12 to 15 of the flags word are the per-channel RI/RS485 options; they are only
			// ever set to true here, so a cleared bit leaves the default.
			if ((readWords[EEPROM_ADV_FEATURES] & 0x1000) == 0x1000) {
				eeprom.AL_LoadRI_RS485 = true;
			}
			if ((readWords[EEPROM_ADV_FEATURES] & 0x2000) == 0x2000) {
				eeprom.AH_LoadRI_RS485 = true;
			}
			if ((readWords[EEPROM_ADV_FEATURES] & 0x4000) == 0x4000) {
				eeprom.BL_LoadRI_RS485 = true;
			}
			if ((readWords[EEPROM_ADV_FEATURES] & 0x8000) == 0x8000) {
				eeprom.BH_LoadRI_RS485 = true;
			}

			/* Drive current and Schmitt Input */

			int a = readWords[6];
			// Word 6 holds one nibble per channel (AL bits 0-3, AH 4-7, BL 8-11, BH 12-15): the
			// low two bits are the drive current 0 to 3, then slow slew, then Schmitt input.
			switch ((short) (a & 0x03)) {
			case 0:
				eeprom.AL_DriveCurrent = 0;
				break;

			case 1:
				eeprom.AL_DriveCurrent = 1;
				break;

			case 2:
				eeprom.AL_DriveCurrent = 2;
				break;

			case 3:
				eeprom.AL_DriveCurrent = 3;
				break;
			}

			/* Slow slew ? */
			eeprom.AL_SlowSlew = ((short) (a & 0x0004) == 0x0004) ? true
					: false;

			/* Schmitt input ?*/
			eeprom.AL_SchmittInput = ((short) (a & 0x0008) == 0x0008) ? true
					: false;

			short in = 0;
			in = (short) ((a & 0x0030) >> 4);

			switch (in) {
			case 0:
				eeprom.AH_DriveCurrent = 0;
				break;

			case 1:
				eeprom.AH_DriveCurrent = 1;
				break;

			case 2:
				eeprom.AH_DriveCurrent = 2;
				break;

			case 3:
				eeprom.AH_DriveCurrent = 3;
				break;
			}

			eeprom.AH_SlowSlew = ((short) (a & 0x0040) == 0x0040) ? true
					: false;

			eeprom.AH_SchmittInput = ((short) (a & 0x0080) == 0x0080) ? true
					: false;

			in = (short) ((a & 0x0300) >> 8);

			switch (in) {
			case 0:
				eeprom.BL_DriveCurrent = 0;
				break;

			case 1:
				eeprom.BL_DriveCurrent = 1;
				break;

			case 2:
				eeprom.BL_DriveCurrent = 2;
				break;

			case 3:
				eeprom.BL_DriveCurrent = 3;
				break;
			}

			eeprom.BL_SlowSlew = ((short) (a & 0x0400) == 0x0400) ? true
					: false;

			eeprom.BL_SchmittInput = ((short) (a & 0x0800) == 0x0800) ? true
					: false;

			in = (short) ((a & 0x3000) >> 12);

			switch (in) {
			case 0:
				eeprom.BH_DriveCurrent = 0;
				break;

			case 1:
				eeprom.BH_DriveCurrent = 1;
				break;

			case 2:
				eeprom.BH_DriveCurrent = 2;
				break;

			case 3:
				eeprom.BH_DriveCurrent = 3;
				break;
			}

			eeprom.BH_SlowSlew = ((short) (a & 0x4000) == 0x4000) ? true
					: false;

			eeprom.BH_SchmittInput = ((a & 0x8000) == 0x8000) ? true
					: false;

			// Bits 3 and 4 of word 11 give a value of 0 to 3; programEeprom stores it as value*8.
			short tpr = (short) ((readWords[11] & 0x18) >> 3);

			if (tpr < 4)
				eeprom.TPRDRV = tpr;
			else
				eeprom.TPRDRV = 0;

			/* Manufactrue, Product and Serial Strings */

			int addrManufacture = (short) (readWords[EEPROM_MANUFACT_STR_ADDR] & 0x00ff);

			int addrProduct = (short) (readWords[EEPROM_PRODUCT_STR_ADDR] & 0x00ff);

			int addrSerial = (short) (readWords[EEPROM_SERIAL_STR_ADDR] & 0x00ff);

			// Pointer low bytes are byte addresses, so halving gives the word index; for this chip
			// type writeString added 0x80, which is removed first, e.g. 0x9A becomes 0x1A and then
			// word 0x0D.
			if (chipType == 0x46) {
				addrManufacture -= 0x80;
				addrManufacture = addrManufacture / 2;
				eeprom.Manufacturer = readString(addrManufacture,
						readWords);

				addrProduct -= 0x80;
				addrProduct = addrProduct / 2;
				eeprom.Product = readString(addrProduct, readWords);

				addrSerial -= 0x80;
				addrSerial = addrSerial / 2;
				eeprom.SerialNumber = readString(addrSerial, readWords);
			} else {
				addrManufacture = addrManufacture / 2;
				eeprom.Manufacturer = readString(addrManufacture,
						readWords);

				addrProduct = addrProduct / 2;
				eeprom.Product = readString(addrProduct, readWords);

				addrSerial = addrSerial / 2;
				eeprom.SerialNumber = readString(addrSerial, readWords);
			}

		} catch (Exception ex) {
			// Any failure, such as a bad pointer indexing past the array, returns null instead of
			// a partly filled object.
			return null;
		}

		return eeprom;
	}

	@Override
	int writeBytes(byte[] data) {

		// Data larger than the user area returns 0 and writes nothing; empty data still rewrites
		// the unchanged image and returns 0.
		if (data.length > getUserAreaSize())
			return 0;

		int i, j;
		int[] writeData = new int[eepromSize];

        /* This will store the EEPROM in word array */
        for (i = 0; i < eepromSize; i++) {
			writeData[i] = readWord((short) i);
        }

        // The user area ends just before the last word, which holds the checksum; see
        // getUserAreaSize for a worked example.
        int wordOffset = eepromSize - (getUserAreaSize() / 2) - 1 - 1;

        // Bytes are packed two per word, low byte first; an odd final byte leaves the high byte
        // zero.
        for (i = 0, j = 0; i < data.length; i += 2, j++) {
			int bytes = data[i] & 0x00FF;
			if ((i + 1) < data.length)
            	bytes |= (data[i + 1] & 0x00FF) << 8;
        	writeData[wordOffset + j] = bytes;
        }

		/* Verify Eeprom validity */
		if (writeData[EEPROM_VENDOR_ID] == 0
				|| writeData[EEPROM_PRODUCT_ID] == 0)
			return 0;

		// Returns the byte count only after every word and the checksum were written; a zero VID
		// or PID word stops before any write.
		if (writeWithChecksum(writeData, eepromSize - 1) == false)
			return 0;

		return data.length;
	}

	@Override
	short programEeprom(FT_EEPROM userEeprom) {

		/* This array will hold the data */
		int writeData[] = new int[eepromSize];

		// Only the exact 4233HPQ class is accepted; a subclass is rejected too. The return codes
		// are 1 for a write or type failure or an exception, 2 for a zero VID or PID, and 0 on
		// success.
		if (userEeprom.getClass() != FT_EEPROM_4233HPQ.class)
			return 1;

		FT_EEPROM_4233HPQ userEeprom_4233 = (FT_EEPROM_4233HPQ) userEeprom;
		try {

			// Word 0 is rebuilt from zero, so bits not set below end up cleared on the device.
			writeData[0x00] = 0x0000;

			/* Load VCP flag byte, rest are all reserved bytes */
			if (userEeprom_4233.AL_LoadVCP)
				writeData[0] |= 0x0008;

			if (userEeprom_4233.BL_LoadVCP)
				writeData[0] |= 0x0080;

			if (userEeprom_4233.AH_LoadVCP)
				writeData[0] |= 0x0800;

			if (userEeprom_4233.BH_LoadVCP)
				writeData[0] |= 0x8000;

			/* Next two words are standard Vendor and device ID */
			writeData[1] = userEeprom_4233.VendorId;
			writeData[2] = userEeprom_4233.ProductId;

			writeData[3] = 0x0800;

			/* Write the device config */
			writeData[4] = encodeConfigWord(userEeprom);

			/* Write the flag for the given device */
			writeData[5] = encodeFlags(userEeprom);

			// The same bits 12 to 15 that readEeprom decodes, ORed on top of the flags from
			// encodeFlags.
			if (userEeprom_4233.AL_LoadRI_RS485)
				writeData[5] |= 0x1000;

			if (userEeprom_4233.AH_LoadRI_RS485)
				writeData[5] |= 0x2000;

			if (userEeprom_4233.BL_LoadRI_RS485)
				writeData[5] |= 0x4000;

			if (userEeprom_4233.BH_LoadRI_RS485)
				writeData[5] |= 0x8000;

			writeData[6] = 0x0000;

			/* Drive Current */
			short a = ((short) userEeprom_4233.AL_DriveCurrent != -1) ? (short) userEeprom_4233.AL_DriveCurrent
					: 0;
			// A drive current of -1 is written as 0; the other values go into the channel's low
			// two nibble bits.
			writeData[6] |= a;

			if (userEeprom_4233.AL_SlowSlew)
				writeData[6] |= 0x0004;

			if (userEeprom_4233.AL_SchmittInput)
				writeData[6] |= 0x0008;

			a = ((short) userEeprom_4233.AH_DriveCurrent != -1) ? (short) userEeprom_4233.AH_DriveCurrent
					: 0;
			// Each following channel's nibble is shifted by 4 more bits, matching the layout
			// readEeprom decodes.
			a = (short) (a << 4);
			writeData[6] |= a;

			if (userEeprom_4233.AH_SlowSlew)
				writeData[6] |= 0x0040;

			if (userEeprom_4233.AH_SchmittInput)
				writeData[6] |= 0x0080;

			a = ((short) userEeprom_4233.BL_DriveCurrent != -1) ? (short) userEeprom_4233.BL_DriveCurrent
					: 0;
			a = (short) (a << 8);
			writeData[6] |= a;

			if (userEeprom_4233.BL_SlowSlew)
				writeData[6] |= 0x0400;

			if (userEeprom_4233.BL_SchmittInput)
				writeData[6] |= 0x0800;

			a = ((short) userEeprom_4233.BH_DriveCurrent != -1) ? (short) userEeprom_4233.BH_DriveCurrent
					: 0;
			a = (short) (a << 12);
			writeData[6] |= a;

			if (userEeprom_4233.BH_SlowSlew)
				writeData[6] |= 0x4000;

			if (userEeprom_4233.BH_SchmittInput)
				writeData[6] |= 0x8000;

			/* Start offset of variable strings */
			boolean is232m = false;
			int start_str_addr;
			int addr;

			// For this chip type the strings start at word 0x0D and their pointers get 0x80; all
			// other types start at word 0x4D.
			if (chipType == 0x46) {
				is232m = true;
				start_str_addr = 0x000D;
			} else {
				start_str_addr = 0x004D;
			}

			/* Write the string values */
			addr = writeString(userEeprom_4233.Manufacturer, writeData,
					start_str_addr, 7, is232m);
			addr = writeString(userEeprom_4233.Product, writeData, addr, 8,
					is232m);
			// Manufacturer and product are packed back to back; the serial string follows them
			// only when SerNumEnable is set, otherwise pointer word 9 stays 0.
			if (userEeprom_4233.SerNumEnable)
				writeString(userEeprom_4233.SerialNumber, writeData,
						addr, 9, is232m);

			// TPRDRV 0 to 3 goes to bits 3 and 4 (value*8); any other value writes 0.
			switch (userEeprom_4233.TPRDRV) {
			case 0:
				writeData[11] = 0;
				break;

			case 1:
				writeData[11] = 8;
				break;

			case 2:
				writeData[11] = 16;
				break;

			case 3:
				writeData[11] = 24;
				break;

			default:
				writeData[11] = 0;
				break;
			}
			// Stores the detected signature in word 12, the word the constructor reads back.
			writeData[12] = chipType;

			/* Verify Eeprom validity */
			if (writeData[1] == 0 || writeData[2] == 0)
				return 2;

			// The checksum ends up in the final word; a write failure returns 1, while a zero VID
			// or PID above returns 2 without writing.
			if (writeWithChecksum(writeData, eepromSize - 1) == false)
				return 1;

		} catch (Exception ex) {
			ex.printStackTrace();
			return 1;
		}
		return 0;

	}

	@Override
	int getUserAreaSize() {

		/* Read manufacture and product string starting offset */
        int manufacturerSizeLocByte = readWord((short) 0x09);
        // When the serial pointer is 0, as programEeprom leaves it with SerNumEnable off, the
        // product pointer is used instead.
        if (manufacturerSizeLocByte == 0)
            manufacturerSizeLocByte = readWord((short) 0x08);
        // Example with eepromSize 128 and pointer 0x0A2E: 0x2E/2 = 23 and 0x0A/2 = 5, so fixed =
        // 30 and the result is (128-30-1)*2 = 194 bytes. The user words then start at 128-97-2 =
        // 29.
        int manufacturer_offset = (manufacturerSizeLocByte & 0x00FF) / 2;
        int product_offset = ((manufacturerSizeLocByte & 0xFF00) >> 8) / 2;

        int fixed_area_size = manufacturer_offset + product_offset + 1;

        fixed_area_size ++; // checksum size

        return (eepromSize - fixed_area_size - 1) * 2;
	}

	@Override
	byte[] readBytes(int length) {
		byte[] userAreaData = new byte[length];

		// Returns null for a zero length or one beyond the user area; an odd length takes only the
		// low byte of the last word.
		if (length == 0 || length > getUserAreaSize())
			return null;

		// Same start word as writeBytes, so the bytes read back are the ones written there.
		int wordOffset = eepromSize - (getUserAreaSize() / 2) - 1 - 1;
		for (int i = 0, j = 0; i < length; i += 2, j++) {
			int word = readWord((short) (wordOffset + j));
			if ((i + 1) < length)	// not out of range
				userAreaData[i + 1] = (byte) ((word & 0xFF00) >> 8);
			// Bytes are unpacked low byte first, the same order writeBytes uses to pack them.
			userAreaData[i] = (byte) (word & 0x00FF);
		}

		return userAreaData;
	}
}
