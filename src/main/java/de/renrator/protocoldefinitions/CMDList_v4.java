/*
 * Lists the v4 commands as two-byte arrays, each a command code followed by DEFAULT (-1, 0xFF
 * unsigned). Codes repeat across sections: 16 is Reader_GetReaderInformation, UHF_ReadEPC, HF
 * none, LEGIC_UID, Script_GetTrigger and Service_Reader, so a code only names a command together
 * with a group byte from CMDGroup_v4. Within most sections codes rise in steps of two. final fixes
 * only each array reference, so the elements are shared by every user of a constant.
 */
package de.renrator.protocoldefinitions;

// --------------------------------------------------------------------------------------------------------------------
// --- File implementation ---
// --------------------------------------------------------------------------------------------------------------------

public class CMDList_v4 
{
	//--- Common definitions
	public static final byte DEFAULT 					= -1;

	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- Reader commands 
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] Reader_GetReaderInformation 	= {(byte)16, DEFAULT};
	/**
	 * Reader codes run from 16 to 64 by two: Baudrate 18 is GetReaderInformation 16 plus 2, and
	 * AutoOffUHF ends the run at 64.
	 */
	public static final byte[] Reader_Baudrate 				= {(byte)18, DEFAULT};
	public static final byte[] Reader_RFState 				= {(byte)20, DEFAULT};
	public static final byte[] Reader_Power 				= {(byte)22, DEFAULT};
	public static final byte[] Reader_RFFrequency 			= {(byte)24, DEFAULT};
	public static final byte[] Reader_Q 					= {(byte)26, DEFAULT};
	public static final byte[] Reader_AutoHop 				= {(byte)28, DEFAULT};
	/**
	 * 29 is the one odd Reader code, between AutoHop 28 and FilterProfile 30, so the step-of-two
	 * pattern cannot be used to derive it.
	 */
	public static final byte[] Reader_HoppingStep 			= {(byte)29, DEFAULT};
	public static final byte[] Reader_FilterProfile 		= {(byte)30, DEFAULT};
	public static final byte[] Reader_OptionFlag 			= {(byte)32, DEFAULT};
	public static final byte[] Reader_Antenna 				= {(byte)34, DEFAULT};
	public static final byte[] Reader_ConfigEEPROM 			= {(byte)36, DEFAULT};
	public static final byte[] Reader_SoftReset 			= {(byte)38, DEFAULT};
	public static final byte[] Reader_GetHardwareInformation = {(byte)40, DEFAULT};
	public static final byte[] Reader_DeviceOff 			= {(byte)42, DEFAULT};
	public static final byte[] Reader_DataMemory 			= {(byte)44, DEFAULT};
	public static final byte[] Reader_Output 				= {(byte)46, DEFAULT};
	public static final byte[] Reader_Buzzer 				= {(byte)48, DEFAULT};
	public static final byte[] Reader_LED 					= {(byte)50, DEFAULT};
	public static final byte[] Reader_Display 				= {(byte)52, DEFAULT};
	public static final byte[] Reader_TimeDate 				= {(byte)54, DEFAULT};
	public static final byte[] Reader_StopScript 			= {(byte)56, DEFAULT};
	public static final byte[] Reader_Bluetooth 			= {(byte)58, DEFAULT};
	public static final byte[] Reader_Battery 				= {(byte)60, DEFAULT};
	public static final byte[] Reader_GetTrigger	 		= {(byte)62, DEFAULT};
	public static final byte[] Reader_AutoOffUHF	 		= {(byte)64, DEFAULT};
	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- UHF commands
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] UHF_ReadEPC 					= {(byte)16, DEFAULT};
	/**
	 * UHF codes step by two from 16 to 30, then the custom and temperature commands jump to the
	 * upper half of the byte range.
	 */
	public static final byte[] UHF_ReadWords 				= {(byte)18, DEFAULT};
	public static final byte[] UHF_WriteWord 				= {(byte)20, DEFAULT};
	public static final byte[] UHF_Kill 					= {(byte)22, DEFAULT};
	public static final byte[] UHF_Lock 					= {(byte)24, DEFAULT};
	public static final byte[] UHF_Access 					= {(byte)26, DEFAULT};
	public static final byte[] UHF_BlockWrite 				= {(byte)28, DEFAULT};
	public static final byte[] UHF_BlockErase 				= {(byte)30, DEFAULT};
	/**
	 * -48 is 208 (0xD0) unsigned, ExtDirectCustom -46 is 210 and ReadTemperature -80 is 176;
	 * LEGIC_Transparent and CMDGroup_v4.SCRIPT carry the same -48 byte.
	 */
	public static final byte[] UHF_DirectCustom				= {(byte)-48, DEFAULT};
	public static final byte[] UHF_ExtDirectCustom			= {(byte)-46, DEFAULT};
	public static final byte[] UHF_ReadTemperature			= {(byte)-80, DEFAULT};

	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- HF ISO15693 & iID commands
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] HF_ISO15693_UID 				= {(byte)32, DEFAULT};
	/**
	 * The high hex digit separates HF families: 0x2_ for UIDs (32 to 38), 0x3_ for ROC reads (48,
	 * 50), 0x4_ for ISO15693 blocks (64 to 70), 0x5_ for iID G (80 to 88) and 0x6_ for iID L (96
	 * to 108).
	 */
	public static final byte[] HF_iID_G_UID 				= {(byte)34, DEFAULT};
	public static final byte[] HF_ISO14443A_UID 			= {(byte)36, DEFAULT};
	public static final byte[] HF_ISO14443B_UID 			= {(byte)38, DEFAULT};
	public static final byte[] HF_iID_L_ROC 				= {(byte)48, DEFAULT};
	public static final byte[] HF_iID_G_ROC 				= {(byte)50, DEFAULT};
	/**
	 * These v4 ISO15693 codes differ from the CMDGroup_3000 ones, e.g. WriteBlock is 64 here and
	 * 97 there, so a code from one set does not carry over to the other.
	 */
	public static final byte[] HF_ISO15693_WriteBlock 		= {(byte)64, DEFAULT};
	public static final byte[] HF_ISO15693_ReadBlock		= {(byte)66, DEFAULT};
	public static final byte[] HF_ISO15693_LockBlock		= {(byte)68, DEFAULT};
	public static final byte[] HF_ISO15693_Transparent		= {(byte)70, DEFAULT};
	public static final byte[] HF_iID_G_ReadBlock 			= {(byte)80, DEFAULT};
	public static final byte[] HF_iID_G_WriteBlock 			= {(byte)82, DEFAULT};
	public static final byte[] HF_iID_G_ReadBlock16 		= {(byte)84, DEFAULT};
	public static final byte[] HF_iID_G_WriteBlock16 		= {(byte)86, DEFAULT};
	public static final byte[] HF_iID_G_SetLockBit 			= {(byte)88, DEFAULT};
	public static final byte[] HF_iID_L_ReadBlock 			= {(byte)96, DEFAULT};
	public static final byte[] HF_iID_L_WriteBlock 			= {(byte)98, DEFAULT};
	public static final byte[] HF_iID_L_WriteConfig 		= {(byte)100, DEFAULT};
	/**
	 * The I2C block pair (102, 104) and raw I2C pair (106, 108) continue the step of two after
	 * WriteConfig 100.
	 */
	public static final byte[] HF_iID_L_ReadBlockI2C		= {(byte)102, DEFAULT};	
	public static final byte[] HF_iID_L_WriteBlockI2C 		= {(byte)104, DEFAULT};	
	public static final byte[] HF_iID_L_ReadI2C				= {(byte)106, DEFAULT};
	public static final byte[] HF_iID_L_WriteI2C	 		= {(byte)108, DEFAULT};
	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- LEGIC commands
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] LEGIC_UID 					= {(byte)16, DEFAULT};
	/**
	 * LEGIC has only two v4 entries: the UID read shares 16 with other sections and Transparent
	 * shares -48 (208) with UHF_DirectCustom.
	 */
	public static final byte[] LEGIC_Transparent 			= {(byte)-48, DEFAULT};
	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- Script commands
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] Script_GetTrigger			= {(byte)16, DEFAULT};
	/**
	 * Script codes step by two from 16 to 40 with no gaps, thirteen entries in all.
	 */
	public static final byte[] Script_Wait					= {(byte)18, DEFAULT};
	public static final byte[] Script_Sleep					= {(byte)20, DEFAULT};
	public static final byte[] Script_Branch				= {(byte)22, DEFAULT};
	public static final byte[] Script_IfBranch				= {(byte)24, DEFAULT};
	public static final byte[] Script_SetWorkingRegister	= {(byte)26, DEFAULT};
	public static final byte[] Script_ModifyWorkingRegister	= {(byte)28, DEFAULT};
	public static final byte[] Script_HostOutput			= {(byte)30, DEFAULT};
	public static final byte[] Script_HostIntput			= {(byte)32, DEFAULT};
	public static final byte[] Script_ExecuteHostInput		= {(byte)34, DEFAULT};
	public static final byte[] Script_DisplayMenu			= {(byte)36, DEFAULT};
	public static final byte[] Script_SetSelectedMenuIndex	= {(byte)38, DEFAULT};
	public static final byte[] Script_WriteMPC				= {(byte)40, DEFAULT};

	
	//---------------------------------------------------------------------------------------------------------------
	//---
	//--- Service commands 
	//---
	//---------------------------------------------------------------------------------------------------------------
	public static final byte[] Service_Reader 				= {(byte)16, DEFAULT};
	/**
	 * Service codes 16, 48 and 80 match the CMDGroup_v4 values of Reader, UHF and HF.
	 */
	public static final byte[] Service_AS3993 				= {(byte)48, DEFAULT};
	public static final byte[] Service_CLRC663 				= {(byte)80, DEFAULT};

}
