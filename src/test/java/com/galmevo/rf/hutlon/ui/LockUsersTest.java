/*
 * Drives the lock's user screens in Robolectric against the simulated gateway and lock, then
 * checks both what the screens show and what the lock's user records hold afterwards. Most tests
 * log in from the device list through usersTab, which stores the lock home intent and the slave
 * handle that user() later reads records through. Screens are chained by hand: forward pauses and
 * stops the shown controller before building the screen it started, and back ends the top one,
 * feeds its result below when one was asked for, and resumes the lower screen. rows, footer and
 * clickable read list rows and find buttons by their visible text.
 */
package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.galmevo.airplug.R;
import com.galmevo.cloud.PortraitServer;
import com.galmevo.rf.hutlon.baidufacelogin.FaceDetectActivity;
import com.ixnezo.clib.*;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.FileOutputStream;

/** The lock's users: list, details, binding and unbinding credentials, portraits, face-login password. */
@RunWith(RobolectricTestRunner.class)
public class LockUsersTest {
	/**
	 * Portrait store reached by the app over HTTP; tests read its stored files and its request
	 * log, and tearDown stops it.
	 */
	private PortraitServer portraits;
	/**
	 * Slave handle of the lock, set by usersTab; user() looks records up through it, so it only
	 * holds a real value after usersTab ran.
	 */
	private int handle;
	/**
	 * Lock home intent opened by the login; the rename test opens it again to reach the history
	 * tab.
	 */
	private Intent home;

	@Before
	public void setUp() throws Exception {
		// Runs first so each test starts from the app state reset() restores, before the server
		// and storage are set up.
		reset();
		portraits = new PortraitServer("YOUR_SHARED_SECRET");
		// The app's requests go through this server, which is how the portrait test can see the
		// GET for a stored file.
		portraits.useAsProxy();
		// Code that checks the external storage state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		portraits.stop();
	}

	@Test
	public void userListShowsUnnamedFirstThenNamedWithPortraitsAndOpensDetails() throws Exception {
		ActivityController<?> users = usersTab();
		// Section headers appear in the screen text but are not list children: child 0 is Password
		// 02, so child 3 is Admin and child 4 is Mom, the rows later tests open.
		String shown = "HutlonUserManageActivity: [Unnamed users] [Password 02] [Fingerprint 03] [Fingerprint 02]"
				+ " [Named users] [Admin] [Mom]";
		assertEquals(shown, screen(users.get()));
		ListView lv = (ListView) users.get().findViewById(R.id.user_manager_lv);
		ImageView adminIcon = (ImageView) lv.getChildAt(3).findViewById(R.id.user_manager_icon);
		// Admin shows a built-in icon, recognised by the resource id its drawable was made from.
		assertEquals(R.drawable.hutlon_user_icon1, shadowOf(adminIcon.getDrawable()).getCreatedFromResId());

		users.recreate(); // rotation: the rebuilt page keeps the lock's users, and a row still opens them
		assertEquals(shown, screen(users.get()));
		// Row 4 is Mom, so the opened details must show her name.
		Activity uda = details(users, 4).get();
		assertTrue(screen(uda), uda instanceof UserDetailsActivity && screen(uda).contains("[Mom]"));
	}

	@Test
	public void usersOfTheNewerLockShowTheirRole() throws Exception {
		Activity list = startToDeviceList();
		addDevice("100000123456", "gw2580");
		// the unbound lock joins the gateway, as the gateway screen binds it
		Slave lock = (Slave) UserManager.getObjBySn(300002000257L, false);
		// Zero means the join was accepted; idle then gives the lock time to appear in the list
		// under its serial suffix.
		assertEquals(0, CLib.ClRFGWJionAction(lock.dev_info.handle, lock.sn));
		idle(3000);
		clickable(list.getWindow().getDecorView(), "Door lock [0257]").performClick();
		// The users tab is built with this lock's type instead of the one usersTab passes; with it
		// the first password row carries the admin role string in full-width brackets.
		Activity users = controller(tab(next(list), 257)).get();
		assertTrue(screen(users), screen(users).contains("[Password 01（" + users.getString(R.string.htl_admin) + "）]"));
	}

