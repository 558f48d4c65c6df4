package com.welravio.app.digitalcity.bean.category;

/**
 * Reply of the category request: the tabs of a menu page. Only content of type "slide" is shown.
 */
public class Category {
	private Content content;

	public Content getContent() {
		return content;
	}

	public static class Content {
		private String type;
		private CategoryItem[] items;

		public String getType() {
			return type;
		}

		public CategoryItem[] getItems() {
			return items;
		}
	}
}
