package com.welravio.app.digitalcity.bean.summary;

/**
 * A vote under a news item: "radio" or "multiple" choice, the options with their percentages, and
 * whether the user may still vote (flag).
 */
public class Vote {
	private String type;
	private int totalVote;
	private Item[] items;
	private boolean flag;

	public String getType() {
		return type;
	}

	public int getTotalVote() {
		return totalVote;
	}

	public Item[] getItems() {
		return items;
	}

	public boolean isFlag() {
		return flag;
	}
}
