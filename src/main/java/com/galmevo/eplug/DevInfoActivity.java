/*
 * Shows a periodically refreshed list of status details for the device whose handle arrives in the
 * launch extras. initData rebuilds mData, a list of row maps keyed by style, title, content_title,
 * content_desp and sometimes data, by calling the get*Info builders in a fixed order.
 * DevinfoAdapter renders each map and treats a non-empty title as the start of a new section. A
 * Timer fires every five seconds and posts to handler, so the rebuild runs on the UI thread rather
 * than the timer thread. Extra debug rows appear only after isDisplayHideInfo is switched on by
 * repeated taps on the first row, and the more-info section can be folded by tapping its header.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity {

	// 若连续点击达到此数，则显示所有信息
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
	// 首次点击后经过此时间清零点击计数
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20 * 1000;

	/** 数据展示列表 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	/**
	 * Launch extras, kept so onCreate can read them before and after setContentView; when null,
	 * every device field keeps its default.
	 */
	private Bundle Extras;
	/**
	 * Filled by refreshDevInfo only for RF slaves; getVersionInfo builds a virtual dev from it.
	 * initData works with its own local lookup, which shadows this field.
	 */
	private Slave slave;
	private Long slave_sn;
	/**
	 * For non-RF devices this is set by refreshDevInfo; for RF slaves getVersionInfo overwrites it
	 * on each rebuild. getAdvancedInfo and getHideDebugInfo read it and accept null.
	 */
	private DevInfo dev;
	/**
	 * Type code from the extras; initData skips the advanced and more-info sections when it is 82.
	 */
	private int slave_type;
	private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();
	/**
	 * Percent strings that getHideDebugInfo recomputes from the device's cpu and mem values
	 * divided by 100, so 1234 becomes "12.34%".
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	/**
	 * scrollPos and scrollTop hold the first visible row and its pixel offset, so initData can put
	 * the list back in place after each rebuild.
	 */
	private int scrollPos;
	private int slave_handle = 0;
	private boolean isAirPlug = true;
	private View venv_bg;
	private int scrollTop;
	/**
	 * From the extras; both the current and voltage rows and getMoreInfo need it.
	 */
	private boolean showAllInfo = false;
	/**
	 * Expanded state of the more-info section; it starts expanded and flips when its header is
	 * tapped.
	 */
	private boolean isDisplayMoreInfo = true;
	/**
	 * Enables the hidden debug rows. Only the seven-tap gesture sets it, and nothing in this class
	 * clears it.
	 */
	private boolean isDisplayHideInfo = false;
	/**
	 * From the extras; it selects which kind of device object refreshDevInfo loads and changes
	 * labels and rows throughout.
	 */
	private boolean isRFSlave = false;
	/**
	 * Taps on the first row since the last reset; clearClickCounterDelayed sets it back to zero.
	 */
	private int clickCounter = 0;
	private DevinfoAdapter info_adapter;
	private ListView popList;
	private ListView list_info;
	/**
	 * Reused buffer that CLib.ClDevFlashUpgradeQuery fills; it is cleared before each query so
	 * blocks are not listed twice.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the timer and nulling mData and handler lets an already queued tick fall
		// through, because the task checks handler and handleMessage checks mData before
		// rebuilding.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (mData != null) {
			mData.clear();
			mData = null;
		}
		handler = null;
	}

	/**
	 * Scheduled in onCreate with a 5 s delay and a 5 s period. Its task runs on the timer's own
	 * thread, so it only posts message 0 and never touches views.
	 */
	private Timer timer = new Timer();
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			if (handler != null)
				handler.sendEmptyMessage(0);
		}
	};
	/**
	 * Built during construction on the UI thread, so message 0 runs initData there. It returns
	 * true only for what == 0, leaving other messages marked as unhandled.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 0) {
				if (mData != null)
					initData();
			}
			return msg.what == 0;
		}
	});

	private void refreshDevInfo() {
		// Re-reads the device object for slave_handle: an RF slave comes from UserManager as a
		// Slave, any other device as a DevInfo, and only the matching field changes.
		if (isRFSlave) {
			slave = (Slave) UserManager.getObjByHandle(slave_handle, isPhoneUser);
		} else {
			dev = MyUtils.getDevByHandle(slave_handle, isPhoneUser);
		}
	}

	@Override
	protected void initSubView() {
		// The page background view is looked up so initViews can hide it; list_info is the list
		// that shows every row.
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Immersive mode is applied before setContentView and again after the other extras are
			// read.
			setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
		}
		setContentView(R.layout.eplug_page_list);
		setTitle(getString(R.string.intelcenter_title));
		if (Extras != null) {
			// Missing extras fall back to handle 0, serial 0, type 0 and false for both flags.
			slave_handle = Extras.getInt("slave_handle", 0);
			slave_sn = Extras.getLong("slave_sn", 0L);
			slave_type = Extras.getInt("slave_type", 0);
			showAllInfo = Extras.getBoolean("showAllInfo");
			isRFSlave = Extras.getBoolean("is_rf_slave");
			String slave_name = Extras.getString("slave_name");
			// The device name is wrapped in curly quotes ahead of the title text, e.g. “Plug”
			// followed by the title string. initData replaces this title with WuDev's name on its
			// first run.
			setTitle("\u201c" + slave_name + "\u201D" + getString(R.string.intelcenter_title));
			setTitleVisibility(Extras.getBoolean("ShowTitle", true));
			refreshDevInfo();
			setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
		}
		// initData calls notifyDataSetChanged on info_adapter and restores the scroll of
		// list_info, so the views must be set up first.
		initViews();
		initData();
		// The first timed refresh comes five seconds after the immediate initData above.
		timer.schedule(task, 5000, 5000);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		venv_bg.setVisibility(View.GONE);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
		// The listener only records scroll position; row content still comes from mData.
		list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The first visible position is saved only when scrolling stops, while the top
				// child's offset is taken on every state change. Both feed setSelectionFromTop in
				// initData.
				if (scrollState == SCROLL_STATE_IDLE) {
					scrollPos = list_info.getFirstVisiblePosition();
				}
				if (mData != null) {
					View c = list_info.getChildAt(0);
					// An empty list has no child, so the offset falls back to 0.
					scrollTop = (c == null) ? 0 : c.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView view, int i, int j, int k) {
			}

		});
	}

	private void initData() {
		// Rebuilds every row from a fresh SlaveStatInfo lookup. Missing stats, or an RF slave with
		// no Slave object, show an error toast and finish the activity; this can also happen on a
		// timer tick. Sections are appended in display order: versions, RF STM, time, wireless,
		// clients and IP, advanced and more info, then debug. The time, client, IP, more-info and
		// debug sections need isDisplayHideInfo.
		setTitle(WuDev.getWuDevName(slave_handle, isPhoneUser));
		SlaveStatInfo slaveinfo = CLib.clLookupSlaveStatInfo(slave_handle);
		Slave slave = MyUtils.getSlaveBySlaveHandle(slave_handle, isPhoneUser);
		if (slaveinfo == null || (isRFSlave && slave == null)) {
			AlertToast.showAlert(this, getString(R.string.common_err_getdata));
			finish();
			return;
		}

		// The list is cleared in place rather than replaced, so the adapter keeps reading the same
		// object.
		if (mData != null) {
			mData.clear();
		}

		getVersionInfo(slaveinfo);
		if (slave != null) {
			// STM version and lock-type rows are added only for these four ext_type values.
			if (slave.ext_type == 49
					|| slave.ext_type == 257
					|| slave.ext_type == 258
					|| slave.ext_type == 259) {
				getRfStmVer(slave);
			}
		}
		if (isDisplayHideInfo)
			getTimeInfo(slaveinfo);
		getWirelessList(slaveinfo);
		if (isDisplayHideInfo) {
			getClientsInfo(slaveinfo);
			getIPInfo(slaveinfo);
		}
		// Type 82 gets no advanced or more-info section.
		if (slave_type != 82)
		{
			getAdvancedInfo(slaveinfo);
			if (isDisplayHideInfo)
				getMoreInfo(slaveinfo);
		}
		if (isDisplayHideInfo)
			getHideDebugInfo(slaveinfo);
		info_adapter.notifyDataSetChanged();
		// Puts back the row and pixel offset the scroll listener recorded, so a timed rebuild does
		// not jump the list to the top.
		list_info.setSelectionFromTop(scrollPos, scrollTop);
	}

	/**
	 * 获取STM版本号与锁类型
	 *
	 * @param slave
	 */
	private void getRfStmVer(Slave slave) {
		// An empty STM version skips its row, but the lock-type row is always added. ext_type 257,
		// 258 and 259 each map to their own string, and any other value, including 49, falls back
		// to HZ_69608.
		if (slave != null) {
			String stm_ver = slave.rf_stm_ver;
			if (!TextUtils.isEmpty(stm_ver)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_rf_stm));
				map.put("content_desp", stm_ver);
				mData.add(map);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_rf_lock_type));
			String lock_type;
			if (slave.ext_type == 257) {
				lock_type = getString(R.string.HZ_69617);
			} else if (slave.ext_type == 258) {
				lock_type = getString(R.string.HZ_69618);
			} else if (slave.ext_type == 259) {
				lock_type = getString(R.string.HZ_A8);
			} else {
				lock_type = getString(R.string.HZ_69608);
			}
			map.put("content_desp", lock_type);
			mData.add(map);
		}
	}

	private void getAdvancedInfo(SlaveStatInfo slaveinfo) {
		// Set after the gateway row has taken the section header, so a later row in the same
		// section gets an empty title and the section is titled once.
		Boolean IsShowTitleAdvancedInfo = false;
		// The gateway channel row comes from the RF gateway info derived from dev; no info, or
		// hidden debug being off, means no row.
		if (isDisplayHideInfo) {
			RFDevGwInfo gw_info = RFDevGwInfo.getGwInfoFromDev(dev);
			if (gw_info != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (!IsShowTitleAdvancedInfo) {
					map.put("title", getString(R.string.v3_dev_advanced_info));
					IsShowTitleAdvancedInfo = true;
				} else {
					map.put("title", "");
				}
				map.put("style", 3);
				map.put("content_title", getString(R.string.rf_gw_channel));
				map.put("content_desp", gw_info.channel + "");
				mData.add(map);
			}
		}
		if (isDisplayHideInfo) {
			// The current and voltage rows need valid stats and showAllInfo as well. Raw values
			// are divided by 1000, so dev_cur 1500 shows as "1.5" followed by the unit string.
			if (slaveinfo.is_stat_valid && showAllInfo) {
				Map<String, Object> map = new HashMap<String, Object>();
				if (!IsShowTitleAdvancedInfo) {
					map.put("title", getString(R.string.v3_dev_advanced_info));
				} else {
					map.put("title", "");
				}
				map.put("style", 0);
				map.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
				map.put("content_desp", slaveinfo.dev_cur / 1000.0f
						+ getString(R.string.v3_dev_advanced_info_units_cur));
				mData.add(map);

				map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 0);
				map.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
				map.put("content_desp", slaveinfo.dev_vol / 1000.0f
						+ getString(R.string.v3_dev_advanced_info_units_vol));
				mData.add(map);
			}
		}
	}

	/**
	 * 客户端信息bar
	 * 
	 * @param slaveinfo
	 */
	private void getClientsInfo(SlaveStatInfo slaveinfo) {
		// Adds one style-3 row per LAN client, with the LanClient itself kept under "data"; a null
		// array adds nothing.
		LanClient[] Clients = slaveinfo.clients;
		if (Clients == null) {
			return;
		}
		boolean first = true;
		for (int i = 0; i < Clients.length; i++) {

			LanClient client = Clients[i];
			Map<String, Object> map = new HashMap<String, Object>();
			// Only the first client row carries the user-info header, so all clients form a single
			// section.
			if (first) {
				map.put("title", getString(R.string.intelcenter_user_info));
				first = false;
			} else {
				map.put("title", "");
			}
			map.put("style", 3);
			map.put("content_title", getString(R.string.intelcenter_computer_name));
			// A client with an empty name is shown with the no-name text instead.
			if (client.cliName.length() > 0) {
				map.put("content_desp", client.cliName);
			} else {
				map.put("content_desp", getString(R.string.intelcenter_computer_noname));
			}
			map.put("data", Clients[i]);
			mData.add(map);
		}
	}

	private void getInterfaceInfo(SlaveStatInfo slaveinfo) {
		// Adds style-2 rows for the WAN interface and the LAN interface, each keeping its
		// NinterfaceInfo under "data". The WAN row opens the network-interface section.
		NinterfaceInfo waninfo = slaveinfo.wanInfo;
		NinterfaceInfo laninfo = slaveinfo.lanInfo;
		// 外网端口
		if (waninfo != null && !waninfo.equals("")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", getString(R.string.intelcenter_net_interface_info));
			map.put("style", 2);
			map.put("content_title", getString(R.string.intelcenter_interface_name));
			map.put("content_desp", getString(R.string.intelcenter_outside_port));
			map.put("data", waninfo);
			mData.add(map);
		}
		// 内网端口
		if (slave_type != 1
				&& slave_type != 3 && slave_type != 51) {
			if (laninfo != null && !laninfo.equals("")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", "");
				map.put("style", 2);
				map.put("content_title", getString(R.string.intelcenter_interface_name));
				map.put("content_desp", getString(R.string.intelcenter_inside_port));
				map.put("data", laninfo);
				mData.add(map);
			}
		}
	}

	/**
	 * 无线信息bar
	 * 
	 * @param slaveinfo
	 */
	private void getWirelessList(SlaveStatInfo slaveinfo) {
		// Adds nothing when the SSID is null or empty or the password is null. Otherwise the SSID
		// row opens the wireless section. The password, connection time, RSSI, PHY mode, Wi-Fi
		// version and MAC rows follow only with isDisplayHideInfo.
		String ssid = slaveinfo.ssidString;
		String wifipwd = slaveinfo.wifiPasswdString;
		if (ssid == null || ssid.equals("") || wifipwd == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.intelcenter_wireless_net));
		map.put("style", 1);
		map.put("content_title", getString(R.string.intelcenter_ssid));
		map.put("content_desp", ssid);
		mData.add(map);

		if (isDisplayHideInfo) {
			Map<String, Object> Pmap = new HashMap<String, Object>();
			Pmap.put("title", "");
			Pmap.put("style", 0);
			Pmap.put("content_title", getString(R.string.intelcenter_wifi_pwd));
			Pmap.put("content_desp", wifipwd);
			mData.add(Pmap);
			// 无线链接时间
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time),
					TimeUtils.durationFormatSecond(getBaseContext(), slaveinfo.wifi_conn_time));
			// 信号强度
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity),
					String.valueOf(slaveinfo.wifi_rssi));
			// 设备Wifi网络工作模式
			String wifi_mode = "";
			String[] wifi_mode_arr = getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
			// wifi_phy_mode indexes the resource array; a value outside it leaves the mode blank
			// instead of throwing.
			if ((slaveinfo.wifi_phy_mode < wifi_mode_arr.length) && (slaveinfo.wifi_phy_mode >= 0)) {
				wifi_mode = wifi_mode_arr[slaveinfo.wifi_phy_mode];
			}
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode), wifi_mode);
			// wifi version
			buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version), slaveinfo.wifi_version);
			// MAC
			StringBuffer wifi_mac = new StringBuffer();
			if (slaveinfo.wifi_mac != null) {
				for (int i = 0; i < slaveinfo.wifi_mac.length; i++) {
					if (i != 0) {
						wifi_mac.append(":");
					}
					// Masking turns the signed byte into 0 to 255, so byte -1 prints as "ff" and
					// 0x0a prints as "a", which the padding below turns into "0a".
					int m = 0 | slaveinfo.wifi_mac[i] & 0xff;
					String hex = String.format("%x", m);
					if (1 == hex.length()) {
						hex = "0" + hex;
					}
					wifi_mac.append(hex);
				}
				// An all-zero MAC is not shown.
				if (!wifi_mac.toString().equals("00:00:00:00:00:00"))
					buildAndAddItemToList(0, "", "MAC", wifi_mac.toString());
			}
		}
	}

	/**
	 * 时间信息bar
	 * 
	 * @param slaveinfo
	 */
	private void getTimeInfo(SlaveStatInfo slaveinfo) {
		int run_time = slaveinfo.uptime;
		int online_time = slaveinfo.onlinetime;
		int connInterntTime = slaveinfo.connInterntTime;
		// A zero duration skips its row. uptime appears under the intelcenter_online_time label
		// and onlinetime under intelcenter_connect_time.
		if (run_time != 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_online_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), run_time));
			mData.add(map);
		}
		if (online_time != 0) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			map.put("content_title", getString(R.string.intelcenter_connect_time));
			map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), online_time));
			mData.add(map);
		}
	}

	/**
	 * 版本信息bar
	 * 
	 * @param slaveinfo
	 */
	private void getVersionInfo(SlaveStatInfo slaveinfo) {
		// The serial row, formatted by MyUtils.formatSnShow from the serial in the extras, always
		// opens the system-info section. Each following row is skipped when its string is null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(map);
		// 软件版本号
		String str_soft_version = slaveinfo.softVersion;
		// 升级版本号
		String str_upgrade_version = slaveinfo.upgradeVersion;
		// 硬件版本号
		String str_hard_version = slaveinfo.hardVersion;
		// 固件版本号
		String str_firm_ware = slaveinfo.getImgVersion();
		if (str_soft_version != null) {
			// For an RF slave a virtual DevInfo is built from the Slave's dev_info and replaces
			// dev. The row is skipped when there is no dev or its ext_type is 38, and the soft
			// version is labelled as the hardware version.
			if (isRFSlave) {
				if (slave != null) {
					dev = DevInfo.buildRFSlaveVirtualDevInfo(slave_handle, slave.dev_info);
				}
				if (dev != null) {
					if (dev.ext_type != 38) {
						map = new HashMap<String, Object>();
						map.put("style", 0);
						map.put("title", "");
						if (!isRFSlave) {
							str_soft_version = str_soft_version + "(svn" + Integer.toString(slaveinfo.devSvnVersion)
									+ ")";
							map.put("content_title", getString(R.string.intelcenter_sofe_version));
						} else {
							map.put("content_title", getString(R.string.hardware_version));
						}
						map.put("content_desp", str_soft_version);
						mData.add(map);
					}
				}
			} else {
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				if (!isRFSlave) {
					// Non-RF devices get the SVN number appended, so "1.2.3" with devSvnVersion
					// 456 shows as "1.2.3(svn456)".
					str_soft_version = str_soft_version + "(svn" + Integer.toString(slaveinfo.devSvnVersion) + ")";
					map.put("content_title", getString(R.string.intelcenter_sofe_version));
				} else {
					map.put("content_title", getString(R.string.hardware_version));
				}
				map.put("content_desp", str_soft_version);
				mData.add(map);
			}
		}
		// The firmware (image) and hardware version rows are shown only for non-RF devices.
		if (str_firm_ware != null) {
			if (!isRFSlave) {
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_img_version));
				map.put("content_desp", str_firm_ware);
				mData.add(map);

			}
		}
		if (str_upgrade_version != null) {
			map = new HashMap<String, Object>();
			map.put("style", 0);
			map.put("title", "");
			// An RF slave's upgrade version is labelled as its software version.
			if (!isRFSlave) {
				map.put("content_title", getString(R.string.intelcenter_upgrade_version));
			} else {
				map.put("content_title", getString(R.string.software_version));
			}
			map.put("content_desp", str_upgrade_version);
			mData.add(map);
		}
		if (str_hard_version != null) {
			if (!isRFSlave) {
				map = new HashMap<String, Object>();
				map.put("style", 0);
				map.put("title", "");
				map.put("content_title", getString(R.string.intelcenter_hard_version));
				map.put("content_desp", str_hard_version);
				mData.add(map);
			}
		}
	}

	private void getMoreInfo(SlaveStatInfo slaveinfo) {
		// Needs showAllInfo and valid stats; invalid stats are logged and skipped.
		if (slaveinfo == null || !showAllInfo) {
			return;
		}
		if (!slaveinfo.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + slaveinfo.is_stat_valid);
			return;
		}
		// This first map carries the more-info header, whose title DevinfoAdapter matches to draw
		// the arrow and attach the toggle.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.v3_dev_advanced_more_info));
		map.put("style", 0);
		// When expanded, the header row also holds the k current value and a second row follows
		// for k voltage. When folded, only the header row is added; it has no content_title, so
		// its bar stays hidden.
		if (isDisplayMoreInfo) {
			map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
			map.put("content_desp", slaveinfo.dev_cur_k + "");
			mData.add(map);
			map = new HashMap<String, Object>();
			map.put("title", "");
			map.put("style", 0);
			map.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
			map.put("content_desp", slaveinfo.dev_vol_k + "");
			mData.add(map);
		} else {
			mData.add(map);
		}
	}

	private void clearClickCounterDelayed(long delayedTime) {
		// Resets the tap count after the delay, using a new Handler on the calling thread, which
		// is the UI thread for the tap listener. All seven taps must land within 20 s of the first
		// one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				clickCounter = 0;
			}
		}, delayedTime);
	}

	/**
	 * 更多详细页面的列表适配器
	 */
	public class MoreInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return MoreInfoData != null ? MoreInfoData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MoreInfoViewHolder holder;
			if (convertView == null) {
				holder = new MoreInfoViewHolder();
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView.findViewById(R.id.slaveinfo_detail_desp);

				convertView.setTag(holder);
			} else {
				holder = (MoreInfoViewHolder) convertView.getTag();
			}
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}
	}

	public final class MoreInfoViewHolder {
		TextView title;
		TextView desp;
	}

	/**
	 * 设备信息列表适配器
	 */
	private class DevinfoAdapter extends BaseAdapter {
		private final Context mContext;
		/**
		 * Accent color read once from AppStyleManager and applied to every value text.
		 */
		private int txtColor;
		private final LayoutInflater mInflater;

		private DevinfoAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public int getCount() {
			// mData is null after onDestroy, and the count drops to 0 then.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Views are recycled through the tag holder, so every visibility, text and listener is
			// set again on each bind.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
				holder = new ViewHolder();
				holder.initSubView(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Map<String, Object> itemm_info = mData.get(position);
			Object titleStr = itemm_info.get("title");
			// A non-empty title shows the section header. Only the more-info header gets the
			// arrow: pointing down while expanded and right while folded.
			if (titleStr != null) {
				final String strTitle = (String) titleStr;
				if (!strTitle.isEmpty()) {
					holder.txt_type_title.setText(strTitle);
					holder.view_type_title.setVisibility(View.VISIBLE);
					if (strTitle.equals(getString(R.string.v3_dev_advanced_more_info))) {
						holder.iv_expand.setVisibility(View.VISIBLE);
						if (isDisplayMoreInfo) {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);
						} else {
							bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
						}
					} else {
						holder.iv_expand.setVisibility(View.GONE);
					}
				} else {
					holder.view_type_title.setVisibility(View.GONE);
				}
			} else {
				holder.view_type_title.setVisibility(View.GONE);
			}

			// Rows without content_title, such as the folded more-info header, hide the content
			// bar.
			if (itemm_info.get("content_title") != null) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String) itemm_info.get("content_title"));
			} else {
				holder.bar.setVisibility(View.GONE);
			}

			if (itemm_info.get("content_desp") != null) {
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) itemm_info.get("content_desp"));
			} else {
				// Blanks a recycled view's old value when this row has none.
				holder.txt_content_desp.setText("");
			}
			addTitleClickListener(holder, itemm_info);
			addFirstItemClickListener(holder, position);
			return convertView;
		}

		private void addTitleClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
			// Only the more-info header reacts to a tap: it flips isDisplayMoreInfo and rebuilds,
			// so getMoreInfo adds or drops its detail rows.
			Object title = itemm_info.get("title");
			if (title != null && title instanceof String) {
				final String titleStr = (String) title;
				if (!titleStr.isEmpty()) {
					holder.view_type_title.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (titleStr.equals(getString(R.string.v3_dev_advanced_more_info))) {
								isDisplayMoreInfo = !isDisplayMoreInfo;
								initData();
							}
						}
					});
				}
			}
		}

		private void addFirstItemClickListener(ViewHolder holder, int position) {
			// Tapping the first row, the serial row, counts toward the debug unlock, but only for
			// non-RF devices. The first tap arms the 20 s reset. From the third to the sixth tap a
			// toast shows the remaining count in place of XX, e.g. 4 after the third tap. The
			// seventh tap sets isDisplayHideInfo and rebuilds; once it is set, further taps show
			// nothing.
			if (position == 0) {
				holder.bar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isRFSlave) {
							if (clickCounter == 0) {
								clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
							}
							clickCounter++;
							if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && !isDisplayHideInfo) {
								isDisplayHideInfo = true;
								initData();
							}
							if (!isDisplayHideInfo) {
								if (clickCounter >= 3 && clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
									String prompt = getString(R.string.intelcenter_click_prompt);
									int remainCnt = (DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter);
									AlertToast.showShortAlert(getApplicationContext(),
											prompt.replace("XX", String.valueOf(remainCnt)));
								}
							}
						}
					}
				});
			}
		}

		/**
		 * 子项点击时按类型填充更多信息数据
		 * 
		 * @param holder
		 * @param itemm_info
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemm_info) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((Integer) itemm_info.get("style") == 0) {
						// 明细内容直接显示
					} else if ((Integer) itemm_info.get("style") == 2) {
						MoreInfoData.clear();
						NinterfaceInfo network_interface = ((NinterfaceInfo) itemm_info.get("data"));
						DecimalFormat df = new DecimalFormat("#.00");
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", itemm_info.get("content_title"));
						map.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(map);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("title", getString(R.string.intelcenter_ip_addr));
						map1.put("desp", getIPString(network_interface.ipaddr));
						MoreInfoData.add(map1);

						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("title", getString(R.string.intelcenter_connect_stat));
						if (network_interface.isIpValid) {
							map2.put("desp", getString(R.string.intelcenter_connect_stat_on));
						} else {
							map2.put("desp", getString(R.string.intelcenter_connect_stat_off));
						}
						MoreInfoData.add(map2);

						Map<String, Object> map4 = new HashMap<String, Object>();
						map4.put("title", "MTU:");
						map4.put("desp", network_interface.mtu + "");
						MoreInfoData.add(map4);

						map2 = new HashMap<String, Object>();
						map2.put("title", getString(R.string.intelcenter_bytes_packetrecept));
						if (network_interface.rxBytes < 1024) {
							map2.put("desp", network_interface.rxBytes + " Bytes");
						}
						if (network_interface.rxBytes > 1024 && network_interface.rxBytes < 1024 * 1024) {
							map2.put("desp", df.format(network_interface.rxBytes / (float)1024) + " KB");
						} else if (network_interface.rxBytes > 1024 * 1024) {
							map2.put("desp", df.format(network_interface.rxBytes / (float)(1024 * 1024)) + " M");
						}
						MoreInfoData.add(map2);

						map2 = new HashMap<String, Object>();
						map2.put("title", getString(R.string.intelcenter_bytes_packetsend));
						if (network_interface.txBytes < 1024) {
							map2.put("desp", network_interface.txBytes + " Bytes");
						}
						if (network_interface.txBytes > 1024 && network_interface.txBytes < 1024 * 1024) {
							map2.put("desp", df.format(network_interface.txBytes / (float)1024) + " KB");
						} else if (network_interface.txBytes > 1024 * 1024) {
							map2.put("desp", df.format(network_interface.txBytes / (float)(1024 * 1024)) + " M");
						}
						MoreInfoData.add(map2);

					} else if ((Integer) itemm_info.get("style") == 3) {
						MoreInfoData.clear();
						LanClient Client_info = ((LanClient) itemm_info.get("data"));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", itemm_info.get("content_title"));
						map.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(map);
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("title", getString(R.string.intelcenter_ip_addr));
						map1.put("desp", getIPString(Client_info.cliIp));
						MoreInfoData.add(map1);

						Map<String, Object> map2 = new HashMap<String, Object>();
						map2.put("title", getString(R.string.intelcenter_mac_addr));
						map2.put("desp", Client_info.cliMacString + "");
						MoreInfoData.add(map2);

						Map<String, Object> map3 = new HashMap<String, Object>();
						map3.put("title", getString(R.string.intelcenter_access_way));
						if (Client_info.cliIsFromWifi) {
							map3.put("desp", getString(R.string.intelcenter_access_way_wireless));
						} else {
							map3.put("desp", getString(R.string.intelcenter_access_way_wire));
						}
						MoreInfoData.add(map3);

					} else if ((Integer) itemm_info.get("style") == 1) {
						MoreInfoData.clear();
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("title", "SSID:");
						map.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(map);
						Map<String, Object> Pmap = new HashMap<String, Object>();
						Pmap.put("title", getString(R.string.intelcenter_access_way_wireless_password));
						Pmap.put("desp", itemm_info.get("content_wifipwd"));
						MoreInfoData.add(Pmap);
					}
				}
			});
		}
	}

	/**
	 * Non-positive timestamps give an empty string; others are formatted by the library Timer as
	 * year-month-day hour:minute.
	 */
	public String getDateString(int timestamp) {
		if (timestamp <= 0) {
			return "";
		}
		return com.ixnezo.clib.Timer.getTime(timestamp, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Appends one row map with the same four keys the inline builders use, without a "data" entry.
	 */
	public void buildAndAddItemToList(int style, String title, String content_title, String content_desp) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", style);
		map.put("title", title);
		map.put("content_title", content_title);
		map.put("content_desp", content_desp);
		mData.add(map);
	}

	/***
	 * 取出整型数据的高三个字节分别转成 int，再按顺序拼接上'.'
	 * 
	 * @param integer
	 * @return String version
	 */
	private String getVersionString(int integer) {
		StringBuffer str = new StringBuffer();
		// Takes the top three bytes as major, minor and revision and drops the lowest, so
		// 0x01020300 gives "1.2.3".
		int major = ((int) (integer >> 24)) & 0xFF;
		int minor = ((int) (integer >> 16)) & 0xFF;
		int revision = ((int) (integer >> 8)) & 0xFF;
		return str.append(major).append(".").append(minor).append(".").append(revision).toString();
	}

	/**
	 * 网络接口IP信息
	 * 
	 * @param slaveinfo
	 */
	private void getIPInfo(SlaveStatInfo slaveinfo) {
		// Skipped for RF slaves and when there is no WAN info. The WAN address row opens the
		// network-interface section; a zero address shows as blank.
		if (isRFSlave)
			return;
		if (slaveinfo == null || slaveinfo.wanInfo == null) {
			return;
		}
		String IP = getIPString(slaveinfo.wanInfo.ipaddr); // IP地址
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", getString(R.string.intelcenter_net_interface_info));
		map.put("style", 3);
		map.put("content_title", getString(R.string.intelcenter_ip_addr));
		map.put("content_desp", IP);
		mData.add(map);
		// The wired WAN address row is added only when that value is non-zero.
		if (slaveinfo.wired_wan_ip != 0) {
			IP = getIPString(slaveinfo.wired_wan_ip); // IP地址
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("title", "");
			map2.put("style", 0);
			map2.put("content_title", getString(R.string.intelcenter_lan_ip));
			map2.put("content_desp", IP);
			mData.add(map2);
		}
	}

	private void getCPUMEMInfo(SlaveStatInfo slaveinfo) {
		cpu_usage = (slaveinfo.cpu / 100.0) + "%";
		mem_usage = (slaveinfo.mem / 100.0) + "%";
		if (cpu_usage == null || mem_usage == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("style", 0);
		map.put("title", getString(R.string.intelcenter_sys_info));
		map.put("content_title", getString(R.string.intelcenter_sys_sn));
		map.put("content_desp", MyUtils.formatSnShow(slave_sn));
		mData.add(map);
		if (!isAirPlug) {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("style", 0);
			map1.put("title", "");
			map1.put("content_title", getString(R.string.intelcenter_cpu_info));
			map1.put("content_desp", cpu_usage);
			mData.add(map1);
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("style", 0);
			map2.put("title", "");
			map2.put("content_title", getString(R.string.intelcenter_ram_info));
			map2.put("content_desp", mem_usage);
			mData.add(map2);
		}
	}

	/**
	 * 事件回调
	 */
	@Override
	public void CallbackHandler(int msgid, int wparam, int lparam) {
		// After the base class handles the event, msgid 4 re-reads the device object. The list
		// itself is redrawn only on the next rebuild.
		super.CallbackHandler(msgid, wparam, lparam);
		switch (msgid) {
		case 4:
			refreshDevInfo();
			break;
		default:
			break;
		}
	}

	private String getIPString(int i_ip) {
		String s = null;
		if (i_ip == 0) {
			s = "";
		} else {
			int ip1 = (i_ip >> 24) & 0xff;
			int ip2 = (i_ip >> 16) & 0xff;
			int ip3 = (i_ip >> 8) & 0xff;
			int ip4 = (i_ip >> 0) & 0xff;
			s = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
		}
		return s;
	}

	private void getHideDebugInfo(SlaveStatInfo slaveinfo) {
		// Needs valid stats; invalid stats are logged and the section is skipped.
		if (slaveinfo == null) {
			return;
		}
		if (!slaveinfo.is_stat_valid) {
			Log.e("SlaveStatInfo", " is_stat_valid=" + slaveinfo.is_stat_valid);
			return;
		}
		cpu_usage = (slaveinfo.cpu / 100.0) + "%";
		mem_usage = (slaveinfo.mem / 100.0) + "%";
		// Opens the debug section with the vendor id, or the literal text "null" when there is no
		// dev, followed by CPU and memory percentages, server state and addresses, device time,
		// image build date and time, and domain.
		buildAndAddItemToList(0, getString(R.string.intelcenter_device_debug_info),
				getString(R.string.intelcenter_device_vendorid), dev == null ? "null" : dev.vendor_id);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_cpu_info), cpu_usage);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_ram_info), mem_usage);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_connect_server_stat),
				String.valueOf(slaveinfo.dev_to_server_stat));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_distribution_server_ip),
				getIPString(slaveinfo.dispatch_ip));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_server_ip),
				getIPString(slaveinfo.dev_server_ip));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_current_time),
				getDateString(slaveinfo.dev_cur_time));
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_date), slaveinfo.dev_img_compile_data);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_time), slaveinfo.dev_img_compile_time);
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_conect_domain_name),
				slaveinfo.dev_domain);
		// The list is cleared before the query refills it, so a rebuild lists each flash block
		// once.
		flashBlock.clear();
		CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
		if (flashBlock != null) {
			for (int i = 0; i < flashBlock.size(); i++) {
				// Each flash block opens its own section numbered from 1. Its address is printed
				// in hex, e.g. 4096 shows as "1000", and soft_ver goes through getVersionString.
				buildAndAddItemToList(0, getString(R.string.intelcenter_partition_info) + (i + 1),
						getString(R.string.intelcenter_flash_address), Integer.toHexString(flashBlock.get(i).flash_addr));
				buildAndAddItemToList(0, "", "valid", String.valueOf(flashBlock.get(i).valid));
				buildAndAddItemToList(0, "", "soft_ver",
						String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
				buildAndAddItemToList(0, "", "svn", String.valueOf(flashBlock.get(i).svn));
				buildAndAddItemToList(0, "", "len", String.valueOf(flashBlock.get(i).len));
				buildAndAddItemToList(0, "", "crc", String.valueOf(flashBlock.get(i).crc));
				buildAndAddItemToList(0, "", "run", String.valueOf(flashBlock.get(i).run));
			}
		}
	}
}
