/*
 * Maps an FT_EEPROM_232H object to and from the EEPROM's word image and handles a byte-level user
 * area stored in the words before the checksum. programEeprom packs fields into a zeroed array and
 * writes it through writeWithChecksum. readEeprom reads all words and unpacks the same bit layout.
 * getUserAreaSize sizes the user area from the string-length bytes, and writeBytes and readBytes
 * both derive the same start word from it. chipType, set during construction, is written into word
 * 15 and checked before programming.
 */
package com.ftdi.j2xx;

class Ft232hEepromCodec extends EepromController {
    Ft232hEepromCodec(FT_Device ftDev) throws D2xxManager.D2xxException {
        super(ftDev);
        // Sets chipType here because programEeprom both stores and tests it.
        detectChipType((byte) 0b1111);
    }

    @Override
    short programEeprom(FT_EEPROM ee) {
        // Words left unassigned stay zero in the written image.
        int[] eeData = new int[eepromSize];
        // The exact class is required, so subclasses return 1 without any write.
        if (ee.getClass() != FT_EEPROM_232H.class)
            return 1;
        FT_EEPROM_232H ee232H = (FT_EEPROM_232H) ee;
        try {
            ///// EEPROM configuration values /////
            if (ee232H.FIFO) eeData[0] |= 0x0001;
            else if (ee232H.FIFOTarget) eeData[0] |= 0x0002;
            else if (ee232H.FastSerial) eeData[0] |= 0x0004;
            // FT1248 is ORed in outside the FIFO/FIFOTarget/FastSerial chain, so it can share the
            // low nibble with FIFO, which readEeprom then decodes as UART.
            if (ee232H.FT1248) eeData[0] |= 0x0008;
            if (ee232H.LoadVCP) eeData[0] |= 0x0010;
            if (ee232H.FT1248ClockPolarity) eeData[0] |= 0x0100;
            if (ee232H.FT1248LSB) eeData[0] |= 0x0200;
            if (ee232H.FT1248FlowControl) eeData[0] |= 0x0400;
            if (ee232H.PowerSaveEnable) eeData[0] |= 0x8000;
            // A zero in either ID stops programming with code 2 below.
            eeData[1] = ee232H.VendorId;
            eeData[2] = ee232H.ProductId;
            eeData[3] = 0x0900;
            // Words 4 and 5 are encoded by inherited helpers and decoded back by decodeConfigWord
            // and decodeFlags.
            eeData[4] = encodeConfigWord(ee);
            eeData[5] = encodeFlags(ee);
            ///// Advanced Drive settings /////
            if ((short) ee232H.AL_DriveCurrent != -1)
                eeData[6] |= (short) ee232H.AL_DriveCurrent;
            // Drive current goes in bits 0-1 (A) and 8-9 (B) unless it is -1; slew and Schmitt
            // flags sit just above each. For example, AL_DriveCurrent 3 with AL_SchmittInput gives
            // 0x000B.
            if (ee232H.AL_SlowSlew) eeData[6] |= 0x0004;
            if (ee232H.AL_SchmittInput) eeData[6] |= 0x0008;
            if ((short) ee232H.BL_DriveCurrent != -1)
                eeData[6] |= (short) (ee232H.BL_DriveCurrent << 8);
            if (ee232H.BL_SlowSlew) eeData[6] |= 0x0400;
            if (ee232H.BL_SchmittInput) eeData[6] |= 0x0800;
            ///// Strings with variable string lengths - Manufacturer, Product, SerialNumber /////
            // each string is placed at the address returned for the one before it
            int productAddr = writeString(ee232H.Manufacturer, eeData, 0x0050, 0x07, false);
            // String lengths end up in the bytes of words 7 to 9 that getUserAreaSize and
            // readEeprom interpret.
            int serialAddr = writeString(ee232H.Product, eeData, productAddr, 0x08, false);
            if (ee232H.SerNumEnable)
                writeString(ee232H.SerialNumber, eeData, serialAddr, 0x09, false);
            ///// CBUS pins configuration /////
            eeData[10] = 0;
            eeData[11] = 0;
            eeData[12] = 0;
            // Four bits per pin, lowest pin in the lowest nibble; for example, CBus2 = 5 alone
            // gives 0x0500.
            eeData[12] = ee232H.CBus0 | ee232H.CBus1 << 4 | ee232H.CBus2 << 8 | ee232H.CBus3 << 12;
            eeData[13] = 0;
            eeData[13] = ee232H.CBus4 | ee232H.CBus5 << 4 | ee232H.CBus6 << 8 | ee232H.CBus7 << 12;
            eeData[14] = 0;
            eeData[14] = ee232H.CBus8 | ee232H.CBus9 << 4;
            // chipType comes from detectChipType in the constructor.
            eeData[15] = chipType;
            eeData[69] = 0x0048;
            ///// PROGRAM EEPROM /////
            if (chipType == 70) // this chip type is refused
                return 1;
            // The image is fully built before these checks, so a refusal leaves the EEPROM
            // untouched.
            boolean blankVidPid = eeData[1] == 0 || eeData[2] == 0;
            if (!blankVidPid) ; // VID and PID are nonzero
            else return 2;
            // Returns 0 only when the checksummed write succeeds; failure and exceptions return 1.
            if (writeWithChecksum(eeData, eepromSize - 1))
                return 0;
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    /**
     * User-area bytes equal (eepromSize - manufacturer words - 1 - product words) * 2, where each
     * length byte is halved and incremented. For example, word 9 = 0x0C08 gives 5 and 7 words, so
     * 64 words yield (64-5-1-7)*2 = 102. Word 8 is read instead when word 9 is zero.
     */
    @Override
    int getUserAreaSize() {
        short length_mnf;
        short length_prd;
        final int dataWrittenSize = 2;

        // Available length of user area in bytes =
        // EEPROM size - both string lengths from word 9 - 1 extra word
        int word9 = readWord((short) 9);
        if (word9 == 0)
            word9 = readWord((short) 8);
        length_mnf = (short) ((word9 & 0x00ff) / dataWrittenSize + 1);
        length_prd = (short) (((word9 & 0xff00) >> 8) / dataWrittenSize + 1);
        return (eepromSize - length_mnf - 1 - length_prd) * dataWrittenSize;
    }

    @Override
    FT_EEPROM readEeprom() {
        // With no EEPROM present the fresh object is returned unread; an exception anywhere
        // returns null.
        FT_EEPROM_232H ee232H = new FT_EEPROM_232H();
        int[] eeData = new int[eepromSize];
        if (eepromAbsent)
            return ee232H;
        try {
            for (short idx = 0; idx < eepromSize; idx++)
                eeData[idx] = readWord(idx);
            ///// Read EE config words /////
            ee232H.UART = false;
            int wordIdx = 0;
            // The mode is found by exact nibble value, and unlisted values become UART.
            switch (eeData[wordIdx] & 0x000F) {
                case 0:
                    ee232H.UART = true;
                    break;
                case 1:
                    ee232H.FIFO = true;
                    break;
                case 2:
                    ee232H.FIFOTarget = true;
                    break;
                case 4:
                    ee232H.FastSerial = true;
                    break;
                case 8:
                    ee232H.FT1248 = true;
                    break;
                default:
                    ee232H.UART = true;
                    break;
            }
            // LoadD2XX is not stored and is derived as the inverse of LoadVCP.
            if ((eeData[wordIdx] & 0x0010) > 0) {
                ee232H.LoadVCP = true;
                ee232H.LoadD2XX = false;
            } else {
                ee232H.LoadVCP = false;
                ee232H.LoadD2XX = true;
            }
            if ((eeData[wordIdx] & 0x0100) > 0)
                ee232H.FT1248ClockPolarity = true;
            else ee232H.FT1248ClockPolarity = false;
            if ((eeData[wordIdx] & 0x0200) > 0)
                ee232H.FT1248LSB = true;
            else ee232H.FT1248LSB = false;
            if ((eeData[wordIdx] & 0x0400) > 0)
                ee232H.FT1248FlowControl = true;
            else ee232H.FT1248FlowControl = false;
            // PowerSaveEnable is only ever set true here, never cleared.
            if ((eeData[wordIdx] & 0x8000) > 0)
                ee232H.PowerSaveEnable = true;
            ///// word1
            wordIdx++;
            ee232H.VendorId = (short) eeData[wordIdx];
            ///// word2
            wordIdx++;
            ee232H.ProductId = (short) eeData[wordIdx];
            ///// word3
            wordIdx++;
            ///// word4
            wordIdx++;
            // Word 3 is skipped before this; words 4 and 5 go to the shared decoders.
            decodeConfigWord(ee232H, eeData[wordIdx]);
            ///// word5
            wordIdx++;
            decodeFlags(ee232H, eeData[wordIdx]);
            ///// word6
            wordIdx++;
            // The mask limits the value to 0-3, so the default branch is never taken.
            switch (eeData[wordIdx] & 0x0003) {
                case 0:
                    ee232H.AL_DriveCurrent = 0;
                    break;
                case 1:
                    ee232H.AL_DriveCurrent = 1;
                    break;
                case 2:
                    ee232H.AL_DriveCurrent = 2;
                    break;
                case 3:
                    ee232H.AL_DriveCurrent = 3;
                    break;
                default:
                    break;
            }
            if ((eeData[wordIdx] & 0x0004) > 0)
                ee232H.AL_SlowSlew = true;
            else
                ee232H.AL_SlowSlew = false;
            if ((eeData[wordIdx] & 0x0008) > 0)
                ee232H.AL_SchmittInput = true;
            else ee232H.AL_SchmittInput = false;
            // For example, 0x0300 gives 3 after the shift.
            switch ((eeData[wordIdx] & 0x0300) >> 8) {
                case 0:
                    ee232H.BL_DriveCurrent = 0;
                    break;
                case 1:
                    ee232H.BL_DriveCurrent = 1;
                    break;
                case 2:
                    ee232H.BL_DriveCurrent = 2;
                    break;
                case 3:
                    ee232H.BL_DriveCurrent = 3;
                    break;
                default:
                    break;
            }
            if ((eeData[wordIdx] & 0x0400) > 0)
                ee232H.BL_SlowSlew = true;
            else
                ee232H.BL_SlowSlew = false;
            if ((eeData[wordIdx] & 0x0800) > 0)
                ee232H.BL_SchmittInput = true;
            else ee232H.BL_SchmittInput = false;
            ///// word7
            wordIdx++;
            ///// word8
            wordIdx++;
            ///// word9
            wordIdx++;
            ///// word12
            wordIdx = 12;
            // Words 7 to 11 are passed over; the CBUS nibbles are read from words 12 to 14.
            ee232H.CBus0 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232H.CBus1 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ee232H.CBus2 = (byte) ((eeData[wordIdx] >> 8) & 0x0F);
            ee232H.CBus3 = (byte) ((eeData[wordIdx] >> 12) & 0x0F);
            ///// word13
            wordIdx++;
            ee232H.CBus4 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232H.CBus5 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ee232H.CBus6 = (byte) ((eeData[wordIdx] >> 8) & 0x0F);
            ee232H.CBus7 = (byte) ((eeData[wordIdx] >> 12) & 0x0F);
            ///// word14
            wordIdx++;
            // Only two nibbles of word 14 are used.
            ee232H.CBus8 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232H.CBus9 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ///// get strings
            ee232H.Manufacturer = readString((eeData[0x07] & 0x00ff) / 2, eeData);
            ee232H.Product = readString((eeData[0x08] & 0x00ff) / 2, eeData);
            ee232H.SerialNumber = readString((eeData[0x09] & 0x00ff) / 2, eeData);
            return ee232H;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns the byte count written, or 0 when the data is too long, VID or PID is zero, or the
     * write fails.
     */
    @Override
    int writeBytes(byte[] user_data) {
        short addr;
        final short checksumSize = 1;
        final short extra_Size = 1;

        // Check user_data against user area size
        if (user_data.length > getUserAreaSize())
            return 0;
        // Original EEPROM contents
        int[] eeData = new int[eepromSize];
        // Reading the whole image first keeps every non-user word intact when it is rewritten.
        for (short idx = 0; idx < eepromSize; idx++)
            eeData[idx] = readWord(idx);

        // The start word leaves one extra word and the checksum word after the user area.
        addr = (short) (eepromSize - getUserAreaSize() / 2 - checksumSize - extra_Size);
        // Two bytes per word, low byte first; 3 bytes {0xAA, 0xBB, 0xCC} become 0xBBAA and 0x00CC.
        for (int idx = 0; idx < user_data.length; idx = idx + 2) {
            eeData[addr] = user_data[idx] & 0x00FF;
            eeData[addr] |= idx + 1 < user_data.length ?
                    (user_data[idx + 1] & 0x00FF) << 8 : 0;
            addr++;
        }
        // This checks the image as read from the device, since user data only touches words from
        // addr on.
        boolean blankVidPid = eeData[0x0001] == 0 || eeData[0x0002] == 0;
        if (!blankVidPid) ; // VID and PID are nonzero
        else
            return 0;
        // The index of the last word is passed, the one reserved by checksumSize.
        boolean ok = writeWithChecksum(eeData, eepromSize - checksumSize);
        if (ok)
            return user_data.length;
        else
            return 0;
    }

    /**
     * Returns null for a zero length or one larger than the user area; the result holds the bytes
     * in the order writeBytes packed them.
     */
    @Override
    byte[] readBytes(int length) {
        byte[] byteVector = new byte[length];
        if (length != 0 && length <= getUserAreaSize()) ; // length check...
        else return null;
        // The short casts give the same start word as writeBytes: eepromSize minus half the
        // user-area bytes minus 2.
        short addr = (short) ((short) (eepromSize - (short) getUserAreaSize() / 2) - (short) 1 - (short) 1);
        int shorts_val;
        for (int idx = 0; idx < length; ) {
            shorts_val = readWord(addr++);
            // When length is odd the final word's high byte is not copied.
            if (idx + 1 < length)
                byteVector[idx + 1] = (byte) ((shorts_val & 0xFF00) >> 8);
            // The first byte of each pair comes from the word's low byte and the second from its
            // high byte.
            byteVector[idx] = (byte) (shorts_val & 0x00FF);
            idx = idx + 2;
        }
        return byteVector;
    }
}
