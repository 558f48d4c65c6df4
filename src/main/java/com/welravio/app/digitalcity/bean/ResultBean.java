package com.welravio.app.digitalcity.bean;

/**
 * Reply of the delete and feedback requests; callers read its status.
 */
public class ResultBean {
	private String status;

	public String getStatus() {
		return status;
	}
}
