/*
 * Holds the status that the native layer reports for one radio-frequency device on a gateway,
 * along with the device-type codes used for it. D_T_To_Exttype and exttype_To_D_T convert between
 * those codes and a gateway ext_type. Each of the 26 listed codes maps to the same number in both
 * directions. Values strictly inside 0x100–0x200 or 0x200–0x2FF pass through unchanged. The two
 * converters differ on unknown input: the first returns 255 and the second returns 0, which is
 * D_T_UNKNOWN.
 */
package com.ixnezo.clib;

/**
 * 射频设备状态结构。
 *
 */
public class RFDevStatu
{
	// 射频设备的状态信息结构的 dev_priv_data 字段。
	// 灯为 RFLightState 类型。
	// 时控为 RfTiminginfo 类型。
	
	/**
     * 设备类型。
     */
    public static final int D_T_UNKNOWN = 0x00;
    public static final int D_T_MIN = 0x01;
    public static final int D_T_LAMP = 0x22;              //灯
    public static final int D_T_DOOR_LOCK = 0x23;       //门锁
    public static final int D_T_DOOR_MAGNET = 0x24;		//门磁
    public static final int D_T_DHX_SWITCH = 0x25;		//单孩插座-指普通单火线插座，即普通带指示灯的插座
    public static final int D_T_YT_DOOR_LOCK = 0x26;	//门锁
    public static final int D_T_HM_MAGNET = 0x27;		//门磁
    public static final int D_T_HM_BODY_DETECT = 0x28;	//人体感应器
    public static final int D_T_HM_TEMP_HM = 0x29;   	//温湿度
    /**
     * The decimal constants from here on equal the hex cases in exttype_To_D_T, e.g. 42 is 0x2a
     * and 52 is 0x34.
     */
    public static final int D_T_DWHF = 42;        	    //多联动
    public static final int D_T_DOOR_MAGNETV2 = 43;     //门磁
    public static final int D_T_DWYK = 52;				//电网-压控 
    public static final int D_T_QSJC = 51;				//燃气,烟雾     
    public static final int D_T_HTLLOCK = 49;           //门锁
    public static final int D_T_KTCZ = 48;       	//插座     
    public static final int D_T_HEATING_VALVE = 53;	//采暖阀门  
    public static final int D_T_HMYW = 56;  	    //Wifi继电器(智能排插)  
    public static final int D_T_GAS = 50;			//燃气报警器
    public static final int D_T_HMCO = 54;			//一氧化碳报警器
    public static final int D_T_HMQJ = 57;			//气浸报警器
    public static final int D_T_DWYKHF = 72;		//电网,压控回复
    public static final int D_T_DHX_SWITCH1 = 75;			//WiFi三路插座
    public static final int D_T_DHX_SWITCH2 = 76;			//WiFi两路插座
    public static final int D_T_DWYSTGQ = 77;				//电网,声触感应
    
    /**
     * These are range markers. Codes strictly between S2_START and S3_START, or between S3_START
     * and S3_END, are passed through as ranges by the converters, but the marker values themselves
     * match no case.
     */
    public static final int D_T_S2_START = 0x100;
    public static final int D_T_S3_START = 0x200;
    public static final int D_T_S3_END = 0x2FF; 

    public static final int D_T_SCENE_CONTROOLER = 0x40;	//射频情景遥控器
    public static final int D_T_WK_AIR = 0x41;			//空调
    public static final int D_T_ZHDJ = 0x42;		//智慧电机
    
    public static final int D_T_MAX = 0x300;

