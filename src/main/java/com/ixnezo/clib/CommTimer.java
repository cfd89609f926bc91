/*
 * Models one on/off schedule entry of a device: a start hour and minute, a weekday bitmask, a
 * duration in minutes and an enable flag, kept in signed byte and short fields for the native CLib
 * layer. The constructors seed a fresh entry from the current clock, and modify and del send the
 * entry or its id to the device by handle. The remaining methods turn the fields into display text
 * or derived end times. Entries sort by start time of day through compareTo.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CommTimer implements Comparable<CommTimer> {
	
	public static final byte UT_TYPE_ON = 0x01;
	public static final byte UT_TYPE_OFF = 0x02;
	public static final byte UT_TYPE_ADVANCE_TIMER = 0x04;
	public static final byte UT_TYPE_ON_ADVANCE_TIMER = 0x05;
	public static final byte UT_TYPE_PERIOD_ONOFF = 0x03;
	
	//客户端使用
	public static final int TYPE_ON = 1; 
	public static final int TYPE_OFF = 2;
	public static final int TYPE_PERIOD_ONOFF = 3;
	public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
	public static final int TYPE_PERIOD_TEMP_CURVE = 5;

	public byte id;
	// 使能
	public boolean enable;
	// 定时模式 参见如上定时器模式常量
	public byte type;
	// 定时的时
	public byte hour;
	// 定时的分
	public byte min;
	// 周几
	public byte week;
	// 延时时间 以分为单位
	public short duration;
	
	public Object extInfo;
	
	public CommTimer() {
		
	}
	
	/**
	 * TYPE_OFF starts one hour after now with zero duration and stays disabled; any other type
	 * starts now, enabled, lasting 60 minutes. Adding the hour to the Date lets Calendar roll past
	 * midnight, so at 23:30 the off entry reads 00:30.
	 */
	public CommTimer(int type) {
		Calendar c = Calendar.getInstance(Locale.getDefault());
		if (type == TYPE_OFF) {
			duration = 0;
			// 比当前这个小时大一个小时
			Date d = c.getTime();
			d.setTime(d.getTime() + 60 * 60 * 1000);
			c.setTime(d);
			hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			min = (byte) c.get(Calendar.MINUTE);
		} else {
			hour = (byte) c.get(Calendar.HOUR_OF_DAY);
			min = (byte) c.get(Calendar.MINUTE);
			enable = true;
			duration = 60;
		}
	}
	
	/**
	 * Copies every scheduling field but not extInfo, so a copy or clone starts with extInfo null.
	 */
	public CommTimer(CommTimer ct) {
		id = ct.id;
		enable = ct.enable;
		type = ct.type;
		hour = ct.hour;
		min = ct.min;
		week = ct.week;
		duration = ct.duration;
	}
	
	@Override
	public CommTimer clone() {
		return new CommTimer(this);
	}

	/**
	 * Compares minutes since midnight only, ignoring week and duration: 07:05 is 425 and 06:59 is
	 * 419, so the first sorts after the second.
	 */
	@Override
	public int compareTo(CommTimer another) {
		int a = hour * 60 + min;
		int b = another.hour * 60 + another.min;

		if (a > b)
			return 1;
		else if (a == b)
			return 0;
		else
			return -1;
	}

	public String getEditOnDesc(Context ctx) {
		return getOnDesc(ctx);
	}

	public String getEditOffDesc(Context ctx) {
		return getOffDesc(ctx);
	}

	/**
	 * 获取列表显示的定时器开启描述
	 */
	public String getListTimerOnDesc(Context ctx) {
		String  str;
		if (this.type == 1 || this.type == 1 || this.type == 3) {
			str = " " + ctx.getString(R.string.plug_power_on);
		} else {
			str = " " + ctx.getString(R.string.timer_poweron);
		}
		return str;
	}

	public String getTimerDesc(Context ctx) {
		return String.format("%02d:%02d", hour, min);
	}

	public int del(int handle, int type) {
		int r = CLib.ClRfTimerDel(handle, id, type);
		return r;
	}

	public int modify(int handle, int type) {
		int r = CLib.ClRfTimerSet(handle, this, type);
		return r;
	}

	public String getOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweron);
	}

	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff);
	}

	public String getAction(Context ctx) {
		String r = "";
		if (type == TYPE_ON) {
			r = ctx.getString(R.string.timer_on);
		} else if (type == TYPE_OFF) {
			r = ctx.getString(R.string.timer_off);
		}
		return r;
	}

	public void setTimerMode(byte mode) {

	}

	public byte getTimerMode() {
		return 0;
	}

	public String getOffTimeDesc(Context ctx) {
		return String.format("%02d:%02d", getOffHour(), getOffMin());
	}

	/**
	 * week is a bitmask with bit 0 for Sunday through bit 6 for Saturday, matching the weeks
	 * array; 0x3e is Monday to Friday and 0x41 is Saturday plus Sunday.
	 */
	public String getRepeatDescV2(Context ctx) {
		String repeat = "";
		String[] weeks = new String[] { ctx.getString(R.string.week_sun),
				ctx.getString(R.string.week_mon),
				ctx.getString(R.string.week_tues),
				ctx.getString(R.string.week_wedn),
				ctx.getString(R.string.week_thur),
				ctx.getString(R.string.week_fri),
				ctx.getString(R.string.week_sat) };
		if (week == 0)
			repeat = ctx.getString(R.string.timer_week_no_day);
		else if (week == 0x7f)
			repeat = ctx.getString(R.string.timer_week_every_day);
		else if (week == 0x3e)
			repeat = ctx.getString(R.string.timer_week_workday);
		else if (week == 0x41)
			repeat = ctx.getString(R.string.timer_week_weekend);
		else {
			repeat = ctx.getString(R.string.week);
			// Visits bits 1 to 6 and then bit 0, so Sunday is listed last: week 0x05 gives the
			// Tuesday name, then the Sunday name, and the substring drops the final space.
			for (int z = 0; z < 7; z++) {
				int k = z + 1;
				if (k == 7) {
					k = 0;
				}
				if ((week & (1 << k)) > 0) {
					repeat += weeks[k] + " ";
				}
			}
			repeat = repeat.substring(0, repeat.length() - 1);
		}

		return repeat;
	}

	public String getRepeatDesc(Context ctx) {
		String r = TimeUtils.getWeek(week, ctx);
		return r;
	}

	/**
	 * Adds the duration to the start minute and carries whole hours, wrapping at 24: 22:50 with
	 * duration 90 gives t 140, so hour (2 + 22) % 24 = 0, and getOffMin gives 140 % 60 = 20,
	 * ending at 00:20.
	 */
	public int getOffHour() {
		int h = hour;
		int t = min + duration;
		h = (t / 60 + h) % 24;

		return h;
	}

	public int getOffMin() {
		int m = min;

		m = (m + duration) % 60;

		return m;
	}

	/**
	 * True once start minutes plus duration reach 1440; the 22:50 entry lasting 90 minutes reaches
	 * 1460 and so crosses midnight.
	 */
	public boolean isCrossDay() {
		int sm = hour * 60 + min;
		if (sm + duration < 1440) {
			return false;
		}
		return true;
	}

	public int getMinTempVal() {
		return 0;
	}

	public int getMaxTempVal() {
		return 0;
	}

	public int getCurTempVal() {
		return 0;
	}

	public void setCurTempVal(int val) {

	}
}
