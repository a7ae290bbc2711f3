/*
 * Holds a book's articleid, bookname and bookurl as strings, and toString joins them into one
 * line.
 */
package com.obdelia.com.beans;

public class RecommendBook {
	private String articleid;
	private String bookname;
	private String bookurl;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getBookname() {
		return bookname;
	}

	public void setBookname(String bookname) {
		this.bookname = bookname;
	}

	public String getBookurl() {
		return bookurl;
	}

	public void setBookurl(String bookurl) {
		this.bookurl = bookurl;
	}

	@Override
	public String toString() {
		// Null fields print as null, so articleid "7", bookname "A" and no bookurl give
		// RecommendBook [articleid=7, bookname=A, bookurl=null].
		return "RecommendBook [articleid=" + articleid + ", bookname=" + bookname
				+ ", bookurl=" + bookurl + "]";
	}
}
