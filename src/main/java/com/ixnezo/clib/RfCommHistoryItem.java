/*
 * Carries one event record from an RF lock or sensor, as type, value, extra type, extra value and
 * timestamp. getHistoryDesc turns a record into display text chosen by the device type and these
 * codes. equals and hashCode identify a record by index, timestamp and type alone, so records that
 * differ only in value, ex_type, ex_value or valid compare equal.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.Serializable;

public class RfCommHistoryItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Codes stored in type; 5, the Htl lock event, is declared last.
	 */
	public static final byte TYPE_DOOR_ONOFF = 0;
	public static final byte TYPE_FORCE_DOOR = 1;
	public static final byte TYPE_FORCE_LOCK = 2;
	public static final byte TYPE_LOW_POWER = 3;
	public static final byte TYPE_LOCK_ONOFF = 4;
	public static final byte TYPE_DOOR_UNLOCK = 6;
	public static final byte TYPE_PWD_ERROR = 7;
	public static final byte TYPE_HIJACK = 8;
	public static final byte TYPE_MECHANICAL = 9;
	public static final byte TYPE_FINGER_ERROR = 10;
	public static final byte TYPE_CARD_ERROR = 11;
	public static final byte TYPE_HTL_LOCK_ONOFF=5;

	/**
	 * ex_type values read by the TYPE_LOCK_ONOFF branch to name the source of the lock action.
	 */
	public static final byte EX_TYPE_LOCK_APP = 1;
	public static final byte EX_TYPE_LOCK_REMOTER = 2;
	public static final byte EX_TYPE_LOCK_MANUAL = 3;
	public static final byte EX_TYPE_LOCK_SYSTEM=5;
	public static final byte EX_TYPE_LOCK_WIFI = 4;

	/**
	 * ex_type values read by the TYPE_LOW_POWER branch for devices other than security.
	 */
	public static final byte EX_TYPE_POWER_LOW = 1;
	public static final byte EX_TYPE_POWER_EMPTY = 2;

	public static final byte VALUE_FALSE = 0;
	public static final byte VALUE_TRUE = 1;
	
	/**
	 * Values expected in getHistoryDesc's devType argument.
	 */
	public static final int DEVICE_TYPE_MAGNET_DOORLOCK = 1;
	public static final int DEVICE_TYPE_SECURITY = 2;
	public static final int DEVICE_TYPE_DETECTED = 3;
	
	/**
	 * Only index, timestamp and type take part in equals and hashCode.
	 */
	public int index;
	public byte type;
	public byte value;
	public byte ex_type;
	public byte ex_value;
	public int timestamp;
	public boolean valid;
	
	/**
	 * Returns null for a null record, and the same alarm text for detected devices whatever the
	 * type; otherwise it switches on type, and unmatched devType/value combinations give an empty
	 * string (door on/off with value 2 gives ""). users is read only for the Htl lock event.
	 */
	public static final String getHistoryDesc(Context ctx, RfCommHistoryItem his, byte devType, int uidHtl, HtlUserManageStat... users) {
		String sContent = null;

		if (his == null) {
			return sContent;
		}

		if (devType == DEVICE_TYPE_DETECTED) {
			sContent = ctx.getString(R.string.rf_alarm_info_body);
			return sContent;
		}

		StringBuilder sb = new StringBuilder();
		switch (his.type) 
		{
			// Only magnet locks and security devices produce text here.
			case TYPE_DOOR_ONOFF:
				if (devType == DEVICE_TYPE_MAGNET_DOORLOCK) 
				{
					if (his.value == VALUE_TRUE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_on));
					} 
					else if (his.value == VALUE_FALSE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_off));
						
					}
				}
				else if (devType == DEVICE_TYPE_SECURITY) 
				{
					if (his.value == VALUE_TRUE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_alarm));
					} 
					else if (his.value == VALUE_FALSE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_safe));
					}
					
				}

				
				break;

			case TYPE_FORCE_DOOR:
			{
				if (devType == DEVICE_TYPE_MAGNET_DOORLOCK) 
				{
					sb.append(ctx.getString(R.string.guard_desp_nonnormal_vibrate2));
				} 

				else if(devType == DEVICE_TYPE_SECURITY)
				{
					if (his.value == VALUE_TRUE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_pause));
					} 
					else if (his.value == VALUE_FALSE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_pause_canel));
					}
				}

				break;
			}

			case TYPE_FORCE_LOCK:
				sb.append(ctx.getString(R.string.pry_alarm));
				break;

			case TYPE_LOW_POWER:
			{
				// Non-security devices pick a message by ex_type and format ex_value into it,
				// falling back to a generic text; security devices use value instead.
				if (devType != DEVICE_TYPE_SECURITY) 
				{
					if (his.ex_type == EX_TYPE_POWER_LOW) 
					{
						sb.append(String.format(ctx.getString(R.string.guard_desp_lower_battery), his.ex_value));
						
					}
					else if (his.ex_type == EX_TYPE_POWER_EMPTY) 
					{
						sb.append(String.format(ctx.getString(R.string.guard_desp_low_battery), his.ex_value));
					}
					else
					{
						sb.append(ctx.getString(R.string.guard_comm_desp_low_battery));
					}
					
				} 

				
				else
				{
					if (his.value == VALUE_TRUE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_low_power));
					} 
					else  
					{
						sb.append(ctx.getString(R.string.guard_desp_normal_power));
					}
				}

				break;
			}

			case TYPE_LOCK_ONOFF:
			{
				// Builds source text first and then open or close, so an app unlock reads as the
				// app label followed by the open label.
				if (devType == DEVICE_TYPE_MAGNET_DOORLOCK) 
				{
					if (his.ex_type == EX_TYPE_LOCK_APP) 
					{
						sb.append(ctx.getString(R.string.guard_desp_app));
					} 
					else if (his.ex_type == EX_TYPE_LOCK_REMOTER) 
					{
						// The remote's number from ex_value follows the label, with a space before
						// the open or close text.
						sb.append(ctx.getString(R.string.guard_desp_remote) + his.ex_value).append(" ");
					} 
					else if (his.ex_type == EX_TYPE_LOCK_MANUAL) 
					{
						sb.append(ctx.getString(R.string.guard_desp_physical));
					}
					else if (his.ex_type == EX_TYPE_LOCK_SYSTEM) 
					{
						sb.append(ctx.getString(R.string.guard_desp_system));
					}
					else if (his.ex_type == EX_TYPE_LOCK_WIFI) 
					{
						sb.append(ctx.getString(R.string.guard_desp_wifi));
					}

					// Any value other than VALUE_TRUE is reported as closed.
					if (his.value == VALUE_TRUE) 
					{
						sb.append(ctx.getString(R.string.guard_desp_lock_open));
					} 
					else  
					{
						sb.append(ctx.getString(R.string.guard_desp_lock_close));
					}
				} 
				else  
				{
					sb.append(ctx.getString(R.string.guard_desp_error));
				}

				
				break;
			}
			case TYPE_DOOR_UNLOCK:
			{
				sb.append(ctx.getString(R.string.not_lock_alarm));
				break;
			}
			case TYPE_PWD_ERROR:
			{
				sb.append(ctx.getString(R.string.error_pwd_alarm));
				break;
			}
			case TYPE_HIJACK:
			{
				sb.append(ctx.getString(R.string.rob_alarm));
				break;
			}
			case TYPE_MECHANICAL:
			{
				sb.append(ctx.getString(R.string.mechanical_lock_alarm));
				break;
			}
			case TYPE_FINGER_ERROR:
			{
				sb.append(ctx.getString(R.string.error_finger_alarm));
				break;
			}
			case TYPE_CARD_ERROR:
			{
				sb.append(ctx.getString(R.string.error_card_alarm));
				break;
			}
			case TYPE_HTL_LOCK_ONOFF: {
				// The user's name comes from the create id via HtlHelper; an empty name falls back
				// to the unknown text.
				short createId = HtlHelper.getHisCreateId(uidHtl, his);
				String nickName = HtlHelper.getNameByCreateId(ctx, users, createId, uidHtl);
				if (TextUtils.isEmpty(nickName)) {
					nickName = ctx.getString(R.string.rf_alarminfo_unknow);
				}
				/**如果该用户为开锁用户，且名称中包含有“开锁”，则去除名称中的“开锁”，后续需要添加“开锁”时显示统一*/
				if (nickName.contains(ctx.getString(R.string.gatelock_open))) {
					nickName = nickName.replaceAll(ctx.getString(R.string.gatelock_open), "");
				}
				// Since any "open" text was stripped above, the label appears exactly once after
				// the name.
				sb.append(nickName).append(" ").append(ctx.getString(R.string.gatelock_open));

				break;
			}
			default:
				// Codes not listed, and any code not in the switch, show the unknown text.
				sb.append(ctx.getString(R.string.rf_alarminfo_unknow));
				break;
		}

		sContent = sb.toString();

		return sContent;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal records hash alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + index;
		result = prime * result + timestamp;
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Each branch below overwrites this, so the initial value never decides the result.
		boolean ret = true;
		if (this == obj) {
			ret = true;
		} else if (obj == null) {
			ret = false;
		} else if (getClass() != obj.getClass()) {
			ret = false;
		} else {
			RfCommHistoryItem item = (RfCommHistoryItem) obj;
			if (index != item.index) {
				ret = false;
			} else if (timestamp != item.timestamp) {
				ret = false;
			} else if (type != item.type) {
				ret = false;
			} else {
				ret = true;
			}
		}
		return ret;

	}

	@Override
	public String toString() {
		return "RfCommHistoryItem [index=" + index + ", type=" + type
				+ ", value=" + value + ", ex_type=" + ex_type + ", ex_value="
				+ ex_value + ", timestamp=" + timestamp + ", valid=" + valid
				+ "]";
	}

}
