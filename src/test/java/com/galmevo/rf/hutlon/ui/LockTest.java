package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import java.lang.reflect.Field;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.clib.CLib;
import com.galmevo.oem.hutlon.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.galmevo.rf.hutlon.view.NumberPickerView;

import androidx.test.platform.app.InstrumentationRegistry;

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
		assertTrue(screen(home), screen(home).contains("[Front door] [Smart control] [Users] [History] [Settings]"));
		assertEquals(HutlonSmartControlActivity.class.getName(), tabIntent(home, 0).getComponent().getClassName());
		assertEquals(HutlonUserManageActivity.class.getName(), tabIntent(home, 1).getComponent().getClassName());
		assertEquals(HutlonHistoryActivity.class.getName(), tabIntent(home, 2).getComponent().getClassName());
		Intent settings = tabIntent(home, 3);
		assertEquals(HutlonSettingActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(49, settings.getIntExtra("devType", 0));
		assertEquals(300001000049L, settings.getLongExtra("sn", 0));

		// the more menu: device info of the lock
		home.findViewById(R.id.base_btn_more).performClick();
		ListView menu = (ListView) home.findViewById(R.id.base_list_menu_right);
		assertEquals(home.getString(R.string.dev_info_title), ((MoreMenuData) menu.getAdapter().getItem(0)).Title);
		menu.performItemClick(null, 0, 0);
		Intent info = next(home);
		assertEquals("com.galmevo.eplug.DevInfoActivity", info.getComponent().getClassName());
		assertEquals(300001000049L, info.getLongExtra("slave_sn", 0));

		// closes itself after ten idle minutes
		idle(9 * 60 * 1000);
		assertFalse(home.isFinishing());
		idle(60 * 1000);
		assertTrue(home.isFinishing());
	}

	/** The control tab of the lock home, started with the intent the home built. */
	static Activity openControl() throws Exception {
		return open(tabIntent(openLockHome(), 0));
	}

	/** Makes a temporary password on the wheels: hour and count wheel positions, then generate. */
	static Activity makeTempPwd(Activity control, int hourIndex, int countIndex) throws Exception {
		control.findViewById(R.id.btn_htl_control_temp_pwd).performClick();
		Activity set = open(next(control));
		assertTrue(set instanceof HutlonTempPwdActivity);
		((NumberPickerView) set.findViewById(R.id.wv_temp_pwd_hour)).setValue(hourIndex);
		((NumberPickerView) set.findViewById(R.id.wv_temp_pwd_count)).setValue(countIndex);
		set.findViewById(R.id.btn_htl_generate_pwd).performClick();
		idle(500);
		return set;
	}

	/** The screen is shown again after another one: paused, then resumed. */
	static void backTo(Activity a) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void controlShowsTheBatteryAndTheLastTemporaryPasswordWithItsMinutesLeft() throws Exception {
		Activity control = openControl();
		assertEquals("80%", text(control, R.id.tv_lock_power));
		Button look = (Button) control.findViewById(R.id.btn_htl_look_temp_pwd);
		assertEquals(View.GONE, look.getVisibility());

		Activity set = makeTempPwd(control, 0, 2);
		String pwd = next(set).getStringExtra("hutlon_opendoor_temp_pwd");
		// back on the control tab: the lock is asked for its last pin (103, event 1240)
		backTo(control);
		idle(500);
		assertEquals(View.VISIBLE, look.getVisibility());
		look.performClick();
		Intent result = next(control);
		assertEquals(HutlonTempPwdReusltActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(pwd, result.getStringExtra("hutlon_opendoor_temp_pwd"));
		assertEquals(3, result.getIntExtra("select_count", 0));
		assertEquals(60, result.getIntExtra("select_total_minute", 0));
		assertTrue(result.getStringExtra("desc_pin").contains("10" + pwd));

		// the remote open button only tells how to open
		control.findViewById(R.id.btn_htl_control_open_lock).performClick();
		assertEquals(control.getString(R.string.unlock_Remote), ShadowToast.getTextOfLatestToast());
		// the lock tells it was opened
		CLib.sendEvent(1239, control.getIntent().getIntExtra("handle", 0), 0);
		idle(100);
		assertEquals(control.getString(R.string.htl_open_lock_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void minutesLeftCountWholeMinutesSinceTheLockWasAskedAndNoneLeftHidesThePassword() throws Exception {
		Activity control = openControl();
		assertNotNull(next(makeTempPwd(control, 0, 0)));
		backTo(control);
		idle(500);
		Field asked = HutlonSmartControlActivity.class.getDeclaredField("queryPwdTime");
		asked.setAccessible(true);
		// 5 min 59 s since the lock said 60 minutes: 55 left
		asked.setLong(control, System.currentTimeMillis() - 359000);
		control.findViewById(R.id.btn_htl_look_temp_pwd).performClick();
		assertEquals(55, next(control).getIntExtra("select_total_minute", 0));

		asked.setLong(control, System.currentTimeMillis() - 60 * 60000);
		control.findViewById(R.id.btn_htl_look_temp_pwd).performClick();
		assertNull(next(control));
		assertEquals(control.getString(R.string.htl_temp_pwd_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, control.findViewById(R.id.btn_htl_look_temp_pwd).getVisibility());
	}

	@Test
	public void aTemporaryPasswordMadeOnTheWheelsShowsOnTheResultScreen() throws Exception {
		Activity set = makeTempPwd(openControl(), 0, 2);
		assertEquals(set.getString(R.string.htl_generate_pwd_succ), ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		Activity result = open(next(set));
		String pwd = result.getIntent().getStringExtra("hutlon_opendoor_temp_pwd");
		assertTrue(pwd, pwd.matches("\\d{6}"));
		assertEquals("10" + pwd + "#", text(result, R.id.txt_temp_pwd_pasword));
		String desc = text(result, R.id.txt_temp_pwd_tips);
		assertTrue(desc, desc.contains("10" + pwd));
	}

	@Test
	public void zeroTimeIsRefusedAndALockFailureIsTold() throws Exception {
		Activity control = openControl();
		// the hour wheel ends with 0; the minute wheel stays at 0
		Activity set = makeTempPwd(control, 100, 0);
		assertEquals(set.getString(R.string.htl_temp_pwd_no_time), ShadowToast.getTextOfLatestToast());
		assertNull(next(set));
		assertFalse(set.isFinishing());
		assertTrue(set.findViewById(R.id.btn_htl_generate_pwd).isEnabled());
		// a pin the lock turns down
		CLib.sendEvent(1238, set.getIntent().getIntExtra("handle", 0), 1);
		idle(100);
		assertEquals(set.getString(R.string.htl_generate_pwd_fail), ShadowToast.getTextOfLatestToast());
		assertNull(next(set));
	}

	@Test
	public void theResultIsSharedAndClosesWhenThePasswordExpired() throws Exception {
		Activity set = makeTempPwd(openControl(), 0, 2);
		Activity result = open(next(set));
		idle(500);
		ShareAction.clearRecords();
		UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, true);
		try {
			result.findViewById(R.id.btn_htl_temp_pwd_send).performClick();
			ShareAction board = ShareAction.getLastOpened();
			assertNotNull(board);
			assertTrue(board.clickButton("wechat"));
			idle(100);
			ShareAction.ShareRecord sent = ShareAction.getShareRecords().get(0);
			assertEquals(SHARE_MEDIA.WEIXIN, sent.platform);
			assertEquals(result.getString(R.string.htl_reminder) + "  " + text(result, R.id.txt_temp_pwd_tips), sent.text);
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		} finally {
			UMShareAPI.setInstalled(SHARE_MEDIA.WEIXIN, false);
		}
		// WeChat's callback page hands back and closes
		Activity wx = open(new Intent(result, WXEntryActivity.class));
		assertTrue(wx.isFinishing());

		// the password runs out on the lock: the screen closes when it shows again
		CLib.passLockMinutes(result.getIntent().getIntExtra("handle", 0), 60);
		backTo(result);
		idle(500);
		assertEquals(result.getString(R.string.htl_temp_pwd_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());
	}

	@Test
	public void lockVolumeSetToLowReadsBackLow() throws Exception {
		Activity settings = open(tabIntent(openLockHome(), 3));
		assertEquals(settings.getString(R.string.vol_middle), text(settings, R.id.txt_htl_setting_volume));
		settings.findViewById(R.id.rl_htl_setting_volume).performClick();
		Activity other = open(next(settings));
		assertTrue(other instanceof HutlonOtherSettingActivity);
		ExpandableListView groups = (ExpandableListView) other.findViewById(R.id.setting_other);
		groups.expandGroup(0);
		// group 0 (volume) is at flat position 0, its children high, middle, low, mute follow
		groups.performItemClick(null, 3, 0);
		idle(11000);
		assertTrue(screen(other), screen(other).contains("[" + other.getString(R.string.vol_low) + "]"));
		backTo(settings);
		assertEquals(settings.getString(R.string.vol_low), text(settings, R.id.txt_htl_setting_volume));
	}
}
