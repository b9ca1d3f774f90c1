package de.renrator.utils;

//global default parameters
public class GlobalParameters
{
	//serial-parameters
	public static int mBaudrate = 57600;                  //default baudrate
	/**
	 * Mutable static defaults shared by every user of the library; changing one affects all later
	 * calls.
	 */
	public static String mPortName = "PEN";               //default port name
	//timing-parameters
	public static int mFunctionsTimeout = 500;            //default functions timeout
	public static int mBtConnectRetries = 3;              //number of retries for connecting via bluetooth
	//bluetooth parameters
	public static BtSocketTypesEnum mBtSocketType = BtSocketTypesEnum.AUTO;
	//system-parameters
	public static int mProtocolType = ProtocolTypeEnum.Protocol_3000;
	public static int mInterfaceType = InterfaceTypeEnum.HF;
	/**
	 * No initializer, so this starts at 0, which TagParameters treats as an unknown tag.
	 */
	public static int mTagType;
	/**
	 * GROUP_64BITRO and GROUP_PICOTAG are left out of the default mask.
	 */
	public static long mSystemMask = SystemMaskEnum.GROUP_ISO15693|SystemMaskEnum.GROUP_IID_L|
			SystemMaskEnum.GROUP_IID_D|SystemMaskEnum.GROUP_IID_G|SystemMaskEnum.GROUP_ICODEUID|
			SystemMaskEnum.GROUP_LEGIC_UID|SystemMaskEnum.GROUP_ICODE1|SystemMaskEnum.GROUP_ISO14443A|
			SystemMaskEnum.GROUP_IIDP|SystemMaskEnum.GROUP_ISO14443B;
	//data-parameters
	public static int mPage = 3;
	//custom-functions
	public static boolean mMyD_CustomMode = false;        //if true, all my-D ISO are read as my-D custom
	
}
