/*
 * Provides a plain on/off timer for the air plug, used when period timers are not supported; it
 * supplies power-on and power-off labels for lists, and open and close air-conditioner labels for
 * the edit page.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class AirplugTimer extends DevTimer {
	@Override
	public int del(int handle) {
		return 0;
	}

	@Override
	public int modify(int handle) {
		return 0;
	}

	@Override
	public String getOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweron); 
	}

	@Override
	public String getOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.timer_poweroff); 
	}

	@Override
	public String getEditOnDesc(Context ctx) {
		return " " + ctx.getString(R.string.open_air_condition); 
	}

	@Override
	public String getEditOffDesc(Context ctx) {
		return " " + ctx.getString(R.string.close_air_condition); 
	}
	public AirplugTimer() {}
	public AirplugTimer(AirplugTimer timer) {
		super(timer);
	}
	
}
