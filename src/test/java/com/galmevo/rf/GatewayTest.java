package com.galmevo.rf;

import static com.galmevo.oem.hutlon.AppRun.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.GatewaySmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;
import com.galmevo.eplug.DevInfoActivity;
import com.galmevo.eplug.EplugModInfoNewActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Gateway page, its settings screens, device info and the modify-after-adding screens. */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
	private static final long GW = 100000123456L;
	private static final long S3 = 100000654321L;

	private Activity list;

	@Before
	public void setUp() {
		reset();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void gatewayPageOpensFromTheListWithItsTwoTabs() throws Exception {
		Activity tab = gatewayPage(GW, "gw2580", "Hall gateway");
		assertTrue(tab instanceof RFGWTabActivity);
		assertTrue(screen(tab), screen(tab).contains("[Hall gateway]"));

		Activity devices = open(tabIntent(tab, 0));
		assertTrue(devices instanceof RFGWDNewControlActivity);
		assertTrue(screen(devices), screen(devices).contains("[Front door]"));

		Activity settings = open(tabIntent(tab, 1));
		assertTrue(settings instanceof GatewaySmartSettingsActivity);
		String s = rows(settings);
		for (int rid : new int[]{R.string.rf_gw_s4_ap_config, R.string.rf_gw_s4_outside_setting,
				R.string.rf_gw_s4_inside_setting, R.string.sys_dev_reroot, R.string.intelcenter_title}) {
			assertTrue(s, s.contains("[" + settings.getString(rid) + "]"));
		}
		// only S3 gateways get the uplink Wi-Fi row
		assertFalse(s, s.contains(settings.getString(R.string.rf_gw_s3_wifi_management)));
	}

	@Test
	public void hotspotIsSavedAndShownAgain() throws Exception {
		Activity settings = settings(GW, "gw2580", "Hall gateway");
		Activity ap = row(settings, R.string.rf_gw_s4_ap_config);
		assertTrue(ap instanceof RFGWHotPotsSettingActivity);
		assertEquals("GW-3456", text(ap, R.id.rfgw_ap_config_ssid));
		type(ap, R.id.rfgw_ap_config_ssid, "Guest");
		type(ap, R.id.rfgw_ap_config_password, "");
		ap.findViewById(R.id.rfgw_ap_advanced_mode_normal_layout).performClick();
		click(ap, ap.getString(R.string.common_save));
		assertTrue(ap.isFinishing());

		CommUdpInfo udp = CLib.DevLookup(GW).com_udp_info;
		assertEquals("Guest", udp.ap_config.ssid);
		assertEquals(0, udp.ap_config.is_enc);
		assertEquals(2, udp.ap_config.pow);
		Activity again = row(settings, R.string.rf_gw_s4_ap_config);
		assertEquals("Guest", text(again, R.id.rfgw_ap_config_ssid));
		assertEquals(again.getString(R.string.rf_gw_s4_ap_config_normal), text(again, R.id.rfgw_ap_advanced_mode));
	}

	@Test
	public void wiredWanIsChosenThenSavedAsStaticAndShownAgain() throws Exception {
		Activity settings = settings(GW, "gw2580", "Hall gateway");
		Activity chooser = row(settings, R.string.rf_gw_s4_outside_setting);
		assertTrue(chooser instanceof RFGWOutsideSettingActivity);
		Activity wan = pick(chooser, R.id.rfgw_s4_outside_setting_lines);
		// DHCP is the device's mode: its address shows, read-only
		assertTrue(wan.findViewById(R.id.rfgw_s4_btn_switch_left).isSelected());
		assertEquals("192.168.1.23", text(wan, R.id.rfgw_s4_outside_ip_address));
		assertFalse(wan.findViewById(R.id.rfgw_s4_outside_ip_address).isEnabled());

		wan.findViewById(R.id.rfgw_s4_btn_switch_mide).performClick();
		staticWan(wan, "192.168.1.50", "255.255.255.0", "192.168.1.1", "8.8.8.8");
		save(wan);
		assertTrue(wan.isFinishing());

		Activity again = pick(chooser, R.id.rfgw_s4_outside_setting_lines);
		assertTrue(again.findViewById(R.id.rfgw_s4_btn_switch_mide).isSelected());
		assertEquals("192.168.1.50", text(again, R.id.rfgw_s4_outside_ip_address));
		assertEquals("8.8.8.8", text(again, R.id.rfgw_s4_outside_setting_first_dns));
	}

	@Test
	public void wirelessWanSavesItsWifiAndPppoeAndTheRelayAtOnce() throws Exception {
		Activity settings = settings(GW, "gw2580", "Hall gateway");
		Activity chooser = row(settings, R.string.rf_gw_s4_outside_setting);
		Activity wan = pick(chooser, R.id.rfgw_s4_outside_setting_wifi);
		assertEquals("HomeNet", text(wan, R.id.rfgw_s4_wifi_ssid));

		wan.findViewById(R.id.rfgw_s4_wifi_relay_isenable).performClick();
		idle(100);
		assertTrue(CLib.DevLookup(GW).com_udp_info.repeat_onoff);

		type(wan, R.id.rfgw_s4_wifi_ssid, "Office");
		type(wan, R.id.rfgw_s4_wifi_password, "office99");
		wan.findViewById(R.id.rfgw_s4_btn_switch_right).performClick();
		type(wan, R.id.rfgw_s4_outside_account, "user1");
		type(wan, R.id.rfgw_s4_outside_password, "secret");
		save(wan);
		assertTrue(wan.isFinishing());
		assertEquals("Office", CLib.ClGetDevStateInfo(CLib.DevLookup(GW).handle).ap_ssid);

		Activity again = pick(chooser, R.id.rfgw_s4_outside_setting_wifi);
		assertEquals("Office", text(again, R.id.rfgw_s4_wifi_ssid));
		assertTrue(again.findViewById(R.id.rfgw_s4_btn_switch_right).isSelected());
		assertEquals("user1", text(again, R.id.rfgw_s4_outside_account));
	}

	@Test
	public void lanDhcpServerIsSavedAndShownAgain() throws Exception {
		Activity settings = settings(GW, "gw2580", "Hall gateway");
		Activity lan = row(settings, R.string.rf_gw_s4_inside_setting);
		assertTrue(lan instanceof RFGWNetworkSettingsActivity);
		assertEquals("10.10.1.100", text(lan, R.id.rfgw_s4_inside_ip_start));
		assertEquals(String.format(lan.getString(R.string.rf_gw_s4_config_inside_lease_any), "12"),
				text(lan, R.id.rfgw_s4_insdie_ip_lease));

		type(lan, R.id.rfgw_s4_inside_ip_start, "10.10.1.50");
		lan.findViewById(R.id.rfgw_s4_insdie_ip_lease).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				lan.getString(R.string.rf_gw_s4_config_inside_lease_24));
		save(lan);
		assertTrue(lan.isFinishing());
		assertEquals(1440, CLib.DevLookup(GW).com_udp_info.dhcp_Config.time);

		Activity again = row(settings, R.string.rf_gw_s4_inside_setting);
		assertEquals("10.10.1.50", text(again, R.id.rfgw_s4_inside_ip_start));
		assertEquals(String.format(lan.getString(R.string.rf_gw_s4_config_inside_lease_any), "24"),
				text(again, R.id.rfgw_s4_insdie_ip_lease));
	}

	@Test
	public void uplinkWifiOfAnS3GatewayConnectsAfterItsCountdown() throws Exception {
		Activity settings = settings(S3, "123456", "Gateway [4321]");
		Activity wifi = row(settings, R.string.rf_gw_s3_wifi_management);
		assertTrue(wifi instanceof RFGWWiFiManageActivity);
		assertEquals(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_no_config), text(wifi, R.id.tv_wifi_manage_config_stat));

		wifiManage(wifi, "HomeNet", "homenet88");
		assertFalse(wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).isEnabled());
		assertEquals(String.format(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_connecting), 59),
				text(wifi, R.id.tv_wifi_manage_config_stat));
		idle(2000);
		assertEquals(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_connected), text(wifi, R.id.tv_wifi_manage_config_stat));
		assertTrue(wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).isEnabled());
		assertEquals("HomeNet", CLib.clLookupSlaveStatInfo(CLib.DevLookup(S3).handle).ssidString);

		// the pair it already has is not sent again
		wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).performClick();
		assertEquals(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_connected), ShadowToast.getTextOfLatestToast());
		// a wrong password ends in the failed state, ready to configure again
		wifiManage(wifi, "HomeNet", "wrong-pwd");
		idle(2000);
		assertEquals(wifi.getString(R.string.rf_gw_s3_wifi_config_stat_connect_err), text(wifi, R.id.tv_wifi_manage_config_stat));
		assertEquals(wifi.getString(R.string.rf_gw_s3_wifi_management_reconfig), text(wifi, R.id.btn_rfgw_wifi_manage_config));
	}

	@Test
	public void rfPickerListsTheGatewaysAndAnswersATap() throws Exception {
		list = startToDeviceList();
		addDevice(Long.toString(GW), "gw2580");
		// nothing in the app starts this screen: opened as its extras say
		Activity pick = open(new Intent(list, RFSelectActivity.class).putExtra("handle", 0));
		assertTrue(screen(pick), screen(pick).contains("[" + pick.getString(R.string.rf_select_title) + "]"));
		assertTrue(screen(pick), screen(pick).contains("Hall gateway"));
		click(pick, "Hall gateway");
		assertEquals(pick.getString(R.string.base_developing), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deviceInfoFromSettingsShowsDebugRowsAfterSevenTaps() throws Exception {
		Activity settings = settings(GW, "gw2580", "Hall gateway");
		Activity info = row(settings, R.string.intelcenter_title);
		assertTrue(info instanceof DevInfoActivity);
		String s = listText(info);
		assertTrue(s, s.contains("[1000 0012 3456]"));
		assertTrue(s, s.contains("[1.0.30(svn3121)]"));
		assertTrue(s, s.contains("[HomeNet]"));
		assertFalse(s, s.contains("[homenet88]"));

		for (int i = 0; i < 3; i++) click(info, "1000 0012 3456");
		assertEquals(info.getString(R.string.intelcenter_click_prompt).replace("XX", "4"), ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) click(info, "1000 0012 3456");
		s = listText(info);
		assertTrue(s, s.contains("[homenet88]"));
		assertTrue(s, s.contains("[" + info.getString(R.string.intelcenter_online_time) + "]"));
	}

	@Test
	public void deviceInfoFromTheLockMoreMenuShowsItsStmVersionAndLockType() throws Exception {
		Activity tab = gatewayPage(GW, "gw2580", "Hall gateway");
		Activity devices = open(tabIntent(tab, 0));
		itemClick((ListView) devices.findViewById(R.id.lv_rfgw_slaves), "Front door");
		// the lock asks for its admin password first
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.user_detail_alter_name)).setText("00135790");
		click(login.getWindow().getDecorView(), devices.getString(R.string.common_ok));
		idle(1500);
		Activity lock = open(next(devices));
		lock.findViewById(R.id.base_btn_more).performClick();
		idle(300);
		ListView menu = (ListView) lock.findViewById(R.id.base_list_menu_right);
		itemClick(menu, lock.getString(R.string.dev_info_title));
		Activity info = open(next(lock));
		assertTrue(info instanceof DevInfoActivity);
		String s = listText(info);
		assertTrue(s, s.contains("[3.0.1]"));
		assertTrue(s, s.contains("[" + info.getString(R.string.HZ_69608) + "]"));
	}

	@Test
	public void modifyAfterAddingSetsNicknameAndPassword() throws Exception {
		Activity mod = addedWithDefaultPassword();
		assertTrue(mod instanceof EplugModInfoNewActivity);
		assertEquals(Long.toString(S3), text(mod, R.id.edit_socket_sn));
		type(mod, R.id.edit_socket_name, "Garage gateway");
		type(mod, R.id.edit_socket_pwd, "654321");
		type(mod, R.id.edit_socket_pwd_confirm, "654321");
		mod.findViewById(R.id.btn_linkage_ok).performClick();
		idle(500);
		assertTrue(mod.isFinishing());
		assertEquals("Garage gateway", CLib.DevLookup(S3).nickname);
		assertTrue(CLib.ClUserSamePassword(CLib.DevLookup(S3).handle, "654321"));
	}

	@Test
	public void modifyPageFromTheSmartConfigStepHandsOnAndCloses() throws Exception {
		list = startToDeviceList();
		addDevice(Long.toString(S3), "123456");
		android.os.Bundle b = new android.os.Bundle();
		b.putInt("handle", CLib.DevLookup(S3).handle);
		com.ixnezo.devtype.ShareData.getDevTypeCallback().getDevTypeClass(com.ixnezo.devtype.RFGWDev.class).gotoSmartconfigNextPage((com.galmevo.airplug.BaseActivity) list, b);
		Activity old = open(next(list));
		assertTrue(old.isFinishing());
		Activity mod = open(next(old));
		assertTrue(mod instanceof EplugModInfoNewActivity);
		assertEquals(Long.toString(S3), text(mod, R.id.edit_socket_sn));
	}

	// ------------------------------------------------------------------ checks

	@Test
	public void hotspotRefusesAnEmptySsid() throws Exception {
		Activity ap = row(settings(GW, "gw2580", "Hall gateway"), R.string.rf_gw_s4_ap_config);
		type(ap, R.id.rfgw_ap_config_ssid, "");
		click(ap, ap.getString(R.string.common_save));
		assertNotice(ap, R.string.health_enter_name);
		assertEquals("GW-3456", CLib.DevLookup(GW).com_udp_info.ap_config.ssid);
	}

	@Test
	public void staticWanChecksAddressMaskGatewayAndDns() throws Exception {
		Activity chooser = row(settings(GW, "gw2580", "Hall gateway"), R.string.rf_gw_s4_outside_setting);
		Activity wan = pick(chooser, R.id.rfgw_s4_outside_setting_lines);
		wan.findViewById(R.id.rfgw_s4_btn_switch_mide).performClick();
		String[][] bad = {
				{"192.168.1.300", "255.255.255.0", "192.168.1.1", "8.8.8.8"},
				{"192.168.1.50", "255.0.255.0", "192.168.1.1", "8.8.8.8"},
				{"192.168.1.50", "255.255.255.0", "192.168.1", "8.8.8.8"},
				{"192.168.1.50", "255.255.255.0", "192.168.2.1", "8.8.8.8"},
				{"192.168.1.50", "255.255.255.0", "192.168.1.1", ""}};
		int[] msg = {R.string.rf_gw_s4_config_error_ip, R.string.rf_gw_s4_config_error_mask,
				R.string.rf_gw_s4_config_error_getway, R.string.rf_gw_s4_config_error_not_match,
				R.string.rf_gw_s4_config_error_DNS};
		for (int i = 0; i < bad.length; i++) {
			staticWan(wan, bad[i][0], bad[i][1], bad[i][2], bad[i][3]);
			save(wan);
			assertNotice(wan, msg[i]);
		}
		// DHCP: a first DNS, when given, must be an address
		wan.findViewById(R.id.rfgw_s4_btn_switch_left).performClick();
		type(wan, R.id.rfgw_s4_outside_setting_first_dns, "dns.example");
		save(wan);
		assertNotice(wan, R.string.rf_gw_s4_config_error_DNS);
		assertEquals(2, CLib.DevLookup(GW).com_udp_info.wan_config.config[0].select_network_type);
	}

	@Test
	public void pppoeAndWirelessWanNeedAccountPasswordAndSsid() throws Exception {
		Activity chooser = row(settings(GW, "gw2580", "Hall gateway"), R.string.rf_gw_s4_outside_setting);
		Activity wan = pick(chooser, R.id.rfgw_s4_outside_setting_wifi);
		wan.findViewById(R.id.rfgw_s4_btn_switch_right).performClick();
		type(wan, R.id.rfgw_s4_outside_account, "");
		save(wan);
		assertNotice(wan, R.string.rf_gw_s4_config_error_no_account);
		type(wan, R.id.rfgw_s4_outside_account, "user1");
		type(wan, R.id.rfgw_s4_outside_password, "");
		save(wan);
		assertNotice(wan, R.string.rf_gw_s4_config_error_no_password);
		type(wan, R.id.rfgw_s4_outside_password, "secret");
		type(wan, R.id.rfgw_s4_wifi_ssid, "");
		save(wan);
		assertNotice(wan, R.string.rf_gw_s4_config_error_no_wifissid);
		assertEquals(2, CLib.DevLookup(GW).com_udp_info.wan_config.config[1].select_network_type);
		assertEquals("HomeNet", CLib.ClGetDevStateInfo(CLib.DevLookup(GW).handle).ap_ssid);
	}

	@Test
	public void lanDhcpChecksAddressesMaskAndRange() throws Exception {
		Activity lan = row(settings(GW, "gw2580", "Hall gateway"), R.string.rf_gw_s4_inside_setting);
		String[][] bad = {
				{"10.10.1.256", "255.255.255.0", "10.10.1.100", "10.10.1.200"},
				{"10.10.1.1", "255.255.255.0", "10.10.1", "10.10.1.200"},
				{"10.10.1.1", "255.255.255.0", "10.10.1.100", "10.10.1.x"},
				{"10.10.1.1", "255.255.0.255", "10.10.1.100", "10.10.1.200"},
				{"10.10.1.1", "255.255.255.0", "10.10.2.100", "10.10.1.200"},
				{"10.10.1.1", "255.255.255.0", "10.10.1.100", "10.10.3.200"}};
		int[] msg = {R.string.rf_gw_s4_config_error_getway, R.string.rf_gw_s4_config_error_start_ip,
				R.string.rf_gw_s4_config_error_end_ip, R.string.rf_gw_s4_config_error_mask,
				R.string.rf_gw_s4_config_error_not_match, R.string.rf_gw_s4_config_error_not_match};
		for (int i = 0; i < bad.length; i++) {
			type(lan, R.id.rfgw_s4_inside_ip, bad[i][0]);
			type(lan, R.id.rfgw_s4_inside_ip_mask, bad[i][1]);
			type(lan, R.id.rfgw_s4_inside_ip_start, bad[i][2]);
			type(lan, R.id.rfgw_s4_insdie_ip_end, bad[i][3]);
			save(lan);
			assertNotice(lan, msg[i]);
		}
		assertEquals("10.10.1.100", CLib.DevLookup(GW).com_udp_info.dhcp_Config.start_ip);
	}

	@Test
	public void uplinkWifiNeedsAnSsidAndAsksBeforeAnEmptyPassword() throws Exception {
		Activity wifi = row(settings(S3, "123456", "Gateway [4321]"), R.string.rf_gw_s3_wifi_management);
		wifiManage(wifi, "", "x");
		assertEquals(wifi.getString(R.string.quik_config_null_ssid), ShadowToast.getTextOfLatestToast());
		wifiManage(wifi, "OpenNet", "");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).isEnabled());
		assertEquals("", CLib.clLookupSlaveStatInfo(CLib.DevLookup(S3).handle).ssidString);
		click(ask.getWindow().getDecorView(), wifi.getString(R.string.rf_gw_s3_wifi_management_config));
		assertEquals("OpenNet", CLib.clLookupSlaveStatInfo(CLib.DevLookup(S3).handle).ssidString);
	}

	@Test
	public void modifyAfterAddingChecksNameAndPasswords() throws Exception {
		Activity mod = addedWithDefaultPassword();
		Object[][] cases = {
				{"", "654321", "654321", R.string.eplug_modinfo_nickname_empty},
				{"123456789012345678901234567890123", "654321", "654321", R.string.eplug_modinfo_nickname_toolong},
				{"Garage", "", "", R.string.eplug_modinfo_passwd_empty},
				{"Garage", "654321", "", R.string.layout_change_confirmpwd},
				{"Garage", "654321", "654322", R.string.info_changepwd_notsame}};
		for (Object[] c : cases) {
			type(mod, R.id.edit_socket_name, (String) c[0]);
			type(mod, R.id.edit_socket_pwd, (String) c[1]);
			type(mod, R.id.edit_socket_pwd_confirm, (String) c[2]);
			mod.findViewById(R.id.btn_linkage_ok).performClick();
			assertEquals(mod.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
		}
		// the default password is refused: the dialog's button clears both fields
		type(mod, R.id.edit_socket_pwd, "123456");
		type(mod, R.id.edit_socket_pwd_confirm, "123456");
		mod.findViewById(R.id.btn_linkage_ok).performClick();
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), mod.getString(R.string.eplug_modinfo_dialog_yes));
		assertEquals("", text(mod, R.id.edit_socket_pwd));
		idle(500);
		assertFalse(mod.isFinishing());
		assertEquals("", CLib.DevLookup(S3).nickname);
	}

	// ------------------------------------------------------------------ helpers

	/** Adds the gateway and taps it in the list. */
	private Activity gatewayPage(long sn, String pwd, String title) throws Exception {
		list = startToDeviceList();
		addDevice(Long.toString(sn), pwd);
		click(list, title);
		return open(next(list));
	}

	private Activity settings(long sn, String pwd, String title) throws Exception {
		return open(tabIntent(gatewayPage(sn, pwd, title), 1));
	}

	/** The intent of a tab page as the tab page built it. */
	private static Intent tabIntent(Activity tab, int index) {
		TabHost host = (TabHost) tab.findViewById(android.R.id.tabhost);
		host.setCurrentTab(index);
		ShadowTabHost sh = Shadow.extract(host);
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(sh.getCurrentTabSpec());
		return spec.getContentAsIntent();
	}

	/** Taps a settings row and opens the screen it starts. */
	private static Activity row(Activity settings, int titleRid) throws Exception {
		ListView lv = (ListView) settings.findViewById(R.id.lv_smart_settings);
		String title = settings.getString(titleRid);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (find(v, title) != null) {
				click(v, title);
				return open(next(settings));
			}
		}
		throw new AssertionError("no row " + title + " in " + rows(settings));
	}

	/** The texts of all settings rows (the list shows only those that fit the screen). */
	private static String rows(Activity settings) {
		ListView lv = (ListView) settings.findViewById(R.id.lv_smart_settings);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			SmartSettingsItem item = (SmartSettingsItem) lv.getAdapter().getItem(i);
			out.append(" [").append(item.getGroupTitle()).append("] [").append(item.getTitle()).append("]");
		}
		return out.toString();
	}

	private static Activity pick(Activity chooser, int buttonId) throws Exception {
		chooser.findViewById(buttonId).performClick();
		return open(next(chooser));
	}

	/** The S3 gateway of the LAN added from the list with its default password. */
	private Activity addedWithDefaultPassword() throws Exception {
		list = startToDeviceList();
		click(list, "1000 0065 4321");
		Activity add = open(next(list));
		type(add, R.id.edit_adddevice_pwd, "123456");
		add.findViewById(R.id.btn_adddevice_login).performClick();
		idle(1500);
		// added with the default password: the app asks to change it
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), add.getString(R.string.eplug_modinfo_dialog_yes));
		return open(next(add));
	}

	private static void staticWan(Activity wan, String ip, String mask, String gw, String dns) {
		type(wan, R.id.rfgw_s4_outside_ip_address, ip);
		type(wan, R.id.rfgw_s4_outside_mask, mask);
		type(wan, R.id.rfgw_s4_outside_getaway, gw);
		type(wan, R.id.rfgw_s4_outside_setting_first_dns, dns);
	}

	private static void wifiManage(Activity wifi, String ssid, String pwd) {
		((com.galmevo.linkage.family.ClearableLinedEditText) wifi.findViewById(R.id.clearable_text_wifi_manage_ssid)).setText(ssid);
		((com.galmevo.linkage.family.ClearableLinedEditText) wifi.findViewById(R.id.clearable_text_wifi_manage_passwd)).setText(pwd);
		wifi.findViewById(R.id.btn_rfgw_wifi_manage_config).performClick();
		idle(100);
	}

	private static void save(Activity a) {
		click(a, a.getString(R.string.common_save));
	}

	/** The notice dialog shows the message, and the screen stays. */
	private static void assertNotice(Activity a, int msgRid) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		assertTrue(d.isShowing());
		assertNotNull(a.getString(msgRid), find(d.getWindow().getDecorView(), a.getString(msgRid)));
		assertFalse(a.isFinishing());
		d.dismiss();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	/** Clicks the nearest clickable parent of the view showing this text. */
	private static void click(View root, String text) {
		View v = find(root, text);
		assertNotNull("shown: " + text, v);
		while (!v.hasOnClickListeners()) {
			ViewParent p = v.getParent();
			assertTrue("clickable: " + text, p instanceof View);
			v = (View) p;
		}
		v.performClick();
		idle(300);
	}

	/** The texts of all rows of the page's list (the screen shows only those that fit). */
	private static String listText(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.list);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), out);
		}
		return out.toString();
	}

	private static void texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(" [").append(((TextView) v).getText()).append("]");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void itemClick(ListView lv, String text) {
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

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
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
}
