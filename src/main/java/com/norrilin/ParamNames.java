/*
 * Collects the string keys that name reader parameters. Most are slash-separated paths under
 * /reader (radio, version, region, antenna, tag read data, gen2, read and gpio). The rest are flat
 * /reader/perma_ keys, comm/ keys with no leading slash, and InitMode_ keys whose value equals the
 * field name. Every field is static and none is final, so any class that can see one may reassign
 * it at runtime, and every later use of that field sees the new string. Fields declared private
 * can only be referenced inside this class.
 */
package com.norrilin;

public class ParamNames {
	public  static  String Reader_Radio_Temperature= "/reader/radio/temperature";
	public  static  String Reader_Version_Software= "/reader/version/software";
	public  static  String Reader_Version_Serial= "/reader/version/serial";
	public  static  String Reader_Version_Hardware= "/reader/version/hardware";
	public  static  String Reader_Version_Model= "/reader/version/model";
	public  static  String Reader_Version_SupportedProtocols= "/reader/version/supportedProtocols";
	public  static  String Reader_Radio_ReadPower= "/reader/radio/readPower";
	public  static  String Reader_Radio_WritePower= "/reader/radio/writePower";
	public  static  String Reader_Radio_PortReadPowerList= "/reader/radio/portReadPowerList"; 
	public  static  String Reader_Radio_PortWritePowerList= "/reader/radio/portWritePowerList";
	public  static  String Reader_Radio_PortPowerList= "/reader/radio/portPowerList";
	/**
	 * The perma_ keys, from here to Reader_Perma_WorkProfile, use a flat /reader/perma_NAME form
	 * instead of nested segments. This gives each one a string distinct from its non-perma
	 * counterpart, for example Reader_Perma_Region_Id versus Reader_Region_Id at
	 * /reader/region/id.
	 */
	public  static	String Reader_Perma_Radio_PortPowerList="/reader/perma_ANTNPOWER";
	public  static  String Reader_Perma_Region_Id= "/reader/perma_REGION";
	public  static  String Reader_Perma_reset= "/reader/perma_RESET";//设置硬件复位
    public  static  String Reader_Perma_Antenna_CheckPort= "/reader/perma_READERCONFIG_checkant";
    public  static  String Reader_Perma_Region_HopTable= "/reader/perma_FRENQENCY";
    public  static  String Reader_Perma_Region_HopTime= "/reader/perma_FRENQENCYtime";//调频时间
    public  static  String Reader_Perma_Gen2_Session= "/reader/perma__PROTOCOL_gen2session";//session
    public  static  String Reader_Perma_Gen2_Target= "/reader/perma_PROTOCOL_gen2target";//Target
    public  static  String Reader_Perma_Gen2_Q= "/reader/perma_PROTOCOL_gen2q";//q值
    public  static  String Reader_Perma_Gen2_Millerm= "/reader/perma_PROTOCOL_gen2Miler";//编码
    public static String Reader_Perma_WorkProfile= "/reader/perma_WORKPROFILE";//工作模式
	
	public  static  String Reader_Ipinfo= "/reader/ipinfo";
	public  static  String Reader_Flash= "/reader/flash";
	
	public  static  String Reader_Region_Id= "/reader/region/id";
	public  static  String Reader_Region_SupportedRegions= "/reader/region/supportedRegions";
	public  static  String Reader_Region_HopTable= "/reader/region/hopTable";
	/**
	 * Private, unlike its neighbours, so code outside this class cannot name this key; the other
	 * private keys below follow the same rule.
	 */
	private  static  String Reader_Region_HopTime= "/reader/region/hopTime";
	public static String Reader_Region_Lbt_Enable="/reader/region/lbt/enable";
	
	public  static  String Reader_Antenna_CheckPort= "/reader/antenna/checkPort";
	public  static  String Reader_Antenna_PortList= "/reader/antenna/portList";
	public static String Reader_Antenna_ConnectedPortList="/reader/antenna/connectedPortList"; 
	private static String Reader_Antenna_TxRxMap="/reader/antenna/txRxMap";
	private static String Reader_Antenna_PortSwithGpos="/reader/antenna/portSwitchGpos";
	private static String Reader_Antenna_SettlingTimeList="/reader/antenna/settlingTimeList";
	
	public  static  String Reader_TagReadData_RecordHighestRssi= "/reader/tagReadData/recordHighestRssi";
	public  static  String Reader_TagReadData_UniqueByAntenna= "/reader/tagReadData/uniqueByAntenna";
	public  static  String Reader_TagReadData_UniqueByData= "/reader/tagReadData/uniqueByData";
	private static String Reader_TagReadData_ReportRssilnDbm="/reader/tagReadData/reportRssiInDbm";
	
