/*
 * Collects device, app, display, memory and telephony facts into one lazily created shared
 * instance, and callers read its public fields directly. Build values and the process uid are
 * captured when that instance is constructed. The other fields keep their defaults until
 * initConstantInfo(Context) fills in package, version, screen, memory and phone-type data.
 * initWindowSizeInfo(ViewGroup) should come after that call, because it compares a measured view
 * height against heightPx, and isTopActivity returns false until packageName is set. The traffic
 * getters stand apart and look up the app's uid again on every call.
 */
package com.ixnezo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.galmevo.airplug.R;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 聚合 android sdk 的各种系统相关参数，方便使用
 * 
 */
public class SystemInfo {
	private static SystemInfo instance_;

	// android相关常量, Build.系列
	public final String manufacturer = Build.MANUFACTURER;
	public final String product = Build.PRODUCT;
	public final String hardware = Build.HARDWARE;
	public final String software = Build.DISPLAY;
	public final int android_sdk = Build.VERSION.SDK_INT;
	public final String os = Build.VERSION.RELEASE;
	public final int process_uid = android.os.Process.myUid();
	/**
	 * netWorkStatToString maps netState by these values; NET_STATE_DISABLED and any unlisted value
	 * both print the initial no-network text.
	 */
	public final static int NET_STATE_DISABLED = -1;
	public final static int NET_STATE_WOKE_WIFI = 1;
	public final static int NET_STATE_WOKE_2G = 2;
	public final static int NET_STATE_WOKE_3G = 3;
	public final static int NET_STATE_WOKE_4G = 4;
	/**
	 * Written by isCallPhoneDevice during initConstantInfo: false only when TelephonyManager
	 * reports PHONE_TYPE_NONE, true for any other phone type.
	 */
	public boolean isCallPhone;
	// app 相关常量
	public String packageName;
	public String versionName;
	public String versionCode;
	// 显示相关
	public int widthPx, heightPx;
	public float density;
	public int screen_state;
	public final static int SCREEN_ON = 1;
	public final static int SCREEN_OFF = 2;
	public final static int SCREEN_DISABLE = 3;

	// 内存相关
	public long totalMem;// MB
	/**
	 * Both memory fields are byte counts shifted right by 20, so 2147483648 bytes becomes 2048;
	 * each keeps its previous value, initially 0, if the reflective read fails.
	 */
	public long appAllowMem;// MB

	// 资源相关信息
	public int actionBarHeight;
	public int tabBarHeight;
	/**
	 * Measured height of the view given to initWindowSizeInfo, replaced by 0 when it equals
	 * heightPx, and increased by tabBarHeight when Config.isWujiaListInTabPage() is true.
	 */
	public int containerHeight;
	private long appTx;
	private long appRx;

	public int netState;
	public String wifiSSID;

	private SystemInfo() {
	}

	public static SystemInfo getInstance() {
		if (instance_ == null)
			instance_ = new SystemInfo();
		return instance_;
	}

	private String netWorkStatToString() {
		String ret = "无网络";
		switch (netState) {
		case NET_STATE_DISABLED:
			break;
		case NET_STATE_WOKE_2G:
			ret = "2G";
			break;
		case NET_STATE_WOKE_3G:
			ret = "3G";
			break;
		case NET_STATE_WOKE_4G:
			ret = "4G";
			break;
		case NET_STATE_WOKE_WIFI:
			ret = "Wi-Fi";
			break;
		}
		return ret;
	}

	public void dumpSystemInfo() {
		System.out.println("手机型号：" + hardware);
		System.out.println("手机操作系统:" + software + "   安卓系统版本:" + android_sdk);
		System.out.println("屏幕像素:" + widthPx + "x" + heightPx + " px:dip="
				+ density);
		System.out.println("手机内存:" + totalMem + "MB");
		System.out.println("网络状态：" + netWorkStatToString());
		System.out.println("包名:" + packageName);
		System.out.println("App版本:" + versionCode);
		System.out.println("APP最大可使用内存:" + appAllowMem + "MB");
		System.out.println("进程ID:" + process_uid);
	}

	private void initComfirBarHeight(Context cont) {
		// A non-zero actionBarHeight marks the dimensions as already loaded, so only the first
		// call reads the two resources.
		if (actionBarHeight != 0)
			return;
		actionBarHeight = cont.getResources().getDimensionPixelSize(
				R.dimen.custom_title_size);
		tabBarHeight = cont.getResources().getDimensionPixelSize(
				R.dimen.custom_tab_size);
	}

