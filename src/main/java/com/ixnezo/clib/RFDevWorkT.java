package com.ixnezo.clib;

/**
 * One work entry of an RF device.
 */
public class RFDevWorkT {
}
