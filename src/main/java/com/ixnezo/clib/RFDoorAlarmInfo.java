package com.ixnezo.clib;

/**
 * Alarm of an RF door lock or door magnet. info_type 0 door open/close (value 1 = open),
 * 1 vibration, 2 forced lock, 3 alarm, 4 low power; time_stamp 0 means no alarm to push.
 */
public class RFDoorAlarmInfo {
	public int info_type;
	public int value;
	public int time_stamp;

	@Override
	public String toString() {
		return "RFDoorAlarmInfo [info_type=" + info_type + ", value=" + value + ", time_stamp=" + time_stamp + "]";
	}
}
