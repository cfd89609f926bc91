/*
 * Drives the settings, add-device, password, about/help, face, fingerprint and upgrade screens
 * under Robolectric by tapping views, filling fields and answering dialogs. Each test starts from
 * the device list and checks toasts, checkbox state, the shared Config and the next started
 * intent. Every click helper idles 100 ms afterwards so that work posted to the main thread runs
 * before the assertions. Face tests start a FaceCloudServer and hand its URL to APIService through
 * a system property, and the upgrade test routes downloads through a FirmwareServer. setUp and
 * tearDown clear the state the tests leave behind in static helpers.
 */
package com.galmevo.airplug;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.galmevo.rf.hutlon.baidufacelogin.Config.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.awei.android.lib.fingerprintidentify.FingerprintIdentify;
import com.baidu.aip.FaceSDKManager;
import com.baidu.aip.cloud.FaceCloudServer;
import com.galmevo.rf.hutlon.baidufacelogin.APIService;
import com.galmevo.rf.hutlon.baidufacelogin.utils.Md5;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.cloud.FirmwareServer;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Settings, add device, passwords, about/help, face and fingerprint sign-in, upgrade: reached as the app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Twelve-digit serial, parsed to a long for findUserBySn; the add page refuses the ten-digit
	 * "1000001234", so the digit count matters.
	 */
	static final String GW = "100000123456";
	/**
	 * Set only by registerFace; it stays null in the other tests, which is why tearDown checks it
	 * before stopping.
	 */
	private FaceCloudServer faceCloud;

	@Before
	public void setUp() {
		// Runs before every test so that no test depends on what an earlier one left behind.
		reset();
		// Undoes fingerprintReader(), so the fingerprint row starts hidden, which
		// fingerprintAndFaceSignInExcludeEachOther asserts.
		FingerprintIdentify.reset();
		// With no camera picture, no face is detected until registerFace sets one.
		FaceSDKManager.setCameraPicture(null);
	}

	@After
	public void tearDown() throws IOException {
		// Stops only a server that this test started.
		if (faceCloud != null) faceCloud.stop();
		// Runs after every test, whether or not this test started its own server.
		faceCloud(); // the runs' stand-in again
	}

	// ---- helpers

	static String s(int id) { return RuntimeEnvironment.getApplication().getString(id); }
	/**
	 * A single instance per application; tests read and write it directly, so a value set here is
	 * what a reopened screen loads.
	 */
	static Config config() { return Config.getInstance(RuntimeEnvironment.getApplication()); }
	static String toast() { return ShadowToast.getTextOfLatestToast(); }
	static Dialog dialog() { return ShadowDialog.getLatestDialog(); }
	static boolean checked(Activity a, int id) { return ((CheckBox) a.findViewById(id)).isChecked(); }
	static boolean shown(Activity a, int id) { return a.findViewById(id).getVisibility() == View.VISIBLE; }
	static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }
	static void typeIn(Dialog d, String text) { ((EditText) d.findViewById(R.id.user_detail_alter_name)).setText(text); }

	/**
	 * The 100 ms idle lets handlers and dialogs posted by the click run before the caller asserts.
	 */
	static void click(Activity a, int id) { a.findViewById(id).performClick(); idle(100); }

	/**
	 * ok picks the positive button, otherwise the negative one.
	 */
	static void click(Dialog d, boolean ok) { d.findViewById(ok ? R.id.custom_slid_dialog_positive : R.id.custom_slid_dialog_negative).performClick(); idle(100); }

	/**
	 * Collects " [text]" for every visible TextView with text, recursing into groups. A hidden
	 * view drops its whole subtree, so a row with a visible title "Hall gateway" and a hidden
	 * status yields " [Hall gateway]".
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		String out = v instanceof TextView && ((TextView) v).length() > 0 ? " [" + ((TextView) v).getText() + "]" : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out += texts(((ViewGroup) v).getChildAt(i));
		return out;
	}

	/** Taps the item titled title of a list (menu, dialog list). */
	static void tapItem(AdapterView<?> list, String title) {
		// Builds each item view fresh with a null convertView, as the list itself would, so its
		// texts can be matched.
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			View v = a.getView(i, null, list);
			// The brackets make this match one TextView's whole text, not part of a longer text.
			if (texts(v).contains("[" + title + "]")) {
				// Passes the item's index and id, as a real tap would, so the list's item-click
				// listener runs.
				list.performItemClick(v, i, a.getItemId(i));
				idle(100);
				return;
			}
		}
		// Fails the test when no visible item carries the title.
		throw new AssertionError("no item " + title);
	}

	/** The screen the list's more menu item opens. */
	static Intent moreMenu(Activity list, int title) {
		// The titles are looked up through s(), so the match follows the current language.
		tapItem((AdapterView<?>) list.findViewById(R.id.base_list_menu_left), s(title));
		return next(list);
	}

	static SystemSettingsActivity settings(Activity list) throws Exception {
		return (SystemSettingsActivity) open(moreMenu(list, R.string.more_menu_sys_settings));
	}

	/**
	 * Starts a new instance from the same intent; the screen loads its state again, which is how
	 * the tests check that a setting was saved.
	 */
	static SystemSettingsActivity reopen(Activity a) throws Exception { return (SystemSettingsActivity) open(a.getIntent()); }

	/** The row of the device list showing text, as the list builds it. */
	static View row(Activity list, String text) {
		// Scans every group and child of the expandable list; the first row whose texts contain
		// text is returned.
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View v = a.getChildView(g, c, false, null, lv);
				if (texts(v).contains(text)) return v;
			}
		throw new AssertionError("no row " + text + " in " + screen(list));
	}

	/** Taps an item of a device's menu (the row's right button). */
	static void deviceMenu(Activity list, String row, int item) {
		// The row's right button opens a dialog whose list holds the device menu.
		row(list, row).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		tapItem((AdapterView<?>) dialog().findViewById(R.id.custom_slid_dialog_list), s(item));
	}

	/** Waits for work of other threads (face cloud, downloads) to reach the main thread. */
	static void await(Callable<Boolean> done) throws Exception {
		// Polls at most 200 times, each time sleeping 20 ms and idling 100 ms, which is about 4 s
		// of real sleep. done may have side effects: the upgrade test appends row texts on each
		// call.
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(20);
			idle(100);
		}
		// Calls done once more, so a condition that only becomes true on the last poll still
		// passes.
		assertTrue("done in time", done.call());
	}

	// ---- system settings

	@Test
	public void soundVibrationAndTemperatureUnitSurviveReopening() throws Exception {
		SystemSettingsActivity ss = settings(startToDeviceList());
		assertTrue(checked(ss, R.id.cb_sound) && checked(ss, R.id.cb_viabate));
		// The temperature rows depend on config().is_support_temp_set, which is set directly
		// below.
		assertFalse("no temperature rows for this vendor", shown(ss, R.id.rel_temp_unit_set));
		assertFalse(shown(ss, R.id.rel_nickname) || shown(ss, R.id.rel_pwd));
		click(ss, R.id.cb_sound);
		click(ss, R.id.cb_viabate);

		// Set before reopen because the screen reads the flag when it is created.
		config().is_support_temp_set = true;
		ss = reopen(ss);
		// Both unchecked boxes were saved, since a new instance shows them off.
		assertFalse(checked(ss, R.id.cb_sound) || checked(ss, R.id.cb_viabate));
		// Centigrade is the unit selected until another one is chosen.
		assertTrue(shown(ss, R.id.img_temp_centi_set));
		click(ss, R.id.rel_temp_fah);
		ss = reopen(ss);
		assertTrue(shown(ss, R.id.img_temp_fah_set) && !shown(ss, R.id.img_temp_centi_set));
	}

	@Test
	public void languageRestartsThroughTheSplash() throws Exception {
		SystemSettingsActivity ss = settings(startToDeviceList());
		// Choosing Chinese does not stay on the screen: it finishes settings and starts the splash
		// with the online flag set.
		click(ss, R.id.rel_lang_cn);
		Intent splash = next(ss);
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(splash.getBooleanExtra("phoneuser_is_online", false) && ss.isFinishing());
		Activity s = open(splash);
		// Lets the splash run its delay and start the next screen.
		idle(2500);
		Activity list = open(next(s));
		assertEquals("zh", config().getLanguage());
		assertTrue(screen(list), screen(list).contains("[我的设备]"));
	}

	@Test
	public void deviceSettingsKeepThePushSwitchAndShowTheDeviceInfo() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		// Opens the settings for the gateway's user handle, with the mode value 1 that hides the
		// app rows.
		UIHelper.showSystemSettingPage(list, UserManager.sharedUserManager().findUserBySn(Long.parseLong(GW)).UserHandle, 1);
		SystemSettingsActivity ss = (SystemSettingsActivity) open(next(list));
		assertFalse("no app rows for a device", shown(ss, R.id.ll_app_set));
		assertTrue(checked(ss, R.id.cb_push));
		click(ss, R.id.cb_push);
		// The push switch is saved per serial, so GW is the key.
		assertFalse(config().getPushEnable(GW));
		ss = reopen(ss);
		assertFalse(checked(ss, R.id.cb_push));

		click(ss, R.id.rel_info);
		String info = screen(open(next(ss)));
		// The info screen shows the gateway's name and the firmware version it reports.
		assertTrue(info, info.contains("[Hall gateway]") && info.contains("[1.0.30(svn3121)]"));
	}

	// ---- face and fingerprint sign-in

	private boolean faceRegistered() {
		// The face server keys the user by the MD5 of the device's unique id inside groupID.
		return faceCloud.hasUser(groupID, Md5.MD5(Config.getUniqueID(RuntimeEnvironment.getApplication()), "utf-8"));
	}

	/** A face screen runs until it closes. */
	private static Activity runFaceScreen(Intent it) throws Exception {
		Activity face = open(it);
		// The face screen closes itself once detection finishes, so the wait is on isFinishing.
		await(face::isFinishing);
		return face;
	}

	/** Face sign-in switched on from the settings (face cloud stand-in, a face before the camera). */
	private SystemSettingsActivity registerFace(SystemSettingsActivity ss) throws Exception {
		faceCloud = new FaceCloudServer(apiKey, secretKey);
		// Points APIService at the local server; this must happen before any face screen starts.
		System.setProperty(APIService.CLOUD_URL_KEY, faceCloud.start());
		// Any non-null picture counts as a face before the camera.
		FaceSDKManager.setCameraPicture(new byte[4096]);
		click(ss, R.id.cb_facedetector);
		Activity signIn = open(next(ss));
		// The sign-in screen stores this as the face password, which later tests type again.
		type(signIn, R.id.facepwd_ed, "2468");
		click(signIn, R.id.facepwd_btn);
		runFaceScreen(next(signIn));
		// Returns a fresh instance so the face checkbox shows the saved state.
		return reopen(ss);
	}

	@Test
	public void faceRegistrationStoresTheFaceInTheCloud() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(startToDeviceList()));
		assertTrue(faceRegistered());
		assertEquals("2468", config().getuserPass());
		assertTrue(config().getFacedetectorEnable() && checked(ss, R.id.cb_facedetector));
	}

	@Test
	public void faceDeletionRemovesTheFace() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(startToDeviceList()));
		click(ss, R.id.cb_facedetector);
		// Unchecking asks for confirmation first; the positive button deletes the face.
		click(dialog(), true);
		// Deletion reaches the server on another thread, so the test waits for both the cloud and
		// the config.
		await(() -> !faceRegistered() && !config().getFacedetectorEnable());
		assertFalse(checked(ss, R.id.cb_facedetector));
	}

	@Test
	public void faceSignInAgainAsksForTheFacePassword() throws Exception {
		SystemSettingsActivity ss = registerFace(settings(startToDeviceList()));
		// Switched off only locally: the face stays on the server, so switching it on again must
		// ask for the face password.
		config().setFacedetectorEnable(false);
		ss = reopen(ss);
		click(ss, R.id.cb_facedetector);
		typeIn(dialog(), "1111");
		click(dialog(), true);
		// A wrong password shows a toast, leaves the box unchecked and starts no screen.
		assertEquals(s(R.string.face_prompt_login_pwderror), toast());
		assertFalse(checked(ss, R.id.cb_facedetector));
		assertNull(next(ss));

		click(ss, R.id.cb_facedetector);
		typeIn(dialog(), "2468");
		click(dialog(), true);
		// The right password starts the face screen again instead of the sign-in screen.
		runFaceScreen(next(ss));
		assertTrue(config().getFacedetectorEnable());
	}

	@Test
	public void facePasswordChange() throws Exception {
		SystemSettingsActivity ss = settings(startToDeviceList());
		click(ss, R.id.rel_facepwd);
		// Before any face is registered, the face-password row only shows a toast.
		assertEquals(s(R.string.face_prompt_register), toast());

		ss = registerFace(ss);
		click(ss, R.id.rel_facepwd);
		Activity change = open(next(ss));
		type(change, R.id.face_pwd_old, "2468");
		type(change, R.id.face_pwd_new, "1357");
		type(change, R.id.face_pwd_confirm, "1358");
		click(change, R.id.face_pwd_ok);
		// A confirmation that differs from the new password keeps the page open and saves nothing.
		assertEquals(s(R.string.info_changepwd_notsame), toast());
		type(change, R.id.face_pwd_confirm, "1357");
		click(change, R.id.face_pwd_ok);
		assertTrue(change.isFinishing());
		assertEquals("1357", config().getuserPass());
	}

	private static void fingerprintReader() {
		// Sets a present reader, a registered finger and a secure keyguard; the fingerprint row is
		// hidden before these are set.
		FingerprintIdentify.setHardwareEnable(true);
		FingerprintIdentify.setRegisteredFinger(true);
		shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE))
				.setIsKeyguardSecure(true);
	}

	@Test
	public void fingerprintAndFaceSignInExcludeEachOther() throws Exception {
		SystemSettingsActivity ss = settings(startToDeviceList());
		assertFalse("no fingerprint reader", shown(ss, R.id.rel_fingerprint));
		fingerprintReader();
		ss = reopen(ss);
		click(ss, R.id.cb_fingerprint);
		assertTrue(config().getFingerprintEnable());
		click(ss, R.id.cb_facedetector);
		// With fingerprint sign-in on, the face switch is refused with a toast, and neither the
		// config nor a screen changes.
		assertEquals(s(R.string.face_set_select), toast());
		assertFalse(config().getFacedetectorEnable());
		assertNull(next(ss));
	}

	// ---- lock admin login by face / fingerprint

	/** The gateway added, the lock opened once with its admin password, remembered. */
	private Activity lockOpenedOnce() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		openLock(list);
		// The admin password is typed into the dialog that opening the lock shows; checking the
		// remember box saves it for later openings.
		typeIn(dialog(), "00135790");
		((CheckBox) dialog().findViewById(R.id.chb_remember_pwd)).setChecked(true);
		click(dialog(), true);
		// Gives the lock time to answer before the lock screen is expected.
		idle(2000);
		assertLockScreen(next(list));
		return list;
	}

	/**
	 * Taps the body of the row, not its menu button, which opens the lock.
	 */
	private static void openLock(Activity list) { row(list, "Front door").findViewById(R.id.rel_list_defualt).performClick(); idle(100); }

	private static void assertLockScreen(Intent it) {
		assertNotNull("the lock screen opens", it);
		// Matched by suffix so the check does not depend on the package of the lock screen.
		assertTrue(it.getComponent().getClassName().endsWith(".HutlonTabActivity"));
	}

	@Test
	public void lockAdminLoginByFace() throws Exception {
		Activity list = lockOpenedOnce();
		registerFace(settings(list));
		openLock(list);
		// Here the negative button chooses the face instead of typing the password.
		click(dialog(), false); // by face
		// The face screen is started for a result, so it is taken from the for-result queue and
		// not from next().
		Intent it = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity detect = runFaceScreen(it);
		// The detect screen must finish with result code 1000, which the list then receives.
		assertEquals(1000, shadowOf(detect).getResultCode());
		final Handler sdk = CLib.handler; // the lock's first answer reads as a refusal: it is asked again
		// An array so the anonymous handler can change the flag.
		final boolean[] first = {true};
		CLib.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				// Only the first message with event 1218 is rewritten to 1219; every later message
				// passes through unchanged to the original handler.
				if (first[0] && m.getData().getInt("event") == 1218) {
					first[0] = false;
					m.getData().putInt("event", 1219);
				}
				sdk.dispatchMessage(m);
			}
		};
		// Robolectric does not route the result by itself, so it is delivered by hand.
		shadowOf(list).receiveResult(it, 1000, shadowOf(detect).getResultIntent());
		idle(2000);
		// The flag is cleared only if such an event arrived; the lock screen still opening shows
		// that the app asked again.
		assertFalse(first[0]);
		assertLockScreen(next(list));

		// the saved password's 15 days pass while the face is checked: it is not sent, it is asked for
		openLock(list);
		click(dialog(), false);
		it = shadowOf(list).getNextStartedActivityForResult().intent;
		detect = runFaceScreen(it);
		// Moves the saved password's time 16 days back (16 × 24 × 3600 × 1000 = 1,382,400,000 ms).
		// This is done after detection but before the result arrives, and uses the serial passed
		// in the intent's "sn" bundle.
		config().setHutlonAdminTimeStamp(it.getBundleExtra("sn").getLong("sn"), System.currentTimeMillis() - 16L * 24 * 3600 * 1000);
		shadowOf(list).receiveResult(it, 1000, shadowOf(detect).getResultIntent());
		idle(2000);
		// Drains every started intent; none of them may be the lock screen.
		for (Intent n; (n = next(list)) != null; ) assertFalse("the expired password is not sent", n.getComponent().getClassName().endsWith(".HutlonTabActivity"));
		// The password dialog shows again with an empty field instead of the remembered password.
		assertEquals("", ((EditText) dialog().findViewById(R.id.user_detail_alter_name)).getText().toString());
	}

	@Test
	public void lockAdminLoginByFingerprint() throws Exception {
		fingerprintReader();
		Activity list = lockOpenedOnce();
		click(settings(list), R.id.cb_fingerprint);
		openLock(list);
		// A matching finger; the call returns true when it was accepted.
		assertTrue(FingerprintIdentify.touch(true));
		idle(2000);
		assertLockScreen(next(list));
	}

	// ---- add device

	/** The add-device page, opened from the list's add button. */
	static Activity addPage(Activity list) throws Exception {
		// A new dialog, different from the one recorded here, shows that the add tap took effect.
		Dialog before = dialog();
		// a tap too soon after another (of an earlier run too) is ignored: tap again a moment later
		for (int i = 0; i < 2 && dialog() == before; i++) {
			// Each try idles 1500 ms before tapping the first title button, with at most two
			// tries.
			idle(1500);
			((ViewGroup) list.findViewById(R.id.base_title_buttons)).getChildAt(0).performClick();
		}
		// Confirms the dialog, which then starts the add page.
		click(dialog(), true);
		return open(next(list));
	}

	static void add(Activity pad, String sn, String pwd) {
		type(pad, R.id.edit_adddevice_name, sn);
		type(pad, R.id.edit_adddevice_pwd, pwd);
		click(pad, R.id.btn_adddevice_login);
		// Gives the device login time to answer before the toast is read.
		idle(1000);
	}

	static void changePwd(Activity pcp, String old, String pwd, String again) {
		type(pcp, R.id.edit_changepwd_input1, old);
		type(pcp, R.id.edit_changepwd_input2, pwd);
		type(pcp, R.id.edit_changepwd_input3, again);
		click(pcp, R.id.btn_changepwd_ok);
	}

	@Test
	public void addDeviceBySerialAndPassword() throws Exception {
		Activity list = startToDeviceList();
		Activity pad = addPage(list);
		add(pad, GW, "gw2580");
		assertEquals(s(R.string.phone_adddevice_ok), toast());
		assertTrue(pad.isFinishing());
		// The finished page does not resume the list by itself, so onResume is called directly and
		// the list rebuilds its rows.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(list); // back on the list
		idle(100);
		assertTrue(screen(list), screen(list).contains("[Hall gateway]"));
	}

	@Test
	public void addingADeviceAlreadyInTheListIsRefusedAndThePageStays() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		Activity pad = addPage(list);
		add(pad, GW, "gw2580");
		// The duplicate check answers late, so the test waits 3 s before reading the toast.
		idle(3000);
		assertEquals(s(R.string.phone_adddevice_samesn), toast());
		assertFalse(pad.isFinishing());
	}

	@Test
	public void addDeviceRefusesShortSerialEmptyAndWrongPassword() throws Exception {
		Activity list = startToDeviceList();
		Activity pad = addPage(list);
		// The button stays disabled while a field is empty, so an empty password is sent by the
		// editor's GO action below.
		assertFalse("no add while a field is empty", pad.findViewById(R.id.btn_adddevice_login).isEnabled());
		add(pad, "1000001234", "gw2580");
		assertEquals(s(R.string.v3_input_right_dev_sn), toast());

		type(pad, R.id.edit_adddevice_name, GW);
		type(pad, R.id.edit_adddevice_pwd, "");
		((EditText) pad.findViewById(R.id.edit_adddevice_pwd)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals(s(R.string.info_login_pwd), toast());

		add(pad, GW, "gw0000");
		// A wrong password leaves the page open and adds no user for the serial.
		assertEquals(s(R.string.sys_dev_err_pwd), toast());
		assertFalse(pad.isFinishing());
		assertNull(UserManager.sharedUserManager().findUserBySn(Long.parseLong(GW)));
	}

	@Test
	public void lanFoundDeviceComesPrefilled() throws Exception {
		Activity list = startToDeviceList();
		// The row lists the serial in groups of four digits, and the page gets it prefilled.
		row(list, "1000 0065 4321").findViewById(R.id.rel_list_defualt).performClick();
		Activity pad = open(next(list));
		// The spaces are dropped before comparing.
		assertEquals("100000654321", ((EditText) pad.findViewById(R.id.edit_adddevice_name)).getText().toString().replace(" ", ""));
		((EditText) pad.findViewById(R.id.edit_adddevice_pwd)).setText("123456");
		assertTrue("a password is all it needs", pad.findViewById(R.id.btn_adddevice_login).isEnabled());
		add(pad, "100000654321", "123456");
		// the default password: the page offers to change it
		assertTrue(texts(dialog().getWindow().getDecorView()).contains(s(R.string.eplug_modinfo_passwd_is_def)));
		// The negative button leads to the modify-info screen.
		click(dialog(), false);
		assertTrue(next(pad).getComponent().getClassName().endsWith(".EplugModInfoNewActivity"));
		assertNotNull(UserManager.sharedUserManager().findUserBySn(100000654321L));
	}

	// ---- change password

	@Test
	public void changeDevicePasswordThenTheNewOneLogsIn() throws Exception {
		Activity list = startToDeviceList();
		addDevice(GW, "gw2580");
		deviceMenu(list, "Hall gateway", R.string.v3_list_long_changpwd);
		Activity pcp = open(next(list));
		// A blank old password is refused before the new ones are compared.
		changePwd(pcp, " ", "gw1357", "gw1357");
		assertEquals(s(R.string.layout_change_oldpwd), toast());
		changePwd(pcp, "gw2580", "gw1357", "gw1358");
		assertEquals(s(R.string.info_changepwd_notsame), toast());
		changePwd(pcp, "gw2580", "gw1357", "gw1357");
		idle(500);
		assertEquals(s(R.string.sys_settings_pwd_ok), toast());
		assertTrue(pcp.isFinishing());

		// added again: the old password fails, the new one logs in
		UserManager.sharedUserManager().clean();
		Activity pad = addPage(list);
		add(pad, GW, "gw2580");
		assertEquals(s(R.string.sys_dev_err_pwd), toast());
		add(pad, GW, "gw1357");
		assertEquals(s(R.string.phone_adddevice_ok), toast());
	}

	// ---- about and help

	@Test
	public void aboutShowsTheVersionAndHelpTheGuide() throws Exception {
		Activity list = startToDeviceList();
		Activity about = open(moreMenu(list, R.string.more_menu_about));
		// this vendor has the local page: name and version, no web page
		assertNull(about.findViewById(R.id.web_about));
		// Name and version sit in one TextView, separated by a newline.
		assertTrue(screen(about), screen(about).contains("[" + s(R.string.app_name) + "\nV" + config().getLocalVersion() + "]"));

		Activity help = open(moreMenu(list, R.string.more_menu_help));
		assertEquals(HelpSelectEnActivity.class, help.getClass());
		click(help, R.id.rel_help_guide);
		Activity guide = open(next(help));
		// The guide loads the bundled HTML from the app's assets.
		assertEquals("file:///android_asset/readme/html/index.html",
				shadowOf((android.webkit.WebView) guide.findViewById(R.id.app_help_wv)).getLastLoadedUrl());
	}

	// ---- device upgrade

	@Test
	public void upgradeDownloadsTheFirmwareAndTheDeviceReportsItsNewVersion() throws Exception {
		// Stopped in the finally block even when an assertion fails.
		FirmwareServer firmware = new FirmwareServer();
		try {
			Activity list = startToDeviceList();
			addDevice(GW, "gw2580");
			// The device's update state is read only after this check has had time to run.
			idle(4000); // the app checks for an upgrade once the device is in
			int h = UserManager.sharedUserManager().findUserBySn(Long.parseLong(GW)).getMasterDeviceInfo().handle;
			DevStateInfo before = CLib.ClGetDevStateInfo(h);
			assertTrue(before.can_update);
			// From here on, the app's downloads go through the firmware server.
			firmware.useAsProxy();

			// the server does not have the file yet: the download fails, the upgrade stays offered
			deviceMenu(list, "Hall gateway", R.string.v3_dev_upgrate_desc);
			// With no file on the server the download fails with a toast, and the menu still
			// offers the upgrade.
			await(() -> ShadowToast.showedToast(s(R.string.htchp_firmware_update_fail)));

			// 50000 bytes are put at the release URL's path, so the second try can download them.
			firmware.put(before.release_url, new byte[50000]);
			deviceMenu(list, "Hall gateway", R.string.v3_dev_upgrate_desc);
			StringBuilder rows = new StringBuilder(); // what the list row shows meanwhile
			// Each poll appends the row's texts, so any progress shown along the way is kept.
			await(() -> rows.append(texts(row(list, "Hall gateway"))) != null && ShadowToast.showedToast(s(R.string.v3_upgrate_ok)));
			// The row must have shown the progress text with X set to 50 at some point.
			assertTrue(rows.toString(), rows.toString().contains(s(R.string.v3_upgrate_process).replace("X", "50")));
			// Exactly one request was served, for the release URL's path.
			assertEquals(Collections.singletonList(java.net.URI.create(before.release_url).getPath()), firmware.served());
			idle(10000); // the device restarts with the new firmware
			// After the restart the device reports the version that was offered as new.
			assertEquals(before.new_version, CLib.ClGetDevStateInfo(h).soft_version);
		} finally {
			firmware.stop();
		}
	}
}
