/*
 * Holds one sub-device's statistics as public fields: network interfaces, electrical readings,
 * timings, image and software versions, wifi settings, hourly samples and connected clients.
 * Static helpers turn device data into display text. getDevInfoTitle maps a type code to a
 * localized title, and is_gateway_title checks whether a string is one of those titles. The two
 * must therefore list the same string resources, or a new title will not be recognised.
 * isUpperVersion compares dotted version strings.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;

public class SlaveStatInfo
{
	public final static int STATE_INFO_TYPE_WIRELESS = 0x01; // 无线环境信息
	public final static int STATE_INFO_TYPE_INTERFER = 0x02; // 干扰信息
	public final static int STATE_INFO_TYPE_CLIENTS = 0x03; // 连接的客户端信息
	public int slaveHandle;
	public long sn;
	//网络接口信息
	public NinterfaceInfo wanInfo;
	public NinterfaceInfo lanInfo;
	//空调新状态信息
	public int dev_cur; 					//电流 A
	public int dev_cur_ad;
	public int dev_cur_k;
	public int dev_cur_b;
	public int dev_vol;			            //电压
	public int dev_vol_ad;
	public int dev_vol_k;
	public int dev_vol_b;
	public int dev_cur_phone_num;  //app数量
	public int uptime;				         //路由器运行时间
	public int onlinetime;			         //在线时间
	public int delay_power_off_time;							//延时关闭时间
	public int delay_power_on_time;								//延时打开时间
	public int avg_ad;
	public int max_ad;
	public int no_load_ad;
	public int cold_delay_pf_time;			//冷水延时关流泵时间
	public int cold_delay_pn_time;			//冷水延时关风扇时间
	public int hot_delay_pf_time;			//热水延时关流泵时间
	public int hot_delay_pn_time;			//热水延时关风扇时间
	public int dev_light_ad;		        //子设备光照度
	/*内核映像版本号*/
	public String kernel_image_version;
	/*内核编译版本号*/
	public int kernel_image_svn;
	/*配置镜像版本号*/
	public String user_image_version;
	/*配置镜像编译版本号*/
	public int user_image_svn;
	/*智能家居 软件版本号，从0开始*/
	public int devSvnVersion;
	/*硬件版本号*/
	public String hardVersion;
	/*软件版本号*/
	public String softVersion;
	/*升级版本号*/
	public String upgradeVersion;
	/*stm32 debug info*/
	public String stm_32_dbg_info;
	/*移动信号强度*/
	public byte wifi_rssi;
	/*wifi运行模式 0x01:11B 0x02:11G 0x03:11N*/
	public byte wifi_phy_mode;
	/*wifi ssid */
	public String ssidString;
	/*wifi 密码*/
	public String wifiPasswdString;
	/*wifi mac地址*/
	public byte[] wifi_mac;
	/*wifi 的版本号*/
	public String wifi_version;
	/*IJ版本的*/
	public int smt_soft_ver;
	public int smt_hard_ver;
	/*连接internet*/
	public int connInterntTime;
	
	
	public int dev_cur_time;   //电量统计计时
	public int dispatch_ip;		//调度服务器IP
	public int dev_to_server_stat;	/*与服务器连接状态*/
	public int dev_server_ip;		//父节点服务器ip
	public int yesterday;			//昨日开流泵次数
	public int today;				//今日已开次数
	public int ir_lib_id;			//遥控库
	public String dev_img_compile_data;    //远程升级编译日期
	public String dev_img_compile_time;    //远程升级编译时间
	/**
	 * Allocated with 24 slots when the object is created, so it is non-null unless reassigned.
	 */
	public int[]sample = new int[24];   //24小时统计
	public String dev_domain;     //域名
	public short cpu;
	public short mem;
	
	/*点阵客户端struct LanClient数组*/
	public LanClient[] clients;
	
	//返回连接情况
	public int wired_wan_ip;              //有线wan的连接状态, AF_INET状况下的ip、0x7C000000表示内核还未加载，
    public int wifi_conn_time;			  //wifi 连接时间
    public boolean is_stat_valid;           //数据是否包含有效信息
	public String getImgVersion()
	{
		// Returns null unless both version strings are non-empty and both svn numbers are
		// non-zero. For example, kernel "1.2" with svn 30 and user "3.4" with svn 7 gives "K1.2.30
		// U3.4.7".
		String text = null;
		if( !TextUtils.isEmpty(kernel_image_version) && !TextUtils.isEmpty(user_image_version) && (kernel_image_svn != 0) && (user_image_svn != 0))
		{
			StringBuffer sb = new StringBuffer();
			sb.append("K").append(kernel_image_version).append(".").append(kernel_image_svn).append(" U").append(user_image_version).append(".").append(user_image_svn);
			text = sb.toString();
		}
		return text;
	}
	
	public static String getDevInfoTitle(Context con, int sub_type)
	{
		String dev_info_title;
		// Only the listed type codes get specific titles. Any other code, including an unknown
		// one, falls back to the generic control_center text.
		switch(sub_type)
		{
		case Slave.IJ_001:				    //控制器
			dev_info_title = con.getString(R.string.devinfo_title_001 );
			break;
		case Slave.IJ_003:
			 dev_info_title = con.getString(R.string.devinfo_title_003 );
			break;
		case Slave.IJ_008:					//八端插座
			dev_info_title = con.getString(R.string.devinfo_title_008 );
			break;
		case Slave.IJ_808:
			dev_info_title = con.getString(R.string.devinfo_title_808 );
			break;
			
		/**
		 * plug 的新增
		 */
		case Slave.IJ_101:
		// IJ_101 and IJ_102 share one title, as do the five appliance types in the next case
		// group.
		case Slave.IJ_102:
			dev_info_title = con.getString(R.string.e_plug_control_center);
			break;
		case Slave.IJ_AIRCONDITION:				//应用类型ETYPE
		case Slave.IJ_WATERHEATER:
		case Slave.IJ_AIRCLEANER:
		case Slave.IJ_ELECTRICFAN:
		case Slave.IJ_AIRHEATER:
			dev_info_title = con.getString(R.string.devinfo_title_appli);
			break;

		default:
			dev_info_title = con.getString(R.string.control_center );
			break;
		}
		return dev_info_title;
	}
	
	public static boolean is_gateway_title(Context con, CharSequence item)
	{
		// Compares item against every title getDevInfoTitle can return, using item's own equals.
		// item must be non-null, or the first comparison throws.
		if( item.equals( con.getString(R.string.control_center))||
		item.equals( con .getString( R.string.devinfo_title_001 ) )||
		item .equals( con .getString( R.string.devinfo_title_003 ) )||
		item.equals( con .getString( R.string.devinfo_title_008))||
		item.equals( con .getString( R.string.devinfo_title_808))||
		item.equals( con.getString(R.string.devinfo_title_appli) )||
		item.equals( con.getString(R.string.e_plug_control_center) )
		)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isUpperVersion( String compare, String cur )
	{
		// Returns true only when cur is strictly newer than compare. It walks the dot-separated
		// numeric parts from the left and stops at the first part that differs. For example, cur
		// "1.3.0" against "1.2.9" stops at the second part, where 3 > 2, and gives true; equal
		// strings give false; a null argument gives false.
		boolean ret = false;
		if( cur == null || compare == null )
			return ret;
		try
		{
			String[] curs = cur.split("\\.");
			String[] comp = compare.split("\\.");
			// The loop runs over cur's parts. A non-numeric part, or cur having more parts than
			// compare while the shared parts are equal (cur "1.2.1" against "1.2"), throws inside
			// the try and yields false. Extra parts in compare are never read.
			for( int i=0; i<curs.length; ++i )
			{
				int curVer = Integer.valueOf( curs[i] );
				int compVer = Integer.valueOf( comp[i] );

				if( curVer > compVer )
				{
					ret = true;
				}
				else
				{
					ret = false;
				}
				
				// Stops as soon as cur is ahead or the parts differ. Equal parts move on to the
				// next index, and a lower cur part leaves ret false.
				if( ret || curVer != compVer )
				{
					break;
				}
			}
		}catch( Exception e ) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

}
