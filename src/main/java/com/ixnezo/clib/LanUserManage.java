package com.ixnezo.clib;

/**
 * LAN user management of a gateway.
 */
public class LanUserManage {
	public boolean enable;
}
