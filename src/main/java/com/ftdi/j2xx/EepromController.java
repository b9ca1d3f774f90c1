/*
 * Reads and writes the 16-bit words of the EEPROM on an FT_Device through USB vendor control
 * transfers, and converts between those words and FT_EEPROM fields. detectChipType must run first:
 * it sets chipType, eepromSize and eepromAbsent, and subclasses use these fields for sizing and
 * layout. The shared helpers pack and unpack the config word, the flag bits and length-prefixed
 * strings, and writeWithChecksum writes a whole word image followed by its checksum. The last five
 * methods return fixed values for subclasses to override.
 */
package com.ftdi.j2xx;

import android.util.Log;

class EepromController {

    /**
     * Word indices inside the EEPROM image: the VID and PID words, the config word built by
     * encodeConfigWord, the flags word, and the three words that hold each string's pointer as
     * written by writeString.
     */
    protected static final int EEPROM_VENDOR_ID = (0x01);
    protected static final int EEPROM_PRODUCT_ID = (0x02);
    protected static final int EEPROM_CONFIG = (0x04);
    protected static final int EEPROM_ADV_FEATURES = (0x05);
    protected static final int EEPROM_MANUFACT_STR_ADDR = (0x07);
    protected static final int EEPROM_PRODUCT_STR_ADDR = (0x08);
    protected static final int EEPROM_SERIAL_STR_ADDR = (0x09);

    private static final int FLAG_ENABLE_PULLDOWN = 0x0004;
    private static final int FLAG_SERIAL_NUMBER = 0x0008;

    /**
     * Set by detectChipType; eepromSize is counted in 16-bit words and bounds the loops over the
     * image in the subclasses.
     */
    short chipType;
    int eepromSize;
    boolean eepromAbsent;	// true will not read any values from eeprom
    private FT_Device device;

    EepromController(FT_Device ftDev) {
		device = ftDev;
	}

    /**
     * Bit 0x80 is always set, 0x20 marks remote wakeup, 0x40 marks self powered, and the high byte
     * holds MaxPower halved; e.g. MaxPower 100, self powered, no wakeup gives 0x80|0x40|(50<<8) =
     * 0x32C0.
     */
    int encodeConfigWord(Object ftee) {
		FT_EEPROM ft_eeprom = (FT_EEPROM) ftee;
		int data;
		if (ft_eeprom.RemoteWakeup)
			data = 0x00A0;
		else
			data = 0x0080;

		if (ft_eeprom.SelfPowered == true)
			data |= 0x40;

		data |= (ft_eeprom.MaxPower / 2) << 8;

		return data;
	}

    /**
     * Uses a device-to-host vendor request (bmRequestType 0xC0 as a signed byte) and combines the
     * two returned bytes little-endian, byte 0 low and byte 1 high. Offsets of 1024 or more give
     * -1 without touching the device.
     */
    int readWord(short offset) {
		byte[] eepromBytes = new byte[2];

		if (offset >= 1024)
		    return -1;

		device.c().controlTransfer(-64, 0x90, 0, offset, eepromBytes, 2, 0);

		return (((int) eepromBytes[1]) & 0x00FF) << 8
			|  ((int) eepromBytes[0]) & 0x00FF;
	}

    /**
     * Returns true only when the transfer result is 0, so any other result counts as a failed
     * write.
     */
    boolean writeWord(short offset, short data) {
		if (offset >= 1024)
		    return false;

		return (device.c().controlTransfer(0x40, 0x91, data & 0xFFFF, offset & 0xFFFF, null, 0, 0) == 0);
	}

    /**
     * Returns the raw transfer result; detectChipType calls this after its write probe.
     */
    int eraseEeprom() {
		int ret = device.c().controlTransfer(0x40, 0x92, 0, 0, null, 0, 0);
		return ret;
	}

    /**
     * Writes words 0 to eepromSize-1, then the checksum at index eepromSize, so callers pass the
     * image size minus one to put the checksum in the last word. The checksum starts at 0xAAAA;
     * each word is XORed in and the result is rotated left one bit within 16 bits. For example, a
     * first word of 0 gives 0xAAAA, which rotates to 0x5555.
     */
    boolean writeWithChecksum(int[] values, int eepromSize) {
		int checksum = 0xAAAA;
        int tempdata;
        int rotatedChecksum;
        int i;

        // Every word is written in turn; the first failed write stops the loop and this method
        // reports false.
        for (i = 0; i < eepromSize; i++) {
			if (!writeWord((short) i, (short) values[i]))
				return false;

            tempdata = (checksum ^ values[i]) & 0xFFFF;
            /* Rotate to the left */
            rotatedChecksum = ((short) ((tempdata >> 15) & 0xFFFF)) | ((short) ((
                    tempdata << 1) & 0xFFFF));
            checksum = rotatedChecksum & 0xFFFF;
            Log.d("FT_EE_Ctrl", "Entered WriteWord Checksum : "	+ checksum);
        }
		return writeWord((short) eepromSize, (short) checksum);
	}

    /**
     * Inverse of encodeConfigWord: the high byte doubled gives MaxPower (0x32C0 gives 100), and
     * SelfPowered needs both 0x40 and 0x80 set.
     */
    void decodeConfigWord(FT_EEPROM eeprom, int word) {
		eeprom.MaxPower = (short) ((((byte) (word >> 8)) & 0xff) * 2);

		byte config = (byte) word;
		if (((config & 0x0040) == 0x0040) && ((config & 0x0080) == 0x0080)) {

			eeprom.SelfPowered = true;
		} else
			eeprom.SelfPowered = false;

		if ((config & 0x0020) == 0x0020) {
			eeprom.RemoteWakeup = true;
		} else
			eeprom.RemoteWakeup = false;
	}

