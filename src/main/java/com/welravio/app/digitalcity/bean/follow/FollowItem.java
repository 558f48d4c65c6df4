package com.welravio.app.digitalcity.bean.follow;

import com.welravio.app.digitalcity.bean.content.ItemTargetView;

/**
 * One comment: its writer, the user it answers, the text and the quoted original. A star of -1
 * means the comment carries no rating.
 */
public class FollowItem {
	private String id;
	private User user;
	private User toUser;
	private String date;
	private String content;
	private String original;
	private int star = -1;
	private ItemTargetView targetView;

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public User getToUser() {
		return toUser;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getOriginal() {
		return original;
	}

	public int getStar() {
		return star;
	}

	public ItemTargetView getTargetView() {
		return targetView;
	}
}
