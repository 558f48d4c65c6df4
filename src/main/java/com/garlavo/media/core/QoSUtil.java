/*
 * Gathers device, OS, app and network facts for the QoS heartbeat from Settings.Secure, Build,
 * PackageManager and ConnectivityManager. The methods are static and keep no state, and a missing
 * platform value becomes an empty string or 0, so callers can fill QoSInfo without null checks.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

/**
 * Device and app facts for the QoS heartbeat. Every method returns a value, never null.
 */
class QoSUtil {

    private QoSUtil() {
    }

    static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null, so it is turned into "".
        return id != null ? id : "";
    }

    static String getDeviceType() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "";
    }

    static String getPlayerVersion() {
        return NeuPlayer.VERSION;
    }

    static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0 instead of an exception.
            return 0;
        }
    }

    /**
     * "wifi", "mobile", or "" without a connection.
     */
    static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return "";
        }
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
