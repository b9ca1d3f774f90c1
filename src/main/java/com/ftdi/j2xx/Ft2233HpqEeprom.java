/*
 * Encodes and decodes the EEPROM image of a two-channel device whose string layout depends on
 * chipType. programEeprom builds a fresh image from an FT_EEPROM_2233HPQ, packing per-channel
 * modes into word 0 and pin drive settings into word 6. It writes that image with the checksum in
 * the last word, and readEeprom reverses those encodings. The user area lies between the end of
 * the last string and the checksum word, with its size taken from string word 9 or 8; writeBytes
 * and readBytes address it from the end of the image.
 */
package com.ftdi.j2xx;

class Ft2233HpqEeprom extends EepromController {

    Ft2233HpqEeprom(FT_Device device) throws D2xxManager.D2xxException {
        super(device);

        detectChipType((byte) 0xC);
    }

    @Override
    short programEeprom(FT_EEPROM eeprom) {
        // The image starts zero-filled and is not read from the device, so every word not set
        // below, including any user-area bytes, is written as 0.
        int[] Array = new int[eepromSize];

        // Only an exact FT_EEPROM_2233HPQ is accepted; anything else returns 1 like a failed
        // write.
        if (!(eeprom.getClass() == FT_EEPROM_2233HPQ.class)) {
            return 1;
        }
        FT_EEPROM_2233HPQ cEe2232 = (FT_EEPROM_2233HPQ) eeprom;
        try {
            // Set up config words
            // word 0 - hardware settings, etc
            if (!cEe2232.A_UART) {
                // A channel in UART mode leaves its mode bits 0; otherwise FIFO gives 1,
                // FIFOTarget 2 and anything else 4, which readEeprom reads back as FastSerial.
                if (cEe2232.A_FIFO) {
                    Array[0] |= 0x1;
                } else if (cEe2232.A_FIFOTarget) {
                    Array[0] |= 0x2;
                } else {
                    Array[0] |= 0x4;
                }
            }
            if (cEe2232.A_LoadVCP) {
                Array[0] |= 0x8;
            }
            if (!cEe2232.B_UART) {
                if (cEe2232.B_FIFO) {
                    // Channel B uses the same codes shifted into the high byte, so its load-VCP
                    // flag is 0x800 and power save takes the top bit 0x8000.
                    Array[0] |= 0x1 << 8;
                } else if (cEe2232.B_FIFOTarget) {
                    Array[0] |= 0x2 << 8;
                } else {
                    Array[0] |= 0x4 << 8;
                }
            }
            if (cEe2232.B_LoadVCP) {
                Array[0] |= 0x8 << 8;
            }
            if (cEe2232.PowerSaveEnable) {
                Array[0] |= 0x8000;
            }
            // word 1 - usVendorId
            Array[1] = cEe2232.VendorId;
            // word 2 - usProductId
            Array[2] = cEe2232.ProductId;
            // word 3 - usDeviceVersion
            Array[3] = 1792;
            // word 4,5 - config
            Array[4] = encodeConfigWord(cEe2232);
            // Word 5 holds the flags packed by encodeFlags, which readEeprom unpacks with
            // decodeFlags.
            Array[5] = encodeFlags(cEe2232);
            Array[6] = 0;
            // word 6, a drive current of -1 is written as 0
            short alDrive = (short) cEe2232.AL_DriveCurrent;
            // Each drive current takes two bits: AL at 0-1, AH at 4-5, BL at 8-9 and BH at 12-13,
            // matching the masks readEeprom uses. Values are ORed in unmasked, so they need to lie
            // in 0 to 3 to stay inside their own field.
            Array[6] |= (alDrive == -1 ? 0 : alDrive) | 0x00;
            if (cEe2232.AL_SlowSlew) {
                Array[6] |= 0x4;
            }
            if (cEe2232.AL_SchmittInput) {
                Array[6] |= 0x8;
            }

            // AH drive current in bits 4-5
            short ahDrive = (short) cEe2232.AH_DriveCurrent;
            Array[6] |= (short) ((ahDrive == -1 ? 0 : ahDrive) << 4);
            if (cEe2232.AH_SlowSlew) {
                Array[6] |= 0x40;
            }
            if (cEe2232.AH_SchmittInput) {
                Array[6] |= 0x80;
            }
            short blDrive = (short) cEe2232.BL_DriveCurrent;
            Array[6] |= (short) ((blDrive == -1 ? 0 : blDrive) << 8);
            if (cEe2232.BL_SlowSlew) {
                Array[6] |= 0x400;
            }
            if (cEe2232.BL_SchmittInput) {
                Array[6] |= 0x800;
            }
            // BH drive current in bits 12-13
            short bhDrive = (short) cEe2232.BH_DriveCurrent;
            // With BH_DriveCurrent 3 the shift gives 0x3000.
            Array[6] |= (short) ((bhDrive == -1 ? 0 : bhDrive) << 12);
            if (cEe2232.BH_SlowSlew) {
                Array[6] |= 0x4000;
            }
            if (cEe2232.BH_SchmittInput) {
                Array[6] |= 0x8000;
            }

            // string area start and string format depend on the chip type
            boolean oem;
            int strStart;
            // Chip type 70 gets OEM-form strings starting at word 0x0D, and every other type
            // starts its strings at word 0x4D; readEeprom's 0x80 adjustment follows the same
            // split.
            if (chipType == 70) {
                oem = true;
                strStart = 0x0D;
            } else {
                oem = false;
                strStart = 0x4D;
            }

            // word 7
            int manOffset = writeString(cEe2232.Manufacturer, Array, strStart, 7, oem);
            // word 8
            int prodOffset = writeString(cEe2232.Product, Array, manOffset, 8, oem);
            // word 9
            if (cEe2232.SerNumEnable) {
                // With serial numbers off, word 9 stays 0, which getUserAreaSize uses to fall back
                // to word 8.
                writeString(cEe2232.SerialNumber, Array, prodOffset, 9, oem);
            }

            // word 0B
            switch (cEe2232.TPRDRV) {
                // Values 0 to 3 go to bits 3-4 as value << 3; any other value falls through into
                // case 0 and writes 0.
                default:
                case 0:
                    Array[11] = 0;
                    break;
                case 1:
                    Array[11] = 0x08;
                    break;
                case 2:
                    Array[11] = 0x10;
                    break;
                case 3:
                    Array[11] = 0x18;
            }

            // word 0C
            Array[12] = chipType;

            // final check
            if ((Array[1] == 0) || (Array[2] == 0)) {
                // A zero VID or PID is refused with 2 before anything is written.
                return 2;
            }
            // 0 means the image and its checksum in the last word were written; 1 covers both a
            // failed write and any exception in the encoding above, which is printed.
            if (writeWithChecksum(Array, eepromSize - 1)) {
                return 0;
            } else {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    @Override
    int getUserAreaSize() {
        // words left after the strings and the checksum word, in bytes
        final int uadStart = 1;
        final int uadEnd = 1;
        // Word 9 describes the serial string, the last one written; when it is 0, the product
        // string in word 8 is the last.
        int wordVal = readWord((short) 9);
        if (wordVal == 0) {
            wordVal = readWord((short) 8);
        }
        // Half the low byte plus half the high byte, plus one, gives the first word after that
        // string. For example, word 0x129A gives 77 + 9 + 1 = 87, and with eepromSize 128 the area
        // is (128 - 1 - 1 - 87) * 2 = 78 bytes.
        int uad = (wordVal & 0x00ff)/2 + ((wordVal & 0xff00)>>8)/2 + 1;
        return (eepromSize - uadStart - uadEnd - uad)*2;
    }

    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_2233HPQ Temp2 = new FT_EEPROM_2233HPQ();
        int[] Array = new int[eepromSize];
        short i;
        // With no EEPROM detected, a default object is returned without any reads.
        if (eepromAbsent) {
            return Temp2;
        }

        try {
            // Reading every word first means any failure lands in the catch, which returns null
            // rather than a partial object.
            for (i = 0; i < eepromSize; i++) {
                Array[i] = readWord(i);
            }

            // word 0 - config
            switch ((short) (Array[0] & 0x07)) {
                case 0:
                    Temp2.A_UART = true;
                    break;
                case 1:
                    Temp2.A_FIFO = true;
                    break;
                case 2:
                    Temp2.A_FIFOTarget = true;
                    break;
                case 4:
                    Temp2.A_FastSerial = true;
                    break;
                default:
                    Temp2.A_UART = true;
            }
            // Bit 3 selects between the VCP and D2XX driver flags for channel A, so exactly one of
            // them ends up true.
            if (((short) ((Array[0] & 0x08) >> 3)) == 1){
                Temp2.A_LoadVCP = true;
                Temp2.A_LoadD2XX = false;
                }
            else{
                Temp2.A_LoadVCP = false;
                Temp2.A_LoadD2XX = true;
            }

            // Channel B is decoded the same way from bits 8-10, with its driver bit at 11.
            switch ((short) ((Array[0] & 0x0700) >> 8)) {
                case 0:
                    Temp2.B_UART = true;
                    break;
                case 1:
                    Temp2.B_FIFO = true;
                    break;
                case 2:
                    Temp2.B_FIFOTarget = true;
                    break;
                case 4:
                    Temp2.B_FastSerial = true;
                    break;
                default:
                    Temp2.B_UART = true;
            }
            if (((short) ((Array[0] & 0x0800) >> 11)) == 1){
                Temp2.B_LoadVCP = true;
                Temp2.B_LoadD2XX = false;
            }
            else{
                Temp2.B_LoadVCP = false;
                Temp2.B_LoadD2XX = true;
            }

            if (((short) ((Array[0] & 0x8000) >> 15)) == 1){
                Temp2.PowerSaveEnable = true;
            }
            else{
                Temp2.PowerSaveEnable = false;
            }

            // word 1 - VID
            Temp2.VendorId = (short) Array[1];
            // word 2 - PID
            Temp2.ProductId = (short) Array[2];

            // word 4 - hardware, max power, config flags
            decodeConfigWord(Temp2, Array[4]);
            //word 5
            decodeFlags(Temp2, Array[5]);

            // word 6
            switch ((short) (Array[6] & 0x003)) {

                // Two masked bits always give 0 to 3, so one of these cases always sets the drive
                // current.
                case 0:
                    Temp2.AL_DriveCurrent = 0;
                    break;
                case 1:
                    Temp2.AL_DriveCurrent = 1;
                    break;
                case 2:
                    Temp2.AL_DriveCurrent = 2;
                    break;
                case 3:
                    Temp2.AL_DriveCurrent = 3;
                    break;
            }
            if((short)(Array[6] & 0x0004) == 0x0004) {
                Temp2.AL_SlowSlew = true;
            }
            else{
                Temp2.AL_SlowSlew = false;
            }

            if((short)(Array[6] & 0x0008) == 0x0008) {
                Temp2.AL_SchmittInput = true;
            }
            else{
                Temp2.AL_SchmittInput = false;
            }

            // AH drive current from bits 4-5
            switch ((short) ((Array[6] & 0x0030) >> 4)) {
                case 0:
                    Temp2.AH_DriveCurrent = 0;
                    break;
                case 1:
                    Temp2.AH_DriveCurrent = 1;
                    break;
                case 2:
                    Temp2.AH_DriveCurrent = 2;
                    break;
                case 3:
                    Temp2.AH_DriveCurrent = 3;
                    break;
            }
            if((short)(Array[6] & 0x0040) == 0x0040) {
                Temp2.AH_SlowSlew = true;
            }
            else{
                Temp2.AH_SlowSlew = false;
            }

            if((short)(Array[6] & 0x0080) == 0x0080) {
                Temp2.AH_SchmittInput = true;
            }
            else{
                Temp2.AH_SchmittInput = false;
            }

            switch ((short) ((Array[6] & 0x0300) >> 8)) {
                case 0:
                    Temp2.BL_DriveCurrent = 0;
                    break;
                case 1:
                    Temp2.BL_DriveCurrent = 1;
                    break;
                case 2:
                    Temp2.BL_DriveCurrent = 2;
                    break;
                case 3:
                    Temp2.BL_DriveCurrent = 3;
                    break;
            }
            if((short)(Array[6] & 0x0400) == 0x0400) {
                Temp2.BL_SlowSlew = true;
            }
            else{
                Temp2.BL_SlowSlew = false;
            }

            if((short)(Array[6] & 0x0800) == 0x0800) {
                Temp2.BL_SchmittInput = true;
            }
            else{
                Temp2.BL_SchmittInput = false;
            }

            switch ((short) ((Array[6] & 0x3000) >> 12)) {
                case 0:
                    Temp2.BH_DriveCurrent = 0;
                    break;
                case 1:
                    Temp2.BH_DriveCurrent = 1;
                    break;
                case 2:
                    Temp2.BH_DriveCurrent = 2;
                    break;
                case 3:
                    Temp2.BH_DriveCurrent = 3;
                    break;
            }
            if((short)(Array[6] & 0x4000) == 0x4000) {
                Temp2.BH_SlowSlew = true;
            }
            else{
                Temp2.BH_SlowSlew = false;
            }

            if((Array[6] & 0x8000) == 0x8000) {
                Temp2.BH_SchmittInput = true;
            }
            else{
                Temp2.BH_SchmittInput = false;
            }

            //word B
            short temp = (short) ((Array[11] & 0x18) >> 3);
            // The two masked bits give 0 to 3, the inverse of the value << 3 used when
            // programming.
            if (temp < 4) {
                Temp2.TPRDRV = temp;
            } else {
                Temp2.TPRDRV = 0;
            }
            short offset = 0;

            // word 7 Manufacturer
            offset = (short) (Array[7] & 0xFF);
            // The low byte of each string word is a byte address, and type 70 stores it with 0x80
            // added. So 0x9A gives 0x1A, halved to word 13 (0x0D), while other types give 0x9A / 2
            // = word 77 (0x4D).
            if (chipType == 70){
                offset -=0x80;
            }
            Temp2.Manufacturer = readString((short) (offset / 2), Array);

            // word 8 Product Description
            offset = (short) (Array[8] & 0xFF);
            if (chipType == 70) {
                offset -= 0x80;
            }

            Temp2.Product = readString((short) (offset / 2), Array);

            // word 9 Serial Number
            offset = (short) (Array[9] & 0xFF);
            if (chipType == 70) {
                offset -= 0x80;
            }
            Temp2.SerialNumber = readString((short) (offset / 2), Array);
            return Temp2;
            } catch (Exception e) {
                return null;
            }
    }

    @Override
    int writeBytes(byte[] data) {
        // Data longer than the user area is refused with 0 and nothing is written.
        if (data.length > getUserAreaSize()) {
            return 0;
        }
        //get the whole memory map
        int[] memMap = new int[eepromSize];
        // The full current image is read so that the configuration and strings are rewritten
        // unchanged along with the new bytes.
        for (int i = 0; i < eepromSize; i++) {
            memMap[i] = readWord((short) i);
        }

        //get the UA starting word for the 2232h/hp
        int wordCount = getUserAreaSize()/2;
        final int uaStart = 1;
        // With eepromSize 128 and a 39-word area, writing starts at word 128 - 39 - 1 - 1 = 87,
        // directly after the last string as found by getUserAreaSize.
        short address = (short) (eepromSize - wordCount - uaStart - 1);

        int w;
        int i = 0;
        while(i < data.length) {
            // Bytes pack little-endian, data[i] low and data[i+1] high; an odd length leaves the
            // last high byte 0.
            w = i+1 < data.length ? data[i+1] & 0xff : 0;
            w = (w << 8);	//Highbyte
            w|=data[i] & 0xff;		//Lowbyte
            memMap[address] = w;
            i+=2;
            address++;
        }
        if ((memMap[1] == 0) || (memMap[2] == 0)) {
            return 0;
        }

        w = writeWithChecksum(memMap, eepromSize-1)? data.length : 0;
        return w;
    }

    @Override
    byte[] readBytes(int size) {
        // The array is made before the checks, so a negative size throws
        // NegativeArraySizeException instead of returning null.
        byte[] data = new byte[size];
        if(size == 0 || size > getUserAreaSize()) {
            return null;
        }
        int wordCount = getUserAreaSize()/2;
        final int uaStart = 1;
        // The start word is the same as in writeBytes, so the bytes come back in the order they
        // were stored.
        short address = (short) (eepromSize - wordCount - uaStart - 1);
        int w;
        int i = 0;
        while(i < size) {
            // Each word fills data[i] from its low byte and data[i+1] from its high byte. An odd
            // size drops the final high byte.
            w = readWord(address++);
            if (i+1 < size) {
                data[i+1] = (byte) ((w & 0xff00) >> 8);
            }
            data[i++] = (byte) (w & 0xff);
            i++;
        }
        return data;
    }
}
