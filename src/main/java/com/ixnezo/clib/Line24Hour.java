package com.ixnezo.clib;

/**
 * A 24 hour curve (room temperature or humidity).
 */
public class Line24Hour {
	public boolean is_valid;
}
