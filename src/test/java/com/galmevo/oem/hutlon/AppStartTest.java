/*
 * Starts the app through AppRun as Android does: it checks the device-type helper, starts the
 * requested service, opens the launcher activity, waits out the splash and opens the screen it
 * hands on to, printing each screen's texts. Other tests check that Back on the splash stops the
 * hand-on and that a device added on the network shows up on the list.
 */
package com.galmevo.oem.hutlon;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.galmevo.airplug.SplashActivity;
import com.galmevo.airplug.WujiaListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does and prints each screen shown with its visible texts (the
 * README's start command runs this class).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Before
	public void setUp() {
		// Each test starts from the simulated network with no device added.
		reset();
	}

	@Test
	public void appStartsAtTheSplashThenShowsTheDeviceList() throws Exception {
		DevTypeHelper types = ShareData.getDevTypeCallback();
		// The registered type helper is HutlonHelper, with four entries in wuDevs.
		assertTrue(types instanceof HutlonHelper);
		assertEquals(4, types.wuDevs.size());

		startRequestedService();
		assertNotNull("the SDK is initialised", CLib.ClGetInfo());

		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		System.out.println(screen(splash));

		// 2500 ms lets the splash's delayed hand-on run, so next(splash) then holds the list's
		// intent.
		idle(2500);
		Intent next = next(splash);
		assertNotNull("the splash hands on", next);
		assertEquals(WujiaListActivity.class.getName(), next.getComponent().getClassName());
		System.out.println("-> " + next.getComponent().getShortClassName());
		System.out.println(screen(open(next)));
	}

	@Test
	public void backOnTheSplashEndsTheStart() throws Exception {
		startRequestedService();
		Activity splash = launch();
		// Back before the delay finishes the splash, and after the wait no screen has been
		// started.
		splash.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(2500);
		assertTrue(splash.isFinishing());
		assertNull("no screen opens after Back", next(splash));
	}

	@Test
	public void aDeviceEventReachesTheShownScreen() throws Exception {
		Activity list = startToDeviceList();
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));

		// the device on the network logs in; its events pass CLibService on to the list
		addDevice("100000123456", "gw2580");
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}
}
