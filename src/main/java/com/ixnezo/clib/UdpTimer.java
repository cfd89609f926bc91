package com.ixnezo.clib;

/**
 * A plain (non-period) timer of a UDP device (TimerInfo.timers).
 */
public class UdpTimer extends DevTimer {

	public UdpTimer() {
		super();
	}
}
