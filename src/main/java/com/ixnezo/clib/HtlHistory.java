package com.ixnezo.clib;

/**
 * One old-style lock history record.
 */
public class HtlHistory {
}
