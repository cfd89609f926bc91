package com.ixnezo.clib;

/**
 * State of a lock: battery in percent, vol (volume) and lang (language), both 1-based.
 */
public class HtlLockStat {
	public int battery;
	public byte vol;
	public byte lang;
}
