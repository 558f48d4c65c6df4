// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.lang.reflect.Field;

/**
 * The network of the application's image queue. While the app's setting turns image loading off
 * (DeviceUtil.isFeathImageEnable false) it refuses each request with a VolleyError; otherwise it
 * fetches through its stack. The flag is read by reflection at each request, so this library
 * compiles without the app; without that class, loading stays on.
 */
public class WifiControlNetWork extends BasicNetwork {
	private static final String FLAG_CLASS = "com.welravio.app.digitalcity.common.DeviceUtil";
	private static final String FLAG_FIELD = "isFeathImageEnable";

	public WifiControlNetWork(HttpStack stack) {
		super(stack);
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		if (!isFetchEnabled()) {
			throw new VolleyError("Image loading is off: " + request.getUrl());
		}
		return super.performRequest(request);
	}

	private static boolean isFetchEnabled() {
		try {
			Field flag = Class.forName(FLAG_CLASS).getField(FLAG_FIELD);
			return flag.getBoolean(null);
		} catch (ClassNotFoundException e) {
			return true;
		} catch (NoSuchFieldException e) {
			return true;
		} catch (IllegalAccessException e) {
			return true;
		}
	}
}
