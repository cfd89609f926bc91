package com.ixnezo.clib;

/**
 * Share state of a device.
 */
public class ShareInfo {
	public boolean is_share_data_valid;
	public boolean is_super_user;
}
