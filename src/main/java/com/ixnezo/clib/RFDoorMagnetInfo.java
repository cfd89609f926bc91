package com.ixnezo.clib;

/**
 * Private data (RFDevStatu.dev_priv_data) of an RF door magnet.
 */
public class RFDoorMagnetInfo {
	public RFDoorAlarmInfo alarm_info;
}