	/**
	 * These Gen2 keys cover some of the same settings as perma_ keys above (session, target, Q)
	 * but as different strings, so the two fields of such a pair never compare equal.
	 */
	public  static  String Reader_Gen2_Session= "/reader/gen2/session";
	public  static  String Reader_Gen2_Target= "/reader/gen2/target";
	public  static  String Reader_Gen2_BLF= "/reader/gen2/BLF";
	public  static  String Reader_Gen2_Tari= "/reader/gen2/Tari";
	/**
	 * The only ISO18000-6B key, placed among the Gen2 keys but under its own /reader/iso18000-6b
	 * segment.
	 */
	public  static  String Reader_ISO18000_6B_BLF= "/reader/iso18000-6b/BLF";
	public  static  String Reader_Gen2_TagEncoding= "/reader/gen2/tagEncoding";
	public  static  String Reader_Gen2_Q= "/reader/gen2/q";
	public  static  String Reader_Gen2_AccessPassword= "/reader/gen2/accessPassword";
	public  static  String Reader_Gen2_WriteMode= "/reader/gen2/writeMode";
	
	/**
	 * The timeout and baud rate keys sit directly under /reader rather than in a sub-group.
	 */
	public  static  String Reader_CommandTimeout= "/reader/commandTimeout";
	public  static  String Reader_TransportTimeout= "/reader/transportTimeout";
	public  static  String Reader_BaudRate= "/reader/baudRate";
	
	public  static  String Reader_Read_Plan= "/reader/read/plan";
	public  static  String Reader_Tagop_Antenna= "/reader/tagop/antenna";
	public  static  String Reader_Tagop_Protocol= "/reader/tagop/protocol";
	private static String Reader_Read_AsyncOnTime="/reader/read/asyncOnTime";
	private static String Reader_Read_AsyncOffTime="/reader/read/asyncOffTime";
	public  static  String Reader_Read_Filter= "/reader/read/filter";
	
	/**
	 * The comm/ keys have no leading slash and no /reader segment, so none of them starts with the
	 * /reader prefix shared by the path keys above.
	 */
	public  static  String Communication_module= "comm/module";
	public  static  String Communication_Hardware= "comm/hardware";
	public  static  String Communication_mode= "comm/mode";
	public  static  String Communication_Gpioctrants= "comm/gpioctrants";
	public  static  String Communication_isGpioCtrant= "comm/isgpiocrtant";
	public  static  String Communication_update= "comm/update";
	
	private static String Reader_UserMode="/reader/userMode";
	
	
	public  static  String Reader_Gpio_OutputList= "/reader/gpio/outputList";
	public  static  String Reader_Gpio_InputList= "/reader/gpio/inputList";
	
	/**
	 * This value follows neither the path form nor the InitMode_ form; use the string exactly as
	 * written.
	 */
	public  static String Reader_Radio_Power_On="Powneron";
	
	/**
	 * Reader_PowerMode sits directly under /reader, while the three keys after it are under
	 * /reader/radio.
	 */
	public static String Reader_PowerMode="/reader/powerMode";
	public static String Reader_Radio_PowerMax="/reader/radio/powerMax";
	public static String Reader_Radio_PowerMin="/reader/radio/powerMin";
	public static String Reader_Radio_EnablePowerSave="/reader/radio/enablePowerSave";
	
	
	/**
	 * Each InitMode_ key's value is identical to its field name, so the string alone tells which
	 * field produced it; a new key keeps that rule only if both are spelled the same.
	 */
	public static String InitMode_APP_SIGN="InitMode_APP_SIGN";
	public static String InitMode_READ_MODE="InitMode_READ_MODE";
	public static String InitMode_WORK_MODE="InitMode_WORK_MODE";
	public static String InitMode_RFU="InitMode_RFU";
	public static String InitMode_RFU2="InitMode_RFU2";
	public static String InitMode_Q_VALUE="InitMode_Q_VALUE";
	public static String InitMode_SESSION="InitMode_SESSION";
	public static String InitMode_READ_BANK="InitMode_READ_BANK";
	public static String InitMode_READ_ADDRESS="InitMode_READ_ADDRESS";
	public static String InitMode_READ_LENGTH="InitMode_READ_LENGTH";
	public static String InitMode_SELECT_OPTION="InitMode_SELECT_OPTION";
	public static String InitMode_SELECT_FILTER_DATA="InitMode_SELECT_FILTER_DATA";
	public static String InitMode_TARGET="InitMode_TARGET";
	public static String InitMode_REGION="InitMode_REGION";
	public static String InitMode_POWER="InitMode_POWER";
	public static String InitMode_SENDTIME="InitMode_SENDTIME";
	public static String InitMode_HIGH_RSSI="InitMode_HIGH_RSSI";
	public static String InitMode_FREQUENCY="InitMode_FREQUENCY";
	public static String InitMode_SELECT_ADDRESS="InitMode_SELECT_ADDRESS";
	public static String InitMode_SELECT_LENGTH="InitMode_SELECT_LENGTH";
	public static String InitMode_TIMEOUT="InitMode_TIMEOUT";
	public static String InitMode_XBCUSTOM="InitMode_XBCUSTOM";
	public static String InitMode_READ_PASSWORD="InitMode_READ_PASSWORD";
	public static String InitMode_BLUE_NAME="InitMode_BLUE_NAME";
	
}
