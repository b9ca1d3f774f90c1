/*
 * Parses a reader's hardware-information bytes into device type, hardware and firmware versions, a
 * protocol flag byte and a list of ASICInfo records, and renders them as text. The constructor
 * reads eight fixed bytes, then an optional ASIC count at index 8 followed by length-prefixed
 * blocks, each handed to ASICInfo for parsing. The getters print each version byte as two
 * uppercase hex digits. toString joins them with the decoded protocol flags and each ASIC's own
 * text.
 */
package de.renrator.utils;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;

public class HardwareInfo
{
	//OBJECT-MEMBERS
	private byte[] rawBytes;           //contains raw-bytes
	private byte[] deviceType;         //device-type of reader
	private byte hwVersionMajor;       //hw-version major
	private byte hwVersionMinor;       //hw-version minor
	private byte fwVersionMajor;       //fw-version major
	private byte fwVersionMinor;       //fw-version minor
	private byte fwVersionPatch;       //fw-version patch
	private byte protocolFlags;        //supported protocol(s)
	private ASICInfo[] asics;          //supported frequency(ies)
	
	//PUBLIC FUNCTIONS
	public HardwareInfo(byte[] btInfo) throws MssException
	{
		//check given data
		if(btInfo.length < 8)throw new CommunicationException();
		//save raw-data
		rawBytes = btInfo;
		//read device-type
		deviceType = new byte[2];
		deviceType[0] = btInfo[0];
		deviceType[1] = btInfo[1];
		//read hardware-version
		hwVersionMajor = btInfo[2];
		hwVersionMinor = btInfo[3];
		//read firmware-version
		fwVersionMajor = btInfo[4];
		fwVersionMinor = btInfo[5];
		fwVersionPatch = btInfo[6];
		//read supported protocols
		protocolFlags = btInfo[7];
		//read supported asics
		if(btInfo.length > 8 && btInfo[8] > 0)
		{
			// The count byte is signed and the guard above needs it positive, so only 1 to 127
			// ASIC entries are parsed; a count with its top bit set leaves asics null.
			asics = new ASICInfo[btInfo[8]];
			// x walks the block list: each entry is one length byte followed by that many ASIC
			// data bytes, starting right after the count byte.
			int x=9;
			int l;
			byte[] buf;
			for(int i=0; i<asics.length; i++)
			{
				if(x >= btInfo.length)throw new CommunicationException();
				l = btInfo[x];
				// Rejects a length that is negative (a byte above 0x7F) or that runs past the end,
				// so the copy below stays in bounds; e.g. in a 12-byte buffer with x=9, l may be
				// at most 2.
				if(l < 0 || l > btInfo.length - x - 1)throw new CommunicationException();
				buf = new byte[l];
				for(int j=0; j<l; j++)
				{
					buf[j] = btInfo[x+1+j];
				}
				// ASICInfo throws CommunicationException for blocks shorter than four bytes, so
				// any length from 0 to 3 fails the whole parse.
				asics[i] = new ASICInfo(buf);
				// Skips the length byte plus the block, e.g. x=9 and l=5 move on to x=15.
				x += (1 + l);
			}
		}
	}
	public String getDeviceType()
	{
		String ret = "";
		// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, giving a
		// zero-padded pair; e.g. 0x0A becomes "10a", then "0A".
		ret+=Integer.toString(
				(deviceType[0]&0xff) + 0x100, 16).substring(1).toUpperCase();
		ret+=(" " + Integer.toString(
				(deviceType[1]&0xff) + 0x100, 16).substring(1).toUpperCase());
		return ret;
	}
	public String getHwInfo()
	{
		String ret = "";
		ret+=Integer.toString(
				(hwVersionMajor&0xff) + 0x100, 16).substring(1).toUpperCase();
		ret+=(" " + Integer.toString(
				(hwVersionMinor&0xff) + 0x100, 16).substring(1).toUpperCase());
		return ret;
	}
	public String getFwInfo()
	{
		String ret = "";
		ret+=Integer.toString(
				(fwVersionMajor&0xff) + 0x100, 16).substring(1).toUpperCase();
		ret+=(" " + Integer.toString(
				(fwVersionMinor&0xff) + 0x100, 16).substring(1).toUpperCase());
		ret+=(" " + Integer.toString(
				(fwVersionPatch&0xff) + 0x100, 16).substring(1).toUpperCase());
		return ret;
	}
	/**
	 * Returns the array given to the constructor itself, so changes made to it by a caller also
	 * show in toHexString.
	 */
	public byte[] getBytes()
	{
		return rawBytes;
	}
	public String toHexString()
	{
		String ret="";
		// rawBytes holds at least eight bytes, so bytesToStr always finds a first element.
		ret+=HelperFunctions.bytesToStr(rawBytes);
		return ret;
	}
	@Override
	public String toString()
	{
		String ret="";
		ret+=("Device Type: " + getDeviceType() + "\n");
		ret+=("HW Info: " + getHwInfo() + "\n");
		ret+=("FW Info: " + getFwInfo() + "\n");
		ret+=("Supported Protocol(s):" + "\n");
		// Each of the three low bits marks one supported protocol; several can be listed, and
		// higher bits are ignored.
		if((protocolFlags&0x01) != 0)
		{
			ret+=("   Protocol 2000\n");
		}
		if((protocolFlags&0x02) != 0)
		{
			ret+=("   Protocol 3000\n");
		}
		if((protocolFlags&0x04) != 0)
		{
			ret+=("   Protocol 4.1\n");
		}
		ret+=("ASIC(s):\n");
		//asics stays null when no asic is reported
		if(asics != null)
		{
			for(ASICInfo i:asics)
			{
				ret+=(i.toString()+"\n");
			}
		}
		return ret;
	}
}
