package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lock home and its control, temporary password and settings tabs, driven from the device list. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

	@Before
	public void setUp() {
		reset();
	}

	/** From the app's start: the gateway added, the lock tapped, the admin password given. */
	static Activity openLockHome() throws Exception {
		Activity list = startToDeviceList();
		addDevice("100000123456", "gw2580");
		System.out.println(screen(list));
		View row = find(list.getWindow().getDecorView(), "Front door");
		assertNotNull(screen(list), row);
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		row.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		login.findViewById(R.id.custom_slid_dialog_positive).performClick();
		idle(1000);
		return open(next(list));
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The intent of a tab of the lock home, as the home built it. */
	static Intent tabIntent(Activity home, int index) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(index);
		return shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
	}

	@Test
	public void lockHomeOpensFromTheListAfterTheAdminLogin() throws Exception {
		Activity home = openLockHome();
		assertTrue(home instanceof HutlonTabActivity);
		System.out.println(screen(home));
		System.out.println(screen(open(tabIntent(home, 0))));
	}
}
