/*
 * Interface-type codes are frequency numbers; GlobalParameters defaults to HF.
 */
package de.renrator.utils;

public class InterfaceTypeEnum
{
	//all possible interface-types
	public static final int LF = 125;
	public static final int HF = 1356;
	public static final int UHF = 868;
}
