package com.ftdi.j2xx;

//*   EEPROM programmer for FT2232H devices.
//*
class Ft2232hEeprom extends EepromController {

	/**
	 * Controller for the FT2232H EEPROM image: encodes an FT_EEPROM_2232H into a word array,
	 * writes it with a checksum, decodes it back, and exposes the words between the strings and
	 * the checksum as a user area.
	 */
	Ft2232hEeprom(FT_Device ftdevice) throws D2xxManager.D2xxException {
		super(ftdevice);
		// The constructor passes 12 to the base chip detection; later steps branch on chipType
		// being 70.
		detectChipType((byte)12);
	}
	
	//*****************************************************************************
	//
	// Burn the Eeprom
	//
	// @param ft_eeprom The structure containing the FT2232h Eeprom data.
	// @return short The result of programming the Eeprom.
	//                       0 = Success
	//                       1 = Not an FT_EEPROM_2232H Device Object, or write failed
	//                       2 = Vendor or Product ID not set
	//
	//*****************************************************************************
	@Override
	short programEeprom(FT_EEPROM ft_eeprom)
	{
		// This will hold the two bytes im ROM ready to write.
		int values[] = new int[eepromSize];
		
		// The device to be programmed must be an FT_EEPROM_2232H Device object.
		if( ft_eeprom.getClass() != FT_EEPROM_2232H.class )
		{
			// Only the exact class is accepted, so a subclass of FT_EEPROM_2232H is rejected here
			// too.
			return 1;//#E = Not an FT_EEPROM_2232H Device Object
		}
		
		FT_EEPROM_2232H eeprom_2232h = (FT_EEPROM_2232H) ft_eeprom;
		
		//Accumulate the data in the byte array
		try
		{
			int iPosition;
		
			// Word 0 is built up by OR-ing flags, so it has to start at zero.
			values[0] = 0; // reset values
		
			// UART leaves the port A mode bits at 0; any other combination without FIFO or
			// FIFOTarget is written as mode 4.
			if(eeprom_2232h.A_UART == true)
			{
			}
			// FIFO Mode
			else if (eeprom_2232h.A_FIFO == true )
			{
				values[0] |= 0x0001;
			}
			else if(eeprom_2232h.A_FIFOTarget== true)
			{
				values[0] |= 0x0002;
			}
			else
			{
				values[0] |= 0x0004;
			}
			// Load VCP Mode
			if(eeprom_2232h.A_LoadVCP == true)
			{
				values[0] |= 0x0008;
			}
		
			// Port B uses the same mode values as port A, shifted up by 8 bits.
			if(eeprom_2232h.B_UART == true)
			{
			}
			// FIFO Mode
			else if (eeprom_2232h.B_FIFO == true )
			{
				values[0] |= 0x0100;
			}
			else if(eeprom_2232h.B_FIFOTarget== true)
			{
				values[0] |= 0x0200;
			}
			else
			{
				values[0] |= 0x0400;
			}
			
			// Load VCP Mode
			if(eeprom_2232h.B_LoadVCP == true)
			{
				values[0] |= 0x0800;
			}
			
			// Power save
			if(eeprom_2232h.PowerSaveEnable == true)
			{
				values[0] |= 0x8000;
			}
			// Fill the rest of the header and string information
			values[1] = eeprom_2232h.VendorId;
			values[2] = eeprom_2232h.ProductId;
			// Unlike the other header words, word 3 is a fixed value here, not one taken from the
			// structure.
			values[3] = 0x0700;
			
			values[4] = encodeConfigWord(ft_eeprom);
			values[5] = encodeFlags(ft_eeprom);
			values[6] = 0;
					
			// A drive current of -1 is treated as 0. Bits 0-1 of word 6 are the AL drive current,
			// so values above 3 would spill into the slew and schmitt bits.
			values[6] |= (short) (eeprom_2232h.AL_DriveCurrent == -1  ? 0x00 : eeprom_2232h.AL_DriveCurrent);
		
			if(eeprom_2232h.AL_SlowSlew == true)
			{
				values[6] |=0x0004;
			}
		
			if(eeprom_2232h.AL_SchmittInput == true)
			{
				values[6] |=0x0008;
			}
		
			// The AH drive current goes into bits 4-5. For example, a drive current of 2 gives
			// 0x0020.
			values[6] |= (short) ((eeprom_2232h.AH_DriveCurrent == -1 ? (short)0x00 : (short)eeprom_2232h.AH_DriveCurrent )<< 4);
		
			if(eeprom_2232h.AH_SlowSlew == true)
			{
				values[6] |= 0x0040;
			}
		
			if(eeprom_2232h.AH_SchmittInput == true)
			{
				values[6] |= 0x0080;
			}
	
			values[6] |= (short)((eeprom_2232h.BL_DriveCurrent == -1 ? (short)0x00 : (short)eeprom_2232h.BL_DriveCurrent )<< 8);
		
			if(eeprom_2232h.BL_SlowSlew == true)
			{
				values[6] |= 0x0400;
			}
		
			if(eeprom_2232h.BL_SchmittInput == true)
			{
				values[6] |= 0x0800;
			}
		
			// A BH drive current of -1 is treated as 0, as for the other groups.
			values[6] |= (short)((eeprom_2232h.BH_DriveCurrent == -1 ? (short)0x00 : (short)eeprom_2232h.BH_DriveCurrent )<< 12);
			
			if(eeprom_2232h.BH_SlowSlew == true)
			{
				values[6] |= 0x4000;
			}
		
			if(eeprom_2232h.BH_SchmittInput == true)
			{
				values[6] |= 0x8000;
			}

			boolean bEnablePullDown;
			int start_address;
			
			// Chip type 70 uses string offsets relative to 0x80 (see readEeprom) and places
			// strings at word 13; other chip types place them at word 77.
			if (chipType == 70)
			{
				bEnablePullDown = true;
				start_address = 13;
			}
			else
			{
				bEnablePullDown = false;
				start_address = 77;
			}
			// Calculate and fill in each word of the Manufacturer string
			iPosition = writeString(eeprom_2232h.Manufacturer, values, start_address, 7, bEnablePullDown);
		
			// Calculate and fill in each word of the Product Description string
			iPosition = writeString(eeprom_2232h.Product, values, iPosition, 8, bEnablePullDown);
		
			// Calculate and fill in each word of the Serial Number String
			if(eeprom_2232h.SerNumEnable == true)
			{
				// When serial numbers are disabled, word 9 is not written by this method, and
				// getUserAreaSize reads it.
				iPosition = writeString(eeprom_2232h.SerialNumber, values, iPosition, 9, bEnablePullDown);
			}
			
			// Removable device driver selection (TPRDRV)
			switch(eeprom_2232h.TPRDRV)
			{
			case 0:
				values[11] = 0;
				break;
			case 1:
				values[11] = 8;
				break;
			case 2:
				values[11] = 16;
				break;
			case 3:
				values[11] = 24;
				break;
			default:
				values[11] = 0;
				break;
			}
		
			values[12] = (int)chipType;
			
			// This check runs after the whole image has been assembled, so a missing ID still
			// costs the string encoding but writes nothing.
			if((values[1] == 0x0000) || (values[2] == 0x0000))
			{
				return 2;// Vendor or Product ID not set
			}
			
		
			// FINALLY! Write the values to the Eeprom.
			if(writeWithChecksum(values, (eepromSize-1)))
			{
				return 0;//#S = Success
			}
			else
			{
				return 1;//#E = Error
			}
		} catch (Exception e) { e.printStackTrace();}
		// When an exception is caught it is printed, and 1 is returned.
		return 1;
	}

