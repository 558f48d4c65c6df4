package com.welravio.app.digitalcity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.welravio.app.digitalcity.common.DeviceUtil;
import com.welravio.app.digitalcity.common.MyLog;

/**
 * On every Wi-Fi or connectivity change, recomputes whether images may be fetched: always on
 * Wi-Fi, and off it only while the "wifi" setting (images on Wi-Fi only) is unchecked.
 */
public class NetBroadCastReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wifiOnly = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("wifi", false);
		DeviceUtil.isFeathImageEnable = DeviceUtil.isWifiConnected(context) || !wifiOnly;
		MyLog.d("Feath image change to =" + DeviceUtil.isFeathImageEnable);
	}
}
