/*
 * Carries a user's id, nickname, logo, sex, usermark, message, count and appid as strings, with no
 * validation and no defaults beyond null.
 */
package com.obdelia.com.beans;

public class InformationBean {
	private String userid;
	private String nickname;
	private String logo;
	/**
	 * sex is free text; no set of allowed values is checked.
	 */
	private String sex;
	private String usermark;
	private String message;
	/**
	 * count is a String, so a caller that needs a number must parse it, and Integer.parseInt
	 * throws NumberFormatException on null or non-digit text.
	 */
	private String count;
	private String appid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
