package com.welravio.app.digitalcity.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Screen metrics, the device id and the network state, plus the switch that tells whether images
 * may be fetched now (off only while Wi-Fi is down and the "images on Wi-Fi only" setting is on).
 */
public class DeviceUtil {

	public static boolean isFeathImageEnable = true;

	/**
	 * Screen width in pixels.
	 */
	public static int getSreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Pixels per dp.
	 */
	public static float getSreenPerDpi(Activity activity) {
		return activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * The id the config's redirect entries name a device by: its ANDROID_ID.
	 */
	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}
}
