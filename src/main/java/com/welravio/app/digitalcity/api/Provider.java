/*
 * Wraps one Volley GsonRequest and reports its outcome through a ProviderListener, which must be
 * set before get is called. get fires onGetStarted and enqueues the request. The response or error
 * callback then fires onGetCompleted with a ProviderResult, plus onDataChanged on success. The
 * listener is dropped after the first outcome.
 */
package com.welravio.app.digitalcity.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.welravio.app.digitalcity.base.ProviderListener;
import com.welravio.app.digitalcity.bean.ProviderResult;
import com.welravio.app.digitalcity.common.MyLog;

public class Provider<T> {

	private ProviderListener<T> mListener;
	private Class<T> mClass;

	public void setOnProvderListener(ProviderListener<T> listener) {
		mListener = listener;
	}

	public Request<T> get(final RequestQueue queue, String url, Class<T> type) {

		return get(queue, url, null, type);
	}

	public Request<T> get(final RequestQueue queue,
			String url, String jsonValue, Class<T> type) {
		int method;
		// A non-empty body makes a POST, while null or "" makes a GET.
		if (jsonValue != null && !jsonValue.equals("")){
			method = Request.Method.POST;
		}
		else{
			method = Request.Method.GET;
		}
				
		mClass = type;
		GsonRequest<T> gsonRequest = new GsonRequest<T>(method, url,
				mClass, new Response.Listener<T>() {
					@Override
					public void onResponse(T m) {
						if (mListener != null) {
							ProviderResult reslut = new ProviderResult();
							// A null parsed response counts as a failure with message "no_data",
							// and onDataChanged is not called.
							if (m == null) {								
								reslut.setStatus("failure");
								reslut.setMessage("no_data");
								mListener.onGetCompleted(reslut);
							} else {								
								reslut.setStatus("success");
								mListener.onGetCompleted(reslut);
								mListener.onDataChanged(m);
							}
							// Clearing the listener makes it fire once per get; reusing this
							// Provider needs setOnProvderListener again.
							mListener = null;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mListener != null) {
							ProviderResult reslut = new ProviderResult();
							reslut.setStatus("failure");
							reslut.setMessage("net_error");
							reslut.setError(error);
							mListener.onGetCompleted(reslut);
							mListener = null;
						}
					}
				});
		
		// An empty body is still added as a json parameter even though the method is GET.
		if (jsonValue != null) {
			gsonRequest.addParam("json", jsonValue);
		}
		final String msg = jsonValue == null ? "" : "?json=" + jsonValue;
		MyLog.d("Req :"
				+ url + msg);
		if (mListener != null) {
			mListener.onGetStarted();
		}
		if (queue != null) {
			queue.add(gsonRequest);
		} else {
			// With no queue nothing is sent and null is returned, after onGetStarted has already
			// fired.
			gsonRequest = null;
		}
		return gsonRequest;

	}
}
