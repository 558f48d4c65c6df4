package com.welravio.app.digitalcity.bean;

/**
 * Body of the account requests (sign in, sign up, profile and SMS code), written with Gson. Unset
 * fields are left out.
 */
public class AccountParamBean {
	private String terminal;
	private String mode;
	private String id;
	private String type;
	private String name;
	private String password;
	private String email;
	private String phone;
	private String avatar;
	private String verifcode;

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setVerifcode(String verifcode) {
		this.verifcode = verifcode;
	}
}
