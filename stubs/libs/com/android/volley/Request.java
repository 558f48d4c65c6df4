// Replacement for the modified Volley library (outside code that no registry serves), written from the app's calls.
package com.android.volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request. Parameters added with addParam are sent form-encoded as the body of a POST; a GET
 * sends none. Subclasses turn the response body into T on the worker thread and hand it to their
 * listener on the main thread. After cancel() no listener of the request runs.
 */
public abstract class Request<T> {

	public interface Method {
		int GET = 0;
		int POST = 1;
	}

	private final int mMethod;
	private final String mUrl;
	private final Response.ErrorListener mErrorListener;
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private volatile boolean mCanceled;

	public Request(int method, String url, Response.ErrorListener listener) {
		mMethod = method;
		mUrl = url;
		mErrorListener = listener;
	}

	public int getMethod() {
		return mMethod;
	}

	public String getUrl() {
		return mUrl;
	}

	public void addParam(String key, String value) {
		mParams.put(key, value);
	}

	/**
	 * The form-encoded parameters (UTF-8), or null when there are none.
	 */
	public byte[] getBody() {
		if (mParams.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			return sb.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public String getBodyContentType() {
		return "application/x-www-form-urlencoded; charset=UTF-8";
	}

	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * Runs on the worker thread; a VolleyError goes to the error listener.
	 */
	protected abstract T parseNetworkResponse(NetworkResponse response) throws VolleyError;

	protected abstract void deliverResponse(T response);

	public void deliverError(VolleyError error) {
		if (mErrorListener != null) {
			mErrorListener.onErrorResponse(error);
		}
	}
}
