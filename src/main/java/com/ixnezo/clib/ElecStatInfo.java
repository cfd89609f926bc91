package com.ixnezo.clib;

/**
 * Electricity statistics: peak/valley periods and the per-month peak, valley and normal values.
 */
public class ElecStatInfo {
	public ElecTimeParam peak_time;
	public ElecTimeParam valley_time;
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
}
