package de.renrator.utils;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;

/**
 * Parses one ASIC record: index byte, frequency-flag bytes, asic-type byte, then chip-version
 * bytes.
 */
public class ASICInfo
{
	//class members
	private byte index;
	private byte freqFlags[];
	private byte asicType;
	private byte chipVersion[];
	
	public ASICInfo(byte[] asicData) throws MssException
	{
		//check given data
		if(asicData.length < 4)throw new CommunicationException();
		int x;
		//read index
		index = asicData[0];
		//count frequency-flags
		x=1;
		// Each consecutive flag byte after the index with its top bit set adds one more
		// frequency-flag byte, so the count never drops below one.
		for(int i=1; i<asicData.length; i++)
		{
			if((asicData[i]&0x80) != 0)x++;
			else break;
		}
		// At least the flag bytes, the asic-type byte and the index byte must fit; zero
		// chip-version bytes are allowed.
		if(x + 2 > asicData.length)throw new CommunicationException();
		// Flag bytes are copied from offset 1 onward by count only; their own top bits are not
		// checked here.
		freqFlags = new byte[x];
		System.arraycopy(asicData, 1, freqFlags, 0, freqFlags.length);
		//read asic-type
		asicType = asicData[x+1];
		//read chip-version
		chipVersion = new byte[asicData.length-x-2];
		for(int i=0; i<chipVersion.length; i++)
		{
			chipVersion[i] = asicData[x+2+i];
		}
	}
	
	@Override
	public String toString()
	{
		String ret="";
		ret+=("Index: " + index + "\n");
		
		if((freqFlags[0]&0x01) != 0)ret+=("Freq: 125kHz\n");
		if((freqFlags[0]&0x02) != 0)ret+=("Freq: 13.56MHz\n");
		// With a second flag byte the UHF band is read from it; with one byte only a generic
		// 868MHz is printed.
		if((freqFlags[0]&0x04) != 0)
		{
			if(freqFlags.length > 1)
			{
				if((freqFlags[1]&0x01) != 0)
				{
					ret+=("Freq: 868MHz EU\n");
				}
				if((freqFlags[1]&0x02) != 0)
				{
					ret+=("Freq: 915MHz US\n");
				}
			}
			else
			{
				ret+=("Freq: 868MHz\n");
			}
		}
		
		// Unlisted asic types add no ASIC line.
		switch(asicType)
		{
		case 1: ret+=("ASIC: UHF\n");break;
		case 2: ret+=("ASIC: LEGIC\n");break;
		case 3: ret+=("ASIC: HF\n");break;
		case 4: ret+=("ASIC: HF(4049)\n");break;
		}
		
		// bytesToStr reads element 0, so it is only called when chip-version bytes exist.
		ret+=("ChipVersion: " + (chipVersion.length > 0 ? HelperFunctions.bytesToStr(chipVersion) : "") + "\n");
		
		return ret;
	}
}
