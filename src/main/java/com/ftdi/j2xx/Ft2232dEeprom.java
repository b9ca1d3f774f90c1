package com.ftdi.j2xx;

//*   EEPROM programmer for FT2232D devices.
//*
class Ft2232dEeprom extends EepromController {

	
	
	/**
	 * Controller for the FT2232D EEPROM image. The constructor passes 10 to the base chip
	 * detection.
	 */
	Ft2232dEeprom(FT_Device ftdevice) throws D2xxManager.D2xxException {
		super(ftdevice);
		detectChipType((byte)10);
	}
	
	//*****************************************************************************
	//
	// Burn the Eeprom
	//
	// @param ft_eeprom The structure containing the FT2232d Eeprom data.
	// @return short The result of programming the Eeprom.
	//                       0 = Success
	//                       1 = Not an FT_EEPROM_2232D Device Object, or write failed
	//                       2 = Vendor or Product ID not set
	//
	//*****************************************************************************
	@Override
	short programEeprom(FT_EEPROM ft_eeprom)
	{
		// This will hold the two bytes im ROM ready to write.
		int values[] = new int[eepromSize];
		
		// The device to be programmed must be an FT_EEPROM_2232D Device object.
		if( ft_eeprom.getClass() != FT_EEPROM_2232D.class )
		{
			return 1;//#E = Not an FT_EEPROM_2232D Device Object
		}
		
		FT_EEPROM_2232D eeprom_2232d = (FT_EEPROM_2232D) ft_eeprom;
		
		//Accumulate the data in the byte array
		try
		{
			int iPosition;
		
			// Assignments here replace word 0 rather than OR into it, so the port A mode has to be
			// written first.
			values[0] = 0;
			// FIFO and UART are mutually exclusive.
			if (eeprom_2232d.A_FIFO == true )
			{
				values[0] = 0x0001;
			}
			else if(eeprom_2232d.A_FIFOTarget == true)
			{
				values[0] = 0x0002;
			}
			else
			{
				values[0] = 0x0004;
			}
		
			if(eeprom_2232d.A_HighIO == true)
			{
				values[0] |= 0x0010;
			}
		
			if(eeprom_2232d.A_LoadVCP == true)
			{
				values[0] |= 0x0008;
			}
			
			if(eeprom_2232d.B_FIFO == true )
			{
				values[0] |= 0x0100;
			}
			else if(eeprom_2232d.B_FIFOTarget == true)
			{
				values[0] |= 0x0200;
			}
			else
			{
				values[0] |= 0x0400;
			}
		
			if(eeprom_2232d.B_HighIO == true)
			{
				values[0] |= 0x1000;
			}
		
			if(eeprom_2232d.B_LoadVCP == true)
			{
				values[0] |= 0x0800;
			}
			
			// Word 3 is fixed at 0x0500 for this chip.
			values[3] = 0x0500;
		
			// Fill the rest of the header and string information.
			values[1] = eeprom_2232d.VendorId;
			values[2] = eeprom_2232d.ProductId;
		
			values[4] = encodeConfigWord(ft_eeprom);
			// The flags are written to word 5, after the config word in word 4.
			values[5] = encodeFlags(ft_eeprom);
		
			boolean bEnablePullDown;
			int start_address;
			
			// Strings start at word 11 for chip type 70 and at word 75 otherwise. The descriptors
			// go in words 7-9 as on the H chip.
			if (chipType == 70)
			{
				bEnablePullDown = true;
				start_address = 11;
			}
			else
			{
				bEnablePullDown = false;
				start_address = 75;
			}
			// Calculate and fill in each word of the Manufacturer string
			iPosition = writeString(eeprom_2232d.Manufacturer, values, start_address, 7, bEnablePullDown);
		
			// Calculate and fill in each word of the Product Description string
			iPosition = writeString(eeprom_2232d.Product, values, iPosition, 8, bEnablePullDown);
			
			// Calculate and fill in each word of the Serial Number String
			if(eeprom_2232d.SerNumEnable == true)
			{
			iPosition = writeString(eeprom_2232d.SerialNumber, values, iPosition, 9, bEnablePullDown);
			}
		
			// The chip type is stored in word 10, which sits right before the chip-type-70 string
			// area at word 11.
			values[10] = (int)chipType;

			if((values[1] == 0x0000) || (values[2] == 0x0000))
			{
				return 2;// Vendor or Product ID not set
			}
			
			// FINALLY! Write the values to the Eeprom.
			if(writeWithChecksum(values,(eepromSize-1)))
			{
				return 0;//#S= Success
			}
		
			return 1;//#E = EPROM Write to Device Failed.
		} catch (Exception e) { e.printStackTrace();}
		// When an exception is caught it is printed, and 1 is returned.
		return 1;
	
	}// End method ProgramEeprom()

