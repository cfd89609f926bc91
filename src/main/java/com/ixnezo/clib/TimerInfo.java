package com.ixnezo.clib;

/**
 * Timers of a UDP device and the next on/off execution (valid when on_effect / off_effect).
 */
public class TimerInfo {
	public boolean on_effect;
	public boolean off_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
	public UdpTimer[] timers;
	public UdpPeriodTimer[] period_timers;
}
