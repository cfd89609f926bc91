package com.ixnezo.clib;

/**
 * Smart power-off settings of an air plug.
 */
public class AirPlugSmartOff {
}
