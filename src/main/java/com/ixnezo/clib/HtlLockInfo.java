/*
 * Holds a hotel lock's status, notice, user-management and PIN data, plus result codes for its
 * admin login, name, picture, notice, reminder, unbind, PIN and unlock operations. Success and
 * failure codes come in adjacent pairs, except unlock and PIN reply, which have one code each, and
 * the codes are not declared in numeric order.
 */
package com.ixnezo.clib;

public class HtlLockInfo {

	public static final int SAE_HTLLOCK_ADMIN_LOGIN_OK = 1218;
	public static final int SAE_HTLLOCK_ADMIN_LOGIN_FAIL = 1219;
	public static final int SAE_HTLLOCK_SET_NAME_OK = 1220;
	public static final int SAE_HTLLOCK_SET_NAME_FAILED = 1221;
	public static final int SAE_HTLLOCK_SET_PIC_OK = 1222;
	public static final int SAE_HTLLOCK_SET_PIC_FAILED = 1223;

	public static final int SAE_HTLLOCK_SET_INFO_NOTICE_OK = 1228;
	public static final int SAE_HTLLOCK_SET_INFO_NOTICE_FAILED = 1229;
	public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_OK = 1230;
	public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED = 1231;
	public static final int SAE_HTLLOCK_SET_UNBIND_OK = 1226;
	public static final int SAE_HTLLOCK_SET_UNBIND_FAILED = 1227;
	public static final int SAE_HTLLOCK_SET_PIN_OK = 1237;
	public static final int SAE_HTLLOCK_SET_PIN_FAILED = 1238;
	public static final int SAE_HTLLOCK_UNLOCK_OK = 1239;
	public static final int SAE_HTLLOCK_PIN_REPLY = 1240;


	public HtlLockStat lock_stat;
	public HtlNoticeStat[] info_notice;
	public HtlUserManageStat[] user_manage;
	@Deprecated
	public HtlHistory[] history;
	public HtlSetPinParam last_pin;
}
