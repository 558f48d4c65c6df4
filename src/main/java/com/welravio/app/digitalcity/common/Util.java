/*
 * Reads the app's own PackageInfo from the package manager and returns its version code or name.
 * When the lookup fails, it falls back to 0 or an empty string.
 */
package com.welravio.app.digitalcity.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's own version code and name, as the package manager reports them.
 */
public class Util {

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			MyLog.e("package info: " + e);
			return null;
		}
	}
}
