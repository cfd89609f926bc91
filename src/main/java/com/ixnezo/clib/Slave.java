/*
 * Holds the type codes and the state of one sub-device, and offers two helpers built on that
 * state. The static int constants form several numbering groups: main device types, subtype codes
 * listed under a main type, RF extension types and RF device ranges. Values such as 0x0001 repeat
 * across these groups, so a code only identifies a device together with the group it was read
 * from. The public instance fields are never written by the code here. getLastImgPath works only
 * from its arguments and the file system, while isOffline reads the status field inherited from
 * Obj.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.FileUtils;

/**
 * Inherits the status field from Obj, which isOffline reads; every other per-device value lives in
 * the public fields below.
 */
public class Slave extends Obj {
	
	/*
	* 子设备类型定义
	*/
	public static final int ETYPE_IJ_MAIN			= 0x0001;					//main as slave obj
	/**
	 * IJ_EXTTYPE_UNKOWN, IJ_SUBTYPE_UNKOWN and ETYPE_IJ_MAX all equal 0x00FF, the largest one-byte
	 * value, so the unknown marker sits at the top of the one-byte type range.
	 */
	public static final int IJ_EXTTYPE_UNKOWN = 0x00FF;//ij subtype
	public static final int IJ_SUBTYPE_UNKOWN = 0x00FF;//ij subtype
	public static final int ETYPE_IJ_MAX 		= 0x00FF;
	/**
	 * These main-type codes start at 0x1000 and step by 0x1000, so they lie above the 0x00FF cap
	 * and can never equal any one-byte code from 0x0000 to 0x00FF.
	 */
	public static final int IJ_MAINTYE_SCAN	= 0x1000;
	public static final int IJ_MAINTYE_UNKONWN= 0x2000;
	public static final int IJ_MAINTYE_IA		= 0x3000;
	public static final int IJ_CHIFFO 		= 0x001F;
	public static final int IJ_001			= 0x0001;
	public static final int IJ_002			= 0x0002;
	/**
	 * 按键开关
	 */
	public static final int IJ_003			= 0x0003;
	public static final int IJ_006			= 0x0006;
	public static final int IJ_007			= 0x0000;
	public static final int IJ_TL_TEMP        = 0x0050;
	/**
	 * 空调
	 */
	public static final int IJ_AIRCONDITION	= 0x0030;
	public static final int IJ_TMC_JNB		= 0x0018;
	public static final int IJ_AIRHEATER      = 0x0032;
	public static final int IJ_AIRCLEANER     = 0x0033;
	public static final int IJ_ELECTRICFAN    = 0x0034;
	public static final int IJ_HTC_HP			= 0x001C;
	public static final int IJ_ZH_CURTAIN = 0x0065;
	public static final int IJ_PDC_JCX		= 0x001B;
	public static final int IJ_TMC_YL			= 0x0019;
	/**
	 * IJ_001E holds 0x0001, the same value as IJ_001, so a test against either constant matches
	 * the same devices.
	 */
	public static final int IJ_001E			= 0x0001;
	public static final int IJ_FANSBOX        = 0x000A;
	
	public static final int IJ_008			= 0x0008;
	public static final int IJ_803			= 0x0037;
	public static final int IJ_807			= 0x0009;
	/**
	 * 单色灯
	 */
	public static final int IJ_101			= 0x0015;
	public static final int IJ_101_OEM = 0x0055;
	/**
	 * rgb灯
	 */
	public static final int IJ_102			= 0x0016;

	public static final int IJ_BATHHEATER_AUPU = 0x0035;
	/*
	* IJ_808 底下的子类型 
	*/
	public static final int ETYPE_IJ_808_HOUSE = 		    0x0001;	/*新家用版h1,h2,h3,h4*/
	/**
	 * Subtype codes here are declared out of numeric order, and 0x0001 and 0x0002 recur in the
	 * IJ_101, IJ_003 and IJ_QP_POT groups below, so a subtype value must be read alongside its
	 * main type.
	 */
	public static final int ETYPE_IJ_808_H_ENH_16A_NO_INPUT = 		    0x000B;	/*新家用版8路led灯*/
	public static final int ETYPE_IJ_808_H_ENH_16A = 	    0x0007;	/*新家用版16A 16路led灯*/
	public static final int ETYPE_IJ_808_CN2_0 = 0x0008;
	public static final int ETYPE_IJ_808_BUSINESS = 	0x0002;	/*新商业版b1 */
	public static final int ETYPE_IJ_808_H_WX_10A =	0x0003; /*新家用微信版h2*/
	public static final int ETYPE_IJ_808_B_10A = 		0x0004;	/*新商业版 b2, b3灯*/
	public static final int ETYPE_IJ_808_H_GALA_10A = 0x0005; /*家用版h2*/
	public static final int ETYPE_IJ_808_H_GALA_16A = 0x0006; /*家用版16A*/
	public static final int ETYPE_IJ_808_ITL = 0x0009; /*自动化商业开关面板*/

