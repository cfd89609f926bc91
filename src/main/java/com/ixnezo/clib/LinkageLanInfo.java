package com.ixnezo.clib;

/**
 * Linkage information a device reports on the LAN; home_id 0 = not in a family.
 */
public class LinkageLanInfo {
	public boolean is_valid;
	public boolean is_la_new;
	public int home_id;
}
