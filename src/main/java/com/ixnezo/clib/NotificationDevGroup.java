package com.ixnezo.clib;

/**
 * 通知栏中同一设备的告警汇总。
 */
public class NotificationDevGroup {
	public long dev_sn;		//设备序列号
	public int count;		//未读告警条数
	public int notifyId;	//通知的id
}
