/*
 * Exercises the SDK data classes on the simulated hall gateway the way app code calls them. setUp
 * edits the stub home JSON to give the gateway a meter, period timers, two RF lamps sharing a
 * remote entry and a group, points the clib.home property at the edited copy, then resets the app
 * and adds the gateway. Tests act through the type APIs or CLib calls, idle so the simulated
 * devices answer, and re-read state through gw() to see the result. Notifications for lock alarms
 * and gateway faults, and the caller prefix of Log lines, are checked the same way.
 */
package com.ixnezo.clib;

import static com.galmevo.oem.hutlon.AppRun.addDevice;
import static com.galmevo.oem.hutlon.AppRun.idle;
import static com.galmevo.oem.hutlon.AppRun.reset;
import static com.galmevo.oem.hutlon.AppRun.startRequestedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.galmevo.airplug.R;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The SDK data model as its callers use it, on the simulated hall gateway: timers, electricity,
 * RF lamps and groups, alarm notifications, logging.
 */
@RunWith(RobolectricTestRunner.class)
public class DataModelTest {
	/**
	 * The gateway serial doubles as the user name gw() looks it up by.
	 */
	private static final String GW_SN = "100000123456";
	private static final long LOCK_SN = 300001000049L;
	/**
	 * Serials of the two lamps added by setUp.
	 */
	private static final long LAMP1_SN = 300003000034L, LAMP2_SN = 300004000034L;

	/**
	 * Application context for strings and the notification manager.
	 */
	private Context ctx;

	/** The home of the data file, its gateway with a meter, period timers, two lamps and a group. */
	@Before
	public void setUp() throws Exception {
		// Starts from the stub home file and changes only its first device, the gateway.
		JSONObject home = new JSONObject(new String(Files.readAllBytes(new File("stubs/clib-home.json").toPath()), StandardCharsets.UTF_8));
		JSONObject gw = home.getJSONArray("devices").getJSONObject(0);
		// Turns on period timers, so the gateway's timer API hands out period timers.
		gw.put("period_timer", true);
		gw.put("elec", new JSONObject("{power_mw: 35200, total: 12345, period: 230, last_on: 12,"
				+ " month_peak: [10, 20, 30], month_valley: [1, 2, 3], month_normal: [5, 6, 7]}"));
		gw.put("groups", new JSONArray("[{id: 1, type: 1, name: 'Lights', sns: [" + LAMP1_SN + ", " + LAMP2_SN + "]}]"));
		// Both lamps get the same remote entry; the lamp test relies on a setting sent by key
		// reaching both.
		String remote = "remotes: [{id: 7, key: 5}]";
		gw.getJSONArray("slaves").put(new JSONObject("{sn: " + LAMP1_SN + ", ext_type: 34, name: 'Lamp 1', light: {power: true, l: 80, " + remote + "}}"));
		gw.getJSONArray("slaves").put(new JSONObject("{sn: " + LAMP2_SN + ", ext_type: 34, name: 'Lamp 2', light: {power: true, l: 80, " + remote + "}}"));
		// The edited home goes to a temp file removed at JVM exit, and clib.home is set to it
		// before reset runs.
		File f = File.createTempFile("clib-home", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), home.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("clib.home", f.getPath());
		reset();
		ctx = RuntimeEnvironment.getApplication();
		startRequestedService();
		addDevice(GW_SN, "gw2580");
	}

	@After
	public void tearDown() {
		// Drops the edited home before resetting.
		System.clearProperty("clib.home");
		reset();
	}

	/** the gateway as the app holds it after the last event */
	private static DevInfo gw() {
		return UserManager.sharedUserManager().findUserByName(GW_SN).getMasterDeviceInfo();
	}

	/**
	 * Type handler of the device, the source of its timer and electricity APIs.
	 */
	private static WuDev type(DevInfo dev) {
		return ShareData.getDevTypeCallback().getDevTypeClass(dev);
	}