    public int rfrx; //射频接收到的数据量.
    public int dev_type;   // 状态的设备类型。
    public long ctrl_total;   // 控制总次数。
    public int ctrl_ok;
    public int ctrl_fail;
    public int ctrl_min; // 控制最短 毫秒。
    public int ctrl_max; // 控制最长 毫秒。
    public int ctrl_msec;      // 平均控制毫秒。
    public RfCommHistoryInfo chi;
    public RfCommAlarmInfo cai;
    public short linkretry; //链路重传统计
    public short work_list_cnt;
    public byte is_ctrl;  //当前是否正在控制
    public byte work;     //是否参与心跳
    public RFDevWorkT[] work_list;
    public Object dev_priv_data;	
    /**
     * 把网关下的设备类型转换为网关ext_type的类型。
     * @param dy_type 网关内部使用的设备类型。
     * @return 网关的ext_type。
     */
    public static int D_T_To_Exttype(int dy_type)
    {
    	// 255 is returned for any code that has no case and lies outside both ranges, e.g.
    	// D_T_UNKNOWN (0) or D_T_MAX (0x300).
    	int ext_type = 255;
    	switch (dy_type) {
		// Each case maps a code to its own numeric value: D_T_LAMP 0x22 gives 0x22, and D_T_DWYK
		// 52 gives 52.
		case D_T_LAMP:
			ext_type = 0x22;
			break;
		case D_T_DOOR_LOCK:
			ext_type = 0x23;
			break;
		case D_T_DOOR_MAGNET:
			ext_type = 0x24;
			break;
		case D_T_DHX_SWITCH:
			ext_type = 0x25;
			break;
		case D_T_YT_DOOR_LOCK:
			ext_type = 0x26;
			break;
		case D_T_HM_MAGNET:
			ext_type = 0x27;
			break;
		case D_T_HM_BODY_DETECT:
			ext_type = 0x28;
			break;
		case D_T_HM_TEMP_HM:
			ext_type = 0x29;
			break;
		case D_T_DWHF:
			ext_type = D_T_DWHF;
			break;
		case D_T_DOOR_MAGNETV2:
			ext_type = 0x2b;
			break;
		case D_T_DWYK:
			ext_type = D_T_DWYK;
			break;
		case D_T_QSJC:
			ext_type = D_T_QSJC;
			break;
		case D_T_HTLLOCK:
			ext_type = D_T_HTLLOCK;
			break;
		case D_T_KTCZ:
			ext_type = D_T_KTCZ;
			break;
		case D_T_GAS:
			ext_type = D_T_GAS;
			break;
		case D_T_DWYKHF:
			ext_type = D_T_DWYKHF;
			break;
		case D_T_HEATING_VALVE:
			ext_type = D_T_HEATING_VALVE;
			break;
		case D_T_HMCO:
			ext_type = D_T_HMCO;
			break;
		case D_T_HMYW:
			ext_type = D_T_HMYW;
			break;
		case D_T_HMQJ:
			ext_type = D_T_HMQJ;
			break;
		case D_T_DHX_SWITCH1:
			ext_type = D_T_DHX_SWITCH1;
			break;
		case D_T_DHX_SWITCH2:
			ext_type = D_T_DHX_SWITCH2;
			break;
		case D_T_DWYSTGQ:
			ext_type = D_T_DWYSTGQ;
			break;
		case D_T_SCENE_CONTROOLER:
			ext_type = D_T_SCENE_CONTROOLER;
			break;
		case D_T_WK_AIR:
			ext_type = D_T_WK_AIR;
			break;
		case D_T_ZHDJ:
			ext_type = D_T_ZHDJ;
			break;
		default:
			// The bounds are exclusive, so 0x150 returns 0x150, while 0x100, 0x200 and 0x2FF match
			// neither branch and keep 255.
			if(dy_type > D_T_S2_START && dy_type < D_T_S3_START){
				ext_type = dy_type - D_T_S2_START + D_T_S2_START;
			}
			else if(dy_type > D_T_S3_START && dy_type < D_T_S3_END){
				ext_type = dy_type - D_T_S3_START + D_T_S3_START;
			}
			break;
		}
    	
    	return ext_type;
    }
    
