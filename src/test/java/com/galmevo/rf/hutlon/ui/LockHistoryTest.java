/*
 * Drives the lock's history tab under Robolectric against a LockHistoryServer that is started
 * before each test and stopped after it, and checks the rows the tab lists. Each test reaches the
 * tab through LockTest's openLockHome and tabIntent with index 2, waits with idle or settle, and
 * reads the list through rows, which joins each row's name in brackets. setUp clears two static
 * singleton fields so that state they held in an earlier test does not carry over. The tests cover
 * the category, name and date filters, records fetched from the server when the page is left, the
 * path from an alarm notification, and history files written before the page opens.
 */
package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static com.galmevo.rf.hutlon.ui.LockTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;
import com.galmevo.cloud.LockHistoryServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The lock's history tab: records from the lock, filters, older records from the history server. */
@RunWith(RobolectricTestRunner.class)
public class LockHistoryTest {
	/**
	 * The serial of the Front door lock that openLockHome opens; server records and the per-lock
	 * history file name are keyed by it.
	 */
	static final long SN = 300001000049L;
	/**
	 * The five rows the lock's own records give, top down, with no filter; other tests append the
	 * extra rows they expect to this.
	 */
	static final String LOCAL = "[Low battery alarm][MomCard 01 opened the door][Wrong password alarm]"
			+ "[MomFingerprint 01 opened the door][AdminPassword 01 opened the door]";

	LockHistoryServer server = new LockHistoryServer();

	@Before
	public void setUp() throws Exception {
		reset();
		// the history server is asked once per lock and process, and the old history read once
		for (Class<?> c : new Class<?>[] {HutlonHttpHistoryManager.class, HistoryTransferHelper.class}) {
			// The two classes name their static instance field differently; both are set to null
			// with a null target, which reflection allows because the fields are static.
			Field f = c.getDeclaredField(c == HistoryTransferHelper.class ? "INSTANCE" : "_instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Started after the reset so the server is up before any screen opens and asks it.
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The names on the history rows, top down. */
	static String rows(Activity history) {
		ListView lv = (ListView) history.findViewById(R.id.lv_history);
		StringBuilder out = new StringBuilder();
		// getView with a null convertView builds a fresh row for each position, so the name read
		// reflects the adapter's current data rather than a recycled view.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.append("[").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.opendoor_name)).getText()).append("]");
		}
		return out.toString();
	}

	/** Lets work on other threads (filters, the server's answers) finish and post back. */
	static void settle() throws InterruptedException {
		// Ten rounds of a real 30 ms sleep, giving threads outside the main looper time to run,
		// each followed by idle(100); about 300 ms of wall time in all.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			idle(100);
		}
	}

	static void leave(Activity a) {
		// Pause and stop without destroy, as when another screen covers the tab; the tests rely on
		// this step to save the records and to start the server request.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
	}

	static void pickCategory(Activity history, int item) throws Exception {
		history.findViewById(R.id.history_opendoor_category).performClick();
		// Items are picked by position: the tests use 0 for all records, 2 for all unlocks and 3
		// for fingerprint unlocks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	static void name(Activity history, String name) throws Exception {
		((EditText) history.findViewById(R.id.history_opendoor_name_et)).setText(name);
		// settle follows so that a filter run off the main thread has time to post its rows before
		// they are read.
		settle();
	}

	@Test
	public void historyShowsTheLocksRecordsWithUserNamesAndFiltersNarrowThem() throws Exception {
		// LockUsersTest.controller keeps the ActivityController, so the same page can be recreated
		// at the end of the test.
		ActivityController<?> page = LockUsersTest.controller(tabIntent(openLockHome(), 2));
		Activity history = page.get();
		idle(1000);
		assertEquals(LOCAL, rows(history));
		pickCategory(history, 3); // fingerprint unlocks
		assertEquals("[MomFingerprint 01 opened the door]", rows(history));
		// Category 2 with the name Mom keeps the card and fingerprint unlocks, whose names start
		// with Mom, and drops the password unlock and both alarms.
		pickCategory(history, 2); // all unlocks
		name(history, "Mom");
		assertEquals("[MomCard 01 opened the door][MomFingerprint 01 opened the door]", rows(history));

		history.findViewById(R.id.history_opendoor_date).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		// Fourteen days back; the date text is checked in yyyy-MM-dd form in the default locale,
		// and of the Mom unlocks only the card unlock passes this date.
		day.add(Calendar.DATE, -14);
		((DatePicker) find(dates.getWindow().getDecorView(), v -> v instanceof DatePicker))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()),
				text(history, R.id.history_opendoor_date_tv));
		assertEquals("[MomCard 01 opened the door]", rows(history));
		pickCategory(history, 0); // all
		// A name of only spaces filters nothing: with category 0 and the date still set, the rows
		// are the card unlock and the wrong password alarm.
		name(history, "  ");
		assertEquals("[MomCard 01 opened the door][Wrong password alarm]", rows(history));

		history.findViewById(R.id.history_opendoor_date).performClick();
		// The date dialog's neutral button clears the date, which brings back all five rows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(LOCAL, rows(history));

