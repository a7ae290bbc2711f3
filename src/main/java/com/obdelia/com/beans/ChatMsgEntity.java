/*
 * Holds one chat message with sender and receiver ids, a display name, logo, text and date, all
 * strings set and read unchanged.
 */
package com.obdelia.com.beans;

// fromOther true: a message from the other user, false: mine.
public class ChatMsgEntity {
	private String userid;
	private String touserid;
	private String name;
	private String logo;
	private String message;
	/**
	 * date is kept as a plain string; no format or parsing is enforced.
	 */
	private String date;
	/**
	 * Defaults to false, so an entity built without calling setFromOther counts as mine.
	 */
	private boolean fromOther;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTouserid() {
		return touserid;
	}

	public void setTouserid(String touserid) {
		this.touserid = touserid;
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isFromOther() {
		return fromOther;
	}

	public void setFromOther(boolean fromOther) {
		this.fromOther = fromOther;
	}
}
