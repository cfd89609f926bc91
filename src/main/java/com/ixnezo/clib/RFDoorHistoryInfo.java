/*
 * Represents one door-sensor or lock history record and renders it as localized text. info_type
 * picks the text in getHistoryDesc, and value picks on or off for on/off records. equals and
 * hashCode compare the same five fields: value, info_type, time_stamp, ex_type and ex_value.
 * compareTo orders records newest first by time_stamp alone.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {

	static final public byte HISORY_TYPE_ONOFF = 0;
	public boolean value;
	static final public byte HISORY_TYPE_DISTORY_DOOR = 1;
	static final public byte HISORY_TYPE_DISTORY_LOCK = 2;
	static final public byte HISORY_TYPE_LOW_POWER = 3;
	static final public byte HISORY_TYPE_LOCK = 4;
	static final public byte TYPE_CTRL_LOCK_APP = 1;        //app控锁
	static final public byte TYPE_CTRL_LOCK_REMOTE = 2;     //遥控控锁
	static final public byte TYPE_CTRL_LOCK_PHYSICAL = 3;   //物理锁
	static final public byte TYPE_CTRL_LOCK_WIFI = 4;       //WIFI锁
	static final public byte TYPE_CTRL_LOCK_SYSTEM = 5;	//系统锁

	static final public byte TYPE_POWER_LOW = 1;//门磁低电量
	static final public byte TYPE_POWER_EMPTY = 2;//门磁无电量


	// 告警消息的类型. 见 RFDEV_HISTORY_TYPE_*
	public byte info_type;
	public int time_stamp;
	// 依赖 info_type 的值. 见 RFDEV_HISTORY_VALUE_*
	public byte ex_type;
	public byte ex_value;
	/**
	 * is_valid takes no part in equals or hashCode.
	 */
	public boolean is_valid;

	public static String getHistoryDesc(Context ctx, RFDoorHistoryInfo itemData, boolean isHmBody)
	{
		// Returns null for info_type 2, 4 or any type without a case. When isHmBody is set,
		// itemData is not read and the body-sensor text is returned instead.
		String desc = null;
		if(isHmBody)
		{
			//人体感应器使用实时告警数据进行显示
			desc = ctx.getString(R.string.rf_alarm_info_body);
		}
		else
		{
			switch(itemData.info_type)
			{
			case HISORY_TYPE_ONOFF:
				desc = itemData.value ? ctx.getString(R.string.guard_desp_on) : ctx.getString(R.string.guard_desp_off);
				break;
			case HISORY_TYPE_DISTORY_DOOR:
				desc = ctx.getString(R.string.guard_desp_nonnormal_vibrate2);
				break;
			case HISORY_TYPE_LOW_POWER:
				desc = ctx.getString(R.string.guard_comm_desp_low_battery);
				break;
			}
		}

		return desc;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ex_type;
		result = prime * result + ex_value;
		result = prime * result + info_type;
		result = prime * result + time_stamp;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (value ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (this.getClass() != obj.getClass()) return false;

		RFDoorHistoryInfo other = (RFDoorHistoryInfo) obj;
		if (this.ex_type != other.ex_type) return false;
		if (this.ex_value != other.ex_value) return false;
		if (this.info_type != other.info_type) return false;
		if (this.time_stamp != other.time_stamp) return false;
		if (this.value != other.value) return false;

		return true;
	}

	@Override
	public String toString()
	{
		return "RFDoorHistoryInfo [value=" + value + ", info_type=" + info_type + ", time_stamp=" + time_stamp + ", ex_type=" + ex_type + ", ex_value=" + ex_value + "]";
	}

	public int compareTo(RFDoorHistoryInfo another)
	{
		// A larger time_stamp sorts first, e.g. 200 before 100. Equal stamps compare as 0 even
		// when the other fields differ.
		return this.time_stamp > another.time_stamp ? -1 : (this.time_stamp == another.time_stamp ? 0 : 1);
	}
}
