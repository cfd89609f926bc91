/*
 * Base for RF sub-devices paired to a gateway. getSlaveStatuString turns a DevInfo's network,
 * login and bind state into a status string. That string sets the list description, its color
 * (green only when there is no string) and whether a tap shows a toast or falls through to the
 * parent handler. Static helpers build alarm texts for lock, door-sensor and detector alarms, and
 * a static map records, per gateway SN and slave SN, whether a status query was made.
 */
package com.ixnezo.devtype;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CommDetectorAlarm;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.RFDoorAlarmInfo;
import com.ixnezo.clib.RfCommAlarmInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

public abstract class RFSlaveDev extends WuDev {
	// 是否允许查询子设备状态(如果用cache状态，可以不查)
	private static final boolean SF_EANABLE_QUERY_STATUS = false;
	
	/**
	 * Keyed by gateway SN, with each inner array mapping a slave SN to its queried flag; being
	 * static, it is shared by every instance of every subclass.
	 */
	@SuppressLint("UseSparseArrays")
	private static Map<Long, LongSparseArray<Boolean>> queryList = new HashMap<Long, LongSparseArray<Boolean>>();

	protected RFSlaveDev(int[] devTypes, ArrayList<String> ids) {
		super(devTypes, ids);
	}
	
	protected RFSlaveDev(int[] devTypes, int[][] devExtTypes, ArrayList<String> ids) {
		super(devTypes, devExtTypes, ids);
	}
	
