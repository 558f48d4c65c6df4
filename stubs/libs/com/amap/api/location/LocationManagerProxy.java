// Stand-in for the AMap location SDK (a keyed location service that no registry serves), handing on to Android's own location.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The AMap entry point, handing each request on to Android's LocationManager: a fix the platform
 * reports reaches the listener as an AMapLocation, on the main thread. AMap's "lbs" (network
 * positioning) maps to the platform's network provider; other names are the platform's own.
 * getInstance does nothing else; the platform is reached at the first request.
 */
public class LocationManagerProxy {
	private static final String AMAP_NETWORK = "lbs";

	private final Context mContext;
	private final Map<AMapLocationListener, LocationListener> mListeners =
			new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener platformListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		String platformProvider = AMAP_NETWORK.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		platform().requestLocationUpdates(platformProvider, minTime, minDistance, platformListener,
				Looper.getMainLooper());
		mListeners.put(listener, platformListener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener platformListener = mListeners.remove(listener);
		if (platformListener != null) {
			platform().removeUpdates(platformListener);
		}
	}

	/**
	 * Stops every request of this proxy.
	 */
	public void destroy() {
		for (LocationListener platformListener : mListeners.values()) {
			platform().removeUpdates(platformListener);
		}
		mListeners.clear();
	}

	private LocationManager platform() {
		return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
}
