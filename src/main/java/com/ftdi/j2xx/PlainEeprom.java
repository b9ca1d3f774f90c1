/*
 * Handles a 64-word EEPROM image with the checksum in word 63 and three strings packed from word
 * 10, mapping it to and from an FT_EEPROM. programEeprom builds the image from scratch, so it also
 * clears the user area. writeBytes instead rewrites the current image, with new bytes placed in
 * the free words below the checksum. getUserAreaSize sizes that area from the string lengths in
 * words 7 to 9, and both byte methods derive their start word from it.
 */
package com.ftdi.j2xx;

class PlainEeprom extends EepromController {

    PlainEeprom(FT_Device device) {
        super(device);
    }

    @Override
    int getUserAreaSize() {
        // High bytes of 0x08 in words 7, 8 and 9 give four words each, so the positions run 15,
        // 20, 24 and the size is 2*(63-24) = 78 bytes.
        int manAddr = ((readWord((short) 7) & 0xff00)>>8)/2 + 0xa + 1;
        int	sNumAddr = ((readWord((short) 8) & 0xff00)>>8)/2  + manAddr + 1;
        int uAreaStart = sNumAddr + ((readWord((short) 9) & 0xff00)>>8)/2;
        return 2*(64 - 1 - uAreaStart);
    }

    @Override
    FT_EEPROM readEeprom() {
        FT_EEPROM Temp = new FT_EEPROM();
        int[] Array = new int[64];
        short i = 0;
        try {
            for (i = 0; i < 64; i++) {
                Array[i] = readWord(i);
            }

            // word 1 - VID
            Temp.VendorId = (short) Array[1];
            // word 2 - PID
            Temp.ProductId = (short) Array[2];

            // word 4 - config flags
            decodeConfigWord(Temp, Array[4]);

            // strings are stored one after another from word 10
            short offset = 10;

            // word 7 Manufacturer
            Temp.Manufacturer = readString(offset, Array);
            offset += Temp.Manufacturer.length() + 1;

            // word 8 Product Description
            Temp.Product = readString(offset, Array);
            offset += Temp.Product.length() + 1;

            // word 9 Serial Number
            Temp.SerialNumber = readString(offset, Array);

            return Temp;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    short programEeprom(FT_EEPROM eeprom) {
        // The image is zero-filled and not read from the device, and word 3 is always written as
        // 512.
        int[] Array = new int[64];

        if (eeprom.getClass() != FT_EEPROM.class) {
            return 1;
        }

        try {
            Array[1] = eeprom.VendorId;
            Array[2] = eeprom.ProductId;
            Array[3] = 512;
            // core configuration
            Array[4] = encodeConfigWord(eeprom);

            boolean oem = true;
            int strOffset = 0xa;

            // word 7 - Manufacturer string
            strOffset = writeString(eeprom.Manufacturer, Array, strOffset, 7, oem);
            // word 8 - Product Name string
            strOffset = writeString(eeprom.Product, Array, strOffset, 8, oem);
            // word 9 - Serial number string
            if (eeprom.SerNumEnable) {
                writeString(eeprom.SerialNumber, Array, strOffset, 9, oem);
                strOffset += eeprom.SerialNumber.length() + 2;
            }
            // final check
            if ((Array[1] == 0) || (Array[2] == 0)) {
                return 2;
            }
            if (writeWithChecksum(Array, 63)) {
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
    int writeBytes(byte[] data) {
        if (data.length > getUserAreaSize()) {
            return 0;
        }
        int[] memMap = new int[64];
        short address;
        for (int i = 0; i < 64; i++,i = (short) i) {
            memMap[i] = readWord((short) i);
        }
        // With a 78-byte area the first data word is 63 - 39 - 1 = 23.
        address = (short) (64 - 1 - getUserAreaSize()/2 - 1);
        int w;
        int i = 0;
        while(i < data.length) {
            // Bytes pack little-endian, data[i] low and data[i+1] high; an odd length leaves the
            // last high byte 0.
            w = (i+1 < data.length ? data[i+1] & 0xff : 0);
            w = (w << 8);	//Highbyte
            w|=data[i] & 0xff;		//Lowbyte
            memMap[address] = w;
            i+=2;
            address++;
        }
        if ((memMap[1] == 0) || (memMap[2] == 0)) {
            return 0;
        }
        w = writeWithChecksum(memMap, 63)? data.length : 0;
        return w;
    }

    @Override
    byte[] readBytes(int size) {
        byte[] data = new byte[size];
        // Sizes from 1 up to one less than getUserAreaSize are accepted; 0 or anything larger
        // returns null, after the array has already been allocated.
        if(size == 0 || size > getUserAreaSize()-1) {
            return null;
        }
        short address;
        int w;
        int i = 0;
        address = (short) (64 -1 - getUserAreaSize()/2 - 1);
        while(i < size) {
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
