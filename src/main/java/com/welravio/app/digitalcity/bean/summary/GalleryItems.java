package com.welravio.app.digitalcity.bean.summary;

/**
 * One picture of a photo set or activity strip: title, caption and image name.
 */
public class GalleryItems {
	private String title;
	private String description;
	private String imageUrl;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