	@Test
	public void detailsListTheUsersCredentialsAndSwitchTheDoorReminder() throws Exception {
		Activity uda = details(usersTab(), 4).get();
		// Mom, user index 2, holds Fingerprint 01 and Card 01 and no password.
		assertEquals("[Fingerprint 01]", rows(uda, R.id.user_detail_lv_finger));
		assertEquals("[Card 01]", rows(uda, R.id.user_detail_lv_card));
		assertEquals("", rows(uda, R.id.user_detail_lv_pwd));

		CheckBox remind = (CheckBox) uda.findViewById(R.id.checkbox_user_notify_openclosedoor);
		assertTrue(remind.isChecked());
		// The click sends the change; after the lock answers, user 2's record holds the reminder
		// flag set and a success toast shows.
		remind.performClick();
		idle(500);
		assertTrue(user(2).is_close_stat_reminder);
		assertEquals(uda.getString(R.string.opendoor_remind_change_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameRefusesEmptyAndTakenNamesThenShowsTheNewNameInTheListAndHistory() throws Exception {
		ActivityController<?> users = usersTab();
		ActivityController<?> details = details(users, 4);
		Activity uda = details.get();

		// A name of only spaces counts as empty.
		rename(uda, "  ");
		assertEquals(uda.getString(R.string.htl_user_name_empty), ShadowToast.getTextOfLatestToast());
		// Admin is another user's name, so the rename is refused, the dialog stays up for another
		// try, and the record keeps Mom.
		Dialog open = rename(uda, "Admin");
		assertEquals(uda.getString(R.string.htl_usname_exist), ShadowToast.getTextOfLatestToast());
		assertTrue("a taken name leaves the dialog open", open.isShowing());
		assertEquals("Mom", user(2).name);

		// rename() opens the dialog again; this time the lock takes the name and the record reads
		// Dad after idle.
		rename(uda, "Dad");
		idle(500);
		assertEquals("Dad", user(2).name);
		assertEquals(uda.getString(R.string.name_change_ok), ShadowToast.getTextOfLatestToast());

		uda.finish();
		// No request is passed, so the list gets no result and reloads on resume, showing the new
		// name last.
		back(details, null, users);
		assertTrue(screen(users.get()), screen(users.get()).endsWith("[Admin] [Dad]"));

		// and so does the history tab of the lock home, on the user's records
		Activity history = open(LockTest.tabIntent(open(home), 2));
		idle(1000);
		// Expected rows are LockHistoryTest's local records with every Mom replaced by Dad.
		assertEquals(LockHistoryTest.LOCAL.replace("Mom", "Dad"), LockHistoryTest.rows(history));
	}

	@Test
	public void builtInIconIsSetOnTheLockAndCancelKeepsTheOld() throws Exception {
		ActivityController<?> details = details(usersTab(), 4);
		ImageView icon = (ImageView) details.get().findViewById(R.id.user_detail_icon);

		ActivityController<?> chooser = chooseIcon(details);
		// Leaving the chooser with back must keep pic_id 2 and the icon2 drawable.
		chooser.get().onBackPressed();
		back(chooser, details);
		assertEquals(2, user(2).pic_id);
		assertEquals(R.drawable.hutlon_user_icon2, shadowOf(icon.getDrawable()).getCreatedFromResId());

		chooser = chooseIcon(details);
		GridView grid = (GridView) chooser.get().findViewById(R.id.gv_user_icon);
		// Position 5 picks built-in icon 5: pic_id becomes 5 and the drawable comes from icon5.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		back(chooser, details);
		idle(500);
		assertEquals(5, user(2).pic_id);
		assertEquals(R.drawable.hutlon_user_icon5, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void croppedPhotoBecomesThePortraitServedByThePortraitStore() throws Exception {
		ActivityController<?> users = usersTab();
		ActivityController<?> details = details(users, 4);
		Activity uda = details.get();

		uda.findViewById(R.id.user_detail_icon).performClick();
		// The icon opens a source dialog; its album entry starts a content picker for result.
		clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), uda.getString(R.string.album_icon)).performClick();
		// Kept so the picked photo is delivered as the answer to exactly that request.
		Intent album = shadowOf(uda).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, next(uda).getAction());
		// The picker answers with the file URI of the JPEG photo() writes; the details then start
		// the crop screen.
		shadowOf(uda).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
		ActivityController<?> crop = forward(details);
		assertTrue(crop.get() instanceof PhotoIconCutActivity);
		// Saving closes the crop screen, which hands the cropped image back to the details through
		// back().
		clickable(crop.get().getWindow().getDecorView(), uda.getString(R.string.common_save)).performClick();
		back(crop, details);

		// the lock takes the custom picture, the store keeps the photo, the details fetch it back
		String key = "hutlon/icon_v2/300001000049_2.png";
		// The details icon switches from a resource drawable to the fetched picture once the
		// download ends.
		waitForStoredPortrait((ImageView) uda.findViewById(R.id.user_detail_icon));
		assertNotNull(portraits.getFile(key));
		assertEquals(49, user(2).pic_id);
		// The request log shows the picture was fetched back from the store by that key.
		assertTrue(portraits.getRequests().toString().contains("GET /InternalApi/WujiaApp/DataStore/files/" + key));

		// and so does the list
		uda.finish();
		back(details, null, users);
		ListView lv = (ListView) users.get().findViewById(R.id.user_manager_lv);
		// Child 4 of the list is the same user, so its row must load the stored picture too.
		waitForStoredPortrait((ImageView) lv.getChildAt(4).findViewById(R.id.user_manager_icon));
	}

	@Test
	public void boundFingerprintsAreListedUnderTheUserAndUnbindingOneRemovesIt() throws Exception {
		ActivityController<?> details = details(usersTab(), 4);
		Activity uda = details.get();

		// The footer row of the fingerprint list opens a screen listing fingerprints not bound to
		// anyone.
		footer(uda, R.id.user_detail_lv_finger).performClick();
		ActivityController<?> add = forward(details);
		ListView lv = (ListView) add.get().findViewById(R.id.lv_add_edit_lock);
		assertEquals("[Fingerprint 02] [Fingerprint 03]", rows(add.get(), R.id.lv_add_edit_lock));
		// Both unbound fingerprints are picked before saving.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		clickable(add.get().getWindow().getDecorView(), uda.getString(R.string.common_save)).performClick();
		// The add screen closes itself after saving; with no request the details just reload on
		// resume.
		back(add, null, details);
		idle(500);
		assertEquals("[Fingerprint 01] [Fingerprint 02] [Fingerprint 03]", rows(uda, R.id.user_detail_lv_finger));

		footer(uda, R.id.user_detail_lv_finger).performClick();
		ActivityController<?> edit = forward(details);
		lv = (ListView) edit.get().findViewById(R.id.lv_add_edit_lock);
		// Row 0 is Fingerprint 01, the record this user already had.
		View own = lv.getChildAt(0).findViewById(R.id.btn_htl_item_delete);
		assertEquals("the user's own record has no delete", View.INVISIBLE, own.getVisibility());
		// Clicked anyway, the hidden delete only warns that a user cannot delete itself.
		own.performClick();
		assertEquals(uda.getString(R.string.htl_delete_self), ShadowToast.getTextOfLatestToast());

		// Deleting row 1, Fingerprint 02, asks for confirmation first; the positive button sends
		// the unbind.
		lv.getChildAt(1).findViewById(R.id.btn_htl_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_slid_dialog_positive).performClick();
		idle(1000);
		assertEquals("[Fingerprint 01] [Fingerprint 03]", rows(edit.get(), R.id.lv_add_edit_lock));
		assertEquals("sent once", uda.getString(R.string.htl_tip_unbind_success), ShadowToast.getTextOfLatestToast());
		assertEquals(4, user(4).pindex);

		edit.get().finish();
		back(edit, null, details);
		assertEquals("[Fingerprint 01] [Fingerprint 03]", rows(uda, R.id.user_detail_lv_finger));
	}

	@Test
	public void bindingIsRefusedWithoutANameOrPickOrOverTheLimit() throws Exception {
		ActivityController<?> users = usersTab();
		// Child 0 is Password 02, an unnamed record, so binding from it is refused with the
		// no-name toast.
		ActivityController<?> details = details(users, 0);
		footer(details.get(), R.id.user_detail_lv_finger).performClick();
		assertEquals(details.get().getString(R.string.htl_user_edit_no_name), ShadowToast.getTextOfLatestToast());
		details.get().finish();
		back(details, null, users);

		// Admin has its own password already: one is the limit
		details = details(users, 3);
		footer(details.get(), R.id.user_detail_lv_pwd).performClick();
		Activity add = forward(details).get();
		ListView lv = (ListView) add.findViewById(R.id.lv_add_edit_lock);
		// Only Password 02 is offered for binding.
		assertEquals("[Password 02]", rows(add, R.id.lv_add_edit_lock));
		View decor = add.getWindow().getDecorView();
		String save = add.getString(R.string.common_save);

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// A second click on the same row unpicks it; with nothing picked the Save button is not
		// visible, so clickable finds none.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		assertNull("nothing picked, nothing to save", clickable(decor, save));

		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Picked again and saved, the bind fails with a dialog and the screen stays open, since
		// Admin already has the one password allowed.
		clickable(decor, save).performClick();
		assertEquals(add.getString(R.string.htl_add_fail_hint), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.custom_slid_dialog_msg)).getText().toString());
		assertFalse(add.isFinishing());
		idle(500);
		assertEquals(6, user(6).pindex);
	}

