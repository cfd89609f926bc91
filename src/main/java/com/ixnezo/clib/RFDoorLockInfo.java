package com.ixnezo.clib;

/**
 * Private data (RFDevStatu.dev_priv_data) of an RF door lock.
 */
public class RFDoorLockInfo {
	public RFDoorAlarmInfo alarm_info;
	public RFDoorLockStat stat;
}
