package com.galmevo.airplug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;

/**
 * Base application of the app. onCreate, in this order: makes the instance and the app context
 * reachable, sets up Config, lets the brand install its device types (OnSetAppDevType), applies
 * the chosen language and starts CLibService, which brings up the device SDK.
 */
public class CLibApplication extends Application {
	private static CLibApplication instance;
	private static Context appContext;

	public static CLibApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext() != null ? getApplicationContext() : this;

		// A new application object means no page of this process is open yet.
		ActivityManagement.getInstance().attach(this);

		Config config = Config.getInstance(this);
		OnSetAppDevType();
		config.switchLanguage(config.getLanguage(), this);

		startCLibService();
	}

	/**
	 * The brand's application overrides this to install its DevTypeHelper in ShareData and apply
	 * its configuration.
	 */
	protected void OnSetAppDevType() {
	}

	private void startCLibService() {
		try {
			startService(new Intent(this, CLibService.class));
		} catch (RuntimeException e) {
			// e.g. not allowed to start a service while the app is in the background
			Log.CLibService.e("start CLibService failed: " + e);
		}
	}
}
