package com.telvevan.retargetly.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class RetargetlyUtils {

    /**
     * What WifiInfo.getSSID() gives when there is no network or the app may not see its name.
     */
    private static final String UNKNOWN_SSID = "<unknown ssid>";

    private RetargetlyUtils() {
    }

    /**
     * The name of the Wi-Fi network the device is connected to, without the quotes Android puts
     * around it, e.g. "Casa" for "\"Casa\"". Gives "" when Wi-Fi is off, not connected, or the
     * name is unknown.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