	@Test
	public void faceLoginPasswordRefusesTheSimpleAndEmptyThenGoesToFaceRegistration() throws Exception {
		startRequestedService();
		Activity fpa = Robolectric.buildActivity(FacePwdSignInActivity.class).setup().get();
		EditText pwd = (EditText) fpa.findViewById(R.id.facepwd_ed);
		View ok = fpa.findViewById(R.id.facepwd_btn);

		// A too simple password is refused with a toast.
		pwd.setText("123456");
		ok.performClick();
		assertEquals(fpa.getString(R.string.info_changepwd_too_simple), ShadowToast.getTextOfLatestToast());
		pwd.setText("");
		ok.performClick();
		// An empty password starts nothing.
		assertNull(next(fpa));

		// The trailing space is dropped before the password is stored in Config, and face
		// detection starts next.
		pwd.setText("4711 ");
		ok.performClick();
		assertEquals("4711", Config.getInstance().getuserPass());
		assertEquals(FaceDetectActivity.class.getName(), next(fpa).getComponent().getClassName());
	}

	/** The users tab of the lock home, after the admin login from the device list. */
	private ActivityController<?> usersTab() throws Exception {
		Activity list = startToDeviceList();
		addDevice("100000123456", "gw2580");
		clickable(list.getWindow().getDecorView(), "Front door").performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		login.findViewById(R.id.custom_slid_dialog_positive).performClick();
		idle(1000);
		// The login starts the lock home; its handle extra identifies the lock for user().
		home = next(list);
		handle = home.getIntExtra("handle", 0);
		// Opens the users tab directly, as the home's tab page would, with the type of the lock
		// used here.
		return controller(tab(home, 49));
	}

