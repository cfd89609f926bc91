/*
 * Application entry for this build. onCreate sets the push id, key and package name, then runs the
 * base startup and sets the vendor, theme and type in Config. OnSetAppDevType registers
 * HutlonHelper as the device-type callback and applies its configuration.
 */
package com.galmevo.oem.hutlon;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.mipush.XMPushManager;

public class HutlonApplication extends CLibApplication {
	
	@Override
	public void onCreate(){
		// The push fields are assigned before super.onCreate() so they are already set when the
		// base startup runs.
		XMPushManager.getInstance().SF_XMPUSH_ID ="YOUR_XMPUSH_APP_ID";
		XMPushManager.getInstance().SF_XMPUSH_KEY ="YOUR_XMPUSH_APP_KEY";
		XMPushManager.getInstance().SF_XMPUSH_PACKAGE_NAME ="com.galmevo.oem.hutlon";
		super.onCreate();
        Config.getInstance(this).setOEMAppVendor("htllock");
        Config.getInstance(this).setOEMAppTheme(false);
        Config.getInstance(this).setOEMAppType("htllock");
	}
	@Override
	protected void OnSetAppDevType() {
		ShareData.setDevTypeCallback(new HutlonHelper());
		// Reads the callback back from ShareData so setConfig runs on the registered instance.
		ShareData.getDevTypeCallback().setConfig();
	}
}
