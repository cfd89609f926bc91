package com.ixnezo.clib;

/**
 * A remote key bound to an RF lamp (RFLightState.r_info). The low two bits of key_id are the key
 * number; bit 2 marks an advance key, which drives a pre-grouped set of lamps.
 */
public class RFLampRmtCtrlInfo {
	public static final int KEY_ADVANCE_FLAG = 0x04;

	public int remote_id;
	public int key_id;

	public boolean isAdvanceKey() {
		return (key_id & KEY_ADVANCE_FLAG) != 0;
	}
}
