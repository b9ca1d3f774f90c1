/*
 * Pairs an integer result code with a data byte array; both are stored as passed and returned by
 * the getters without copying.
 */
package de.renrator.utils;

public class CommandAnswerInfo
{
	//class members
	private int result;
	private byte data[];
	
	//constructors
	public CommandAnswerInfo(int res, byte[] dat)
	{
		result = res;
		data = dat;
	}
	
	//public methods
	public int getResult(){return result;}
	public byte[] getData(){return data;}
}
