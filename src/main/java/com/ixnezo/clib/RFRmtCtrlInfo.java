package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LocalInfoStoreUtils;

/**
 * A remote control known to an RF gateway (RFDevGwInfo.rmtCtrlInfos).
 * Its name is kept on the phone under "rf_rmt_id_" + r_id (see RFDevGwInfo.buildRmtCtrlUserInfo).
 */
public class RFRmtCtrlInfo {
	public static final String KEY_NAME_PREFIX = "rf_rmt_id_";

	public boolean valid;
	public int r_id;

	/**
	 * A remote counts only when it is marked valid and has an id.
	 */
	public boolean isValid() {
		return valid && r_id != 0;
	}

	/**
	 * Stores the name of the remote that dev stands for (a virtual device built by
	 * RFDevGwInfo.buildRmtCtrlUserInfo, rmt_id = r_id) and shows it on that device at once.
	 */
	public static void storeRmtCtrlName(Context context, DevInfo dev, String name) {
		if (dev == null) {
			return;
		}
		LocalInfoStoreUtils.getInstance(context).storeString(KEY_NAME_PREFIX + String.valueOf(dev.rmt_id), name == null ? "" : name);
		dev.nickname = name;
	}
}
