package com.welravio.app.digitalcity.bean;

import com.android.volley.VolleyError;

/**
 * Outcome of one Provider request: status "success" or "failure", and on failure the message
 * "no_data" or "net_error". The message starts empty, so a success compares unequal to both.
 */
public class ProviderResult {
	private String status;
	private String message = "";
	private VolleyError error;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setError(VolleyError error) {
		this.error = error;
	}
}
