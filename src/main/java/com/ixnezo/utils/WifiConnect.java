package com.ixnezo.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

/**
 * The phone's own Wi-Fi connection.
 */
public class WifiConnect {

    /** Returned by getSSID() when the phone is on no Wi-Fi network. */
    public static final String NO_SSID = "NULL";

    private final WifiManager wifiManager;

    public WifiConnect(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * SSID of the network the phone is connected to, without the quotes Android puts around it,
     * or "NULL" when there is none (Wi-Fi off, not connected, or the SSID is hidden from the app).
     */
    public String getSSID() {
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return NO_SSID;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getNetworkId() == -1) {
            return NO_SSID;
        }
        String ssid = info.getSSID();
        if (ssid == null) {
            return NO_SSID;
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid) || "0x".equals(ssid)) {
            return NO_SSID;
        }
        return ssid;
    }
}
