/*
 * Holds a device's electricity statistics as plain public fields and exposes them through ElecApi.
 * The getters return data only while is_support_elec_info is set. Every setter, refresh or clear
 * call passes the device handle straight to the native CLib layer and returns its result code.
 * gotoElecMonthPage does nothing here.
 */
package com.ixnezo.clib;

import android.app.Activity;

import com.ixnezo.typeapis.ElecApi;

public class CommElecInfo implements ElecApi {

	public boolean is_support_elec_info;
	public ElecStatInfo elec_stat_info;
	public int current_power;

	public ElecDaysStatInfo elec_days_info;
	public ElectItemInfo total_elec;
	public ElectItemInfo period_elec;
	public ElectItemInfo last_on_elec;
	public int current_mil_power;

	/**
	 * The finer current_mil_power wins whenever it is nonzero; otherwise current_power is scaled
	 * by 1000, so current_power 5 with current_mil_power 0 yields 5000.
	 */
	@Override
	public int getCurPower() {
		return current_mil_power != 0 ? current_mil_power : current_power*1000;
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return !is_support_elec_info ? null : elec_stat_info;
	}

	/**
	 * Also null when the day statistics object is missing or its is_info_valid flag is clear, so
	 * callers never receive day data that is not marked valid.
	 */
	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		return (!is_support_elec_info || elec_days_info == null || !elec_days_info.is_info_valid) ? null : elec_days_info;
	}

	@Override
	public ElectItemInfo getTotalElec() {
		return !is_support_elec_info ? null : total_elec;
	}

	@Override
	public ElectItemInfo getPeriodElec() {
		return !is_support_elec_info ? null : period_elec;
	}

	@Override
	public ElectItemInfo getLastOnElec() {
		return !is_support_elec_info ? null : last_on_elec;
	}

	/**
	 * Unlike the getters, this does not check is_support_elec_info, so elec_stat_info must already
	 * be set; month_label indexes the month arrays directly, and any value above 12 returns 0
	 * before an array is touched.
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
	public int clearElecInfo(int handle, int index) {
		return CLib.ClCommUdpClearElecStatInfo(handle, index);
	}
	
	@Override
	public void gotoElecMonthPage(Activity curActivity, int index, int year, int month) {
	}
}
