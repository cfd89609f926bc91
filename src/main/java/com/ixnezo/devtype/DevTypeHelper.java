package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device types an app supports, one WuDev per type family, and the per-type work the pages
 * ask for (names, icons, texts, control pages), looked up by sub/ext type. A brand's app
 * subclasses it, fills wuDevs in its constructor and sets its Config flags in setConfig().
 */
public abstract class DevTypeHelper {
	/** Sub/ext type of the SDK for "not known yet". */
	private static final int UNKNOWN_TYPE = 0xff;

	public ArrayList<WuDev> wuDevs = new ArrayList<WuDev>();

	/**
	 * Sets the brand's flags in Config; run once right after the helper is installed.
	 */
	public abstract void setConfig();

	// ====== type lookup

	public WuDev getDevTypeClass(int subType, int extType) {
		for (WuDev wuDev : wuDevs) {
			if (wuDev.isMyDev(subType, extType)) {
				return wuDev;
			}
		}
		return null;
	}

	public WuDev getDevTypeClass(DevInfo dev) {
		if (dev == null) {
			return null;
		}
		String sn = String.valueOf(dev.sn);
		for (WuDev wuDev : wuDevs) {
			if (wuDev.isMyDev(dev.sub_type, dev.ext_type, sn)) {
				return wuDev;
			}
		}
		return null;
	}

	/**
	 * The registered type of exactly this class, else the first one of a subclass.
	 */
	public WuDev getDevTypeClass(Class<?> cls) {
		if (cls == null) {
			return null;
		}
		for (WuDev wuDev : wuDevs) {
			if (wuDev.getClass() == cls) {
				return wuDev;
			}
		}
		for (WuDev wuDev : wuDevs) {
			if (cls.isInstance(wuDev)) {
				return wuDev;
			}
		}
		return null;
	}

	public boolean isSupportDev(int subType, int extType) {
		return getDevTypeClass(subType, extType) != null;
	}

	public boolean checkDevData(DevInfo dev) {
		WuDev wuDev = getDevTypeClass(dev);
		return wuDev != null && wuDev.checkData(dev);
	}

	/**
	 * The page of the device's history (alarm notifications open it); null when the type has
	 * none.
	 */
	public Class<?> getHistoryActivity(int subType, int extType) {
		WuDev wuDev = getDevTypeClass(subType, extType);
		return wuDev == null ? null : wuDev.getHistoryActivity();
	}

	// ====== types for the SDK

	/**
	 * Every sub type of the registered types, each once, in registration order.
	 */
	public int[] getSubTypes() {
		List<Integer> subs = new ArrayList<Integer>();
		for (WuDev wuDev : wuDevs) {
			if (wuDev.subTypes == null) {
				continue;
			}
			for (int sub : wuDev.subTypes) {
				if (!subs.contains(sub)) {
					subs.add(sub);
				}
			}
		}
		int[] result = new int[subs.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = subs.get(i);
		}
		return result;
	}

	/**
	 * Row i lists the ext types supported for getSubTypes()[i]; a row holding
	 * WuDev.ANY_EXTTYPE accepts every ext type.
	 */
	public int[][] getExtTypes() {
		int[] subs = getSubTypes();
		int[][] result = new int[subs.length][];
		for (int i = 0; i < subs.length; i++) {
			List<Integer> exts = new ArrayList<Integer>();
			for (WuDev wuDev : wuDevs) {
				if (wuDev.subTypes == null) {
					continue;
				}
				for (int j = 0; j < wuDev.subTypes.length; j++) {
					if (wuDev.subTypes[j] != subs[i]) {
						continue;
					}
					if (wuDev.extTypes == null || j >= wuDev.extTypes.length || wuDev.extTypes[j] == null) {
						addOnce(exts, WuDev.ANY_EXTTYPE);
					} else {
						for (int ext : wuDev.extTypes[j]) {
							addOnce(exts, ext);
						}
					}
				}
			}
			result[i] = new int[exts.size()];
			for (int k = 0; k < exts.size(); k++) {
				result[i][k] = exts.get(k);
			}
		}
		return result;
	}

