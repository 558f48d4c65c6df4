// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;

/**
 * Sends one request over HTTP and returns whatever the server answered, any status included.
 */
public interface HttpStack {
	NetworkResponse performRequest(Request<?> request) throws IOException;
}
