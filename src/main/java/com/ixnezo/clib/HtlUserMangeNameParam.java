package com.ixnezo.clib;

/**
 * Sets the name of the lock user index.
 */
public class HtlUserMangeNameParam {
	public short index;
	public String name;
}
