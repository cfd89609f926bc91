/*
 * Keeps one login account: either a phone user holding several devices or a local user that logs
 * into one device by its serial number. The login methods check the credentials and hand this
 * object to CLib, and logout releases the handle when one is set. lookupUserDevSn resolves the
 * device's serial from the device, the saved value or the username. When the SDK delivers a fresh
 * copy, updateInfoByOldInfo carries the phone-only state over from the old one.
 */
package com.ixnezo.clib;

import android.text.TextUtils;

/**
 * 用户信息。手机用户（is_phone_user）下有多个设备；本地用户以设备序列号为用户名登录一个设备，
 * 这时用户句柄与设备句柄相同，dev[0] 为该设备。
 */
public class UserInfo {
	/** getUserType 的取值 */
	public static final int USER_TYPE_DEV = 0;
	public static final int USER_TYPE_PHONE = 1;

	/** ClUserLogin 的 flag */
	public static final int LOGIN_FLAG_NORMAL = 0;
	public static final int LOGIN_FLAG_FORCE = 1;
	public static final int LOGIN_FLAG_LINKAGE_CONFIG = 2;

	public int UserHandle;
	public String username;
	public String password;
	public boolean is_login;
	public boolean is_phone_user;
	public int last_err;
	public int num_dev;
	public DevInfo[] dev;

	// 以下为本地保存的信息
	public String local_nickname;
	public int local_devtype;
	public int local_devExtType;
	public long local_devsn;

	public UserInfo() {
	}

	/**
	 * 本地用户的设备，手机用户的第一个设备。
	 */
	public DevInfo getMasterDeviceInfo() {
		if (dev == null || dev.length == 0) {
			return null;
		}
		return dev[0];
	}

	/**
	 * 句柄是某个设备本身或其子设备时返回该设备。
	 */
	public DevInfo findDevInfoByObjHandle(int handle) {
		if (dev == null) {
			return null;
		}
		for (DevInfo d : dev) {
			if (d == null) {
				continue;
			}
			// A device matches when the handle is its own or belongs to one of its sub-objects.
			// The first device that matches in array order is returned.
			if (d.handle == handle || d.findObjByHandle(handle) != null) {
				return d;
			}
		}
		return null;
	}

	/**
	 * 用 username/password 登录，结果由事件 3（成功）或 11（失败，见 last_err）通知。
	 * @return 0 请求已发出，其它为错误
	 */
	public int login() {
		// The username must not be empty. The password may be empty but must not be null.
		if (TextUtils.isEmpty(username) || password == null) {
			return -1;
		}
		return CLib.ClUserLogin(this, username, password, LOGIN_FLAG_NORMAL);
	}

	/**
	 * 换一个密码重新登录。
	 */
	public int newPasswordLogin(String newPassword) {
		if (newPassword == null) {
			return -1;
		}
		// Any session still open is logged out before the new password is tried, and is_login is
		// reset.
		if (UserHandle != 0) {
			CLib.ClUserLogout(UserHandle);
			is_login = false;
		}
		password = newPassword;
		return login();
	}

	/**
	 * 联动配置流程中的登录。
	 */
	public int linkageConfigLogin() {
		if (TextUtils.isEmpty(username) || password == null) {
			return -1;
		}
		return CLib.ClUserLogin(this, username, password, LOGIN_FLAG_LINKAGE_CONFIG);
	}

