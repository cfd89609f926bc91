package com.ixnezo.clib;

/**
 * Electricity statistics: peak/valley periods, the peak/valley/flat prices (cents per kWh) and the
 * per-month peak, valley and normal values (hundredths of kWh, index = month, 0 January).
 */
public class ElecStatInfo {
	public ElecTimeParam peak_time;
	public ElecTimeParam valley_time;
	public int peak_price;
	public int valley_price;
	public int flat_price;
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
}
