/*
 * Holds nineteen String fields, including ids, names, a book name and cover, content, time, three
 * counts and two URLs, each reached through a plain getter and setter. There is no toString,
 * validation or default, so any value left unset reads as null.
 */
package com.obdelia.com.beans;

public class QualityReviewBean {
	/**
	 * Identifiers such as articleId, authorId, pid, tid and userid are held as Strings, so
	 * comparisons must use equals rather than ==.
	 */
	private String articleId;
	private String logo;
	private String author;
	private String authorId;
	private String bookcover;
	private String bookname;
	private String content;
	private String dragCount;
	private String pid;
	private String sex;
	/**
	 * shareCount, smsCount and dragCount are Strings, so comparing them as text orders "10" before
	 * "9"; numeric use needs parsing first.
	 */
	private String shareCount;
	/**
	 * shareUrl and url are independent fields; setting one does not fill the other.
	 */
	private String shareUrl;
	private String smsCount;
	private String time;
	private String tid;
	private String url;
	private String userid;
	private String username;
	private String usermark;
	public String getArticleId() {
		return articleId;
	}
	public String getAuthor() {
		return author;
	}
	public String getAuthorId() {
		return authorId;
	}
	public String getBookcover() {
		return bookcover;
	}
	public String getBookname() {
		return bookname;
	}
	public String getContent() {
		return content;
	}
	public String getDragCount() {
		return dragCount;
	}
	public String getLogo() {
		return logo;
	}
	public String getPid() {
		return pid;
	}
	public String getSex() {
		return sex;
	}
	public String getShareCount() {
		return shareCount;
	}
	public String getShareUrl() {
		return shareUrl;
	}
	public String getSmsCount() {
		return smsCount;
	}
	public String getTid() {
		return tid;
	}
	public String getTime() {
		return time;
	}
	public String getUrl() {
		return url;
	}
	public String getUserid() {
		return userid;
	}
	public String getUsermark() {
		return usermark;
	}
	public String getUsername() {
		return username;
	}
	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public void setAuthorId(String authorId) {
		this.authorId = authorId;
	}
	public void setBookcover(String bookcover) {
		this.bookcover = bookcover;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDragCount(String dragCount) {
		this.dragCount = dragCount;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public void setSmsCount(String smsCount) {
		this.smsCount = smsCount;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
