package com.ixnezo.clib;

/**
 * Temporary password of a lock: pwd, cnt = number of uses, time = minutes it stays valid.
 */
public class HtlSetPinParam {
	public String pwd;
	public byte cnt;
	public short time;
}
