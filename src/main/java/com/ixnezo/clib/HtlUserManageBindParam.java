package com.ixnezo.clib;

/**
 * Binds (or unbinds) the entry cindex to the lock user index.
 */
public class HtlUserManageBindParam {
	public short index;
	public short cindex;
}
