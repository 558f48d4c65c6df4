// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

import java.util.Map;

/**
 * What a Network returns for a request: the HTTP status, the response headers (keys compared without
 * case) and the body.
 */
public class NetworkResponse {
	public final int statusCode;
	public final byte[] data;
	public final Map<String, String> headers;

	public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
		this.statusCode = statusCode;
		this.data = data;
		this.headers = headers;
	}
}