	/*
	* IJ_101 底下的子类型
	*/
	public static final int ETYPE_IJ_101_QL = 			0x0001;	/*单色灯*/
	/**
	 * ETYPE_IJ_101_EB has the same value as ETYPE_IJ_101_QL, so the two names cannot be told apart
	 * by value.
	 */
	public static final int ETYPE_IJ_101_EB = 			0x0001;
	public static final int ETYPE_IJ_101_SA = 		    0x0002;	/*灯 */
	public static final int ETYPE_IJ_101_3=	            0x0003; /*灯*/
	public static final int ETYPE_IJ_101_7 = 			    0x0007;	/*自定义宏的灯*/
	public static final int ETYPE_IJ_101_8 = 			    0x0008;	/*自定义宏的灯，但是只有一种强度的调节*/
	public static final int ETYPE_IJ_101_9 =

			0x0009;

	/*
	* IJ_003 底下的子类型
	*/
	public static final int ETYPE_IJ_003_HS = 0x0001;
	public static final int ETYPE_IJ_003_C2 = 0x0002;
	public static final int ETYPE_IJ_003_C3 = 0x0003;

	public static final int IJ_CZWK=0x0054;
	public static final int IJ_LEDE=0x001A;

	public static final int IJ_HXPBJ=0x0051;
	public static final int IJ_QPCP=0x0052;

	/**
	 * 全屋采集
	 */
	public static final int IJ_RFGW=0x001E;

	public static final int IJ_QP_POT = 0x0053;

	/*
	* IJ_QP_POT 底下的子类型
	*/
	public static final int ETYPE_IJ_QP_POT = 0x0001;
	public static final int ETYPE_IJ_QP_PBJ = 0x0002;

	/**
	 * 蓝牙智能门锁
	 */
	public static final int IJ_OPT = 0x0020;

	public static final int IJ_VIRTUAL_DEV=0x00EF;			//主设备的虚拟子设备类型

	/**
	 * Marked deprecated, so every use of these two codes compiles with a warning.
	 */
	@Deprecated
	public static final int IJ_HUTLON_1 = 0x98;
	@Deprecated
	public static final int IJ_HUTLON_2 = 0x99;

	public static final int IJ_THERMOTAT=0x60;

	public static final int IJ_808=0x0010;
	public static final int intETYPE_IJ_813_HK = 0x0001;	//香港家用版
	public static final int ETYPE_IJ_SBT_THER=0x0004;

	/**
	 * RF extension codes are written in decimal and are not consecutive, so a range check cannot
	 * stand in for a list of these values.
	 */
	public static final int RF_EXT_TYPE_KTCZ = 48;		/*空调插座*/
	public static final int RF_EXT_TYPE_GAS = 50;		/*燃气计*/
	public static final int RF_EXT_TYPE_QSJC = 51;		/*起身检测*/
	public static final int RF_EXT_TYPE_DWYKQ = 52;		/*电位器可调*/
	public static final int RF_EXT_TYPE_DWYKQ_HEF = 72;
	public static final int RF_EXT_TYPE_DWYSTGQ = 77;
	public static final int RF_EXT_TYPE_HEATING_VALVE = 53;	//暖气开关智能网关子设备
	public static final int RF_EXT_TYPE_HMCO = 54;		/*一氧化碳检测仪*/
	public static final int RF_EXT_TYPE_HMYW = 56;		//环境预警器
	public static final int RF_EXT_TYPE_HMQJ = 57;		//气浸检测器

	public static final int RF_EXT_TYPE_V2_MAGENT = 43;

	public static final int IJ_838_YT=0x0061;
	public static final int ETYPE_838_YT = 0x0001;

	public static final int IJ_835_JS = 0x59;

	public static final int RF_EXT_TYPE_HM_MAGENT = 39;				//门磁
	public static final int RF_EXT_TYPE_HM_BODY_DETECT = 40;		//人体传感器
	public static final int RF_EXT_TYPE_HM_ENV_DETECT = 41;			//环境检测器
	public static final int RF_EXT_TYPE_HM_REMOTER = 64; //无线遥控器



