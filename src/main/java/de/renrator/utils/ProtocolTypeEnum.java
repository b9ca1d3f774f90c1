/*
 * Integer protocol codes; GlobalParameters keeps one in mProtocolType, defaulting to
 * Protocol_3000.
 */
package de.renrator.utils;

public class ProtocolTypeEnum
{
	public static final int Protocol_3000 = 3;
	public static final int Protocol_v4 = 4;
	public static final int Protocol_LEGIC = 0x1002;
}
