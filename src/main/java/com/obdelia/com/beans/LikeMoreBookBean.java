/*
 * Describes one book entry by aid, title, author, view total, image URL, sort and is_vip; every
 * field is a String that stays null until set.
 */
package com.obdelia.com.beans;

public class LikeMoreBookBean {
	private String aid;
	private String title;
	private String author;
	/**
	 * totalviews is text, and is_vip below is a String here but an int in Chapterinfo, so code
	 * that mixes them must parse first; for example, Integer.parseInt("1") gives 1.
	 */
	private String totalviews;
	private String imagefnameUrl;
	private String sort;
	private String is_vip;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTotalviews() {
		return totalviews;
	}

	public void setTotalviews(String totalviews) {
		this.totalviews = totalviews;
	}

	public String getImagefnameUrl() {
		return imagefnameUrl;
	}

	public void setImagefnameUrl(String imagefnameUrl) {
		this.imagefnameUrl = imagefnameUrl;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(String is_vip) {
		this.is_vip = is_vip;
	}
}