	/*通过扩展字段来区分的网关*/
	public static final int ETYPE_IJ_RFGW_2    =0x02;
	public static final int ETYPE_IJ_RFGW_3    =0x03;
	public static final int ETYPE_IJ_RFGW_6621 =0x01;


	/**
	 * RF device codes in this group are 33 to 38 plus 42, 75 and 76; the gaps are filled by codes
	 * in other groups, such as 39 to 41 among the RF_EXT_TYPE_HM constants.
	 */
	public static final	int ETYPE_IJ_RFDEV_LED_LAMP = 34;		  //LED_LAMP
	public static final int ETYPE_IJ_RFDEV_LED_LAMP_HEF = 42;         //2.0 led
	public static final	int ETYPE_IJ_RFDEV_DOOR_MAGNET = 36;	   //DoorMagnet
	public static final	int ETYPE_IJ_RFDEV_STM32 = 33; 			  //STM32
	public static final	int ETYPE_IJ_RFDEV_DOOR_LOCK = 35;		  // RF DoorLock
	public static final	int ETYPE_IJ_RFDEV_DHX_SWITCH = 37;		  //DHX_SWITCH
	public static final	int ETYPE_IJ_RFDEV_YT_DOOR_LOCK = 38;	  //YT RF DoorLock
	public static final int ETYPE_IJ_RFDEV_DHX_SWITCH1 = 75;		  // DHX_SWITCH 1
	public static final int ETYPE_IJ_RFDEV_DHX_SWITCH2 = 76;		  // DHX_SWITCH 2

	public static final int RF_EXT_TYPE_ZH_CURTAIN = 66;           //窗帘
	public static final int RF_EXT_TYPE_WK_AIR = 65;           //在线净化器
	public static final int RF_EXT_TYPE_YL_SOUNDLIGHT = 74;


	//电子锁及门磁
	public static final	int ETYPE_IJ_RFDEV_HUTLON_617 = 0x00000101;
	public static final	int ETYPE_IJ_RFDEV_HUTLON_618 = 0x00000102;
	public static final	int ETYPE_IJ_RFDEV_HUTLON_A8 = 0x00000103;
	public static final	int ETYPE_IJ_RFDEV_HUTLON = 0x00000031;

	/**
	 * Both ends are inclusive, giving 256 codes per range; range 2 starts at 0x1FF + 1 = 0x200, so
	 * the ranges neither overlap nor leave a gap.
	 */
	public static final	int ETYPE_IJ_RFDEV_HUTLON_1_START = 0x00000100;	  // RF HUTLON_1_START 256-511

	public static final int ETYPE_IJ_RFDEV_HUTLON_1_END = 0x000001ff;		  //RF HUTLON_1_END
	public static final int ETYPE_IJ_RFDEV_HUTLON_2_START = 0x00000200;	   // RF HUTLON_2_START 512-767
	public static final int ETYPE_IJ_RFDEV_HUTLON_2_END = 0x000002ff;    // RF HUTLON_2_END


	/*ext type if dev_type = gateway*/
	public static final int RF_GW_GROUP				= 0x02;
	public static final int RF_GW_LAMP_RMT_CTRL		= 0x03;
	/**
	 *子设备类型定义
	 */
	public static final int IJ_WATERHEATER = 0x31;
	public static final int AIRPLUG_RC_PANEL = 0x01;

	/***********************************/

	public static final int ETYPE_IJ_TEST_CAR_WK = 0x0001;

	//不同子设备进来的时候,子设备的子类型定义
	public static final int ETYPE_IJ_EB_USB     = 0x00000001	;
	public static final int ETYPE_IJ_EB_NO_USB  = 0x00000002	;
	public static final int ETYPE_IJ_EB_JNB_GLOBAL = 0x00000003	;   //全球版
	public static final int ETYPE_IJ_EB_JNB_WATER_DROP = 0x00000004;   //洗衣机
	public static final int ETYPE_IJ_EB_FOXCONN = 0x00000005;
	public static final int ETYPE_IJ_EB_YHFY = 0x00000007;
	public static final int ETYPE_IJ_EB_YHFY_CN = 0x00000008;   //国内版
	public static final int ETYPE_IJ_ZH_CURTAIN = 0x00000001;   //窗帘

	public static final int ETYPE_IJ_812_AH_5331P = 1;
	public static final int ETYPE_IJ_812_AH_HT5C05P = 2;
	public static final int ETYPE_IJ_812_AH_9505R = 3;

