// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

/**
 * A failed request: an IO failure, an HTTP status outside 2xx, a body that could not be parsed, or a
 * request the network refused.
 */
public class VolleyError extends Exception {

	public VolleyError(String message) {
		super(message);
	}

	public VolleyError(Throwable cause) {
		super(cause);
	}
}
