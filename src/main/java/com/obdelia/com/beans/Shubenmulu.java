/*
 * Serializable catalogue of Chapterinfo entries with title, author, finish flag, paging numbers
 * and last update time, filled through setters and returned unchanged.
 */
package com.obdelia.com.beans;

import java.io.Serializable;
import java.util.ArrayList;

// A book catalogue; fcvip is the display order of the first VIP chapter.
public class Shubenmulu implements Serializable {
	/**
	 * Fixed at 1; Chapterinfo is also Serializable, so the whole list in mulist can be written
	 * along with the catalogue.
	 */
	private static final long serialVersionUID = 1L;
	private String title;
	private String author;
	private int finishflag;
	private int fcvip;
	/**
	 * current_page_number and total_page_number are not checked against each other, so callers
	 * must keep current at or below total themselves.
	 */
	private int current_page_number;
	private int total_page_number;
	private long lastuptime;
	/**
	 * setMulist keeps the caller's list, so later edits to that list change this catalogue too.
	 */
	private ArrayList<Chapterinfo> mulist;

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

	public int getFinishflag() {
		return finishflag;
	}

	public void setFinishflag(int finishflag) {
		this.finishflag = finishflag;
	}

	public int getFcvip() {
		return fcvip;
	}

	public void setFcvip(int fcvip) {
		this.fcvip = fcvip;
	}

	public int getCurrent_page_number() {
		return current_page_number;
	}

	public void setCurrent_page_number(int current_page_number) {
		this.current_page_number = current_page_number;
	}

	public int getTotal_page_number() {
		return total_page_number;
	}

	public void setTotal_page_number(int total_page_number) {
		this.total_page_number = total_page_number;
	}

	public long getLastuptime() {
		return lastuptime;
	}

	public void setLastuptime(long lastuptime) {
		this.lastuptime = lastuptime;
	}

	public ArrayList<Chapterinfo> getMulist() {
		return mulist;
	}

	public void setMulist(ArrayList<Chapterinfo> mulist) {
		this.mulist = mulist;
	}
}