	@Test
	public void timersAreListedMadeSetDeletedAndTellTheNextAction() {
		DevInfo dev = gw();
		TimerApi timers = type(dev).getTimerApi(dev);
		assertNotNull(timers);
		assertEquals(0, timers.getTimers().length);

		// a period timer made as the device's type asks, set, changed, then deleted
		UdpPeriodTimer t = (UdpPeriodTimer) timers.generateTimer();
		// A plain period timer can be generated as well on a period-timer device.
		assertNotNull(timers.generatePeriodTimer());
		t.enable = true;
		t.onoff = true;
		// 0x7f sets the seven low bits of week.
		t.week = 0x7f;
		t.hour = 7;
		t.minute = 30;
		t.duration = 90;
		assertEquals(0, t.modify(dev.handle));
		idle(100);
		PeriodTimer[] list = type(gw()).getTimerApi(gw()).getPeriodTimers();
		assertEquals(1, list.length);
		assertEquals("07:30", String.format("%02d:%02d", list[0].hour, list[0].minute));
		// 90 minutes from 07:30 ends at 09:00, so the off hour is 9.
		assertEquals(9, list[0].getOffHour());
		assertTrue(gw().com_udp_info.timer_info.on_effect);
		assertEquals("a gateway has no power state to time", "", gw().com_udp_info.getTimerNextAction(ctx, gw()));

		list[0].hour = 8;
		// Editing an entry of the returned array and calling modify changes that timer, so the
		// list still holds one entry.
		assertEquals(0, list[0].modify(dev.handle));
		idle(100);
		list = gw().com_udp_info.getPeriodTimers();
		assertEquals(1, list.length);
		assertEquals(8, list[0].hour);
		assertEquals(0, timers.refreshTimer(dev.handle));
		assertEquals(0, list[0].del(dev.handle));
		idle(100);
		assertEquals(0, gw().com_udp_info.getPeriodTimers().length);
		assertNotEquals("a deleted timer is gone", 0, list[0].del(dev.handle));

		// a plain on timer two hours from now: the next action names its time
		Calendar at = Calendar.getInstance();
		// Calendar carries past midnight, so hour and minute stay valid near the end of the day.
		at.add(Calendar.HOUR_OF_DAY, 2);
		CommTimer on = new CommTimer(CommTimer.TYPE_ON);
		on.type = CommTimer.TYPE_ON;
		// Stored as bytes; the next-action text is matched against their two-digit form.
		on.hour = (byte) at.get(Calendar.HOUR_OF_DAY);
		on.min = (byte) at.get(Calendar.MINUTE);
		assertEquals(0, CommUdpInfo.ClCommTimerSet(dev.handle, on));
		idle(100);
		CommTimerInfo ti = gw().com_udp_info.comm_timer;
		assertEquals(1, ti.getTimerList().size());
		String next = ti.getTimerNextAction(ctx, false);
		assertTrue(next, next.contains(String.format("%02d:%02d", on.hour, on.min)));
		assertTrue(next, next.endsWith(ctx.getString(R.string.state_on)));
		// With no off timer, the off query returns four spaces.
		assertEquals("no off timer", "    ", ti.getTimerNextAction(ctx, true));
		// Deletes by the id the gateway assigned, taken from the timer array.
		assertEquals(0, CommUdpInfo.ClCommTimerDel(dev.handle, ti.timer[0].id));
		idle(100);
		assertEquals(0, gw().com_udp_info.comm_timer.timer.length);
	}

	@Test
	public void electricityIsReadSetRefreshedAndCleared() {
		DevInfo dev = gw();
		ElecApi elec = type(dev).getElecApi(dev);
		assertNotNull(elec);
		assertEquals(35200, elec.getCurPower());
		assertEquals(12345, elec.getTotalElec().elec);
		assertEquals(230, elec.getPeriodElec().elec);
		assertEquals(12, elec.getLastOnElec().elec);
		// From the setUp arrays, the first argument 1 reads month_peak, 2 month_valley and 0
		// month_normal, and the second picks the entry: (1,1) is 20, (2,2) is 3, (0,0) is 5.
		assertEquals(20, elec.getElecValueByMonth(1, 1));
		assertEquals(3, elec.getElecValueByMonth(2, 2));
		assertEquals(5, elec.getElecValueByMonth(0, 0));

		// Times are in minutes of the day: 8 * 60 = 480 is 08:00, and 22 * 60 = 1320 is 22:00.
		assertEquals(0, elec.setPeakTime(dev.handle, 8 * 60, 4 * 60));
		assertEquals(0, elec.setValleyTime(dev.handle, 22 * 60, 8 * 60));
		assertEquals(0, elec.setPeakPrice(dev.handle, 98));
		assertEquals(0, elec.setValleyPrice(dev.handle, 35));
		assertEquals(0, elec.setFlatPrice(dev.handle, 60));
		// 24 * 60 = 1440 is one past the last minute of the day, so the call is refused.
		assertEquals("a period must start within the day", CLib.RS_INVALID_PARAM, elec.setPeakTime(dev.handle, 24 * 60, 10));
		// The refreshed settings are read from a fresh gw() after idle.
		assertEquals(0, elec.refreshElecInfo(dev.handle));
		idle(100);
		ElecStatInfo st = type(gw()).getElecApi(gw()).getElecStatInfo();
		assertEquals(480, st.peak_time.begin_minute);
		assertEquals(240, st.peak_time.last_minute);
		assertEquals(1320, st.valley_time.begin_minute);
		assertEquals(480, st.valley_time.last_minute);
		assertEquals(98, st.peak_price);
		assertEquals(35, st.valley_price);
		assertEquals(60, st.flat_price);

		// 0 restarts the period counter only; 1 clears every figure
		assertEquals(0, elec.clearElecInfo(dev.handle, 0));
		idle(100);
		// com_udp_info serves as the ElecApi, re-read from the gateway after each clear.
		elec = gw().com_udp_info;
		assertEquals(0, elec.getPeriodElec().elec);
		assertEquals(12345, elec.getTotalElec().elec);
		assertEquals(0, elec.clearElecInfo(dev.handle, 1));
		idle(100);
		elec = gw().com_udp_info;
		assertEquals(0, elec.getTotalElec().elec);
		assertEquals(0, elec.getElecValueByMonth(1, 1));
		// 2 is neither of the two clear modes, so it is refused.
		assertEquals(CLib.RS_INVALID_PARAM, elec.clearElecInfo(dev.handle, 2));
	}

