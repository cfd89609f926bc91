/*
 * Stand-in for com.ixnezo.clib.CLib, the JNI binding of the closed native device SDK that talks
 * to gateways and door locks on the LAN and through the cloud.
 *
 * It simulates that network: the devices "out there" come from a small JSON file (see CLibHome),
 * calls change the simulated state and return 0 (or the object), and results arrive later as
 * events like the SDK's: a Message posted to CLib.handler whose Bundle holds the ints "event",
 * "obj_handle" and "err_no". Lookups return fresh objects built from the current state.
 * Handles: users and devices < 0x2000000, slaves in [0x2000000, 0x3000000].
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.zip.CRC32;

public class CLib {

	/** the SDK posts its events here (set by CLibService) */
	public static Handler handler;
	/** the screen that receives the events forwarded by CLibService */
	public static Handler ServiceHandler;
	/** phone users known to the app */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();

	// return codes
	public static final int RS_OK = 0;
	public static final int RS_ERROR = -1;
	public static final int RS_EXIST = 1;
	public static final int RS_NOT_FOUND = 2;
	public static final int RS_INVALID_PARAM = 3;
	public static final int RS_OFFLINE = 4;
	public static final int RS_NOT_LOGIN = 5;
	public static final int RS_BUSY = 6;

	// last_err / err_no of a failed login
	public static final int ERR_NONE = 0;
	public static final int ERR_SN = 1;
	public static final int ERR_PASSWORD = 3;
	public static final int ERR_OFFLINE = 13;

	// err_no of a failed nickname change (event 8)
	public static final int NAME_ERR_TOO_LONG = 1;
	public static final int NAME_ERR_OFFLINE = 2;

	// sample control types of a door lock
	public static final int HTL_CTRL_VOLUME = 100;
	public static final int HTL_CTRL_LANGUAGE = 101;
	public static final int HTL_CTRL_QUERY_PIN = 103;

	private static final int SDK_SVN = 2480;
	/** an ext type row entry that accepts every ext type (ClSetSupportDevType) */
	private static final int ANY_EXT_TYPE = 0xffff;
	private static final int MAX_USER_NAME_LEN = 32;
	private static final int MAX_USER_PASSWD_LEN = 16;
	/** temporary pins of this many minutes or more never expire */
	private static final int PIN_NO_LIMIT_MINUTES = 6060;
	/** delay of the simulated network steps (binding, upgrade progress, reboot) */
	private static final long STEP_MS = 300;

	private static final Object LOCK = new Object();
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static CLibHome home;
	private static SdkInitParam initParam;
	private static boolean probing;
	private static int netType = 1;
	private static boolean appServerConnected;
	private static int[] supportSubTypes;
	private static int[][] supportExtTypes;
	private static boolean copyNoSupportDev = true;
	private static Handler net;
	/** slave handle -> lastIndex of its last history query */
	private static final Map<Integer, Integer> historyQueries = new HashMap<Integer, Integer>();

	private static CLibHome home() {
		if (home == null) {
			home = CLibHome.load(System.getProperty("clib.home", "stubs/clib-home.json"));
		}
		return home;
	}

	/**
	 * For tests: the network back as the data file describes it, the SDK not initialised, no
	 * handlers and no phone users.
	 */
	public static void resetSimulation() {
		synchronized (LOCK) {
			home = null;
			initParam = null;
			probing = false;
			netType = 1;
			appServerConnected = false;
			supportSubTypes = null;
			supportExtTypes = null;
			copyNoSupportDev = true;
			historyQueries.clear();
			handler = null;
			ServiceHandler = null;
			UserList.clear();
		}
	}

	// ================================================================== events

	public static void sendEvent(int event, int handle, int err) {
		postEvent(0, event, handle, err);
	}

	private static void postEvent(long delayMs, final int event, final int handle, final int err) {
		final Handler target = handler != null ? handler : ServiceHandler;
		if (target == null) {
			return;
		}
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Message msg = target.obtainMessage();
				msg.what = event;
				Bundle b = new Bundle();
				b.putInt("event", event);
				b.putInt("obj_handle", handle);
				b.putInt("err_no", err);
				msg.setData(b);
				target.sendMessage(msg);
			}
		};
		if (delayMs > 0) {
			target.postDelayed(r, delayMs);
		} else {
			target.post(r);
		}
	}

	/** runs a later step of the simulated network (on the main thread) */
	private static void later(long delayMs, Runnable step) {
		Looper main = Looper.getMainLooper();
		if (main != null && (net == null || net.getLooper() != main)) {
			net = new Handler(main);
		}
		if (net == null) {
			step.run();
		} else {
			net.postDelayed(step, delayMs);
		}
	}

	public static boolean isAlarmEvent(int event) {
		return event == 2001 || event == 1275 || event == 1284;
	}

	public static void showRSErro(Context ctx, int ret) {
		int rid;
		switch (ret) {
			case RS_EXIST:
				rid = R.string.phone_adddevice_samesn;
				break;
			case RS_NOT_FOUND:
				rid = R.string.common_err_getdata;
				break;
			case RS_INVALID_PARAM:
				rid = R.string.common_err_invlid_param;
				break;
			case RS_OFFLINE:
			case RS_NOT_LOGIN:
				rid = R.string.sys_dev_offline;
				break;
			case RS_BUSY:
				rid = R.string.sys_dev_server_busy;
				break;
			default:
				rid = R.string.common_fail;
				break;
		}
		if (ctx != null) {
			Toast.makeText(ctx, ctx.getString(rid), Toast.LENGTH_SHORT).show();
		}
	}

	public static void showModifyNameDetailError(int err) {
		Context ctx = CLibApplication.getAppContext();
		if (ctx == null) {
			return;
		}
		int rid;
		if (err == NAME_ERR_TOO_LONG) {
			rid = R.string.sys_dev_err_nikname;
		} else if (err == NAME_ERR_OFFLINE) {
			rid = R.string.sys_dev_offline;
		} else {
			rid = R.string.common_fail;
		}
		Toast.makeText(ctx, ctx.getString(rid), Toast.LENGTH_SHORT).show();
	}

	public static void AddUser(UserInfo user) {
		synchronized (UserList) {
			UserList.add(user);
		}
	}

	// ================================================================== init / system

	public static int ClInitV2(SdkInitParam param) {
		if (param == null) {
			return RS_INVALID_PARAM;
		}
		synchronized (LOCK) {
			initParam = param;
			for (final CLibHome.Community c : home().communities) {
				if (c.myId != 0) {
					// the linkage cloud reports this phone's families once the SDK is up
					later(0, new Runnable() {
						@Override
						public void run() {
							postEvent(0, 2102, c.handle, 0);
						}
					});
					break;
				}
			}
		}
		return RS_OK;
	}

	public static CLibInfo ClGetInfo() {
		synchronized (LOCK) {
			if (initParam == null) {
				return null;
			}
		}
		CLibInfo info = new CLibInfo();
		info.svn = SDK_SVN;
		info.limit = new CLibLimit();
		info.limit.max_user_name_len = MAX_USER_NAME_LEN;
		info.limit.max_user_passwd_len = MAX_USER_PASSWD_LEN;
		return info;
	}

	public static int ClSetSupportDevType(boolean copyNoSupport, int[] subTypes, int[][] extTypes) {
		synchronized (LOCK) {
			copyNoSupportDev = copyNoSupport;
			supportSubTypes = subTypes;
			supportExtTypes = extTypes;
		}
		postEvent(0, 901, 0, 0);
		return RS_OK;
	}

	/** netType: 0 none, 1 wifi, 2 mobile */
	public static int ClSetNettype(int type, String wifiSsid) {
		synchronized (LOCK) {
			netType = type;
		}
		return RS_OK;
	}

	public static int ClStartProbeDevices() {
		synchronized (LOCK) {
			probing = true;
		}
		postEvent(0, 901, 0, 0);
		return RS_OK;
	}

	public static void ClStopProbeDevices() {
		synchronized (LOCK) {
			probing = false;
		}
	}

	/**
	 * Devices of the home found on the LAN that no login of the app holds yet.
	 */
	public static LanDevInfo[] ClGetProbeList() {
		synchronized (LOCK) {
			if (!probing || netType == 0) {
				return new LanDevInfo[0];
			}
			List<LanDevInfo> list = new ArrayList<LanDevInfo>();
			for (CLibHome.Device d : home().devices) {
				if (!d.lan || !d.online || home().isAdded(d) || !isSupportedType(d.subType, d.extType)) {
					continue;
				}
				LanDevInfo l = new LanDevInfo();
				l.dev_sn = d.sn;
				l.dev_type = d.subType;
				l.ext_type = d.extType;
				l.dev_run_mode = LanDevInfo.DR_MODE_MASTER;
				l.last_alive_time = (int) (System.currentTimeMillis() / 1000);
				l.la_info = buildLaInfo(d);
				list.add(l);
			}
			return list.toArray(new LanDevInfo[list.size()]);
		}
	}

	private static boolean isSupportedType(int sub, int ext) {
		if (copyNoSupportDev || supportSubTypes == null) {
			return true;
		}
		for (int i = 0; i < supportSubTypes.length; i++) {
			if (supportSubTypes[i] != sub) {
				continue;
			}
			if (supportExtTypes == null || i >= supportExtTypes.length || supportExtTypes[i] == null) {
				return true;
			}
			for (int e : supportExtTypes[i]) {
				if (e == ext || e == ANY_EXT_TYPE) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean ClGetAppServerInfo() {
		synchronized (LOCK) {
			return appServerConnected;
		}
	}

	public static int ClStartConnectAppServer() {
		later(STEP_MS, new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					appServerConnected = true;
				}
				postEvent(0, 2202, 0, 0);
			}
		});
		return RS_OK;
	}

	public static int ClPushAppStatInfo(AppStatInfo info) {
		synchronized (LOCK) {
			if (info == null) {
				return RS_INVALID_PARAM;
			}
			return appServerConnected ? RS_OK : RS_OFFLINE;
		}
	}

	// ------------------------------------------------------------------ smart config

	public static int ClStartSmartConfig(String ssid, String pwd) {
		return smartConfig(ssid, pwd);
	}

	public static int ClStartSmartSocketConfig(String ssid, String pwd) {
		return smartConfig(ssid, pwd);
	}

	public static int ClStartSmartMboardcastConfig(String ssid, String pwd) {
		return smartConfig(ssid, pwd);
	}

	public static int ClStartSmartConfigByAirKiss(String ssid, String pwd, byte a, byte b, byte c, byte d) {
		return smartConfig(ssid, pwd);
	}

	public static int ClStartSmartPhoneWlanConfig(String ssid, String pwd, int authMode) {
		return smartConfig(ssid, pwd);
	}

	public static void ClStopSmartConfig() {
	}

	/**
	 * Devices of the home that are not on the LAN yet join it when they get the home Wi-Fi's name
	 * and password.
	 */
	private static int smartConfig(final String ssid, final String pwd) {
		if (TextUtils.isEmpty(ssid) || pwd == null) {
			return RS_INVALID_PARAM;
		}
		later(STEP_MS * 3, new Runnable() {
			@Override
			public void run() {
				boolean joined = false;
				synchronized (LOCK) {
					if (!ssid.equals(home().homeSsid) || !pwd.equals(home().homePwd)) {
						return;
					}
					for (CLibHome.Device d : home().devices) {
						if (!d.lan) {
							d.lan = true;
							d.online = true;
							d.uplinkSsid = ssid;
							d.uplinkPwd = pwd;
							joined = true;
						}
					}
				}
				if (joined) {
					postEvent(0, 901, 0, 0);
				}
			}
		});
		return RS_OK;
	}

	// ================================================================== users and login

	/**
	 * Logs in a phone account (name of an account) or a device (name is its serial number). Sets
	 * user.UserHandle at once; the result comes as event 3, then 4 (ok) or 11 (err_no = last_err).
	 */
	public static int ClUserLogin(UserInfo user, String name, String pwd, int flag) {
		if (user == null || TextUtils.isEmpty(name) || pwd == null) {
			return RS_INVALID_PARAM;
		}
		final CLibHome.Session s;
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session old = h.findSessionByName(name);
			if (old != null && flag == UserInfo.LOGIN_FLAG_FORCE) {
				h.sessions.remove(old.handle);
				old = null;
			}
			s = old != null ? old : new CLibHome.Session();
			s.username = name;
			s.password = pwd;
			CLibHome.Account acc = h.findAccount(name);
			if (acc != null) {
				s.phone = true;
				s.account = acc;
				s.login = netType != 0 && acc.password.equals(pwd);
				s.lastErr = s.login ? ERR_NONE : (netType == 0 ? ERR_OFFLINE : ERR_PASSWORD);
				if (s.handle == 0) {
					s.handle = h.newUserHandle();
				}
			} else {
				s.phone = false;
				s.devSn = parseSn(name);
				CLibHome.Device d = s.devSn == 0 ? null : h.findDevice(s.devSn);
				if (d == null) {
					s.login = false;
					s.lastErr = ERR_SN;
					if (s.handle == 0) {
						s.handle = h.newUserHandle();
					}
				} else {
					s.handle = d.handle;
					evalDevLogin(s, d);
				}
			}
			h.sessions.put(s.handle, s);
			user.UserHandle = s.handle;
			user.is_phone_user = s.phone;
			user.is_login = false;
			user.last_err = ERR_NONE;
		}
		postLoginResult(s);
		return RS_OK;
	}

	private static void evalDevLogin(CLibHome.Session s, CLibHome.Device d) {
		if (!d.online || netType == 0) {
			s.login = false;
			s.lastErr = ERR_OFFLINE;
		} else if (!d.password.equals(s.password)) {
			s.login = false;
			s.lastErr = ERR_PASSWORD;
		} else {
			s.login = true;
			s.lastErr = ERR_NONE;
		}
	}

	private static void postLoginResult(CLibHome.Session s) {
		if (s.login) {
			postEvent(0, 3, s.handle, 0);
			postEvent(0, 4, s.handle, 0);
			if (!s.phone) {
				postEvent(0, 901, 0, 0);
			}
		} else {
			postEvent(0, 11, s.handle, s.lastErr);
		}
	}

	/**
	 * A device that was offline is back: the device logins that failed because it was offline log
	 * in now (3 or 11). Call with LOCK held.
	 */
	private static void deviceBackOnline(CLibHome.Device d) {
		for (CLibHome.Session s : home().sessions.values()) {
			if (!s.phone && s.devSn == d.sn && !s.login && s.lastErr == ERR_OFFLINE) {
				evalDevLogin(s, d);
				postLoginResult(s);
			}
		}
	}

	private static long parseSn(String name) {
		if (name == null || !name.matches("\\d{1,15}")) {
			return 0;
		}
		return Long.parseLong(name);
	}

	public static int ClUserLogout(int userHandle) {
		boolean wasDevice;
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session s = h.sessions.remove(userHandle);
			if (s == null) {
				// a device of a phone account still waiting for its add result
				CLibHome.Device d = h.findDevice(userHandle);
				for (CLibHome.Session ps : h.sessions.values()) {
					if (ps.phone && ps.account != null && d != null && ps.account.devices.remove(d.sn) != null) {
						postEvent(0, 27, userHandle, 0);
						return RS_OK;
					}
				}
				return RS_NOT_FOUND;
			}
			wasDevice = !s.phone;
		}
		if (wasDevice) {
			postEvent(0, 901, 0, 0);
		}
		return RS_OK;
	}

	/**
	 * A phone account adds a device. ret 0: int_out is the device handle and the result comes as
	 * 4/26 (ok) or 11; ret 1: the account already has it.
	 */
	public static OperResult ClUserAddDev(int userHandle, String sn, String pwd) {
		OperResult r = new OperResult();
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session s = h.sessions.get(userHandle);
			long devSn = parseSn(sn);
			if (s == null || !s.phone || !s.login) {
				r.ret = RS_NOT_LOGIN;
				return r;
			}
			if (devSn == 0 || pwd == null) {
				r.ret = RS_INVALID_PARAM;
				return r;
			}
			CLibHome.Device d = h.findDevice(devSn);
			if (s.account.devices.containsKey(devSn)) {
				r.ret = RS_EXIST;
				r.int_out = d == null ? 0 : d.handle;
				return r;
			}
			if (d == null) {
				r.ret = RS_OK;
				r.int_out = 0;
				postEvent(0, 11, userHandle, ERR_SN);
				return r;
			}
			s.account.devices.put(devSn, pwd);
			r.ret = RS_OK;
			r.int_out = d.handle;
			if (h.isDevLogin(s, d)) {
				postEvent(0, 4, userHandle, 0);
				postEvent(0, 26, d.handle, 0);
			} else {
				postEvent(0, 11, d.handle, h.devLastErr(s, d));
			}
		}
		return r;
	}

	/** under LOCK: edit on the device with this handle, RS_NOT_FOUND without one */
	private static int withDevice(int handle, ToIntFunction<CLibHome.Device> edit) {
		return under(handle, i -> home().findDevice(i), RS_NOT_FOUND, edit);
	}

	public static int ClUserDelDev(int devHandle) {
		return withDevice(devHandle, d -> {
			for (CLibHome.Session s : home().sessions.values()) {
				if (s.phone && s.account != null && s.account.devices.remove(d.sn) != null) {
					postEvent(0, 1, s.handle, 0);
					postEvent(0, 4, s.handle, 0);
					return RS_OK;
				}
			}
			return RS_NOT_FOUND;
		});
	}

	/**
	 * Changes a device's nickname: 7 when done, 8 with the reason otherwise.
	 */
	public static int ClUserModifyNickname(int handle, String name) {
		if (name == null) {
			return RS_INVALID_PARAM;
		}
		return withDevice(handle, d -> {
			if (name.getBytes(UTF8).length > MAX_USER_NAME_LEN) {
				postEvent(0, 8, handle, NAME_ERR_TOO_LONG);
			} else if (!d.online) {
				postEvent(0, 8, handle, NAME_ERR_OFFLINE);
			} else {
				d.nickname = name;
				postEvent(0, 7, handle, 0);
				postEvent(0, 4, handle, 0); // the device's info changed
			}
			return RS_OK;
		});
	}

	/**
	 * Changes the password of a device (handle of a logged-in device) or of a phone account
	 * (its user handle): 5 when done, 6 otherwise.
	 */
	public static int ClUserModifyPassword(int handle, String pwd) {
		if (pwd == null) {
			return RS_INVALID_PARAM;
		}
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session acc = h.sessions.get(handle);
			if (acc != null && acc.phone) {
				if (!acc.login || pwd.length() == 0 || pwd.length() > MAX_USER_PASSWD_LEN) {
					postEvent(0, 6, handle, RS_INVALID_PARAM);
				} else {
					acc.account.password = pwd;
					acc.password = pwd;
					postEvent(0, 5, handle, 0);
				}
				return RS_OK;
			}
			CLibHome.Device d = h.findDevice(handle);
			if (d == null) {
				return RS_NOT_FOUND;
			}
			CLibHome.Session s = h.sessionOf(d);
			if (s == null || !h.isDevLogin(s, d) || pwd.length() == 0 || pwd.length() > MAX_USER_PASSWD_LEN) {
				postEvent(0, 6, handle, s == null || !h.isDevLogin(s, d) ? RS_NOT_LOGIN : RS_INVALID_PARAM);
				return RS_OK;
			}
			d.password = pwd;
			// every login that used the old password keeps working with the new one
			for (CLibHome.Session o : h.sessions.values()) {
				if (o.phone && o.account != null && o.account.devices.containsKey(d.sn)) {
					o.account.devices.put(d.sn, pwd);
				} else if (!o.phone && o.devSn == d.sn) {
					o.password = pwd;
				}
			}
			postEvent(0, 5, handle, 0);
		}
		return RS_OK;
	}

	/**
	 * Logs in again to a device with another password: 3 when it is right, 11 (last_err 3) when
	 * not.
	 */
	public static int ClUserModifyLogin(int devHandle, String pwd, int flag) {
		if (pwd == null) {
			return RS_INVALID_PARAM;
		}
		return withDevice(devHandle, d -> {
			CLibHome h = home();
			for (CLibHome.Session s : h.sessions.values()) {
				if (s.phone && s.account != null && s.account.devices.containsKey(d.sn)) {
					s.account.devices.put(d.sn, pwd);
					if (h.isDevLogin(s, d)) {
						postEvent(0, 3, devHandle, 0);
					} else {
						postEvent(0, 11, devHandle, h.devLastErr(s, d));
					}
					return RS_OK;
				} else if (!s.phone && s.devSn == d.sn) {
					s.password = pwd;
					evalDevLogin(s, d);
					postLoginResult(s);
					return RS_OK;
				}
			}
			return RS_NOT_FOUND;
		});
	}

	public static boolean ClUserSamePassword(int handle, String pwd) {
		if (pwd == null) {
			return false;
		}
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session s = h.sessions.get(handle);
			if (s != null && s.phone) {
				return pwd.equals(s.account.password);
			}
			CLibHome.Device d = h.findDevice(handle);
			return d != null && pwd.equals(d.password);
		}
	}

	public static UserInfo ClUserGetInfo(int userHandle) {
		synchronized (LOCK) {
			CLibHome.Session s = home().sessions.get(userHandle);
			return s == null ? null : buildUser(s);
		}
	}

	/** the login with this user handle, or the one that holds this device */
	public static UserInfo UserLookup(int handle) {
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session s = h.sessions.get(handle);
			if (s == null) {
				CLibHome.Device d = h.findDevice(handle);
				s = d == null ? null : h.sessionOf(d);
			}
			return s == null ? null : buildUser(s);
		}
	}

	public static UserInfo UserLookupbyUsername(String name) {
		if (name == null) {
			return null;
		}
		synchronized (LOCK) {
			CLibHome.Session s = home().findSessionByName(name);
			return s == null ? null : buildUser(s);
		}
	}

	public static UserInfo UserLookupbyDeviceHandle(int devHandle) {
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Device d = h.findDevice(devHandle);
			CLibHome.Session s = d == null ? null : h.sessionOf(d);
			return s == null ? null : buildUser(s);
		}
	}

	public static DevInfo DevLookup(int handle) {
		synchronized (LOCK) {
			return lookupDev(home().findDevice(handle));
		}
	}

	public static DevInfo DevLookup(long sn) {
		synchronized (LOCK) {
			return lookupDev(home().findDevice(sn));
		}
	}

	/** d as the login that holds it sees it; null without one */
	private static DevInfo lookupDev(CLibHome.Device d) {
		CLibHome.Session s = d == null ? null : home().sessionOf(d);
		return s == null ? null : buildDev(s, d);
	}

	public static ArrayList<DevInfo> getAllRFDevInfo(int userHandle) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>();
		synchronized (LOCK) {
			CLibHome h = home();
			CLibHome.Session s = h.sessions.get(userHandle);
			if (s == null) {
				return list;
			}
			for (CLibHome.Device d : h.devicesOf(s)) {
				if (d.subType == Slave.IJ_RFGW && d.extType < 33) {
					list.add(buildDev(s, d));
				}
			}
		}
		return list;
	}

	public static Obj ObjLookupByHandle(int handle) {
		return ClGetSlaveInfo(handle);
	}

	public static Obj ObjLookupBySn(long sn) {
		synchronized (LOCK) {
			return lookupSlave(home().findNode(sn));
		}
	}

	public static Slave ClGetSlaveInfo(int objHandle) {
		synchronized (LOCK) {
			return lookupSlave(home().findNode(objHandle));
		}
	}

	/** a slave is seen through a logged-in gateway; null for none */
	private static Slave lookupSlave(CLibHome.Node n) {
		if (n == null) {
			return null;
		}
		CLibHome h = home();
		CLibHome.Session s = h.sessionOf(n.gw);
		if (s == null || !h.isDevLogin(s, n.gw)) {
			return null;
		}
		DevInfo gw = buildDev(s, n.gw);
		Obj o = gw.findObjByHandle(n.handle);
		return o instanceof Slave ? (Slave) o : null;
	}

	public static SlaveStatInfo clLookupSlaveStatInfo(int handle) {
		synchronized (LOCK) {
			CLibHome h = home();
			SlaveStatInfo st = new SlaveStatInfo();
			st.slaveHandle = handle;
			st.is_stat_valid = true;
			CLibHome.Device d = h.findDevice(handle);
			CLibHome.Node n = d == null ? h.findNode(handle) : null;
			if (n != null) {
				st.sn = n.sn;
				st.softVersion = n.softVersion;
				st.upgradeVersion = n.upgradeVersion;
				st.hardVersion = n.stmVersion;
				d = n.gw;
			} else if (d != null) {
				st.sn = d.sn;
				st.softVersion = d.softVersion;
				st.hardVersion = d.hardVersion;
				st.upgradeVersion = d.newVersion;
				st.devSvnVersion = d.svn;
				st.ssidString = d.uplinkSsid;
				st.wifiPasswdString = d.uplinkPwd;
			} else {
				return null;
			}
			int up = (int) ((System.currentTimeMillis() - d.bootMillis) / 1000);
			st.uptime = up;
			st.onlinetime = d.online ? up : 0;
			st.dev_domain = System.getProperty("clib.dev_domain", d.domain);
			return st;
		}
	}

	public static DevStateInfo ClGetDevStateInfo(int handle) {
		synchronized (LOCK) {
			CLibHome h = home();
			DevStateInfo st = new DevStateInfo();
			CLibHome.Device d = h.findDevice(handle);
			if (d == null) {
				CLibHome.Node n = h.findNode(handle);
				if (n == null) {
					return null;
				}
				st.soft_version = n.softVersion;
				st.new_version = n.upgradeVersion;
				st.can_update = SlaveStatInfo.isUpperVersion(n.softVersion, n.upgradeVersion);
				return st;
			}
			st.soft_version = d.softVersion;
			st.new_version = d.newVersion;
			st.can_update = !d.upgrading && SlaveStatInfo.isUpperVersion(d.softVersion, d.newVersion);
			st.release_url = st.can_update ? d.releaseUrl : null;
			st.stm_can_update = false;
			st.ap_ssid = d.uplinkSsid;
			st.ap_passwd = d.uplinkPwd;
			return st;
		}
	}

	public static int ClDevFlashUpgradeQuery(int handle, ArrayList<FlashBlock> blocks) {
		synchronized (LOCK) {
			CLibHome.Device d = home().findDevice(handle);
			if (d == null || blocks == null) {
				return RS_NOT_FOUND;
			}
			blocks.clear();
			FlashBlock b = new FlashBlock();
			b.flash_addr = 0x10000;
			b.valid = true;
			b.run = true;
			b.soft_ver = versionCode(d.softVersion);
			b.svn = d.svn;
			byte[] image = (d.sn + "/" + d.softVersion).getBytes(UTF8);
			b.len = image.length;
			CRC32 crc = new CRC32();
			crc.update(image);
			b.crc = (int) crc.getValue();
			blocks.add(b);
			return RS_OK;
		}
	}

	/** "1.0.30" -> 0x01001E00: one byte a part from the top, as the device info reads it */
	private static int versionCode(String v) {
		int code = 0, shift = 24;
		if (v != null) {
			for (String p : v.split("\\.")) {
				try {
					code |= (Integer.parseInt(p) & 0xFF) << shift;
				} catch (NumberFormatException e) {
					// a part that is no number stays 0
				}
				shift -= 8;
			}
		}
		return code;
	}

	// ------------------------------------------------------------------ object builders

	private static UserInfo buildUser(CLibHome.Session s) {
		CLibHome h = home();
		UserInfo u = new UserInfo();
		u.UserHandle = s.handle;
		u.username = s.username;
		u.password = s.password;
		u.is_phone_user = s.phone;
		u.last_err = s.lastErr;
		List<CLibHome.Device> ds = h.devicesOf(s);
		if (s.phone) {
			u.is_login = s.login;
			u.dev = new DevInfo[ds.size()];
			for (int i = 0; i < ds.size(); i++) {
				u.dev[i] = buildDev(s, ds.get(i));
			}
		} else if (ds.isEmpty()) {
			// no such device: a placeholder that carries the error
			DevInfo di = new DevInfo();
			di.handle = s.handle;
			di.sn = s.devSn;
			di.name = s.username;
			di.password = s.password;
			di.last_err = s.lastErr;
			di.objs = new Obj[0];
			u.dev = new DevInfo[]{di};
			u.local_devsn = s.devSn;
		} else {
			CLibHome.Device d = ds.get(0);
			u.dev = new DevInfo[]{buildDev(s, d)};
			u.is_login = h.isDevLogin(s, d);
			u.local_devsn = d.sn;
			u.local_devtype = d.subType;
			u.local_devExtType = d.extType;
		}
		u.num_dev = u.dev.length;
		u.resetAllSubObjectInfo();
		return u;
	}

	private static DevInfo buildDev(CLibHome.Session s, CLibHome.Device d) {
		CLibHome h = home();
		DevInfo di = new DevInfo();
		di.handle = d.handle;
		di.sn = d.sn;
		di.sub_type = d.subType;
		di.ext_type = d.extType;
		di.name = s.phone ? String.valueOf(d.sn) : s.username;
		di.password = s.phone ? s.account.devices.get(d.sn) : s.password;
		di.nickname = d.nickname;
		di.vendor_id = d.vendorId;
		di.is_login = h.isDevLogin(s, d);
		di.is_online = di.is_login;
		di.last_err = h.devLastErr(s, d);
		di.dev_ver_is_valid = di.is_login;
		di.dev_ver_is_too_low = false;
		di.la_info = buildLaInfo(d);
		di.idx_slave = 0;
		if (di.is_login) {
			di.com_udp_info = buildUdp(d);
			di.objs = new Obj[d.slaves.size()];
			for (int i = 0; i < d.slaves.size(); i++) {
				di.objs[i] = buildSlave(d.slaves.get(i), di);
			}
		} else {
			di.objs = new Obj[0];
		}
		di.num_objs = di.objs.length;
		di.num_slave = di.objs.length;
		return di;
	}

	private static LinkageLanInfo buildLaInfo(CLibHome.Device d) {
		if (d.laHomeId < 0) {
			return null;
		}
		LinkageLanInfo la = new LinkageLanInfo();
		la.is_valid = true;
		la.is_la_new = d.laNew;
		la.home_id = d.laHomeId;
		return la;
	}

	private static int bindState(CLibHome.Node n) {
		switch (n.state) {
			case CLibHome.Node.ST_UNBIND:
				return Obj.BMS_UNBIND;
			case CLibHome.Node.ST_BINDING:
				return Obj.BMS_BINDING;
			default:
				return n.online && n.gw.online ? Obj.BMS_BIND_ONLINE : Obj.BMS_BIND_OFFLINE;
		}
	}

	private static Slave buildSlave(CLibHome.Node n, DevInfo gw) {
		Slave s = new Slave();
		s.handle = n.handle;
		s.sn = n.sn;
		s.name = n.name;
		s.type = Obj.OT_SLAVE;
		s.dev_info = gw;
		s.status = bindState(n);
		s.dev_type = Slave.IJ_RFGW;
		s.ext_type = n.extType;
		s.has_rf = true;
		s.has_recv_flag_pkt = true;
		s.masterDevHandle = gw.handle;
		s.other_master_sn = 0;
		s.soft_version = n.softVersion;
		s.rf_stm_ver = n.stmVersion;
		s.upgrade_version = n.upgradeVersion;
		s.online = s.status == Obj.BMS_BIND_ONLINE ? 1 : 0;
		s.comm_timer = buildTimerInfo(n.timers);
		RFDevStatu st = new RFDevStatu();
		st.dev_type = RFDevStatu.exttype_To_D_T(n.extType);
		st.work = (byte) (s.status == Obj.BMS_BIND_ONLINE ? 1 : 0);
		if (n.state == CLibHome.Node.ST_BOUND) {
			if (n.lock != null) {
				st.dev_priv_data = buildLockInfo(n.lock);
			} else {
				st.dev_priv_data = n.privData instanceof RFLightState ? copyLight((RFLightState) n.privData) : n.privData;
			}
		}
		st.cai = n.alarm;
		s.rfdev = st;
		return s;
	}

	private static HtlLockInfo buildLockInfo(CLibHome.Lock l) {
		HtlLockInfo info = new HtlLockInfo();
		HtlLockStat st = new HtlLockStat();
		st.battery = l.battery;
		st.vol = (byte) l.vol;
		st.lang = (byte) l.lang;
		info.lock_stat = st;
		info.user_manage = new HtlUserManageStat[l.users.size()];
		for (int i = 0; i < l.users.size(); i++) {
			CLibHome.LockUser u = l.users.get(i);
			HtlUserManageStat m = new HtlUserManageStat();
			m.index = (short) u.index;
			m.pindex = (short) u.pindex;
			m.create_id = (short) u.createId;
			m.pic_id = (byte) u.picId;
			m.id_type = (byte) u.idType;
			m.name = u.name == null ? "" : u.name;
			m.is_close_stat_reminder = u.closeReminder;
			info.user_manage[i] = m;
		}
		info.info_notice = new HtlNoticeStat[0];
		int left = pinMinutesLeft(l);
		if (left > 0) {
			HtlSetPinParam p = new HtlSetPinParam();
			p.pwd = l.pinPwd;
			p.cnt = (byte) l.pinCount;
			p.time = (short) left;
			info.last_pin = p;
		}
		return info;
	}

	/** minutes the last temporary pin is still valid, 0 when there is none */
	private static int pinMinutesLeft(CLibHome.Lock l) {
		if (l.pinPwd == null || l.pinCount == 0 || l.pinMinutes == 0) {
			return 0;
		}
		if (l.pinMinutes >= PIN_NO_LIMIT_MINUTES) {
			return l.pinMinutes;
		}
		int used = (int) ((System.currentTimeMillis() - l.pinSetMillis) / 60000);
		return Math.max(0, l.pinMinutes - used);
	}

	private static CommUdpInfo buildUdp(CLibHome.Device d) {
		CommUdpInfo c = new CommUdpInfo();
		c.sub_type = d.subType;
		c.ext_type = d.extType;
		c.is_lan_connect = d.lan ? 1 : 0;
		c.is_system_info_valid = true;
		c.has_recv_flag_pkt = true;
		c.is_all_data_update = 1;
		c.is_support_upgrade_self = d.selfUpgrade;
		c.is_support_la = d.laHomeId >= 0;
		c.is_support_repeat = true;
		c.repeat_onoff = d.relay;
		c.is_support_dev_wifi_state = true;
		c.dev_wifi_state = (byte) d.uplinkState;
		c.is_support_dev_set_wifi_param = true;
		c.is_support_dev_restory_factory = true;
		c.support_lanusers_manage = d.extType == Slave.ETYPE_IJ_RFGW_3;
		LanUserManage lum = new LanUserManage();
		lum.enable = d.lanUserManage;
		c.lum_info = lum;
		if (d.apSupported) {
			c.is_support_ap_config = true;
			CommApConfig ap = new CommApConfig();
			ap.ssid = d.apSsid;
			ap.pwd = d.apPwd;
			ap.channle_mode = (byte) d.apChannelMode;
			ap.channel = (byte) d.apChannel;
			ap.enable = (byte) (d.apEnable ? 1 : 0);
			ap.is_enc = (byte) (d.apEncrypted ? 1 : 0);
			ap.pow = (byte) d.apPower;
			c.ap_config = ap;
		}
		c.is_support_wan_config = true;
		CommWanConfig wan = new CommWanConfig();
		wan.config = new CommWanPhyConfig[d.wan.size()];
		for (int i = 0; i < d.wan.size(); i++) {
			CLibHome.WanPhy p = d.wan.get(i);
			CommWanPhyConfig pc = new CommWanPhyConfig();
			pc.wan_phy_type = p.phyType;
			pc.index = (byte) p.index;
			pc.select_network_type = p.selected;
			pc.config = new CommWanConfigItem[p.items.length];
			for (int j = 0; j < p.items.length; j++) {
				CLibHome.WanItem it = p.items[j];
				if (it == null) {
					continue; // a slot the port has no mode for stays empty
				}
				CommWanConfigItem ci = new CommWanConfigItem();
				ci.network_type = it.type;
				ci.ip = it.ip;
				ci.getway_ip = it.gateway;
				ci.mask = it.mask;
				ci.main_dns = it.mainDns;
				ci.sub_dns = it.subDns;
				ci.name = it.name;
				ci.pwd = it.pwd;
				ci.peer_ip = it.peer;
				pc.config[j] = ci;
			}
			wan.config[i] = pc;
		}
		c.wan_config = wan;
		if (d.dhcpSupported) {
			c.is_support_dhcp_server = true;
			CommDhcpConfig dh = new CommDhcpConfig();
			dh.getway_ip = d.dhcpGateway;
			dh.start_ip = d.dhcpStart;
			dh.end_ip = d.dhcpEnd;
			dh.mask = d.dhcpMask;
			dh.time = d.dhcpTime;
			c.dhcp_Config = dh;
		}
		c.comm_timer = buildTimerInfo(d.timers);
		if (d.periodTimerSupported || !d.periodTimers.isEmpty()) {
			c.is_support_period_timer = true;
			TimerInfo ti = new TimerInfo();
			ti.period_timers = new UdpPeriodTimer[d.periodTimers.size()];
			int i = 0;
			for (UdpPeriodTimer t : d.periodTimers.values()) {
				ti.period_timers[i++] = copyPeriodTimer(t);
			}
			ti.timers = new UdpTimer[0];
			setNextRuns(ti);
			c.timer_info = ti;
		}
		fillElecAndFault(c, d);
		if (d.subType == Slave.IJ_RFGW) {
			RFDevGwInfo gw = new RFDevGwInfo();
			gw.channel = (byte) d.rfChannel;
			gw.commpat = (byte) d.rfMode;
			gw.upgrade_status = new byte[d.slaves.size()];
			for (int i = 0; i < gw.upgrade_status.length; i++) {
				CLibHome.Node n = d.slaves.get(i);
				boolean newer = !n.upgradeVersion.isEmpty() && SlaveStatInfo.isUpperVersion(n.softVersion, n.upgradeVersion);
				gw.upgrade_status[i] = n.upgrading ? RFDevGwInfo.UP_STATUS_UPGRADING
						: newer ? RFDevGwInfo.UP_STATUS_NEED_UPGRADE : RFDevGwInfo.UP_STATUS_NONE;
				gw.is_upgrade |= n.upgrading;
			}
			gw.groupInfos = buildGroups(d);
			c.device_info = gw;
		}
		return c;
	}

	private static UdpPeriodTimer copyPeriodTimer(UdpPeriodTimer t) {
		UdpPeriodTimer copy = new UdpPeriodTimer();
		copy.copyData(t);
		copy.max_temp = t.max_temp;
		copy.min_temp = t.min_temp;
		return copy;
	}

	private static CommTimerInfo buildTimerInfo(Map<Integer, CommTimer> timers) {
		CommTimerInfo ti = new CommTimerInfo();
		ti.max_timer_count = (byte) CommTimerInfo.SF_MAX_COMMTIMERS;
		ti.timer = new CommTimer[timers.size()];
		int i = 0;
		for (CommTimer t : timers.values()) {
			ti.timer[i++] = new CommTimer(t);
		}
		setNextRuns(ti);
		return ti;
	}

	// ================================================================== gateway

	/** the logged-in gateway with this handle, or null */
	private static CLibHome.Device loggedInDevice(int handle) {
		CLibHome h = home();
		CLibHome.Device d = h.findDevice(handle);
		if (d == null) {
			return null;
		}
		CLibHome.Session s = h.sessionOf(d);
		return s != null && h.isDevLogin(s, d) ? d : null;
	}

	/** a slave of a logged-in gateway */
	private static CLibHome.Node reachableNode(int handle) {
		CLibHome.Node n = home().findNode(handle);
		if (n == null || loggedInDevice(n.gw.handle) == null) {
			return null;
		}
		return n;
	}

	/** a bound, online door lock of a logged-in gateway */
	private static CLibHome.Lock reachableLock(int handle) {
		CLibHome.Node n = reachableNode(handle);
		if (n == null || n.lock == null || bindState(n) != Obj.BMS_BIND_ONLINE) {
			return null;
		}
		return n.lock;
	}

	private static int deviceChanged(int handle) {
		postEvent(0, 4, handle, 0);
		return RS_OK;
	}

	/** under LOCK: edit on what find gives for handle, absent when it gives null */
	private static <T> int under(int handle, IntFunction<T> find, int absent, ToIntFunction<T> edit) {
		synchronized (LOCK) {
			T t = find.apply(handle);
			return t == null ? absent : edit.applyAsInt(t);
		}
	}

	/** under, then event 4 for handle when it gave RS_OK */
	private static <T> int change(int handle, IntFunction<T> find, int absent, ToIntFunction<T> edit) {
		int ret = under(handle, find, absent, edit);
		return ret == RS_OK ? deviceChanged(handle) : ret;
	}

	/** edit on the logged-in device (RS_NOT_LOGIN without one), then event 4 when it gave RS_OK */
	private static int editDevice(int handle, ToIntFunction<CLibHome.Device> edit) {
		return change(handle, CLib::loggedInDevice, RS_NOT_LOGIN, edit);
	}

	/** set on the logged-in device when valid holds for it (else RS_INVALID_PARAM), then event 4 */
	private static int setDevice(int handle, Predicate<CLibHome.Device> valid, Consumer<CLibHome.Device> set) {
		return editDevice(handle, d -> {
			if (!valid.test(d)) {
				return RS_INVALID_PARAM;
			}
			set.accept(d);
			return RS_OK;
		});
	}

	private static int setDevice(int handle, Consumer<CLibHome.Device> set) {
		return setDevice(handle, d -> true, set);
	}

	/** edit on a slave of a logged-in gateway (RS_NOT_FOUND without one), then event 4 */
	private static int editNode(int handle, ToIntFunction<CLibHome.Node> edit) {
		return change(handle, CLib::reachableNode, RS_NOT_FOUND, edit);
	}

	/** edit on a reachable door lock (RS_NOT_FOUND without one), then event 4 */
	private static int editLock(int handle, ToIntFunction<CLibHome.Lock> edit) {
		return change(handle, CLib::reachableLock, RS_NOT_FOUND, edit);
	}

	/** binds a slave the gateway has found: binding at once, bound a moment later */
	public static int ClRFGWJionAction(final int gwHandle, long slaveSn) {
		return under(gwHandle, CLib::loggedInDevice, RS_NOT_LOGIN, d -> {
			CLibHome.Node n = d.findSlave(slaveSn);
			if (n == null) {
				return RS_NOT_FOUND;
			}
			if (n.state != CLibHome.Node.ST_UNBIND) {
				return RS_EXIST;
			}
			n.state = CLibHome.Node.ST_BINDING;
			postEvent(0, 4, n.handle, 0);
			later(STEP_MS * 3, new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						if (n.state != CLibHome.Node.ST_BINDING) {
							return;
						}
						n.state = CLibHome.Node.ST_BOUND;
					}
					postEvent(0, 4, n.handle, 0);
					postEvent(0, 4, gwHandle, 0);
				}
			});
			return RS_OK;
		});
	}

	/** removes slaves from the gateway; they stay around as found but not bound */
	public static int ClRFGWDevDel(int gwHandle, int[] slaveHandles) {
		if (slaveHandles == null) {
			return RS_INVALID_PARAM;
		}
		return editDevice(gwHandle, d -> {
			int removed = 0;
			for (int sh : slaveHandles) {
				for (CLibHome.Node n : d.slaves) {
					if (n.handle == sh && n.state != CLibHome.Node.ST_UNBIND) {
						n.state = CLibHome.Node.ST_UNBIND;
						removed++;
					}
				}
			}
			return removed == 0 ? RS_NOT_FOUND : RS_OK;
		});
	}

	public static int ClRFGWDevDelAll(int gwHandle) {
		return setDevice(gwHandle, d -> {
			for (CLibHome.Node n : d.slaves) {
				n.state = CLibHome.Node.ST_UNBIND;
			}
		});
	}

	public static int ClRFChangeSlaveName(int slaveHandle, String name) {
		if (name == null || name.getBytes(UTF8).length > MAX_USER_NAME_LEN) {
			return RS_INVALID_PARAM;
		}
		return editNode(slaveHandle, n -> {
			n.name = name;
			return RS_OK;
		});
	}

	public static int ClRFGroupQuery(int gwHandle, byte groupId) {
		return editDevice(gwHandle, d -> {
			CLibHome.Group g = findGroup(d, groupId);
			if (g == null) {
				return RS_NOT_FOUND;
			}
			g.queried = true;
			return RS_OK;
		});
	}

	public static int ClRfSetDefenseBatch(int devHandle, boolean on) {
		return setDevice(devHandle, d -> d.defense = on);
	}

	public static int ClRFGWModeSet(int gwHandle, byte mode, byte channel) {
		return setDevice(gwHandle, d -> {
			d.rfMode = mode;
			d.rfChannel = channel;
		});
	}

	public static int ClLanuserCtrl(int handle, byte type, int action) {
		return setDevice(handle, d -> d.extType == Slave.ETYPE_IJ_RFGW_3, d -> d.lanUserManage = action != 0);
	}

	public static int ClSetApConfig(int handle, CommApConfig cfg) {
		if (cfg == null) {
			return RS_INVALID_PARAM;
		}
		return setDevice(handle, d -> d.apSupported && !TextUtils.isEmpty(cfg.ssid), d -> {
			d.apSsid = cfg.ssid;
			d.apPwd = cfg.pwd == null ? "" : cfg.pwd;
			d.apChannelMode = cfg.channle_mode;
			d.apChannel = cfg.channel;
			d.apEnable = cfg.enable != 0;
			d.apEncrypted = cfg.is_enc != 0;
			d.apPower = cfg.pow;
		});
	}

	/** stores the settings of one access mode of a WAN port and makes it the selected one */
	public static int ClSetWanConfig(int handle, WanRequestConfig cfg) {
		if (cfg == null) {
			return RS_INVALID_PARAM;
		}
		return editDevice(handle, d -> {
			CLibHome.WanPhy phy = null;
			for (CLibHome.WanPhy p : d.wan) {
				if (p.index == cfg.index) {
					phy = p;
				}
			}
			CLibHome.WanItem it = phy == null ? null : phy.item(cfg.wan_type);
			if (it == null) {
				return RS_INVALID_PARAM;
			}
			phy.selected = cfg.wan_type;
			it.ip = nn(cfg.ip);
			it.gateway = nn(cfg.getway_ip);
			it.mask = nn(cfg.mask);
			it.mainDns = nn(cfg.main_dns);
			it.subDns = nn(cfg.sub_dns);
			it.name = nn(cfg.name);
			it.pwd = nn(cfg.pwd);
			it.peer = nn(cfg.peer_ip);
			return RS_OK;
		});
	}

	private static String nn(String s) {
		return s == null ? "" : s;
	}

	public static int ClSetDhcpServerConfig(int handle, CommDhcpConfig cfg) {
		if (cfg == null) {
			return RS_INVALID_PARAM;
		}
		return setDevice(handle, d -> d.dhcpSupported, d -> {
			d.dhcpGateway = nn(cfg.getway_ip);
			d.dhcpStart = nn(cfg.start_ip);
			d.dhcpEnd = nn(cfg.end_ip);
			d.dhcpMask = nn(cfg.mask);
			d.dhcpTime = cfg.time;
		});
	}

	/** the Wi-Fi the gateway joins as a client */
	public static int ClSetSSIDAndPSD(int handle, String ssid, String pwd) {
		if (TextUtils.isEmpty(ssid)) {
			return RS_INVALID_PARAM;
		}
		return setDevice(handle, d -> {
			d.uplinkSsid = ssid;
			d.uplinkPwd = nn(pwd);
		});
	}

	/** joins the gateway to a Wi-Fi: connecting (event 4), a moment later connected or failed (event 4) */
	public static int ClResetDevWifi(final int handle, String ssid, String pwd) {
		return setDevice(handle, d -> !TextUtils.isEmpty(ssid), d -> {
			d.uplinkSsid = ssid;
			d.uplinkPwd = nn(pwd);
			d.uplinkState = 2;
			later(STEP_MS * 4, new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						CLibHome h = home();
						d.uplinkState = d.uplinkSsid.equals(h.homeSsid) && d.uplinkPwd.equals(h.homePwd) ? 1 : 5;
					}
					deviceChanged(handle);
				}
			});
		});
	}

	public static int ClSetRelayOnoff(int handle, boolean on) {
		return setDevice(handle, d -> d.relay = on);
	}

	// ------------------------------------------------------------------ RF lights, scene panels

	public static int ClRFLightState(int slaveHandle, RFLightState state) {
		if (state == null) {
			return RS_INVALID_PARAM;
		}
		return editNode(slaveHandle, n -> {
			if (n.lock != null) {
				return RS_NOT_FOUND;
			}
			n.privData = copyLight(state);
			return RS_OK;
		});
	}

	public static int ClRFLampRmtCtrl(int gwHandle, int remoteId, byte key, RFLightState state) {
		if (state == null) {
			return RS_INVALID_PARAM;
		}
		return setDevice(gwHandle, d -> {
			// the remote's key drives every lamp that has learnt it
			for (CLibHome.Node n : d.slaves) {
				if (n.privData instanceof RFLightState && hasRemoteKey((RFLightState) n.privData, remoteId, key)) {
					RFLightState lamp = copyLight(state);
					lamp.r_info = ((RFLightState) n.privData).r_info;
					lamp.remote_count = ((RFLightState) n.privData).remote_count;
					n.privData = lamp;
					postEvent(0, 4, n.handle, 0);
				}
			}
		});
	}

	public static int ClHmScenePanelCtrl(int slaveHandle, byte action, int flag) {
		return editNode(slaveHandle, n -> RS_OK);
	}

	public static int ClHmScenePanelSetKey(int slaveHandle, byte keyId, String name) {
		return name == null ? RS_INVALID_PARAM : editNode(slaveHandle, n -> RS_OK);
	}

	// ================================================================== door locks

	/** under LOCK: edit on a reachable door lock, RS_NOT_FOUND without one */
	private static int withLock(int slaveHandle, ToIntFunction<CLibHome.Lock> edit) {
		return under(slaveHandle, CLib::reachableLock, RS_NOT_FOUND, edit);
	}

	/** 1218 when pwd is the lock's admin password, 1219 when not */
	public static int ClHtlAdminLogin(int slaveHandle, String pwd) {
		if (pwd == null) {
			return RS_INVALID_PARAM;
		}
		return withLock(slaveHandle, l -> {
			postEvent(0, pwd.equals(l.adminPwd) ? 1218 : 1219, slaveHandle, 0);
			return RS_OK;
		});
	}

	/** sets the temporary pin: 1237 (then 1240 with the new last_pin) or 1238 */
	public static int ClHtlSetPin(int slaveHandle, HtlSetPinParam pin) {
		if (pin == null) {
			return RS_INVALID_PARAM;
		}
		return withLock(slaveHandle, l -> {
			int cnt = pin.cnt & 0xFF;
			int minutes = pin.time & 0xFFFF;
			if (pin.pwd == null || !pin.pwd.matches("\\d{6}") || cnt == 0 || minutes == 0) {
				postEvent(0, 1238, slaveHandle, RS_INVALID_PARAM);
				return RS_OK;
			}
			l.pinPwd = pin.pwd;
			l.pinCount = cnt;
			l.pinMinutes = minutes;
			l.pinSetMillis = System.currentTimeMillis();
			postEvent(0, 1237, slaveHandle, 0);
			postEvent(0, 1240, slaveHandle, 0);
			return RS_OK;
		});
	}

	/** 100 volume, 101 language (both 1-based, then 4), 103 asks for the last pin (1240) */
	public static int ClHtlSampleCtrl(int slaveHandle, byte type, int value) {
		if ((type & 0xFF) == HTL_CTRL_QUERY_PIN) {
			return withLock(slaveHandle, l -> {
				if (pinMinutesLeft(l) == 0) {
					l.pinPwd = null;
					l.pinCount = 0;
					l.pinMinutes = 0;
				}
				postEvent(0, 1240, slaveHandle, 0);
				return RS_OK;
			});
		}
		return editLock(slaveHandle, l -> {
			switch (type & 0xFF) {
				case HTL_CTRL_VOLUME:
					if (value < 1 || value > 4) {
						return RS_INVALID_PARAM;
					}
					l.vol = value;
					return RS_OK;
				case HTL_CTRL_LANGUAGE:
					if (value < 1 || value > 2) {
						return RS_INVALID_PARAM;
					}
					l.lang = value;
					return RS_OK;
				default:
					return RS_INVALID_PARAM;
			}
		});
	}

	/**
	 * A user-management call on a reachable lock: okEvent then 4 when edit gives RS_OK, else
	 * failEvent with its code.
	 */
	private static int manageUsers(int slaveHandle, int okEvent, int failEvent, ToIntFunction<CLibHome.Lock> edit) {
		synchronized (LOCK) {
			CLibHome.Lock l = reachableLock(slaveHandle);
			if (l == null) {
				return RS_NOT_FOUND;
			}
			int err = edit.applyAsInt(l);
			if (err != RS_OK) {
				postEvent(0, failEvent, slaveHandle, err);
				return RS_OK;
			}
		}
		postEvent(0, okEvent, slaveHandle, 0);
		return deviceChanged(slaveHandle);
	}

	/** the same on lock user index; failEvent (RS_NOT_FOUND) when there is none */
	private static int setLockUser(int slaveHandle, int index, int okEvent, int failEvent, Consumer<CLibHome.LockUser> set) {
		return manageUsers(slaveHandle, okEvent, failEvent, l -> {
			CLibHome.LockUser u = l.findUser(index);
			if (u == null) {
				return RS_NOT_FOUND;
			}
			set.accept(u);
			return RS_OK;
		});
	}

	public static int ClHtlUserManageSetName(int slaveHandle, HtlUserMangeNameParam p) {
		if (p == null) {
			return RS_INVALID_PARAM;
		}
		return manageUsers(slaveHandle, 1220, 1221, l -> {
			CLibHome.LockUser u = l.findUser(p.index);
			if (u == null || p.name == null || p.name.getBytes(UTF8).length > MAX_USER_NAME_LEN) {
				return RS_INVALID_PARAM;
			}
			u.name = p.name;
			return RS_OK;
		});
	}

	public static int ClHtlUserManageSetPic(int slaveHandle, HtlUserManagePicParam p) {
		if (p == null) {
			return RS_INVALID_PARAM;
		}
		return setLockUser(slaveHandle, p.index, 1222, 1223, u -> u.picId = p.pic_id & 0xFF);
	}

	/** binds credential cindex to user index */
	public static int ClHtlUserManageSetBind(int slaveHandle, HtlUserManageBindParam p) {
		if (p == null) {
			return RS_INVALID_PARAM;
		}
		return editLock(slaveHandle, l -> {
			CLibHome.LockUser user = l.findUser(p.index);
			CLibHome.LockUser cred = l.findUser(p.cindex);
			if (user == null || cred == null || user.pindex != user.index || cred.createId == 0) {
				return RS_INVALID_PARAM;
			}
			cred.pindex = user.index;
			return RS_OK;
		});
	}

	/** unbinds credential cindex from user index: it stands alone again, without a name */
	public static int ClHtlUserManageSetUnbind(int slaveHandle, HtlUserManageBindParam p) {
		if (p == null) {
			return RS_INVALID_PARAM;
		}
		return manageUsers(slaveHandle, 1226, 1227, l -> {
			CLibHome.LockUser cred = l.findUser(p.cindex);
			if (cred == null || cred.index == p.index || cred.pindex != p.index) {
				return RS_INVALID_PARAM;
			}
			cred.pindex = cred.index;
			cred.name = "";
			return RS_OK;
		});
	}

	/** close: no open/close reminder for this user */
	public static int clHtlUserManagerSetRemind(int slaveHandle, boolean close, short userIndex) {
		return setLockUser(slaveHandle, userIndex, 1230, 1231, u -> u.closeReminder = close);
	}

	/** For tests: the lock's clock moves on by some minutes (its temporary pin ages) */
	public static void passLockMinutes(int slaveHandle, int minutes) {
		synchronized (LOCK) {
			CLibHome.Lock l = reachableLock(slaveHandle);
			if (l != null) {
				l.pinSetMillis -= minutes * 60000L;
			}
		}
	}

	/**
	 * Asks the lock for its records after lastIndex. 1286 when they are ready (read them with
	 * ClRfComHistoryGet); 1285 when lastIndex is beyond the lock's records (the lock restarted its
	 * numbering), so the app queries again from the start.
	 */
	public static int ClRfComHistoryQuery(int slaveHandle, int lastIndex) {
		synchronized (LOCK) {
			CLibHome.Node n = reachableNode(slaveHandle);
			if (n == null || n.lock == null || n.state != CLibHome.Node.ST_BOUND) {
				return RS_NOT_FOUND;
			}
			int max = 0;
			for (CLibHome.Record r : n.lock.history) {
				max = Math.max(max, r.index);
			}
			if (lastIndex > max) {
				historyQueries.remove(slaveHandle);
				postEvent(0, 1285, slaveHandle, 0);
			} else {
				historyQueries.put(slaveHandle, lastIndex);
				postEvent(0, 1286, slaveHandle, 0);
			}
		}
		return RS_OK;
	}

	/** the records the last ClRfComHistoryQuery asked for (index > its lastIndex), index ascending; null when none */
	public static RfCommHistoryItem[] ClRfComHistoryGet(int slaveHandle) {
		synchronized (LOCK) {
			CLibHome.Node n = reachableNode(slaveHandle);
			Integer fromIndex = historyQueries.get(slaveHandle);
			if (n == null || n.lock == null || fromIndex == null) {
				return null;
			}
			List<CLibHome.Record> records = new ArrayList<CLibHome.Record>();
			for (CLibHome.Record r : n.lock.history) {
				if (r.index > fromIndex) {
					records.add(r);
				}
			}
			if (records.isEmpty()) {
				return null;
			}
			Collections.sort(records, new Comparator<CLibHome.Record>() {
				@Override
				public int compare(CLibHome.Record a, CLibHome.Record b) {
					return a.index < b.index ? -1 : (a.index == b.index ? 0 : 1);
				}
			});
			RfCommHistoryItem[] items = new RfCommHistoryItem[records.size()];
			for (int i = 0; i < items.length; i++) {
				CLibHome.Record r = records.get(i);
				RfCommHistoryItem it = new RfCommHistoryItem();
				it.index = r.index;
				it.type = (byte) r.type;
				it.value = (byte) r.value;
				it.ex_type = (byte) r.exType;
				it.ex_value = (byte) r.exValue;
				it.timestamp = r.time;
				it.valid = true;
				items[i] = it;
			}
			return items;
		}
	}

	// ================================================================== timers, electricity

	public static int ClRfTimerSet(int handle, CommTimer timer, int type) {
		if (timer == null) {
			return RS_INVALID_PARAM;
		}
		return change(handle, CLib::timersOf, RS_NOT_FOUND, timers -> {
			CommTimer t = new CommTimer(timer);
			if (t.id == 0) {
				t.id = (byte) freeId(timers);
			}
			if (!timers.containsKey((int) t.id) && timers.size() >= CommTimerInfo.SF_MAX_COMMTIMERS) {
				return RS_BUSY;
			}
			timers.put((int) t.id, t);
			return RS_OK;
		});
	}

	public static int ClRfTimerDel(int handle, byte id, int type) {
		return change(handle, CLib::timersOf, RS_NOT_FOUND, timers -> timers.remove((int) id) == null ? RS_NOT_FOUND : RS_OK);
	}

	/** the lowest id from 1 that ids does not hold */
	private static int freeId(Map<Integer, ?> ids) {
		int id = 1;
		while (ids.containsKey(id)) {
			id++;
		}
		return id;
	}

	private static Map<Integer, CommTimer> timersOf(int handle) {
		CLibHome.Device d = loggedInDevice(handle);
		if (d != null) {
			return d.timers;
		}
		CLibHome.Node n = reachableNode(handle);
		return n == null ? null : n.timers;
	}

	public static int ClCommUdpPeriodTimerSet(int handle, UdpPeriodTimer timer) {
		if (timer == null) {
			return RS_INVALID_PARAM;
		}
		return setDevice(handle, d -> {
			UdpPeriodTimer t = copyPeriodTimer(timer);
			if (t.id == 0) {
				t.id = (byte) freeId(d.periodTimers);
			}
			d.periodTimers.put((int) t.id, t);
		});
	}

	public static int ClCommUdpExtPeriodTimerSet(int handle, UdpPeriodTimer timer, Object extData) {
		return ClCommUdpPeriodTimerSet(handle, timer);
	}

	public static int ClCommUdpPeriodTimerDel(int handle, int id) {
		return editDevice(handle, d -> d.periodTimers.remove(id) == null ? RS_NOT_FOUND : RS_OK);
	}

	public static int ClCommUdpRefreshTimer(int handle) {
		return refresh(handle);
	}

	public static int ClCommUdpRefreshDevAllInfo(int handle) {
		return refresh(handle);
	}

	public static int ClCommUdpRefreshElecInfo(int handle) {
		return refresh(handle);
	}

	private static int refresh(int handle) {
		return editDevice(handle, d -> RS_OK);
	}

	public static int ClCommUdpSetPeakTime(int handle, int beginMinute, int durationMinute) {
		return setDevice(handle, d -> validPeriod(beginMinute, durationMinute), d -> {
			d.peakBegin = beginMinute;
			d.peakDuration = durationMinute;
		});
	}

	public static int ClCommUdpSetValleyTimer(int handle, int beginMinute, int durationMinute) {
		return setDevice(handle, d -> validPeriod(beginMinute, durationMinute), d -> {
			d.valleyBegin = beginMinute;
			d.valleyDuration = durationMinute;
		});
	}

	private static boolean validPeriod(int begin, int duration) {
		return begin >= 0 && begin < 24 * 60 && duration >= 0 && duration <= 24 * 60;
	}

	public static int ClCommUdpSetPeakPrice(int handle, int price) {
		return setPrice(handle, price, 0);
	}

	public static int ClCommUdpSetValleyPrice(int handle, int price) {
		return setPrice(handle, price, 1);
	}

	public static int ClCommUdpSetFlatPrice(int handle, int price) {
		return setPrice(handle, price, 2);
	}

	private static int setPrice(int handle, int price, int which) {
		return setDevice(handle, d -> price >= 0, d -> {
			if (which == 0) {
				d.peakPrice = price;
			} else if (which == 1) {
				d.valleyPrice = price;
			} else {
				d.flatPrice = price;
			}
		});
	}

	/** index 0 restarts the period counter, 1 clears all statistics */
	public static int ClCommUdpClearElecStatInfo(int handle, int index) {
		return setDevice(handle, d -> d.elecSupported && index >= 0 && index <= 1, d -> {
			int now = (int) (System.currentTimeMillis() / 1000);
			d.periodElec = 0;
			d.periodBegin = now;
			if (index == 1) {
				d.totalElec = d.lastOnElec = 0;
				d.totalBegin = d.lastOnBegin = now;
				java.util.Arrays.fill(d.monthPeak, 0);
				java.util.Arrays.fill(d.monthValley, 0);
				java.util.Arrays.fill(d.monthNormal, 0);
			}
		});
	}

	/** the meter, prices, peak/valley periods and reported fault of a device, as the SDK fills them */
	private static void fillElecAndFault(CommUdpInfo c, CLibHome.Device d) {
		c.is_suppport_elec_stat = d.elecSupported;
		if (d.elecSupported) {
			c.cur_milli_power = d.powerMilli;
			c.current_power = d.powerMilli / 1000;
			c.total_elec = elecItem(d.totalBegin, d.totalElec);
			c.period_elec = elecItem(d.periodBegin, d.periodElec);
			c.last_on_elec = elecItem(d.lastOnBegin, d.lastOnElec);
			ElecStatInfo st = new ElecStatInfo();
			st.peak_time = new ElecTimeParam();
			st.peak_time.begin_minute = d.peakBegin;
			st.peak_time.last_minute = d.peakDuration;
			st.valley_time = new ElecTimeParam();
			st.valley_time.begin_minute = d.valleyBegin;
			st.valley_time.last_minute = d.valleyDuration;
			st.peak_price = d.peakPrice;
			st.valley_price = d.valleyPrice;
			st.flat_price = d.flatPrice;
			st.month_peak = d.monthPeak.clone();
			st.month_valley = d.monthValley.clone();
			st.month_normal = d.monthNormal.clone();
			c.elec_stat_info = st;
			c.is_stat_info_valid = true;
		}
		c.is_support_dev_err_info = true;
		c.dev_err_info = new DevErrInfo();
		c.dev_err_info.push_err_items = d.fault == null ? new DevErrItem[0] : new DevErrItem[]{d.fault};
	}

	private static ElectItemInfo elecItem(int begin, int elec) {
		ElectItemInfo e = new ElectItemInfo();
		e.begin_time = begin;
		e.elec = elec;
		return e;
	}

	/**
	 * The next on and off runs of the enabled timers (type 1 on, 2 off, other types on at the
	 * start and off after the duration), as the device reports them.
	 */
	private static void setNextRuns(CommTimerInfo ti) {
		int on = -1, off = -1;
		for (CommTimer t : ti.timer) {
			if (!t.enable) {
				continue;
			}
			if (t.type != CommTimer.TYPE_OFF) {
				on = earlier(on, minutesToRun(t.week, t.hour * 60 + t.min));
			}
			if (t.type != CommTimer.TYPE_ON) {
				int start = t.type == CommTimer.TYPE_OFF ? 0 : t.duration;
				off = earlier(off, minutesToRun(t.week, t.hour * 60 + t.min + start));
			}
		}
		ti.next_on = timerExec(on);
		ti.next_off = timerExec(off);
	}

	/** the same for the period timers of a UDP device (onoff: on at the start, off at the end; else off at the start) */
	private static void setNextRuns(TimerInfo ti) {
		int on = -1, off = -1;
		for (UdpPeriodTimer t : ti.period_timers) {
			if (!t.enable) {
				continue;
			}
			if (t.onoff) {
				on = earlier(on, minutesToRun(t.week, t.hour * 60 + t.minute));
			}
			off = earlier(off, minutesToRun(t.week, t.hour * 60 + t.minute + (t.onoff ? t.duration : 0)));
		}
		CommTimerExec e = timerExec(on);
		ti.on_effect = e.next_valid;
		ti.next_on_day = e.next_day;
		ti.next_on_hour = e.next_hour;
		ti.next_on_min = e.next_min;
		e = timerExec(off);
		ti.off_effect = e.next_valid;
		ti.next_off_day = e.next_day;
		ti.next_off_hour = e.next_hour;
		ti.next_off_min = e.next_min;
	}

	private static int earlier(int a, int b) {
		return a < 0 || (b >= 0 && b < a) ? b : a;
	}

	/** minutes from now to the next run at minuteOfDay on the week days (bit 0 Sunday, 0 = any day) */
	private static int minutesToRun(int week, int minuteOfDay) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		int now = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE);
		int today = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		for (int day = 0; day <= 8; day++) {
			int ahead = day * 1440 + minuteOfDay - now;
			int weekDay = (today + day + minuteOfDay / 1440) % 7;
			if (ahead > 0 && (week == 0 || (week & (1 << weekDay)) != 0)) {
				return ahead;
			}
		}
		return -1;
	}

	/** a run this many minutes ahead: day 0 today, 1 tomorrow ...; not valid when < 0 */
	private static CommTimerExec timerExec(int ahead) {
		CommTimerExec e = new CommTimerExec();
		e.next_valid = ahead >= 0;
		if (e.next_valid) {
			java.util.Calendar c = java.util.Calendar.getInstance();
			int at = c.get(java.util.Calendar.HOUR_OF_DAY) * 60 + c.get(java.util.Calendar.MINUTE) + ahead;
			e.next_day = at / 1440;
			e.next_hour = at % 1440 / 60;
			e.next_min = at % 60;
		}
		return e;
	}

	private static RFDevGroupInfo[] buildGroups(CLibHome.Device d) {
		RFDevGroupInfo[] out = new RFDevGroupInfo[d.groups.size()];
		for (int i = 0; i < out.length; i++) {
			CLibHome.Group g = d.groups.get(i);
			RFDevGroupInfo gi = new RFDevGroupInfo();
			gi.group_id = (byte) g.id;
			gi.group_type = (byte) g.type;
			gi.name = g.name;
			gi.dev_cnt = (byte) g.sns.length;
			gi.query_dev = g.queried;
			gi.dev_sn = g.queried ? g.sns.clone() : null;
			out[i] = gi;
		}
		return out;
	}

	private static CLibHome.Group findGroup(CLibHome.Device d, int id) {
		for (CLibHome.Group g : d.groups) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	private static boolean hasRemoteKey(RFLightState lamp, int remoteId, int key) {
		for (int i = 0; lamp.r_info != null && i < lamp.r_info.length; i++) {
			if (lamp.r_info[i].remote_id == remoteId && (lamp.r_info[i].key_id & 0x3) == key) {
				return true;
			}
		}
		return false;
	}

	/** a lamp's state as the device keeps it (the app's advance-group bookkeeping stays in the app) */
	private static RFLightState copyLight(RFLightState s) {
		RFLightState c = new RFLightState(s.lamp_type);
		c.r = s.r;
		c.g = s.g;
		c.b = s.b;
		c.l = s.l;
		c.cold = s.cold;
		c.action = s.action;
		c.power = s.power;
		c.flag = s.flag;
		c.modeId = s.modeId;
		c.ctrl_mode = s.ctrl_mode;
		c.value = s.value;
		c.is_support_rgb = s.is_support_rgb;
		c.is_support_color_temp = s.is_support_color_temp;
		c.remote_count = s.remote_count;
		if (s.r_info != null) {
			c.r_info = new RFLampRmtCtrlInfo[s.r_info.length];
			for (int i = 0; i < s.r_info.length; i++) {
				c.r_info[i] = new RFLampRmtCtrlInfo();
				c.r_info[i].remote_id = s.r_info[i].remote_id;
				c.r_info[i].key_id = s.r_info[i].key_id;
			}
		}
		return c;
	}

	/**
	 * Not an SDK call: the slave with this serial number reports a common alarm (RfCommAlarmInfo
	 * type/value, now) as a real device would; the SDK posts 1284.
	 */
	public static int simulateSlaveAlarm(long slaveSn, int type, int value) {
		int handle;
		synchronized (LOCK) {
			CLibHome.Node n = home().findNode(slaveSn);
			if (n == null || n.state != CLibHome.Node.ST_BOUND) {
				return RS_NOT_FOUND;
			}
			RfCommAlarmInfo a = new RfCommAlarmInfo();
			a.type = type;
			a.value = value;
			a.record_time = (int) (System.currentTimeMillis() / 1000);
			n.alarm = a;
			handle = n.handle;
		}
		postEvent(0, 1284, handle, 0);
		return RS_OK;
	}

	/**
	 * Not an SDK call: the device with this serial number reports a fault (DevErrItem
	 * err_type/err_obj_type/err_data); the SDK posts 2001.
	 */
	public static int simulateDevFault(long sn, int errType, int objType, int data) {
		int handle;
		synchronized (LOCK) {
			CLibHome.Device d = home().findDevice(sn);
			if (d == null) {
				return RS_NOT_FOUND;
			}
			DevErrItem e = new DevErrItem();
			e.err_type = errType;
			e.err_obj_type = objType;
			e.err_data = data;
			d.fault = e;
			handle = d.handle;
		}
		postEvent(0, 2001, handle, 0);
		return RS_OK;
	}

	/**
	 * Reboots a device (or an RF slave): it drops offline (2, or 4 for a slave) and comes back a
	 * moment later (3 and 4).
	 */
	public static int ClDevReboot(final int handle) {
		synchronized (LOCK) {
			final CLibHome.Device d = loggedInDevice(handle);
			if (d != null) {
				if (d.upgrading) {
					return RS_BUSY;
				}
				d.online = false;
				postEvent(0, 2, handle, 0);
				later(STEP_MS * 4, new Runnable() {
					@Override
					public void run() {
						booted(d, handle);
					}
				});
				return RS_OK;
			}
			final CLibHome.Node n = reachableNode(handle);
			if (n == null || n.state != CLibHome.Node.ST_BOUND) {
				return RS_NOT_FOUND;
			}
			n.online = false;
			postEvent(0, 4, handle, 0);
			later(STEP_MS * 4, new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						n.online = true;
					}
					postEvent(0, 4, handle, 0);
				}
			});
			return RS_OK;
		}
	}

	/** d is up again after a reboot: the logins that waited for it log in, then 3 and 4 */
	private static void booted(CLibHome.Device d, int handle) {
		synchronized (LOCK) {
			d.online = true;
			d.bootMillis = System.currentTimeMillis();
			deviceBackOnline(d);
		}
		postEvent(0, 3, handle, 0);
		postEvent(0, 4, handle, 0);
	}

	// ================================================================== upgrade

	/** 34 when the check is done; ClGetDevStateInfo then tells whether there is a new version */
	public static int ClDevUpgradeCheck(int handle, int flag) {
		synchronized (LOCK) {
			if (loggedInDevice(handle) == null) {
				return RS_NOT_LOGIN;
			}
		}
		postEvent(0, 34, handle, 0);
		return RS_OK;
	}

	public static int ClDevUpdateCli(int handle, String filePath) {
		return startUpgrade(handle, filePath);
	}

	public static int ClDevStmUpdateCli(int handle, String filePath) {
		// no device of the home has a newer single-chip firmware
		return under(handle, CLib::loggedInDevice, RS_NOT_LOGIN, d -> RS_INVALID_PARAM);
	}

	/**
	 * With a file: progress 39 (err_no %) up to 100. A self-upgrading device gets an empty path
	 * and reports 37 (1 flashing). Both then reboot (2, 3) with the new version; the self-upgrade
	 * ends with 37 (0 done).
	 */
	private static int startUpgrade(final int handle, String filePath) {
		final CLibHome.Device d;
		final boolean self;
		synchronized (LOCK) {
			d = loggedInDevice(handle);
			if (d == null) {
				return RS_NOT_LOGIN;
			}
			if (d.upgrading) {
				return RS_BUSY;
			}
			if (!SlaveStatInfo.isUpperVersion(d.softVersion, d.newVersion)) {
				return RS_INVALID_PARAM;
			}
			self = TextUtils.isEmpty(filePath);
			if (self ? !d.selfUpgrade : !new File(filePath).isFile()) {
				return RS_INVALID_PARAM;
			}
			d.upgrading = true;
		}
		long t = STEP_MS;
		if (self) {
			postEvent(t, 37, handle, 1);
		} else {
			for (int p = 25; p <= 100; p += 25) {
				postEvent(t, 39, handle, p);
				t += STEP_MS;
			}
		}
		later(t + STEP_MS, new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					d.online = false;
				}
				postEvent(0, 2, handle, 0);
			}
		});
		later(t + STEP_MS * 4, new Runnable() {
			@Override
			public void run() {
				synchronized (LOCK) {
					d.softVersion = d.newVersion;
					d.upgrading = false;
					booted(d, handle);
				}
				if (self) {
					postEvent(0, 37, handle, 0);
				}
			}
		});
		return RS_OK;
	}

	// ================================================================== linkage cloud

	private static int lkResult(int okEvent, int handle, int err) {
		postEvent(0, okEvent, handle, err);
		return RS_OK;
	}

	/** under LOCK: edit on community id, RS_NOT_FOUND without one */
	private static int withCommunity(int id, ToIntFunction<CLibHome.Community> edit) {
		return under(id, i -> home().findCommunity(i), RS_NOT_FOUND, edit);
	}

	/** the same when has holds for it; else failEvent (err RS_NOT_FOUND) for handle */
	private static int withCommunity(int handle, int id, Predicate<CLibHome.Community> has, int failEvent, ToIntFunction<CLibHome.Community> edit) {
		synchronized (LOCK) {
			CLibHome.Community c = home().findCommunity(id);
			return c == null || !has.test(c) ? lkResult(failEvent, handle, RS_NOT_FOUND) : edit.applyAsInt(c);
		}
	}

	public static int ClLkCommunitySetActive(int id) {
		return withCommunity(id, c -> {
			home().activeCommunity = c.id;
			return lkResult(2102, c.handle, 0);
		});
	}

	public static int ClLkCommunityCreate(LinkageCommunityExport out, String name) {
		if (out == null || TextUtils.isEmpty(name)) {
			return RS_INVALID_PARAM;
		}
		synchronized (LOCK) {
			if (home().linkageUser == null) {
				return RS_NOT_LOGIN;
			}
			CLibHome.Community c = home().newCommunity(name);
			out.handle = c.handle;
			out.id = c.id;
			out.name = c.name;
			out.shareCode = c.shareCode;
			return lkResult(2102, c.handle, 0);
		}
	}

	public static int ClLkCommunityDel(int handle, int id) {
		return withCommunity(id, c -> {
			home().communities.remove(c);
			if (home().activeCommunity == c.id) {
				home().activeCommunity = 0;
			}
			return lkResult(2102, handle, 0);
		});
	}

	public static int ClLkCommunityAddDev(int handle, int id, long[] sns) {
		if (sns == null) {
			return RS_INVALID_PARAM;
		}
		return withCommunity(id, c -> {
			boolean allFound = true;
			for (long sn : sns) {
				CLibHome.Device d = home().findDevice(sn);
				if (d == null) {
					allFound = false;
					continue;
				}
				if (!c.devices.contains(sn)) {
					c.devices.add(sn);
				}
				d.laHomeId = c.id;
				d.laNew = true;
			}
			return allFound ? lkResult(2105, handle, 0) : lkResult(2104, handle, 1);
		});
	}

	public static int ClLkCommunityDelDev(int handle, int id, long[] sns, byte getAll) {
		return withCommunity(id, c -> {
			if (sns == null) {
				return RS_NOT_FOUND;
			}
			boolean removed = false;
			for (long sn : sns) {
				if (c.devices.remove(Long.valueOf(sn))) {
					removed = true;
					CLibHome.Device d = home().findDevice(sn);
					if (d != null) {
						d.laHomeId = 0;
					}
				}
			}
			return removed ? lkResult(2105, handle, 0) : lkResult(2106, handle, RS_NOT_FOUND);
		});
	}

	public static int ClLkCommunityModulesQuery(int handle, int id) {
		return communityQuery(handle, id);
	}

	public static int ClLkCommunityRuleQuery(int handle, int id, int ruleId) {
		return communityQuery(handle, id);
	}

	private static int communityQuery(int handle, int id) {
		return withCommunity(id, c -> lkResult(2114, handle, 0));
	}

	public static int ClLkCommunityRuleAdd(int handle, int id, int ruleId, String json, boolean enable) {
		if (TextUtils.isEmpty(json)) {
			return RS_INVALID_PARAM;
		}
		return withCommunity(id, c -> {
			int rid = ruleId == 0 ? freeId(c.rules) : ruleId;
			c.rules.put(rid, json);
			c.ruleEnabled.put(rid, enable);
			return lkResult(2114, handle, 0);
		});
	}

	public static int ClLkCommunityRuleDel(int handle, int id, int ruleId) {
		return withCommunity(handle, id, c -> c.rules.containsKey(ruleId), 2110, c -> {
			c.rules.remove(ruleId);
			c.ruleEnabled.remove(ruleId);
			return lkResult(2114, handle, 0);
		});
	}

	public static int ClLkCommunityRuleEnable(int handle, int id, int ruleId, boolean enable) {
		return withCommunity(handle, id, c -> c.rules.containsKey(ruleId), 2110, c -> {
			c.ruleEnabled.put(ruleId, enable);
			return lkResult(2114, handle, 0);
		});
	}

	public static int ClLkCommunityRuleExec(int handle, int id, int ruleId) {
		return withCommunity(handle, id, c -> c.rules.containsKey(ruleId), 2110, c -> lkResult(2115, handle, 0));
	}

	/**
	 * joins the community whose share code is code: 2102 then 2107 (err_no = its id), 2111 already
	 * a member, 2119 no such code, 2133 no network to the linkage server. The member is named by
	 * the linkage account or, without one, by desc (the phone).
	 */
	public static int ClLkCommunityShareRegister(int handle, int id, String code, String desc) {
		synchronized (LOCK) {
			CLibHome h = home();
			if (netType == 0) {
				return lkResult(2133, handle, 0);
			}
			for (CLibHome.Community c : h.communities) {
				if (c.shareCode.equals(code)) {
					if (c.myId != 0) {
						return lkResult(2111, handle, 0);
					}
					int member = c.members.isEmpty() ? 1 : Collections.max(c.members.keySet()) + 1;
					c.members.put(member, 2);
					c.memberNames.put(member, h.linkageUser != null ? h.linkageUser : desc);
					c.myId = member;
					postEvent(0, 2102, c.handle, 0);
					return lkResult(2107, handle, c.id);
				}
			}
			return lkResult(2119, handle, RS_NOT_FOUND);
		}
	}

	public static int ClLkCommunityShareQuery(int handle, int id) {
		return withCommunity(id, c -> lkResult(2113, handle, 0));
	}

	public static int ClLkCommunityShareEdit(int handle, int id, int member, byte role, String name) {
		return withCommunity(handle, id, c -> c.members.containsKey(member), 2112, c -> {
			c.members.put(member, (int) role);
			if (name != null) {
				c.memberNames.put(member, name);
			}
			return lkResult(2120, handle, 0);
		});
	}

	public static int ClLkCommunityShareDel(int handle, int id, int member) {
		return withCommunity(handle, id, c -> c.members.containsKey(member), 2112, c -> {
			c.members.remove(member);
			c.memberNames.remove(member);
			if (member == c.myId) {
				c.myId = 0;
			}
			return lkResult(2120, handle, 0);
		});
	}

	public static int ClLkCommunityEdit(int handle, int id, String name) {
		if (TextUtils.isEmpty(name)) {
			return RS_INVALID_PARAM;
		}
		return withCommunity(id, c -> {
			c.name = name;
			return lkResult(2102, handle, 0);
		});
	}

	/** logs the community's devices in: the ones found are added to it */
	public static int ClLkCommunityAutoLogin(int handle, long[] sns) {
		if (sns == null) {
			return RS_INVALID_PARAM;
		}
		return withCommunity(handle, c -> ClLkCommunityAddDev(handle, c.id, sns));
	}

	public static int ClLkUserCreate(String name, String pwd) {
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
			return RS_INVALID_PARAM;
		}
		synchronized (LOCK) {
			CLibHome h = home();
			if (h.linkageUsers.containsKey(name)) {
				return lkResult(2108, 0, RS_EXIST);
			}
			h.linkageUsers.put(name, pwd);
			h.linkageUser = name;
			return lkResult(2101, 0, 0);
		}
	}

	public static int ClLkUserLogin(String name, String pwd) {
		synchronized (LOCK) {
			CLibHome h = home();
			String stored = name == null ? null : h.linkageUsers.get(name);
			if (stored == null || !stored.equals(pwd)) {
				return lkResult(2109, 0, stored == null ? RS_NOT_FOUND : ERR_PASSWORD);
			}
			h.linkageUser = name;
			return lkResult(2123, 0, 0);
		}
	}

	public static int ClLkUserLogout(String name) {
		synchronized (LOCK) {
			CLibHome h = home();
			if (name == null || !name.equals(h.linkageUser)) {
				return RS_NOT_FOUND;
			}
			h.linkageUser = null;
			return lkResult(2101, 0, 0);
		}
	}

	public static int ClLkUserDel(String name) {
		synchronized (LOCK) {
			CLibHome h = home();
			if (name == null || h.linkageUsers.remove(name) == null) {
				return RS_NOT_FOUND;
			}
			if (name.equals(h.linkageUser)) {
				h.linkageUser = null;
			}
			return lkResult(2101, 0, 0);
		}
	}

	public static int ClLkUserSwitch(String name) {
		synchronized (LOCK) {
			CLibHome h = home();
			if (name == null || !h.linkageUsers.containsKey(name)) {
				return lkResult(2109, 0, RS_NOT_FOUND);
			}
			h.linkageUser = name;
			return lkResult(2129, 0, 0);
		}
	}

	public static int ClLkUserModify(String name, String newPwd) {
		synchronized (LOCK) {
			CLibHome h = home();
			if (name == null || !h.linkageUsers.containsKey(name) || TextUtils.isEmpty(newPwd)) {
				return lkResult(2131, 0, RS_INVALID_PARAM);
			}
			h.linkageUsers.put(name, newPwd);
			return lkResult(2130, 0, 0);
		}
	}

	public static boolean ClLkIsSameUserPwd(String name, String pwd) {
		synchronized (LOCK) {
			String stored = name == null ? null : home().linkageUsers.get(name);
			return stored != null && stored.equals(pwd);
		}
	}

	/** 1 Chinese, 2 English */
	public static int ClLkGetLanguage() {
		synchronized (LOCK) {
			return home().linkageLanguage;
		}
	}

	public static int ClLkSetLanguage(byte lang) {
		if (lang != 1 && lang != 2) {
			return RS_INVALID_PARAM;
		}
		synchronized (LOCK) {
			home().linkageLanguage = lang;
		}
		return RS_OK;
	}

	public static int ClLkManifestQuery() {
		return lkResult(2152, 0, 0);
	}

	/** no notification is waiting in the simulated cloud */
	public static LinkageNotify ClLkGetNotify() {
		return null;
	}

	/** the families this phone belongs to, their devices as the SDK holds them for the family */
	public static CLibLinkageInfo ClLkGetInfo() {
		synchronized (LOCK) {
			CLibHome h = home();
			List<CLibLinkageInfo.Home> homes = new ArrayList<CLibLinkageInfo.Home>();
			for (CLibHome.Community c : h.communities) {
				if (c.myId == 0) {
					continue;
				}
				CLibLinkageInfo.Home o = new CLibLinkageInfo.Home();
				o.handle = c.handle;
				o.id = c.id;
				o.my_id = c.myId;
				o.name = c.name;
				o.share_code = c.shareCode;
				List<DevInfo> devs = new ArrayList<DevInfo>();
				for (Long sn : c.devices) {
					CLibHome.Device d = h.findDevice(sn);
					if (d != null) {
						CLibHome.Session s = new CLibHome.Session();
						s.handle = d.handle;
						s.username = String.valueOf(d.sn);
						s.password = d.password;
						s.devSn = d.sn;
						s.login = netType != 0;
						s.lastErr = s.login ? ERR_NONE : ERR_OFFLINE;
						devs.add(buildDev(s, d));
					}
				}
				o.devs = devs.toArray(new DevInfo[devs.size()]);
				o.members = new CLibLinkageInfo.Member[c.members.size()];
				int i = 0;
				for (Map.Entry<Integer, Integer> m : c.members.entrySet()) {
					CLibLinkageInfo.Member mo = new CLibLinkageInfo.Member();
					mo.id = m.getKey();
					mo.role = (byte) (int) m.getValue();
					mo.desc = c.memberNames.get(m.getKey());
					o.members[i++] = mo;
				}
				o.rules = new CLibLinkageRule[c.rules.size()];
				i = 0;
				for (Map.Entry<Integer, String> r : c.rules.entrySet()) {
					CLibLinkageRule ro = new CLibLinkageRule();
					ro.rule_id = r.getKey();
					ro.rule = r.getValue();
					ro.enable = Boolean.TRUE.equals(c.ruleEnabled.get(r.getKey()));
					o.rules[i++] = ro;
				}
				homes.add(o);
			}
			CLibLinkageInfo info = new CLibLinkageInfo();
			info.homes = homes.toArray(new CLibLinkageInfo.Home[homes.size()]);
			return info;
		}
	}
}
