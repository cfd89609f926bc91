package com.ixnezo.clib;

/**
 * A client connected to a gateway; cliIp is an IPv4 address in host order.
 */
public class LanClient {
	public String cliName;
	public String cliMacString;
	public int cliIp;
	public boolean cliIsFromWifi;
}
