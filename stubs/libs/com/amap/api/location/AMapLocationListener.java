// Stand-in for the AMap location SDK (a keyed location service that no registry serves), handing on to Android's own location.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes as AMapLocation, besides the platform's LocationListener calls.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
