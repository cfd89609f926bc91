package com.ixnezo.clib;

/**
 * Sets the picture pic_id of the lock user index.
 */
public class HtlUserManagePicParam {
	public short index;
	public byte pic_id;
}
