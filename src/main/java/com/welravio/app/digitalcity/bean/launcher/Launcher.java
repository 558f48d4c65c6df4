package com.welravio.app.digitalcity.bean.launcher;

/**
 * Reply of the launcher request: the start-up ad images.
 */
public class Launcher {
	private Content content;

	public Content getContent() {
		return content;
	}

	public static class Content {
		private LauncherItem[] items;

		public LauncherItem[] getItems() {
			return items;
		}
	}
}