	/**
	 * 扫描设备二维码登录，二维码中是设备的密码。
	 */
	public int qrLogin(String sn, String qrCode) {
		if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(qrCode)) {
			return -1;
		}
		username = sn;
		password = qrCode;
		return login();
	}

	/**
	 * 手机用户 userHandle 扫描二维码添加设备。
	 */
	public int qrLogin(int userHandle, String sn, String qrCode) {
		if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(qrCode)) {
			return -1;
		}
		username = sn;
		password = qrCode;
		// This adds the device to the phone user's account instead of logging in. When ret is 0,
		// int_out becomes this object's handle. A null result is reported as -1.
		OperResult r = CLib.ClUserAddDev(userHandle, sn, qrCode);
		if (r == null) {
			return -1;
		}
		if (r.ret == 0) {
			UserHandle = r.int_out;
		}
		return r.ret;
	}

	/**
	 * 不管当前状态，重新登录一次（程序启动、网络恢复时）。
	 */
	public void forceLogin() {
		if (TextUtils.isEmpty(username) || password == null) {
			return;
		}
		if (UserHandle != 0) {
			CLib.ClUserLogout(UserHandle);
		}
		is_login = false;
		CLib.ClUserLogin(this, username, password, LOGIN_FLAG_FORCE);
	}

	/**
	 * 退出登录。flag 非0时连同本地保存的设备信息一起清除（删除设备）。
	 */
	public void logout(byte flag) {
		if (UserHandle != 0) {
			CLib.ClUserLogout(UserHandle);
		}
		is_login = false;
		// A nonzero flag also drops the device list, so getMasterDeviceInfo returns null
		// afterwards.
		if (flag != 0) {
			dev = null;
			num_dev = 0;
		}
	}

	/**
	 * 用户对应设备的序列号：有设备信息时取设备的，否则用户名就是序列号。
	 */
	public long lookupUserDevSn() {
		// The serial is taken from the master device first, then from local_devsn, then from a
		// numeric username. For example, with no device, local_devsn 0 and username "12345", the
		// result is 12345. Anything else gives 0.
		DevInfo master = getMasterDeviceInfo();
		if (master != null && master.sn != 0) {
			return master.sn;
		}
		if (local_devsn != 0) {
			return local_devsn;
		}
		if (nameIsSn()) {
			try {
				return Long.parseLong(username);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/**
	 * 用户名是设备序列号（1~15位数字）。
	 */
	public boolean nameIsSn() {
		// Allowing at most 15 digits (up to 999999999999999) keeps the parsed value within the
		// range of a long.
		return username != null && username.matches("\\d{1,15}");
	}

	public int getUserType() {
		return is_phone_user ? USER_TYPE_PHONE : USER_TYPE_DEV;
	}

	/**
	 * 让各设备的子对象指回所属设备。
	 */
	public void resetAllSubObjectInfo() {
		if (dev == null) {
			return;
		}
		for (DevInfo d : dev) {
			if (d == null || d.objs == null) {
				continue;
			}
			for (Obj obj : d.objs) {
				if (obj != null) {
					obj.dev_info = d;
				}
			}
		}
	}

	/**
	 * 用新取得的信息替换 old 时，接过只保存在软件中的信息（本地昵称、升级状态等）。
	 */
	public void updateInfoByOldInfo(int event, UserInfo old) {
		if (old == null) {
			return;
		}
		if (TextUtils.isEmpty(username)) {
			username = old.username;
		}
		if (password == null) {
			password = old.password;
		}
		// The nickname is always copied from old. The other local fields are copied only when the
		// new value is empty or zero.
		local_nickname = old.local_nickname;
		if (local_devsn == 0) {
			local_devsn = old.local_devsn;
		}
		if (local_devtype == 0) {
			local_devtype = old.local_devtype;
		}
		if (local_devExtType == 0) {
			local_devExtType = old.local_devExtType;
		}
		if (dev == null || old.dev == null) {
			return;
		}
		for (DevInfo nd : dev) {
			if (nd == null) {
				continue;
			}
			for (DevInfo od : old.dev) {
				// A new device takes over old state only when both its handle and its serial
				// number match.
				if (od == null || od.handle != nd.handle || od.sn != nd.sn) {
					continue;
				}
				nd.unreadLogs = od.unreadLogs;
				// The change time becomes now when the online state flipped or old never recorded
				// a time. Otherwise the old time is kept, so the time tells how long the current
				// state has held.
				if (nd.is_online != od.is_online || od.onlineStatuChangeTime == 0) {
					nd.onlineStatuChangeTime = System.currentTimeMillis();
				} else {
					nd.onlineStatuChangeTime = od.onlineStatuChangeTime;
				}
				if (od.upInfo != null) {
					nd.upInfo = od.upInfo.refreshUpInfo(nd);
				}
				if (od.rfSlaveUpgrade != null) {
					nd.rfSlaveUpgrade = od.rfSlaveUpgrade;
					od.rfSlaveUpgrade.refreshUpInfo(nd);
				}
				break;
			}
		}
	}
}
