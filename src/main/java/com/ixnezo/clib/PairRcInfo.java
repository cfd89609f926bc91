package com.ixnezo.clib;

/**
 * Paired remote control of a device.
 */
public class PairRcInfo {
}
