/*
 * Converts between an FT_EEPROM_4232H settings object and the device's EEPROM word image, and
 * reads and writes a free user area inside that image. programEeprom packs the settings into a
 * word array, places the strings with writeString and passes the array to writeWithChecksum.
 * readEeprom reads every word and decodes the same bit positions into a new settings object.
 * getUserAreaSize derives the free space from word 0x09, or from word 0x08 when 0x09 is zero;
 * writeBytes and readBytes use that size to find where the user area starts.
 */
package com.ftdi.j2xx;

class EepromCodec4232H extends EepromController{

	EepromCodec4232H(FT_Device device) throws D2xxManager.D2xxException {
		super(device);
		// Runs at construction, before programEeprom and readEeprom, which both branch on chipType
		// to decide where strings go.
		detectChipType((byte) 12);
	}

	@Override
	short programEeprom(FT_EEPROM ee) {
		int words[]= new int[eepromSize];
		FT_EEPROM_4232H eeprom4232h = null;

		// The classes are compared exactly, so a subclass of FT_EEPROM_4232H is also rejected with
		// 1.
		if (ee.getClass() != FT_EEPROM_4232H.class)
			return 1;
		else
			eeprom4232h = (FT_EEPROM_4232H) ee;

		try {
			//0x00
			words[0] = 0;
			// Word 0 holds one VCP bit per port group: AL bit 3, BL bit 7, AH bit 11, BH bit 15.
			// readEeprom treats a clear bit as D2XX.
			if(eeprom4232h.AL_LoadVCP)
				words[0] |= 0x0008;
			if(eeprom4232h.BL_LoadVCP)
				words[0] |= 0x0080;
			if(eeprom4232h.AH_LoadVCP)
				words[0] |= 0x0800;
			if(eeprom4232h.BH_LoadVCP)
				words[0] |= 0x8000;

			//0x01
			words[1] = eeprom4232h.VendorId;

			//0x02
			words[2] = eeprom4232h.ProductId;

			//0x03
			words[3] = 0x0800;

			//0x04
			words[4] = encodeConfigWord(ee);

			//0x05
			words[5] = encodeFlags(ee);

			// Bits 12 to 15 of word 5 are ORed over whatever encodeFlags produced, one bit per
			// port group.
			if(eeprom4232h.AL_LoadRI_RS485)
                words[5] = (short) (words[5] | 0x1000);
			if(eeprom4232h.AH_LoadRI_RS485)
				words[5] = (short) (words[5] | 0x2000);
			if(eeprom4232h.BL_LoadRI_RS485)
				words[5] = (short) (words[5] | 0x4000);
			if(eeprom4232h.BH_LoadRI_RS485)
				words[5] = (short) (words[5] | 0x8000);

			//0x06
			words[6] =  0;
			// Word 6 holds one nibble per group, AL, AH, BL, BH from the bottom: bits 0-1 drive
			// current, bit 2 slow slew, bit 3 Schmitt input. A drive current of -1 is written as
			// 0. For example, AH_DriveCurrent 2 with slow slew gives (2<<4)|0x40 = 0x60.
			words[6] |= (short) ((eeprom4232h.AL_DriveCurrent==-1)?0x0000:eeprom4232h.AL_DriveCurrent);

			if(eeprom4232h.AL_SlowSlew)
				words[6] |= 0x0004;
			if(eeprom4232h.AL_SchmittInput)
				words[6] |= 0x0008;

			words[6] |= (short) (((eeprom4232h.AH_DriveCurrent==-1)?0x0000:eeprom4232h.AH_DriveCurrent) << 4);

			if(eeprom4232h.AH_SlowSlew)
				words[6] |= 0x0040;
			if(eeprom4232h.AH_SchmittInput)
				words[6] |= 0x0080;

			words[6] |= (short) (((eeprom4232h.BL_DriveCurrent==-1)?0x0000:eeprom4232h.BL_DriveCurrent) << 8);

			if(eeprom4232h.BL_SlowSlew)
				words[6] |= 0x0400;
			if(eeprom4232h.BL_SchmittInput)
				words[6] |= 0x0800;

			words[6] |= (short) (((eeprom4232h.BH_DriveCurrent==-1)?0x0000:eeprom4232h.BH_DriveCurrent) << 12);

			if(eeprom4232h.BH_SlowSlew)
				words[6] |= 0x4000;
			if(eeprom4232h.BH_SchmittInput)
				words[6] |= 0x8000;

			boolean use0x94 = false;
			int writeOffset;
			// For chipType 70 the strings start at word 0x0D and writeString gets use0x94 = true.
			// Otherwise they start at word 0x4D.
			if(chipType == 70) {
				writeOffset=0x0D;
				use0x94=true;
			}else {
				writeOffset=0x4D;
			}


			// Each writeString call returns the next free word, which chains the strings one after
			// another. It also fills the given pointer word: 0x07, 0x08 or 0x09.
			writeOffset = writeString(eeprom4232h.Manufacturer, words, writeOffset, 0x07, use0x94);
			writeOffset = writeString(eeprom4232h.Product, words, writeOffset, 0x08, use0x94);
			// With the serial number disabled, word 9 stays 0, so getUserAreaSize falls back to
			// the product string in word 8.
			if (eeprom4232h.SerNumEnable) {
				writeString(eeprom4232h.SerialNumber, words, writeOffset, 0x09, use0x94);
			}

			// Only TPRDRV values 0-3 are encoded, as value<<3 in bits 3-4 of word 11. Any other
			// value is written as 0.
			switch (eeprom4232h.TPRDRV) {
			case 0:
				words[11] = 0x0000;
				break;

			case 1:
				words[11] = 0x0008;
				break;

			case 2:
				words[11] = 0x0010;
				break;

			case 3:
				words[11] = 0x0018;
				break;

			default:
				words[11] = 0x0000;
				break;
			}

			words[0x0C] = chipType;
			// This check runs after the image is built, so an id of zero stops any write to the
			// device.
			if(words[1]== 0x0000 || words[2]== 0x0000 )
				return 2;
			// The last word index is passed so that writeWithChecksum can treat the final word as
			// the checksum slot.
			if(!writeWithChecksum(words, eepromSize-1))
				return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}

	@Override
	int getUserAreaSize() {
		// The user area is the space between the end of the last string and the two top words. For
		// example, with word0 = 0x129A and eepromSize 128: 154/2 + 18/2 + 1 = 87, then 128 - 2 -
		// 87 = 39 words, which is 78 bytes.
		int word0 = readWord((short)0x09);
		if (word0 == 0)
			word0 = readWord((short)0x08);
		int size = (word0 & 0xFF) / 2 + ((word0 & 0xFF00) >> 8)/2 + 1;
		size = eepromSize-1-1-size;
		return size*2;
	}

	@Override
	FT_EEPROM readEeprom() {
		FT_EEPROM_4232H ft_eeprom = new FT_EEPROM_4232H();

		int temp[] = new int[eepromSize];
		int word;
		if(eepromAbsent) {
			return ft_eeprom;
		}
		try {
			for (short i = 0; i < eepromSize; i++) {

				word = readWord(i);
				temp[i] = word;
			}
			word =   temp[0];
			// A clear VCP bit sets the matching LoadD2XX flag, so the two flags for a group are
			// always opposite.
			if((short)((word & 0x0008)>>3)==1) 
			{
				ft_eeprom.AL_LoadVCP = true;
				ft_eeprom.AL_LoadD2XX = false;  
			}
			else 
			{
				ft_eeprom.AL_LoadVCP = false;
				ft_eeprom.AL_LoadD2XX = true;   
			}
			if((short)((word & 0x0080)>>7)==1) 
			{
				ft_eeprom.BL_LoadVCP = true;
				ft_eeprom.BL_LoadD2XX = false;  
			}
			else 
			{
				ft_eeprom.BL_LoadVCP = false;
				ft_eeprom.BL_LoadD2XX = true;   
			}
			if((short)((word & 0x0800)>>11)==1) 
			{
				ft_eeprom.AH_LoadVCP = true;
				ft_eeprom.AH_LoadD2XX = false;  
			}
			else 
			{
				ft_eeprom.AH_LoadVCP = false;
				ft_eeprom.AH_LoadD2XX = true;   
			}
			if((short)((word & 0x8000)>>15)==1) 
			{
				ft_eeprom.BH_LoadVCP = true;
				ft_eeprom.BH_LoadD2XX = false;  
			}
			else 
			{
				ft_eeprom.BH_LoadVCP = false;
				ft_eeprom.BH_LoadD2XX = true;   
			}

			ft_eeprom.VendorId = (short)temp[1];
			ft_eeprom.ProductId = (short)temp[2];

			decodeConfigWord(ft_eeprom, temp[4]);

			decodeFlags(ft_eeprom, temp[5]);
			word = temp[5];
			// These flags are only set to true; when a bit is clear, the field keeps the value it
			// had in the new object.
			if ((word & 0x1000) == 0x1000) {
				ft_eeprom.AL_LoadRI_RS485 = true;
			}
			if ((word & 0x2000) == 0x2000) {
				ft_eeprom.AH_LoadRI_RS485 = true;
			}
			if ((word & 0x4000) == 0x4000) {
				ft_eeprom.BL_LoadRI_RS485 = true;
			}
			if ((word & 0x8000) == 0x8000) {
				ft_eeprom.BH_LoadRI_RS485 = true;
			}
			word = temp[6];

			// Each two-bit drive field covers only 0-3, so every case of the switch is reachable
			// and -1 never comes back.
			word &= 0x0003;
			switch (word) {
			case 0x0000:
				ft_eeprom.AL_DriveCurrent = 0;
				break;

			case 0x0001:
				ft_eeprom.AL_DriveCurrent = 1;
				break;

			case 0x0002:
				ft_eeprom.AL_DriveCurrent = 2;
				break;

			case 0x0003:
				ft_eeprom.AL_DriveCurrent = 3;
			}

			word = temp[6];
			if ((word &  0x0004) ==  0x0004) {
				ft_eeprom.AL_SlowSlew = true;
			} else {
				ft_eeprom.AL_SlowSlew = false;
			}

			word = temp[6];
			if ((word &  0x0008) ==  0x0008) {
				ft_eeprom.AL_SchmittInput = true;
			} else {
				ft_eeprom.AL_SchmittInput = false;
			}

			word = temp[6];
			word &= 0x0030;
			word >>= 4;
			switch (word) {
			case 0x0000:
				ft_eeprom.AH_DriveCurrent = 0;
				break;

			case 0x0001:
				ft_eeprom.AH_DriveCurrent = 1;
				break;

			case 0x0002:
				ft_eeprom.AH_DriveCurrent = 2;
				break;

			case 0x0003:
				ft_eeprom.AH_DriveCurrent = 3;
			}

			word = temp[6];
			if ((word &  0x0040) ==  0x0040) {
				ft_eeprom.AH_SlowSlew = true;
			} else {
				ft_eeprom.AH_SlowSlew = false;
			}

			word = temp[6];
			if ((word &  0x0080) ==  0x0080) {
				ft_eeprom.AH_SchmittInput = true;
			} else {
				ft_eeprom.AH_SchmittInput = false;
			}

			word = temp[6];
			word &= 0x0300;
			word >>= 8;
			switch (word) {
			case 0x0000:
				ft_eeprom.BL_DriveCurrent = 0;
				break;

			case 0x0001:
				ft_eeprom.BL_DriveCurrent = 1;
				break;

			case 0x0002:
				ft_eeprom.BL_DriveCurrent = 2;
				break;

			case 0x0003:
				ft_eeprom.BL_DriveCurrent = 3;
			}

			word = temp[6];
			if ((word &  0x0400) ==  0x0400) {
				ft_eeprom.BL_SlowSlew = true;
			} else {
				ft_eeprom.BL_SlowSlew = false;
			}

			word = temp[6];
			if ((word &  0x0800) ==  0x0800) {
				ft_eeprom.BL_SchmittInput = true;
			} else {
				ft_eeprom.BL_SchmittInput = false;
			}

			word = temp[6];
			word &= 0x3000;
			word >>= 12;
			switch (word) {
			case 0x0000:
				ft_eeprom.BH_DriveCurrent = 0;
				break;

			case 0x0001:
				ft_eeprom.BH_DriveCurrent = 1;
				break;

			case 0x0002:
				ft_eeprom.BH_DriveCurrent = 2;
				break;

			case 0x0003:
				ft_eeprom.BH_DriveCurrent = 3;
			}

			word = temp[6];
			if ((word &  0x4000) ==  0x4000) {
				ft_eeprom.BH_SlowSlew = true;
			} else {
				ft_eeprom.BH_SlowSlew = false;
			}

			word = temp[6];
			if ((word &  0x8000) ==  0x8000) {
				ft_eeprom.BH_SchmittInput = true;
			} else {
				ft_eeprom.BH_SchmittInput = false;
			}

			// Reads bits 3-4 of word 11, the reverse of the TPRDRV encoding in programEeprom.
			word = temp[11];
			word &= 0x0018;
			word >>= 3;
			switch(word)
			{
			case 0x0000:
				ft_eeprom.TPRDRV = 0;
				break;

			case 0x0001:
				ft_eeprom.TPRDRV = 1;
				break;

			case 0x0002:
				ft_eeprom.TPRDRV = 2;
				break;

			case 0x0003:
				ft_eeprom.TPRDRV = 3;
				break;

			default:
				ft_eeprom.TPRDRV = 0;
			}

			// The low byte of a pointer word is a byte offset. For chipType 70, 0x80 is removed
			// first. For example, 0x9A becomes 0x1A, which halves to word 13, the 0x0D start used
			// when writing.
			int offset = temp[7] & 0xFF;
			if(chipType == 70) {
				offset -= 0x80;
			}
			ft_eeprom.Manufacturer = readString(offset / 2, temp);

			offset = temp[8] & 0xFF;
			if(chipType == 70) {
				offset -= 0x80;
			}
			ft_eeprom.Product = readString(offset / 2, temp);

			offset = temp[9] & 0xFF;
			if(chipType == 70) {
				offset -= 0x80;
			}
			// The serial number is decoded even when it was not enabled at programming time.
			ft_eeprom.SerialNumber = readString(offset / 2, temp);

		} catch (Exception e) {
			return null;
		}

		return ft_eeprom;
	}

	@Override
	int writeBytes(byte[] data) {
		if(data.length>getUserAreaSize()) {
			return 0;
		}
		int[] buffer = new int[eepromSize];
		
		for(short s =0;s<eepromSize;s++) {
			buffer[s] = readWord(s);
		}

		// user area ends just below the checksum word
		short offset = (short)(eepromSize-getUserAreaSize()/2-1-1);
		// Bytes are packed two per word, low byte first; an odd final byte leaves its high byte 0.
		// For example, {0x11,0x22,0x33} becomes 0x2211 and 0x0033.
		for(int i=0;i<data.length;i+=2,offset++) {
			buffer[offset] = 0;
			buffer[offset] |= data[i]&0xFF;
			if((i+1)<data.length) {
				buffer[offset] |= (data[i+1]&0xFF) << 8;
			}
		}
		// The id check uses the words just read from the device, not anything in data.
		if(buffer[(0x01)]!=0 && buffer[0x02] != 0) {
			if(!writeWithChecksum(buffer,eepromSize-1)) return 0;
		}else{
			return 0;
		}
		return data.length;
	}

	@Override
	byte[] readBytes(int length) {
		byte[] buffer = new byte[length];

		if(length==0 || length > getUserAreaSize()) {
			return null;
		}

		short offset = (short)(eepromSize-getUserAreaSize()/2-1-1);
		for(int i=0;i<length;i+=2) {
			int tmp = readWord(offset++);
			if((i+1)<length) {
				// For an odd length, the high byte of the last word is dropped.
				buffer[i+1] = (byte) ((tmp&0xFF00)>>8);
			}
			// The low byte is stored at the even index, matching writeBytes packing.
			buffer[i] = (byte) (tmp&0xFF);

		}
		return buffer;
	}
}
