package com.ixnezo.clib;

/**
 * Shortcut on/off settings of a device.
 */
public class ShortcutPower {
}
