package com.ixnezo.clib;

/**
 * State of an RF door lock; battary is the battery level (103 = battery low).
 */
public class RFDoorLockStat {
	public int battary;
}