		page.recreate(); // rotation: the rebuilt page shows the records, with no empty list left over them
		settle();
		assertEquals(LOCAL, rows(page.get()));
	}

	@Test
	public void olderRecordsFromTheHistoryServerAppearAfterTheLocalOnes() throws Exception {
		// Times are in seconds: the three records of SN are 20, 18 and 16 days old with indexes 38
		// to 40, and a record of another lock is added to show that only SN's records are listed.
		int day = 24 * 3600, now = (int) (System.currentTimeMillis() / 1000);
		server.add(new LockHistoryServer.Record(SN, 38, now - 20 * day, 20, 0x1001));
		server.add(new LockHistoryServer.Record(SN, 39, now - 18 * day, 9, 0));
		server.add(new LockHistoryServer.Record(SN, 40, now - 16 * day, 20, 0x2001));
		server.add(new LockHistoryServer.Record(300002000257L, 7, now - 16 * day, 9, 0));
		Activity home = openLockHome();
		Activity history = open(tabIntent(home, 2));
		idle(1000);
		leave(history); // keeps the records and asks the server for older ones
		// Waits up to 100 settle rounds for a second request, the one that carries the range; the
		// first request is not checked.
		for (int i = 0; i < 100 && server.requests().size() < 2; i++) settle();
		settle();
		// replaceFirst strips a leading sn= so the expected value can start with the serial; the
		// query asks for indexes 38 through 40 with act=2.
		assertEquals(SN + "&from=38&to=40&act=2", server.requests().get(1).replaceFirst("^sn=", ""));
		Activity again = open(tabIntent(home, 2));
		settle();
		// The server's three records follow the five local rows in index order, 38 to 40, and the
		// other lock's record is absent.
		assertEquals(LOCAL + "[AdminPassword 01 opened the door][Prying alarm][MomFingerprint 01 opened the door]", rows(again));
	}

	@Test
	public void historyOpenedFromAnAlarmNotificationGoesBackToTheList() throws Exception {
		Activity home = openLockHome();
		// Drains the intents the home has already started, so the next one read is the one the
		// notification broadcast starts.
		while (next(home) != null) { }
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galmevo.ClibService.Notify.remote")
				.putExtra(CLibService.NOTIFICATION_SN, SN));
		idle(500);
		Intent shown = next(home);
		Activity history = open(shown);
		idle(1000);
		assertTrue(screen(history), screen(history).contains("[Front door]"));
		assertEquals(LOCAL, rows(history));
		// Back from a history opened this way starts the device list with the same handle and
		// finishes the history page.
		history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent list = next(history);
		assertEquals(WujiaListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(shown.getIntExtra("handle", 0), list.getIntExtra("handle", -1));
		assertTrue(history.isFinishing());
	}

	@Test
	public void historyOfTheOldFormatIsTakenOverOnce() throws Exception {
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		long at = System.currentTimeMillis() / 1000 - 30 * 24 * 3600;
		// An old-format file holding one record of SN, thirty days old, with the serial listed
		// under door_history_type_info and used as the key of its record array.
		Files.write(new File(files, "local_door_history_json").toPath(), ("{\"door_history_type_info\":[{\"dev_sn\":" + SN + "}],\"" + SN
				+ "\":[{\"last_time\":" + at + ",\"info_type\":2,\"value\":false,\"extra_type\":0,\"extra_value\":0}]}").getBytes("UTF-8"));

		Activity home = openLockHome();
		Activity history = open(tabIntent(home, 2));
		idle(1000);
		// The old record shows as a sixth row after the lock's own.
		assertEquals(LOCAL + "[Prying alarm]", rows(history));
		leave(history);
		// Leaving writes the per-lock file history_set/his_SN in the new format, with a historys
		// array.
		String saved = new String(Files.readAllBytes(new File(files, "history_set/his_" + SN).toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"historys\":["));
		Activity again = open(tabIntent(home, 2));
		idle(1000);
		// Opening again still shows the old record once, not twice, after the old file was taken
		// over.
		assertEquals(LOCAL + "[Prying alarm]", rows(again));
	}

	@Test
	public void aLockThatNumberedItsRecordsAnewIsReadFromTheStart() throws Exception {
		File kept = new File(RuntimeEnvironment.getApplication().getFilesDir(), "history_set/his_" + SN);
		kept.getParentFile().mkdirs();
		// A kept file says the last index read was 99, while the lock's own records give a lower
		// last index.
		Files.write(kept.toPath(), ("{\"sn\":" + SN + ",\"lastIndex\":99,\"historys\":[]}").getBytes("UTF-8"));
		Activity history = open(tabIntent(openLockHome(), 2));
		idle(1000);
		assertEquals(LOCAL, rows(history));
		leave(history);
		// After leaving, the saved lastIndex is rewritten to 45 rather than kept at 99.
		assertTrue(new String(Files.readAllBytes(kept.toPath()), "UTF-8").contains("\"lastIndex\":45"));
	}
}
