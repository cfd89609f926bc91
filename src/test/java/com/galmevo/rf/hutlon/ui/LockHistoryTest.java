package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;
import com.galmevo.airplug.WujiaListActivity;
import com.galmevo.common.HistoryTransferHelper;
import com.galmevo.stub.LockHistoryServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** The lock's history tab: records from the lock, filters, and older records from the history server. */
@RunWith(RobolectricTestRunner.class)
public class LockHistoryTest {

	@Before
	public void setUp() {
		reset();
	}

	static Activity openHistory() throws Exception {
		Activity history = open(LockTest.tabIntent(LockTest.openLockHome(), 2));
		idle(1000);
		return history;
	}

	/** The names shown on the history rows, top down. */
	static String rows(Activity history) {
		ListView lv = (ListView) history.findViewById(R.id.lv_history);
		ListAdapter a = lv.getAdapter();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			out.append("[").append(((TextView) row.findViewById(R.id.opendoor_name)).getText()).append("]");
		}
		return out.toString();
	}

	static final long LOCK_SN = 300001000049L;

	/** Lets work on other threads (filters, the history server's answers) finish and post back. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			idle(100);
		}
	}

	@Test
	public void historyShowsTheLocksRecordsWithUserNames() throws Exception {
		Activity history = openHistory();
		assertEquals("[Low battery alarm][MomCard 01 opened the door][Wrong password alarm]"
				+ "[MomFingerprint 01 opened the door][AdminPassword 01 opened the door]", rows(history));
	}

	@Test
	public void olderRecordsFromTheHistoryServerAppearAfterTheLocalOnes() throws Exception {
		LockHistoryServer server = new LockHistoryServer();
		int day = 24 * 3600, now = (int) (System.currentTimeMillis() / 1000);
		server.add(new LockHistoryServer.Record(LOCK_SN, 38, now - 20 * day, 20, 0x1001));
		server.add(new LockHistoryServer.Record(LOCK_SN, 39, now - 18 * day, 9, 0));
		server.add(new LockHistoryServer.Record(LOCK_SN, 40, now - 16 * day, 20, 0x2001));
		server.add(new LockHistoryServer.Record(300002000257L, 7, now - 16 * day, 9, 0));
		server.start();
		try {
			Activity home = LockTest.openLockHome();
			Activity history = open(LockTest.tabIntent(home, 2));
			idle(1000);
			// leaving the page keeps its records and asks the server for older ones
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(history);
			InstrumentationRegistry.getInstrumentation().callActivityOnStop(history);
			for (int i = 0; i < 100 && server.requests().size() < 2; i++) settle();
			settle();
			Activity again = open(LockTest.tabIntent(home, 2));
			settle();
			assertEquals("[Low battery alarm][MomCard 01 opened the door][Wrong password alarm]"
					+ "[MomFingerprint 01 opened the door][AdminPassword 01 opened the door]"
					+ "[AdminPassword 01 opened the door][Prying alarm][MomFingerprint 01 opened the door]", rows(again));
		} finally {
			server.stop();
		}
	}

	static View findByClass(View v, Class<?> cls) {
		if (cls.isInstance(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findByClass(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) return f;
			}
		}
		return null;
	}

	static void pickCategory(Activity history, int item) throws Exception {
		history.findViewById(R.id.history_opendoor_category).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		settle();
	}

	@Test
	public void filtersByDateCategoryAndNameNarrowTheRecords() throws Exception {
		Activity history = openHistory();
		String all = rows(history);
		// category: fingerprint unlocks
		pickCategory(history, 3);
		assertEquals("[MomFingerprint 01 opened the door]", rows(history));
		// all unlocks, by the name typed
		pickCategory(history, 2);
		((EditText) history.findViewById(R.id.history_opendoor_name_et)).setText("Mom");
		settle();
		assertEquals("[MomCard 01 opened the door][MomFingerprint 01 opened the door]", rows(history));
		// and the day picked
		history.findViewById(R.id.history_opendoor_date).performClick();
		AlertDialog dates = ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -14);
		((DatePicker) findByClass(dates.getWindow().getDecorView(), DatePicker.class))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day.getTime()),
				((TextView) history.findViewById(R.id.history_opendoor_date_tv)).getText().toString());
		assertEquals("[MomCard 01 opened the door]", rows(history));
		// all categories, no name: that day's unlock and alarm
		pickCategory(history, 0);
		((EditText) history.findViewById(R.id.history_opendoor_name_et)).setText("  ");
		settle();
		assertEquals("[MomCard 01 opened the door][Wrong password alarm]", rows(history));
		// the date cleared: everything again
		history.findViewById(R.id.history_opendoor_date).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		assertEquals(all, rows(history));

		// the alarm view hides the filter bar; the unlock view shows it again
		history.findViewById(R.id.history_warming_rl).performClick();
		assertEquals(View.GONE, history.findViewById(R.id.ll_filter_bar).getVisibility());
		history.findViewById(R.id.history_opendoor_rl).performClick();
		assertEquals(View.VISIBLE, history.findViewById(R.id.ll_filter_bar).getVisibility());
	}

	@Test
	public void historyOpenedFromAnAlarmNotificationGoesBackToTheList() throws Exception {
		Activity home = LockTest.openLockHome();
		while (next(home) != null) { }
		// the user taps the lock's alarm notification
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galmevo.ClibService.Notify.remote")
				.putExtra(CLibService.NOTIFICATION_SN, LOCK_SN));
		idle(500);
		Intent shown = next(home);
		assertEquals(HutlonHistoryActivity.class.getName(), shown.getComponent().getClassName());
		Activity history = open(shown);
		idle(1000);
		assertTrue(screen(history), screen(history).contains("[Front door]"));
		assertTrue(rows(history).startsWith("[Low battery alarm]"));

		history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent list = next(history);
		assertEquals(WujiaListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(shown.getIntExtra("handle", 0), list.getIntExtra("handle", -1));
		assertTrue(history.isFinishing());
	}

	@Test
	public void historyOfTheOldFormatIsTakenOverOnce() throws Exception {
		int now = (int) (System.currentTimeMillis() / 1000);
		File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "local_door_history_json");
		FileOutputStream out = new FileOutputStream(old);
		out.write(("{\"door_history_type_info\":[{\"dev_sn\":" + LOCK_SN + "}],\"" + LOCK_SN + "\":[{\"last_time\":"
				+ (now - 30 * 24 * 3600) + ",\"info_type\":2,\"value\":false,\"extra_type\":0,\"extra_value\":0}]}").getBytes("UTF-8"));
		out.close();
		// the helper reads the old file once per process; earlier tests of this run may have made it
		Field instance = HistoryTransferHelper.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);

		Activity home = LockTest.openLockHome();
		Activity history = open(LockTest.tabIntent(home, 2));
		idle(1000);
		assertTrue(rows(history), rows(history).endsWith("[AdminPassword 01 opened the door][Prying alarm]"));
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(history);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(history);
		// kept in the new store, under its "historys" key, and not taken over a second time
		String saved = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"history_set/his_" + LOCK_SN).toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"historys\":["));
		Activity again = open(LockTest.tabIntent(home, 2));
		idle(1000);
		assertEquals(rows(history), rows(again));
	}
}