    /**
     * Returns the user area in bytes: the words after the serial string, minus one word for the
     * checksum and one more word.
     */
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
        // For example, with addr 0x1A9A: 0x9A/2 = 77 and 1 + 0x1A/2 = 14, so total_string_size is
        // 91.
        int total_string_size = ((addr & 0xFF) / 2);
        total_string_size += (1 + ((addr & 0xFF00) >> 8) / 2);

        // Space is also reserved for the checksum.
        int userSize = (eepromSize - 1 - 1 - total_string_size) * 2;

        return userSize;
    }

    @Override
    FT_EEPROM readEeprom(){
	
	         
		// The structure is returned with default values when no EEPROM is present.
		FT_EEPROM_2232H eeprom_2232h = new FT_EEPROM_2232H();
		
		// This will hold the words read from ROM.
		int values[] = new int[eepromSize];
		
		// If no EEPROM is present, return an empty structure.
		if (eepromAbsent) {
			return eeprom_2232h;
		}
		
     try {
		 // Read values from ROM to WORD array.
		 for(short i = 0x0; i < eepromSize; i = (short) (i + 1))
		 {
		     // The whole EEPROM image is read up front; any failure during decoding makes the
		     // method return null.
		     values[i] = readWord(i);
		 }
		
		// The first WORD holds the port configuration:
		// Bits 0-2  = Port A mode
		// Bit 3     = Port A load VCP
		// Bits 8-10 = Port B mode
		// Bit 11    = Port B load VCP
		// Bit 15    = Power save
		
		short wPortAInfo;
		// Bits 0-2 
		wPortAInfo = (short)(values[0x0000] & 0x0007);
		// Mode 3 and modes 5-7 are read back as UART.
		switch(wPortAInfo)
		{
	        case 0:  // UART
	            eeprom_2232h.A_UART = true;
	            break;
	        case 1: // FIFO
	            eeprom_2232h.A_FIFO = true;
	            break;
	        case 2: // FIFOTARGET
	            eeprom_2232h.A_FIFOTarget = true;
	            break;
	        case 4: // FASTSERIAL
	            eeprom_2232h.A_FastSerial = true;
	            break;
	        default: //UART
	            eeprom_2232h.A_UART = true;
	            break;
		}
		// Bit 3
		wPortAInfo = (short)((values[0x0000] & 0x0008)>>3);
		// LoadVCP and LoadD2XX are always set as opposites.
		if(wPortAInfo == 0x0001)
			
		{
	        eeprom_2232h.A_LoadVCP = true;
	        eeprom_2232h.A_LoadD2XX = false;
	    } 
	    else
	    {
	        eeprom_2232h.A_LoadVCP = false;
	        eeprom_2232h.A_LoadD2XX = true;
	    }
		
		short wPortBInfo;
		// Bits 8-10 
		wPortBInfo = (short)((values[0x0000] & 0x0700)>>8);
		switch(wPortBInfo)
		{
	        case 0:  // UART
	            eeprom_2232h.B_UART = true;
	            break;
	        case 1: // FIFO
	            eeprom_2232h.B_FIFO = true;
	            break;
	        case 2: // FIFOTARGET
	            eeprom_2232h.B_FIFOTarget = true;
	            break;
	        case 4: // FASTSERIAL
	            eeprom_2232h.B_FastSerial = true;
	            break;
	        default: //UART
	            eeprom_2232h.B_UART = true;
	            break;
		}
		// Bit 11
		wPortBInfo = (short)((values[0x0000] & 0x0800)>>11);
		if(wPortBInfo == 0x0001)
		{
	        eeprom_2232h.B_LoadVCP = true;
	        eeprom_2232h.B_LoadD2XX = false;
	    } 
	    else
	    {
	        eeprom_2232h.B_LoadVCP = false;
	        eeprom_2232h.B_LoadD2XX = true;
	    }
		
		short wSuspend;
		// Bit 15
		wSuspend = (short)((values[0x0000] & 0x8000)>>15);
		if(wSuspend == 0x0001)
		{
	        eeprom_2232h.PowerSaveEnable = true;
		}
		else
		{
		    eeprom_2232h.PowerSaveEnable = false;
		}

		// The casts to short make IDs of 0x8000 and above read back as negative values.
		eeprom_2232h.VendorId = (short) values[0x0001];	
        eeprom_2232h.ProductId = (short) values[0x0002];
		
        decodeConfigWord(eeprom_2232h,values[4]);
        decodeFlags(eeprom_2232h,values[5]);
        
     // Word 6 holds the drive current, slew and schmitt settings of each pin group.

     //Bits 0-1
     short wALDriveCurrent = (short)(values[0x0006] & 0x0003);
     
     switch(wALDriveCurrent)
     {
      case 0:
          eeprom_2232h.AL_DriveCurrent = 0;
          break;
      case 1:
          eeprom_2232h.AL_DriveCurrent = 1;
          break;
      case 2:
          eeprom_2232h.AL_DriveCurrent = 2;
          break;
      case 3:
          eeprom_2232h.AL_DriveCurrent = 3;
          break;
      default:
          eeprom_2232h.AL_DriveCurrent = 0;
          break;
     }
     
     // Bit 2
     wALDriveCurrent = (short)(values[0x0006] & 0x0004);
     if(wALDriveCurrent == 0x0004)
     {
    	 eeprom_2232h.AL_SlowSlew = true;
     }
     else
     {
    	 eeprom_2232h.AL_SlowSlew = false;
     }
     
     // Bit 3
     wALDriveCurrent = (short)(values[0x0006] & 0x0008);
     if(wALDriveCurrent == 0x0008)
     {
    	 eeprom_2232h.AL_SchmittInput = true;
     }
     else
     {
    	 eeprom_2232h.AL_SchmittInput = false;
     }
     
     // Bits 4-5
     short wAHDriveCurrent = (short)((values[0x0006] & 0x0030)>>4);
     switch(wAHDriveCurrent)
     {
      case 0:
          eeprom_2232h.AH_DriveCurrent = 0;
          break;
      case 1:
          eeprom_2232h.AH_DriveCurrent = 1;
          break;
      case 2:
          eeprom_2232h.AH_DriveCurrent = 2;
          break;
      case 3:
          eeprom_2232h.AH_DriveCurrent = 3;
          break;
      default:
          eeprom_2232h.AH_DriveCurrent = 0;
          break;
     }
     
     // Bit 6
     wAHDriveCurrent = (short)(values[0x0006] & 0x0040);
     if(wAHDriveCurrent == 0x0040)
     {
    	 eeprom_2232h.AH_SlowSlew = true;
     }
     else
     {
    	 eeprom_2232h.AH_SlowSlew = false;
     }
     
     // Bit 7
     wAHDriveCurrent = (short)(values[0x0006] & 0x0080);
     if(wAHDriveCurrent == 0x0080)
     {
    	 eeprom_2232h.AH_SchmittInput = true;
     }
     else
     {
    	 eeprom_2232h.AH_SchmittInput = false;
     }
     
     //Bits 8-9
     short wBLDriveCurrent = (short)((values[0x0006] & 0x0300)>>8);
     
     switch(wBLDriveCurrent)
     {
      case 0:
          eeprom_2232h.BL_DriveCurrent = 0;
          break;
      case 1:
          eeprom_2232h.BL_DriveCurrent = 1;
          break;
      case 2:
          eeprom_2232h.BL_DriveCurrent = 2;
          break;
      case 3:
          eeprom_2232h.BL_DriveCurrent = 3;
          break;
      default:
          eeprom_2232h.BL_DriveCurrent = 0;
          break;
     }
     
     // Bit 10
     wBLDriveCurrent = (short)(values[0x0006] & 0x0400);
     if(wBLDriveCurrent == 0x0400)
     {
    	 eeprom_2232h.BL_SlowSlew = true;
     }
     else
     {
    	 eeprom_2232h.BL_SlowSlew = false;
     }
     
     // Bit 11
     wBLDriveCurrent = (short)(values[0x0006] & 0x0800);
     if(wBLDriveCurrent == 0x0800)
     {
    	 eeprom_2232h.BL_SchmittInput = true;
     }
     else
     {
    	 eeprom_2232h.BL_SchmittInput = false;
     }
     
     // Bits 12-13
     short wBHDriveCurrent = (short)((values[0x0006] & 0x3000)>>12);
     switch(wBHDriveCurrent)
     {
      case 0:
          eeprom_2232h.BH_DriveCurrent = 0;
          break;
      case 1:
          eeprom_2232h.BH_DriveCurrent = 1;
          break;
      case 2:
          eeprom_2232h.BH_DriveCurrent = 2;
          break;
      case 3:
          eeprom_2232h.BH_DriveCurrent = 3;
          break;
      default:
          eeprom_2232h.BH_DriveCurrent = 0;
          break;
     }
     
     // Bit 14
     wBHDriveCurrent = (short)(values[0x0006] & 0x4000);
     if(wBHDriveCurrent == 0x4000)
     {
    	 eeprom_2232h.BH_SlowSlew = true;
     }
     else
     {
    	 eeprom_2232h.BH_SlowSlew = false;
     }
     
     // Bit 15
     wBHDriveCurrent = (short)(values[0x0006] & 0x8000);
     // The (short) cast is needed here. The masked value was already narrowed to short and is
     // negative, so comparing it with the int 0x8000 would never match.
     if(wBHDriveCurrent == (short)0x8000)
     {
    	 eeprom_2232h.BH_SchmittInput = true;
     }
     else
     {
    	 eeprom_2232h.BH_SchmittInput = false;
     }
     // After masking with 0x18 and shifting, the result is always in 0-3, so the else branch never
     // runs.
     short wRemovableDevice_Drvr = (short)((values[11] & 0x18)>>3);
     if(wRemovableDevice_Drvr < 0x04)
        eeprom_2232h.TPRDRV = wRemovableDevice_Drvr;
     else
        eeprom_2232h.TPRDRV = 0;
     
     //Extract values from EEPROM
     int wStrAddr = values[7];
     int iStrAddr = wStrAddr & 0xFF;
     
     // On chip type 70 the low byte of each descriptor is an absolute byte address offset by 0x80.
     // On other chips it is a plain byte address. Both are halved to get a word index.
     if (chipType == 70)
     {
        iStrAddr -= 128; // Remove 0x80 offset from EEPROM absolute address.
        iStrAddr /= 2;
        eeprom_2232h.Manufacturer = readString(iStrAddr, values);
        iStrAddr = (values[8] & 0xFF) - 128;
        iStrAddr /= 2;
        eeprom_2232h.Product      = readString(iStrAddr,values);
        iStrAddr = (values[9] & 0xFF) - 128;
        iStrAddr /= 2;
        eeprom_2232h.SerialNumber = readString(iStrAddr,values);
     }
     else
     {
        iStrAddr /= 2;
        eeprom_2232h.Manufacturer = readString(iStrAddr,values);
        iStrAddr = values[8] & 0xFF;
        iStrAddr /= 2;
        eeprom_2232h.Product = readString(iStrAddr, values);
        iStrAddr = values[9] & 0xFF;
        iStrAddr /= 2;
        eeprom_2232h.SerialNumber = readString(iStrAddr, values);
     }

   return eeprom_2232h;
     } catch (Exception e) { return null;}	    
	
}	
	
    /**
     * Returns the number of bytes written, or 0 when the data is too large, the vendor or product
     * ID is zero, or the write fails.
     */
    @Override
    int writeBytes(byte[] bytes)
    {
    	if (bytes.length > getUserAreaSize()) return 0;
    	
    	int values[] = new int [eepromSize];
    	short offset;
    	for (offset = 0; offset < eepromSize; offset = (short) (offset + 1)) {
    		values[offset] = readWord(offset);
    	}
    	
    	// The first user word is placed just before the reserved word and the checksum word.
    	int iStrAddr = eepromSize - (getUserAreaSize() / 2 ) - 1 - 1;
    	for (offset = 0; offset < bytes.length; offset = (short) (offset + 2), iStrAddr = (iStrAddr + 1)) {
    		int b1 = bytes[offset] & 0xFF;
    		int b2 = 0;
    		// An odd-length final byte is padded with a zero high byte.
    		if (offset + 1 < bytes.length) {
    			b2 = bytes[offset + 1] & 0xFF;
    		}
    		// Words are stored little-endian: the first byte goes in the low byte.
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
    	
    	// The start address must match the one computed in writeBytes.
    	short iStrAddr = (short) (eepromSize - getUserAreaSize() / 2 - 1 - 1);

    	// On reading, the low byte goes to the even offset, matching the order writeBytes uses.
    	for (short offset = 0; offset < aLength; offset = (short) (offset + 2), iStrAddr = (short) (iStrAddr + 1)) {
    		int value =  readWord(iStrAddr);
    		// For an odd aLength, the high byte of the last word is dropped.
    		if (offset + 1 < aLength) {
        		result[offset+1] = (byte) ((value >> 8) & 0xFF);
    		}
    		result[offset] = (byte) (value & 0xFF);
    	}
    	return result;
    }
}
