/*
 * Each constant is one distinct bit, so groups combine with bitwise OR, as GlobalParameters does
 * for its default mSystemMask.
 */
package de.renrator.utils;

public class SystemMaskEnum
{
	//groups for limiting reader on specific system(s)
	public final static int GROUP_ISO15693_TRANSP   = 0x10000000;
	public final static int GROUP_LEGIC_FS          = 0x40000000;
	/**
	 * None of these sets bit 31, so widening them into the long mSystemMask adds no sign bits.
	 */
	public final static int GROUP_ISO15693  = 0x00000001;
	public final static int GROUP_IID_L     = 0x00000002;
	public final static int GROUP_IID_D     = 0x00000004;
	public final static int GROUP_IID_G     = 0x00000008;
	public final static int GROUP_64BITRO   = 0x00000010;
	public final static int GROUP_ICODEUID  = 0x00000020;
	public final static int GROUP_LEGIC_UID = 0x00000040;
	public final static int GROUP_ICODE1    = 0x00000080;
	public final static int GROUP_ISO14443A = 0x00000100;
	public final static int GROUP_PICOTAG   = 0x00000200;
	public final static int GROUP_IIDP      = 0x00000400;
	public final static int GROUP_ISO14443B = 0x00000800;
}
