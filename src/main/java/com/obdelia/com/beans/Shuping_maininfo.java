/*
 * A plain mutable record for one entry of the list that Shupinginfo carries in SPlist: twenty-four
 * int fields and eleven String fields, each with a getter and a setter and no other behaviour.
 * Nothing is checked or converted on the way in or out, so a value reads back exactly as it was
 * set. Fields that were never set keep the Java defaults: 0 for the ints and null for the Strings.
 */
package com.obdelia.com.beans;

/**
 * Only the implicit no-argument constructor exists, so an instance starts empty and is filled one
 * field at a time through the setters.
 */
public class Shuping_maininfo {
	/**
	 * The numeric fields from here through upcount hold int values only, so a value outside the
	 * int range cannot be stored. A stored 0 cannot be told apart from a field that was never set.
	 */
	private int tid;
	private int fid;
	private int pid;
	private int iconid;
	private int typeid;
	private int readperm;
	private int price;
	/**
	 * authorid is an int, while lastposterid and userid below are Strings. Comparing an author
	 * with a last poster or a user therefore needs a conversion on one side.
	 */
	private int authorid;
	private int views;
	private int replies;
	private int displayorder;
	private int highlight;
	private int digest;
	private int rate;
	private int blog;
	private int special;
	private int attachment;
	private int subscribed;
	private int moderated;
	private int closed;
	private int itemid;
	private int supe_pushstatus;
	private int author_replied;
	private int upcount;
	/**
	 * The String fields from here down default to null, not to empty text. Concatenating an unset
	 * field yields the text "null" unless the caller checks for null first.
	 */
	private String author;
	private String subject;
	/**
	 * dateline and lastpost are kept exactly as the setter receives them, with no parsing or
	 * format check. Sorting them as Strings follows time order only when every value uses the same
	 * fixed-width format.
	 */
	private String dateline;
	private String lastpost;
	private String lastposter;
	private String lastposterid;
	private String userid;
	/**
	 * The message is stored as received, with no length limit or escaping at this level.
	 */
	private String message;
	private String vip_level;
	private String logo;
	private String usermark;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getFid() {
		return fid;
	}

	public void setFid(int fid) {
		this.fid = fid;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public int getIconid() {
		return iconid;
	}

	public void setIconid(int iconid) {
		this.iconid = iconid;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public int getReadperm() {
		return readperm;
	}

	public void setReadperm(int readperm) {
		this.readperm = readperm;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}

	public int getHighlight() {
		return highlight;
	}

	public void setHighlight(int highlight) {
		this.highlight = highlight;
	}

	public int getDigest() {
		return digest;
	}

	public void setDigest(int digest) {
		this.digest = digest;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public int getBlog() {
		return blog;
	}

	public void setBlog(int blog) {
		this.blog = blog;
	}

	public int getSpecial() {
		return special;
	}

	public void setSpecial(int special) {
		this.special = special;
	}

	public int getAttachment() {
		return attachment;
	}

	public void setAttachment(int attachment) {
		this.attachment = attachment;
	}

	public int getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(int subscribed) {
		this.subscribed = subscribed;
	}

	public int getModerated() {
		return moderated;
	}

	public void setModerated(int moderated) {
		this.moderated = moderated;
	}

	public int getClosed() {
		return closed;
	}

	public void setClosed(int closed) {
		this.closed = closed;
	}

	public int getItemid() {
		return itemid;
	}

	public void setItemid(int itemid) {
		this.itemid = itemid;
	}

	public int getSupe_pushstatus() {
		return supe_pushstatus;
	}

	public void setSupe_pushstatus(int supe_pushstatus) {
		this.supe_pushstatus = supe_pushstatus;
	}

	public int getAuthor_replied() {
		return author_replied;
	}

	public void setAuthor_replied(int author_replied) {
		this.author_replied = author_replied;
	}

	public int getUpcount() {
		return upcount;
	}

	/**
	 * Like every setter here, it overwrites the field without validation, so a negative count is
	 * accepted and returned unchanged.
	 */
	public void setUpcount(int upcount) {
		this.upcount = upcount;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getLastpost() {
		return lastpost;
	}

	public void setLastpost(String lastpost) {
		this.lastpost = lastpost;
	}

	public String getLastposter() {
		return lastposter;
	}

	public void setLastposter(String lastposter) {
		this.lastposter = lastposter;
	}

	public String getLastposterid() {
		return lastposterid;
	}

	public void setLastposterid(String lastposterid) {
		this.lastposterid = lastposterid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getVip_level() {
		return vip_level;
	}

	public void setVip_level(String vip_level) {
		this.vip_level = vip_level;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getUsermark() {
		return usermark;
	}

	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
}
