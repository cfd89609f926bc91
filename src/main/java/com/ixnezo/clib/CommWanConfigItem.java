package com.ixnezo.clib;

/**
 * Settings of one network (network_type 1 outside, 2 wireless, 3 inside) of a WAN port.
 */
public class CommWanConfigItem {
	public int network_type;
	public String ip;
	public String getway_ip;
	public String mask;
	public String main_dns;
	public String sub_dns;
	public String name;
	public String pwd;
	public String peer_ip;
}
