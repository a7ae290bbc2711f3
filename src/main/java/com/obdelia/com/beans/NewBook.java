/*
 * Describes one book in a list by ids, title, author, counts and flags, mostly as strings plus two
 * int flags; nothing is checked or computed.
 */
package com.obdelia.com.beans;

public class NewBook {
	private String articleid;
	private String title;
	private String author;
	/**
	 * totalviews and finishflag are text, so numeric use needs parsing, which fails with
	 * NumberFormatException on null or non-digit values.
	 */
	private String totalviews;
	private String finishflag;
	private String sortname;
	/**
	 * imgURL is stored as given; its URL syntax is not checked.
	 */
	private String imgURL;
	private String source;
	private String description;
	/**
	 * is_fence and is_zongce are ints that default to 0, so an object that never received them
	 * reads the same as one explicitly set to 0.
	 */
	private int is_fence;
	private int is_zongce;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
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

	public String getFinishflag() {
		return finishflag;
	}

	public void setFinishflag(String finishflag) {
		this.finishflag = finishflag;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIs_fence() {
		return is_fence;
	}

	public void setIs_fence(int is_fence) {
		this.is_fence = is_fence;
	}

	public int getIs_zongce() {
		return is_zongce;
	}

	public void setIs_zongce(int is_zongce) {
		this.is_zongce = is_zongce;
	}
}