	/**
	 * 
	 * @param v
	 *            包含标题栏在内的viewGroup
	 */
	public void initWindowSizeInfo(ViewGroup v) {
		initComfirBarHeight(v.getContext());
		// getMeasuredHeight reports 0 until the view has been through a measure pass, so this call
		// belongs after layout.
		containerHeight = v.getMeasuredHeight();
		// heightPx comes from initConstantInfo; a view that fills the whole display height leaves
		// containerHeight at 0.
		if (containerHeight == heightPx)
			containerHeight = 0;
		else {
			Config config = Config.getInstance(v.getContext());
			if(config.isWujiaListInTabPage())
				containerHeight += tabBarHeight;
			android.util.Log.d(TAG, "containerHeight=" + containerHeight);
		}
	}

	public void initConstantInfo(Context cont) {
		isCallPhoneDevice(cont);
		packageName = cont.getPackageName();
		try {
			PackageManager pm = cont.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(cont.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pinfo != null) {
				// A missing versionName is stored as "0", so versionName stays null only when the
				// package lookup throws.
				versionName = pinfo.versionName == null ? "0"
						: pinfo.versionName;
				versionCode = pinfo.versionCode + "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			android.util.Log.e("an error occured when collect package info",
					e.getMessage());
		}
		DisplayMetrics dm = cont.getResources().getDisplayMetrics();
		density = dm.density;
		widthPx = dm.widthPixels;
		heightPx = dm.heightPixels;

		ActivityManager activityManager = (ActivityManager) cont
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mInfo);

		// Reads totalMem and foregroundAppThreshold by name. getField throws instead of returning
		// null when a field is absent, and every exception lands in the empty catch, which leaves
		// both memory fields unchanged.
		try {
			Class<?> cls = Class
					.forName("android.app.ActivityManager$MemoryInfo");
			Field totalMemField = cls.getField("totalMem");
			Field foregroundAppThresholdField = cls
					.getField("foregroundAppThreshold");
			Object tM = null;
			Object appM = null;
			if (totalMemField != null && (tM = totalMemField.get(mInfo)) != null) {
				totalMem = (long) (Long) tM >> 20;
			}

			if (foregroundAppThresholdField != null
					&& (appM = foregroundAppThresholdField.get(mInfo)) != null) {
				appAllowMem = (long) (Long) appM >> 20;
			}
		} catch (Exception e) {
		}
	}

	public boolean isTopActivity(Context conext) {
		// A set packageName shows that initConstantInfo has run; without it the method logs and
		// reports false.
		if (packageName == null) {
			android.util.Log.e(TAG,
					"you must call initConstantInfo() first");
			return false;
		}
		ActivityManager activityManager = (ActivityManager) conext
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);

		// Asks for at most one task, the most recent; the result is true only when that task's top
		// activity belongs to this app's package.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);

		if (runningTaskInfos != null) {
			if ((runningTaskInfos.size() > 0)
					&& (packageName.equals(runningTaskInfos.get(0).topActivity
							.getPackageName()))) {
				return true;
			}
		}

		return false;
	}

	public long getAppTx(Context cont) {
		return getTrafficStats(cont, false);
	}

	public long getAppRx(Context cont) {
		return getTrafficStats(cont, true);
	}

	private long getTrafficStats(Context cont, boolean getRx) {
		// app收发字节数
		PackageManager pm = cont.getPackageManager();
		PackageInfo pi;
		int app_uid = 0;
		// The uid is looked up again on every call; if the lookup throws, app_uid stays 0 and the
		// counters for uid 0 are read.
		try {
			pi = pm.getPackageInfo(cont.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			app_uid = pi.applicationInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		long rx = TrafficStats.getUidRxBytes(app_uid);
		long tx = TrafficStats.getUidTxBytes(app_uid);
		return getRx ? rx : tx;
	}

	public final static String TAG = "SystemInfo";

	private boolean isCallPhoneDevice(Context cont) {
		TelephonyManager tm = (TelephonyManager) cont.getSystemService(cont.TELEPHONY_SERVICE);
		int type = tm.getPhoneType();
		if(type==TelephonyManager.PHONE_TYPE_NONE)
			isCallPhone = false;
		else 
			isCallPhone = true;
		return isCallPhone;
	}
}
