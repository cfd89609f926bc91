/*
 * Turns the native LAN probe list into app device objects. Each lookup re-reads the probe list and
 * keeps only entries that run as master or independent and that the app's Config supports. The
 * results feed a scan list, a filter for new S3 gateways not yet known to LinkageManager, and
 * single-device lookups by serial number.
 */
package com.ixnezo.utils;

import android.os.Build;
import android.text.TextUtils;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageLanInfo;
import com.ixnezo.clib.UserInfo;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;

public class DevUtils
{

	/**
	 * "Android" is used only when brand and product are both empty; otherwise spaces become
	 * hyphens. For example, brand "My Brand" with product "x1" gives "My-Brand-x1", and an empty
	 * brand gives "-x1".
	 */
	public static String getPhoneDesc()
	{
		String desc;

		if (TextUtils.isEmpty(Build.BRAND) && TextUtils.isEmpty(Build.PRODUCT)) {
			desc = "Android";
		} else {
			desc = (Build.BRAND + "-" + Build.PRODUCT).replace(" ", "-");
		}
		return desc;
	}
	
	private static boolean isLanDevValid(LanDevInfo lanDev){
		return  ((lanDev.dev_run_mode == DevInfo.DR_MODE_MASTER) || (lanDev.dev_run_mode == DevInfo.DR_MODE_INDPD));
	}

	/**
	 * Each kept entry becomes a UserInfo holding a one-element device array, whose local fields
	 * repeat the same serial number and types; a null probe list yields an empty list.
	 */
	public static ArrayList<UserInfo> getScanDevs()
	{
		ArrayList<UserInfo> scan_devs = new ArrayList<UserInfo>();
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				LanDevInfo laninfo = lan_dev[i];
				if (isLanDevValid(laninfo) && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
					UserInfo scan_user = new UserInfo();
					DevInfo dev = new DevInfo();
					dev.sn = laninfo.dev_sn;
					dev.sub_type = laninfo.dev_type;
					dev.ext_type = laninfo.ext_type;
					dev.la_info = laninfo.la_info;
					scan_user.dev = new DevInfo[1];
					scan_user.dev[0] = dev;
					scan_user.local_devsn = laninfo.dev_sn;
					scan_user.local_devtype = laninfo.dev_type;
					scan_user.local_devExtType = laninfo.ext_type;
					scan_devs.add(scan_user);
				}
			}
		}
		return scan_devs;
	}
	
	/**
	 * @return
	 * S3_hub的网关设备
	 */
	public static ArrayList<DevInfo> getNewS3GwDevs()
	{
		// Keeps scanned master devices that are new S3 gateways and that LinkageManager cannot
		// find by serial number; every call rescans.
		ArrayList<UserInfo> scanDevs = getScanDevs();
		ArrayList<DevInfo> newS3GwDevs = new ArrayList<DevInfo>();
		if (scanDevs != null && !scanDevs.isEmpty()) {
			LinkageManager la = LinkageManager.getInstance();
			for (UserInfo uinfo : scanDevs) {
				DevInfo dev = uinfo.getMasterDeviceInfo();
				if (dev != null && dev.isNewS3GwDev() && la.findDevBySn(dev.sn) == null) {
					newS3GwDevs.add(dev);
				}
			}
		}
		return newS3GwDevs;
	}
	
	/**
	 * @return
	 * S3_hub的网关设备列表是否不为空
	 */
	public static boolean hasNewS3GwDev()
	{
		ArrayList<DevInfo> newS3GwDevs = getNewS3GwDevs();
		return newS3GwDevs != null && !newS3GwDevs.isEmpty(); 
	}
	
	/**
	 * Matches on MyUtils.FormatSn of the probed number, so sn must already be in that form.
	 * Returns a new DevInfo with only serial number, types and la_info set, or null.
	 */
	public static DevInfo getLanDev(String sn)
	{
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				LanDevInfo laninfo = lan_dev[i];
				String lanSn = MyUtils.FormatSn(laninfo.dev_sn);
				if (isLanDevValid(laninfo) && lanSn.equals(sn) && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
					DevInfo info = new DevInfo();
					info.sn = laninfo.dev_sn;
					info.sub_type = laninfo.dev_type;
					info.ext_type = laninfo.ext_type;
					info.la_info = laninfo.la_info;
					return info;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches the raw numeric serial number and returns the first kept entry's la_info, or null
	 * when nothing matches.
	 */
	public static LinkageLanInfo getLanDevInfo(long sn)
	{
		LanDevInfo[] lan_dev = CLib.ClGetProbeList();
		if (lan_dev != null) {
			for (int i = 0; i < lan_dev.length; i++) {
				LanDevInfo laninfo = lan_dev[i];				
				if (isLanDevValid(laninfo) && laninfo.dev_sn == sn && Config.getInstance(CLibApplication.getAppContext()).isAppSupportDevice(laninfo.dev_type, laninfo.ext_type)) {
					return laninfo.la_info;
				}
			}
		}
		return null;
	}
}
