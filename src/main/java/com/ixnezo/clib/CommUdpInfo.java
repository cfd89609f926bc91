/*
 * Mirrors the common status of a UDP-controlled device as public fields, none of which is assigned
 * here, and adapts it to ElecApi and TimerApi. Electricity getters return data only while
 * is_suppport_elec_stat is set. Setters, refreshes and the static timer helpers pass a handle or
 * index to the native CLib layer and return its result code. Timer queries first check
 * device_info: when it is a LedeLampInfo the call is delegated to it, otherwise answers come from
 * timer_info and is_support_period_timer. getTimerNextAction combines timer_info with the device's
 * power state, looked up through ShareData.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

public class CommUdpInfo implements ElecApi , TimerApi {
	public byte child_lock_value;
	public int sub_type;
	public int ext_type;
	public boolean is_support_public_child_lock;
	public boolean is_support_public_shortcuts_onoff;
	public boolean is_support_public_temp_alarm;
	public boolean is_support_public_utc_temp_ac_ctrl;
	public boolean is_support_public_smart_on;

	public boolean is_support_repeat;
	public boolean is_support_period_timer;
	public boolean is_support_elec_ajust;
	public boolean is_support_upgrade_self;
	public boolean is_support_dhcp_server;
	public boolean is_support_dev_set_wifi_param;
	public boolean is_support_dev_restory_factory;
	
	public boolean is_support_room_temp_ajust;
	public short elec_ajust_value;

	public CommTimerInfo comm_timer;

	public boolean is_stat_info_valid;
	
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public int current_power;
	public boolean is_suppport_elec_stat;
	public ElecStatInfo elec_stat_info;
	public int cur_milli_power;
	public ElecDaysStatInfo elec_days_info;

	public int is_all_data_update;
	public int is_lan_connect;
	public boolean is_system_info_valid;
	public byte dev_wifi_state;
	public boolean is_support_dev_wifi_state;
	public DevErrInfo dev_err_info;
	public boolean is_support_rc;
	public boolean is_support_la;
	public boolean support_lanusers_manage;
	public boolean is_support_dev_err_info;

	public LanUserManage lum_info;
	public boolean is_support_wan_config;
	public boolean is_support_ap_config;

	public CommWanConfig wan_config;
	public CommApConfig ap_config;

	public boolean has_recv_flag_pkt;

	public Object device_info;

	public boolean repeat_onoff;
	public boolean smart_on;
	public ShortcutPower shortcuts_onoff;
	public byte temp_alarm_max;
	public byte temp_alarm_min;
	public boolean temp_alarm_onoff;

	public short env_room_temp_high;
	public short env_room_temp_low;

	public byte room_temp;
	public byte temp_humidity;
	public Line24Hour room_temp_line;
	public Line24Hour humi_line;

	public AcTempCtrl tac;
	public boolean has_utc_temp_ctrl_data;
	
	public AcTempCurve[] temp_curve;
	public int temp_curve_len;
	public boolean is_support_utc_temp_curve;
	public boolean has_utc_temp_curve_data;
	
	public TimerInfo timer_info;
	public CommDhcpConfig dhcp_Config;

	//==================================
	// 以下为软件内部使用的
	//==================================
	public short env_temp_ajust_value;
	public CommUdpInfo() {
	}

	/**
	 * Requests a refresh of all device data through the native layer and passes back its result
	 * code unchanged.
	 */
	public int refreshData(int handle) {
		int r;
		r = CLib.ClCommUdpRefreshDevAllInfo(handle);

			return r;
	}

	/**
	 * Same rule as the electricity wrapper: cur_milli_power if nonzero, else current_power times
	 * 1000.
	 */
	@Override
	public int getCurPower() {
		return (cur_milli_power != 0 ? cur_milli_power : current_power * 1000);
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return (!is_suppport_elec_stat ? null : total_elec);
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return (!is_suppport_elec_stat ? null : period_elec);
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return (!is_suppport_elec_stat ? null : last_on_elec);
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return (!is_suppport_elec_stat ? null : elec_stat_info);
	}
	
	/**
	 * Null as well when the day data is missing or not marked valid by is_info_valid.
	 */
	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		return (!is_suppport_elec_stat || elec_days_info == null || !elec_days_info.is_info_valid) ? null : elec_days_info;
	}
	
	
	/**
	 * Does not consult is_suppport_elec_stat, so elec_stat_info must be non-null; a month_label
	 * above 12 returns 0 before any array access.
	 */
	@Override
	public int getElecValueByMonth(int status_type, int month_label) {
		if (month_label > 12)
			return 0;

		// 1: peak, 2: valley, otherwise normal
		switch (status_type) {
		case 1:
			return elec_stat_info.month_peak[month_label];
		case 2:
			return elec_stat_info.month_valley[month_label];
		default:
			return elec_stat_info.month_normal[month_label];
		}
	}

	@Override
	public int setPeakTime(int handle, int beginMinute, int durationMinute) {
		return CLib.ClCommUdpSetPeakTime(handle, beginMinute, durationMinute);
	}
	
	@Override
	public int setValleyTime(int handle, int beginMinute, int durationMinute) {
		return CLib.ClCommUdpSetValleyTimer(handle, beginMinute, durationMinute);
	}

	@Override
	public int setPeakPrice(int handle, int price) {
		return CLib.ClCommUdpSetPeakPrice(handle, price);
	}
	
	@Override
	public int setValleyPrice(int handle, int price) {
		return CLib.ClCommUdpSetValleyPrice(handle, price);
	}

	@Override
	public int setFlatPrice(int handle, int price) {
		return CLib.ClCommUdpSetFlatPrice(handle, price);
	}
	
	@Override
	public int refreshElecInfo(int handle) {
		return CLib.ClCommUdpRefreshElecInfo(handle);
	}

	@Override
	public int clearElecInfo(int handle, int mode) {
		return CLib.ClCommUdpClearElecStatInfo(handle, mode);
	}
	
	@Override
	public void gotoElecMonthPage(Activity curActivity, int index, int year, int month) {
	}

	/**
	 * Returns a fresh two-element array {0, 1} on each call, so callers may change it.
	 */
	@Override
	public int[] getSupportTimerSytle() {
		return new int[]{0, 1};
	}

	/**
	 * For other devices the list depends on the period flag: period_timers when it is set, plain
	 * timers otherwise, and null while timer_info is absent.
	 */
	@Override
	public DevTimer[] getTimers() {
		DevTimer[] devTimers;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			devTimers = ledlInfo.getTimers();
		}else {
			devTimers = timer_info == null?null:(is_support_period_timer?timer_info.period_timers:timer_info.timers);
		}
		return devTimers;
	}

	/**
	 * Outside the lamp case this yields period_timers only for period-capable devices and null
	 * otherwise, so callers must handle null.
	 */
	@Override
	public PeriodTimer[] getPeriodTimers() {
		PeriodTimer[] periodTimers;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			periodTimers = ledlInfo.getPeriodTimers();
		}else {
			periodTimers =  timer_info == null?null: (is_support_period_timer ? timer_info.period_timers : null);
		}
		return periodTimers;
	}

	/**
	 * Lamp devices answer for themselves; every other device relies on is_support_period_timer,
	 * which also picks the list in getTimers.
	 */
	@Override
	public boolean isPeriodTimer() {
		boolean periodTimer;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			periodTimer = ledlInfo.isPeriodTimer();
		}else {
			periodTimer = is_support_period_timer;
		}
		return periodTimer;
	}

	@Override
	public boolean isLedTimer() {
		boolean ledlTimer;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			ledlTimer = ledlInfo.isLedTimer();
		}else{
			ledlTimer = false;
		}
		return ledlTimer;
	}

	@Override
	public void gotoTimerEditPage(Activity curActivity, int index, int type, int style) {

	}

	@Override
	public int refreshTimer(int index) {
		return CLib.ClCommUdpRefreshTimer(index);
	}

	/**
	 * Builds an empty entry of the kind getTimers returns, UdpPeriodTimer when isPeriodTimer is
	 * true and UdpTimer otherwise, so a new entry matches the existing list.
	 */
	@Override
	public DevTimer generateTimer() {
		DevTimer devTimer;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			devTimer = ledlInfo.generateTimer();
		}else{
			devTimer = isPeriodTimer() ? new UdpPeriodTimer() : new UdpTimer();
		}
		return devTimer;
	}

	/**
	 * Returns null for devices without period timers rather than falling back to a plain entry.
	 */
	@Override
	public PeriodTimer generatePeriodTimer() {
		PeriodTimer timer;
		if(device_info != null && device_info instanceof LedeLampInfo){
			LedeLampInfo ledlInfo = (LedeLampInfo) device_info;
			timer = ledlInfo.generatePeriodTimer();
		}else{
			timer = isPeriodTimer() ? new UdpPeriodTimer() : null;
		}
		return timer;
	}

	/**
	 * Looks up the device type handler for info and asks it for the power state. State 0 pairs
	 * with the next off entry and state 1 with the next on entry, each used only when its effect
	 * flag is set. Any other state, a cleared flag, null input or an unknown type gives an empty
	 * string. Day text follows the same 0, 1 and weekday rule as CommTimerInfo, but the parts are
	 * joined without spaces: the tomorrow string, then 07:30, then the power-on string.
	 */
	@Override
	public String getTimerNextAction(Context ctx, DevInfo info) {
		if (info == null || timer_info == null) {
			return "";
		}

		String time = "", day = "", action = "";
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
		if (null == dev) {
			return "";
		}
		int DevOnoff = dev.getPowerStat(info);
		if (DevOnoff==0 && timer_info.off_effect) {
			time = String.format("%02d:%02d",
					timer_info.next_off_hour, timer_info.next_off_min);
			if (timer_info.next_off_day == 0)
				day = "";
			else if (timer_info.next_off_day == 1)
				day = ctx.getString(R.string.e_plug_task_tomorrow);
			else
				day = TimeUtils.getWeekDay(ctx,timer_info.next_off_day);
			action = ctx.getString(R.string.timer_poweroff);
		} else if (DevOnoff==1 && timer_info.on_effect) {
			time = String.format("%02d:%02d",
					timer_info.next_on_hour, timer_info.next_on_min);
			if (timer_info.next_on_day == 0)
				day = "";
			else if (timer_info.next_on_day == 1)
				day = ctx.getString(R.string.e_plug_task_tomorrow);
			else
				day = TimeUtils.getWeekDay(ctx,timer_info.next_on_day);
			action = ctx.getString(R.string.timer_poweron);
		} else {
			return "";
		}
		return day + time + action;
	}

	/**
	 * These static helpers always pass type 1 to the native set and delete calls, unlike
	 * CommTimer.modify and del, which take the type from the caller.
	 */
	public static int ClCommTimerSet(int index, CommTimer timer) {
		return CLib.ClRfTimerSet(index, timer, 1);
	}

	public static int ClCommTimerDel(int index, byte id) {
		return CLib.ClRfTimerDel(index, id, 1);
	}
}