	@Test
	public void lampsAreSwitchedAloneOrByTheirRemoteKeyAndGroupsAreQueried() {
		DevInfo dev = gw();
		Slave lamp1 = (Slave) dev.findObjBySn(LAMP1_SN);
		RFLightState state = RFLightState.getRFLightStateBySlave(lamp1);
		assertNotNull(state);
		state.power = false;
		// Turning lamp 1 off leaves lamp 2 on: a plain set reaches only the given lamp.
		assertEquals(0, state.setLightState(lamp1.handle));
		idle(100);
		assertEquals(false, RFLightState.getRFLightStateBySlave(CLib.ClGetSlaveInfo(lamp1.handle)).power);
		assertEquals(true, RFLightState.getRFLightStateBySlave(CLib.ClGetSlaveInfo(gw().findObjBySn(LAMP2_SN).handle)).power);

		// the lamp's advance key drives both lamps that learnt it
		state = RFLightState.getRFLightStateBySlave(CLib.ClGetSlaveInfo(lamp1.handle));
		// With the advance group taken from isBigLight, an empty handle list and the gateway
		// handle, the set goes out by the remote key, so both lamps take brightness 40 and power
		// on.
		state.advanceGroup = state.isBigLight();
		assertNotNull(state.advanceGroup);
		state.advanceHandles = new ArrayList<Integer>();
		state.gwHandle = dev.handle;
		state.power = true;
		state.l = 40;
		assertEquals(0, state.setLightState(lamp1.handle));
		idle(100);
		for (long sn : new long[]{LAMP1_SN, LAMP2_SN}) {
			RFLightState s = RFLightState.getRFLightStateBySlave(CLib.ClGetSlaveInfo(gw().findObjBySn(sn).handle));
			assertEquals(40, s.l);
			assertTrue(s.power);
		}

		// a group lists its lamps once the gateway was asked for them
		RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfos(gw())[0];
		// A group starts unqueried; after building the group user list and idling, it no longer
		// needs a query.
		assertTrue(group.needToQuery());
		List<UserInfo> groups = RFDevGwInfo.buildGroupUserInfo(gw());
		assertEquals("Lights", groups.get(0).local_nickname);
		idle(100);
		group = RFDevGwInfo.getRFGroupInfos(gw())[0];
		assertEquals(false, group.needToQuery());
		// dev_cnt counts the group's two lamps.
		assertEquals(2, group.buildDisplayGroupInfo(gw()).dev_cnt);
		// Only group 1 exists, so querying group 9 is not found.
		assertEquals(CLib.RS_NOT_FOUND, CLib.ClRFGroupQuery(dev.handle, (byte) 9));
	}

	@Test
	public void alarmsOfTheLockAndFaultsOfTheGatewayAreNotified() {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts notifications already posted so the test only looks at new ones.
		int before = shadowOf(nm).size();

		// The simulated lock alarm adds one RF alarm notification whose text names the lock and
		// the tamper cause.
		assertEquals(0, CLib.simulateSlaveAlarm(LOCK_SN, 9, 1));
		idle(100);
		assertEquals(before + 1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(before);
		assertEquals(ctx.getString(R.string.rf_alarm), n.extras.getString(Notification.EXTRA_TITLE));
		String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
		assertTrue(text, text.contains("Front door") && text.contains("tamper"));

		// an alarm type the lock has no text for is not pushed
		assertEquals(0, CLib.simulateSlaveAlarm(LOCK_SN, 99, 0));
		idle(100);
		assertEquals(before + 1, shadowOf(nm).size());

		// A gateway fault adds a second notification, posted with the gateway handle as its id and
		// titled with the gateway name and the fault string.
		assertEquals(0, CLib.simulateDevFault(Long.parseLong(GW_SN), Get6621ErrDesp.ERR_6621_TYPE_V_HI, 0, 260));
		idle(100);
		assertEquals(before + 2, shadowOf(nm).size());
		Notification fault = shadowOf(nm).getNotification(gw().handle);
		assertNotNull(fault);
		String title = String.valueOf(fault.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertTrue(title, title.startsWith("Hall gateway") && title.endsWith(ctx.getString(R.string.pdc_jcx_err)));
	}

	@Test
	public void logLinesNameTheCallingFileMethodAndLine() {
		ShadowLog.clear();
		// Log.Activity writes under the Activity tag, prefixing the message with the calling file,
		// method and line.
		Log.Activity.d("hello");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Activity");
		assertEquals(1, logs.size());
		// The prefix reads DataModelTest.method(line):message; only its two ends are checked, not
		// the line number.
		assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("DataModelTest.logLinesNameTheCallingFileMethodAndLine("));
		assertTrue(logs.get(0).msg, logs.get(0).msg.endsWith("):hello"));
	}
}
