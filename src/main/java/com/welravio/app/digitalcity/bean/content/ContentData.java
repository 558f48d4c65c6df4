package com.welravio.app.digitalcity.bean.content;

/**
 * Reply of a content page (content, filtercontent, search, myfavorites, mymoments): the page
 * counters and the rows, with an optional gallery header.
 */
public class ContentData {
	private int totalPage;
	private int currentPage;
	private Content content;

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public Content getContent() {
		return content;
	}

	public static class Content {
		private ContentItem[] galleryItems;
		private ContentItem[] items;

		public ContentItem[] getGalleryItems() {
			return galleryItems;
		}

		public ContentItem[] getItems() {
			return items;
		}
	}
}