	/** The home's users tab gets the home's extras and the lock's type (HutlonTabActivity.initPage). */
	private static Intent tab(Intent home, int devType) {
		assertEquals(HutlonTabActivity.class.getName(), home.getComponent().getClassName());
		// Copying the home intent keeps its extras, handle included; only the target class and
		// devType change.
		return new Intent(home).setClassName(home.getComponent().getPackageName(), HutlonUserManageActivity.class.getName())
				.putExtra("devType", devType);
	}

	/**
	 * Clicks a list child and opens the details screen it starts; row counts list children, which
	 * leave out section headers.
	 */
	private static ActivityController<?> details(ActivityController<?> users, int row) throws Exception {
		ListView lv = (ListView) users.get().findViewById(R.id.user_manager_lv);
		lv.performItemClick(lv.getChildAt(row), row, row);
		return forward(users);
	}

	/**
	 * Opens the rename dialog, enters the name and confirms; the dialog is returned so a caller
	 * can check it is still showing.
	 */
	private static Dialog rename(Activity uda, String name) {
		uda.findViewById(R.id.user_detail_name).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.custom_slid_dialog_edit)).setText(name);
		d.findViewById(R.id.custom_slid_dialog_positive).performClick();
		return d;
	}

	/**
	 * Opens the built-in icon chooser through the source dialog of the details icon.
	 */
	private static ActivityController<?> chooseIcon(ActivityController<?> details) throws Exception {
		Activity uda = details.get();
		uda.findViewById(R.id.user_detail_icon).performClick();
		clickable(ShadowDialog.getLatestDialog().getWindow().getDecorView(), uda.getString(R.string.system_icon)).performClick();
		return forward(details);
	}

	/**
	 * Writes a 400x300 JPEG into the cache directory for the album picker to return.
	 */
	private static File photo() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Fetches the slave again on each call, so the record reflects the lock's latest state; null
	 * when no record has that index.
	 */
	private HtlUserManageStat user(int index) {
		Slave s = MyUtils.getSlaveBySlaveHandle(handle, false);
		for (HtlUserManageStat u : ((HtlLockInfo) s.rfdev.dev_priv_data).user_manage) {
			if (u.index == index) return u;
		}
		return null;
	}

	/**
	 * Builds and sets up the activity named by the intent's component, giving it that intent.
	 */
	static ActivityController<?> controller(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Opens the screen that the shown one started; the shown one goes to the back. */
	private static ActivityController<?> forward(ActivityController<?> shown) throws Exception {
		Intent intent = next(shown.get());
		assertNotNull("a screen was opened", intent);
		// The shown screen is paused and stopped before the new one is built, as when a screen
		// goes to the back.
		shown.pause().stop();
		return controller(intent);
	}

	/** The top screen has closed; the one below gets its result (when it asked for one) and comes back. */
	private static void back(ActivityController<?> top, ActivityController<?> below) {
		// The request is the one the lower screen started for result, so the result is matched to
		// it.
		back(top, shadowOf(below.get()).getNextStartedActivityForResult().intent, below);
	}

	/**
	 * Stops the top screen, restarts the one below and delivers the result before resuming it, so
	 * onActivityResult runs ahead of onResume as Android orders it.
	 */
	private static void back(ActivityController<?> top, Intent request, ActivityController<?> below) {
		assertTrue("the screen closed", top.get().isFinishing());
		top.pause().stop();
		below.restart();
		if (request != null) {
			shadowOf(below.get()).receiveResult(request, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
		}
		below.resume();
		idle(100);
	}

	/** Waits until an image view shows a picture from the network, not a built-in one. */
	private static void waitForStoredPortrait(ImageView v) throws InterruptedException {
		// Resource id -1 marks a drawable not made from a resource; up to 100 rounds of 50 ms
		// sleep plus 50 ms idle, about 5 s of real time, before the final assert.
		for (int i = 0; i < 100 && shadowOf(v.getDrawable()).getCreatedFromResId() != -1; i++) {
			Thread.sleep(50);
			idle(50);
		}
		assertEquals(-1, shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	/**
	 * Joins the first leaf text of each row as "[a] [b]"; an empty list gives an empty string.
	 */
	private static String rows(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		StringBuilder out = new StringBuilder();
		// Footers are counted by the adapter and sit at the end, so they are left out.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			while (row instanceof ViewGroup) row = ((ViewGroup) row).getChildAt(0);
			out.append(i > 0 ? " [" : "[").append(((TextView) row).getText()).append("]");
		}
		return out.toString();
	}

	/**
	 * Takes the last adapter position as the list's footer, the entry that starts binding.
	 */
	private static View footer(Activity a, int listId) {
		ListView lv = (ListView) a.findViewById(listId);
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/**
	 * Depth-first search for a visible TextView whose text equals the given text; hidden subtrees
	 * are skipped and null means none was found.
	 */
	private static View clickable(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = clickable(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
