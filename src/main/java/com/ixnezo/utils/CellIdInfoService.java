package com.ixnezo.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Follows the phone's cell location while tracking is on; the app stops it when its service
 * stops.
 */
public class CellIdInfoService {
	private static TelephonyManager telephonyManager;
	private static PhoneStateListener listener;

	/**
	 * Starts following cell location changes (needs the location permission; without it nothing
	 * is followed).
	 */
	public static synchronized void startCellTrackService(Context context) {
		if (listener != null) {
			return;
		}
		TelephonyManager tm = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null) {
			return;
		}
		PhoneStateListener l = new PhoneStateListener();
		try {
			tm.listen(l, PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (SecurityException e) {
			return;
		}
		telephonyManager = tm;
		listener = l;
	}

	/**
	 * Stops following cell location; nothing happens when tracking is off.
	 */
	public static synchronized void stopCellTrackService() {
		if (telephonyManager != null && listener != null) {
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
		}
		telephonyManager = null;
		listener = null;
	}
}
