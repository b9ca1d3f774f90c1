/*
 * Maps an 80-word EEPROM image to and from an FT_EEPROM_245R, and keeps raw user bytes in a free
 * region near the end of the image. readEeprom decodes option bits from word 0, IDs from words 1
 * and 2, shared and invert flags from word 5, CBUS values from words 10 and 11, and strings
 * through pointer words 7 to 9. programEeprom writes those same positions into a copy of the
 * current contents. writeBytes and readBytes find the user region through getUserAreaSize, which
 * is computed from the high bytes of the three pointer words. Each device write here saves the
 * latency timer, sets it to 119 and restores the saved value afterwards.
 */
package com.ftdi.j2xx;

class Eeprom245RAccessor extends EepromController {
    /**
     * The device that this accessor was built for.
     */
    private FT_Device ftdiDevice;

    Eeprom245RAccessor(FT_Device dev) {
        super(dev);
        ftdiDevice = dev;
    }

    /**
     * Sends one word with a vendor control transfer, request 0x91, with the data as the value and
     * the address as the index. It reports success only when the transfer returns 0. Addresses
     * from 0x0400 up are refused before any transfer. The latency timer is restored to its earlier
     * value once the transfer returns.
     */
    @Override
    boolean writeWord(short address, short dataToWrite) {
        boolean status = false;
        // The 0xffff masks give the transfer unsigned 16-bit values, so (short)0xFFFF is sent as
        // 65535 and not as -1.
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
     * Halves the high byte of words 7, 8 and 9, takes those halves, 12 and 2 more from 63, and
     * doubles the rest. For high bytes 0x0A, 0x14 and 0x1E this gives (63 - (5 + 12 + 10 + 1) - 15
     * - 1) * 2 = 38. The three words are read from the device on every call.
     */
    @Override
    int getUserAreaSize() {
        return ( 63 - ( (((this.readWord((short)0x07)) & 0xff00) >> 8) / 2 + 12 + (((this.readWord((short)0x08)) & 0xff00) >> 8) / 2 + 1) -(((this.readWord((short)0x09)) & 0xff00) >> 8) / 2 - 1 ) * 2;
    }

    /**
     * Reads 80 words and decodes them into a new FT_EEPROM_245R. Any exception returns null, not a
     * partial result.
     */
    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM_245R ft_eeprom_245R = new FT_EEPROM_245R();
        int[] dataInt = new int[80];
        try {
            for (short i = 0; i < 80; i++) {
                dataInt[i] = this.readWord(i);
            }

            // Bits 2, 3 and 1 of word 0 map to HighIO, LoadVCP and ExternalOscillator, matching
            // what programEeprom sets.
            int d = dataInt[0];
            if ((d & 0x4) == 0x4) {
                ft_eeprom_245R.HighIO = true;
            } else {
                ft_eeprom_245R.HighIO = false;
            }
            if ((d & 0x8) == 0x8) {
                ft_eeprom_245R.LoadVCP = true;
            } else {
                ft_eeprom_245R.LoadVCP = false;
            }
            if ((d & 0x2) == 0x2) {
                ft_eeprom_245R.ExternalOscillator = true;
            } else {
                ft_eeprom_245R.ExternalOscillator = false;
            }
            ft_eeprom_245R.VendorId = (short) dataInt[1];
            ft_eeprom_245R.ProductId = (short) dataInt[2];

            decodeConfigWord(ft_eeprom_245R, dataInt[4]);
            decodeFlags(ft_eeprom_245R, dataInt[5]);

            // Word 5 is read twice: decodeFlags takes its shared fields, and its high byte
            // supplies the invert flags, from TXD at bit 8 to RI at bit 15.
            d = dataInt[5];
            if ((d & 0x0100) == 0x0100) {
                ft_eeprom_245R.InvertTXD = true;
            } else {
                ft_eeprom_245R.InvertTXD = false;
            }
            if ((d & 0x0200) == 0x0200) {
                ft_eeprom_245R.InvertRXD = true;
            } else {
                ft_eeprom_245R.InvertRXD = false;
            }
            if ((d & 0x0400) == 0x0400) {
                ft_eeprom_245R.InvertRTS = true;
            } else {
                ft_eeprom_245R.InvertRTS = false;
            }
            if ((d & 0x0800) == 0x0800) {
                ft_eeprom_245R.InvertCTS = true;
            } else {
                ft_eeprom_245R.InvertCTS = false;
            }
            if ((d & 0x1000) == 0x1000) {
                ft_eeprom_245R.InvertDTR = true;
            } else {
                ft_eeprom_245R.InvertDTR = false;
            }
            if ((d & 0x2000) == 0x2000) {
                ft_eeprom_245R.InvertDSR = true;
            } else {
                ft_eeprom_245R.InvertDSR = false;
            }
            if ((d & 0x4000) == 0x4000) {
                ft_eeprom_245R.InvertDCD = true;
            } else {
                ft_eeprom_245R.InvertDCD = false;
            }
            if ((d & 0x8000) == 0x8000) {
                ft_eeprom_245R.InvertRI = true;
            } else {
                ft_eeprom_245R.InvertRI = false;
            }

            // CBus0 to CBus3 come from the four nibbles of word 10, lowest first. CBus4 keeps the
            // full low byte of word 11.
            d = dataInt[10];
            ft_eeprom_245R.CBus0 = (byte) (d & 0xf);
            ft_eeprom_245R.CBus1 = (byte) ((d & 0xf0) >> 4);
            ft_eeprom_245R.CBus2 = (byte) ((d & 0xf00) >> 8);
            ft_eeprom_245R.CBus3 = (byte) ((d & 0xf000) >> 12);

            d = dataInt[11];
            ft_eeprom_245R.CBus4 = (byte) (d & 0xff);

            // Each pointer's low byte minus 128, halved, gives the word index. For example, 0xA2
            // (162) gives 17.
            int addr = (dataInt[7]) & 0xff;
            ft_eeprom_245R.Manufacturer = this.readString(((addr - 128) / 2), dataInt);
            addr = (dataInt[8]) & 0xff;
            ft_eeprom_245R.Product = this.readString(((addr - 128) / 2), dataInt);
            addr = (dataInt[9]) & 0xff;
            ft_eeprom_245R.SerialNumber = this.readString(((addr - 128) / 2), dataInt);

            return ft_eeprom_245R;
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Returns 0 after a successful write, 2 for a zero vendor or product ID, and 1 for another
     * structure class, a failed write or any exception. A null argument throws from getClass,
     * because that test runs before the try block. The image starts as the current device
     * contents.
     */
    @Override
    short programEeprom(FT_EEPROM ft_eepromStructure) {
        int[] dataInt = new int[80];
        if (!(ft_eepromStructure.getClass() == FT_EEPROM_245R.class)) {
            return 1;
        }

        FT_EEPROM_245R ft_eeprom_245R = (FT_EEPROM_245R) ft_eepromStructure;

        try {
            for (short i = 0; i < dataInt.length; i++) {
                dataInt[i] = this.readWord(i);
            }

            // The high byte of word 0 is kept, and the low byte is rebuilt from the three option
            // flags only.
            int d = dataInt[0] & 0xff00;
            if (ft_eeprom_245R.HighIO) {
                d |= 0x0004;
            }
            if ((ft_eeprom_245R).LoadVCP) {
                d |= 0x0008;
            }
            if (ft_eeprom_245R.ExternalOscillator) {
                d |= 0x0002;
            }
            else {
                d &= 0xfffd;
            }
            dataInt[0] = d;
            dataInt[1] = ft_eeprom_245R.VendorId;
            dataInt[2] = ft_eeprom_245R.ProductId;
            // Word 3 is set to the fixed value 0x0600 on every program.
            dataInt[3] = 0x0600;

            dataInt[4] = encodeConfigWord(ft_eepromStructure);
            int encodedFlags = encodeFlags(ft_eepromStructure);

            if (ft_eeprom_245R.InvertTXD) {
                encodedFlags |= 0x0100;
            }
            if (ft_eeprom_245R.InvertRXD) {
                encodedFlags |= 0x0200;
            }
            if (ft_eeprom_245R.InvertRTS) {
                encodedFlags |= 0x0400;
            }
            if (ft_eeprom_245R.InvertCTS) {
                encodedFlags |= 0x0800;
            }
            if (ft_eeprom_245R.InvertDTR) {
                encodedFlags |= 0x1000;
            }
            if (ft_eeprom_245R.InvertDSR) {
                encodedFlags |= 0x2000;
            }
            if (ft_eeprom_245R.InvertDCD) {
                encodedFlags |= 0x4000;
            }
            if (ft_eeprom_245R.InvertRI) {
                encodedFlags |= 0x8000;
            }
            dataInt[5] = encodedFlags;

            // CBus0 to CBus3 are packed as nibbles, CBus0 lowest. CBus4 fills word 11 on its own.
            dataInt[10] = ft_eeprom_245R.CBus0 | ft_eeprom_245R.CBus1 << 4 | ft_eeprom_245R.CBus2 << 8 | ft_eeprom_245R.CBus3 << 12;
            dataInt[11] = ft_eeprom_245R.CBus4;

            //String Section
            int addr = 0x0c;
            // Strings are placed from word 0x0c, and each writeString call returns the address
            // used by the next call. Without SerNumEnable, word 9 keeps its device value.
            addr = this.writeString(ft_eeprom_245R.Manufacturer, dataInt, addr, 0x07, true);
            addr = this.writeString(ft_eeprom_245R.Product, dataInt, addr, 0x08, true);
            if (ft_eeprom_245R.SerNumEnable) {
                addr = this.writeString(ft_eeprom_245R.SerialNumber, dataInt, addr, 0x09, true);
            }

            // If either ID word is zero, the method returns 2 before the latency timer or the
            // EEPROM is touched.
            if (dataInt[1] != 0x0000 && dataInt[2] != 0x0000) {
                boolean result;
                byte bLatency = ftdiDevice.getLatencyTimer();
                ftdiDevice.setLatencyTimer((byte) 119);
                // As on the FT232R, the checksum covers words 0 through 62 and goes into word 63.
                result = writeWithChecksum(dataInt, 63);
                ftdiDevice.setLatencyTimer(bLatency);
                if (result)
                    return 0;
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
     * Returns the number of bytes stored, or 0 when the data is longer than getUserAreaSize, when
     * word 1 or 2 is zero, or when the write fails. The image is read whole first, so the words
     * outside the user area are written back unchanged.
     */
    @Override
    int writeBytes(byte[] writeData) {
        int verify_write_length = this.getUserAreaSize();
        if (writeData.length > verify_write_length){
            return 0;
        }
        int[] wordArray = new int[80];
        for (short i = 0; i < wordArray.length; i++) {
            wordArray[i] = readWord(i);
        }
        // For a 38-byte area, the region starts at 63 - 19 - 1 = 43 and ends at word 61.
        int verify_startAddress = 63 - this.getUserAreaSize() / 2 - 1;
        verify_startAddress &= 0xFFFF;
        // Bytes pair up as low then high in each word. Five bytes fill three words, and the last
        // of them has a zero high byte.
        for (int i = 0; i < writeData.length; )
        {
            int lowerByte = writeData[i] & 0xff;
            int higherByte = i + 1 < writeData.length ? writeData[i + 1] & 0xff : 0;
            wordArray[verify_startAddress] = higherByte << 8 | lowerByte;
            i += 2;
            verify_startAddress++;
        }
        if ((wordArray[1] != 0x0000) && (wordArray[2] != 0x0000)) {
            boolean result;
            byte bLatency = ftdiDevice.getLatencyTimer();
            ftdiDevice.setLatencyTimer((byte)119);
            // The user-area write rewrites the image with the 63-word checksum, as programEeprom does.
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
     * Returns null for a zero length or one longer than getUserAreaSize. Otherwise it reads one
     * word for every two bytes, starting at the word where writeBytes begins.
     */
    @Override
    byte[] readBytes(int readLength) {
        byte[] retData = new byte[readLength];
        if ((readLength == 0) || (readLength > this.getUserAreaSize())) {
            return null;
        }

        int verify_startAddress = 63 - this.getUserAreaSize() / 2 - 1;
        verify_startAddress &= 0xFFFF;
        int cnt = 0;
        while (cnt < readLength) {
            short readAddress = (short)verify_startAddress ++;
            int wordData = this.readWord(readAddress);
            cnt++;
            // Bytes are read back low byte first and high byte second, matching how
            // writeBytes packs them. An odd length drops the last high byte.
            if (cnt < readLength)
                retData[cnt] = (byte)((wordData & 0xff00) >> 8);
            retData[cnt - 1] = (byte)(wordData & 0xff);
            cnt++;
        }
        return retData;
    }
}
