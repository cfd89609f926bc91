/*
 * Stand-in for the native device SDK (part of the CLib stand-in, see CLib.java): the simulated
 * home network that the real SDK would reach over the LAN/cloud — gateways, their RF slaves (door
 * locks with users and history), phone accounts — plus the app's login sessions.
 * The devices are described in a small JSON file (System property "clib.home", default
 * "stubs/clib-home.json"); everything else is state changed by the CLib calls.
 */
package com.ixnezo.clib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class CLibHome {
	static final int DEV_HANDLE_BASE = 0x00010000;
	static final int USER_HANDLE_BASE = 0x00100000;
	static final int LINKAGE_HANDLE_BASE = 0x00200000;
	static final int SLAVE_HANDLE_BASE = 0x02000000;

	/** one WAN access mode (1 static, 2 DHCP, 3 PPPoE) of a WAN port */
	static final class WanItem {
		int type;
		String ip = "", gateway = "", mask = "", mainDns = "", subDns = "", name = "", pwd = "", peer = "";
	}

	/** a WAN port: phyType 1 wired, 2 wireless client; index is the port number */
	static final class WanPhy {
		int phyType;
		int index;
		int selected;
		final WanItem[] items = new WanItem[3];

		/** the port's access mode of this type, null when it has none */
		WanItem item(int type) {
			for (WanItem it : items) {
				if (it != null && it.type == type) {
					return it;
				}
			}
			return null;
		}
	}

	static final class Device {
		int handle;
		long sn;
		String password;
		int subType, extType;
		String nickname = "";
		String vendorId = "";
		boolean lan, online, selfUpgrade;
		String softVersion = "", hardVersion = "", newVersion, releaseUrl;
		int svn;
		String domain;
		long bootMillis = System.currentTimeMillis();
		// LAN/AP/WAN
		boolean apSupported, apEnable, apEncrypted;
		String apSsid = "", apPwd = "";
		int apChannelMode, apChannel, apPower;
		final List<WanPhy> wan = new ArrayList<WanPhy>();
		boolean dhcpSupported;
		String dhcpGateway = "", dhcpStart = "", dhcpEnd = "", dhcpMask = "";
		int dhcpTime;
		String uplinkSsid = "", uplinkPwd = "";
		/** CommUdpInfo.dev_wifi_state of the uplink: 0 none, 1 connected, 2 connecting, 5 failed */
		int uplinkState;
		boolean relay;
		boolean lanUserManage;
		int rfMode, rfChannel;
		boolean defense;
		boolean upgrading;
		// linkage info seen on the LAN; laHomeId < 0: not supported
		int laHomeId = -1;
		boolean laNew;
		// timers and electricity
		final Map<Integer, CommTimer> timers = new TreeMap<Integer, CommTimer>();
		final Map<Integer, UdpPeriodTimer> periodTimers = new TreeMap<Integer, UdpPeriodTimer>();
		int peakBegin, peakDuration, valleyBegin, valleyDuration;
		int peakPrice, valleyPrice, flatPrice;
		// electricity meter ("elec" in the data file; hundredths of kWh, mW) and period timer support
		boolean elecSupported, periodTimerSupported;
		int powerMilli, totalElec, periodElec, lastOnElec, totalBegin, periodBegin, lastOnBegin;
		final int[] monthPeak = new int[12], monthValley = new int[12], monthNormal = new int[12];
		/** a fault the device reports (event 2001), null when none */
		DevErrItem fault;
		/** the gateway's RF groups ("groups" in the data file); queried once the app asks */
		final List<Group> groups = new ArrayList<Group>();
		final List<Node> slaves = new ArrayList<Node>();

		Node findSlave(long slaveSn) {
			for (Node n : slaves) {
				if (n.sn == slaveSn) {
					return n;
				}
			}
			return null;
		}
	}

	/** an RF slave under a gateway */
	static final class Node {
		static final int ST_UNBIND = 0, ST_BINDING = 1, ST_BOUND = 2;
		int handle;
		long sn;
		int extType;
		String name = "";
		int state;
		boolean online;
		String softVersion = "", stmVersion = "", upgradeVersion = "";
		/** taking a new firmware from its gateway ("upgrading" in the data file) */
		boolean upgrading;
		Device gw;
		Lock lock;
		/** last light state / scene panel settings sent by the app */
		Object privData;
		final Map<Integer, CommTimer> timers = new TreeMap<Integer, CommTimer>();
		/** the last common alarm the slave reported (event 1284), null when none */
		RfCommAlarmInfo alarm;
	}

	/** an RF group of a gateway: its members are known to the app after ClRFGroupQuery */
	static final class Group {
		int id, type;
		String name = "";
		long[] sns = new long[0];
		boolean queried;
	}

	/** a door lock's own data */
	static final class Lock {
		String adminPwd;
		int battery, vol, lang;
		final List<LockUser> users = new ArrayList<LockUser>();
		final List<Record> history = new ArrayList<Record>();
		String pinPwd;
		int pinCount, pinMinutes;
		long pinSetMillis;

		LockUser findUser(int index) {
			for (LockUser u : users) {
				if (u.index == index) {
					return u;
				}
			}
			return null;
		}
	}

	/** one entry of the lock's user table: a user (pindex == index) or a credential bound to one */
	static final class LockUser {
		int index, pindex, createId, picId, idType;
		String name = "";
		boolean closeReminder;
	}

	/** one history record of a lock */
	static final class Record {
		int index, type, value, exType, exValue, time;
	}

	static final class Account {
		String name, password;
		/** devices of the account: sn -> password the user gave */
		final LinkedHashMap<Long, String> devices = new LinkedHashMap<Long, String>();
	}

	/** a login of the app: a phone account or a device (local user) */
	static final class Session {
		int handle;
		String username, password;
		boolean phone;
		boolean login;
		int lastErr;
		Account account;
		long devSn;
	}

	static final class Community {
		int id, handle;
		String name;
		String shareCode;
		final List<Long> devices = new ArrayList<Long>();
		/** member id -> role */
		final Map<Integer, Integer> members = new TreeMap<Integer, Integer>();
		final Map<Integer, String> memberNames = new TreeMap<Integer, String>();
		/** rule id -> json; enabled rules in ruleEnabled */
		final Map<Integer, String> rules = new TreeMap<Integer, String>();
		final Map<Integer, Boolean> ruleEnabled = new TreeMap<Integer, Boolean>();
		/** this phone's member id in the family; 0: not a member */
		int myId;
	}

	final List<Device> devices = new ArrayList<Device>();
	final List<Account> accounts = new ArrayList<Account>();
	final Map<Integer, Session> sessions = new LinkedHashMap<Integer, Session>();
	String homeSsid = "", homePwd = "";
	// linkage cloud
	final List<Community> communities = new ArrayList<Community>();
	final Map<String, String> linkageUsers = new LinkedHashMap<String, String>();
	String linkageUser;
	int activeCommunity;
	int linkageLanguage = 1;

	private int nextUserHandle = USER_HANDLE_BASE + 1;
	private int nextLinkageHandle = LINKAGE_HANDLE_BASE + 1;
	private int nextCommunityId = 1;

	int newUserHandle() {
		return nextUserHandle++;
	}

	Community newCommunity(String name) {
		Community c = new Community();
		c.id = nextCommunityId++;
		c.handle = nextLinkageHandle++;
		c.name = name;
		c.shareCode = "LK" + (100000 + c.id * 7919 % 900000);
		c.members.put(1, 1);
		c.memberNames.put(1, linkageUser == null ? "" : linkageUser);
		c.myId = 1;
		communities.add(c);
		return c;
	}

	Community findCommunity(int id) {
		for (Community c : communities) {
			if (c.id == id || c.handle == id) {
				return c;
			}
		}
		return null;
	}

	Device findDevice(long sn) {
		for (Device d : devices) {
			if (d.sn == sn) {
				return d;
			}
		}
		return null;
	}

	Device findDevice(int handle) {
		for (Device d : devices) {
			if (d.handle == handle) {
				return d;
			}
		}
		return null;
	}

	Node findNode(int handle) {
		for (Device d : devices) {
			for (Node n : d.slaves) {
				if (n.handle == handle) {
					return n;
				}
			}
		}
		return null;
	}

	Node findNode(long sn) {
		for (Device d : devices) {
			Node n = d.findSlave(sn);
			if (n != null) {
				return n;
			}
		}
		return null;
	}

	Account findAccount(String name) {
		for (Account a : accounts) {
			if (a.name.equals(name)) {
				return a;
			}
		}
		return null;
	}

	Session findSessionByName(String name) {
		for (Session s : sessions.values()) {
			if (s.username != null && s.username.equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** devices a session sees: the account's devices, or the device a local user logged in to */
	List<Device> devicesOf(Session s) {
		List<Device> list = new ArrayList<Device>();
		if (s.phone) {
			if (s.account != null && s.login) {
				for (Long sn : s.account.devices.keySet()) {
					Device d = findDevice(sn);
					if (d != null) {
						list.add(d);
					}
				}
			}
		} else {
			Device d = findDevice(s.devSn);
			if (d != null) {
				list.add(d);
			}
		}
		return list;
	}

	/** the session that sees this device, logged-in ones first */
	Session sessionOf(Device d) {
		Session found = null;
		for (Session s : sessions.values()) {
			if (devicesOf(s).contains(d)) {
				if (isDevLogin(s, d)) {
					return s;
				}
				if (found == null) {
					found = s;
				}
			}
		}
		return found;
	}

	/** whether the device is reachable with the password this session holds for it */
	boolean isDevLogin(Session s, Device d) {
		if (!d.online) {
			return false;
		}
		if (s.phone) {
			String pwd = s.account == null ? null : s.account.devices.get(d.sn);
			return s.login && d.password.equals(pwd);
		}
		return s.login;
	}

	int devLastErr(Session s, Device d) {
		if (!d.online) {
			return CLib.ERR_OFFLINE;
		}
		if (!s.phone) {
			return s.lastErr;
		}
		String pwd = s.account == null ? null : s.account.devices.get(d.sn);
		return d.password.equals(pwd) ? 0 : CLib.ERR_PASSWORD;
	}

	boolean isAdded(Device d) {
		for (Session s : sessions.values()) {
			if (devicesOf(s).contains(d)) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ loading

	static CLibHome load(String path) {
		CLibHome home = new CLibHome();
		File f = new File(path);
		if (!f.isFile()) {
			System.err.println("CLib stand-in: no home data at " + f.getAbsolutePath() + ", the home is empty");
			return home;
		}
		try {
			JSONObject root = new JSONObject(readAll(f));
			// "base": the home file this one adds families to
			if (root.has("base")) {
				home = load(new File(f.getParentFile(), root.getString("base")).getPath());
			} else {
				home.parse(root);
			}
			home.parseCommunities(root.optJSONArray("communities"));
		} catch (IOException e) {
			throw new IllegalStateException("CLib stand-in: cannot read " + path, e);
		} catch (JSONException e) {
			throw new IllegalStateException("CLib stand-in: bad home data in " + path, e);
		}
		return home;
	}

	private static String readAll(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			in.close();
		}
	}

	private void parse(JSONObject root) throws JSONException {
		JSONObject wifi = root.optJSONObject("wifi");
		if (wifi != null) {
			homeSsid = wifi.optString("ssid", "");
			homePwd = wifi.optString("pwd", "");
		}
		JSONArray accs = root.optJSONArray("accounts");
		for (int i = 0; accs != null && i < accs.length(); i++) {
			JSONObject a = accs.getJSONObject(i);
			Account acc = new Account();
			acc.name = a.getString("name");
			acc.password = a.getString("password");
			JSONArray devs = a.optJSONArray("devices");
			for (int j = 0; devs != null && j < devs.length(); j++) {
				JSONObject d = devs.getJSONObject(j);
				acc.devices.put(d.getLong("sn"), d.getString("password"));
			}
			accounts.add(acc);
		}
		JSONArray devs = root.getJSONArray("devices");
		int slaveHandle = SLAVE_HANDLE_BASE + 1;
		for (int i = 0; i < devs.length(); i++) {
			Device d = parseDevice(devs.getJSONObject(i));
			d.handle = DEV_HANDLE_BASE + 1 + i;
			for (Node n : d.slaves) {
				n.handle = slaveHandle++;
			}
			devices.add(d);
		}
	}

	private static Device parseDevice(JSONObject o) throws JSONException {
		Device d = new Device();
		d.sn = o.getLong("sn");
		d.password = o.getString("password");
		d.subType = o.getInt("sub_type");
		d.extType = o.getInt("ext_type");
		d.nickname = o.optString("nickname", "");
		d.vendorId = o.optString("vendor_id", "");
		d.lan = o.optBoolean("lan", true);
		d.online = o.optBoolean("online", true);
		d.selfUpgrade = o.optBoolean("self_upgrade", false);
		d.softVersion = o.optString("soft_version", "");
		d.hardVersion = o.optString("hard_version", "");
		d.newVersion = o.optString("new_version", null);
		d.releaseUrl = o.optString("release_url", null);
		d.svn = o.optInt("svn", 0);
		d.domain = o.optString("domain", null);
		JSONObject la = o.optJSONObject("la");
		if (la != null) {
			d.laHomeId = la.optInt("home_id", 0);
			d.laNew = la.optBoolean("new", true);
		}
		JSONObject ap = o.optJSONObject("ap");
		if (ap != null) {
			d.apSupported = true;
			d.apSsid = ap.optString("ssid", "");
			d.apPwd = ap.optString("pwd", "");
			d.apEncrypted = d.apPwd.length() > 0;
			d.apChannel = ap.optInt("channel", 0);
			d.apChannelMode = d.apChannel == 0 ? 0 : 1;
			d.apEnable = ap.optBoolean("enable", true);
			d.apPower = ap.optInt("power", 100);
		}
		// WAN ports ("wan_ports": phy 1 wired / 2 wireless client, modes 1 static / 2 DHCP / 3 PPPoE), index = place
		// in the list; by default a wired and a wireless client port with all three modes
		JSONArray ports = o.optJSONArray("wan_ports");
		if (ports == null) {
			ports = new JSONArray("[{phy: 1, modes: [1, 2, 3]}, {phy: 2, modes: [1, 2, 3]}]");
		}
		for (int i = 0; i < ports.length(); i++) {
			JSONArray modes = ports.getJSONObject(i).getJSONArray("modes");
			WanPhy p = new WanPhy();
			p.phyType = ports.getJSONObject(i).getInt("phy");
			p.index = i;
			for (int t = 0; t < modes.length(); t++) {
				p.items[t] = new WanItem();
				p.items[t].type = modes.getInt(t);
			}
			p.selected = p.item(2) != null ? 2 : p.items[0].type;
			d.wan.add(p);
		}
		JSONObject wan = o.optJSONObject("wan");
		for (WanPhy p : d.wan) {
			if (wan == null || p.phyType != wan.optInt("phy", 1)) {
				continue;
			}
			p.selected = wan.optInt("type", p.selected);
			WanItem it = p.item(p.selected);
			it.ip = wan.optString("ip", "");
			it.gateway = wan.optString("gateway", "");
			it.mask = wan.optString("mask", "");
			it.mainDns = wan.optString("dns", "");
			it.name = wan.optString("account", "");
			it.pwd = wan.optString("account_pwd", "");
		}
		JSONObject dhcp = o.optJSONObject("dhcp");
		if (dhcp != null) {
			d.dhcpSupported = true;
			d.dhcpGateway = dhcp.optString("gateway", "");
			d.dhcpStart = dhcp.optString("start", "");
			d.dhcpEnd = dhcp.optString("end", "");
			d.dhcpMask = dhcp.optString("mask", "");
			d.dhcpTime = dhcp.optInt("time", 0);
		}
		JSONObject up = o.optJSONObject("uplink");
		if (up != null) {
			d.uplinkSsid = up.optString("ssid", "");
			d.uplinkPwd = up.optString("pwd", "");
			d.uplinkState = d.uplinkSsid.length() == 0 ? 0 : 1;
		}
		d.relay = o.optBoolean("relay", false);
		d.rfChannel = o.optInt("rf_channel", 0);
		d.periodTimerSupported = o.optBoolean("period_timer", false);
		JSONObject elec = o.optJSONObject("elec");
		if (elec != null) {
			int now = (int) (System.currentTimeMillis() / 1000);
			d.elecSupported = true;
			d.powerMilli = elec.optInt("power_mw", 0);
			d.totalElec = elec.optInt("total", 0);
			d.periodElec = elec.optInt("period", 0);
			d.lastOnElec = elec.optInt("last_on", 0);
			d.totalBegin = d.periodBegin = d.lastOnBegin = now;
			readMonths(elec.optJSONArray("month_peak"), d.monthPeak);
			readMonths(elec.optJSONArray("month_valley"), d.monthValley);
			readMonths(elec.optJSONArray("month_normal"), d.monthNormal);
		}
		JSONArray groups = o.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			Group gr = new Group();
			gr.id = g.getInt("id");
			gr.type = g.optInt("type", 0);
			gr.name = g.optString("name", "");
			JSONArray sns = g.optJSONArray("sns");
			gr.sns = new long[sns == null ? 0 : sns.length()];
			for (int j = 0; j < gr.sns.length; j++) {
				gr.sns[j] = sns.getLong(j);
			}
			d.groups.add(gr);
		}
		JSONArray slaves = o.optJSONArray("slaves");
		for (int i = 0; slaves != null && i < slaves.length(); i++) {
			Node n = parseSlave(slaves.getJSONObject(i));
			n.gw = d;
			d.slaves.add(n);
		}
		return d;
	}

	private static void readMonths(JSONArray a, int[] into) {
		for (int i = 0; a != null && i < a.length() && i < into.length; i++) {
			into[i] = a.optInt(i);
		}
	}

	private static Node parseSlave(JSONObject o) throws JSONException {
		Node n = new Node();
		n.sn = o.getLong("sn");
		n.extType = o.getInt("ext_type");
		n.name = o.optString("name", "");
		n.state = o.optBoolean("bound", true) ? Node.ST_BOUND : Node.ST_UNBIND;
		n.online = o.optBoolean("online", true);
		n.softVersion = o.optString("soft_version", "");
		n.stmVersion = o.optString("stm_version", "");
		n.upgradeVersion = o.optString("upgrade_version", "");
		n.upgrading = o.optBoolean("upgrading", false);
		JSONObject l = o.optJSONObject("lock");
		if (l != null) {
			Lock lock = new Lock();
			lock.adminPwd = l.getString("admin_pwd");
			lock.battery = l.optInt("battery", 100);
			lock.vol = l.optInt("vol", 1);
			lock.lang = l.optInt("lang", 1);
			JSONArray users = l.optJSONArray("users");
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				LockUser lu = new LockUser();
				lu.index = u.getInt("index");
				lu.pindex = u.optInt("pindex", lu.index);
				lu.createId = Integer.decode(u.getString("create_id"));
				lu.idType = u.optInt("id_type", 0);
				lu.picId = u.optInt("pic_id", 0);
				lu.name = u.optString("name", "");
				lu.closeReminder = u.optBoolean("close_reminder", false);
				lock.users.add(lu);
			}
			JSONArray his = l.optJSONArray("history");
			for (int i = 0; his != null && i < his.length(); i++) {
				lock.history.add(parseRecord(his.getJSONObject(i)));
			}
			n.lock = lock;
		}
		JSONObject light = o.optJSONObject("light");
		if (light != null) {
			RFLightState st = new RFLightState(light.optInt("type", RFLightState.LIGHT_TYPE_WC));
			st.power = light.optBoolean("power", true);
			st.l = light.optInt("l", st.l);
			JSONArray remotes = light.optJSONArray("remotes");
			st.remote_count = remotes == null ? 0 : remotes.length();
			st.r_info = new RFLampRmtCtrlInfo[st.remote_count];
			for (int i = 0; i < st.remote_count; i++) {
				st.r_info[i] = new RFLampRmtCtrlInfo();
				st.r_info[i].remote_id = remotes.getJSONObject(i).getInt("id");
				st.r_info[i].key_id = remotes.getJSONObject(i).getInt("key");
			}
			n.privData = st;
		}
		return n;
	}

	/**
	 * A record is {index, type, time} plus either create_id (who opened, type 5) or value/ex_type/
	 * ex_value. time is "yyyy-MM-dd HH:mm:ss" (local time), "-Nd HH:mm:ss" (N days ago) or seconds.
	 */
	private static Record parseRecord(JSONObject o) throws JSONException {
		Record r = new Record();
		r.index = o.getInt("index");
		r.type = o.getInt("type");
		if (o.has("create_id")) {
			int createId = Integer.decode(o.getString("create_id"));
			r.value = (createId >> 8) & 0xFF;
			r.exValue = createId & 0xFF;
		} else {
			r.value = o.optInt("value", 0);
			r.exValue = o.optInt("ex_value", 0);
		}
		r.exType = o.optInt("ex_type", 0);
		Object t = o.get("time");
		java.util.regex.Matcher ago = java.util.regex.Pattern.compile("-(\\d+)d (\\d+):(\\d+):(\\d+)").matcher(t.toString());
		if (t instanceof Number) {
			r.time = ((Number) t).intValue();
		} else if (ago.matches()) {
			// "-Nd HH:mm:ss": N days before today, at that local time (records stay recent)
			java.util.Calendar c = java.util.Calendar.getInstance();
			c.add(java.util.Calendar.DATE, -Integer.parseInt(ago.group(1)));
			c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(ago.group(2)));
			c.set(java.util.Calendar.MINUTE, Integer.parseInt(ago.group(3)));
			c.set(java.util.Calendar.SECOND, Integer.parseInt(ago.group(4)));
			r.time = (int) (c.getTimeInMillis() / 1000);
		} else {
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				r.time = (int) (fmt.parse(t.toString()).getTime() / 1000);
			} catch (ParseException e) {
				throw new JSONException("bad history time " + t);
			}
		}
		return r;
	}

	/**
	 * Families in the linkage cloud, ids 1, 2 ... in order: {name, share_code, me (this phone's
	 * member id, 0 = not a member), devices [sn], members [{id, role, name}], rules [{id, rule,
	 * enable}]}.
	 */
	private void parseCommunities(JSONArray list) throws JSONException {
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject o = list.getJSONObject(i);
			Community c = newCommunity(o.getString("name"));
			c.members.clear();
			c.memberNames.clear();
			c.shareCode = o.optString("share_code", c.shareCode);
			c.myId = o.optInt("me", 0);
			JSONArray devs = o.optJSONArray("devices");
			for (int j = 0; devs != null && j < devs.length(); j++) {
				c.devices.add(devs.getLong(j));
				Device d = findDevice(devs.getLong(j));
				if (d != null) {
					d.laHomeId = c.id;
					d.laNew = true;
				}
			}
			JSONArray mems = o.optJSONArray("members");
			for (int j = 0; mems != null && j < mems.length(); j++) {
				JSONObject m = mems.getJSONObject(j);
				c.members.put(m.getInt("id"), m.optInt("role", 0));
				c.memberNames.put(m.getInt("id"), m.optString("name", ""));
			}
			JSONArray rules = o.optJSONArray("rules");
			for (int j = 0; rules != null && j < rules.length(); j++) {
				JSONObject r = rules.getJSONObject(j);
				c.rules.put(r.getInt("id"), r.getString("rule"));
				c.ruleEnabled.put(r.getInt("id"), r.optBoolean("enable", true));
			}
		}
	}
}
