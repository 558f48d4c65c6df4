// Stand-in for ShareSDK (a closed sharing service that no registry serves): nothing is shared.
package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in of the sharing service's entry point. initSDK runs in Application.onCreate and does
 * nothing here: no network, no threads.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
