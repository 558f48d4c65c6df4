package com.welravio.app.digitalcity.bean;

/**
 * What BaseNet hands its success listener: the reply's status, message and problems.
 */
public class BaseNetResult {
	private String status;
	private String message;
	private String problems;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMessgae(String message) {
		this.message = message;
	}

	public void setProblems(String problems) {
		this.problems = problems;
	}
}
