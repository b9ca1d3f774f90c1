/*
 * Maps a numeric tag type to descriptive data (display name, manufacturer, system text, memory in
 * bytes, block size and a starting block offset) and identifies ISO tag types from a reader
 * response. The constructor fills the public fields from one switch case per known type, falling
 * back to "Unknown" and zeros. toString prints a short summary. The static identifyTagISOType
 * tests fixed byte positions of a response, optionally reversed first, and returns a TagTypesEnum
 * code that can be passed back to the constructor.
 */
package de.renrator.utils;

public class TagParameters
{
	//object-members
	public String Name;          //readable name
	public String Manufacturer;  //readable manufacturer
	/**
	 * Memory divided by block length gives the block count, e.g. 112 bytes at 4 per block is 28
	 * blocks for ICODESLI.
	 */
	public int _imaxlength;      //maximum memory
	public int _iblocklength;    //memory per block
	public int _itagtype;        //tag type
	public String System;        //device-system
	public int _offset;          //offset in blocks,where to start reading/writing
	
	public TagParameters(int tagType)
	{
		// Every case sets all seven fields; _itagtype repeats the case constant, except in the
		// default case, which sets it to 0.
		switch (tagType)
		{
		case TagTypesEnum.ICODESLI:
			Name = "I-Code\u2122 SLI";                   //name
			Manufacturer = "NXP";                        //manufacturer
			_imaxlength = 112;                           //maximum memory
			_iblocklength = 4;                           //blocksize
			_itagtype = TagTypesEnum.ICODESLI;           //tag-type
			System = "ISO 15696 compatible";             //system
			_offset=0;                                   //offset in blocks
			break;
		case TagTypesEnum.TAGIT:
			Name = "Tag-it";
			Manufacturer = "Texas Instruments";
			_imaxlength = 256;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.TAGIT;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.PICOTAG_16K:
			Name = "PicoTag\u2122";
			Manufacturer = "inside contactless";
			_imaxlength = 2056;
			_iblocklength = 8;
			_itagtype = TagTypesEnum.PICOTAG_16K;
			System = "PicoTag\u2122";
			// Starting at block 3 with 8-byte blocks puts the first usable byte at offset 24.
			_offset=3;
			break;
		case TagTypesEnum.EM4135:
			Name = "iID\u00ae-M";
			Manufacturer = "renrator";
			_imaxlength = 288;
			_iblocklength = 8;
			_itagtype = TagTypesEnum.EM4135;
			System = "ISO 15696 compatible";
			// 13 blocks of 8 bytes put the start at byte 104.
			_offset=13;
			break;
		case TagTypesEnum.IIDA:
			Name = "iID\u00ae-A";
			Manufacturer = "renrator";
			_imaxlength = 1024;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.IIDA;
			System = "iID\u00ae-A";
			_offset=0;
			break;
		case TagTypesEnum.ICODEUID:
			Name = "I-Code\u2122 UID";
			Manufacturer = "NXP";
			_imaxlength = 12;
			_iblocklength = 12;
			_itagtype = TagTypesEnum.ICODEUID;
			System = "ISO 15693 compatible";
			_offset=0;
			break;
		case TagTypesEnum.IID2000:
			Name = "iID\u00ae-D";
			Manufacturer = "renrator";
			_imaxlength = 2080;
			_iblocklength = 16;
			_itagtype = TagTypesEnum.IID2000;
			System = "iID\u00ae-D";
			_offset=0;
			break;
		case TagTypesEnum.ICODESLI_S:
			Name = "I-Code\u2122 SLI-S";
			Manufacturer = "NXP";
			_imaxlength = 160;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ICODESLI_S;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.ICODESLI_L:
			Name = "I-Code\u2122 SLI-L";
			Manufacturer = "NXP";
			_imaxlength = 32;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ICODESLI_L;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.ICODESLI_XS:
			Name = "I-Code\u2122 SLI-XS";
			Manufacturer = "NXP";
			_imaxlength = 160;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ICODESLI_XS;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.ICODESLI_XL:
			Name = "I-Code\u2122 SLI-XL";
			Manufacturer = "NXP";
			_imaxlength = 32;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ICODESLI_XL;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.ICODESLI_X:
			Name = "I-Code\u2122 SLI-X";
			Manufacturer = "NXP";
			_imaxlength = 112;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ICODESLI_X;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.IIDQ1:
			Name = "iID\u00ae-Q1";
			Manufacturer = "renrator";
			_imaxlength = 208;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.IIDQ1;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.IIDQ2:
			Name = "iID\u00ae-Q2";
			Manufacturer = "renrator";
			_imaxlength = 128;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.IIDQ2;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.IIDG:
			Name = "iID\u00ae-G";
			Manufacturer = "renrator";
			_imaxlength = 2000;
			_iblocklength = 16;
			_itagtype = TagTypesEnum.IIDG;
			System = "iID\u00ae-G";
			_offset=0;
			break;
		case TagTypesEnum.IIDH:
			Name = "iID\u00ae-G";
			Manufacturer = "renrator";
			_imaxlength = 4000;
			_iblocklength = 16;
			_itagtype = TagTypesEnum.IIDH;
			System = "iID\u00ae-G";
			_offset=0;
			break;
		case TagTypesEnum.IIDL:
			Name = "iID\u00ae-L";
			Manufacturer = "renrator";
			_imaxlength = 32768;
			// 32768 bytes in 64-byte blocks gives 512 blocks.
			_iblocklength = 64;
			_itagtype = TagTypesEnum.IIDL;
			System = "iID\u00ae-L";
			_offset=0;
			break;
		case TagTypesEnum.ISO14443A:
			Name = "MiFare\u00ae Ultralight";
			Manufacturer = "NXP";
			_imaxlength = 48;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.ISO14443A;
			System = "Mifare\u00ae Ultralight";
			// Offset 4 with 4-byte blocks starts at byte 16.
			_offset=4;
			break;
		case TagTypesEnum.LEGIC:
			Name = "LEGIC\u00ae Prime";
			Manufacturer = "LEGIC\u00ae Identsystems";
			// Memory and block length are zero, as for ARIO and the default case, so toString
			// prints "Memory(RW): 0 Bytes".
			_imaxlength = 0;
			_iblocklength = 0;
			_itagtype = TagTypesEnum.LEGIC;
			System = "LEGIC\u00ae Prime UID";
			_offset=0;
			break;
		case TagTypesEnum.ISO14443B:
			Name = "iID\u00ae-K";
			Manufacturer = "renrator";
			_imaxlength = 8192;
			_iblocklength = 32;
			_itagtype = TagTypesEnum.ISO14443B;
			System = "iID\u00ae-K";
			_offset=0;
			break;
		case TagTypesEnum.PICOTAG_32K:
			Name = "PicoTag\u2122";
			Manufacturer = "inside contactless";
			_imaxlength = 4112;
			_iblocklength = 8;
			_itagtype = TagTypesEnum.PICOTAG_32K;
			System = "PicoTag\u2122";
			_offset=3;
			break;
		case TagTypesEnum.MYD_ISO:
			Name = "my-D (ISO-mode)";
			Manufacturer = "infineon";
			_imaxlength = 992;
			_iblocklength = 4;
			_itagtype = TagTypesEnum.MYD_ISO;
			System = "ISO 15696 compatible";
			_offset=0;
			break;
		case TagTypesEnum.MYD_ONLY:
			Name = "my-D (custom-mode)";
			Manufacturer = "infineon";
			_imaxlength = 1000;
			_iblocklength = 8;
			_itagtype = TagTypesEnum.MYD_ONLY;
			System = "ISO 15696 compatible";
			// Custom mode starts at block 3 with 8-byte blocks, while the ISO-mode entry above
			// starts at block 0 with 4-byte blocks.
			_offset=3;
			break;
		case TagTypesEnum.ARIO:
			Name = "iID\u00ae-N";
			Manufacturer = "renrator";
			_imaxlength = 0;
			_iblocklength = 0;
			_itagtype = TagTypesEnum.ARIO;
			System = "iID\u00ae-N";
			_offset=0;
			break;
		// Codes without a case, such as the MIFARE and NTAG constants, land here with _itagtype 0.
		default:
			Name = "Unknown";
			Manufacturer = "";
			_imaxlength = 0;
			_iblocklength = 0;
			_itagtype = 0;
			System = "Unknown";
			_offset=0;
		}
	}

