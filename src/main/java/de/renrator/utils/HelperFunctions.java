/*
 * Provides static byte-array helpers for hex formatting, content comparison and byte-order
 * reversal, used by the info and tag classes.
 */
package de.renrator.utils;

public class HelperFunctions
{
	public static String bytesToStr(byte[] bytes)
	{
        String ret="";
        // Element 0 is read unguarded, so an empty array throws; each byte becomes two uppercase
        // hex digits joined by spaces, e.g. {0x01, (byte)0xAB} gives "01 AB".
        ret+=Integer.toString((bytes[0]&0xff) + 0x100, 16).substring(1).toUpperCase();
        for(int i=1; i<bytes.length; i++)
        {
            ret+=(" " + Integer.toString((bytes[i]&0xff) + 0x100, 16).substring(1).toUpperCase());
        }
        return ret;
	}
	public static boolean compareBytes(byte[] b1, byte[] b2)
	{
		// Null on either side counts as unequal, even when both are null.
		if(b1 == null)return false;
		if(b2 == null)return false;
		if(b1.length != b2.length)return false;
		for(int i=0; i<b1.length; i++)
		{
			if(b1[i] != b2[i])return false;
		}
		return true;
	}
	public static byte[] getInverted(byte[] bytes)
	{
		byte[] ret = new byte[bytes.length];
		for(int i=0; i<bytes.length; i++)
		{
			// Fills a new array from its end, e.g. {1,2,3} becomes {3,2,1}; the input is left
			// unchanged.
			ret[ret.length-1-i] = bytes[i];
		}
		return ret;
	}
}
