package com.welravio.app.digitalcity.bean;

/**
 * Reply of the delete, feedback and publish requests; callers read its status, and the message of
 * a refusal.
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
