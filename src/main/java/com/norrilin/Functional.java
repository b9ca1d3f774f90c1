/*
 * Static helpers that convert between byte arrays, hex and binary text, 16- and 32-bit integers,
 * and enum constants. Multi-byte values are packed big-endian, high byte first, and hex output
 * uses two uppercase digits per byte. The text parsers throw OpFailedException with PARAMS_EORROR
 * when a digit group fails to parse. hexstr_Short16s chains hex parsing into bytes_Short16s, and
 * shorts_HexStr reuses bytes_Hexstr.
 */
package com.norrilin;

import java.util.ArrayList;
import java.util.List;

public class Functional 
{
    /**Bytes array convert to HexString*/
    public static final String  bytes_Hexstr( byte[] b)
    {
    	 // The zero pad keeps every byte at two digits; e.g. {0x0A, 0xFF} gives "0AFF".
    	 StringBuffer sb=new StringBuffer(b.length);
    	 String sTemp;
    	 for (int i=0;i<b.length;i++ )
    	 {
	    	 sTemp= Integer.toHexString(0xff&b[i]);
	    	 if(sTemp.length()<2)sb.append(0);
	    	 sb.append(sTemp.toUpperCase());
	     }
    	 return sb.toString();
    }
    
    public static final String  bytes_Hexstr( byte[] b,int s,int l)
    {
    	// Converts l bytes starting at index s; returns an empty string when l exceeds the array
    	// length.
    	if(l>b.length) return "";
    	 StringBuffer sb=new StringBuffer(l);
    	 String sTemp;
    	 for (int i=s;i<s+l;i++ )
    	 {
	    	 sTemp= Integer.toHexString(0xff&b[i]);
	    	 if(sTemp.length()<2)sb.append(0);
	    	 sb.append(sTemp.toUpperCase());
	     }
    	 return sb.toString();
    }
    
    /**Shorts arrays converter to HextringData*/
    public static final String shorts_HexStr(short[] picc)
    {
    	// e.g. {0x1234, 0x00AB} becomes bytes 12 34 00 AB and then "123400AB".
    	byte[] tmpc=new byte[2*picc.length];
    	for(int i=0;i<picc.length;i++)
    	{
    		tmpc[2*i]=(byte) ((picc[i])>>8);
    		tmpc[2*i+1]=(byte) ((picc[i])&0xFF);
    	}
    	return bytes_Hexstr(tmpc);
    }
    
    /**string convert to byte[]*/
    public static byte[] hexstr_Bytes(String hexstr) throws ReaderException
    {
    
    	byte[] rst=null;
    	int i=0;
    	if(hexstr.length()%2==0)
    	{
    		rst=new byte[hexstr.length()/2];
    	}
    	else
    		rst=new byte[hexstr.length()/2+1];
    	// An odd-length string gets a trailing '0', so "ABC" yields {0xAB, 0xC0}.
    	if(hexstr.length()%2!=0)
    	{
    		hexstr+="0";	
    	}
    	for(i=0;i<rst.length;i++)
    	{
    		try
    		{
    			rst[i]=(byte) (Integer.parseInt(hexstr.substring(i*2,i*2+2),16));     			
    		}catch(Exception e)
    		{
    			// Any non-hex pair, e.g. "G1", is reported as a parameter error in place of
    			// NumberFormatException.
    			throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Data Format error");
    		}
    		
    	}
    	return rst;
    }
    
    //Convert binary string to byte array
    public static byte[] binarystr_Bytes(String binarystr) throws ReaderException
    {
    	byte[] rst=null;
    	byte b=0;
    	int i,j;
    	// One byte per 8 characters, rounded up; bits fill from the most significant end, so a
    	// short tail is left-aligned: "101" gives 0xA0.
    	rst=new byte[binarystr.length()/8+(binarystr.length()%8==0?0:1)];
    	for(i=0;i<rst.length;i++)
    	{
    		b=0;
    		for(j=0;j<8;j++)
    		{
    			try
    			{
    				if(binarystr.length()>i*8+j)
    				{
	    				b=(byte) (b|(Byte.parseByte(binarystr.substring(i*8+j,i*8+j+1))<<(7-j)));
    				}
    				else
    				{
    					// Stops at the end of the string, leaving the remaining low bits zero.
    					break;
    				}
    					
    			}catch(Exception e)
    			{
    				
    				// A non-digit character turns the NumberFormatException into
    				// OpFailedException.
    				throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Data Format error");
    			}
    			
    		}
    		rst[i]=b;
    	}
    	
    	return rst;
    	
    }
    
