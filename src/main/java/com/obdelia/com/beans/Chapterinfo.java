/*
 * Mutable serializable record of one chapter's id, neighbours, flags, counts and position, filled
 * through setters and read back unchanged; no field is validated or derived from another.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

// One chapter of a catalogue; posi/len locate it in a downloaded book file.
public class Chapterinfo implements Serializable {
	/**
	 * Fixed at 1 so serialized copies stay readable after edits to the class; changing it makes
	 * objects written earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String subhead;
	private String create_time;
	private String update_time;
	/**
	 * preid and nextid link neighbouring chapters by id; nothing checks that they name real
	 * chapters, and they stay null when unset.
	 */
	private String preid;
	private String nextid;
	private String textjj;
	/**
	 * is_vip is an int here, defaulting to 0, but a String in LikeMoreBookBean.
	 */
	private int is_vip;
	private int word_count;
	/**
	 * posi and len are ints, so the end offset posi + len must stay within Integer.MAX_VALUE; for
	 * example, posi 1200 with len 300 ends at 1500.
	 */
	private int posi;
	private int len;
	private int status;
	private int displayorder;
	private int nextvip;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubhead() {
		return subhead;
	}

	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getPreid() {
		return preid;
	}

	public void setPreid(String preid) {
		this.preid = preid;
	}

	public String getNextid() {
		return nextid;
	}

	public void setNextid(String nextid) {
		this.nextid = nextid;
	}

	public String getTextjj() {
		return textjj;
	}

	public void setTextjj(String textjj) {
		this.textjj = textjj;
	}

	public int getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(int is_vip) {
		this.is_vip = is_vip;
	}

	public int getWord_count() {
		return word_count;
	}

	public void setWord_count(int word_count) {
		this.word_count = word_count;
	}

	public int getPosi() {
		return posi;
	}

	public void setPosi(int posi) {
		this.posi = posi;
	}

	public int getLen() {
		return len;
	}

	public void setLen(int len) {
		this.len = len;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDisplayorder() {
		return displayorder;
	}

	public void setDisplayorder(int displayorder) {
		this.displayorder = displayorder;
	}

	public int getNextvip() {
		return nextvip;
	}

	public void setNextvip(int nextvip) {
		this.nextvip = nextvip;
	}
}
