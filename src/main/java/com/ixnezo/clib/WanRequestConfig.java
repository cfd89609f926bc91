package com.ixnezo.clib;

/**
 * WAN settings sent to a gateway; wan_type 1 static, 2 DHCP, 3 PPPoE (name, pwd, peer_ip).
 */
public class WanRequestConfig {
	public String ip;
	public String getway_ip;
	public String mask;
	public String main_dns;
	public String sub_dns;
	public String name;
	public String pwd;
	public String peer_ip;
	public byte index;
	public int wan_type;
}
