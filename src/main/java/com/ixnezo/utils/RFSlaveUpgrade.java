package com.ixnezo.utils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.UserInfo;

/**
 * Upgrade state of the RF slaves of a gateway, as the gateway reports it in its RFDevGwInfo
 * (is_upgrade, upgrade_status per slave). Kept on DevInfo.rfSlaveUpgrade and refreshed on every
 * SDK event of the gateway.
 */
public class RFSlaveUpgrade {
	/** Event: the device went offline / logged out. */
	private static final int EVENT_OFFLINE = 2;

	private int devHandle;
	private long devSn;
	private boolean upgrading;
	private boolean canUpgrade;

	private RFSlaveUpgrade(DevInfo dev) {
		refreshUpInfo(dev);
	}

	public static RFSlaveUpgrade buildInstance(DevInfo dev) {
		return new RFSlaveUpgrade(dev);
	}

	/**
	 * Passes an SDK event to the upgrade state of the user's gateway.
	 */
	public static void filterSlaveEvent(int event, UserInfo user) {
		if (user == null) {
			return;
		}
		DevInfo dev = user.getMasterDeviceInfo();
		if (dev != null && dev.rfSlaveUpgrade != null) {
			dev.rfSlaveUpgrade.filterSlaveUpgradeEvent(event, dev);
		}
	}

	/**
	 * Reads the upgrade state from the gateway's current info. A device that is not an RF
	 * gateway has nothing to upgrade.
	 */
	public synchronized void refreshUpInfo(DevInfo dev) {
		upgrading = false;
		canUpgrade = false;
		if (dev == null) {
			return;
		}
		devHandle = dev.handle;
		devSn = dev.sn;
		RFDevGwInfo gw = RFDevGwInfo.getRFGwInfo(dev);
		if (gw == null) {
			return;
		}
		upgrading = gw.is_upgrade;
		if (gw.upgrade_status != null) {
			for (byte st : gw.upgrade_status) {
				if (st == RFDevGwInfo.UP_STATUS_UPGRADING) {
					upgrading = true;
				} else if (st == RFDevGwInfo.UP_STATUS_NEED_UPGRADE) {
					canUpgrade = true;
				}
			}
		}
	}

	public void filterSlaveUpgradeEvent(int event, DevInfo dev) {
		if (dev == null || (dev.handle != devHandle && dev.sn != devSn)) {
			return;
		}
		if (event == EVENT_OFFLINE) {
			synchronized (this) {
				upgrading = false;
				canUpgrade = false;
			}
		} else {
			refreshUpInfo(dev);
		}
	}

	public synchronized boolean isUpgrading() {
		return upgrading;
	}

	/** True when some slave has a newer firmware and none is upgrading now. */
	public synchronized boolean canUpgrade() {
		return canUpgrade && !upgrading;
	}
}
