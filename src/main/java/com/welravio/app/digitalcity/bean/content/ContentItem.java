/*
 * Most fields have only getters; an absent count reads 0 and an absent object or array reads null,
 * so a caller must check user, thumbUrls, likeUser, commodity and targetView before use, and
 * cannot tell a zero count from a missing one.
 */
package com.welravio.app.digitalcity.bean.content;

import com.welravio.app.digitalcity.bean.follow.FollowItem;
import com.welravio.app.digitalcity.bean.follow.User;

/**
 * One row of a content page. The first row's type picks the row view of the whole list; the
 * target view tells what a tap opens.
 */
public class ContentItem {
	private String id;
	private String type;
	private String title;
	private String description;
	private String author;
	private String date;
	private int clickCount;
	private int followCount;
	private int likeCount;
	private int totalVote;
	/**
	 * The getter hands out this array itself, not a copy, so a caller that changes it changes the
	 * item.
	 */
	private String[] thumbUrls;
	private User user;
	private User[] likeUser;
	private FollowItem[] hotFollows;
	private Commodity commodity;
	private ItemTargetView targetView;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getAuthor() {
		return author;
	}

	public String getDate() {
		return date;
	}

	public int getClickCount() {
		return clickCount;
	}

	public int getFollowCount() {
		return followCount;
	}

	/**
	 * Follow count, like count, likers and hot follows are the only values with setters, so just
	 * these can change on a loaded item without building a new one.
	 */
	public void setFollowCount(int followCount) {
		this.followCount = followCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getTotalVote() {
		return totalVote;
	}

	public String[] getThumbUrls() {
		return thumbUrls;
	}

	public User getUser() {
		return user;
	}

	public User[] getLikeUser() {
		return likeUser;
	}

	public void setLikeUser(User[] likeUser) {
		this.likeUser = likeUser;
	}

	public FollowItem[] getHotFollows() {
		return hotFollows;
	}

	public void setHotFollows(FollowItem[] hotFollows) {
		this.hotFollows = hotFollows;
	}

	public Commodity getCommodity() {
		return commodity;
	}

	public ItemTargetView getTargetView() {
		return targetView;
	}
}
