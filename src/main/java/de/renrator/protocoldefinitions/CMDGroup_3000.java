/*
 * Holds one-byte command codes for the command set kept apart from v4. They are grouped by tag
 * family (ISO15693, MIFARE, PICO, LEGIC and the iID variants) and by reader functions such as
 * EEPROM access and auto-off. Java bytes are signed, so codes from 128 to 255 appear as negatives:
 * -56 is 200 (0xC8) once masked with & 0xFF. No two constants here share a value, so a code picks
 * out one command within this class.
 */
package de.renrator.protocoldefinitions;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public class CMDGroup_3000 
{
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- P22x0 commands 
	//--- (not existing on v4) 
	//---
	//---------------------------------------------------------------------------------------------------------------

	public static final byte ISO15693_UID		= 32;
	/**
	 * The addressed forms sit a few steps above the plain ones: WriteBlock 97 becomes 101 and
	 * ReadBlock 65 becomes 67.
	 */
	public static final byte ISO15693_WriteBlock	= 97;	
	public static final byte ISO15693_LockBlock	= 98;
	public static final byte ISO15693_ReadBlock	= 65;
	public static final byte ISO15693_WriteBlockAddressed = 101;
	public static final byte ISO15693_ReadBlockAddressed = 67;
	public static final byte ISO15693_Transparent= 126;
	public static final byte Transparent_RC663	= 125;
	
	public static final byte MIFARE_ReadUID		= -56;
	/**
	 * Read and write codes are neighbours here: MIFARE read -55 (0xC9) and write -54 (0xCA), PICO
	 * read -73 and write -74.
	 */
	public static final byte MIFARE_ReadBlock	= -55;
	public static final byte MIFARE_WriteBlock	= -54;
	public static final byte PICO_ReadUID		= -79;
	public static final byte PICO_ReadBlock8	= -73;
	public static final byte PICO_WriteBlock8 	= -74;
	public static final byte LEGIC_ReadUID		= 113;

	//--- iID Black
	public static final byte iID_K_Activate		= -52;
	public static final byte iID_K_ReadUID		= -53;
	/**
	 * In the iID groups each write code is its read code minus one, e.g. ReadBlock32 -47 (0xD1)
	 * and WriteBlock32 -48 (0xD0), or ReadBlock16 -109 and WriteBlock16 -110.
	 */
	public static final byte iID_K_ReadBlock32	= -47;
	public static final byte iID_K_WriteBlock32	= -48;
	public static final byte iID_K_SetActiveZone 	= -51;
	
	//--- iID Green
	public static final byte iID_G_ReadROC		= -112;
	public static final byte iID_G_ReadBlock16	= -109;
	public static final byte iID_G_WriteBlock16	= -110;
	public static final byte iID_G_SetLockBit	= -108;
	
	//--- iID Logistic
	public static final byte iID_L_ReadROC		= -95;
	public static final byte iID_L_ReadBlock	= -93;
	public static final byte iID_L_WriteBlock	= -94;
	public static final byte iID_L_ReadBlock16	= -45;
	public static final byte iID_L_WriteBlock16	= -46;
	public static final byte iID_L_ReadBlock64	= -33;
	public static final byte iID_L_WriteBlock64	= -34;
	public static final byte iID_L_ReadBlock128	= -37;
	public static final byte iID_L_WriteBlock128= -38;
	public static final byte iID_L_ReadIn2		= -41;
	public static final byte iID_L_SetOut2		= -42;
	public static final byte iID_L_GetSensor 	= -67;
	
	//--- iID Logistic security
	public static final byte iID_L_WriteConfig	= -88;
	public static final byte iID_L_SetProtection= -86;
	public static final byte iID_L_SendProtectCode = -89;
	public static final byte iID_L_ProgProtectCode = -90;	
	
	//--- iID Nova
	public static final byte iID_N_ReadROC		= -116;
	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- P2000 and rfidea commands
	//--- (not existing on v4) 
	//---
	//---------------------------------------------------------------------------------------------------------------

	public static final byte ReadEEPROM			= -6;
	/**
	 * The EEPROM codes keep the write-is-read-minus-one pattern: -6 (0xFA) and -7 (0xF9), with the
	 * _Ext pair at -29 and -30.
	 */
	public static final byte WriteEEPROM		= -7;
	public static final byte ReadEEPROM_Ext		= -29;
	public static final byte WriteEEPROM_Ext	= -30;

	public static final byte ReadReaderID		= -10;
	public static final byte SetAutoOff			= -11;
	public static final byte Restart			= -8;
	public static final byte LoadKey			= 24;
	public static final byte LedControl			= -12;
	public static final byte SearchOff			= -14;
	public static final byte SearchOn			= -15;
	public static final byte SendTest			= -16;
	public static final byte SetRFID			= -5;	
	public static final byte SleepOn			= -13;
	/**
	 * LoadKey 24, SetOption 33 and GetReaderID 23 are the positive codes in this block;
	 * GetReaderID 23 is a separate code from ReadReaderID -10.
	 */
	public static final byte SetOption			= 33;
	public static final byte GetReaderID        = 23;
}