    /**
     * Gives 0x0004 for PullDownEnable and 0x0008 for SerNumEnable; when SerNumEnable is false, the
     * false branch ORs in only bits already present.
     */
    int encodeFlags(Object ft_ee) {
		FT_EEPROM userEeprom = (FT_EEPROM) ft_ee;
		int flags = (userEeprom.PullDownEnable) ? FLAG_ENABLE_PULLDOWN : 0x0000;

		flags |= (userEeprom.SerNumEnable) ? FLAG_SERIAL_NUMBER
				: (flags & (short) (~FLAG_SERIAL_NUMBER));

		return flags;
	}

    void decodeFlags(Object ft_ee, int flags) {
		FT_EEPROM user232R = (FT_EEPROM) ft_ee;

		if ((flags & FLAG_ENABLE_PULLDOWN) > 0)
			user232R.PullDownEnable = true;
		else
			user232R.PullDownEnable = false;

		if ((flags & FLAG_SERIAL_NUMBER) > 0)
			user232R.SerNumEnable = true;
		else
			user232R.SerNumEnable = false;
	}

    /**
     * Puts a pointer word at strAddr, with the byte length in the high byte and the byte address
     * startAddr*2 in the low byte, plus 0x80 when has_0x80 is set. A header word 0x03xx follows at
     * startAddr, then one char per word. For "ABC" at 0x0D: length 8, pointer 0x081A (0x089A with
     * the flag), header 0x0308, chars in words 0x0E to 0x10, and the method returns 0x11.
     */
    int writeString(String sData, int[] writeData, int startAddr,
			int strAddr, boolean has_0x80) {
        int offset = (sData.length() * 2) + 2;
        int count = 0;
        int ch = 0;
        char strings[] = sData.toCharArray();

        offset = (offset << 8) | (startAddr * 2);
        writeData[strAddr] = offset;

        if (has_0x80) {
            offset += 0x80;
            writeData[strAddr] = offset;
        }

        writeData[startAddr++] = 0x3 << 8 | ((sData.length() * 2) + 2);

        count = ((((sData.length() * 2) + 2) - 2) / 2);

        // The first character is always written
        do {
            writeData[startAddr++] = strings[ch++];
        } while (ch < count);
        return startAddr;
    }

    /**
     * The low byte of the header word, halved, minus one, is the char count; e.g. 0x0308 gives 3,
     * read from the next three words.
     */
    String readString(int startAddr, int[] readData) {
		int sLength = 0;
		sLength = (readData[startAddr] & 0x00FF) / 2 - 1;
		String string = "";

		int offset = startAddr + 1;

		for (int i = offset; i < (offset + sLength); i++) {
			string += (char) readData[i];
		}
		return string;
	}

    /**
     * @param header_address address of the word holding the chip signature
     * @return the detected EEPROM size, 0 when none is detected
     * @throws D2xxManager.D2xxException
     */
    int detectChipType(byte header_address) throws D2xxManager.D2xxException {
        // A word other than 0xFFFF is treated as a signature and mapped to a size; unknown
        // signatures return 0 and leave the fields untouched.
        short value = (short) readWord((short) header_address);

		if (value != (short) 65535) {
			switch (value) {
			case 0x46:
				chipType = 0x46;
				eepromSize = 64;
				eepromAbsent = false;
				return 64;
			case 0x52:
				chipType = 0x52;
				eepromSize = 1024;
				eepromAbsent = false;
				return 1024;
			case 0x56:
				chipType = 0x56;
				eepromSize = 128;
				eepromAbsent = false;
				return 128;
			case 0x66:
				chipType = 0x66;
				eepromSize = 128;
				eepromAbsent = false;
				return 256;
			default:
				return 0;
			}
		}

		// Test for EEPROM presence and Chip Type Start :
        boolean readSuccess = writeWord((short) 192, (short) 192);
        // The probe writes 192 into word 192; a failed write means no EEPROM, so chipType becomes
        // 0xFF with size 0.
        readWord((short) 0xc0);
        readWord((short) 0x40);
        readWord((short) 0x00);

        // Check for EEPROM Absent Start
        if (!readSuccess) {
			chipType = 0xFF;
			eepromSize = 0;
			return 0;
		}
		// Check for EEPROM Absent End
        this.eepromAbsent = true;
        // From here eepromAbsent stays true, so readEeprom in the subclass returns an empty
        // object. The sizes are tried smallest first, by checking which of words 0x00, 0x40 and
        // 0xC0 now has low byte 0xC0, and the EEPROM is erased afterwards.
        if ((readWord((short) 0x00) & 0x0FF) == 0x00C0) {
            eraseEeprom();
            chipType = 0x46;
            eepromSize = 64;
			return 64;
		}
        if ((readWord((short) 0x40) & 0x0FF) == 0x00C0) {
            eraseEeprom();
            chipType = 0x56;
            eepromSize = 128;
			return 128;
		}
        if ((readWord((short) 0xc0) & 0x0FF) == 0x00C0) {
            eraseEeprom();
            chipType = 0x66;
            eepromSize = 128;
			return 256;
		}
        eraseEeprom();
		return 0;
	}

    /**
     * Defaults for subclasses to override; programEeprom reports 1 here.
     */
    int getUserAreaSize() {
		return 0;
	}

    FT_EEPROM readEeprom() {
		return null;
	}

    int writeBytes(byte[] data) {
		return 0;
	}

    byte[] readBytes(int size) {
		return null;
	}

    short programEeprom(FT_EEPROM userEeprom) {
		return 1;
	}

}
