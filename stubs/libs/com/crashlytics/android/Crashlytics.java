// Stand-in for Crashlytics (a crash-report service that no registry serves): nothing is reported.
package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in of the crash-report service's entry point; start does nothing here.
 */
public class Crashlytics {

	public static void start(Context context) {
	}
}
