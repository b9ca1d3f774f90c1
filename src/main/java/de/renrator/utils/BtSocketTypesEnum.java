/*
 * Names the Bluetooth socket kinds; GlobalParameters defaults to AUTO.
 */
package de.renrator.utils;

public enum BtSocketTypesEnum
{
	AUTO,
	APIsec,
	APIinsec,
	ReflSec,
	ReflInsec
}
