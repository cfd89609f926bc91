/*
 * Describes one device for the UI: either a main device reported by the SDK, or an RF slave
 * wrapped as one. Slaves live in objs starting at idx_slave. getUnbindObjs walks that range, and
 * bindAllSlave, rfGwFoundNotBindSlave and rfGwFindHutlonNotBindSlave build on it. ReplaceSlave and
 * filterSlave change objs and keep num_objs, idx_slave and num_slave consistent with it. Other
 * helpers give display names, linkage support, upgrade state and a virtual UserInfo for local
 * users. Static helpers build slave wrappers, check login before edits and keep a per-install id.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 设备信息。主设备的 objs 中是它的子设备（射频网关下的门锁等），从 idx_slave 开始共 num_slave 个。
 * 子设备在列表中显示时也包装成一个 DevInfo（is_slave 为 true，handle 为子设备句柄，main_handle 为主设备句柄）。
 */
public class DevInfo {
	/** 局域网探测到的设备运行模式，与 LanDevInfo 中的取值相同 */
	public static final int DR_MODE_MASTER = 1;
	public static final int DR_MODE_INDPD = 2;

	/**
	 * Name of the SharedPreferences file that holds the id made by getUUID.
	 */
	private static final String PREF_UUID = "clib_uuid";

	/**
	 * Matched against object handles in objs and Slave.masterDevHandle, and passed to CLib calls;
	 * for a wrapped slave it is the slave's own handle.
	 */
	public int handle;
	public long sn;
	public int sub_type;
	public int ext_type;
	/** 登录用的用户名，本地用户下与 UserInfo.username 相同 */
	public String name;
	public String nickname;
	public String password;
	public String vendor_id;

	public boolean is_login;
	public boolean is_online;
	public boolean is_slave;
	public boolean dev_ver_is_valid;
	public boolean dev_ver_is_too_low;

	public int last_err;
	public int num_objs;
	/**
	 * The slaves are objs[idx_slave] to objs[idx_slave + num_slave - 1]; ReplaceSlave and
	 * filterSlave recompute num_slave as num_objs - idx_slave.
	 */
	public int num_slave;
	public int idx_slave;
	/** 作为子设备显示时的绑定状态，取值见 Obj.BMS_* */
	public int obj_status;
	/** 作为子设备显示时，所属主设备的句柄 */
	public int main_handle;
	public int unreadLogs;
	/** 射频网关遥控器的编号 */
	public int rmt_id;
	/** 射频网关组的编号 */
	public byte group_id;
	/** 最近一次在线状态变化的时间（毫秒） */
	public long onlineStatuChangeTime;

	/**
	 * May be null; each method here that reads it checks for that first.
	 */
	public Obj[] objs;
	public CommUdpInfo com_udp_info;
	public AirPlug airPlug;
	public EPlug eplug;
	/** 联动功能设置信息，为 null 表示不支持联动 */
	public LinkageLanInfo la_info;

	// 以下为软件内部使用的
	public PhoneHandleDevUpgrade upInfo;
	public RFSlaveUpgrade rfSlaveUpgrade;

	public DevInfo() {
	}

	/**
	 * 浅拷贝：数组和子对象与 copy 共用。
	 */
	public DevInfo(DevInfo copy) {
		// Because objs is shared, a slave that ReplaceSlave replaces in place is seen by both
		// copies, while appending builds a new array only for the instance it is called on.
		handle = copy.handle;
		sn = copy.sn;
		sub_type = copy.sub_type;
		ext_type = copy.ext_type;
		name = copy.name;
		nickname = copy.nickname;
		password = copy.password;
		vendor_id = copy.vendor_id;
		is_login = copy.is_login;
		is_online = copy.is_online;
		is_slave = copy.is_slave;
		dev_ver_is_valid = copy.dev_ver_is_valid;
		dev_ver_is_too_low = copy.dev_ver_is_too_low;
		last_err = copy.last_err;
		num_objs = copy.num_objs;
		num_slave = copy.num_slave;
		idx_slave = copy.idx_slave;
		obj_status = copy.obj_status;
		main_handle = copy.main_handle;
		unreadLogs = copy.unreadLogs;
		rmt_id = copy.rmt_id;
		group_id = copy.group_id;
		onlineStatuChangeTime = copy.onlineStatuChangeTime;
		objs = copy.objs;
		com_udp_info = copy.com_udp_info;
		airPlug = copy.airPlug;
		eplug = copy.eplug;
		la_info = copy.la_info;
		upInfo = copy.upInfo;
		rfSlaveUpgrade = copy.rfSlaveUpgrade;
	}

