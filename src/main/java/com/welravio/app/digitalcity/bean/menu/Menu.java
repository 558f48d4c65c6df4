package com.welravio.app.digitalcity.bean.menu;

/**
 * Reply of the main menu request: the items of the left and of the right sliding menu.
 */
public class Menu {
	private Content content;

	public Content getContent() {
		return content;
	}

	public static class Content {
		private MenuItem[] left;
		private MenuItem[] right;

		public MenuItem[] getLeft() {
			return left;
		}

		public MenuItem[] getRight() {
			return right;
		}
	}
}