	private static void addOnce(List<Integer> list, int value) {
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	/**
	 * The RF types: first the RF gateway type (entry 0, the master the slaves hang on), then
	 * every RF slave type. Alarm handling reads the slave types from entry 1 on.
	 */
	public List<WuDev> getRFDevTypeFromWudevs() {
		List<WuDev> result = new ArrayList<WuDev>();
		WuDev gateway = getDevTypeClass(RFGWDev.class);
		result.add(gateway);
		for (WuDev wuDev : wuDevs) {
			if (wuDev instanceof RFSlaveDev) {
				result.add(wuDev);
			}
		}
		return result;
	}

	/**
	 * For each type of the list, the ext types it accepts (empty for a missing entry).
	 */
	public List<List<Integer>> getRFDevExtTypeIds(List<WuDev> devTypes) {
		List<List<Integer>> result = new ArrayList<List<Integer>>();
		if (devTypes == null) {
			return result;
		}
		for (WuDev wuDev : devTypes) {
			List<Integer> ids = new ArrayList<Integer>();
			int[][] exts = wuDev == null ? null : wuDev.getExttypes();
			if (exts != null) {
				for (int[] row : exts) {
					if (row == null) {
						continue;
					}
					for (int ext : row) {
						addOnce(ids, ext);
					}
				}
			}
			result.add(ids);
		}
		return result;
	}

	// ====== texts and icons

	/** String id of the type's group title; the "other devices" title for an unknown type. */
	public int getGroupTextRid(int subType, int extType) {
		WuDev wuDev = getDevTypeClass(subType, extType);
		return wuDev == null ? R.string.dev_group_other : wuDev.getGroupTitleRid();
	}

	/** String id of the type's name on the LAN scan rows. */
	public int getScanTextRid(int subType, int extType) {
		WuDev wuDev = getDevTypeClass(subType, extType);
		if (wuDev == null) {
			return R.string.dev_type_unknown;
		}
		int rid = wuDev.getScanDevDescRid();
		return rid == 0 ? R.string.dev_type_unknown : rid;
	}

	/** String id of the type's upgrade action label. */
	public int getUpgradeTip(int subType, int extType) {
		WuDev wuDev = getDevTypeClass(subType, extType);
		int rid = wuDev == null ? 0 : wuDev.getUpgradeTipRid();
		return rid == 0 ? R.string.v3_dev_upgrate_desc : rid;
	}

	/** Drawable id of the device's icon; 0 when the type is unknown. */
	public int getDevIcon(DevInfo dev) {
		WuDev wuDev = getDevTypeClass(dev);
		return wuDev == null ? 0 : wuDev.getDevIconRid(dev);
	}

	public String getDevDescText(Context ctx, DevInfo dev) {
		WuDev wuDev = getDevTypeClass(dev);
		if (wuDev == null) {
			return ctx.getString(R.string.dev_type_unknown);
		}
		return wuDev.getDevDescText(ctx, dev);
	}

	/**
	 * The device's state text in its state colour (an upgrade in progress in green).
	 */
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		WuDev wuDev = getDevTypeClass(dev);
		if (wuDev == null) {
			SpannableStringBuilder sb = new SpannableStringBuilder(ctx.getString(R.string.dev_type_unknown));
			sb.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.read_gray)), 0, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return sb;
		}
		SpannableStringBuilder sb = wuDev.getDevDescTextAndColor(ctx, dev);
		if (sb == null) {
			String text = wuDev.getDevDescText(ctx, dev);
			sb = new SpannableStringBuilder(text == null ? "" : text);
			sb.setSpan(new ForegroundColorSpan(wuDev.getDevDescColor(ctx, dev)), 0, sb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	// ====== pages

	/**
	 * Opens the control page of the type; the bundle carries "handle" (and "sn").
	 */
	public void gotoControlPage(int subType, int extType, BaseActivity activity, Bundle bundle) {
		WuDev wuDev = getDevTypeClass(subType, extType);
		if (wuDev == null) {
			Log.Activity.e("gotoControlPage: no type for sub=" + subType + " ext=" + extType);
			return;
		}
		wuDev.gotoControlPage(activity, bundle == null ? new Bundle() : bundle);
	}

	// ====== device list

	/**
	 * Rows of a phone user: one row per device of the account (users is filled with them),
	 * grouped by type like AddLocalDev.
	 */
	public void addPhoneDev(Context ctx, int userHandle, ArrayList<UserInfo> users, List<String> groups,
			List<List<UserInfo>> children) {
		UserInfo account = CLib.UserLookup(userHandle);
		if (account != null && account.dev != null) {
			for (DevInfo dev : account.dev) {
				if (dev == null || dev.is_slave) {
					continue;
				}
				users.add(dev.buildVirtualUserInfo());
			}
		}
		groupUsers(ctx, users, groups, children);
	}

	/**
	 * Rows of the local users: each user's device under the group of its type, and the slaves
	 * of each gateway (such as door locks) under the groups of their own types. Users whose
	 * type is not known are listed last under "other devices". groups and children stay
	 * parallel.
	 */
	public void AddLocalDev(Context ctx, ArrayList<UserInfo> users, List<String> groups,
			List<List<UserInfo>> children) {
		groupUsers(ctx, users, groups, children);
	}

	private void groupUsers(Context ctx, List<UserInfo> users, List<String> groups, List<List<UserInfo>> children) {
		for (WuDev wuDev : wuDevs) {
			wuDev.clearDev();
		}
		// group title -> rows, in the order of wuDevs; types sharing a title share a group
		Map<String, List<UserInfo>> byTitle = new LinkedHashMap<String, List<UserInfo>>();
		for (WuDev wuDev : wuDevs) {
			String title = groupTitle(ctx, wuDev);
			if (!byTitle.containsKey(title)) {
				byTitle.put(title, new ArrayList<UserInfo>());
			}
		}
		List<UserInfo> others = new ArrayList<UserInfo>();

		if (users != null) {
			for (UserInfo user : users) {
				if (user == null) {
					continue;
				}
				DevInfo master = user.getMasterDeviceInfo();
				WuDev wuDev = getDevTypeClass(rowSubType(user, master), rowExtType(user, master));
				if (wuDev == null) {
					others.add(user);
				} else {
					byTitle.get(groupTitle(ctx, wuDev)).add(user);
					wuDev.addDev(user);
				}
				if (master != null) {
					addSlaveRows(ctx, master, byTitle);
				}
			}
		}

		for (Map.Entry<String, List<UserInfo>> e : byTitle.entrySet()) {
			if (!e.getValue().isEmpty()) {
				groups.add(e.getKey());
				children.add(e.getValue());
			}
		}
		if (!others.isEmpty()) {
			groups.add(ctx.getString(R.string.dev_group_other));
			children.add(others);
		}
	}

	/**
	 * One row per slave of a gateway whose type is supported, as a DevInfo with is_slave set,
	 * handle the slave's, main_handle the gateway's, obj_status the bind state and the online
	 * state of the gateway.
	 */
	private void addSlaveRows(Context ctx, DevInfo master, Map<String, List<UserInfo>> byTitle) {
		if (master.objs == null || master.is_slave) {
			return;
		}
		for (Obj obj : master.objs) {
			if (!(obj instanceof Slave)) {
				continue;
			}
			Slave slave = (Slave) obj;
			WuDev wuDev = getDevTypeClass(slave.dev_type, slave.ext_type);
			if (wuDev == null) {
				continue;
			}
			// a slave row: is_slave set, online state of the gateway, obj_status the bind state
			DevInfo dev = DevInfo.buildRFSlaveVirtualDevInfo(slave.handle, master);
			UserInfo row = dev.buildVirtualUserInfo();
			byTitle.get(groupTitle(ctx, wuDev)).add(row);
			wuDev.addDev(dev);
		}
	}

	private static String groupTitle(Context ctx, WuDev wuDev) {
		int rid = wuDev.getGroupTitleRid();
		return rid == 0 ? ctx.getString(R.string.dev_group_other) : ctx.getString(rid);
	}

	/** The device's type, or the saved one while the device does not know it. */
	private static int rowSubType(UserInfo user, DevInfo master) {
		if (master != null && master.sub_type != UNKNOWN_TYPE && master.sub_type != 0) {
			return master.sub_type;
		}
		return user.local_devtype;
	}

	private static int rowExtType(UserInfo user, DevInfo master) {
		if (master != null && master.sub_type != UNKNOWN_TYPE && master.sub_type != 0
				&& master.ext_type != UNKNOWN_TYPE) {
			return master.ext_type;
		}
		return user.local_devExtType;
	}
}
