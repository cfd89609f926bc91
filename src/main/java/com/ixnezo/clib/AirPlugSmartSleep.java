package com.ixnezo.clib;

/**
 * Smart sleep settings of an air plug.
 */
public class AirPlugSmartSleep {
}
