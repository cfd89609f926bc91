/*
 * Holds one detector history entry; getHistoryDesc maps its info_type and value to a localized
 * message.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class CommDetectorHistory  {
	public int time_stamp;
	public byte info_type;
	public byte value;
	public boolean is_valid;

	public static String getHistoryDesc(Context context,CommDetectorHistory history){
		// Types 0, 1 and 2 each map value 0 and value 1 to their own string; any other type or
		// value falls through to the realarm text at the end.
		if (history.info_type == 0) {
			if (history.value == 0) {
				return context.getString(R.string.slave_rf_alarminfo_realarm);
			}else if (history.value == 1) {
				return context.getString(R.string.slave_rf_alarminfo_alarm);
			}
		}else if (history.info_type == 1) {
			if (history.value == 0) {
				return context.getString(R.string.slave_rf_alarminfo_rebattery);
			}else if (history.value == 1) {
				return context.getString(R.string.slave_rf_alarminfo_battery_low);
			}
		}else if (history.info_type == 2) {
			if (history.value == 0) {
				return context.getString(R.string.slave_rf_alarminfo_restart);
			}else if (history.value == 1) {
				return context.getString(R.string.slave_rf_alarminfo_pause);
			}
		}
		return context.getString(R.string.slave_rf_alarminfo_realarm);
	}

}
