package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * Timer access of a device type (plugs, lamps, UDP devices).
 */
public interface TimerApi {

	/** Timer styles the device offers (0 plain, 1 period). */
	int[] getSupportTimerSytle();

	/** The device's timers, period timers when isPeriodTimer(); may be null. */
	DevTimer[] getTimers();

	/** The period timers, or null when the device has none. */
	PeriodTimer[] getPeriodTimers();

	boolean isPeriodTimer();

	boolean isLedTimer();

	void gotoTimerEditPage(Activity curActivity, int handle, int id, int style);

	/** Asks the device for its timers again; returns the SDK result. */
	int refreshTimer(int handle);

	/** A new timer of the class getTimers() holds. */
	DevTimer generateTimer();

	/** A new period timer, or null when the device has no period timers. */
	PeriodTimer generatePeriodTimer();

	/** Text of the next timer action, "" when there is none. */
	String getTimerNextAction(Context ctx, DevInfo dev);
}
