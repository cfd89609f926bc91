package com.ixnezo.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers, while the app runs, the devices (by sn) whose upgrade state was already checked.
 */
public class DevUpgradeRunCheck {
	private static DevUpgradeRunCheck instance;

	private final Set<Long> checkedDevs = new HashSet<Long>();

	public static synchronized DevUpgradeRunCheck getInstance() {
		if (instance == null) {
			instance = new DevUpgradeRunCheck();
		}
		return instance;
	}

	public synchronized boolean findCheckedDev(long sn) {
		return checkedDevs.contains(sn);
	}

	public synchronized void addCheckedDev(long sn) {
		checkedDevs.add(sn);
	}
}
