/*
 * Reads, edits and writes the configuration image of an 80-word EEPROM, and stores raw user bytes
 * in a free region of that image. readEeprom and programEeprom handle the same word layout in
 * opposite directions. Option bits sit in word 0 and the IDs in words 1 and 2. Flag and invert
 * bits sit in word 5, CBUS settings in words 10 and 11, and string pointers in words 7 to 9.
 * writeBytes and readBytes find the user region through getUserAreaSize, which derives it from the
 * high bytes of words 7 to 9. Each device write here (writeWord, programEeprom, writeBytes) first
 * saves the latency timer, sets it to 119 for the write, and then restores the saved value.
 */
package com.ftdi.j2xx;

class Eeprom232RAccessor extends EepromController {
    /**
     * The device that this accessor writes to and whose latency timer it adjusts.
     */
    private FT_Device ftdiDevice;

    Eeprom232RAccessor(FT_Device dev) {
        super(dev);
        ftdiDevice = dev;
    }

    /**
     * Writes one word with a vendor control transfer, request 0x91, with the data as the value and
     * the address as the index. The write counts as a success only when the transfer returns 0. An
     * address of 0x0400 or above is refused before the device is touched. The latency timer is
     * read first and put back after the transfer, so the caller sees it unchanged.
     */
    @Override
    boolean writeWord(short address, short dataToWrite) {
        boolean status = false;
        // Masking with 0xffff turns the signed shorts into 0..65535, so data of (short)0x8001 goes
        // out as 32769 and not as a negative int.
        int value = dataToWrite & 0xffff;
        int index = address & 0xffff;
        if (address >= 0x0400) {
            return false;
        }
        byte bLatency = ftdiDevice.getLatencyTimer();
        ftdiDevice.setLatencyTimer((byte)119);
        if(ftdiDevice.c().controlTransfer(0x40, 0x91, value, index, null, 0, 0) == 0) status = true;
        ftdiDevice.setLatencyTimer(bLatency);
        return status;
    }

    /**
     * Counts the bytes left for user data. The high byte of each of words 7, 8 and 9 is halved,
     * those halves plus 12 and 2 more are taken from 63, and the rest is doubled. For high bytes
     * 0x10, 0x20 and 0x10 this gives (63 - (8 + 12 + 16 + 1) - 8 - 1) * 2 = 34. Each call reads
     * the three words from the device again.
     */
    @Override
    int getUserAreaSize() {
        return ( (63 - ( (((this.readWord((short)0x07)) & 0xff00) >> 8) / 2 + 12 + (((this.readWord((short)0x08)) & 0xff00) >> 8) / 2 + 1) -(((this.readWord((short)0x09)) & 0xff00) >> 8) / 2 - 1) ) * 2;
    }

