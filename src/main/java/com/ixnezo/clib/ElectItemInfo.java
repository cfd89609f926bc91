package com.ixnezo.clib;

/**
 * One electricity counter (total, period or since last power on).
 */
public class ElectItemInfo {
}
