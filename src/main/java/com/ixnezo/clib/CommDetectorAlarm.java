package com.ixnezo.clib;

/**
 * Alarm of a common RF detector: info_type 0 alarm, 1 battery, 2 pause; value 1 = raised, 0 = cleared.
 */
public class CommDetectorAlarm {
	public int info_type;
	public int value;
}
