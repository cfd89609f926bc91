package com.ixnezo.clib;

/**
 * Private data (RFDevStatu.dev_priv_data) of a common RF detector (gas, smoke, CO ...).
 */
public class CommDetector {
	public CommDetectorAlarm alarm_info;
}
