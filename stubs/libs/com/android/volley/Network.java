// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

/**
 * Performs a request and returns its status, headers and body. Runs on a worker thread.
 */
public interface Network {
	NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
