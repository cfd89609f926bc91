package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * Marks on the phone which RF slaves were deleted from their gateway (by sn), so they can be told
 * apart from slaves that are only offline.
 */
public class LocalSlaveInfoUtils {
	private static final String PREF_NAME = "local_slave_info";
	private static final String KEY_INVALID = "slave_invalid_";

	private final SharedPreferences pref;

	public LocalSlaveInfoUtils() {
		pref = CLibApplication.getAppContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Records (invalid = true) or clears the deleted mark of the slave sn.
	 */
	public void setSlaveInvalid(long sn, boolean invalid) {
		SharedPreferences.Editor editor = pref.edit();
		if (invalid) {
			editor.putBoolean(KEY_INVALID + sn, true);
		} else {
			editor.remove(KEY_INVALID + sn);
		}
		editor.apply();
	}
}
