package com.ixnezo.devtype;

/**
 * Holds the app's device-type helper. The application installs it once at start-up
 * (CLibApplication.OnSetAppDevType); every screen reads it from here.
 */
public class ShareData {
	private static DevTypeHelper devTypeCallback;

	public static DevTypeHelper getDevTypeCallback() {
		return devTypeCallback;
	}

	public static void setDevTypeCallback(DevTypeHelper callback) {
		devTypeCallback = callback;
	}
}