	@Override
	public String toString()
	{
		// Only manufacturer, name, system and memory are printed; block length and offset are left
		// out.
		String ret = "Tag Parameters:";
		ret+=("\n   Manufacturer: " + Manufacturer);
		ret+=("\n   Tag Type: " + Name);
		ret+=("\n   Tag System: " + System);
		ret+=("\n   Memory(RW): " + _imaxlength + " Bytes");
		return ret;
	}
	
	/**
	 * Reads bytes 4 to 7, so the response needs at least eight bytes or an
	 * ArrayIndexOutOfBoundsException follows; with the flag set the array is reversed into a new
	 * copy first, so index 6 then reads original byte length-7.
	 */
	public static int identifyTagISOType(byte[] response, boolean needInvertTagType)
	{
		//invert byte order if needed
		if(needInvertTagType)response=HelperFunctions.getInverted(response);
		// Byte 6 picks the family; the tested values 4, 5, 7, 0x16 and 0x36 equal the ICODESLI,
		// MYD_ONLY, TAGIT, EM4135 and IIDA codes.
		switch(response[6])
		{
		case 4:
			// Byte 5 picks the SLI size class 1, 2 or 3, and a nonzero byte 4 picks the X variant
			// of that class; e.g. byte 5 = 2 with byte 4 = 0 gives ICODESLI_S.
			if(response[5] == 1)
			{
				if(response[4] != 0)return TagTypesEnum.ICODESLI_X;
				else return TagTypesEnum.ICODESLI;
			}
			else if(response[5] == 2)
			{
				if(response[4] != 0)return TagTypesEnum.ICODESLI_XS;
				else return TagTypesEnum.ICODESLI_S;
			}
			else if(response[5] == 3)
			{
				if(response[4] != 0)return TagTypesEnum.ICODESLI_XL;
				else return TagTypesEnum.ICODESLI_L;
			}
			// Any other byte 5 value falls back to plain ICODESLI.
			return TagTypesEnum.ICODESLI;
		case 5:
			// Byte 7 equal to 0x60 gives custom mode regardless of settings; otherwise the global
			// mMyD_CustomMode switch decides between custom and ISO mode.
			if(response[7] == 0x60)return TagTypesEnum.MYD_ONLY;
			else
			{
				if(GlobalParameters.mMyD_CustomMode)
				{
					return TagTypesEnum.MYD_ONLY;
				}
				else
				{	
					return TagTypesEnum.MYD_ISO;
				}
			}
		case 7:
			return TagTypesEnum.TAGIT;
		case 0x16:
			// Shifting right by two and keeping five bits takes bits 2 to 6, which the sign
			// extension of the byte cannot reach; e.g. 0x24 gives 0x09 and IIDQ2, 0x28 gives 0x0a
			// and IIDQ1.
			int itag_hlp = ((response[5] >> 2)&0x1f);
			switch(itag_hlp)
			{
			case 0x09:return TagTypesEnum.IIDQ2;
			case 0x0a:return TagTypesEnum.IIDQ1;
			// Every other value in those bits is reported as EM4135.
			default: return TagTypesEnum.EM4135;
			}
		case 0x36:return TagTypesEnum.IIDA;
		}
		// Any unmatched byte 6 value is reported as TAGIT, the same result as code 7.
		return TagTypesEnum.TAGIT;
	}
}
