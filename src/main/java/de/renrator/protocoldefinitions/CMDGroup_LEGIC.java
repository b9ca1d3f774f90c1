/*
 * Holds one-byte command codes for the LEGIC command set, mostly small positive values from 0 to
 * 36 with 50 and 51 above them and three negatives. Constants are not listed in numeric order, but
 * no two share a value. APPL_STATE is 0, so a zero byte is a valid code here and cannot stand for
 * no command.
 */
package de.renrator.protocoldefinitions;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public class CMDGroup_LEGIC 
{
	public static final byte SEARCH_SEGMENT 	= 3; 
	public static final byte WRITE				= 4; 
	public static final byte READ				= 5; 
	public static final byte MAKE_CRC			= 6;
	public static final byte CHECK_CRC			= 7;
	public static final byte ENVELOPE			= 8; 
	public static final byte GET_IDB			= 10; 
	public static final byte SET_PORT			= 11; 
	public static final byte GET_PORT			= 12; 
	public static final byte SET_BUZZER			= 13; 
	public static final byte ADD_MASTER_DATA	= 15; 
	public static final byte GET_MASTER_DATA	= 16; 
	public static final byte READ_AMp_DATA		= 18; 
	public static final byte WRITE_AMp_DATA		= 19; 
	public static final byte ADD_SEGMENT		= 21; 
	public static final byte REMOVE_SEGMENT		= 22; 
	/**
	 * Out of sequence: 14 belongs between SET_BUZZER 13 and ADD_MASTER_DATA 15.
	 */
	public static final byte SET_MASTER_DATA_TIMEOUT = 14; 
	public static final byte SET_IDB			= 9;
	public static final byte SEARCH_TXP			= 1;
	public static final byte APPL_STATE			= 0;
	public static final byte SELECT_TXP			= 2;
	public static final byte CLEAR_MASTER_DATA	= 17; 
	public static final byte GET_INFO			= 20; 
	public static final byte WRITE_DCF			= 31; 
	public static final byte SET_USER_KEY		= 26; 
	public static final byte GET_USER_KEY		= 27; 
	public static final byte SELECT_USER_KEY	= 28; 
	public static final byte CONFIG_TXP			= 29; 
	public static final byte READ_DCF			= 30; 
	public static final byte SWITCH_FS			= 34; 
	public static final byte AUTHENTICATE_TXP	= 32; 
	public static final byte ENVELOPE_2			= 33; 
	public static final byte MIFARE				= 35; 
	public static final byte LEGIC_CASH			= 36; 
	public static final byte SEARCH_TXP_2		= 23; 
	public static final byte SELECT_TXP_2		= 24;
	/**
	 * The negatives are 240, 241 and 242 unsigned (-16 & 0xFF = 240); -16 is also
	 * CMDGroup_3000.SendTest and CMDGroup_v4.SERVICE, so a code only has meaning together with its
	 * group.
	 */
	public static final byte AUTH_A				= -16;
	public static final byte AUTH_B				= -15;
	public static final byte ENCRYPTED			= -14;
	public static final byte SEARCH_SEGMENT_2 	= 25;
	public static final byte SEND_NDEF_MESSAGE 	= 50; 
	public static final byte POLL_NDEF_MESSAGE	= 51; 
}
