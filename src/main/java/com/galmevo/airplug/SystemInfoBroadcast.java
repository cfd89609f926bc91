/*
 * onReceive is the entry point. Screen on and off only update SystemInfo.screen_state and return
 * before any network work. Every other action recomputes the state with getNetState, stores it and
 * the Wi-Fi name in SystemInfo, then passes it to sendNetState. The callback Handler is the only
 * shared state, and its setter, its reset and its read in sendNetState all lock on the receiver.
 */
package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;

/**
 * Watches the network, Wi-Fi and screen broadcasts. On a network change it records the state
 * in SystemInfo and sends the callback handler a message what=65537 whose Bundle holds
 * "net_state": -1 no network, 1 Wi-Fi, 2/3/4 mobile 2G/3G/4G. Screen on/off is recorded in
 * SystemInfo.screen_state; unlocking the phone re-sends the network state.
 */
public class SystemInfoBroadcast extends BroadcastReceiver {
	public static final int MSG_NET_STATE = 65537;
	public static final String KEY_NET_STATE = "net_state";

	/**
	 * Null until setCallback is called; while null, the state is still recorded in SystemInfo but
	 * no message is sent.
	 */
	private Handler callback;

	public synchronized void setCallback(Handler handler) {
		callback = handler;
	}

	public synchronized void resetCallback() {
		callback = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without an action is ignored, so nothing is recorded or sent for it.
		if (intent == null || intent.getAction() == null) {
			return;
		}
		String action = intent.getAction();
		SystemInfo info = SystemInfo.getInstance();
		if (Intent.ACTION_SCREEN_ON.equals(action)) {
			info.screen_state = SystemInfo.SCREEN_ON;
			return;
		}
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			info.screen_state = SystemInfo.SCREEN_OFF;
			return;
		}
		// connectivity, Wi-Fi state, Wi-Fi network state, user present
		int state = getNetState(context);
		info.netState = state;
		// The SSID is looked up only for the Wi-Fi state; any other state clears it, so an old
		// name does not stay after that connection ends.
		info.wifiSSID = (state == SystemInfo.NET_STATE_WOKE_WIFI) ? getWifiSsid(context) : null;
		Log.CLibService.d("network changed, action=" + action + " net_state=" + state);
		sendNetState(state);
	}

	private void sendNetState(int state) {
		Handler h;
		// The handler is copied under the lock and used outside it, so a resetCallback during the
		// send cannot null it between the check and the post.
		synchronized (this) {
			h = callback;
		}
		if (h == null) {
			return;
		}
		Message msg = h.obtainMessage(MSG_NET_STATE);
		Bundle b = new Bundle();
		b.putInt(KEY_NET_STATE, state);
		msg.setData(b);
		h.sendMessage(msg);
	}

	/**
	 * -1 no network, 1 Wi-Fi (or wired), 2/3/4 mobile by generation.
	 */
	@SuppressWarnings("deprecation")
	public static int getNetState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return SystemInfo.NET_STATE_DISABLED;
		}
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is known but not connected counts as no network.
		if (ni == null || !ni.isConnected()) {
			return SystemInfo.NET_STATE_DISABLED;
		}
		switch (ni.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				return mobileGeneration(ni.getSubtype());
			default:
				return SystemInfo.NET_STATE_WOKE_WIFI;
		}
	}

	private static int mobileGeneration(int subtype) {
		switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return SystemInfo.NET_STATE_WOKE_2G;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return SystemInfo.NET_STATE_WOKE_3G;
			// Every subtype not listed above, including ones these lists do not name, counts as
			// 4G.
			default:
				return SystemInfo.NET_STATE_WOKE_4G;
		}
	}

	@SuppressWarnings("deprecation")
	private static String getWifiSsid(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm == null) {
				return null;
			}
			WifiInfo wi = wm.getConnectionInfo();
			if (wi == null || wi.getSSID() == null) {
				return null;
			}
			// The platform can return the SSID wrapped in double quotes; removing every quote
			// gives the bare name, e.g. "Home" becomes Home.
			return wi.getSSID().replace("\"", "");
		} catch (RuntimeException e) {
			return null;
		}
	}
}
