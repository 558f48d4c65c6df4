// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;

/**
 * Makes request queues. Each is ready for add() when returned.
 */
public class Volley {

	public static RequestQueue newRequestQueue(Context context) {
		return newRequestQueue(context, new BasicNetwork(getDefalutStack(context)));
	}

	public static RequestQueue newRequestQueue(Context context, Network network) {
		return new RequestQueue(network);
	}

	/**
	 * The queue the app uses for its config and menu JSON and the menu icons; it works as
	 * newRequestQueue(Context).
	 */
	public static RequestQueue newRequestQueueJson(Context context) {
		return newRequestQueue(context);
	}

	public static HttpStack getDefalutStack(Context context) {
		return new HurlStack();
	}
}
