package com.galmevo.rf.hutlon.ui;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.stub.LockHistoryServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
