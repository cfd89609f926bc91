/*
 * Drives the device list activity under Robolectric through the SDK calls in CLib: each test opens
 * the list, usually adds the gateway, then acts through row views, dialogs and menus and checks
 * the next started activity, the latest dialog, the latest toast and row texts. setUp calls reset
 * and restores the list's static once-per-process flags, so tests do not depend on one another's
 * order. The helpers find rows by their title text, so a row counts only while it is laid out on
 * screen, and most actions idle the main looper afterwards so posted work has run.
 */
package com.galmevo.airplug;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.common.CommLocHisHelper;
import com.galmevo.rf.RFGWTabActivity;
import com.galmevo.rf.hutlon.ui.HutlonTabActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Get6621ErrDesp;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.DevTypeHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.utils.Config;
import com.ixnezo.view.MoreMenuData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device list: what it shows, how it refreshes, and where its rows, menus and drawer lead. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
	private static final String GW = "100000123456";
	private WujiaListActivity list;

	@Before
	public void setUp() {
		reset();
		// a new process: the list's once-per-process reminders and jumps are due again
		ReflectionHelpers.setStaticField(WujiaListActivity.class, "isGWReminded", false);
		ReflectionHelpers.setStaticField(WujiaListActivity.class, "is_onlyone_first", true);
	}

	@Test
	public void listShowsTheGatewayItsLocksAndTheLanDeviceGrouped() throws Exception {
		startWithGateway();
		ExpandableListAdapter a = listView().getExpandableListAdapter();
		// Three groups in order: the gateway, its locks, and the device found on the LAN; the
		// counts are the rows under each group.
		assertEquals(3, a.getGroupCount());
		assertGroup(a, 0, R.string.rf_gateway, 1);
		assertGroup(a, 1, R.string.slave_hutlon_lock, 2);
		assertGroup(a, 2, R.string.slave_lan_scan, 1);

		assertRow("Hall gateway", R.drawable.img_rf_gw, View.GONE);
		assertRow("Front door", R.drawable.hutlon_dev_icon, View.VISIBLE); // with the slave badge
		// The lock that was found but not bound is titled with the lock type and a bracketed
		// suffix and shows the unbound status.
		assertEquals(s(R.string.rf_unbind_dev), text(row(s(R.string.slave_hutlon_lock) + " [0257]"), R.id.txt_list_defualt_desp3));
		assertEquals(s(R.string.slave_type) + s(R.string.rf_gateway), text(row("1000 0065 4321"), R.id.txt_list_defualt_desp2));
	}

	@Test
	public void emptyListShowsTheAddRowThatOpensTheAddScreen() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		// With probing stopped, the refresh that follows finds no LAN device, so nothing is left
		// in the list.
		CLib.ClStopProbeDevices();
		CLib.sendEvent(901, 0, 0);
		idle(100);
		assertTrue(listView().getExpandableListAdapter().isEmpty());
		View add = find(listView(), s(R.string.v3_list_no_aplug));
		// screen(list) is the failure message, so a failing run reports what the list showed.
		assertNotNull(screen(list), add);
		((View) add.getParent()).performClick();
		opened(PhoneAddDeviceActivity.class);
	}

	@Test
	public void refreshesOnDeviceEventsAndOnTheDeviceListBroadcast() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		assertNotNull(row("1000 0065 4321"));
		CLib.ClStopProbeDevices();
		CLib.sendEvent(4, 0x1fffff, 0); // a handle the list does not know: ignored
		idle(100);
		// An event for an unknown handle leaves the list as it was, so the LAN row is still there.
		assertNotNull(row("1000 0065 4321"));
		list.sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
		idle(100);
		// The broadcast refresh runs while probing is stopped, so the LAN device disappears until
		// probing starts again.
		assertNull(row("1000 0065 4321"));
		CLib.ClStartProbeDevices(); // the SDK tells of the LAN scan (901)
		idle(100);
		assertNotNull(row("1000 0065 4321"));
	}

	@Test
	public void tappingTheGatewayOpensItsTabPage() throws Exception {
		startWithGateway();
		tap("Hall gateway");
		Intent it = opened(RFGWTabActivity.class);
		// The tab page receives the gateway's handle and the serial number parsed from GW.
		assertEquals(gateway().handle, it.getIntExtra("handle", 0));
		assertEquals(Long.parseLong(GW), it.getLongExtra("sn", 0));
	}

	@Test
	public void lockAdminLoginRetriesAWrongPasswordAndOpensTheLockWithTheRightOne() throws Exception {
		startWithGateway();
		tap("Front door");
		Dialog login = dialog();
		loginWith(login, "135790"); // without the "00" prefix: refused before asking the lock
		assertEquals(s(R.string.htl_error_pwd), toast());
		assertTrue(login.isShowing());

		final Handler sdk = CLib.handler; // counts the lock's refusals on their way to the app
		final int[] refused = {0};
		// Installed before the second login so every refusal passes through the counter on its way
		// to the original handler.
		CLib.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				if (m.getData().getInt("event") == 1219) refused[0]++;
				sdk.dispatchMessage(m);
			}
		};
		loginWith(login, "00111111");
		idle(500);
		// Two refusals for one wrong password show the list tried once more before reporting
		// failure; no screen opens.
		assertEquals("asked again once", 2, refused[0]);
		assertEquals(s(R.string.login_failed), toast());
		assertNull(next(list));

		tap("Front door");
		// The new tap shows a new dialog, so dialog() now returns that one.
		loginWith(dialog(), "00135790");
		idle(500);
		assertEquals(s(R.string.login_success), toast());
		Intent it = opened(HutlonTabActivity.class);
		assertEquals(300001000049L, it.getLongExtra("sn", 0));
	}

	@Test
	public void routingFollowsTheSubAndExtType() throws Exception {
		startWithGateway();
		DevTypeHelper types = ShareData.getDevTypeCallback();
		Bundle b = new Bundle();
		// gotoControlPage is called directly with four sub and ext type pairs: two open their
		// pages, one shows the admin login dialog, and the last opens nothing.
		types.gotoControlPage(30, 3, list, b);
		opened(RFGWTabActivity.class);
		types.gotoControlPage(30, 258, list, b);
		opened(HutlonTabActivity.class);
		types.gotoControlPage(30, 49, list, b); // asks for the admin password first
		assertNull(next(list));
		assertTrue(dialog().isShowing());
		assertNotNull(dialog().findViewById(R.id.user_detail_alter_name));
		types.gotoControlPage(30, 99, list, b);
		assertNull(next(list));
	}

	@Test
	public void anOfflineDeviceShowsItsStatusInsteadOfOpening() throws Exception {
		startWithGateway();
		// Rebooting the gateway takes it off line, so its status text is no longer the online
		// text.
		CLib.ClDevReboot(gateway().handle);
		idle(100);
		String status = text(row("Hall gateway"), R.id.txt_list_defualt_desp3);
		assertNotEquals(s(R.string.sys_dev_state_online), status);
		tap("Hall gateway");
		assertNull(next(list));
		// A tap on the offline row opens nothing and toasts the same status the row shows.
		assertEquals(status, toast());
	}

	@Test
	public void renameChangesTheRowAndRefusesAnEmptyName() throws Exception {
		startWithGateway();
		menu("Hall gateway");
		choose(R.string.v3_list_long_rename2);
		Dialog d = dialog();
		EditText name = (EditText) d.findViewById(R.id.custom_slid_dialog_edit);
		// An empty name is refused with a toast and the dialog stays open for another try.
		name.setText("");
		ok(d);
		assertEquals(s(R.string.htl_user_name_empty), toast());
		assertTrue(d.isShowing());
		name.setText("Garage hub");
		ok(d);
		idle(500);
		assertNotNull(screen(list), row("Garage hub"));
		assertNull(row("Hall gateway"));

		menu("Front door"); // a lock is renamed through its gateway
		choose(R.string.v3_list_long_rename2);
		d = dialog();
		((EditText) d.findViewById(R.id.custom_slid_dialog_edit)).setText("Back door");
		ok(d);
		idle(500);
		assertNotNull(screen(list), row("Back door"));
	}

	@Test
	public void changePasswordOpensThePasswordScreen() throws Exception {
		startWithGateway();
		menu("Hall gateway");
		choose(R.string.v3_list_long_changpwd);
		Intent it = opened(PhoneChangePwdActivity.class);
		assertEquals(gateway().handle, it.getIntExtra("handle", 0));
		// The password screen receives the gateway's handle with dev_pwd set.
		assertTrue(it.getBooleanExtra("dev_pwd", false));
	}

	@Test
	public void deleteRemovesTheGatewayItsLocksAndItsNotification() throws Exception {
		startWithGateway();
		int handle = gateway().handle;
		// The fault is raised on the gateway's serial; the list posts a notification under the
		// gateway's handle, checked next.
		assertEquals(0, CLib.simulateDevFault(Long.parseLong(GW), Get6621ErrDesp.ERR_6621_TYPE_V_HI, 0, 260));
		idle(100);
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(handle));
		menu("Hall gateway");
		choose(R.string.v3_list_long_del_dev);
		idle(500);
		assertNull(row("Hall gateway"));
		assertNull(row("Front door"));
		assertNotNull("found on the LAN again", row("1000 0012 3456"));
		assertNull("the gateway's fault is no longer shown", shadowOf(nm).getNotification(handle));
	}

	@Test
	public void backDuringALockLoginLeavesTheListRunning() throws Exception {
		startWithGateway();
		tap("Front door");
		Dialog login = dialog();
		((EditText) login.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		login.findViewById(R.id.custom_slid_dialog_positive).performClick();
		list.onBackPressed(); // while "logging in" shows
		idle(500); // the lock's answer comes after
		assertFalse(list.isFinishing());
		assertNull(next(list));
	}

	@Test
	public void aFoundLockIsBoundAndOpensDirectlyAndALockIsUnbound() throws Exception {
		startWithGateway();
		String lock = s(R.string.slave_hutlon_lock) + " [0257]";
		tap(lock); // not bound yet: the tap opens its menu
		choose(R.string.sys_dev_action_bind);
		assertEquals(s(R.string.rf_bind_remind), toast());
		// The bind takes time to finish, so the looper is idled longer before the status is read.
		idle(1500);
		assertEquals(s(R.string.sys_dev_state_online), text(row(lock), R.id.txt_list_defualt_desp3));
		tap(lock);
		Intent it = opened(HutlonTabActivity.class);
		assertEquals(300002000257L, it.getLongExtra("sn", 0));

		// History is stored before unbinding so the check below shows the unbind cleared it.
		saveHistory(300001000049L);
		menu("Front door");
		choose(R.string.sys_dev_action_unbind);
		idle(500);
		assertEquals(s(R.string.rf_unbind_dev), text(row("Front door"), R.id.txt_list_defualt_desp3));
		assertEquals("history cleared", 0, savedHistory(300001000049L));
	}

	@Test
	public void theExpoMenuArmsAndDisarmsTheGateway() throws Exception {
		startWithGateway();
		list.ConfigUtils.is_huton_expo = true; // the expo edition's menu
		menu("Hall gateway");
		choose(R.string.magnet_left_slid_protect);
		assertEquals(s(R.string.common_success), toast());
		menu("Hall gateway");
		choose(R.string.magnet_left_slid_unprotect);
		assertEquals(s(R.string.common_success), toast());
	}

	@Test
	public void addButtonAndLanRowOpenTheAddScreen() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		((ViewGroup) list.findViewById(R.id.base_title_buttons)).getChildAt(0).performClick();
		ok(dialog());
		opened(PhoneAddDeviceActivity.class);

		tap("1000 0065 4321");
		Intent it = opened(PhoneAddDeviceActivity.class);
		// The LAN row passes its serial without the display spaces as scansn.
		assertEquals("100000654321", it.getStringExtra("scansn"));
	}

	@Test
	public void drawerMenuOpensAboutAndQuits() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		list.findViewById(R.id.base_btn_back).performClick(); // the drawer slides in (not drawn here)
		pick((ListView) list.findViewById(R.id.base_list_menu_left), R.string.more_menu_about);
		Intent it = opened(AppAboutActivity.class);
		assertTrue(it.getBooleanExtra("is_v3_list", false));

		pick((ListView) list.findViewById(R.id.base_list_menu_left), R.string.more_menu_quit);
		assertTrue(list.isFinishing());
	}

	@Test
	public void bannerHeadsTheListWhenItsFlagIsOn() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		// With the banner flag on, the list has one header view; a list opened after clearing the
		// flag has none.
		assertEquals(1, listView().getHeaderViewsCount());
		Config.getInstance().is_support_banner = false;
		list = (WujiaListActivity) open(list.getIntent());
		assertEquals(0, listView().getHeaderViewsCount());
	}

	@Test
	public void backTwiceExits() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		idle(3000);
		// The first back press only toasts the exit hint and keeps the activity; the second
		// finishes it.
		list.onBackPressed();
		assertEquals(s(R.string.common_click_exit), toast());
		assertFalse(list.isFinishing());
		list.onBackPressed();
		assertTrue(list.isFinishing());
	}

	@Test
	public void aFoundLockIsRemindedAndBoundFromTheReminder() throws Exception {
		startWithGateway();
		// Right after the gateway is added, the latest dialog is the reminder naming it, and its
		// start button binds the found lock.
		Dialog remind = dialog();
		TextView tips = (TextView) remind.findViewById(R.id.tx_upgrade_alert_tips);
		assertTrue(tips.getText().toString(), tips.getText().toString().contains("Hall gateway"));
		remind.findViewById(R.id.btn_upgrade_alert_start).performClick();
		idle(1500);
		String lock = s(R.string.slave_hutlon_lock) + " [0257]";
		assertEquals(s(R.string.sys_dev_state_online), text(row(lock), R.id.txt_list_defualt_desp3));
	}

	@Test
	public void theEditMenuDeletesTheGatewayAndItsLocksHistory() throws Exception {
		// This build gives rows slide slots, which this test uses instead of the info button.
		startWujiaList();
		addDevice(GW, "gw2580");
		saveHistory(300001000049L);
		slide("Hall gateway", R.string.common_edit);
		stripItem(R.string.v3_list_long_del_dev);
		idle(500);
		assertNull(row("Hall gateway"));
		assertEquals("history cleared", 0, savedHistory(300001000049L));
	}

	@Test
	public void theUpgradePromptNamesTheReadyGatewayAndCanBeTurnedOff() throws Exception {
		startWujiaList();
		ReflectionHelpers.setStaticField(WujiaListActivity.class, "isGWReminded", true); // the found lock was seen
		addDevice(GW, "gw2580");
		idle(4000); // the gateway is checked for new firmware
		Thread.sleep(1500); // the list asks after 1 s
		idle(100);
		Dialog prompt = dialog();
		TextView tips = (TextView) prompt.findViewById(R.id.tx_upgrade_alert_tips);
		// The %@ placeholder in the tips string is filled with the gateway's name.
		assertEquals(s(R.string.upgrade_alert_tips_1).replace("%@", "Hall gateway"), tips.getText().toString());
		prompt.findViewById(R.id.btn_upgrade_alert_noshow).performClick();
		idle(100);
		assertFalse(list.ConfigUtils.getUpdateAlert());
		assertNotSame(prompt, dialog()); // how to upgrade later
	}

	@Test
	public void aPasswordChangedOnTheDeviceReadsWrongAfterARestartAndTheRightOneBringsItOnline() throws Exception {
		startWithGateway();
		list.onBackPressed();
		list.onBackPressed(); // the app quits, saving its devices
		CLib.ClUserModifyPassword(gateway().handle, "gw1357"); // changed on the device
		UserManager.sharedUserManager().clean(); // started again: the list logs in to the saved devices
		list = (WujiaListActivity) open(list.getIntent());
		idle(500);
		// The saved password no longer matches, so the row shows the password error until the new
		// one is entered.
		assertEquals(s(R.string.sys_dev_err_pwd), text(row("Hall gateway"), R.id.txt_list_defualt_desp3));
		tap("Hall gateway"); // asks for the password
		((EditText) dialog().findViewById(R.id.custom_slid_dialog_edit)).setText("gw1357");
		ok(dialog());
		idle(500);
		assertEquals(s(R.string.sys_dev_state_online), text(row("Hall gateway"), R.id.txt_list_defualt_desp3));
	}

	@Test
	public void aGatewayWhoseLockHasNewerFirmwareShowsTheUpgradeNote() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		addDevice("100000654321", "123456");
		// Adding this second gateway gives a row whose status joins the online text and the
		// upgrade note.
		assertEquals(s(R.string.sys_dev_state_online) + s(R.string.rf_gw_remind_upgrade),
				text(row("Gateway [4321]"), R.id.txt_list_defualt_desp3));
	}

	// ---------------------------------------------------------------- helpers

	/** The list of the vendor "ixnezo" build (slide slots, edit menu, upgrade prompt), its slide guide seen. */
	private void startWujiaList() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		list.ConfigUtils.airplug_vendorid = "ixnezo";
		list.ConfigUtils.setGuidedSign("com.guide.list_slide", true);
	}

	/** Stores a lock's history as its history page does. */
	private void saveHistory(long sn) throws Exception {
		// The helper works on the lock's handle looked up by serial: it queries, waits, pulls the
		// records from the SDK and stores them, then checks that something was stored.
		CommHistoryQueryHelper<RfCommHistoryItem> h = new CommHistoryQueryHelper<>(list, CLib.ObjLookupBySn(sn).handle, false);
		h.startQueryHistory();
		idle(500);
		h.obtainHisFromSDK();
		h.saveAllHistories();
		assertTrue(savedHistory(sn) > 0);
	}

	private int savedHistory(long sn) {
		// The last stored index is the measure used by the tests: 0 means nothing is stored, above
		// 0 means records were saved.
		return new CommLocHisHelper<>(list, sn, RfCommHistoryItem.class).getLastIndex();
	}

	/** Taps the row's slide slot with this label. */
	private void slide(String title, int label) {
		// The slot is found by its label text inside the row, and the click goes to the label's
		// parent.
		View slot = find(row(title), s(label));
		assertNotNull("no slide slot " + s(label), slot);
		((View) slot.getParent()).performClick();
		idle(100);
	}

	private void stripItem(int label) {
		// The whole decor view of the latest dialog is searched by text, since the strip sheet
		// builds its entries at run time without ids.
		View item = find(dialog().getWindow().getDecorView(), s(label));
		assertNotNull("no strip entry " + s(label), item);
		item.performClick();
		idle(100);
	}

	private void startWithGateway() throws Exception {
		list = (WujiaListActivity) startToDeviceList();
		addDevice(GW, "gw2580");
	}

	private DevInfo gateway() {
		return CLib.DevLookup(Long.parseLong(GW));
	}

	private String s(int id) {
		return list.getString(id);
	}

	private ExpandableListView listView() {
		return (ExpandableListView) list.findViewById(R.id.ExpandableListView_page_equipment_list);
	}

	private void assertGroup(ExpandableListAdapter a, int g, int title, int rows) {
		assertEquals(s(title), a.getGroup(g));
		assertEquals(rows, a.getChildrenCount(g));
	}

	/** The shown row with this title, or null. */
	private View row(String title) {
		// Idles briefly so pending refreshes have laid out the rows; only views attached to the
		// list are searched, so a row scrolled off screen reads as absent.
		idle(50);
		ExpandableListView lv = listView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.txt_list_defualt_desp1);
			if (t != null && title.equals(t.getText().toString())) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void assertRow(String title, int icon, int badge) {
		View r = row(title);
		assertEquals(s(R.string.sys_dev_state_online), text(r, R.id.txt_list_defualt_desp3));
		// The icon is read from a private field named image on the icon view and compared by the
		// resource id Robolectric recorded when the drawable was created.
		Drawable d = ReflectionHelpers.getField(r.findViewById(R.id.img_list_defualt), "image");
		assertEquals(icon, shadowOf(d).getCreatedFromResId());
		assertEquals(badge, r.findViewById(R.id.img_slave_sign_iv).getVisibility());
	}

	private void tap(String title) {
		View r = row(title);
		assertNotNull(screen(list), r);
		r.findViewById(R.id.rel_list_defualt).performClick();
		idle(100);
	}

	/** The row's info button: the device menu. */
	private void menu(String title) {
		row(title).findViewById(R.id.ib_air_plug_list_item_lc).performClick();
		idle(100);
	}

	/** Taps the entry of the shown menu (or of the drawer) with this label. */
	private void choose(int label) {
		pick((ListView) dialog().findViewById(R.id.custom_slid_dialog_list), label);
	}

	private void pick(ListView items, int label) {
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			Object item = items.getAdapter().getItem(i);
			// Drawer entries are MoreMenuData compared by their Title; other menus hold the label
			// itself, compared directly.
			if (s(label).equals(item instanceof MoreMenuData ? ((MoreMenuData) item).Title : item)) {
				// A null view is passed; the item click listener still receives the position it
				// needs.
				items.performItemClick(null, i, i);
				idle(100);
				return;
			}
		}
		fail("no entry " + s(label));
	}

	private Intent opened(Class<?> screen) {
		Intent it = next(list);
		assertNotNull("nothing opened", it);
		// Compared by the class name of the intent's component, so only the target screen is
		// checked, not its extras.
		assertEquals(screen.getName(), it.getComponent().getClassName());
		return it;
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void ok(Dialog d) {
		// The positive button id shared by the rename, password and login dialogs these tests
		// confirm.
		d.findViewById(R.id.custom_slid_dialog_positive).performClick();
		idle(100);
	}

	private static void loginWith(Dialog d, String pwd) {
		((EditText) d.findViewById(R.id.user_detail_alter_name)).setText(pwd);
		ok(d);
	}
}