	@Override
	public BitSet getSlideActions(DevInfo devInfo) {
		// Only bit 1 is set, so exactly one slide action is offered; what that index means is
		// decided by WuDev.
		BitSet actions = new BitSet();
		actions.set(1);
		return actions;
	}

	

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		return getSlaveStatuString(ctx, dev);
	}
	
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev){
		// A description built by the parent wins; only when the parent returns null is a
		// single-color span built from the status text here.
		SpannableStringBuilder buffer = super.getDevDescTextAndColor(ctx, dev);
		if (buffer == null) {
			StringBuffer sBuffer = new StringBuffer();
			String desc = getDevDescText(ctx, dev);
			if (desc != null) {
				sBuffer.append(desc);
			}
			// When the status text is null nothing is appended, so end is 0 and the span covers
			// empty text.
			int end = sBuffer.length();
			buffer = new SpannableStringBuilder(sBuffer);
			buffer.setSpan(new ForegroundColorSpan(getDevDescColor(ctx, dev)), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return buffer;

	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {

		// A null status means the device is online, bound and has private data, so only that case
		// is green; every status string, including the logging-in one, uses the warning color.
		if (getSlaveStatuString(ctx, dev) == null) {
			return ctx.getResources().getColor(R.color.green);
		} else {
			return ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
	}

	@Override
	public boolean itemClickAction(Activity context, DevInfo dev) {
		boolean ret;
		// Tap handling follows the status: unbound returns false with no toast, any other status
		// is toasted and consumes the tap, and only a null status reaches the parent handler.
		String des = getSlaveStatuString(context, dev);
		if (des != null) {
			if (des.equals(context.getString(R.string.rf_unbind_dev))) {
				return false;
			} else {
				AlertToast.showAlert(context, des);
				return true;
			}
		}

		ret = super.itemClickAction(context, dev);
		return ret;
	}

	@Override
	public boolean checkData(DevInfo dev) {

		// Only rejects null; the fields of DevInfo are not checked here.
		return dev != null;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;

	}

	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity curActivity, Bundle b) {
		
	}
	
	public static String getRFDevTypeName(Context ctx, @NonNull Slave slave) {
		String name = null;
		// Only dev_type 30 gets a name. Other types return null, which getCommAlarmName turns into
		// the formatted SN, and a missing UI class gives "", which getCommAlarmName turns into
		// null.
		if (slave.dev_type == 30) {
			WuDev uiDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
			if (uiDev != null) {
				name = ctx.getString((uiDev.getScanDevDescRid()));
			} else {
				name = "";
			}
		}
		return name;
	}
	
	public static String getHutlonAlarmMsg(Context ctx, RfCommAlarmInfo alarmInfo, Slave slave) {
		// Any missing input, gateway info or RF part yields null with a log line rather than a
		// partial message.
		if (alarmInfo == null || slave == null || slave.rfdev == null || slave.dev_info == null) {
			Log.Activity.e("some null_1 ,info = " + alarmInfo + ",slave = " + slave);
			if (slave != null) {
				Log.Activity.e("some null_2,devInfo = " + slave.dev_info);
			}
			return null;
		}
		// The gateway name comes from the slave's dev_info and the device name from the slave
		// itself; if either is empty the whole message is dropped.
		String gwName = WuDev.getWuDevName(slave.dev_info);
		if (TextUtils.isEmpty(gwName)) {
			Log.Activity.e("gateway name is null.");
			return null;
		}
		String devName = WuDev.getWuDevName(slave);
		if (TextUtils.isEmpty(devName)) {
			Log.Activity.e("slave name is null.");			
			return null;
		}
		// keyName stays empty for alarm types other than 20 and 21 and for admin-created events,
		// so "ZZ" is later replaced by nothing.
		String keyName = "";
		// 20: open door alarm, 21: close door alarm
		if (alarmInfo.type == 20
				|| alarmInfo.type == 21) {
			// For open/close alarms the creator id is read; a non-admin id is resolved to a user
			// name through the lock's user list, and dev_priv_data is cast to HtlLockInfo for that
			// lookup.
			short createId = HtlHelper.getAlarmCreateId(slave.rfdev.dev_type, alarmInfo);
			// 没有用户id代表是管理员
			if (!HtlHelper.isAdminUser(createId)) {
				if (slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
					Log.Activity.e("hutlon info is null.");
					return null;
				}
				HtlLockInfo htlLockInfo = (HtlLockInfo) slave.rfdev.dev_priv_data;
				int dtType = -1;
				if (slave != null && slave.rfdev != null) {
					dtType = slave.rfdev.dev_type;
				}
				keyName = HtlHelper.getNameByCreateId(ctx, htlLockInfo.user_manage, createId, dtType);
				if (TextUtils.isEmpty(keyName)) {
					Log.Activity.e("lock name is null.");		
					return null;
				}
			}
		}
		String result = "";
		switch (alarmInfo.type) {
			case 9:
				result = ctx.getString(R.string.htl_pry_alarm);
				break;
			case 10:
				result = ctx.getString(R.string.htl_low_electric_alarm);
				break;
			case 20:
				result = ctx.getString(R.string.htl_open_door_alarm);
				// Only under the Chinese language setting, and only when the key name equals the
				// remote-lock category label, the literal 开锁 is cut from the template.
				if (Config.getInstance().languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
					if (keyName.equals(ctx.getString(R.string.opendoor_category_remote_lock))) {
						result = result.replace("开锁", "");
					}
				}
				break;
			case 21:
				result = ctx.getString(R.string.htl_close_door_alarm);
				break;
			case 22:
				result = ctx.getString(R.string.htl_not_lock_alarm);
				break;
			case 23:
				result = ctx.getString(R.string.htl_error_pwd_alarm);
				break;
			case 24:
				result = ctx.getString(R.string.htl_rob_alarm);
				break;
			case 25:
				result = ctx.getString(R.string.htl_mechanical_lock_alarm);
				break;
			case 26:
				result = ctx.getString(R.string.htl_error_finger_alarm);
				break;
			case 27:
				result = ctx.getString(R.string.htl_error_card_alarm);
				break;
			default:
				break;
		}
		// Types not listed in the switch leave result empty, so they return null.
		if (TextUtils.isEmpty(result)) {
			Log.Activity.e("alarm desc message is null.");
			return null;
		}
		// Placeholders are filled in order; e.g. gwName "Hub", devName "Lock1" and keyName "" turn
		// "XX YY ZZ" into "Hub Lock1 ".
		result = result.replace("XX", gwName).replace("YY", devName).replace("ZZ", keyName);
		Log.Activity.i("hutlon alarm msg : " + result);
		return result;
	}
	
	public static String getRFDevCommAlarmMsg(Context ctx, RfCommAlarmInfo info) {
		String result = "";
		// Unlisted types return "", not null, and no placeholders are replaced here, so callers
		// must fill any they find; info is not null-checked.
		switch (info.type) {
			case 8:
				result = ctx.getString(R.string.com_alarm_unexpect_vibrate);
				break;
			case 9:
				result = ctx.getString(R.string.com_alarm_force_open_lock);
				break;
			case 10:
				result = ctx.getString(R.string.com_alarm_low_power);
				break;
			case 11:
				result = ctx.getString(R.string.com_alarm_open_door);
				break;
			case 12:
				result = ctx.getString(R.string.com_alarm_close_door);
				break;
			case 13:
				result = ctx.getString(R.string.lock_alarm_unlock_timeout);
				break;
			case 14:
				result = ctx.getString(R.string.sos_alarm_notification_desp);
				break;
			case 20:
				result = ctx.getString(R.string.htl_open_door_alarm);
				break;
			case 21:
				result = ctx.getString(R.string.htl_close_door_alarm);
				break;
			case 22:
				result = ctx.getString(R.string.htl_not_lock_alarm);
				break;
			case 23:
				result = ctx.getString(R.string.htl_error_pwd_alarm);
				break;
			case 24:
				result = ctx.getString(R.string.htl_rob_alarm);
				break;
			case 25:
				result = ctx.getString(R.string.htl_mechanical_lock_alarm);
				break;
			case 26:
				result = ctx.getString(R.string.htl_error_finger_alarm);
				break;
			case 27:
				result = ctx.getString(R.string.htl_error_card_alarm);
				break;
			default:
				break;
		}
		return result;
	}
	
	public static String getCommAlarmName(Context ctx, @NonNull Slave slave) {
		String name = null;
		// The name counts as unset when it is empty or equals the decimal SN; e.g. sn 12345 with
		// name "12345" takes the type-name path.
		if (TextUtils.isEmpty(slave.name) || slave.name.equals(String.valueOf(slave.sn))) {
			name = getRFDevTypeName(ctx, slave);
			if (name == null) {
				name = MyUtils.FormatSn(slave.sn);
			} else if ("".equalsIgnoreCase(name)) {
				name = null;
			} else {
				// Type names get the last four digits of the SN in brackets, as formatted by
				// MyUtils, so several devices of one type can be told apart.
				name +=  "[" + MyUtils.formatSnLast4Show(slave.sn) + "]";
			}
		} else {
			name = slave.name;
		}
		return name;
	}
	
	public static String getDevAlarmMsg(Context ctx, @NonNull RFDoorAlarmInfo info, boolean isYoutaiLock) {
		String name = "";
		// For info_type 0, value 1 means opened and any other value means closed; info_type 1
		// depends on the lock flag; unknown types give null.
		if (info.info_type == 0) {
			if (info.value == 1) {
				name = ctx.getString(R.string.com_alarm_open_door);
			}
			else {
				name = ctx.getString(R.string.com_alarm_close_door);
			}
		}
		else if (info.info_type == 1) {
			if (!isYoutaiLock) {
				name = ctx.getString(R.string.com_alarm_unexpect_vibrate);
			} else {
				name = ctx.getString(R.string.com_alarm_force_open_door);
			}
		}
		else if (info.info_type == 2) {
			name = ctx.getString(R.string.com_alarm_force_open_lock);
		}
		else if (info.info_type == 3) {
			// Only this branch leaves an "XX" prefix for the caller to replace with a name.
			name = "XX" + ctx.getString(R.string.rf_alarm_info_body);
		}
		else if (info.info_type == 4) {
			name = ctx.getString(R.string.com_alarm_low_power);
		}
		else {
			name = null;
		}
		return name;
	}
	
	public static String getDevAlarmMsg(Context ctx, @NonNull CommDetectorAlarm info) {
		// Within each info_type 0, 1 and 2, value 0 is the restore message and value 1 the alarm;
		// any other value or type falls through to null.
		if (info.info_type == 0) {
			if (info.value == 0) {
				return "XX" + ctx.getString(R.string.slave_rf_alarminfo_realarm);
			}
			else if (info.value == 1) {
				return "XX" + ctx.getString(R.string.slave_rf_alarminfo_alarm);
			}
		}
		else if (info.info_type == 1) {
			if (info.value == 0) {
				return  "XX" + ctx.getString(R.string.slave_rf_alarminfo_rebattery);
			}
			else if (info.value == 1) {
				return  "XX" + ctx.getString(R.string.slave_rf_alarminfo_battery_low);
			}
		}
		else if (info.info_type == 2) {
			if (info.value == 0) {
				return  "XX" + ctx.getString(R.string.slave_rf_alarminfo_restart);
			}
			else if (info.value == 1) {
				return  "XX" + ctx.getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return null;
	}

	private boolean slaveDataIsValid(int slaveHandle) {
		// Looks up the Slave by handle for the current user mode; when the RF part or its private
		// data is missing it calls querySlaveStatus, then reports validity as it stands at this
		// moment.
		Slave slave = (Slave) UserManager.getObjByHandle(slaveHandle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		if (slave != null && slave.dev_info != null) {
			if (slave.rfdev == null || slave.rfdev.dev_priv_data == null) {
				querySlaveStatus(slave, slave.dev_info.handle, slave.dev_info.sn);
			}
		}
		return (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null);
	}
	
	protected String getSlaveStatuString(Context ctx, DevInfo dev) {
		String desc = null;
		// Checks run from broadest to narrowest: network error, then login or online state, then
		// obj_status; dev is not null-checked.
		if (SystemInfo.getInstance().netState == -1) {
			desc = ctx.getString(R.string.sys_net_err);
		} else if (!dev.is_login || !dev.is_online) {
			desc = ctx.getString(R.string.sys_dev_state_offline);
		} else if (dev.obj_status == 0) {
			desc = ctx.getString(R.string.rf_unbind_dev);
		} else if (dev.obj_status == 1) {
			desc = ctx.getString(R.string.sys_dev_binding);
		} else if (dev.obj_status == 3) {
			desc = ctx.getString(R.string.sys_dev_state_offline);
		} else if (dev.obj_status == 2) {
			// Bound (status 2) with valid private data leaves desc null, the normal state;
			// otherwise it reports logging in.
			if (!slaveDataIsValid(dev.handle)) {
				desc = ctx.getString(R.string.sys_dev_state_logining);
			}
		}
		return desc;
	}
	
	public static void querySlaveStatus(@NonNull Slave slave, int gwHandle, long gwSn) {
		if (slave.status == 2) {
		}
	}
	
	/**
	 * An unseen gateway gets an empty entry and returns false; an unseen slave SN under a known
	 * gateway also returns false.
	 */
	public static boolean isQueriedStatus(long gwSn, long lightSn) {
		boolean rv = false;
		LongSparseArray<Boolean> lsArray;
		if (queryList.containsKey(gwSn)) {
			lsArray = queryList.get(gwSn);
			return lsArray.get(lightSn, false);
		} else {
			lsArray = new LongSparseArray<Boolean>();
			queryList.put(gwSn, lsArray);
		}
		return rv;
	}
	
	/**
	 * Creates the gateway entry on first use, then stores or overwrites the flag so a later
	 * isQueriedStatus returns it.
	 */
	public static void setQueried(long gwSn, long lightSn, boolean isQueried) {
		LongSparseArray<Boolean> lsArray;
		if (queryList.containsKey(gwSn)) {
			lsArray = queryList.get(gwSn);
		} else {
			lsArray = new LongSparseArray<Boolean>();
			queryList.put(gwSn, lsArray);
		}
		lsArray.put(lightSn, isQueried);
	}

	/**
	 * Each concrete RF device type supplies its own category color.
	 */
	@Override
	public abstract int getCategoryColor(Context context);

}
