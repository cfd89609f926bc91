package com.ixnezo.clib;

/**
 * One physical WAN port: its type, index, the selected connection type and up to three network items.
 */
public class CommWanPhyConfig {
	public int wan_phy_type;
	public byte index;
	public int select_network_type;
	public CommWanConfigItem[] config;
}
