package com.ixnezo.clib;

/**
 * A network interface of a device; ipaddr is an IPv4 address in host order.
 */
public class NinterfaceInfo {
	public int ipaddr;
	public boolean isIpValid;
	public int mtu;
	public long rxBytes;
	public long txBytes;
}
