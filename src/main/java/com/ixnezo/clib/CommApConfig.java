package com.ixnezo.clib;

/**
 * Wireless access point of a gateway. channle_mode 0 = automatic channel, else channel holds it;
 * is_enc 1 = the AP uses a password; pow = transmit power mode.
 */
public class CommApConfig {
	public String ssid;
	public String pwd;
	public byte channle_mode;
	public byte channel;
	public byte enable;
	public byte is_enc;
	public byte pow;
}