    /**
     * 网关ext_type的类型转换为网关内部使用的设备类型。
     * @param ext_type 网关的ext_type。
     * @return dt 网关内部使用的设备类型。
     */
    public static int exttype_To_D_T(int ext_type){
    	// 0 is D_T_UNKNOWN. It is returned for an ext_type with no case outside the ranges, so the
    	// 255 from D_T_To_Exttype comes back as 0.
    	int dt = 0;
    	switch (ext_type) {
    	// The hex cases mirror the decimal constants: 0x34 gives D_T_DWYK (52), and 0x4b gives
    	// D_T_DHX_SWITCH1 (75).
    	case 0x22:
    		dt = D_T_LAMP;
    		break;
    	case 0x23:
    		dt = D_T_DOOR_LOCK;
    		break;
    	case 0x24:
    		dt = D_T_DOOR_MAGNET;
    		break;
    	case 0x25:
    		dt = D_T_DHX_SWITCH;
    		break;
    	case 0x26:
    		dt = D_T_YT_DOOR_LOCK;
    		break;
    	case 0x27:
    		dt = D_T_HM_MAGNET;
    		break;
    	case 0x28:
    		dt = D_T_HM_BODY_DETECT;
    		break;
    	case 0x29:
    		dt = D_T_HM_TEMP_HM;
    		break;
    	case 0x2a:
    		dt = D_T_DWHF;
    		break;
    	case 0x2b:
    		dt = D_T_DOOR_MAGNETV2;
    		break;
    	case 0x34:
    		dt = D_T_DWYK;
    		break;
    	case 0x33:
    		dt = D_T_QSJC;
    		break;
    	case 0x31:
    		dt = D_T_HTLLOCK;
    		break;
    	case 0x30:
    		dt = D_T_KTCZ;
    		break;
    	case 0x32:
    		dt = D_T_GAS;
    		break;
    	case 0x48:
    		dt = D_T_DWYKHF;
    		break;
    	case 0x35:
    		dt = D_T_HEATING_VALVE;
    		break;
    	case 0x36:
    		dt = D_T_HMCO;
    		break;
    	case 0x38:
    		dt = D_T_HMYW;
    		break;
    	case 0x39:
    		dt = D_T_HMQJ;
    		break;
    	case 0x40:
    		dt = D_T_SCENE_CONTROOLER;
    		break;
    	case 0x41:
    		dt = D_T_WK_AIR;
    		break;
    	case 0x42:
    		dt = D_T_ZHDJ;
    		break;
    	case 0x4b:
    		dt = D_T_DHX_SWITCH1;
    		break;
    	case 0x4c:
    		dt = D_T_DHX_SWITCH2;
    		break;
    	case 0x4d:
    		dt = D_T_DWYSTGQ;
    		break;
    	default:
    		// This upper bound is D_T_S3_START, so 0x101 to 0x1FF pass through.
    		if(ext_type > D_T_S2_START && ext_type < D_T_S3_START){
    			dt = ext_type - D_T_S2_START + D_T_S2_START;
    		}
    		else if(ext_type > D_T_S3_START && ext_type < D_T_S3_END){
    			dt = ext_type - D_T_S3_START + D_T_S3_START;
    		}
    		break;
		}
    	
    	return dt;
    }
    
    /**
     * Returns true for D_T_HTLLOCK (49) and for codes 0x101 to 0x2FE except 0x200. For example,
     * 0x150 and 0x250 give true, while 0x100, 0x200 and 0x2FF give false.
     */
    public static boolean isHutlonDtType(int type){
    	boolean isHutl = false;
    	if(type == D_T_HTLLOCK){			//无顺序重传无电量上报的射频门锁
    		isHutl = true;
    	}
    	else if(type > D_T_S2_START && type < D_T_S3_END){
    		if(type != D_T_S3_START){		//排除无顺序重传无电量上报设备的类型
    			isHutl = true;
    		}
    	}
    	
    	return isHutl;
    }
}
