package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.galmevo.airplug.CLibApplication;

/**
 * Keeps the type (dev_type, ext_type) of every slave seen on the phone, by sn, so that a slave
 * whose gateway does not report its type (offline, not yet queried) still shows as what it is.
 */
public class ObjLocalInfoUtil {
	private static final String PREF_NAME = "obj_local_info";
	private static final String KEY_TYPE = "obj_type_";

	private static ObjLocalInfoUtil instance;

	private final SharedPreferences pref;

	private ObjLocalInfoUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ObjLocalInfoUtil getInstance() {
		if (instance == null) {
			instance = new ObjLocalInfoUtil(CLibApplication.getAppContext());
		}
		return instance;
	}

	/**
	 * For each slave of dev: a reported type is stored; a missing one (0) is filled from the
	 * stored type.
	 */
	public void setDevAllObjType(DevInfo dev) {
		if (dev == null || dev.objs == null) {
			return;
		}
		SharedPreferences.Editor editor = null;
		for (Obj obj : dev.objs) {
			if (!(obj instanceof Slave) || obj.sn == 0) {
				continue;
			}
			Slave slave = (Slave) obj;
			String key = KEY_TYPE + slave.sn;
			if (slave.dev_type > 0 && slave.ext_type > 0) {
				String value = slave.dev_type + "," + slave.ext_type;
				if (!value.equals(pref.getString(key, null))) {
					if (editor == null) {
						editor = pref.edit();
					}
					editor.putString(key, value);
				}
			} else {
				String stored = pref.getString(key, null);
				int[] types = parse(stored);
				if (types != null) {
					if (slave.dev_type <= 0) {
						slave.dev_type = types[0];
					}
					if (slave.ext_type <= 0) {
						slave.ext_type = types[1];
					}
				}
			}
		}
		if (editor != null) {
			editor.apply();
		}
	}

	private static int[] parse(String value) {
		if (value == null) {
			return null;
		}
		String[] parts = value.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
