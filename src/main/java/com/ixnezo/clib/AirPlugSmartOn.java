package com.ixnezo.clib;

/**
 * Smart power-on settings of an air plug.
 */
public class AirPlugSmartOn {
}
