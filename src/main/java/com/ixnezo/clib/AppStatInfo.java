/*
 * Takes a snapshot of device and app details from SystemInfo when it is constructed. Hardware type
 * is 0 for a phone that can make calls and 1 otherwise, OS and manufacturer text fall back to a
 * placeholder when the checked field is empty, and the app version is written as name.code.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

import com.ixnezo.utils.SystemInfo;

public class AppStatInfo {
	public int hard_ware_type;
	public String os_info;
	//手机类型
	public String manufacturer_info;
	//软件版本
	public String app_version_info;
	private static final String NULL_DATA = "unkown";
	
	public AppStatInfo() {
		SystemInfo info = SystemInfo.getInstance();
		if (info.isCallPhone) {
			hard_ware_type = 0;
		} else {
			hard_ware_type = 1;
		}
		manufacturer_info = TextUtils.isEmpty(info.manufacturer)?NULL_DATA:info.product;
		os_info = TextUtils.isEmpty(info.software)?NULL_DATA:info.os;
		app_version_info = info.versionName+"."+ info.versionCode;
	}
}