    //Convert byte array to Short16 array
    public static short[] bytes_Short16s(byte[] value) throws ReaderException
    {
    	short[] rst;
    	if(value.length%1!=0) throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error Data Format");
    	// Pairs bytes big-endian, and an odd trailing byte is dropped; e.g. {0x12, 0x34, 0x56}
    	// gives {0x1234}.
    	rst=new short[value.length/2];
    	for(short i=0;i<rst.length;i++)
    	{
    		rst[i]=(short) (value[i*2]&0xff);
    		rst[i]<<=8;
    		rst[i]|=(value[i*2+1]&0xff);
    	}
    	return rst;	
    }
    
    ///16进制转换
    public static short bytes_Short16(byte[] value,int i) throws ReaderException
    {
    	short rst;
    	
    	// Reads value[i] as the high byte and value[i+1] as the low byte, so i+1 must be inside
    	// the array.
    	rst=(short) (value[i]&0xff);
    	rst<<=8;
    	rst|=(value[i+1]&0xff);
    	return rst;	
    }
    //Convert HexString To Short16 array
    public static short[] hexstr_Short16s(String hexstr) throws ReaderException
    {
    	
    	byte[] tmpDataf;
    	int i;
    	
    	// Integer division makes an odd trailing hex digit get ignored.
    	tmpDataf = new byte[hexstr.length() / 2];
    	
   		for (i = 0; i < tmpDataf.length; i++)
   		{
   			try
   			{
   				tmpDataf[i] = (byte) (Integer.parseInt(hexstr.substring(i * 2, i * 2 + 2), 16));
   			}catch(Exception e)
   			{
   				throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error Data Format");
   			}
   			
   		}
   		
    	return bytes_Short16s(tmpDataf);
    }
    
    //字节转换为字符串
    public static final String  byte_HexString(byte illegalno)
    {
    	
    	 StringBuffer sb=new StringBuffer(1);
    	 String sTemp;

    	 // e.g. 0x05 gives "05", and -1 gives "FF".
    	 sTemp= Integer.toHexString(0xff&illegalno);
    	 if(sTemp.length()<2)sb.append(0);
    	 sb.append(sTemp.toUpperCase());
    	 
    	 return sb.toString();
    }
    

    //int32转为块字节数组
    public static List<Byte> Int_To_LBytes(int a)
    {
    	List<Byte> lbytes=new ArrayList<Byte>();
    	
    	// The byte cast keeps only the low 8 bits, so the sign-extending shift of a negative value
    	// has no effect; e.g. 0x01020304 gives [1, 2, 3, 4].
    	lbytes.add( (byte) ((a&0xff000000)>>24));
    	lbytes.add((byte) ((a&0xff0000)>>16));
    	lbytes.add((byte) ((a&0xff00)>>8));
    	lbytes.add((byte) (a&0xff));
    	
    	return lbytes;
    }
    
    //int value convert to enum value (by ordinal)
    public static  <T extends Enum<T>> T IntConvertToE(T enumValue[],int ti) throws OpFailedException
    {
    	int i;
		// Searches linearly for the constant whose ordinal equals ti; with a three-constant
		// values() array, ti 2 returns the last constant and ti 3 throws.
		for(i=0;i<enumValue.length;i++)
		{
			if(enumValue[i].ordinal()==ti)
			{
				return enumValue[i];
			}
		}
		throw new OpFailedException(ReaderException.ERROR.PARAMS_EORROR, "Error Data");
    }
    
    //int32转为块字节数组
    public static byte[] Int_To_bytes(int a)
    {
    	// Uses the same big-endian layout as Int_To_LBytes, but returns a primitive array.
    	byte[]rst=new byte[4];
    	
    	rst[0]=(byte) ((a&0xff000000)>>24);
    	rst[1]=(byte) ((a&0xff0000)>>16);
    	rst[2]=(byte) ((a&0xff00)>>8);
    	rst[3]=(byte) (a&0xff);
    	
    	return rst;
    }
    
    public static byte[] short_To_bytes(short a)
    {
    	byte[]rst=new byte[2];
    	
    	// e.g. (short)0xABCD gives {0xAB, 0xCD}.
    	rst[0]=(byte) ((a&0xff00)>>8);
    	rst[1]=(byte) (a&0xff);
    	
    	return rst;
    }
}
