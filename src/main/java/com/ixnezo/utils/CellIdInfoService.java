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
