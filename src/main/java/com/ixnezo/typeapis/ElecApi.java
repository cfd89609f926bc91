package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * Electricity statistics and peak/valley settings of a device type.
 */
public interface ElecApi {

	/** Current power in milliwatts. */
	int getCurPower();

	ElectItemInfo getTotalElec();

	ElectItemInfo getPeriodElec();

	ElectItemInfo getLastOnElec();

	ElecStatInfo getElecStatInfo();

	ElecDaysStatInfo getElecDaysInfo();

	/** status_type 1 peak, 2 valley, else normal. */
	int getElecValueByMonth(int status_type, int month);

	/** Times are minutes from midnight; each setter returns the SDK result. */
	int setPeakTime(int handle, int beginMinute, int durationMinute);

	int setValleyTime(int handle, int beginMinute, int durationMinute);

	int setPeakPrice(int handle, int price);

	int setValleyPrice(int handle, int price);

	int setFlatPrice(int handle, int price);

	int refreshElecInfo(int handle);

	int clearElecInfo(int handle, int mode);

	void gotoElecMonthPage(Activity curActivity, int handle, int year, int month);
}
