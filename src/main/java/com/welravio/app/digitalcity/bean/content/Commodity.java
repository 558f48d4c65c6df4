package com.welravio.app.digitalcity.bean.content;

/**
 * A shop or offer: position, contact, rating, prices and deadline. A price of -1 means none was
 * given.
 */
public class Commodity {
	private String latitude;
	private String longitude;
	private String info;
	private String addr;
	private String tel;
	private float star;
	private float price = -1f;
	private float normalPrice = -1f;
	private String deadline;

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getInfo() {
		return info;
	}

	public String getAddr() {
		return addr;
	}

	public String getTel() {
		return tel;
	}

	public float getStar() {
		return star;
	}

	public float getPrice() {
		return price;
	}

	public float getNormalPrice() {
		return normalPrice;
	}

	public String getDeadline() {
		return deadline;
	}
}
