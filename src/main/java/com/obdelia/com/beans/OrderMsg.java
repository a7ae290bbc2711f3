/*
 * Serializable pricing record for one chapter, nested inside RDBook. It keeps remain, calPrice,
 * wordCount, price and text as strings, plus two long times and an int discount.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

public class OrderMsg implements Serializable {
	/**
	 * Kept at 1 so that an RDBook serialized with this object nested inside still deserializes;
	 * changing it breaks reading of earlier streams.
	 */
	private static final long serialVersionUID = 1L;
	private String remain;
	private String calPrice;
	private String wordCount;
	private String price;
	/**
	 * This text is separate from RDBook's own text field; nothing copies one into the other.
	 */
	private String text;
	private long curtime;
	private long overtime;
	private int discount;

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getCalPrice() {
		return calPrice;
	}

	public void setCalPrice(String calPrice) {
		this.calPrice = calPrice;
	}

	public String getWordCount() {
		return wordCount;
	}

	public void setWordCount(String wordCount) {
		this.wordCount = wordCount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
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

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}
}
