// Stand-in for the AMap location SDK (a keyed location service that no registry serves), handing on to Android's own location.
package com.amap.api.location;

import android.location.Location;

/**
 * A location fix as the AMap SDK reports it: here a copy of the platform's fix.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
