package com.welravio.app.digitalcity.bean;

/**
 * Reply of the delete and feedback requests.
 */
public class ResultBean {
	private String status;
	private String message;

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
