// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The default HttpStack, over HttpURLConnection. A POST carries the request's body with its content
 * type.
 */
public class HurlStack implements HttpStack {
	/**
	 * A fixed 10-second connect and read timeout in this stub, unlike Volley's HurlStack, which
	 * takes both from the request's retry policy through getTimeoutMs().
	 */
	private static final int TIMEOUT_MS = 10000;

	@Override
	public NetworkResponse performRequest(Request<?> request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setUseCaches(false);
			if (request.getMethod() == Request.Method.POST) {
				conn.setRequestMethod("POST");
				byte[] body = request.getBody();
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", request.getBodyContentType());
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
				}
			}
			int status = conn.getResponseCode();
			if (status == -1) {
				throw new IOException("No valid HTTP response from " + request.getUrl());
			}
			Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null && !e.getValue().isEmpty()) {
					headers.put(e.getKey(), e.getValue().get(0));
				}
			}
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			return new NetworkResponse(status, readAll(in), headers);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in == null) {
			return bytes.toByteArray();
		}
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		return bytes.toByteArray();
	}
}
