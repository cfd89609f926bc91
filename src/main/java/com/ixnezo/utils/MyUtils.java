package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

/**
 * Small helpers shared by the pages: serial number text, unit conversions, device lookups.
 */
public class MyUtils {
	/** Object (slave) handles of the SDK lie in this range; user/device handles are below. */
	public static final int OBJ_HANDLE_MIN = 33554432;
	public static final int OBJ_HANDLE_MAX = 50331648;

	private static final long FAST_CLICK_MS = 500;
	private static long lastClickTime = 0;

	/**
	 * The serial number as the SDK and the stored users write it: its decimal digits.
	 */
	public static String FormatSn(long sn) {
		return String.valueOf(sn);
	}

	/**
	 * The serial number for display, its digits in groups of four: "1234 5678 9012".
	 */
	public static String formatSnShow(long sn) {
		String s = FormatSn(sn);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(s.charAt(i));
		}
		return sb.toString();
	}

	/** The last four digits of the serial number (all of them when shorter). */
	public static String formatSnLast4Show(long sn) {
		String s = FormatSn(sn);
		return s.length() <= 4 ? s : s.substring(s.length() - 4);
	}

	/**
	 * A serial number as typed: 12 digits, not all 0 (the form scanned codes are cut to).
	 */
	public static boolean isSn(String text) {
		if (text == null || text.length() != 12) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return Long.parseLong(text) > 0;
	}

	public static boolean isObjHandle(int handle) {
		return handle >= OBJ_HANDLE_MIN && handle <= OBJ_HANDLE_MAX;
	}

	public static int dip2px(Context ctx, float dip) {
		return ScreenUtil.dp2px(ctx, dip);
	}

	/**
	 * A temperature in degrees Celsius, in the unit chosen in the settings.
	 */
	public static int getDisplayTemp(Context ctx, int celsius) {
		if (Config.getInstance(ctx).getTempUnit() == Config.TEMP_UNIT_FAHRENHEIT) {
			return Math.round(celsius * 9f / 5f + 32f);
		}
		return celsius;
	}

	public static String getTempUintString(Context ctx) {
		if (Config.getInstance(ctx).getTempUnit() == Config.TEMP_UNIT_FAHRENHEIT) {
			return "\u2109";
		}
		return "\u2103";
	}

	private static DisplayMetrics displayMetrics() {
		Context ctx = CLibApplication.getAppContext();
		return ctx != null ? ctx.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	/** Screen width in pixels, for full-screen guide and start images. */
	public static int getGuideScreenWidth() {
		return displayMetrics().widthPixels;
	}

	public static int getGuideScreenHeight() {
		return displayMetrics().heightPixels;
	}

	/**
	 * True when called again within half a second of the last call.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		long diff = now - lastClickTime;
		if (lastClickTime != 0 && diff >= 0 && diff < FAST_CLICK_MS) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	/**
	 * The device of a user or device handle: from the SDK for a phone user, else from the local
	 * users (their master devices, then every device they hold).
	 */
	public static DevInfo getDevByHandle(int handle, boolean isPhoneUser) {
		if (isPhoneUser) {
			return CLib.DevLookup(handle);
		}
		UserManager um = UserManager.sharedUserManager();
		UserInfo user = um.findUserByHandle(handle);
		if (user != null && user.getMasterDeviceInfo() != null) {
			return user.getMasterDeviceInfo();
		}
		for (UserInfo u : um.getAllUserInfo()) {
			if (u == null || u.dev == null) {
				continue;
			}
			for (DevInfo dev : u.dev) {
				if (dev != null && dev.handle == handle) {
					return dev;
				}
			}
		}
		if (Config.getInstance().is_support_linkage) {
			return LinkageManager.getInstance().findDevByHandle(handle);
		}
		return null;
	}

	/**
	 * The slave of an object handle, or null.
	 */
	public static Slave getSlaveBySlaveHandle(int handle, boolean isPhoneUser) {
		Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (obj == null && Config.getInstance().is_support_linkage) {
			obj = LinkageManager.getInstance().findObjByHandle(handle);
		}
		return (obj instanceof Slave) ? (Slave) obj : null;
	}
}
