/*
 * A mutable holder of sixteen String fields, each with a getter and a setter and no other logic.
 * Every value is kept as text, including the counts up, comment_count and share_count, so
 * arithmetic or numeric sorting needs parsing first. Any field left unset reads back as null.
 */
package com.obdelia.com.beans;

/**
 * Only the implicit no-argument constructor exists, so every field starts as null until its setter
 * is called.
 */
public class TopicShupingBean {
	/**
	 * tid and pid are Strings here but ints in Shuping_maininfo, so matching records across the
	 * two classes needs a conversion.
	 */
	private String tid;
	private String pid;
	private String articleid;
	private String book_title;
	private String imagefname;
	private String author;
	private String authorid;
	/**
	 * authorid and userid are stored separately, and nothing in this class links them, so the two
	 * may hold different values.
	 */
	private String userid;
	private String nickname;
	private String sex;
	private String logo;
	private String message;
	private String dateline;
	/**
	 * up, comment_count and share_count are Strings, not ints. A missing or non-numeric value
	 * passes through here unchanged and fails only when a caller parses it.
	 */
	private String up;
	private String comment_count;
	private String share_count;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getBook_title() {
		return book_title;
	}

	public void setBook_title(String book_title) {
		this.book_title = book_title;
	}

	public String getImagefname() {
		return imagefname;
	}

	public void setImagefname(String imagefname) {
		this.imagefname = imagefname;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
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

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getUp() {
		return up;
	}

	public void setUp(String up) {
		this.up = up;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}
}
