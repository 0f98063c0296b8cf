/*
 * Reads connectivity state from system services: the Wi-Fi IPv4 address as dotted text, whether
 * the active network is connected, and its type name. Both connection checks go through
 * getActiveNetworkInfo2, which returns null when no network is active.
 */
package com.obmenia.waiverforever.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

public class NetworkUtil {

    // get the wifi ip address
    @Nullable
    public static String getWifiIpAddress(@NonNull Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return null;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }

        int wifiIp = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(wifiIp);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The kind of the connected network in lower case, e.g. "wifi" or "mobile"; "none" when not
     * connected.
     */
    @NonNull
    public static String getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        // A network that is present but not connected also reports none.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "none";
        }
        // Locale.ROOT keeps the lowercase mapping independent of the device language, so "WIFI"
        // becomes "wifi" on every locale.
        return networkInfo.getTypeName().toLowerCase(Locale.ROOT);
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
