package com.ixnezo.clib;

/**
 * 设备状态：升级信息及设备上联无线的设置。
 */
public class DevStateInfo {
	public boolean can_update;			//wifi模块有新固件
	public boolean stm_can_update;		//单片机有新固件
	public String soft_version;			//当前软件版本
	public String new_version;			//可升级到的版本
	public String release_url;			//wifi模块固件地址
	public String stm_release_url;		//单片机固件地址
	public String ap_ssid;				//设备上联的无线名称
	public String ap_passwd;			//设备上联的无线密码
}
