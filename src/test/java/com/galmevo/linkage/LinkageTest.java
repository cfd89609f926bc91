package com.galmevo.linkage;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Families (linkage) with is_support_linkage on, over stubs/clib-home-families.json: this phone is
 * in "Home" (id 1, both gateways, member 2 of 2) and "Cottage" (id 2, no device, member 1); it can
 * join "Grandma's" (id 3) by its share code.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageTest {
	static final int HOME = 1, COTTAGE = 2, GRANDMA = 3;

	@Before
	public void setUp() throws Exception {
		System.setProperty("clib.home", "stubs/clib-home-families.json");
		reset();
		forgetManager();
		config().is_support_linkage = true;
	}

	@After
	public void tearDown() throws Exception {
		System.clearProperty("clib.home");
		forgetManager();
	}

	static Config config() {
		return Config.getInstance(RuntimeEnvironment.getApplication());
	}

	/** the manager is one per process; each test starts a new app */
	static void forgetManager() throws Exception {
		Field f = LinkageManager.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle(100);
	}

	@Test
	public void switchingFamilyShowsItsDevicesAndIsKept() throws Exception {
		Activity list = startToDeviceList();
		LinkageManager lm = LinkageManager.getInstance();
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));

		assertEquals(0, lm.setCurrentCommunity(HOME));
		idle(500);
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
		assertEquals(HOME, config().getCurLinkageCommunityId());

		assertEquals(0, lm.setCurrentCommunity(COTTAGE));
		idle(500);
		assertFalse(screen(list), screen(list).contains("[Hall gateway]"));
		assertEquals(COTTAGE, config().getCurLinkageCommunityId());
	}

	@Test
	public void theLikelyFamilyIsOfferedTenSecondsAfterStart() throws Exception {
		config().airplug_vendorid = "ixnezo";
		Activity list = startToDeviceList();
		idle(5000);
		assertNull(ShadowDialog.getLatestDialog());
		idle(3000);
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("the likely family is offered", d);
		assertTrue(d.isShowing());
		System.out.println(screenOf(d));
		click(d, R.id.custom_slid_dialog_positive);
		idle(500);
		assertEquals(HOME, LinkageManager.getInstance().getCurrentCommunityId());
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void joiningAFamilyByQrTextSwitchesToIt() throws Exception {
		Activity list = startToDeviceList();
		shadowOf(list).callOnActivityResult(10087, Activity.RESULT_OK, new Intent().putExtra("RESULT", "LK-GRANDMA-31"));
		idle(500);
		assertEquals("You joined the family Grandma's", ShadowToast.getTextOfLatestToast());
		assertEquals(GRANDMA, LinkageManager.getInstance().getCurrentCommunityId());
	}

	static String screenOf(Dialog d) {
		return d.getWindow().getDecorView().toString();
	}
}
