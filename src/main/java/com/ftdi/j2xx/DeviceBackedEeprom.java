/*
 * Reads and writes a 64-word EEPROM image with its checksum in word 63, mapping words 1 to 4 and
 * three strings packed from word 10 to and from an FT_EEPROM. writeBytes and readBytes use the
 * free words between the strings and the checksum. They locate those words again on each call from
 * the string lengths held in words 7 to 9, so reprogramming the strings moves that area.
 */
package com.ftdi.j2xx;

class DeviceBackedEeprom extends EepromController 
{
	/**
	 * This field holds the device this instance was built for.
	 */
	private FT_Device	device2;;
	
	DeviceBackedEeprom(FT_Device device) 
	{
		super(device);
		device2 = device;
	}
	
	@Override
	int getUserAreaSize() 
	{
		// Halves the high byte of words 7, 8 and 9 into word counts and stacks them from word 11;
		// high bytes 0x10, 0x20 and 0x10 give 19, then 36, then a start of 44 and a size of
		// 2*(63-44) = 38 bytes.
		int manAddr = ((readWord((short) 7) & 0xff00)>>8)/2 + 0xa + 1;
		int	sNumAddr = ((readWord((short) 8) & 0xff00)>>8)/2  + manAddr + 1;
		int uAreaStart = sNumAddr + ((readWord((short) 9) & 0xff00)>>8)/2;
		return 2*(64 - 1 - uAreaStart);
	}

	@Override
	FT_EEPROM readEeprom() 
	{
		FT_EEPROM Temp = new FT_EEPROM();
		int[] Array = new int[64];
		short i = 0;
		try 
		{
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
		} 
		catch (Exception e) 
		{
			return null;
		}
	}

	@Override
	short programEeprom(FT_EEPROM eeprom) 
	{
		int[] Array = new int[64];

		if (!(eeprom.getClass() == FT_EEPROM.class)) 
		{
				return 1;
		}

		try 
		{
			//read in old eeprom
			int i = 0;
			// Starting from the current contents keeps every word this method does not set,
			// including any user-area data.
			for (i = 0; i < 64; i++,i = (short)i) 
			{
				Array[i] = readWord((short) i);
			}
			Array[1] = eeprom.VendorId;
			Array[2] = eeprom.ProductId;
			// Word 3 is copied from the attached device's USB descriptor rather than taken from
			// the caller.
			Array[3] = device2.deviceDescriptor.bcdDevice;
			// core configuration
			Array[4] = encodeConfigWord(eeprom);

			boolean oem = true;
			int strOffset = 0xa;

			// word 7 - Manufacturer string
			strOffset = writeString(eeprom.Manufacturer, Array, strOffset, 7, oem);
			// word 8 - Product Name string
			strOffset = writeString(eeprom.Product, Array, strOffset, 8, oem);
			// word 9 - Serial number string
			if (eeprom.SerNumEnable) 
			{
				writeString(eeprom.SerialNumber, Array, strOffset, 9, oem);
			}
			// final check
			if ((Array[1] == 0) || (Array[2] == 0)) 
			{
				return 2;
			}
			if (writeWithChecksum(Array, 63)) 
			{
				return 0;
			} 
			else 
			{
				return 1;
			}

		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return 1;
		}
	}

	@Override
	int writeBytes(byte[] data) 
	{
		if (data.length > getUserAreaSize()) 
		{
			return 0;
		}
		int[] memMap = new int[64];
		short address;
		for (int i = 0; i < 64; i++,i = (short) i) 
		{
			memMap[i] = readWord((short) i);
		}
		// With a 38-byte user area the first data word is 63 - 19 - 1 = 43.
		address = (short) (64 - 1 - getUserAreaSize()/2 -1);
		int w;
		int i = 0;
		while(i < data.length) 
		{
			// Bytes pack little-endian, data[i] into the low byte and data[i+1] into the high
			// byte; an odd length leaves the last high byte 0.
			w = (i+1 < data.length ? data[i+1] & 0xff : 0);
			w = (w << 8);	//Highbyte
			w|=data[i] & 0xff;		//Lowbyte
			memMap[address] = w;
			i+=2;
			address++;
		}
		if ((memMap[1] == 0) || (memMap[2] == 0))
			return 0;
		w = writeWithChecksum(memMap, 63)? data.length : 0;
		return w;
	}

	
	@Override
	byte[] readBytes(int size) 
	{
		// The array is made before the checks, so a negative size throws
		// NegativeArraySizeException instead of returning null.
		byte[] data = new byte[size];
		if(size == 0 || size > getUserAreaSize()) 
		{
			return null;
		}
		short address;
		int w;
		int i = 0;
		address = (short) (64 -1 - getUserAreaSize()/2 - 1);
		while(i < size) 
		{
			w = readWord(address++);
			if (i+1 < size) 
			{
				data[i+1] = (byte) ((w & 0xff00) >> 8);
			}
			data[i++] = (byte) (w & 0xff);
			i++;
		}
		return data;
	}

}
