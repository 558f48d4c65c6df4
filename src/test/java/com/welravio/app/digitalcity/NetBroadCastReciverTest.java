/*
 * Checks that a connectivity broadcast sets DeviceUtil.isFeathImageEnable according to the default
 * preference "wifi" and the Wi-Fi state. The wifi helper sets the shadow ConnectivityManager's
 * Wi-Fi NetworkInfo, sends CONNECTIVITY_ACTION, and idles the main looper so that receivers run
 * before the flag is read.
 */
package com.welravio.app.digitalcity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welravio.app.digitalcity.common.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetBroadCastReciverTest {

	private void wifi(Application app, boolean connected) {
		// The coarse state and the detailed state are kept matched: both connected or both
		// disconnected.
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
						: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, state));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void imagesOffWifiOnlyWhileTheWifiSettingIsOn() {
		Application app = RuntimeEnvironment.getApplication();
		// While the setting is off, a disconnected Wi-Fi still leaves images enabled.
		wifi(app, false);
		assertTrue(DeviceUtil.isFeathImageEnable);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wifi", true).commit();
		wifi(app, false);
		// With the setting on, losing Wi-Fi disables images and reconnecting enables them again.
		assertFalse(DeviceUtil.isFeathImageEnable);
		wifi(app, true);
		assertTrue(DeviceUtil.isFeathImageEnable);
	}
}
