package com.welravio.app.digitalcity.bean.summary;

/**
 * One vote option: its id, title and share of the votes in percent.
 */
public class Item {
	private String id;
	private String title;
	private String percent;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPercent() {
		return percent;
	}
}
