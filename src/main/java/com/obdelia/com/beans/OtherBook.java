/*
 * Describes one book entry that is collected into OtherBookInfo's list by aid, title, author,
 * image URL, description, flags and counts; every field is a String that defaults to null.
 */
package com.obdelia.com.beans;

public class OtherBook {
	private String aid;
	private String title;
	private String author;
	private String imagefileurl;
	private String description;
	/**
	 * finishflag and isvip are strings here, while RDBook and Shubenmulu keep finishflag as an
	 * int, so mixing them means parsing; for example, Integer.parseInt("0") is 0.
	 */
	private String finishflag;
	private String isvip;
	/**
	 * totalview and totalwords are text, so large values never overflow here, but parsing them
	 * into an int can.
	 */
	private String totalview;
	private String totalwords;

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

	public String getImagefileurl() {
		return imagefileurl;
	}

	public void setImagefileurl(String imagefileurl) {
		this.imagefileurl = imagefileurl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFinishflag() {
		return finishflag;
	}

	public void setFinishflag(String finishflag) {
		this.finishflag = finishflag;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getTotalview() {
		return totalview;
	}

	public void setTotalview(String totalview) {
		this.totalview = totalview;
	}

	public String getTotalwords() {
		return totalwords;
	}

	public void setTotalwords(String totalwords) {
		this.totalwords = totalwords;
	}
}
