package com.ixnezo.clib;

/**
 * One electricity counter (total, period or since last power on): elec in hundredths of kWh,
 * counted since begin_time (seconds).
 */
public class ElectItemInfo {
	public int begin_time;
	public int elec;
}
