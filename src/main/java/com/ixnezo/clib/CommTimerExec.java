package com.ixnezo.clib;

/**
 * Next execution of a timer: day (0 today, 1 tomorrow, else weekday), hour and minute.
 */
public class CommTimerExec {
	public boolean next_valid;
	public int next_day;
	public int next_hour;
	public int next_min;
}