    @Override
    int getUserAreaSize()
    {
        // Return size of user area in bytes.

        // Word 9 holds the serial number string's address and length.
        int addr = readWord((short) 9);
        // Without a serial string, the product string at word 8 ends the string area.
        if (addr == 0) {
            addr = readWord((short) 8);
        }
        // The low byte is a byte address, halved to a word index as in the H version.
        int total_string_size = (addr & 0xFF) / 2;
        total_string_size += ((addr & 0xFF00) >> 8) / 2;

        // Space is also reserved for the checksum.
        int userSize = (eepromSize - 1 - 1 - total_string_size) * 2;

        return userSize;
    }

    
    @Override
    FT_EEPROM readEeprom(){
	
	         
		FT_EEPROM_2232D eeprom_2232d = new FT_EEPROM_2232D();
		
		// This will hold the words read from ROM.
		int values[] = new int[eepromSize];
		
		short wPortAInfo;	
		short wPortBInfo;
		int wStrAddr;		
		int iStrAddr;
     try {
		 // Read values from ROM to WORD array.
		 for(short i = 0x0; i < eepromSize; i = (short) (i + 1))
		 {
		     values[i] = readWord(i);
		 }
		// The first WORD is the header information consisting of the following
		//	bit  0-2 = Bit Mode: ie: RS232, FIFO, FIFOTARGET, FASTSERIAL
		//	bit  3   = LoadVCP
		//	bit  4   = Hi-Drive IO's
		
		//	bit  8-10= Bit Mode: ie: RS232, FIFO, FIFOTARGET, FASTSERIAL
		//	bit    11= LoadVCP
		//	bit    12= Hi-Drive IO's
		
		// What type of Port is it. Channel A.		
		wPortAInfo = (short)(values[0x0000] & 0x0007);
	
		// Modes 3 and 5-7 leave every port A mode flag false.
		switch (wPortAInfo)
		{
			case 2:	// FIFOTARGET
				eeprom_2232d.A_FIFOTarget = true;
				break;
			case 4: // BITBANG
				eeprom_2232d.A_FastSerial = true;
				break;
			case 1:	// FIFO
				eeprom_2232d.A_FIFO = true;
				break;
			case 0:	// UART
				eeprom_2232d.A_UART = true;
				break;
		}
	
		// Is LoadVCP true.
		if(((values[0x0000] & 0x0008) >> 3) == 1)
		{
			eeprom_2232d.A_LoadVCP = true;
		}
		else
		{
			eeprom_2232d.A_LoadD2XX = true;
		}
	
		// Is HighDriveIO true
		if(((values[0x0000] & 0x0010)>>4) == 1)
		{
			eeprom_2232d.A_HighIO = true;
		}
	
		// What type of Port is it. Channel B.		
		wPortBInfo = (short)((values[0x0000] & 0x0700)>>8);
	
		switch (wPortBInfo)
			{
			case 2:	// FIFOTARGET
				eeprom_2232d.B_FIFOTarget = true;
				break;
			case 4: // BITBANG
				eeprom_2232d.B_FastSerial = true;
				break;
			case 1:	// FIFO
				eeprom_2232d.B_FIFO = true;
				break;
			case 0:	// UART
				eeprom_2232d.B_UART = true;
				break;
			}
	
		// Is LoadVCP true.
	   	if(((values[0x0000] & 0x0800) >> 11) == 1)
		{
			eeprom_2232d.B_LoadVCP = true;
		}
		else
		{
			eeprom_2232d.B_LoadD2XX = true;
		}
	
		// Is HighDriveIO true
		if(((values[0x0000] & 0x1000)>>12) == 1)
		{
			eeprom_2232d.B_HighIO = true;
		}
		
		// The next two words are USB Vendor ID and Product ID respectively.
		eeprom_2232d.VendorId = (short) values[0x0001];
		eeprom_2232d.ProductId = (short) values[0x0002];

	    // Word 5 and the drive settings are not decoded for this chip.
	    decodeConfigWord(eeprom_2232d,values[4]);
	
		// Now grab the Manufacturer, Description, and Serial number strings.
		wStrAddr = values[7];
	    iStrAddr = wStrAddr & 0xFF;
		
	    // The string address rules are the same as for the H chip: on chip type 70 the 0x80 offset
	    // is removed, then each address is halved to a word index.
	    if (chipType == 70)
	    {
	        iStrAddr -= 128; // Remove 0x80 offset from EEPROM absolute address.
	        iStrAddr /= 2;
	    	eeprom_2232d.Manufacturer = readString(iStrAddr, values);
	        iStrAddr = (values[8] & 0xFF) - 128;
	        iStrAddr /= 2;
	    	eeprom_2232d.Product      = readString(iStrAddr,values);
	        iStrAddr = (values[9] & 0xFF) - 128;
	        iStrAddr /= 2;
	    	eeprom_2232d.SerialNumber = readString(iStrAddr,values);
	    }
	    else
	    {
	        iStrAddr /= 2;
	    	eeprom_2232d.Manufacturer = readString(iStrAddr,values);
	        iStrAddr = values[8] & 0xFF;
	        iStrAddr /= 2;
	    	eeprom_2232d.Product = readString(iStrAddr, values);
	        iStrAddr = values[9] & 0xFF;
	        iStrAddr /= 2;
	    	eeprom_2232d.SerialNumber = readString(iStrAddr, values);
	    }

		//Return eeprom values structure in base type
	   	return eeprom_2232d;
     } catch (Exception e) { return null;}	    
		
     }
	
