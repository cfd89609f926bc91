/*
 * Walks the gateway screens. A test starts to the device list, adds a simulated gateway, opens its
 * tab page and a settings row, types values and saves. It then checks both what the device holds
 * (CLib.DevLookup) and what the screen shows when reopened. The checks section enters bad values
 * and expects a notice dialog with the matching message, the screen still open and the device's
 * old value kept. Robolectric does not start activities itself, so each screen is opened from the
 * intent the previous one started (next then open), and tabIntent reads a tab's intent the same
 * way.
 */
package com.galmevo.rf;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;
import static com.galmevo.airplug.R.id.*;
import static com.galmevo.airplug.R.string.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EplugModInfoNewActivity;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.view.CustomSlidDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Gateway page and its settings screens, device info, and the screens that modify a device after adding. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	/**
	 * GW is added with password "gw2580" and listed as "Hall gateway". S3 uses "123456" and is
	 * listed as "Gateway [4321]".
	 */
	private static final long GW = 100000123456L;
	private static final long S3 = 100000654321L;
	/** static WAN fields: address, mask, gateway, first DNS */
	private static final int[] WAN = {rfgw_s4_outside_ip_address, rfgw_s4_outside_mask, rfgw_s4_outside_getaway,
			rfgw_s4_outside_setting_first_dns};

	/**
	 * The device list of the running test, kept for helpers and tests that start screens from it.
	 */
	private Activity home;

	@Before
	public void setUp() {
		reset();
	}

	@Test
	public void gatewayPageOpensFromTheListWithItsTwoTabs() throws Exception {
		// Tab 0 holds the gateway's slave devices and tab 1 its settings list.
		Activity tab = gatewayPage(GW, "gw2580", "Hall gateway");
		assertTrue(tab instanceof RFGWTabActivity);
		assertTrue(screen(tab), screen(tab).contains("[Hall gateway]"));
		Activity devices = open(tabIntent(tab, 0));
		assertTrue(devices instanceof RFGWDNewControlActivity);
		assertTrue(screen(devices), screen(devices).contains("[Front door]"));
		Activity settings = open(tabIntent(tab, 1));
		assertTrue(settings instanceof GatewaySmartSettingsActivity);
		// Read from the adapter, so the check covers rows off screen too. This gateway has AP,
		// WAN, LAN and device info rows, but not the Wi-Fi management row.
		String s = listText(settings, lv_smart_settings);
		for (int rid : new int[]{rf_gw_s4_ap_config, rf_gw_s4_outside_setting,
				rf_gw_s4_inside_setting, intelcenter_title}) {
			assertTrue(s, s.contains("[" + str(rid) + "]"));
		}
		assertFalse(s, s.contains(str(rf_gw_s3_wifi_management))); // S3 only
	}

	@Test
	public void hotspotIsSavedAndShownAgain() throws Exception {
		Activity settings = gwSettings();
		Activity ap = row(settings, rf_gw_s4_ap_config);
		assertEquals("GW-3456", text(ap, rfgw_ap_config_ssid));
		type(ap, rfgw_ap_config_ssid, "Guest");
		type(ap, rfgw_ap_config_password, "");
		tap(ap, rfgw_ap_advanced_mode_normal_layout);
		tap(ap, rfgw_ap_advanced_channal); // channel wheel: auto, 1..13
		idle(600);
		CustomSlidDialog.WheelViewDialogAttach wheel = wheel(dialogView());
		// Index 0 of the wheel is auto, so index 11 is channel 11, the value then asserted on
		// ap_config.channel.
		wheel.wheel1.setCurrentItem(11);
		click(dialogView(), str(uihelper_ok));
		save(ap);
		assertTrue(ap.isFinishing());
		CommUdpInfo udp = CLib.DevLookup(GW).com_udp_info;
		// The empty password is saved with is_enc 0, and pow is 2 after choosing the normal mode.
		assertEquals(0, udp.ap_config.is_enc);
		assertEquals(2, udp.ap_config.pow);
		assertEquals(11, udp.ap_config.channel);
		// Reopening the row reads the saved values back from the device.
		Activity again = row(settings, rf_gw_s4_ap_config);
		assertEquals("Guest", text(again, rfgw_ap_config_ssid));
		assertEquals(str(rf_gw_s4_ap_config_normal), text(again, rfgw_ap_advanced_mode));
		assertEquals(String.format(str(rf_gw_s4_ap_config_channal), "11"), text(again, rfgw_ap_advanced_channal_text));
	}

	@Test
	public void wiredWanIsChosenThenSavedAsStaticAndShownAgain() throws Exception {
		Activity chooser = row(gwSettings(), rf_gw_s4_outside_setting);
		assertTrue(chooser instanceof RFGWOutsideSettingActivity);
		Activity wan = pick(chooser, rfgw_s4_outside_setting_lines);
		// DHCP is selected at first and the address field is disabled. Tapping the middle button
		// allows the four WAN fields to be typed.
		assertTrue(wan.findViewById(rfgw_s4_btn_switch_left).isSelected()); // DHCP: read-only address
		assertEquals("192.168.1.23", text(wan, rfgw_s4_outside_ip_address));
		assertFalse(wan.findViewById(rfgw_s4_outside_ip_address).isEnabled());
		tap(wan, rfgw_s4_btn_switch_mide);
		fill(wan, WAN, "192.168.1.50 255.255.255.0 192.168.1.1 8.8.8.8");
		save(wan);
		assertTrue(wan.isFinishing());
		Activity again = pick(chooser, rfgw_s4_outside_setting_lines);
		assertTrue(again.findViewById(rfgw_s4_btn_switch_mide).isSelected());
		assertEquals("192.168.1.50", text(again, rfgw_s4_outside_ip_address));
		assertEquals("8.8.8.8", text(again, rfgw_s4_outside_setting_first_dns));
	}

	@Test
	public void wirelessWanSavesItsWifiAndPppoeAndTheRelayAtOnce() throws Exception {
		Activity chooser = row(gwSettings(), rf_gw_s4_outside_setting);
		Activity wan = pick(chooser, rfgw_s4_outside_setting_wifi);
		assertEquals("HomeNet", text(wan, rfgw_s4_wifi_ssid));
		// The relay switch reaches the device right away, before Save; the SSID and PPPoE values
		// go with Save.
		tap(wan, rfgw_s4_wifi_relay_isenable);
		idle(100);
		assertTrue(CLib.DevLookup(GW).com_udp_info.repeat_onoff);
		type(wan, rfgw_s4_wifi_ssid, "Office");
		tap(wan, rfgw_s4_btn_switch_right);
		type(wan, rfgw_s4_outside_account, "user1");
		type(wan, rfgw_s4_outside_password, "secret");
		save(wan);
		assertTrue(wan.isFinishing());
		Activity again = pick(chooser, rfgw_s4_outside_setting_wifi);
		assertEquals("Office", text(again, rfgw_s4_wifi_ssid));
		assertTrue(again.findViewById(rfgw_s4_btn_switch_right).isSelected());
		assertEquals("user1", text(again, rfgw_s4_outside_account));
	}

	@Test
	public void lanDhcpServerIsSavedAndShownAgain() throws Exception {
		Activity settings = gwSettings();
		Activity lan = row(settings, rf_gw_s4_inside_setting);
		assertEquals("10.10.1.100", text(lan, rfgw_s4_inside_ip_start));
		// The lease shows 12 hours at first. Picking 24 hours stores 1440, which is 24 × 60.
		assertEquals(lease(lan, "12"), text(lan, rfgw_s4_insdie_ip_lease));
		type(lan, rfgw_s4_inside_ip_start, "10.10.1.50");
		tap(lan, rfgw_s4_insdie_ip_lease);
		click(dialogView(), str(rf_gw_s4_config_inside_lease_24));
		save(lan);
		assertTrue(lan.isFinishing());
		assertEquals(1440, CLib.DevLookup(GW).com_udp_info.dhcp_Config.time);
		Activity again = row(settings, rf_gw_s4_inside_setting);
		assertEquals("10.10.1.50", text(again, rfgw_s4_inside_ip_start));
		assertEquals(lease(lan, "24"), text(again, rfgw_s4_insdie_ip_lease));
	}

	@Test
	public void uplinkWifiOfAnS3GatewayConnectsAfterItsCountdown() throws Exception {
		Activity wifi = row(settings(S3, "123456", "Gateway [4321]"), rf_gw_s3_wifi_management);
		assertTrue(wifi instanceof RFGWWiFiManageActivity);
		assertEquals(str(rf_gw_s3_wifi_config_stat_no_config), text(wifi, tv_wifi_manage_config_stat));
		wifiManage(wifi, "HomeNet", "homenet88");
		// While sending, the button is disabled and the status shows a countdown that starts at
		// 59. After 2 s of looper time the status reads connected and the button is enabled again.
		assertFalse(wifi.findViewById(btn_rfgw_wifi_manage_config).isEnabled());
		assertEquals(String.format(str(rf_gw_s3_wifi_config_stat_connecting), 59),
				text(wifi, tv_wifi_manage_config_stat));
		idle(2000);
		assertEquals(str(rf_gw_s3_wifi_config_stat_connected), text(wifi, tv_wifi_manage_config_stat));
		assertTrue(wifi.findViewById(btn_rfgw_wifi_manage_config).isEnabled());
		tap(wifi, btn_rfgw_wifi_manage_config); // the same pair is not sent again
		assertEquals(str(rf_gw_s3_wifi_config_stat_connected), ShadowToast.getTextOfLatestToast());
		// A wrong password ends in the connect-error status, and the button is relabelled for
		// reconfiguring.
		wifiManage(wifi, "HomeNet", "wrong-pwd");
		idle(2000);
		assertEquals(str(rf_gw_s3_wifi_config_stat_connect_err), text(wifi, tv_wifi_manage_config_stat));
		assertEquals(str(rf_gw_s3_wifi_management_reconfig), text(wifi, btn_rfgw_wifi_manage_config));
	}

	@Test
	public void rfPickerListsTheGatewaysAndAnswersATap() throws Exception {
		home = startToDeviceList();
		addDevice(Long.toString(GW), "gw2580");
		// nothing in the app starts this screen: opened with the extra it reads
		Activity pick = open(new Intent(home, RFSelectActivity.class).putExtra("handle", 0));
		assertTrue(screen(pick), screen(pick).contains("[" + str(rf_select_title) + "]"));
		// Tapping a gateway only toasts the base_developing string.
		click(pick, "Hall gateway");
		assertEquals(str(base_developing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceInfoFromSettingsShowsDebugRowsAfterSevenTaps() throws Exception {
		Activity info = row(gwSettings(), intelcenter_title);
		assertTrue(info instanceof DevInfoActivity);
		String s = listText(info, com.galmevo.airplug.R.id.list);
		// The serial is shown grouped in fours, with the firmware version and SSID. The Wi-Fi
		// password stays hidden until debug rows are on.
		assertTrue(s, s.contains("[1000 0012 3456]") && s.contains("[1.0.30(svn3121)]") && s.contains("[HomeNet]"));
		assertFalse(s, s.contains("[homenet88]"));
		// Worked count: three taps give a toast with XX replaced by 4, and the four taps after
		// that reach seven and show the password and channel 3.
		for (int i = 0; i < 3; i++) click(info, "1000 0012 3456");
		assertEquals(str(intelcenter_click_prompt).replace("XX", "4"), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) click(info, "1000 0012 3456");
		s = listText(info, com.galmevo.airplug.R.id.list);
		assertTrue(s, s.contains("[homenet88]") && s.contains("[" + str(rf_gw_channel) + "] [3]"));
	}

	@Test
	public void deviceInfoShowsTheFlashVersionOfTheDevice() throws Exception {
		Activity info = row(gwSettings(), intelcenter_title);
		for (int i = 0; i < 7; i++) click(info, "1000 0012 3456");
		String s = listText(info, com.galmevo.airplug.R.id.list);
		assertTrue(s, s.contains("[soft_ver] [1.0.30]"));
	}

	@Test
	public void aOnePortGatewayOpensItsWanPageWithTheTwoModesOfThePort() throws Exception {
		Activity wan = row(settings(S3, "123456", "Gateway [4321]"), rf_gw_s4_outside_setting);
		assertTrue(wan instanceof RFGWNetworkSettingsActivity);
		// This port offers DHCP and PPPoE but no static mode.
		assertTrue(wan.findViewById(rfgw_s4_btn_switch_left).isShown()); // DHCP
		assertFalse(wan.findViewById(rfgw_s4_btn_switch_mide).isShown()); // static: not on this port
		assertTrue(wan.findViewById(rfgw_s4_btn_switch_right).isShown()); // PPPoE
	}

	@Test
	public void deviceInfoFromTheLockMoreMenuShowsItsStmVersionAndLockType() throws Exception {
		Activity devices = open(tabIntent(gatewayPage(GW, "gw2580", "Hall gateway"), 0));
		// Tapping the lock asks for its admin password in a dialog. Once that is confirmed and 1.5
		// s pass, the lock screen is started.
		itemClick((ListView) devices.findViewById(lv_rfgw_slaves), "Front door");
		((EditText) ShadowDialog.getLatestDialog().findViewById(user_detail_alter_name)).setText("00135790");
		click(dialogView(), str(common_ok)); // the lock's admin password
		idle(1500);
		Activity lock = open(next(devices));
		tap(lock, base_btn_more);
		// The More menu's device info entry opens the info screen with the lock's STM version and
		// type string.
		itemClick((ListView) lock.findViewById(base_list_menu_right), str(dev_info_title));
		Activity info = open(next(lock));
		assertTrue(info instanceof DevInfoActivity);
		String s = listText(info, com.galmevo.airplug.R.id.list);
		assertTrue(s, s.contains("[3.0.1]") && s.contains("[" + str(HZ_69608) + "]"));
	}

	@Test
	public void modifyAfterAddingSetsNicknameAndPassword() throws Exception {
		Activity mod = addedWithDefaultPassword();
		assertTrue(mod instanceof EplugModInfoNewActivity);
		assertEquals(Long.toString(S3), text(mod, edit_socket_sn));
		// Name, password and confirmation. After OK the device holds the nickname and the new
		// password, and the page closes.
		modify(mod, "Garage_gateway 654321 654321");
		idle(500);
		assertTrue(mod.isFinishing());
		assertEquals("Garage_gateway", CLib.DevLookup(S3).nickname);
		assertTrue(CLib.ClUserSamePassword(CLib.DevLookup(S3).handle, "654321"));
	}

	@Test
	public void modifyPageOfTheSmartConfigStepHandsOnAndCloses() throws Exception {
		home = startToDeviceList();
		addDevice(Long.toString(S3), "123456");
		Bundle b = new Bundle();
		b.putInt("handle", CLib.DevLookup(S3).handle);
		// Starts a step screen that finishes itself and starts the modify page. Both are opened in
		// turn from their intents.
		ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class).gotoSmartconfigNextPage((BaseActivity) home, b);
		Activity old = open(next(home));
		assertTrue(old.isFinishing());
		Activity mod = open(next(old));
		assertTrue(mod instanceof EplugModInfoNewActivity);
		assertEquals(Long.toString(S3), text(mod, edit_socket_sn));
	}

	// ------------------------------------------------------------------ checks

	@Test
	public void hotspotRefusesAnEmptySsid() throws Exception {
		Activity ap = row(gwSettings(), rf_gw_s4_ap_config);
		// "_" leaves the SSID empty. The save is refused and the device keeps "GW-3456".
		refused(ap, new int[]{rfgw_ap_config_ssid}, "_", health_enter_name);
		assertEquals("GW-3456", CLib.DevLookup(GW).com_udp_info.ap_config.ssid);
	}

	@Test
	public void staticWanChecksAddressMaskGatewayAndDns() throws Exception {
		Activity wan = pick(row(gwSettings(), rf_gw_s4_outside_setting),
				rfgw_s4_outside_setting_lines);
		tap(wan, rfgw_s4_btn_switch_mide);
		refused(wan, WAN, "192.168.1.300 255.255.255.0 192.168.1.1 8.8.8.8", rf_gw_s4_config_error_ip);
		refused(wan, WAN, "192.168.1.50 255.0.255.0 192.168.1.1 8.8.8.8", rf_gw_s4_config_error_mask);
		refused(wan, WAN, "192.168.1.50 255.255.255.0 192.168.1 8.8.8.8", rf_gw_s4_config_error_getway);
		refused(wan, WAN, "192.168.1.50 255.255.255.0 192.168.2.1 8.8.8.8", rf_gw_s4_config_error_not_match);
		refused(wan, WAN, "192.168.1.50 255.255.255.0 192.168.1.1 _", rf_gw_s4_config_error_DNS);
		tap(wan, rfgw_s4_btn_switch_left); // DHCP: a first DNS given must be an address
		refused(wan, new int[]{rfgw_s4_outside_setting_first_dns}, "dns.example", rf_gw_s4_config_error_DNS);
		// After every refusal, the wired entry (config[0]) still has select_network_type 2.
		assertEquals(2, CLib.DevLookup(GW).com_udp_info.wan_config.config[0].select_network_type);
	}

	@Test
	public void pppoeAndWirelessWanNeedAccountPasswordAndSsid() throws Exception {
		Activity wan = pick(row(gwSettings(), rf_gw_s4_outside_setting),
				rfgw_s4_outside_setting_wifi);
		tap(wan, rfgw_s4_btn_switch_right);
		int[] f = {rfgw_s4_outside_account, rfgw_s4_outside_password, rfgw_s4_wifi_ssid};
		// PPPoE needs an account and a password, and the wireless WAN needs an SSID. config[1]
		// still has type 2 after the refusals.
		refused(wan, f, "_ secret HomeNet", rf_gw_s4_config_error_no_account);
		refused(wan, f, "user1 _ HomeNet", rf_gw_s4_config_error_no_password);
		refused(wan, f, "user1 secret _", rf_gw_s4_config_error_no_wifissid);
		assertEquals(2, CLib.DevLookup(GW).com_udp_info.wan_config.config[1].select_network_type);
	}

	@Test
	public void lanDhcpChecksAddressesMaskAndRange() throws Exception {
		Activity lan = row(gwSettings(), rf_gw_s4_inside_setting);
		int[] f = {rfgw_s4_inside_ip, rfgw_s4_inside_ip_mask, rfgw_s4_inside_ip_start, rfgw_s4_insdie_ip_end};
		tap(lan, rfgw_s4_btn_switch_left); // the address pool, the page's only mode
		refused(lan, f, "10.10.1.1 255.255.x.0 10.10.1.100 10.10.1.200", rf_gw_s4_config_error_mask);
		refused(lan, f, "10.10.1.256 255.255.255.0 10.10.1.100 10.10.1.200", rf_gw_s4_config_error_getway);
		refused(lan, f, "10.10.1.1 255.255.255.0 10.10.1 10.10.1.200", rf_gw_s4_config_error_start_ip);
		refused(lan, f, "10.10.1.1 255.255.255.0 10.10.1.100 10.10.1.x", rf_gw_s4_config_error_end_ip);
		refused(lan, f, "10.10.1.1 255.255.0.255 10.10.1.100 10.10.1.200", rf_gw_s4_config_error_mask);
		refused(lan, f, "10.10.1.1 255.255.255.0 10.10.2.100 10.10.1.200", rf_gw_s4_config_error_not_match);
		refused(lan, f, "10.10.1.1 255.255.255.0 10.10.1.100 10.10.3.200", rf_gw_s4_config_error_not_match);
		// No refused save changed the pool start.
		assertEquals("10.10.1.100", CLib.DevLookup(GW).com_udp_info.dhcp_Config.start_ip);
	}

	@Test
	public void uplinkWifiNeedsAnSsidAndAsksBeforeAnEmptyPassword() throws Exception {
		Activity wifi = row(settings(S3, "123456", "Gateway [4321]"), rf_gw_s3_wifi_management);
		// An empty SSID is refused with a toast. An empty password asks first, and nothing reaches
		// the device until the dialog's config button is clicked.
		wifiManage(wifi, "", "x");
		assertEquals(str(quik_config_null_ssid), ShadowToast.getTextOfLatestToast());
		wifiManage(wifi, "OpenNet", "");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", CLib.clLookupSlaveStatInfo(CLib.DevLookup(S3).handle).ssidString);
		click(dialogView(), str(rf_gw_s3_wifi_management_config));
		assertEquals("OpenNet", CLib.clLookupSlaveStatInfo(CLib.DevLookup(S3).handle).ssidString);
	}

	@Test
	public void modifyAfterAddingChecksNameAndPasswords() throws Exception {
		Activity mod = addedWithDefaultPassword();
		// Paired by index with msg: an empty name, a name of 33 characters, empty passwords, a
		// missing confirmation, and confirmations that differ.
		String[] bad = {"_ 654321 654321", "123456789012345678901234567890123 654321 654321", "Garage _ _",
				"Garage 654321 _", "Garage 654321 654322"};
		int[] msg = {eplug_modinfo_nickname_empty, eplug_modinfo_nickname_toolong, eplug_modinfo_passwd_empty,
				layout_change_confirmpwd, info_changepwd_notsame};
		for (int i = 0; i < bad.length; i++) {
			modify(mod, bad[i]);
			assertEquals(str(msg[i]), ShadowToast.getTextOfLatestToast());
		}
		modify(mod, "Garage 123456 123456"); // the default password: the dialog clears both fields
		click(dialogView(), str(eplug_modinfo_dialog_yes));
		assertEquals("", text(mod, edit_socket_pwd));
		idle(500);
		// The page stays open and no nickname is stored.
		assertFalse(mod.isFinishing());
		assertEquals("", CLib.DevLookup(S3).nickname);
	}

	// ------------------------------------------------------------------ helpers

	private Activity gatewayPage(long sn, String pwd, String title) throws Exception {
		// Sets home, adds the device, taps its row by title and opens the screen the tap started.
		home = startToDeviceList();
		addDevice(Long.toString(sn), pwd);
		click(home, title);
		return open(next(home));
	}

	private Activity gwSettings() throws Exception {
		return settings(GW, "gw2580", "Hall gateway");
	}

	private static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Index 1 is the settings tab.
	 */
	private Activity settings(long sn, String pwd, String title) throws Exception {
		return open(tabIntent(gatewayPage(sn, pwd, title), 1));
	}

	/** The intent the tab page built for a tab (Robolectric's TabHost starts no child). */
	private static Intent tabIntent(Activity tab, int index) {
		// Setting the current tab before reading its spec gives that tab's content intent through
		// the shadows. The intent is then opened with open().
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		host.setCurrentTab(index);
		ShadowTabHost sh = Shadow.extract(host);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(sh.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** Taps a settings row (built by the list's adapter: the screen shows only those that fit). */
	private static Activity row(Activity settings, int titleRid) throws Exception {
		// Rows are built through the adapter, not taken from laid-out children, so rows off screen
		// are found too. The click goes to the built view's clickable parent. If no row matches,
		// the error lists the rows' texts.
		ListView lv = (ListView) settings.findViewById(lv_smart_settings);
		String title = str(titleRid);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (find(v, title) != null) {
				click(v, title);
				return open(next(settings));
			}
		}
		throw new AssertionError("no row " + title + " in " + listText(settings, lv_smart_settings));
	}

	private static Activity pick(Activity chooser, int buttonId) throws Exception {
		tap(chooser, buttonId);
		return open(next(chooser));
	}

	/** The S3 gateway of the LAN, added from the list with its default password. */
	private Activity addedWithDefaultPassword() throws Exception {
		home = startToDeviceList();
		// The S3 shown by its grouped serial. Logging in with the default password brings up a
		// dialog, and accepting it starts the modify page.
		click(home, "1000 0065 4321");
		Activity add = open(next(home));
		type(add, edit_adddevice_pwd, "123456");
		tap(add, btn_adddevice_login);
		idle(1500);
		click(dialogView(), str(eplug_modinfo_dialog_yes));
		return open(next(add));
	}

	private static void modify(Activity mod, String values) {
		fill(mod, new int[]{edit_socket_name, edit_socket_pwd, edit_socket_pwd_confirm}, values);
		tap(mod, btn_linkage_ok);
	}

	/** Types space-separated values into the fields ("_" leaves one empty). */
	private static void fill(Activity a, int[] ids, String values) {
		// Values are split on single spaces, so a value cannot contain one. Fewer values than ids
		// throws. For example, "user1 _ HomeNet" types "user1", "" and "HomeNet".
		String[] v = values.split(" ");
		for (int i = 0; i < ids.length; i++) type(a, ids[i], v[i].equals("_") ? "" : v[i]);
	}

	/** Saving these values shows the message in a notice, and the screen stays. */
	private static void refused(Activity a, int[] ids, String values, int msgRid) {
		// After the checks the dialog is dismissed. If a later save shows no new notice, the
		// latest dialog is this dismissed one and isShowing fails.
		fill(a, ids, values);
		save(a);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertNotNull(str(msgRid), find(d.getWindow().getDecorView(), str(msgRid)));
		assertFalse(a.isFinishing());
		d.dismiss();
	}

	private static void wifiManage(Activity wifi, String ssid, String pwd) {
		((ClearableLinedEditText) wifi.findViewById(clearable_text_wifi_manage_ssid)).setText(ssid);
		((ClearableLinedEditText) wifi.findViewById(clearable_text_wifi_manage_passwd)).setText(pwd);
		tap(wifi, btn_rfgw_wifi_manage_config);
		idle(100);
	}

	private static String lease(Activity a, String hours) {
		// Fills the hours into the any-hours lease text, as the page shows it.
		return String.format(str(rf_gw_s4_config_inside_lease_any), hours);
	}

	private static void save(Activity a) {
		// Saving is a click on the view showing the common save text.
		click(a, str(common_save));
	}

	private static String str(int rid) {
		return RuntimeEnvironment.getApplication().getString(rid);
	}

	private static View dialogView() {
		// The latest dialog's decor, even if that dialog has already been dismissed.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks the nearest clickable parent of the view showing this text. */
	private static void click(View root, String text) {
		// Walks up from the found text to the first ancestor with a click listener, then idles 300
		// ms for the click's effects.
		View v = find(root, text);
		assertNotNull("shown: " + text, v);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		idle(300);
	}

	private static void itemClick(ListView lv, String text) {
		// Builds each row through the adapter and clicks the first that shows the text, with the
		// adapter's item id. If none does, the test fails.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (find(v, text) != null) {
				lv.performItemClick(v, i, lv.getAdapter().getItemId(i));
				idle(300);
				return;
			}
		}
		fail("no item " + text);
	}

	/** The texts of all rows of a list, as its adapter builds them. */
	private static String listText(Activity a, int listId) {
		// Covers every adapter row, not only the ones laid out, so texts hidden by scrolling still
		// count.
		ListView lv = (ListView) a.findViewById(listId);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) texts(lv.getAdapter().getView(i, null, lv), out);
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		// Writes " [a] [b]" with a space before each text. That format lets "[Channel] [3]" be
		// matched across two adjacent views.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(" [").append(((TextView) v).getText()).append("]");
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	private static CustomSlidDialog.WheelViewDialogAttach wheel(View v) {
		// Depth-first search for the wheel view inside the dialog. Returns null if there is none.
		if (v instanceof CustomSlidDialog.WheelViewDialogAttach) return (CustomSlidDialog.WheelViewDialogAttach) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			CustomSlidDialog.WheelViewDialogAttach w = wheel(((ViewGroup) v).getChildAt(i));
			if (w != null) return w;
		}
		return null;
	}

	private static View find(View v, String text) {
		// Unlike AppRun.find, this skips hidden views. contentEquals compares the text as a
		// CharSequence, so a styled text still matches.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}
}
