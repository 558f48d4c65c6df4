// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

/**
 * Delivers the body as text, decoded with the charset of the Content-Type header, ISO-8859-1 when it
 * names none.
 */
public class StringRequest extends Request<String> {
	private final Response.Listener<String> mListener;

	public StringRequest(int method, String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	protected String parseNetworkResponse(NetworkResponse response) {
		try {
			return new String(response.data, parseCharset(response, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			return new String(response.data, StandardCharsets.ISO_8859_1);
		}
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * The charset parameter of the Content-Type header, or the given default.
	 */
	static String parseCharset(NetworkResponse response, String defaultCharset) {
		String contentType = response.headers.get("Content-Type");
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
					return pair[1].trim().replace("\"", "");
				}
			}
		}
		return defaultCharset;
	}
}
