package com.ixnezo.clib;

/**
 * Notice setting of a lock event type.
 */
public class HtlNoticeStat {
}
