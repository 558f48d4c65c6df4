package com.welravio.app.digitalcity.bean.category;

/**
 * One tab of a category: its title and the params of the page it opens.
 */
public class CategoryItem {
	private String title;
	private Params params;
	private boolean isDefault;

	public String getTitle() {
		return title;
	}

	public Params getParams() {
		return params;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