	/**
	 * 有昵称用昵称，否则用格式化的序列号。
	 */
	public String getShowName() {
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		return MyUtils.FormatSn(sn);
	}

	/**
	 * 有昵称用昵称，其次用登录名，都没有时用格式化的序列号。
	 */
	public String getShowNickorName() {
		if (!TextUtils.isEmpty(nickname)) {
			return nickname;
		}
		if (!TextUtils.isEmpty(name)) {
			return name;
		}
		return MyUtils.FormatSn(sn);
	}

	public boolean isSlave() {
		return is_slave;
	}

	public boolean isRFGwDev() {
		return !is_slave && sub_type == Slave.IJ_RFGW;
	}

	/**
	 * 已检查到新固件、等待用户升级。
	 */
	public boolean isUpgradeRead() {
		return upInfo != null && upInfo.getCurrentStatus() == PhoneHandleDevUpgrade.UPGRADE_CANUPGRADE;
	}

	/**
	 * 设备版本已知且过低，需要先升级才能使用。
	 */
	public boolean isDevVersionLow() {
		return dev_ver_is_valid && dev_ver_is_too_low;
	}

	/**
	 * 只有自己登录的主设备有密码，子设备和网关的组/遥控器没有。
	 */
	public boolean isSupportChangePwd() {
		return !is_slave && sub_type != Slave.IJ_VIRTUAL_DEV;
	}

	/**
	 * 网关的子设备中有没有发现了但还没绑定的。
	 */
	public boolean rfGwFoundNotBindSlave() {
		return !getUnbindObjs().isEmpty();
	}

