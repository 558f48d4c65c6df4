package com.welravio.app.digitalcity.common;

import java.util.Locale;

/**
 * Distances on the earth's surface between two positions, and their short labels.
 */
public class MapUtil {
	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Great-circle distance in metres; longitude comes before latitude, in degrees.
	 */
	public static double GetShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double phi1 = Math.toRadians(lat1);
		double phi2 = Math.toRadians(lat2);
		double dPhi = phi2 - phi1;
		double dLambda = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
				+ Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLambda / 2) * Math.sin(dLambda / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/**
	 * "850m" under a kilometre, else "1.2km".
	 */
	public static String getDistanceString(double metres) {
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		return String.format(Locale.US, "%.1fkm", metres / 1000);
	}
}
