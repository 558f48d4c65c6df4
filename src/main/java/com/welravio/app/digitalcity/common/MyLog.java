package com.welravio.app.digitalcity.common;

import android.util.Log;

import com.welravio.app.digitalcity.BuildConfig;
import com.welravio.app.digitalcity.Constants;

/**
 * Log wrapper under the app's tag; logs only in debug builds.
 */
public class MyLog {

	public static void d(String msg) {
		d(Constants.LOG_TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(Constants.LOG_TAG, String.valueOf(msg));
		}
	}
}
