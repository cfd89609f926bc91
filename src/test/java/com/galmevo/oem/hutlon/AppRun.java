package com.galmevo.oem.hutlon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.aip.cloud.FaceCloudServer;
import com.galmevo.airplug.CLibService;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs the app in tests the way Android joins it: service, launcher, intents, posted events. */
public final class AppRun {
	private static FaceCloudServer faceCloud;

	private AppRun() {
	}

	/** The face cloud stand-in that the app's runs reach: one, with the app's own keys. */
	public static FaceCloudServer faceCloud() throws IOException {
		if (faceCloud == null) faceCloud = new FaceCloudServer(Config.apiKey, Config.secretKey);
		System.setProperty(APIService.CLOUD_URL_KEY, faceCloud.start());
		return faceCloud;
	}

	/** The simulated network as its data file describes it, and no device added yet. */
	public static void reset() {
		CLib.resetSimulation();
		UserManager.sharedUserManager().clean();
	}

	/** Runs the service the application asked for, as the system would. */
	public static CLibService startRequestedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("the application starts CLibService", service);
		assertEquals(CLibService.class.getName(), service.getComponent().getClassName());
		return Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1).get();
	}

	/** Opens the activity an intent names, as the system would. */
	public static Activity open(Intent intent) throws ClassNotFoundException {
		assertNotNull("a screen was opened", intent);
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The launcher activity of the manifest's intent filter. */
	public static Activity launch() throws ClassNotFoundException, IOException {
		faceCloud();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		main.setClassName(app, found.get(0).activityInfo.name);
		return open(main);
	}

	/** Starts the app and returns the device list that the splash hands on to. */
	public static Activity startToDeviceList() throws ClassNotFoundException, IOException {
		startRequestedService();
		Activity splash = launch();
		idle(2500);
		return open(next(splash));
	}

	/** Adds a device of the network as the add-device screen does, and lets its events arrive. */
	public static void addDevice(String sn, String password) {
		assertEquals(0, UserManager.sharedUserManager().addUser(sn, password));
		idle(1000);
	}

	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	/** The next screen an activity started, or null. */
	public static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Which screen is shown and its visible texts. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	/** The first view showing this text, or null. */
	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
		}
	}
}
