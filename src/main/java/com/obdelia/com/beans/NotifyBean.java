/*
 * Carries one notification: an id, app_id and type, a userid with its name, logo and usermark, and
 * the related bookid and postid, all as strings.
 */
package com.obdelia.com.beans;

public class NotifyBean {
	private String id;
	private String app_id;
	/**
	 * type is free text that the bean does not restrict, so callers decide which values they
	 * handle and what to do with unknown ones.
	 */
	private String type;
	private String userid;
	private String name;
	private String logo;
	private String usermark;
	/**
	 * bookid and postid may both stay null; nothing requires either to be set.
	 */
	private String bookid;
	private String postid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getApp_id() {
		return app_id;
	}

	public void setApp_id(String app_id) {
		this.app_id = app_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUsermark() {
		return usermark;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}

	public String getBookid() {
		return bookid;
	}

	public void setBookid(String bookid) {
		this.bookid = bookid;
	}

	public String getPostid() {
		return postid;
	}

	public void setPostid(String postid) {
		this.postid = postid;
	}
}
