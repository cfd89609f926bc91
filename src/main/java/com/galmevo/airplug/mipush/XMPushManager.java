package com.galmevo.airplug.mipush;

/**
 * Holds the push registration values of this app (app id, app key, package name). The
 * application sets them at start-up; CLibService reads them when a push notification is tapped.
 */
public class XMPushManager {
	private static XMPushManager instance;

	public String SF_XMPUSH_ID = "";
	public String SF_XMPUSH_KEY = "";
	public String SF_XMPUSH_PACKAGE_NAME = "";

	private XMPushManager() {
	}

	public static synchronized XMPushManager getInstance() {
		if (instance == null) {
			instance = new XMPushManager();
		}
		return instance;
	}
}
