package de.renrator.utils;

/**
 * Value 1 is not defined here.
 */
public class PortTypeEnum
{
	//all possible port-types
	public static final int Serial = 0;
	public static final int Bluetooth = 2;
}
