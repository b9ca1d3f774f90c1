/*
 * Converts between an FT_EEPROM_232HPQ settings object and the device's EEPROM word image, and
 * reads and writes a free user area near the end of that image. programEeprom builds an int array
 * of eepromSize words from the object's fields and passes it to writeWithChecksum. readEeprom
 * reads every word with readWord and decodes the same bit positions into a new object. writeBytes
 * and readBytes both take the user area's start word from getUserAreaSize, so all three must use
 * the same layout. The chipType found in the constructor is stored in word 15 and also gates
 * programming.
 */
package com.ftdi.j2xx;

class Ft232HpqEepromCodec extends EepromController {
    Ft232HpqEepromCodec(FT_Device ftDev) throws D2xxManager.D2xxException {
        super(ftDev);
        // Runs in the constructor so chipType is set before programEeprom stores it in word 15 and
        // tests it.
        detectChipType((byte) 0b1111);
    }

    @Override
    short programEeprom(FT_EEPROM ee) {
        int cfg_data;

        // The array starts zeroed, so every word not assigned below is written as zero, and the |=
        // steps build each word up from zero.
        int[] eeData = new int[eepromSize];
        // The class must match exactly, so a subclass is also rejected with 1, before anything is
        // written.
        if (ee.getClass() != FT_EEPROM_232HPQ.class)
            return 1;
        FT_EEPROM_232HPQ ee232HPQ = (FT_EEPROM_232HPQ) ee;
        // Any exception in the block below prints its stack trace and becomes return code 1.
        try {
            ///// EEPROM configuration values /////
            if (ee232HPQ.FIFO)
                eeData[0] |= 0x0001;
            else if (ee232HPQ.FIFOTarget)
                eeData[0] |= 0x0002;
            else if (ee232HPQ.FastSerial)
                eeData[0] |= 0x0004;
            // The else-if chain above keeps FIFO, FIFOTarget and FastSerial exclusive, with FIFO
            // winning, but FT1248 is ORed in on its own; readEeprom reads the low nibble as one
            // mode, so FIFO plus FT1248 (0x9) reads back as UART.
            if (ee232HPQ.FT1248) eeData[0] |= 0x0008;
            // Only LoadVCP is stored; readEeprom sets LoadD2XX to the opposite of this bit.
            if (ee232HPQ.LoadVCP) eeData[0] |= 0x0010;
            if (ee232HPQ.FT1248ClockPolarity) eeData[0] |= 0x0100;
            if (ee232HPQ.FT1248LSB) eeData[0] |= 0x0200;
            if (ee232HPQ.FT1248FlowControl) eeData[0] |= 0x0400;
            if (ee232HPQ.PowerSaveEnable) eeData[0] |= 0x8000;
            // Words 1 and 2 are tested for nonzero after the image is built, and a zero in either
            // makes the method return 2 before any write.
            eeData[1] = ee232HPQ.VendorId;
            eeData[2] = ee232HPQ.ProductId;
            // readEeprom skips word 3 and does not decode this fixed value.
            eeData[3] = 0x0900;
            // Words 4 and 5 come from inherited helpers, and readEeprom hands the same two words
            // to decodeConfigWord and decodeFlags.
            cfg_data = encodeConfigWord(ee);       //////////
            eeData[4] = cfg_data;           //////////
            //////////////////////////////////////////////////////////////////////////////
            cfg_data = encodeFlags(ee);
            eeData[5] = cfg_data;           //////////
            ///// Advanced Drive settings ///
            if ((short) ee232HPQ.AL_DriveCurrent != -1)
                eeData[6] |= (short) ee232HPQ.AL_DriveCurrent;
            // Word 6 holds the A side in the low byte (drive current in bits 0-1, skipped when it
            // is -1, slow slew 0x0004, Schmitt 0x0008) and the B side in the same layout shifted
            // by 8; for example, BL_DriveCurrent 2 with BL_SlowSlew gives 0x0600.
            if (ee232HPQ.AL_SlowSlew) eeData[6] |= 0x0004;
            if (ee232HPQ.AL_SchmittInput) eeData[6] |= 0x0008;
            if ((short) ee232HPQ.BL_DriveCurrent != -1)
                eeData[6] |= (short) (ee232HPQ.BL_DriveCurrent << 8);
            if (ee232HPQ.BL_SlowSlew) eeData[6] |= 0x0400;
            if (ee232HPQ.BL_SchmittInput) eeData[6] |= 0x0800;
            ///// Strings with variable string lengths - Manufacturer, Product, SerialNumber /////
            // each string is placed at the address returned for the one before it
            int productAddr = writeString(ee232HPQ.Manufacturer, eeData, 0x0050, 0x07, false);
            // Words 0x07, 0x08 and 0x09 passed here are the ones readEeprom takes string start
            // words from, using their low byte divided by 2.
            int serialAddr = writeString(ee232HPQ.Product, eeData, productAddr, 0x08, false);
            // Without SerNumEnable the serial string is not stored and serialAddr goes unused.
            if (ee232HPQ.SerNumEnable)
                writeString(ee232HPQ.SerialNumber, eeData, serialAddr, 0x09, false);
            ///// CBUS pins configuration /////
            eeData[10] = 0;
            eeData[11] = 0;
            eeData[12] = 0;
            // Each CBUS selector gets a 4-bit slot with CBus0 lowest; for example, CBus0 = 1 and
            // CBus1 = 2 give 0x0021, and readEeprom undoes this with shifts and & 0x0F.
            eeData[12] = ee232HPQ.CBus0 | (ee232HPQ.CBus1 << 4) | (ee232HPQ.CBus2 << 8) | (ee232HPQ.CBus3 << 12);
            eeData[13] = 0;
            eeData[13] = ee232HPQ.CBus4 | (ee232HPQ.CBus5 << 4) | (ee232HPQ.CBus6 << 8) | (ee232HPQ.CBus7 << 12);
            eeData[14] = 0;
            // Only the low byte of word 14 is used, for CBus8 and CBus9.
            eeData[14] = ee232HPQ.CBus8 | (ee232HPQ.CBus9 << 4);
            // chipType is the value detectChipType set in the constructor.
            eeData[15] = chipType;
            eeData[69] = 0x0048;
            ///// PROGRAM EEPROM /////
            if (chipType == 70) // this chip type is refused
                return 1;
            // Checks run after the image is complete, so no write happens on refusal. Return codes
            // are 0 for success, 2 for a zero VID or PID, and 1 for a refused chip type, a wrong
            // class, a failed write or an exception.
            if (eeData[1] != 0x0 && eeData[2] != 0x0) ; // VID and PID are nonzero
            else return 2;
            // The final word index eepromSize - 1 is passed here, the same word writeBytes
            // reserves as checksumSize.
            if (writeWithChecksum(eeData, eepromSize - 1))
                return 0;
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 1;
        }
    }

