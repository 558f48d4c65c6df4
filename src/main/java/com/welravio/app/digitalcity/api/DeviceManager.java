package com.welravio.app.digitalcity.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Knows the device's form and sets a player screen's orientation from it: phones stay in portrait,
 * larger screens follow the sensor and get the side-by-side landscape layout.
 */
public class DeviceManager {
	private static DeviceManager mInstance;
	private final boolean mLargeScreen;

	private DeviceManager(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		mLargeScreen = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static synchronized void createInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DeviceManager(context);
		}
	}

	public static DeviceManager getInstance() {
		return mInstance;
	}

	public void setScreenOrientation(Activity activity) {
		activity.setRequestedOrientation(mLargeScreen ? ActivityInfo.SCREEN_ORIENTATION_SENSOR
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
