/*
 * A single lazily created instance wraps one private SharedPreferences file, and strings are read
 * with a caller-given fallback.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

/**
 * Small values the app keeps on the phone (names of RF remotes ...), in one preferences file.
 */
public class LocalInfoStoreUtils {
	private static final String PREF_NAME = "local_info_store";

	private static LocalInfoStoreUtils instance;

	private final SharedPreferences pref;

	private LocalInfoStoreUtils(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized LocalInfoStoreUtils getInstance(Context context) {
		if (instance == null) {
			// Holding the application context keeps the long-lived instance from pinning the
			// caller's context, which is used only when it has none; only the first call's context
			// counts.
			Context app = context.getApplicationContext();
			instance = new LocalInfoStoreUtils(app != null ? app : context);
		}
		return instance;
	}

	public static LocalInfoStoreUtils getInstance() {
		return getInstance(CLibApplication.getAppContext());
	}

	public String restoreString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

	public boolean storeString(String key, String value) {
		// commit() writes synchronously and returns whether it succeeded.
		return pref.edit().putString(key, value).commit();
	}
}
