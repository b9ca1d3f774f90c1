/*
 * Parses a reader-ID response of at least eight bytes into a numeric reader ID, hardware and
 * firmware version bytes and a flag byte, keeping the raw array. The ID is little-endian and two
 * or three bytes wide depending on the flag byte. The getters and toString print the versions as
 * two-digit uppercase hex pairs.
 */
package de.renrator.utils;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;

public class ReaderIDInfo
{
	private byte[] rawBytes;
	private int readerId;
	private byte hwVersionMajor,hwVersionMinor;
	private byte fwVersionMajor,fwVersionMinor;
	private byte idFlags;
	
	public ReaderIDInfo(byte[] readerId_info) throws MssException
	{
		//check given data
		if(readerId_info.length < 8)throw new CommunicationException();
		//save raw-data
		rawBytes = readerId_info;
		//read reader-id
		readerId=0;
		hwVersionMajor = readerId_info[3];
		hwVersionMinor = readerId_info[4];
		fwVersionMajor = readerId_info[5];
		fwVersionMinor = readerId_info[6];
		idFlags = readerId_info[7];
		// When the top two flag bits are 10, bytes 0 to 2 form a 24-bit ID; otherwise only bytes 0
		// and 1 count, so bytes 34 12 56 give 0x561234 or 0x1234.
		if((idFlags&0xc0) == 0x80)
		{
			// Masking with 0xff keeps each signed byte in 0 to 255 before shifting, so the ID is
			// never negative.
			readerId+=(readerId_info[0]&0x000000ff);
			readerId+=((readerId_info[1]&0x000000ff)<<8);
			readerId+=((readerId_info[2]&0x000000ff)<<16);
		}
		else
		{
			readerId+=(readerId_info[0]&0x000000ff);
			readerId+=((readerId_info[1]&0x000000ff)<<8);
		}
	}
	
	public int getReaderID()
	{
		return readerId;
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
		return ret;
	}
	/**
	 * Returns the constructor's own array, not a copy.
	 */
	public byte[] getBytes()
	{
		return rawBytes;
	}
	public String toHexString()
	{
		String ret="";
		ret+=HelperFunctions.bytesToStr(rawBytes);
		return ret;
	}
	@Override
	public String toString()
	{
		String ret="";
		ret+=("ReaderID: " + readerId + "\n");
		ret+=("HW Info: " + getHwInfo() + "\n");
		ret+=("FW Info: " + getFwInfo());
		return ret;
	}
}
