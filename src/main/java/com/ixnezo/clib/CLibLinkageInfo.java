package com.ixnezo.clib;

/**
 * Linkage data of the SDK.
 */
public class CLibLinkageInfo {
}
