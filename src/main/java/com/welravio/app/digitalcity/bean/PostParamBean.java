/*
 * Holds the request fields as private Strings that only the setters fill; Gson reads the fields by
 * reflection, so each field name is the JSON key sent, and renaming a field changes the request.
 */
package com.welravio.app.digitalcity.bean;

/**
 * Body of every feed request, written with Gson. Only the fields that were set are sent, since
 * Gson leaves out nulls.
 */
public class PostParamBean {
	private String terminal;
	private String mode;
	private String id;
	private String menuId;
	private String categoryId;
	/**
	 * Like lat, lon and star, the counters are kept as Strings, so page size and page number go
	 * out as JSON strings, for example "20" rather than 20.
	 */
	private String pageSize;
	private String currentPage;
	private String lat;
	private String lon;
	private String title;
	private String memberId;
	private String memberParentId;
	private String content;
	private String star;
	/**
	 * Sent as a JSON array of strings; the setter keeps the caller's array, so changes to it
	 * before serialization are sent too.
	 */
	private String[] images;
	private String name;
	private String email;

	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setMemberParentId(String memberParentId) {
		this.memberParentId = memberParentId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
