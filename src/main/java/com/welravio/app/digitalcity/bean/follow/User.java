package com.welravio.app.digitalcity.bean.follow;

/**
 * A member as the feeds show one: id, name and avatar image name.
 */
public class User {
	private String uid;
	private String uName;
	private String uHead;

	public String getuid() {
		return uid;
	}

	public String getuName() {
		return uName;
	}

	public void setuName(String uName) {
		this.uName = uName;
	}

	public String getuHead() {
		return uHead;
	}

	public void setuHead(String uHead) {
		this.uHead = uHead;
	}
}
