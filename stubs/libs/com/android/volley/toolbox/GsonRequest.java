// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;

/**
 * Parses the UTF-8 body with Gson into T. An empty body is delivered as a null success; malformed
 * JSON goes to the error listener.
 */
public class GsonRequest<T> extends Request<T> {
	private final Class<T> mClass;
	private final Response.Listener<T> mListener;

	public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mClass = clazz;
		mListener = listener;
	}

	@Override
	protected T parseNetworkResponse(NetworkResponse response) throws VolleyError {
		try {
			return new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), mClass);
		} catch (JsonParseException e) {
			throw new VolleyError(e);
		}
	}

	@Override
	protected void deliverResponse(T response) {
		mListener.onResponse(response);
	}
}
