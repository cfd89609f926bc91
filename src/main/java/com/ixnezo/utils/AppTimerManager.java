package com.ixnezo.utils;

import android.os.SystemClock;

/**
 * Times repeated user actions (e.g. "press back twice to exit").
 */
public class AppTimerManager {
	private static long lastClickTime = 0;
	private static boolean hasLastClick = false;

	/**
	 * True when the previous call came less than ms milliseconds ago. Every call is noted as the
	 * new previous one, except a call that returns true, which starts a fresh count.
	 */
	public static synchronized boolean clickInTime(long ms) {
		long now = SystemClock.elapsedRealtime();
		boolean inTime = hasLastClick && now - lastClickTime < ms;
		hasLastClick = !inTime;
		lastClickTime = now;
		return inTime;
	}
}