	public static final int ETYPE_IJ_816_LCYT = 1;
	public static final int ETYPE_IJ_820_GX = 1;
	public static final int ETYPE_IJ_821_CH = 1;
	public static final int ETYPE_IJ_822_JNB = 1;
	public static final int ETYPE_IJ_823_YL = 1;
	public static final int ETYPE_IJ_824_HTC = 1;
	public static final int ETYPE_IJ_830_LEDE = 1;
	public static final int ETYPE_IJ_840_JCX = 1;

	public static final int ETYPE_IJ_TL_HEATER = 1;//智能中央空调

	public static final int ETYPE_IJ_IXNEZO_THERMOSTAT = 8;		/* 温控器 */
	public static final int ETYPE_IJ_IXNEZO_LINKON = 9;			//linkon 蓝牙辅助设置wifi连接包协议
	public static final int ETYPE_IJ_IXNEZO_THERMOSTAT_WEB = 10;//个人版

	public static final int ETYPE_IJ_CHIFFO_FlOOR_HEATER = 0x1;//地暖温控器


	public static final int ETYPE_IJ_813_NB = 0x0002;

	public static final int ETYPE_IJ_WK_GD_H_16A = 49; //H16A
	public static final int ETYPE_IJ_WK_GD_B_16A = 50; //B16A

	/**
	 * Capability flags and status values for one sub-device follow; the has_ and is_support_
	 * booleans are read as features the device offers.
	 */
	public boolean has_recv_flag_pkt;
	
	public boolean is_master_dev;
	
	public boolean has_rf;

	public int dev_type;
	
	public int ext_type;

	public int area_handle;			/*子设备所在的区域*/
	
	public boolean has_roll_speed_ctrl;		//是否支持风扇技 调速，有扇叶的都支持

	public boolean has_electric_stat;						//是否支持电量,电压和电流的统计

	public boolean has_ir;				//是否有红外
	public boolean is_support_dbc;       //是否支持延时定时
	public boolean is_support_la;
	public boolean is_support_public_shortcuts_onoff;  //是否支持快捷开关
	public ShortcutPower shortcuts_onoff;  //快捷开关
	
	public boolean has_video_record;			//是否支持录像

	public boolean has_current_detect;		//是否支持电流计功能

	public boolean has_alarm;			//是否有声光报警和lamp报警

	public boolean has_video_flip;
	
	public boolean has_v4l2_color_setting;		//是否支持 背光、亮度、色调、饱和度、对比度设置

	public boolean has_ptz;

	public int online;					//设备在线的数量
	public String soft_version;			//软件版本数据
	public String rf_stm_ver;			//rf stm32版本号
	
	public int uptime;					    //本次上电时间
	
	public String upgrade_version;		
	public boolean is_upgrade_err;			//0:升级丢包 1:升级结束
	
	
	public int conn_internet;			//网络是否连通
	
	public int masterDevHandle;				//如果自己是子设备，主设备的handle ,非子设备返回-1
	public  long other_master_sn;
	
	public int bind_error;
	
	/**
	 * comm_timer and rfdev hold nested state objects and are null until something assigns them.
	 */
	public CommTimerInfo comm_timer;	//网关定时器

	public RFDevStatu rfdev;
	

	
	//获取子设备图片
	public static String getLastImgPath(Context con, int dev_handle, long dst_sn)
	{
		// Returns null in three cases: FileUtils reports no SD storage, the path built for this
		// handle and serial number is null or empty, or no file exists at that path. Otherwise it
		// returns the path. The initial true is overwritten on both branches, so only the checks
		// decide the result.
		boolean exists = true;
		FileUtils fu = new FileUtils(con);
		// Checked first, so no path is built at all when storage is absent.
		if(!fu.hasSD())
		{
			return null;
		}
		String lastimgPath = fu.filenaleForSlaveLastImage(dev_handle, dst_sn);
		if( (lastimgPath == null) || lastimgPath.equals(""))
		{
			exists = false;
		}
		else
		{
			exists = fu.FileExists(lastimgPath);
		}
		
		// The empty-path and missing-file cases both end here as null, so callers need a null
		// check but never receive an empty string.
		if( exists == false )
		{
			lastimgPath = null;
			return lastimgPath;
		}
	
		return lastimgPath;
	}


	public boolean isOffline()
	{
		// Any status other than exactly 2 counts as offline, so an unset or unrecognised status
		// value also reads as offline.
		return (status!=2);
	}
}
