package com.galmevo.oem.hutlon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: the application from the manifest, the service it asks for,
 * then the launcher activity of the manifest's intent filter. Prints each screen shown and its
 * visible texts (the README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Runs the service the application asked for, as the system would. */
	static CLibService startRequestedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull("the application starts CLibService", service);
		assertEquals(CLibService.class.getName(), service.getComponent().getClassName());
		return Robolectric.buildService(CLibService.class, service).create().startCommand(0, 1).get();
	}

	/** Opens the activity an intent names, as the system would. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Activity launch() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
		assertEquals(1, found.size());
		main.setClassName(app, found.get(0).activityInfo.name);
		return open(main);
	}

	static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append(":");
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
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

	@Test
	public void appStartsAtTheSplashThenShowsTheDeviceList() throws Exception {
		DevTypeHelper types = ShareData.getDevTypeCallback();
		assertTrue(types instanceof HutlonHelper);
		assertEquals(4, types.wuDevs.size());

		startRequestedService();
		assertNotNull("the SDK is initialised", CLib.ClGetInfo());

		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		System.out.println(screen(splash));

		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull("the splash hands on", next);
		assertEquals(WujiaListActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("-> " + next.getComponent().getShortClassName());

		Activity list = open(next);
		System.out.println(screen(list));
	}

	@Test
	public void aDeviceEventReachesTheShownScreen() throws Exception {
		startRequestedService();
		Activity splash = launch();
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		Activity list = open(shadowOf(splash).getNextStartedActivity());
		assertTrue(screen(list), !screen(list).contains("[Hall gateway]"));

		// the device on the network logs in; its events pass CLibService on to the list
		assertEquals(0, UserManager.sharedUserManager().addUser("100000123456", "gw2580"));
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}
}
