/*
 * Holds pricing figures for a group of chapters: remain, price, totals and chapter count as
 * strings, a list of chapter strings, two long times and an int discountCount.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

public class OrderAllMsg {
	private String remain;
	private String price;
	/**
	 * total_price is stored as given, not computed; price "5" with total_chapter "3" need not give
	 * "15".
	 */
	private String total_price;
	private String total_vip_word;
	private String total_chapter;
	/**
	 * setChapterList stores the caller's list and accepts null, so later additions to that list
	 * also appear through getChapterList.
	 */
	private ArrayList<String> chapterList;
	private long curtime;
	/**
	 * curtime and overtime are independent longs that default to 0; no ordering between them is
	 * enforced.
	 */
	private long overtime;
	private int discountCount;

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getTotal_vip_word() {
		return total_vip_word;
	}

	public void setTotal_vip_word(String total_vip_word) {
		this.total_vip_word = total_vip_word;
	}

	public String getTotal_chapter() {
		return total_chapter;
	}

	public void setTotal_chapter(String total_chapter) {
		this.total_chapter = total_chapter;
	}

	public ArrayList<String> getChapterList() {
		return chapterList;
	}

	public void setChapterList(ArrayList<String> chapterList) {
		this.chapterList = chapterList;
	}

	public long getCurtime() {
		return curtime;
	}

	public void setCurtime(long curtime) {
		this.curtime = curtime;
	}

	public long getOvertime() {
		return overtime;
	}

	public void setOvertime(long overtime) {
		this.overtime = overtime;
	}

	public int getDiscountCount() {
		return discountCount;
	}

	public void setDiscountCount(int discountCount) {
		this.discountCount = discountCount;
	}
}