    /**
     * Reads all 80 words into an array and decodes them into a new FT_EEPROM_232R. Any exception
     * while reading or decoding returns null instead of a partly filled object.
     */
    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_232R ft_eeprom_232R = new FT_EEPROM_232R();
        int[] dataInt = new int[80];
        try {
            for (short i = 0; i < 80; i++) {
                dataInt[i] = this.readWord(i);
            }

            // Bits 2, 3 and 1 of word 0 give HighIO, LoadVCP and ExternalOscillator, the same bits
            // programEeprom sets.
            int d = dataInt[0];
            if ((d & 0x4) == 0x4) {
                ft_eeprom_232R.HighIO = true;
            } else {
                ft_eeprom_232R.HighIO = false;
            }
            if ((d & 0x8) == 0x8) {
                ft_eeprom_232R.LoadVCP = true;
            } else {
                ft_eeprom_232R.LoadVCP = false;
            }
            if ((d & 0x2) == 0x2) {
                ft_eeprom_232R.ExternalOscillator = true;
            } else {
                ft_eeprom_232R.ExternalOscillator = false;
            }
            ft_eeprom_232R.VendorId = (short) dataInt[1];
            ft_eeprom_232R.ProductId = (short) dataInt[2];

            decodeConfigWord(ft_eeprom_232R, dataInt[4]);
            decodeFlags(ft_eeprom_232R, dataInt[5]);

            // After decodeFlags has taken word 5, its high byte is read here as eight invert
            // flags, from TXD at bit 8 up to RI at bit 15.
            d = dataInt[5];
            if ((d & 0x0100) == 0x0100) {
                ft_eeprom_232R.InvertTXD = true;
            } else {
                ft_eeprom_232R.InvertTXD = false;
            }
            if ((d & 0x0200) == 0x0200) {
                ft_eeprom_232R.InvertRXD = true;
            } else {
                ft_eeprom_232R.InvertRXD = false;
            }
            if ((d & 0x0400) == 0x0400) {
                ft_eeprom_232R.InvertRTS = true;
            } else {
                ft_eeprom_232R.InvertRTS = false;
            }
            if ((d & 0x0800) == 0x0800) {
                ft_eeprom_232R.InvertCTS = true;
            } else {
                ft_eeprom_232R.InvertCTS = false;
            }
            if ((d & 0x1000) == 0x1000) {
                ft_eeprom_232R.InvertDTR = true;
            } else {
                ft_eeprom_232R.InvertDTR = false;
            }
            if ((d & 0x2000) == 0x2000) {
                ft_eeprom_232R.InvertDSR = true;
            } else {
                ft_eeprom_232R.InvertDSR = false;
            }
            if ((d & 0x4000) == 0x4000) {
                ft_eeprom_232R.InvertDCD = true;
            } else {
                ft_eeprom_232R.InvertDCD = false;
            }
            if ((d & 0x8000) == 0x8000) {
                ft_eeprom_232R.InvertRI = true;
            } else {
                ft_eeprom_232R.InvertRI = false;
            }

            // Word 10 holds CBus0 to CBus3 as four nibbles, lowest first. CBus4 takes the whole
            // low byte of word 11, so it is not limited to four bits.
            d = dataInt[10];
            ft_eeprom_232R.CBus0 = (byte) (d & 0xf);
            ft_eeprom_232R.CBus1 = (byte) ((d & 0xf0) >> 4);
            ft_eeprom_232R.CBus2 = (byte) ((d & 0xf00) >> 8);
            ft_eeprom_232R.CBus3 = (byte) ((d & 0xf000) >> 12);

            d = dataInt[11];
            ft_eeprom_232R.CBus4 = (byte) (d & 0xff);

            // The low byte of each pointer word becomes a word index by subtracting 128 and
            // halving. For example, 0x98 (152) gives (152 - 128) / 2 = 12, which is word 0x0c,
            // where programEeprom starts its strings.
            int addr = (dataInt[7]) & 0xff;
            ft_eeprom_232R.Manufacturer = this.readString(((addr-128) / 2), dataInt);
            addr = (dataInt[8]) & 0xff;
            ft_eeprom_232R.Product = this.readString(((addr-128) / 2), dataInt);
            addr = (dataInt[9]) & 0xff;
            ft_eeprom_232R.SerialNumber = this.readString(((addr-128) / 2), dataInt);

            return ft_eeprom_232R;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns 0 after a successful write, 2 when the vendor or product ID is zero, and 1 for a
     * wrong structure type, a failed write or any exception. The type test is exact, so a subclass
     * of FT_EEPROM_232R is also refused. The image starts as a copy of the device contents, so
     * words this method does not set keep their present values.
     */
    @Override
    short programEeprom(FT_EEPROM ft_eepromStructure) {

        if (!(ft_eepromStructure.getClass() == FT_EEPROM_232R.class)) {
            return 1;
        }

        int[] dataInt = new int[80];
        FT_EEPROM_232R ft_eeprom_232R = (FT_EEPROM_232R)ft_eepromStructure;

        try {
            for (short i = 0; i < 80; i++) {
                dataInt[i] = this.readWord(i);
            }

            // Only the high byte of word 0 is kept. The low byte is rebuilt from the three option
            // flags, so any other low bits the device held are cleared.
            int d = dataInt[0] & 0xff00;
            if (ft_eeprom_232R.HighIO) {
                d |= 0x0004;
            }
            if ((ft_eeprom_232R).LoadVCP) {
                d |= 0x0008;
            }
            if (ft_eeprom_232R.ExternalOscillator) {
                d |= 0x0002;
            }
            else {
                d &= 0xfffd;
            }
            dataInt[0] = d;
            dataInt[1] = ft_eeprom_232R.VendorId;
            dataInt[2] = ft_eeprom_232R.ProductId;
            // Word 3 is always written as 0x0600, whatever the device held.
            dataInt[3] = 0x0600;

            dataInt[4] = encodeConfigWord(ft_eepromStructure);
            // encodeFlags supplies word 5, and the invert options are then OR'd into bits 8 to 15,
            // the positions readEeprom decodes.
            int encodedFlags = encodeFlags(ft_eepromStructure);

            if (ft_eeprom_232R.InvertTXD) {
                encodedFlags |= 0x0100;
            }
            if (ft_eeprom_232R.InvertRXD) {
                encodedFlags |= 0x0200;
            }
            if (ft_eeprom_232R.InvertRTS) {
                encodedFlags |= 0x0400;
            }
            if (ft_eeprom_232R.InvertCTS) {
                encodedFlags |= 0x0800;
            }
            if (ft_eeprom_232R.InvertDTR) {
                encodedFlags |= 0x1000;
            }
            if (ft_eeprom_232R.InvertDSR) {
                encodedFlags |= 0x2000;
            }
            if (ft_eeprom_232R.InvertDCD) {
                encodedFlags |= 0x4000;
            }
            if (ft_eeprom_232R.InvertRI) {
                encodedFlags |= 0x8000;
            }
            dataInt[5] = encodedFlags;

            // CBus0 to CBus3 are packed one nibble each, CBus0 lowest, mirroring the decode in
            // readEeprom.
            dataInt[10] = ft_eeprom_232R.CBus0 | ft_eeprom_232R.CBus1 << 4 | ft_eeprom_232R.CBus2 << 8 | ft_eeprom_232R.CBus3 << 12;
            dataInt[11] = ft_eeprom_232R.CBus4;

            //String Section
            int addr = 0x0c;
            // Strings are laid out from word 0x0c. Each writeString call returns the next free
            // address for the following call, so the call order fixes their positions. Without
            // SerNumEnable, word 9 keeps the value read from the device.
            addr = this.writeString(ft_eeprom_232R.Manufacturer, dataInt, addr, 0x07, true);
            addr = this.writeString(ft_eeprom_232R.Product, dataInt, addr, 0x08, true);
            if (ft_eeprom_232R.SerNumEnable) {
                addr = this.writeString(ft_eeprom_232R.SerialNumber, dataInt, addr, 0x09, true);
            }

            // A zero vendor or product ID stops with 2 before anything is sent to the device.
            if (dataInt[1] != 0x0000 && dataInt[2] != 0x0000) {
                boolean result;
                // The timer is saved, set to 119 for the writeWithChecksum call over the whole
                // image with 63, and then restored.
                byte bLatency = ftdiDevice.getLatencyTimer();
                ftdiDevice.setLatencyTimer((byte)119);
                result = writeWithChecksum(dataInt, 63);
                ftdiDevice.setLatencyTimer(bLatency);
                if (result) return 0;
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
     * Stores bytes in the user area and returns how many were stored. It returns 0 when the data
     * is longer than getUserAreaSize, when word 1 or 2 of the image is zero, or when the write
     * fails. The whole image is read first, so the rest of the EEPROM is written back with its
     * present values. An empty array rewrites the image unchanged and returns 0.
     */
    @Override
    int writeBytes(byte[] writeData) {
        int verify_write_length = this.getUserAreaSize();
        if (writeData.length > verify_write_length){
            return 0;
        }
        int[] wordArray = new int[80];
        for (short i = 0; i < 80; i++) {
            wordArray[i] = readWord(i);
        }
        // The region starts at word 63 - size / 2 - 1. With a 34-byte area this is 63 - 17 - 1 =
        // 45, so the data runs through word 61.
        int verify_startAddress = 63 - this.getUserAreaSize() / 2 - 1;
        verify_startAddress &= 0xFFFF;
        // Two bytes go into each word, the first byte low. Bytes 0x01, 0x02 and 0x03 become words
        // 0x0201 and 0x0003, because a missing high byte at an odd length is written as zero.
        for (int i = 0; i < writeData.length; ){
            int lowerByte = writeData[i] & 0xff;
            int higherByte = (i + 1) < writeData.length ? writeData[i + 1] & 0xff : 0;
            wordArray[verify_startAddress] = higherByte << 8 | lowerByte;
            i += 2;
            verify_startAddress++;
        }
        if ((wordArray[1] != 0x0000) && (wordArray[2] != 0x0000)) {
            boolean result;
            byte bLatency = ftdiDevice.getLatencyTimer();
            ftdiDevice.setLatencyTimer((byte)119);
            result = writeWithChecksum(wordArray, 63);
            ftdiDevice.setLatencyTimer(bLatency);
            if (result)
                return writeData.length;
            else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reads readLength bytes from the same start word that writeBytes uses, with one device read
     * per word. A length of zero, or one larger than getUserAreaSize, returns null.
     */
    @Override
    byte[] readBytes(int readLength) {
        byte[] retData = new byte[readLength];

        if ((readLength == 0) || (readLength > this.getUserAreaSize())) {
            return null;
        }
        int verify_startAddress = 63 - this.getUserAreaSize() / 2 - 1;
        verify_startAddress &= 0xFFFF;
        // For readLength 3, the first pass fills indexes 1 and 0 and leaves cnt at 2. The second
        // pass reads the next word, but cnt is then 3, so only index 2 gets that word's low byte.
        int cnt = 0;
        while (cnt < readLength) {
            short readAddress = (short)verify_startAddress ++;
            int wordData = this.readWord(readAddress);
            cnt++;
            // Each word is unpacked low byte first and high byte second, matching the writeBytes
            // packing. For an odd length, the last word's high byte is dropped.
            if (cnt < readLength)
                retData[cnt] = (byte)((wordData & 0xff00) >> 8);
            retData[cnt - 1] = (byte)(wordData & 0xff);
            cnt++;
        }
        return retData;
    }
}
