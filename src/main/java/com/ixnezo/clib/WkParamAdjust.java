package com.ixnezo.clib;

/**
 * Parameter adjustment of a device.
 */
public class WkParamAdjust {
}
