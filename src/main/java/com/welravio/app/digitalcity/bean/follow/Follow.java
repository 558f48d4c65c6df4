package com.welravio.app.digitalcity.bean.follow;

/**
 * Reply of a comment page (follow, myfollows): the page counters and the comments.
 */
public class Follow {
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
		private FollowItem[] items;

		public FollowItem[] getItems() {
			return items;
		}
	}
}
