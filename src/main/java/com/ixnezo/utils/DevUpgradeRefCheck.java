/*
 * Tracks, per device serial number, whether an offered firmware upgrade has been acknowledged. The
 * record is a SharedPreferences string "<version>:<true|false>" stored under "<class name>_<sn>".
 * The three-argument writeCheck stores a choice directly, the two-argument one keeps the record in
 * step with what the device now reports, and isChecked reads it back.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;

public class DevUpgradeRefCheck {

	private static DevUpgradeRefCheck _instance = null;
	private final String PREF_IHOME = "iHome";
	private SharedPreferences ihomePref;
	
	public static DevUpgradeRefCheck getInstance(Context context) {
		if(_instance == null) {
			_instance = new DevUpgradeRefCheck(context);
		}
		return _instance;
	}
	
	private DevUpgradeRefCheck(Context context) {
		ihomePref = context.getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
	}
	
	public void writeCheck(int devHandle, boolean isOnlineMode, boolean bChecked) {
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, isOnlineMode);
		if(devInfo == null) {
			return;
		}
		DevStateInfo stateInfo = CLib.ClGetDevStateInfo(devHandle);
		// Nothing is stored unless the device currently offers an update.
		if(stateInfo == null || stateInfo.can_update == false) {
			return;
		}
		//记录设备的版本，及是否已经被检查到
		String strKey = this.getClass().getName() + "_" + String.valueOf(devInfo.sn);
		String strValue;
		if(bChecked == true) {
			strValue = "true";
		}
		else {
			strValue = "false";
		}
		ihomePref.edit().putString(strKey, stateInfo.new_version + ":" + strValue).commit();
	}
	
	public void writeCheck(int devHandle, boolean isOnlineMode) {
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, isOnlineMode);
		if(devInfo == null) {
			return;
		}
		DevStateInfo stateInfo = CLib.ClGetDevStateInfo(devHandle);
		if(stateInfo == null) {
			return;
		}
		String strKey = this.getClass().getName() + "_" + String.valueOf(devInfo.sn);
		String strSaved = ihomePref.getString(strKey, null);
		// While an update is offered, a first sighting or a newer offered version is stored as
		// unchecked; an equal or older one keeps the record.
		if(stateInfo.can_update) {
			if(strSaved == null) {
				ihomePref.edit().putString(strKey, stateInfo.new_version + ":" + "false").commit();
			}
			else {
				String strVersionSaved = strSaved.split(":")[0];
				// Compared component by component, numerically where both are digits: "2.10" is
				// newer than "2.9", and a newer offer resets the record to unchecked.
				if(compareVersion(stateInfo.new_version, strVersionSaved) > 0) {
					ihomePref.edit().putString(strKey, stateInfo.new_version + ":" + "false").commit();
				}
			}
		}
		else if(strSaved != null) {
			// With no update offered, a record still unchecked for exactly the running version is
			// marked checked. For example, saved "1.4:false" with soft_version "1.4" becomes
			// "1.4:true". This match is plain string equality.
			String strVersionSaved = strSaved.split(":")[0];
			String strCheckedSaved = strSaved.split(":")[1];
			if(stateInfo.soft_version.compareTo(strVersionSaved) == 0 && strCheckedSaved.equals("false")) {
				ihomePref.edit().putString(strKey, stateInfo.soft_version + ":" + "true").commit();
			}
		}
	}

	public boolean isChecked(int devHandle, boolean isOnlineMode) {
		// Defaults to true, so an unknown device or one with no update counts as checked.
		boolean bChecked = true;
		DevStateInfo stateInfo = CLib.ClGetDevStateInfo(devHandle);
		if((stateInfo == null) || (stateInfo.can_update == false)) {
			return bChecked;
		}
		DevInfo devInfo = MyUtils.getDevByHandle(devHandle, isOnlineMode);
		if(devInfo == null) {
			return bChecked;
		}
		String strKey = this.getClass().getName() + "_" + String.valueOf(devInfo.sn);
		String strChecked = ihomePref.getString(strKey, null);
		if(strChecked == null) {
			bChecked = false;
		}
		else {
			// Only a missing record or one equal to "<new_version>:false" reports unchecked;
			// "1.3:true" while 1.4 is offered reports checked.
			String strDefChecked = stateInfo.new_version + ":" + "false";
			if(strChecked.equals(strDefChecked)) {
				bChecked = false;
			}
		}
		return bChecked;
	}

	/**
	 * Pads the shorter list with "0", so "2.1" equals "2.1.0". Digit-only parts go through
	 * BigInteger, so any length compares without overflow, and other parts compare as strings.
	 * Returns the first non-zero part result, or 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for(int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			if(sa.matches("\\d+") && sb.matches("\\d+")) {
				c = new BigInteger(sa).compareTo(new BigInteger(sb));
			}
			else {
				c = sa.compareTo(sb);
			}
			if(c != 0) {
				return c;
			}
		}
		return 0;
	}
}
