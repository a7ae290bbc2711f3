/*
 * Mutable holder for one book-friend entry, with bare getters and setters and every field kept as
 * text, counts and time included.
 */
package com.obdelia.com.beans;

public class BookFriendBean {
	private String userId;
	private String username;
	private String logo;
	/**
	 * Text, null until set.
	 */
	private String sex;
	private String usermark;
	/**
	 * Held as text, so ordering needs parsing, e.g. "9" sorts after "10" as a string.
	 */
	private String supportCount;
	private String text;
	private String count;
	/**
	 * Text as well; its format is whatever the producer wrote.
	 */
	private String time;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUsermark() {
		return usermark;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}

	public String getSupportCount() {
		return supportCount;
	}

	public void setSupportCount(String supportCount) {
		this.supportCount = supportCount;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