	/**
	 * 网关发现的未绑定子设备中有没有门锁。
	 */
	public boolean rfGwFindHutlonNotBindSlave() {
		for (Obj obj : getUnbindObjs()) {
			if (obj instanceof Slave && isHutlonSlave((Slave) obj)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isHutlonSlave(Slave slave) {
		// The slave's own RF status type is tried first; if it is missing or not a lock type, the
		// type derived from ext_type decides.
		if (slave.rfdev != null && RFDevStatu.isHutlonDtType(slave.rfdev.dev_type)) {
			return true;
		}
		return RFDevStatu.isHutlonDtType(RFDevStatu.exttype_To_D_T(slave.ext_type));
	}

	/**
	 * 射频网关下发现但未绑定的子设备，没有时返回空列表。
	 */
	public List<Obj> getUnbindObjs() {
		List<Obj> list = new ArrayList<Obj>();
		// Only a main RF gateway has slaves to bind; wrappers, other types or a null objs give an
		// empty list.
		if (is_slave || sub_type != Slave.IJ_RFGW || objs == null) {
			return list;
		}
		// The loop also stops at the array end, so a num_slave larger than the array does not
		// index past it.
		for (int i = 0; i < num_slave && idx_slave + i < objs.length; i++) {
			Obj obj = objs[idx_slave + i];
			if (obj != null && obj.status == Obj.BMS_UNBIND) {
				list.add(obj);
			}
		}
		return list;
	}

	/**
	 * 绑定网关发现的全部未绑定子设备，结果由事件通知。
	 */
	public void bindAllSlave() {
		for (Obj obj : getUnbindObjs()) {
			// Each unbound slave is requested by serial number; the call's result is not checked
			// here.
			CLib.ClRFGWJionAction(handle, obj.sn);
		}
	}

	/**
	 * 用新取得的子设备信息替换同句柄的旧对象，没有时追加到子设备列表末尾。
	 */
	public void ReplaceSlave(Slave slave) {
		if (slave == null) {
			return;
		}
		// Set before the search so the slave points back to this device whether it replaces an
		// entry or is appended.
		slave.dev_info = this;
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				// The first entry with the same handle is replaced, and the array length stays the
				// same.
				if (objs[i] != null && objs[i].handle == slave.handle) {
					objs[i] = slave;
					return;
				}
			}
		}
		// Appending grows the array by one; e.g. 3 objs with idx_slave 1 become 4 entries with
		// num_slave 3.
		int len = objs == null ? 0 : objs.length;
		Obj[] n = new Obj[len + 1];
		if (len > 0) {
			System.arraycopy(objs, 0, n, 0, len);
		}
		n[len] = slave;
		objs = n;
		num_objs = n.length;
		num_slave = num_objs - idx_slave;
	}

	/**
	 * 去掉子设备列表中的空项和不属于本设备的对象，并重新关联 dev_info。
	 */
	public void filterSlave() {
		if (objs == null) {
			num_objs = 0;
			num_slave = 0;
			return;
		}
		ArrayList<Obj> keep = new ArrayList<Obj>(objs.length);
		for (Obj obj : objs) {
			if (obj == null) {
				continue;
			}
			// A slave tied to another master is dropped; one with masterDevHandle 0 is kept.
			if (obj instanceof Slave && ((Slave) obj).masterDevHandle != 0
					&& ((Slave) obj).masterDevHandle != handle) {
				continue;
			}
			obj.dev_info = this;
			keep.add(obj);
		}
		objs = keep.toArray(new Obj[keep.size()]);
		num_objs = objs.length;
		// If fewer objects remain than idx_slave, the slave range restarts at 0 so num_slave is
		// not negative; e.g. 5 objects with idx_slave 4 filtered down to 3 give idx_slave 0 and
		// num_slave 3.
		if (idx_slave > num_objs) {
			idx_slave = 0;
		}
		num_slave = num_objs - idx_slave;
	}

	/**
	 * Searches all of objs, not just the slave range, and returns the first match or null.
	 */
	public Obj findObjByHandle(int objHandle) {
		if (objs == null) {
			return null;
		}
		for (Obj obj : objs) {
			if (obj != null && obj.handle == objHandle) {
				return obj;
			}
		}
		return null;
	}

	/**
	 * Same linear search as findObjByHandle, matched on serial number.
	 */
	public Obj findObjBySn(long objSn) {
		if (objs == null) {
			return null;
		}
		for (Obj obj : objs) {
			if (obj != null && obj.sn == objSn) {
				return obj;
			}
		}
		return null;
	}

	public boolean isSupportLa() {
		// A non-null la_info decides on its own; the UDP flag is used only when la_info is absent.
		if (la_info != null) {
			return la_info.is_valid && la_info.is_la_new;
		}
		return com_udp_info != null && com_udp_info.is_support_la;
	}

	/**
	 * 局域网探测到的设备带有有效的联动信息。为 true 时 la_info 不为 null。
	 */
	public boolean isLinkageLanDev() {
		return la_info != null && la_info.is_valid;
	}

	/**
	 * 设备已加入联动房屋，而且不是当前房屋。
	 */
	public boolean isJoinedOtherCommunity() {
		// home_id 0 means no family, so such a device never counts as joined elsewhere.
		if (!isLinkageLanDev() || la_info.home_id == 0) {
			return false;
		}
		return la_info.home_id != LinkageManager.getInstance().getCurrentCommunityId();
	}

	/**
	 * 局域网中发现的、支持新联动的 S3 网关。
	 */
	public boolean isNewS3GwDev() {
		return sub_type == Slave.IJ_RFGW && ext_type == Slave.ETYPE_IJ_RFGW_3
				&& la_info != null && la_info.is_valid && la_info.is_la_new;
	}

	/**
	 * 网关本身或其子设备正在升级。
	 */
	public boolean isSlaveUpgrading() {
		// The gateway's own upgrade flag is checked first; the slave upgrade tracker decides only
		// when that flag is not set.
		RFDevGwInfo gw = RFDevGwInfo.getRFGwInfo(this);
		if (gw != null && gw.is_upgrade) {
			return true;
		}
		return rfSlaveUpgrade != null && rfSlaveUpgrade.isUpgrading();
	}

	/**
	 * 本地用户下，每个设备对应一个以设备序列号登录的用户（子设备用自己的序列号）。
	 */
	public UserInfo buildVirtualUserInfo() {
		UserInfo user = new UserInfo();
		user.UserHandle = handle;
		// Slaves and devices without a login name use the serial number as the user name.
		user.username = (is_slave || TextUtils.isEmpty(name)) ? String.valueOf(sn) : name;
		user.password = password;
		user.is_login = is_login;
		user.last_err = last_err;
		user.local_nickname = nickname;
		user.local_devsn = sn;
		user.local_devtype = sub_type;
		user.local_devExtType = ext_type;
		user.num_dev = 1;
		// The user holds exactly this device, the same instance rather than a copy.
		user.dev = new DevInfo[]{this};
		return user;
	}

	/**
	 * 把射频子设备包装成 DevInfo，供设备信息等页面使用。master 中找不到该子设备时返回 null。
	 */
	public static DevInfo buildRFSlaveVirtualDevInfo(int slaveHandle, DevInfo master) {
		if (master == null) {
			return null;
		}
		// A handle that is missing, or that belongs to an object that is not a Slave, gives null.
		Obj obj = master.findObjByHandle(slaveHandle);
		if (!(obj instanceof Slave)) {
			return null;
		}
		Slave slave = (Slave) obj;
		DevInfo dev = new DevInfo();
		dev.handle = slave.handle;
		dev.sn = slave.sn;
		dev.sub_type = slave.dev_type;
		dev.ext_type = slave.ext_type;
		dev.nickname = slave.name;
		dev.name = slave.name;
		dev.vendor_id = master.vendor_id;
		dev.is_slave = true;
		dev.main_handle = master.handle;
		dev.obj_status = slave.status;
		// online/login follow the gateway; obj_status tells the slave's own bind state
		dev.is_login = master.is_login;
		dev.is_online = master.is_online;
		dev.last_err = master.last_err;
		dev.dev_ver_is_valid = master.dev_ver_is_valid;
		// objs holds only the slave and num_slave is 0, so findObjByHandle on the wrapper finds
		// the slave, while getUnbindObjs returns empty because is_slave is true.
		dev.objs = new Obj[]{slave};
		dev.num_objs = 1;
		dev.num_slave = 0;
		dev.com_udp_info = master.com_udp_info;
		return dev;
	}

	/**
	 * 修改设备名称或密码前检查设备是否已登录，未登录时提示原因并返回 false。
	 */
	public static boolean checkLoginType(int handle, Activity activity, Context context) {
		boolean isPhoneUser = Config.getInstance(context).getAirPlugIsPhoneUser();
		// The saved phone-user flag is passed to the lookup.
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// The activity is preferred for showing alerts; context is used when the activity is null.
		Context ctx = activity != null ? activity : context;
		if (dev == null) {
			AlertToast.showAlert(ctx, ctx.getString(R.string.common_err_getdata));
			return false;
		}
		if (!dev.is_login) {
			// last_err 3 shows the sys_dev_err_pwd text, and any other value shows
			// sys_dev_offline.
			int rid = dev.last_err == 3 ? R.string.sys_dev_err_pwd : R.string.sys_dev_offline;
			AlertToast.showAlert(ctx, ctx.getString(rid));
			return false;
		}
		return true;
	}

	/**
	 * 本机的唯一标识，第一次生成后保存，以后不变。
	 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_UUID, Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		// A missing or empty stored value makes a new random id; commit writes it synchronously,
		// so later calls read the same one.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
