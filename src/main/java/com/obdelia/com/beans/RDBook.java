/*
 * Serializable record of one chapter as read: ids, title, text, neighbour ids, int flags and
 * counts, a double totalprice and a nested OrderMsg. It is filled through setters and read back
 * unchanged, with nothing derived from another field and nothing validated.
 */
package com.obdelia.com.beans;

import java.io.Serializable;

// One chapter text; without text, orderMsg holds what buying it costs.
public class RDBook implements Serializable {
	/**
	 * Fixed at 1 so saved copies still load; the nested OrderMsg must also stay Serializable, or
	 * writing an RDBook throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	private String code;
	private String articleId;
	private String textId;
	private String textTitle;
	private String text;
	/**
	 * preId and nextId name the neighbouring chapters as strings, while preVip and nextVip give
	 * their flags as ints; the two pairs are set separately, and nothing keeps them consistent.
	 */
	private String preId;
	private String nextId;
	private int isVip;
	private int order;
	private int wordCount;
	private int finishflag;
	private int preVip;
	private int nextVip;
	/**
	 * discount and is_discount_book are separate ints; neither is applied to totalprice here.
	 */
	private int discount;
	private int is_discount_book;
	/**
	 * totalprice is a double, so sums of decimal prices can round; for example, 0.1 + 0.2 gives
	 * 0.30000000000000004.
	 */
	private double totalprice;
	private OrderMsg orderMsg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getArticleId() {
		return articleId;
	}

	public void setArticleId(String articleId) {
		this.articleId = articleId;
	}

	public String getTextId() {
		return textId;
	}

	public void setTextId(String textId) {
		this.textId = textId;
	}

	public String getTextTitle() {
		return textTitle;
	}

	public void setTextTitle(String textTitle) {
		this.textTitle = textTitle;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPreId() {
		return preId;
	}

	public void setPreId(String preId) {
		this.preId = preId;
	}

	public String getNextId() {
		return nextId;
	}

	public void setNextId(String nextId) {
		this.nextId = nextId;
	}

	public int getIsVip() {
		return isVip;
	}

	public void setIsVip(int isVip) {
		this.isVip = isVip;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	public int getFinishflag() {
		return finishflag;
	}

	public void setFinishflag(int finishflag) {
		this.finishflag = finishflag;
	}

	public int getPreVip() {
		return preVip;
	}

	public void setPreVip(int preVip) {
		this.preVip = preVip;
	}

	public int getNextVip() {
		return nextVip;
	}

	public void setNextVip(int nextVip) {
		this.nextVip = nextVip;
	}

	public int getDiscount() {
		return discount;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public int getIs_discount_book() {
		return is_discount_book;
	}

	public void setIs_discount_book(int is_discount_book) {
		this.is_discount_book = is_discount_book;
	}

	public double getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(double totalprice) {
		this.totalprice = totalprice;
	}

	public OrderMsg getOrderMsg() {
		return orderMsg;
	}

	public void setOrderMsg(OrderMsg orderMsg) {
		this.orderMsg = orderMsg;
	}
}
