package com.ixnezo.clib;

/**
 * A peak or valley period: begin_minute from midnight and last_minute duration.
 */
public class ElecTimeParam {
	public int begin_minute;
	public int last_minute;
}
