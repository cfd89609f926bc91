package com.ixnezo.clib;

/**
 * A linkage notification of the SDK.
 */
public class LinkageNotify {
}
