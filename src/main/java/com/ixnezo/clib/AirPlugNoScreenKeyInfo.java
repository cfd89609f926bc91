package com.ixnezo.clib;

/**
 * One learned key of an air plug without screen.
 */
public class AirPlugNoScreenKeyInfo {
}
