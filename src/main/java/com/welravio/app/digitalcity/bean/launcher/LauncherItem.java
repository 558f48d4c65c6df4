package com.welravio.app.digitalcity.bean.launcher;

/**
 * One start-up ad: the name of its image under th.jx.feed.launcher.images.
 */
public class LauncherItem {
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}
}
