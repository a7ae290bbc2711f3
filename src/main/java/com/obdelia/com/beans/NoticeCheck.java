/*
 * Bundles aid, sign, url, title and is_sign as strings, all null until set.
 */
package com.obdelia.com.beans;

public class NoticeCheck {
	private String aid;
	private String sign;
	private String url;
	private String title;
	/**
	 * is_sign is text, not a boolean, so checks must compare strings; calling equals on a literal
	 * returns false rather than throwing when the field is null.
	 */
	private String is_sign;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIs_sign() {
		return is_sign;
	}

	public void setIs_sign(String is_sign) {
		this.is_sign = is_sign;
	}
}
