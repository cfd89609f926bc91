package com.ixnezo.clib;

/**
 * One remote code matched by an air plug.
 */
public class AirPlugMatchCodeInfo {
}
