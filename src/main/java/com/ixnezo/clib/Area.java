package com.ixnezo.clib;

/**
 * An area and the handles of the objects in it.
 */
public class Area {
	public String area_name;
	public int[] items;
}
