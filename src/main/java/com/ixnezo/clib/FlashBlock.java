package com.ixnezo.clib;

/**
 * One flash partition of a device.
 */
public class FlashBlock {
	public int flash_addr;
	public boolean valid;
	public int soft_ver;
	public int svn;
	public int len;
	public int crc;
	public boolean run;
}
