/*
 * Exercises the lock home screen and its smart control, temporary password and settings tabs under
 * Robolectric, starting each test from the device list. openLockHome adds a gateway, taps the
 * Front door row, enters the admin password and opens the home that the list starts; tabIntent
 * then reads a tab's intent from the home's TabHost so that a test can open that tab on its own.
 * openLockHome, tabIntent, find and text are also used by LockHistoryTest. The tests check the
 * home's tabs and menu, the close after ten idle minutes, temporary password generation, expiry
 * and sharing, and a volume setting.
 */
package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.airplug.R;
import com.galmevo.oem.hutlon.wxapi.WXEntryActivity;
import com.galmevo.rf.hutlon.view.NumberPickerView;
import com.ixnezo.clib.CLib;
import com.ixnezo.view.MoreMenuData;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.Predicate;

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
		// Finds the first TextView whose text is Front door, then climbs its parents until one has
		// a click listener; that ancestor is the row that gets tapped.
		View row = find(list.getWindow().getDecorView(), v -> v instanceof TextView && "Front door".equals(((TextView) v).getText().toString()));
		while (!row.hasOnClickListeners()) row = (View) row.getParent();
		row.performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		login.findViewById(R.id.custom_slid_dialog_positive).performClick();
		idle(1000);
		// The home is opened from the next intent the list started after the login.
		return open(next(list));
	}

	static View find(View v, Predicate<View> which) {
		// Depth-first and pre-order: the view is tested before its children, and the first match
		// in child order is returned; the result is null when nothing in the tree matches.
		if (which.test(v)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), which);
			if (f != null) return f;
		}
		return null;
	}

	/** The intent of a tab of the lock home, as the home built it. */
	static Intent tabIntent(Activity home, int index) {
		TabHost tabs = (TabHost) home.findViewById(android.R.id.tabhost);
		// The current tab has to be set first, because the spec is looked up by the current tab's
		// tag.
		tabs.setCurrentTab(index);
		return shadowOf(shadowOf(tabs).getSpecByTag(tabs.getCurrentTabTag())).getContentAsIntent();
	}

	/** The screen is shown again after another one. */
	static void backTo(Activity a) {
		// Pause then resume without a stop, so the screen's resume code runs as it would on return
		// from another screen.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Hour and count wheel positions, then generate. */
	static Activity makeTempPwd(Activity control, int hourIndex, int countIndex) throws Exception {
		control.findViewById(R.id.btn_htl_control_temp_pwd).performClick();
		// The set screen is opened from the intent the control's button started; the wheels below
		// take positions, not hour or count values.
		Activity set = open(next(control));
		((NumberPickerView) set.findViewById(R.id.wv_temp_pwd_hour)).setValue(hourIndex);
		((NumberPickerView) set.findViewById(R.id.wv_temp_pwd_count)).setValue(countIndex);
		set.findViewById(R.id.btn_htl_generate_pwd).performClick();
		// Returns the set screen, so callers can read its toast, check whether it finished, and
		// take the result intent it started.
		idle(500);
		return set;
	}

	@Test
	public void lockHomeOpensFromTheListAfterTheAdminLogin() throws Exception {
		Activity home = openLockHome();
		// Tab order is control, users, history, settings, which is why other tests use 0 for
		// control, 2 for history and 3 for settings.
		assertTrue(screen(home), screen(home).startsWith("HutlonTabActivity: [Front door] [Smart control] [Users] [History] [Settings]"));
		Class<?>[] tabs = {HutlonSmartControlActivity.class, HutlonUserManageActivity.class, HutlonHistoryActivity.class, HutlonSettingActivity.class};
		for (int i = 0; i < 4; i++) assertEquals(tabs[i].getName(), tabIntent(home, i).getComponent().getClassName());
		// The settings tab's intent carries devType 49.
		assertEquals(49, tabIntent(home, 3).getIntExtra("devType", 0));

		home.findViewById(R.id.base_btn_more).performClick();
		ListView menu = (ListView) home.findViewById(R.id.base_list_menu_right);
		assertEquals(home.getString(R.string.dev_info_title), ((MoreMenuData) menu.getAdapter().getItem(0)).Title);
		// Item 0 of the right-hand menu is device info, which starts DevInfoActivity with the
		// lock's serial as slave_sn.
		menu.performItemClick(null, 0, 0);
		Intent info = next(home);
		assertEquals("com.galmevo.eplug.DevInfoActivity", info.getComponent().getClassName());
		assertEquals(300001000049L, info.getLongExtra("slave_sn", 0));

		// Nine idle minutes leave the home open; one more minute, ten in all, closes it.
		idle(9 * 60 * 1000);
		assertFalse(home.isFinishing());
		idle(60 * 1000);
		assertTrue("closed after ten idle minutes", home.isFinishing());
	}

	@Test
	public void controlShowsTheBatteryAndTheLastTemporaryPassword() throws Exception {
		Activity control = open(tabIntent(openLockHome(), 0));
		assertEquals("80%", text(control, R.id.tv_lock_power));
		View look = control.findViewById(R.id.btn_htl_look_temp_pwd);
		// No temporary password has been made yet, so the button to view one is hidden.
		assertEquals(View.GONE, look.getVisibility());

		// Hour position 0 and count position 2 give 60 minutes and 3 uses, as the extras checked
		// below show.
		String pwd = next(makeTempPwd(control, 0, 2)).getStringExtra("hutlon_opendoor_temp_pwd");
		backTo(control);
		idle(500);
		look.performClick();
		Intent result = next(control);
		assertEquals(HutlonTempPwdReusltActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(pwd, result.getStringExtra("hutlon_opendoor_temp_pwd"));
		assertEquals(3, result.getIntExtra("select_count", 0));
		assertEquals(60, result.getIntExtra("select_total_minute", 0));
		assertTrue(result.getStringExtra("desc_pin").contains("10" + pwd));

		control.findViewById(R.id.btn_htl_control_open_lock).performClick();
		assertEquals(control.getString(R.string.unlock_Remote), ShadowToast.getTextOfLatestToast());
		// The event, sent with the control's handle, makes the control show the unlock success
		// toast.
		CLib.sendEvent(1239, control.getIntent().getIntExtra("handle", 0), 0);
		idle(100);
		assertEquals(control.getString(R.string.htl_open_lock_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void minutesLeftCountWholeMinutesSinceTheLockWasAsked() throws Exception {
		Activity control = open(tabIntent(openLockHome(), 0));
		assertNotNull(next(makeTempPwd(control, 0, 0)));
		backTo(control);
		idle(500);
		// queryPwdTime is moved back through reflection to set when the lock was asked.
		Field asked = HutlonSmartControlActivity.class.getDeclaredField("queryPwdTime");
		asked.setAccessible(true);
		// 359000 ms is 5 min 59 s; only whole minutes count, so 5 are taken from 60 and 55 remain.
		asked.setLong(control, System.currentTimeMillis() - 359000);
		control.findViewById(R.id.btn_htl_look_temp_pwd).performClick();
		assertEquals("60 - 5 min 59 s", 55, next(control).getIntExtra("select_total_minute", 0));

		// Sixty minutes back uses up the password: no screen starts, the invalid toast shows and
		// the view button is hidden.
		asked.setLong(control, System.currentTimeMillis() - 60 * 60000);
		control.findViewById(R.id.btn_htl_look_temp_pwd).performClick();
		assertNull(next(control));
		assertEquals(control.getString(R.string.htl_temp_pwd_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, control.findViewById(R.id.btn_htl_look_temp_pwd).getVisibility());
	}

	@Test
	public void aTemporaryPasswordMadeOnTheWheelsShowsOnTheResultScreen() throws Exception {
		Activity set = makeTempPwd(open(tabIntent(openLockHome(), 0)), 0, 2);
		assertEquals(set.getString(R.string.htl_generate_pwd_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		Activity result = open(next(set));
		String pwd = result.getIntent().getStringExtra("hutlon_opendoor_temp_pwd");
		assertTrue(pwd, pwd.matches("\\d{6}"));
		// The screen shows the six-digit password with a leading 10 and a trailing #.
		assertEquals("10" + pwd + "#", text(result, R.id.txt_temp_pwd_pasword));
		String desc = text(result, R.id.txt_temp_pwd_tips);
		// " 3 " is the use count from count position 2, as it appears in the tips text.
		assertTrue(desc, desc.contains("10" + pwd) && desc.contains(" 3 "));
	}

	@Test
	public void zeroTimeIsRefusedAndALockFailureIsTold() throws Exception {
		// the hour wheel ends with 0; the minute wheel stays at 0
		Activity set = makeTempPwd(open(tabIntent(openLockHome(), 0)), 100, 0);
		// With no time chosen, the no-time toast shows and the generate button stays enabled for
		// another try.
		assertEquals(set.getString(R.string.htl_temp_pwd_no_time), ShadowToast.getTextOfLatestToast());
		assertTrue(set.findViewById(R.id.btn_htl_generate_pwd).isEnabled());
		// A failure answer, last argument 1, for the set screen's handle gives the fail toast,
		// starts no result screen and leaves the set screen open.
		CLib.sendEvent(1238, set.getIntent().getIntExtra("handle", 0), 1);
		idle(100);
		assertEquals(set.getString(R.string.htl_generate_pwd_fail), ShadowToast.getTextOfLatestToast());
		assertNull(next(set));
		assertFalse(set.isFinishing());
	}

	@Test
	public void theResultIsSharedAndClosesWhenThePasswordExpired() throws Exception {
		Activity result = open(next(makeTempPwd(open(tabIntent(openLockHome(), 0)), 0, 2)));
		idle(500);
		ShareAction.clearRecords();
		UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
		try {
			result.findViewById(R.id.btn_htl_temp_pwd_send).performClick();
			// Tapping send first asks for a permission, so no share board is open until the answer
			// comes.
			assertNull("the board waits for the permission answer", ShareAction.getLastOpened());
			ShadowActivity.PermissionsRequest asked = shadowOf(result).getLastRequestedPermission();
			// A denial still opens the share board, as the next line checks.
			result.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[] {PackageManager.PERMISSION_DENIED}); // as newer systems answer
			assertTrue(ShareAction.getLastOpened().clickButton("wechat"));
			idle(100);
			ShareAction.ShareRecord sent = ShareAction.getShareRecords().get(0);
			assertEquals(SHARE_MEDIA.WEIXIN, sent.platform);
			// The shared text is the reminder string, two spaces, then the tips text shown on the
			// screen.
			assertEquals(result.getString(R.string.htl_reminder) + "  " + text(result, R.id.txt_temp_pwd_tips), sent.text);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		} finally {
			// Reset in finally so that a failed assertion does not leave WeChat marked as
			// installed for later tests.
			UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
		}
		// WXEntryActivity finishes as soon as it opens.
		assertTrue(open(new Intent(result, WXEntryActivity.class)).isFinishing());

		// Sixty minutes, the password's whole time, pass on the lock for this handle; on return
		// the result screen shows the invalid toast and closes.
		CLib.passLockMinutes(result.getIntent().getIntExtra("handle", 0), 60);
		backTo(result);
		idle(500);
		assertEquals(result.getString(R.string.htl_temp_pwd_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	@Test
	public void lockVolumeSetToLowReadsBackLow() throws Exception {
		Activity settings = open(tabIntent(openLockHome(), 3));
		// The lock starts at middle volume.
		assertEquals(settings.getString(R.string.vol_middle), text(settings, R.id.txt_htl_setting_volume));
		settings.findViewById(R.id.rl_htl_setting_volume).performClick();
		Activity other = open(next(settings));
		ExpandableListView groups = (ExpandableListView) other.findViewById(R.id.setting_other);
		groups.expandGroup(0);
		// Position 3 in the expanded list is low: the first group is position 0 and its children
		// high, middle, low and mute follow it.
		groups.performItemClick(null, 3, 0); // volume's children high, middle, low, mute follow it
		// The setting is read back only after 11 s of idle and a return to the settings tab.
		idle(11000);
		backTo(settings);
		assertEquals(settings.getString(R.string.vol_low), text(settings, R.id.txt_htl_setting_volume));
	}
}
