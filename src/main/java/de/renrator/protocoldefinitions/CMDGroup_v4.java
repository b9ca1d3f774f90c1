/*
 * Group selector bytes for the v4 command set; read unsigned they are 16, 48, 80, 112, 208 and
 * 240, each 16 above a multiple of 32, e.g. -48 & 0xFF = 208.
 */
package de.renrator.protocoldefinitions;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public class CMDGroup_v4 
{
	public static final byte SERVICE		= -16;
	public static final byte Reader			= 16;
	public static final byte UHF 			= 48;
	public static final byte HF				= 80;
	public static final byte LEGIC			= 112;
	public static final byte SCRIPT			= -48;

}
