package com.ixnezo.clib;

/**
 * Latest common alarm reported by an RF slave (RFDevStatu.cai).
 * record_time is the report time in seconds; 0 means the alarm was reset and is not pushed.
 */
public class RfCommAlarmInfo {
	public int type;
	public int value;
	public int record_time;

	@Override
	public String toString() {
		return "RfCommAlarmInfo [type=" + type + ", value=" + value + ", record_time=" + record_time + "]";
	}
}
