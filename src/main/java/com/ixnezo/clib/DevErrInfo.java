package com.ixnezo.clib;

/**
 * Faults pushed by a device.
 */
public class DevErrInfo {
	public DevErrItem[] push_err_items;
}
