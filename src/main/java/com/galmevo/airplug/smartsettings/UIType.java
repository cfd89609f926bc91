package com.galmevo.airplug.smartsettings;

/**
 * Look of a smart settings page. The base page picks its colours from it.
 */
public enum UIType {
    /** Stand-alone page: grey background, title bar shown. */
    SMART_DEFAULT,
    /** Gateway page shown inside the gateway tabs: white background. */
    SMART_GATEWAY
}
