// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

/**
 * The callbacks of a request. RequestQueue calls them on the main thread.
 */
public final class Response {

	private Response() {
	}

	public interface Listener<T> {
		void onResponse(T response);
	}

	public interface ErrorListener {
		void onErrorResponse(VolleyError error);
	}
}
