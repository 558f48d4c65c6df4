// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import java.io.IOException;

/**
 * A Network over an HttpStack: an IO failure or a status outside 2xx becomes a VolleyError.
 */
public class BasicNetwork implements Network {
	private final HttpStack mStack;

	public BasicNetwork(HttpStack stack) {
		mStack = stack;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		NetworkResponse response;
		try {
			response = mStack.performRequest(request);
		} catch (IOException e) {
			throw new VolleyError(e);
		}
		if (response.statusCode < 200 || response.statusCode > 299) {
			throw new VolleyError("HTTP " + response.statusCode + " for " + request.getUrl());
		}
		return response;
	}
}
