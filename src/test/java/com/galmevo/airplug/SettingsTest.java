package com.galmevo.airplug;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.cloud.FaceCloudServer;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.ixnezo.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings, add device, passwords, about/help, face and fingerprint sign-in, upgrade: reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private FaceCloudServer faceCloud;

	@Before
	public void setUp() {
		reset();
		FingerprintIdentify.reset();
		FaceSDKManager.setCameraPicture(null);
	}

	@After
	public void tearDown() {
		if (faceCloud != null) faceCloud.stop();
		System.clearProperty(APIService.CLOUD_URL_KEY);
	}

	// ------------------------------------------------------------ helpers

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String texts(View v) {
		StringBuilder out = new StringBuilder();
		texts(v, out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the item titled title of a list (menu, dialog list). */
	static void tapItem(AdapterView<?> list, String title) {
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			if (texts(v).contains("[" + title + "]")) {
				list.performItemClick(v, i, a.getItemId(i));
				idle(100);
				return;
			}
		}
		throw new AssertionError("no item " + title);
	}

	/** The screen the list's more menu item opens. */
	static Intent moreMenu(Activity list, String title) {
		tapItem((AdapterView<?>) list.findViewById(R.id.base_list_menu_left), title);
		return next(list);
	}

	static SystemSettingsActivity settings() throws Exception {
		return (SystemSettingsActivity) open(moreMenu(startToDeviceList(), s(R.string.more_menu_sys_settings)));
	}

	/** The row of the device list showing text, as the list builds it. */
	static View row(Activity list, String text) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, lv);
				if (texts(v).contains(text)) return v;
			}
		throw new AssertionError("no row " + text + " in " + screen(list));
	}

	/** Taps an item of the device menu (the row's right button). */
	static void deviceMenu(Activity list, String row, String item) {
		row(list, row).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		tapItem((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.custom_slid_dialog_list), item);
	}

	/** The screen is shown again (the one above it closed). */
	static void back(Activity a) {
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
		idle(100);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog d, boolean positive) {
		d.findViewById(positive ? R.id.custom_slid_dialog_positive : R.id.custom_slid_dialog_negative).performClick();
		idle(100);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(100);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean checked(Activity a, int id) {
		return ((android.widget.CheckBox) a.findViewById(id)).isChecked();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static Config config() {
		return Config.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Waits for work of other threads (face cloud, downloads) to reach the main thread. */
	static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		assertTrue("done in time", done.call());
	}

	// ------------------------------------------------------------ system settings

	@Test
	public void soundVibrationAndTemperatureUnitSurviveReopening() throws Exception {
		SystemSettingsActivity ss = settings();
		assertTrue(checked(ss, R.id.cb_sound) && checked(ss, R.id.cb_viabate));
		assertFalse("no temperature rows for this vendor", shown(ss, R.id.rel_temp_unit_set));
		assertFalse("nickname row hidden", shown(ss, R.id.rel_nickname));
		assertFalse("password row hidden", shown(ss, R.id.rel_pwd));
		click(ss, R.id.cb_sound);
		click(ss, R.id.cb_viabate);

		config().is_support_temp_set = true;
		ss = (SystemSettingsActivity) open(ss.getIntent());
		assertFalse(checked(ss, R.id.cb_sound));
		assertFalse(checked(ss, R.id.cb_viabate));
		assertTrue(shown(ss, R.id.img_temp_centi_set));
		click(ss, R.id.rel_temp_fah);
		ss = (SystemSettingsActivity) open(ss.getIntent());
		assertTrue(shown(ss, R.id.img_temp_fah_set));
		assertFalse(shown(ss, R.id.img_temp_centi_set));
	}

	@Test
	public void languageRestartsThroughTheSplash() throws Exception {
		SystemSettingsActivity ss = settings();
		click(ss, R.id.rel_lang_cn);
		Intent splash = next(ss);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("phoneuser_is_online", false));
		assertTrue(ss.isFinishing());
		Activity s = open(splash);
		idle(2500);
		Activity list = open(next(s));
		assertEquals("zh", config().getLanguage());
		assertTrue(screen(list), screen(list).contains("[我的设备]"));
	}

	// ------------------------------------------------------------ face and fingerprint sign-in

	private void startFaceCloud() throws Exception {
		faceCloud = new FaceCloudServer(com.galmevo.rf.hutlon.baidufacelogin.Config.apiKey,
				com.galmevo.rf.hutlon.baidufacelogin.Config.secretKey);
		System.setProperty(APIService.CLOUD_URL_KEY, faceCloud.start());
		FaceSDKManager.setCameraPicture(new byte[4096]);
	}

	private String faceUid() {
		Context app = RuntimeEnvironment.getApplication();
		return com.galmevo.rf.hutlon.baidufacelogin.utils.Md5.MD5(Config.getUniqueID(app), "utf-8");
	}

	private boolean faceRegistered() {
		return faceCloud.hasUser(com.galmevo.rf.hutlon.baidufacelogin.Config.groupID, faceUid());
	}

	/** The face registration screen runs until it closes. */
	private static void runFaceScreen(Intent it) throws Exception {
		final Activity face = open(it);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return face.isFinishing();
			}
		});
	}

	/** Face sign-in switched on from the settings, with the face password pwd. */
	private SystemSettingsActivity registerFace(SystemSettingsActivity ss, String pwd) throws Exception {
		startFaceCloud();
		click(ss, R.id.cb_facedetector);
		Activity signIn = open(next(ss));
		assertEquals("FacePwdSignInActivity", signIn.getClass().getSimpleName());
		type(signIn, R.id.facepwd_ed, pwd);
		click(signIn, R.id.facepwd_btn);
		runFaceScreen(next(signIn));
		return (SystemSettingsActivity) open(ss.getIntent());
	}

	@Test
	public void faceRegistrationStoresTheFaceInTheCloud() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(), "2468");
		assertTrue(faceRegistered());
		assertEquals("2468", config().getuserPass());
		assertTrue(config().getFacedetectorEnable());
		assertTrue(checked(ss, R.id.cb_facedetector));
	}

	@Test
	public void faceDeletionRemovesTheFace() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(), "2468");
		click(ss, R.id.cb_facedetector);
		click(dialog(), true);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return !faceRegistered() && !config().getFacedetectorEnable();
			}
		});
		assertFalse(checked(ss, R.id.cb_facedetector));
	}

	@Test
	public void faceSignInAgainAsksForTheFacePassword() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(), "2468");
		config().setFacedetectorEnable(false);
		ss = (SystemSettingsActivity) open(ss.getIntent());
		click(ss, R.id.cb_facedetector);
		((EditText) dialog().findViewById(R.id.user_detail_alter_name)).setText("1111");
		click(dialog(), true);
		assertEquals(s(R.string.face_prompt_login_pwderror), toast());
		assertFalse(checked(ss, R.id.cb_facedetector));
		assertNull(next(ss));

		click(ss, R.id.cb_facedetector);
		((EditText) dialog().findViewById(R.id.user_detail_alter_name)).setText("2468");
		click(dialog(), true);
		runFaceScreen(next(ss));
		assertTrue(config().getFacedetectorEnable());
	}

	@Test
	public void facePasswordChange() throws Exception {
		SystemSettingsActivity ss = settings();
		click(ss, R.id.rel_facepwd);
		assertEquals(s(R.string.face_prompt_register), toast());

		ss = registerFace(ss, "2468");
		click(ss, R.id.rel_facepwd);
		Activity change = open(next(ss));
		type(change, R.id.face_pwd_old, "2468");
		type(change, R.id.face_pwd_new, "1357");
		type(change, R.id.face_pwd_confirm, "1358");
		click(change, R.id.face_pwd_ok);
		assertEquals(s(R.string.info_changepwd_notsame), toast());
		type(change, R.id.face_pwd_confirm, "1357");
		click(change, R.id.face_pwd_ok);
		assertTrue(change.isFinishing());
		assertEquals("1357", config().getuserPass());
	}

	@Test
	public void fingerprintAndFaceSignInExcludeEachOther() throws Exception {
		SystemSettingsActivity ss = settings();
		assertFalse("no fingerprint reader", shown(ss, R.id.rel_fingerprint));

		FingerprintIdentify.setHardwareEnable(true);
		FingerprintIdentify.setRegisteredFinger(true);
		shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
				.setIsKeyguardSecure(true);
		ss = (SystemSettingsActivity) open(ss.getIntent());
		assertTrue(shown(ss, R.id.rel_fingerprint));
		click(ss, R.id.cb_fingerprint);
		assertTrue(config().getFingerprintEnable());
		click(ss, R.id.cb_facedetector);
		assertEquals(s(R.string.face_set_select), toast());
		assertFalse(config().getFacedetectorEnable());
		assertNull(next(ss));
	}

	// ------------------------------------------------------------ device settings

	static final String GW = "100000123456";

	static int userHandle(String sn) {
		return com.ixnezo.common.UserManager.sharedUserManager().findUserBySn(Long.parseLong(sn)).UserHandle;
	}

	@Test
	public void deviceSettingsKeepThePushSwitchAndShowTheDeviceInfo() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		com.ixnezo.common.UIHelper.showSystemSettingPage(list, userHandle(GW), 1);
		SystemSettingsActivity ss = (SystemSettingsActivity) open(next(list));
		assertFalse("no app rows for a device", shown(ss, R.id.ll_app_set));
		assertTrue(checked(ss, R.id.cb_push));
		click(ss, R.id.cb_push);
		assertFalse(config().getPushEnable(GW));
		ss = (SystemSettingsActivity) open(ss.getIntent());
		assertFalse(checked(ss, R.id.cb_push));

		click(ss, R.id.rel_info);
		Intent info = next(ss);
		assertNotNull("the device info page opens", info);
		String shown = screen(open(info));
		assertTrue(shown, shown.contains("[Hall gateway]") && shown.contains("[1.0.30(svn3121)]"));
	}

	// ------------------------------------------------------------ add device

	/** The add-device page, opened from the list's add button. */
	static Activity addPage(Activity list) throws Exception {
		Dialog before = dialog();
		// a tap too soon after another (of an earlier run too) is ignored: tap again a moment later
		for (int i = 0; i < 2 && dialog() == before; i++) {
			idle(1500);
			((ViewGroup) list.findViewById(R.id.base_title_buttons)).getChildAt(0).performClick();
		}
		click(dialog(), true);
		return open(next(list));
	}

	@Test
	public void addDeviceBySerialAndPassword() throws Exception {
		Activity list = startToDeviceList();
		Activity pad = addPage(list);
		type(pad, R.id.edit_adddevice_name, GW);
		type(pad, R.id.edit_adddevice_pwd, "gw2580");
		click(pad, R.id.btn_adddevice_login);
		idle(1000);
		assertEquals(s(R.string.phone_adddevice_ok), toast());
		assertTrue(pad.isFinishing());
		back(list);
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void addDeviceRefusesShortSerialEmptyAndWrongPassword() throws Exception {
		Activity list = startToDeviceList();
		Activity pad = addPage(list);
		assertFalse("no add while a field is empty", pad.findViewById(R.id.btn_adddevice_login).isEnabled());
		type(pad, R.id.edit_adddevice_name, "1000001234");
		type(pad, R.id.edit_adddevice_pwd, "gw2580");
		click(pad, R.id.btn_adddevice_login);
		assertEquals(s(R.string.v3_input_right_dev_sn), toast());

		type(pad, R.id.edit_adddevice_name, GW);
		type(pad, R.id.edit_adddevice_pwd, "");
		((EditText) pad.findViewById(R.id.edit_adddevice_pwd)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
		assertEquals(s(R.string.info_login_pwd), toast());

		type(pad, R.id.edit_adddevice_pwd, "gw0000");
		click(pad, R.id.btn_adddevice_login);
		idle(1000);
		assertEquals(s(R.string.sys_dev_err_pwd), toast());
		assertFalse(pad.isFinishing());
		assertFalse(screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void lanFoundDeviceComesPrefilled() throws Exception {
		Activity list = startToDeviceList();
		row(list, "1000 0065 4321").findViewById(R.id.rel_list_defualt).performClick();
		Activity pad = open(next(list));
		assertEquals("100000654321", ((EditText) pad.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
		type(pad, R.id.edit_adddevice_pwd, "123456");
		click(pad, R.id.btn_adddevice_login);
		idle(1000);
		// the default password: the page offers to change it
		Dialog d = dialog();
		assertTrue(texts(d.getWindow().getDecorView()).contains(s(R.string.eplug_modinfo_passwd_is_def)));
		click(d, false);
		assertEquals("EplugModInfoNewActivity", next(pad).getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertNotNull(com.ixnezo.common.UserManager.sharedUserManager().findUserBySn(100000654321L));
	}

	// ------------------------------------------------------------ change password

	@Test
	public void changeDevicePasswordThenTheNewOneLogsIn() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		deviceMenu(list, "Hall gateway", s(R.string.v3_list_long_changpwd));
		Activity pcp = open(next(list));
		type(pcp, R.id.edit_changepwd_input1, " ");
		type(pcp, R.id.edit_changepwd_input2, "gw1357");
		type(pcp, R.id.edit_changepwd_input3, "gw1357");
		click(pcp, R.id.btn_changepwd_ok);
		assertEquals(s(R.string.layout_change_oldpwd), toast());
		type(pcp, R.id.edit_changepwd_input1, "gw2580");
		type(pcp, R.id.edit_changepwd_input3, "gw1358");
		click(pcp, R.id.btn_changepwd_ok);
		assertEquals(s(R.string.info_changepwd_notsame), toast());
		type(pcp, R.id.edit_changepwd_input3, "gw1357");
		click(pcp, R.id.btn_changepwd_ok);
		idle(500);
		assertEquals(s(R.string.sys_settings_pwd_ok), toast());
		assertTrue(pcp.isFinishing());

		// logging in again: the old password fails, the new one works
		com.ixnezo.common.UserManager.sharedUserManager().clean();
		Activity pad = addPage(list);
		type(pad, R.id.edit_adddevice_name, GW);
		type(pad, R.id.edit_adddevice_pwd, "gw2580");
		click(pad, R.id.btn_adddevice_login);
		idle(1000);
		assertEquals(s(R.string.sys_dev_err_pwd), toast());
		type(pad, R.id.edit_adddevice_pwd, "gw1357");
		click(pad, R.id.btn_adddevice_login);
		idle(1000);
		assertEquals(s(R.string.phone_adddevice_ok), toast());
	}

	// ------------------------------------------------------------ about and help

	@Test
	public void aboutShowsTheVersionAndHelpTheGuide() throws Exception {
		Activity list = startToDeviceList();
		Activity about = open(moreMenu(list, s(R.string.more_menu_about)));
		// this vendor has the local page: name and version, no web page
		assertNull(about.findViewById(R.id.web_about));
		assertTrue(screen(about), screen(about).contains("[" + s(R.string.app_name) + "\nV" + config().getLocalVersion() + "]"));

		Activity help = open(moreMenu(list, s(R.string.more_menu_help)));
		assertEquals("HelpSelectEnActivity", help.getClass().getSimpleName());
		click(help, R.id.rel_help_guide);
		Activity guide = open(next(help));
		assertEquals("file:///android_asset/readme/html/index.html",
				shadowOf((android.webkit.WebView) guide.findViewById(R.id.app_help_wv)).getLastLoadedUrl());
	}

	// ------------------------------------------------------------ device upgrade

	@Test
	public void upgradeDownloadsTheFirmwareAndTheDeviceReportsItsNewVersion() throws Exception {
		com.ixnezo.cloud.FirmwareServer firmware = new com.ixnezo.cloud.FirmwareServer();
		final com.ixnezo.clib.DevStateInfo before;
		try {
			Activity list = startToDeviceList();
			addDevice(GW, "gw2580");
			idle(4000); // the app checks for an upgrade once the device is in
			final int h = com.ixnezo.common.UserManager.sharedUserManager().findUserBySn(Long.parseLong(GW)).getMasterDeviceInfo().handle;
			before = com.ixnezo.clib.CLib.ClGetDevStateInfo(h);
			assertTrue(before.can_update);
			firmware.put(before.release_url, new byte[50000]);
			firmware.useAsProxy();

			deviceMenu(list, "Hall gateway", s(R.string.v3_dev_upgrate_desc));
			await(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.showedToast(s(R.string.v3_upgrate_ok));
				}
			});
			assertEquals(java.util.Collections.singletonList(java.net.URI.create(before.release_url).getPath()), firmware.served());
			idle(10000); // the device restarts with the new firmware
			assertEquals(before.new_version, com.ixnezo.clib.CLib.ClGetDevStateInfo(h).soft_version);
		} finally {
			firmware.stop();
		}
	}

	// ------------------------------------------------------------ lock admin login by face / fingerprint

	/** The gateway added, the lock opened once with its admin password (remembered). */
	private Activity lockOpenedOnce() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		openLock(list);
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		((android.widget.CheckBox) d.findViewById(R.id.chb_remember_pwd)).setChecked(true);
		click(d, true);
		idle(2000);
		assertLockScreen(next(list));
		return list;
	}

	private static void openLock(Activity list) {
		row(list, "Front door").findViewById(R.id.rel_list_defualt).performClick();
		idle(100);
	}

	private static void assertLockScreen(Intent it) {
		assertNotNull("the lock screen opens", it);
		assertEquals("HutlonTabActivity", it.getComponent().getClassName().replaceAll(".*\\.", ""));
	}

	@Test
	public void lockAdminLoginByFace() throws Exception {
		Activity list = lockOpenedOnce();
		registerFace((SystemSettingsActivity) open(moreMenu(list, s(R.string.more_menu_sys_settings))), "2468");
		openLock(list);
		click(dialog(), false); // sign in by face
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		final Activity detect = open(it);
		await(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return detect.isFinishing();
			}
		});
		assertEquals(1000, shadowOf(detect).getResultCode());
		shadowOf(list).receiveResult(it, shadowOf(detect).getResultCode(), shadowOf(detect).getResultIntent());
		idle(2000);
		assertLockScreen(next(list));
	}

	@Test
	public void lockAdminLoginByFingerprint() throws Exception {
		FingerprintIdentify.setHardwareEnable(true);
		FingerprintIdentify.setRegisteredFinger(true);
		shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
				.setIsKeyguardSecure(true);
		Activity list = lockOpenedOnce();
		SystemSettingsActivity ss = (SystemSettingsActivity) open(moreMenu(list, s(R.string.more_menu_sys_settings)));
		click(ss, R.id.cb_fingerprint);
		openLock(list);
		assertTrue(FingerprintIdentify.touch(true));
		idle(2000);
		assertLockScreen(next(list));
	}
}