    @Override
    int writeBytes(byte[] bytes)
    {
    	// Returns the number of bytes written, or 0 on failure. The user area sits just before the
    	// reserved word and the checksum word.
    	if (bytes.length > getUserAreaSize()) return 0;
    	
    	int values[] = new int [eepromSize];
    	short offset;
    	for (offset = 0; offset < eepromSize; offset = (short) (offset + 1)) {
    		values[offset] = readWord(offset);
    	}
    	
    	int iStrAddr = eepromSize - (getUserAreaSize() / 2) - 1 - 1;
    	for (offset = 0; offset < bytes.length; offset = (short) (offset + 2), iStrAddr = (iStrAddr + 1)) {
    		int b1 = bytes[offset] & 0xFF;
    		int b2 = 0;
    		if (offset + 1 < bytes.length) {
    			b2 = bytes[offset + 1] & 0xFF;
    		}
    		// Words are stored little-endian, and an odd-length final byte is padded with a zero
    		// high byte.
    		values[iStrAddr] = (b2 << 8) | b1 ;
    	}
    	
    	if (values[1] == 0 || values[2] == 0) {
    		return 0;
    	}
    	
        if (writeWithChecksum(values, eepromSize - 1)) {
    		return bytes.length;
    	} else {
    		return 0;
    	}
    }
    
    @Override
    byte[] readBytes(int aLength) {
    	byte result[] = new byte[aLength];
    	
    	if (aLength == 0 || aLength > getUserAreaSize()) return null;
    	
    	short iStrAddr = (short) (eepromSize - (getUserAreaSize() / 2) - 1 - 1);

    	// On reading, the low byte goes to the even offset, which matches the order
    	// writeBytes uses.
    	for (short offset = 0; offset < aLength; offset = (short) (offset + 2), iStrAddr = (short) (iStrAddr + 1)) {
    		int value =  readWord(iStrAddr);
    		if (offset + 1 < aLength) {
        		result[offset+1] = (byte) ((value >> 8) & 0xFF);
    		}
    		result[offset] = (byte) (value & 0xFF);
    	}
    	return result;
    }
}
