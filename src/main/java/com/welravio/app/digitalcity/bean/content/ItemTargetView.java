package com.welravio.app.digitalcity.bean.content;

/**
 * What tapping a row opens: the summary id, its type (news, photo, player, commodity) and, in
 * favorites, the menu the item belongs to.
 */
public class ItemTargetView {
	private String id;
	private String type;
	private String menuId;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getMenuId() {
		return menuId;
	}
}
