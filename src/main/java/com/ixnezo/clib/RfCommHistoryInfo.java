package com.ixnezo.clib;

/**
 * History summary of an RF device.
 */
public class RfCommHistoryInfo {
}