    /**
     * The low byte of word 9 gives one string length and the high byte the other, with word 8 used
     * when word 9 is zero. For example, word 0x1A12 gives 18/2+1 = 10 and 26/2+1 = 14 words, so a
     * 128-word EEPROM yields (128-10-1-14)*2 = 206 bytes. Each call reads the device.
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

    /**
     * Returns a default object without reading when eepromAbsent is set, and null if any read or
     * decode throws. All words are read first, then decoded from the array.
     */
    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_232HPQ ee232HPQ = new FT_EEPROM_232HPQ();
        int[] eeData = new int[eepromSize];
        if (eepromAbsent)
            return ee232HPQ;
        try {
            for (short idx = 0; idx < eepromSize; idx++)
                eeData[idx] = readWord(idx);
            ///// Read EE config words /////
            ee232HPQ.UART = false;
            // Only the exact values 0, 1, 2, 4 and 8 select a mode; any other nibble falls back to
            // UART.
            int wordIdx = 0;
            switch (eeData[wordIdx] & 0x000F) {
                case 0:
                    ee232HPQ.UART = true;
                    break;
                case 1:
                    ee232HPQ.FIFO = true;
                    break;
                case 2:
                    ee232HPQ.FIFOTarget = true;
                    break;
                case 4:
                    ee232HPQ.FastSerial = true;
                    break;
                case 8:
                    ee232HPQ.FT1248 = true;
                    break;
                default:
                    ee232HPQ.UART = true;
                    break;
            }
            if ((eeData[wordIdx] & 0x0010) > 0) {
                ee232HPQ.LoadVCP = true;
                ee232HPQ.LoadD2XX = false;
            } else {
                ee232HPQ.LoadVCP = false;
                ee232HPQ.LoadD2XX = true;
            }
            if ((eeData[wordIdx] & 0x0100) > 0)
                ee232HPQ.FT1248ClockPolarity = true;
            else ee232HPQ.FT1248ClockPolarity = false;
            if ((eeData[wordIdx] & 0x0200) > 0)
                ee232HPQ.FT1248LSB = true;
            else ee232HPQ.FT1248LSB = false;
            if ((eeData[wordIdx] & 0x0400) > 0)
                ee232HPQ.FT1248FlowControl = true;
            else ee232HPQ.FT1248FlowControl = false;
            // This bit only ever sets PowerSaveEnable true; when the bit is clear the field keeps
            // the new object's initial value.
            if ((eeData[wordIdx] & 0x8000) > 0)
                ee232HPQ.PowerSaveEnable = true;
            ///// word1
            wordIdx++;
            ee232HPQ.VendorId = (short) eeData[wordIdx];
            ///// word2
            wordIdx++;
            ee232HPQ.ProductId = (short) eeData[wordIdx];
            ///// word3
            wordIdx++;
            ///// word4
            wordIdx++;
            decodeConfigWord(ee232HPQ, eeData[wordIdx]);
            ///// word5
            wordIdx++;
            decodeFlags(ee232HPQ, eeData[wordIdx]);
            ///// word6
            wordIdx++;
            // The two-bit mask means the four cases cover every value.
            switch (eeData[wordIdx] & 0x0003) {
                case 0:
                    ee232HPQ.AL_DriveCurrent = 0;
                    break;
                case 1:
                    ee232HPQ.AL_DriveCurrent = 1;
                    break;
                case 2:
                    ee232HPQ.AL_DriveCurrent = 2;
                    break;
                case 3:
                    ee232HPQ.AL_DriveCurrent = 3;
                    break;
            }
            if ((eeData[wordIdx] & 0x0004) > 0)
                ee232HPQ.AL_SlowSlew = true;
            else
                ee232HPQ.AL_SlowSlew = false;
            if ((eeData[wordIdx] & 0x0008) > 0)
                ee232HPQ.AL_SchmittInput = true;
            else ee232HPQ.AL_SchmittInput = false;
            // For example, word 6 = 0x0600 gives (0x0200 >> 8) = 2 for BL_DriveCurrent, and 0x0400
            // sets BL_SlowSlew.
            switch ((eeData[wordIdx] & 0x0300) >> 8) {
                case 0:
                    ee232HPQ.BL_DriveCurrent = 0;
                    break;
                case 1:
                    ee232HPQ.BL_DriveCurrent = 1;
                    break;
                case 2:
                    ee232HPQ.BL_DriveCurrent = 2;
                    break;
                case 3:
                    ee232HPQ.BL_DriveCurrent = 3;
                    break;
            }
            if ((eeData[wordIdx] & 0x0400) > 0)
                ee232HPQ.BL_SlowSlew = true;
            else
                ee232HPQ.BL_SlowSlew = false;
            if ((eeData[wordIdx] & 0x0800) > 0)
                ee232HPQ.BL_SchmittInput = true;
            else ee232HPQ.BL_SchmittInput = false;
            ///// word7
            wordIdx++;
            ///// word8
            wordIdx++;
            ///// word9
            wordIdx++;
            ///// word12
            wordIdx = 12;
            // Words 7 to 11 are not decoded here; strings are read below from words 7 to 9. For
            // example, word 12 = 0x4321 gives CBus0 = 1, CBus1 = 2, CBus2 = 3 and CBus3 = 4.
            ee232HPQ.CBus0 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232HPQ.CBus1 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ee232HPQ.CBus2 = (byte) ((eeData[wordIdx] >> 8) & 0x0F);
            ee232HPQ.CBus3 = (byte) ((eeData[wordIdx] >> 12) & 0x0F);
            ///// word13
            wordIdx++;
            ee232HPQ.CBus4 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232HPQ.CBus5 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ee232HPQ.CBus6 = (byte) ((eeData[wordIdx] >> 8) & 0x0F);
            ee232HPQ.CBus7 = (byte) ((eeData[wordIdx] >> 12) & 0x0F);
            ///// word14
            wordIdx++;
            ee232HPQ.CBus8 = (byte) ((eeData[wordIdx] >> 0) & 0x0F);
            ee232HPQ.CBus9 = (byte) ((eeData[wordIdx] >> 4) & 0x0F);
            ///// get strings
            ee232HPQ.Manufacturer = readString((eeData[0x07] & 0x00ff) / 2, eeData);
            ee232HPQ.Product = readString((eeData[0x08] & 0x00ff) / 2, eeData);
            ee232HPQ.SerialNumber = readString((eeData[0x09] & 0x00ff) / 2, eeData);
            return ee232HPQ;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns user_data.length on success. It returns 0 when the data exceeds the user area, when
     * VID or PID in the image is zero, or when the write fails.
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
        // The current image is read first so the user bytes are merged in and every other setting
        // is written back unchanged.
        for (short idx = 0; idx < eepromSize; idx++)
            eeData[idx] = readWord(idx);

        // The user area ends just before the extra word and the checksum word; for example, with
        // 128 words and 206 free bytes the start is 128 - 103 - 1 - 1 = 23.
        addr = (short) (eepromSize - getUserAreaSize() / 2 - checksumSize - extra_Size);
        // Bytes are packed two per word, first byte in the low half; {0x11, 0x22, 0x33} becomes
        // 0x2211 then 0x0033, since an odd final byte gets a zero high half.
        for (int idx = 0; idx < user_data.length; idx = idx + 2) {
            eeData[addr] = user_data[idx] & 0x00FF;
            eeData[addr] |= idx + 1 < user_data.length ?
                    (user_data[idx + 1] & 0x00FF) << 8 : 0;
            addr++;
        }

        if (eeData[0x0001] != 0x0 && eeData[0x0002] != 0x0) ; // VID and PID are nonzero
        else
            return 0;
        if (writeWithChecksum(eeData, eepromSize - checksumSize))
            return user_data.length;
        else
            return 0;
    }

    /**
     * Returns null when length is zero or exceeds getUserAreaSize; otherwise the bytes are read
     * straight from the device words.
     */
    @Override
    byte[] readBytes(int length) {
        byte[] byteVector = new byte[length];
        if (length == 0 || length > getUserAreaSize())
            return null;
        // The start word matches writeBytes, where the two 1s are its checksumSize and extra_Size.
        short addr = (short) (eepromSize - getUserAreaSize() / 2 - 1 - 1);
        for (int idx = 0; idx < length; ) {
            int shorts_val = readWord(addr);
            addr++;
            // With an odd length, the high byte of the last word read is dropped.
            if (idx + 1 < length)
                byteVector[idx + 1] = (byte) ((shorts_val & 0xFF00) >> 8);
            // Here the first byte of each pair is taken from the word's low half.
            byteVector[idx] = (byte) (shorts_val & 0x00FF);
            idx = idx + 2;
        }
        return byteVector;
    }
}
