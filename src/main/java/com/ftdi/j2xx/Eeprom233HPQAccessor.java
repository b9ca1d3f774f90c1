/*
 * Encodes and decodes the configuration image of an EEPROM whose size, chip type and presence are
 * inherited state, after the constructor calls detectChipType. programEeprom builds a fresh image
 * from zeros and the structure's fields. readEeprom reads every word and decodes mode bits from
 * word 0, pin drive settings from word 6, ten CBUS nibbles from words 12 to 14, and strings
 * through pointer words 7 to 9. writeBytes and readBytes keep raw bytes in a user area whose start
 * and size getUserAreaSize works out from one string pointer word. No method in this class changes
 * the latency timer.
 */
package com.ftdi.j2xx;

class Eeprom233HPQAccessor extends EepromController {
    /**
     * detectChipType runs here, so it is done before any other method can be called on the
     * accessor. A D2xxException from it ends construction.
     */
    Eeprom233HPQAccessor(FT_Device dev) throws D2xxManager.D2xxException {
        super(dev);
        detectChipType((byte)0x0f);
    }

    /**
     * Returns 0 after a successful write, 2 for a zero vendor or product ID, and 1 for a wrong
     * structure type, a chip type of 0x0046, a failed write or an exception. The image starts as
     * eepromSize zeros, not as a copy of the device, so every word not set below is written as 0.
     */
    @Override
    short programEeprom(FT_EEPROM ft_eepromStructure) {

        int[] dataInt = new int[eepromSize];

        if (!(ft_eepromStructure.getClass() == FT_EEPROM_233HPQ.class))
        {
            return 1;
        }
        FT_EEPROM_233HPQ ft_eeprom_233RL =(FT_EEPROM_233HPQ) ft_eepromStructure;

        try {
            // Only one of FIFO, FIFOTarget and FastSerial is encoded: the first true one in that
            // order. FT1248 is a separate bit that can be set alongside it. With none of them set
            // the low nibble stays 0, which readEeprom decodes as UART.
            if (ft_eeprom_233RL.FIFO) {
                dataInt[0] |= 0x0001;
            }
            else if (ft_eeprom_233RL.FIFOTarget) {
                dataInt[0] |= 0x0002;
            }
            else if (ft_eeprom_233RL.FastSerial) {
                dataInt[0] |= 0x0004;
            }
            if (ft_eeprom_233RL.FT1248) {
                dataInt[0] |= 0x0008;
            }
            if (ft_eeprom_233RL.LoadVCP) {
                dataInt[0] |= 0x0010;
            }
            if (ft_eeprom_233RL.FT1248ClockPolarity) {
                dataInt[0] |= 0x0100;
            }
            if (ft_eeprom_233RL.FT1248LSB) {
                dataInt[0] |= 0x0200;
            }
            if (ft_eeprom_233RL.FT1248FlowControl) {
                dataInt[0] |= 0x0400;
            }
            if (ft_eeprom_233RL.PowerSaveEnable) {
                dataInt[0] |= 0x8000;
            }
            dataInt[1] = ft_eeprom_233RL.VendorId;
            dataInt[2] = ft_eeprom_233RL.ProductId;
            dataInt[3] = 0x0900;

            dataInt[4] = encodeConfigWord(ft_eepromStructure);
            dataInt[5] = encodeFlags(ft_eepromStructure);
            // A drive current of -1 leaves its field at zero. Any other A value is OR'd in
            // unshifted, and the B value is shifted up by 8.
            if (ft_eeprom_233RL.AL_DriveCurrent != -1) {
                dataInt[6] |=ft_eeprom_233RL.AL_DriveCurrent;
            }
            if (ft_eeprom_233RL.AL_SlowSlew) {
                dataInt[6] |= 0x0004;
            }
            if (ft_eeprom_233RL.AL_SchmittInput) {
                dataInt[6] |= 0x0008;
            }
            if (ft_eeprom_233RL.BL_DriveCurrent != -1) {
                dataInt[6] |= (short)(ft_eeprom_233RL.BL_DriveCurrent<<8);
            }
            if (ft_eeprom_233RL.BL_SlowSlew) {
                dataInt[6] |= 0x0400;
            }
            if (ft_eeprom_233RL.BL_SchmittInput) {
                dataInt[6] |= 0x0800;
            }

            //String Section
            int addr = 0x50;
            // Strings start at word 0x50, and each writeString call returns the next free address
            // for the following call. SerialNumber is placed only when SerNumEnable is set,
            // otherwise word 9 stays 0.
            addr = this.writeString(ft_eeprom_233RL.Manufacturer, dataInt, addr, 0x07, false);
            addr = this.writeString(ft_eeprom_233RL.Product, dataInt, addr, 0x08, false);
            if (ft_eeprom_233RL.SerNumEnable) {
                addr = this.writeString(ft_eeprom_233RL.SerialNumber, dataInt, addr, 0x09, false);
            }

            // Words 10 and 11 are always zero. Words 12 to 14 hold CBus0 to CBus9 as 4-bit fields,
            // four per word with the lowest-numbered value in the lowest nibble, which is the
            // layout readEeprom decodes.
            dataInt[10] = 0x0000;
            dataInt[11] = 0x0000;

            dataInt[12] = 0x0000;
            dataInt[12] = ft_eeprom_233RL.CBus0 | ft_eeprom_233RL.CBus1 << 4 |ft_eeprom_233RL.CBus2 << 8 |ft_eeprom_233RL.CBus3 << 12;

            dataInt[13] = 0x0000;
            dataInt[13] = ft_eeprom_233RL.CBus4 |ft_eeprom_233RL.CBus5 << 4 |ft_eeprom_233RL.CBus6 << 8 |ft_eeprom_233RL.CBus7 << 12;

            dataInt[14] = 0x0000;
            dataInt[14] = ft_eeprom_233RL.CBus8 | ft_eeprom_233RL.CBus9 << 4;

            // Word 15 takes the detected chip type, and word 69 always takes 0x0048.
            dataInt[15] = chipType;
            dataInt[69] = 0x0048;

            // This test comes after the image is built, so a chip type of 0x0046 returns 1 with
            // nothing written.
            if (chipType == 0x0046) {
                return 1;
            }

            if ((dataInt[1] != 0x0000) && (dataInt[2] != 0x0000)) {
                // The whole image goes to writeWithChecksum with eepromSize - 1, so its length
                // follows the detected size.
                if (writeWithChecksum(dataInt, eepromSize - 1)) {
                    return 0;
                }
                else {
                    return 1;
                }
            } else {
                return 2;
            }
        }catch (Exception e){
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * When the EEPROM is marked absent, this returns a default FT_EEPROM_233HPQ without reading.
     * Otherwise it reads eepromSize words, and any exception returns null.
     */
    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_233HPQ ft_eeprom_233HPQ = new FT_EEPROM_233HPQ();
        int[] dataInt = new int[eepromSize];

        if (eepromAbsent)
            return ft_eeprom_233HPQ;
        try {
            for (short i = 0; i < eepromSize; i++) {
                dataInt[i] = this.readWord(i);
            }

            ft_eeprom_233HPQ.UART = false;

            int d = dataInt[0];
            // Only the exact nibble values 0, 1, 2, 4 and 8 select a mode. A combination such as
            // 0x9, which programEeprom writes for FIFO plus FT1248, falls to the default and reads
            // as UART.
            switch (d & 0xf) {
                case 0:
                    ft_eeprom_233HPQ.UART = true;
                    break;
                case 1:
                    ft_eeprom_233HPQ.FIFO = true;
                    break;
                case 2:
                    ft_eeprom_233HPQ.FIFOTarget = true;
                    break;
                case 4:
                    ft_eeprom_233HPQ.FastSerial = true;
                    break;
                case 8:
                    ft_eeprom_233HPQ.FT1248 = true;
                    break;
                default:
                    ft_eeprom_233HPQ.UART = true;
                    break;
            }
            // LoadVCP and LoadD2XX always get opposite values from bit 4.
            if ((d & 0x0010) > 0) {
                ft_eeprom_233HPQ.LoadVCP = true;
                ft_eeprom_233HPQ.LoadD2XX = false;
            }
            else {
                ft_eeprom_233HPQ.LoadVCP = false;
                ft_eeprom_233HPQ.LoadD2XX = true;
            }
            if ((d & 0x0100) > 0) {
                ft_eeprom_233HPQ.FT1248ClockPolarity = true;
            }
            else {
                ft_eeprom_233HPQ.FT1248ClockPolarity = false;
            }
            if ((d & 0x0200) > 0) {
                ft_eeprom_233HPQ.FT1248LSB = true;
            }
            else {
                ft_eeprom_233HPQ.FT1248LSB = false;
            }
            if ((d & 0x0400) > 0) {
                ft_eeprom_233HPQ.FT1248FlowControl = true;
            }
            else {
                ft_eeprom_233HPQ.FT1248FlowControl = false;
            }
            // PowerSaveEnable is only ever set to true here. With bit 15 clear it keeps the value
            // the new object was created with.
            if ((d & 0x8000) > 0) {
                ft_eeprom_233HPQ.PowerSaveEnable = true;
            }
            ft_eeprom_233HPQ.VendorId = (short) dataInt[1];
            ft_eeprom_233HPQ.ProductId = (short) dataInt[2];

            decodeConfigWord(ft_eeprom_233HPQ, dataInt[4]);
            decodeFlags(ft_eeprom_233HPQ, dataInt[5]);

            d = dataInt[6];
            // The two-bit mask limits the value to 0..3, so the four cases cover every outcome.
            // The same holds for bits 8 and 9 below.
            switch ((d & 0x03)) {
                case 0:
                    ft_eeprom_233HPQ.AL_DriveCurrent = 0;
                    break;
                case 1:
                    ft_eeprom_233HPQ.AL_DriveCurrent = 1;
                    break;
                case 2:
                    ft_eeprom_233HPQ.AL_DriveCurrent = 2;
                    break;
                case 3:
                    ft_eeprom_233HPQ.AL_DriveCurrent = 3;
                    break;
            }
            if ((d & 0x0004) > 0) {
                ft_eeprom_233HPQ.AL_SlowSlew = true;
            }
            else {
                ft_eeprom_233HPQ.AL_SlowSlew = false;
            }
            if ((d & 0x0008) > 0) {
                ft_eeprom_233HPQ.AL_SchmittInput = true;
            }
            else {
                ft_eeprom_233HPQ.AL_SchmittInput = false;
            }
            switch ((short)((d & 0x0300)>>8)) {
                case 0:
                    ft_eeprom_233HPQ.BL_DriveCurrent = 0;
                    break;
                case 1:
                    ft_eeprom_233HPQ.BL_DriveCurrent = 1;
                    break;
                case 2:
                    ft_eeprom_233HPQ.BL_DriveCurrent = 2;
                    break;
                case 3:
                    ft_eeprom_233HPQ.BL_DriveCurrent = 3;
                    break;
            }
            if ((d & 0x0400) > 0) {
                ft_eeprom_233HPQ.BL_SlowSlew = true;
            }
            else {
                ft_eeprom_233HPQ.BL_SlowSlew = false;
            }
            if ((d & 0x0800) > 0) {
                ft_eeprom_233HPQ.BL_SchmittInput = true;
            }
            else {
                ft_eeprom_233HPQ.BL_SchmittInput = false;
            }

            d = dataInt[12];
            ft_eeprom_233HPQ.CBus0 = (byte)((short) (d >> 0 & 0xf));
            ft_eeprom_233HPQ.CBus1 = (byte)((short) (d >> 4 & 0xf));
            ft_eeprom_233HPQ.CBus2 = (byte)((short) (d >> 8 & 0xf));
            ft_eeprom_233HPQ.CBus3 = (byte)((short) (d >> 12 & 0xf));

            d = dataInt[13];
            ft_eeprom_233HPQ.CBus4 = (byte)((short) (d >> 0 & 0xf));
            ft_eeprom_233HPQ.CBus5 = (byte)((short) (d >> 4 & 0xf));
            ft_eeprom_233HPQ.CBus6 = (byte)((short) (d >> 8 & 0xf));
            ft_eeprom_233HPQ.CBus7 = (byte)((short) (d >> 12 & 0xf));

            d = dataInt[14];
            ft_eeprom_233HPQ.CBus8 = (byte)((short) (d >> 0 & 0xf));
            ft_eeprom_233HPQ.CBus9 = (byte)((short) (d >> 4 & 0xf));

            // Pointer low bytes are halved into word indexes with no offset. For example, 0xA0
            // (160) gives word 80, which is 0x50, where programEeprom starts its strings.
            int addr = (dataInt[7]) & 0xff;
            ft_eeprom_233HPQ.Manufacturer = this.readString((addr / 2), dataInt);
            addr = (dataInt[8]) & 0xff;
            ft_eeprom_233HPQ.Product = this.readString((addr / 2), dataInt);
            addr = (dataInt[9]) & 0xff;
            ft_eeprom_233HPQ.SerialNumber = this.readString((addr / 2), dataInt);

            return ft_eeprom_233HPQ;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Reads the whole image, overwrites the user-area words and rewrites the image with
     * writeWithChecksum. It returns writeData.length on success, and 0 when the data exceeds
     * getUserAreaSize, when word 1 or 2 is zero, or when the write fails.
     */
    @Override
    int writeBytes(byte[] writeData) {
        int verify_write_length = this.getUserAreaSize();
        if (writeData.length > verify_write_length)
            return 0;
        int[] wordArray = new int[this.eepromSize];
        for (short i = 0; i < this.eepromSize; i++) {
            wordArray[i] = this.readWord(i);
        }

        // The start word is eepromSize - size / 2 - 2. For an eepromSize of 128 and a 68-byte area
        // this is 128 - 34 - 2 = 92. Bytes are then packed two per word, first byte low, with a
        // zero high byte after an odd final byte.
        int verify_startAddress = this.eepromSize - this.getUserAreaSize() / 2 - 1;
        verify_startAddress -= 1;
        for (int i = 0; i < writeData.length; )
        {
            int lowerByte = writeData[i] & 0xff;
            int higherByte = (i + 1) < writeData.length ? writeData[i + 1] & 0xff : 0;
            wordArray[verify_startAddress] = higherByte << 8 | lowerByte;
            i += 2;
            verify_startAddress++;
        }
        if ((wordArray[1] != 0x0000) && (wordArray[2] != 0x0000)) {
            if (!this.writeWithChecksum(wordArray, this.eepromSize - 1))
                return 0;
            else
                return writeData.length;
        }
        else {
            return 0;
        }
    }

    @Override
    byte[] readBytes(int readLength) {
        byte[] retData = new byte[readLength];

        if ((readLength == 0) || (readLength > this.getUserAreaSize())) {
            return null;
        }

        // This is the same start word as in writeBytes, so bytes come back in stored order. For
        // readLength 3, the first word fills indexes 0 and 1, and the second supplies only index
        // 2, from its low byte.
        int pos = (short)(this.eepromSize - this.getUserAreaSize() / 2 - 1 - 1);
        int cnt = 0;
        while (cnt < readLength) {
            short readAddress = (short)pos ++;
            int wordData = this.readWord(readAddress);
            cnt++;
            if (cnt < readLength)
                retData[cnt] = (byte)((wordData & 0xff00) >> 8);
            retData[cnt - 1] = (byte)(wordData & 0xff);
            cnt++;
        }
        return retData;
    }

    /**
     * Uses word 9, or word 8 when word 9 is zero. Half its low byte plus 1 gives a relative start,
     * and half its high byte plus 1 gives a length. The result is eepromSize minus both of these
     * and minus 1, doubled. For word 0x12A4 and an eepromSize of 128: start 1 + 82 = 83, length 1
     * + 9 = 10, and (128 - 83 - 1 - 10) * 2 = 68.
     */
    @Override
    int getUserAreaSize() {
        int wordData = this.readWord((short)0x09);
        if (wordData == 0)
            wordData = this.readWord((short)0x08);
        int verify_rel_start_address = 1;
        verify_rel_start_address += (wordData & 0xff) / 2;
        int verify_user_area_size = 1;
        verify_user_area_size += ((wordData & 0xff00) >> 8) / 2;
        verify_user_area_size = (this.eepromSize - verify_rel_start_address - 1 - verify_user_area_size) * 2;
        return verify_user_area_size;
    }
}
