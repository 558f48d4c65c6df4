package com.welravio.app.digitalcity.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.welravio.app.digitalcity.Constants;

/**
 * The app's own settings and user state, kept in the private preferences file "digitl_city".
 * Absent keys read as false, 0 and "".
 */
public class PreferenceUtil {
	private static PreferenceUtil mInstance;
	private final Context mContext;
	private final SharedPreferences mPreferences;

	private PreferenceUtil(Context context) {
		mContext = context;
		mPreferences = context.getSharedPreferences(Constants.PREFERCNCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance per application; any context of it may be given.
	 */
	public static synchronized PreferenceUtil getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (mInstance == null || mInstance.mContext != app) {
			mInstance = new PreferenceUtil(app);
		}
		return mInstance;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean def) {
		return mPreferences.getBoolean(key, def);
	}

	public void setBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public String getString(String key) {
		return mPreferences.getString(key, "");
	}

	public void setString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}
}
